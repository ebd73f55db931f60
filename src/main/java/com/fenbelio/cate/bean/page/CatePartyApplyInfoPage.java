/*
 * Carries one page of cate party applications: the entries and the page number, set through plain
 * setters with no checks, plus a toString for logs.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.CatePartyApplyInfo;

import java.util.List;

/**
 * One page of applications to a cate party. pagecount echoes the page returned.
 */
public class CatePartyApplyInfoPage {
    /**
     * Null until set, so check it before iterating; the setter keeps the caller's list itself, so
     * later changes to that list show through the getter.
     */
    private List<CatePartyApplyInfo> catepartyapplylist;
    private int pagecount;//返回的页码

    public List<CatePartyApplyInfo> getCatepartyapplylist() {
        return catepartyapplylist;
    }

    public void setCatepartyapplylist(List<CatePartyApplyInfo> catepartyapplylist) {
        this.catepartyapplylist = catepartyapplylist;
    }

    /**
     * The field is an int, so it reads 0 until set.
     */
    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "CatePartyApplyInfoPage{" +
                "catepartyapplylist=" + catepartyapplylist +
                ", pagecount=" + pagecount +
                '}';
    }
}
