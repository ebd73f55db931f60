package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.FavourInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the users who favoured an item. pagecount echoes the page returned; totalcount
 * counts all favours. A new page starts with an empty list, so callers can add to it before any
 * reply has come.
 */
public class FavourInfoPage {
    private List<FavourInfo> favourinfo = new ArrayList<>();
    private int pagecount;//返回的页码
    private int totalcount;//总条数

    public List<FavourInfo> getFavourinfo() {
        return favourinfo;
    }

    public void setFavourinfo(List<FavourInfo> favourinfo) {
        this.favourinfo = favourinfo;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    @Override
    public String toString() {
        return "FavourInfoPage{" +
                "favourinfo=" + favourinfo +
                ", pagecount=" + pagecount +
                ", totalcount=" + totalcount +
                '}';
    }
}
