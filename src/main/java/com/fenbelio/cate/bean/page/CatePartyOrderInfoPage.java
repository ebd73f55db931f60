/*
 * Holds one page of the user's order summaries and the page number that was returned, with plain
 * getters, setters and a toString for logs.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.CatePartyOrderLittleInfo;

import java.util.List;

/**
 * One page of the user's orders. pagecount echoes the page returned.
 */
public class CatePartyOrderInfoPage {
    /**
     * Null until set, so guard it before iterating. The setter keeps the caller's list itself
     * rather than a copy.
     */
    private List<CatePartyOrderLittleInfo> catepartyorderlist;
    /**
     * A primitive int, so 0 until set.
     */
    private int pagecount;//返回的页码

    public List<CatePartyOrderLittleInfo> getCatepartyorderlist() {
        return catepartyorderlist;
    }

    public void setCatepartyorderlist(List<CatePartyOrderLittleInfo> catepartyorderlist) {
        this.catepartyorderlist = catepartyorderlist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "CatePartyOrderInfoPage{" +
                "catepartyorderlist=" + catepartyorderlist +
                ", pagecount=" + pagecount +
                '}';
    }
}
