/*
 * Holds one page of cate show items and the page number that was returned, with plain getters and
 * setters and a toString for logs.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.ShowtimeItemInfo;

import java.util.List;

/**
 * One page of cate show items. pagecount echoes the page returned.
 */
public class ShowtimeItemInfoPage {
    /**
     * Null until set. The setter keeps the given list itself, so later edits to that list show
     * here.
     */
    private List<ShowtimeItemInfo> showtimeitemlist;
    /**
     * A primitive int, so 0 until set.
     */
    private int pagecount;//返回的页码

    public List<ShowtimeItemInfo> getShowtimeitemlist() {
        return showtimeitemlist;
    }

    public void setShowtimeitemlist(List<ShowtimeItemInfo> showtimeitemlist) {
        this.showtimeitemlist = showtimeitemlist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "ShowtimeItemInfoPage{" +
                "showtimeitemlist=" + showtimeitemlist +
                ", pagecount=" + pagecount +
                '}';
    }
}
