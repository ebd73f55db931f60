/*
 * Holds one page of cate party summaries together with the page number that was returned. The
 * setter stores the caller's list itself, so later changes to that list are seen through
 * getCatepartylist.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.CatePartyLittleInfo;

import java.util.List;

/**
 * One page of cate parties, or the banner slots. The list stays null until set.
 */
public class CatePartyLittleInfoPage {
    private List<CatePartyLittleInfo> catepartylist;
    /**
     * An int, so it reads 0 when it was never set.
     */
    private int pagecount;//返回的页码

    public List<CatePartyLittleInfo> getCatepartylist() {
        return catepartylist;
    }

    public void setCatepartylist(List<CatePartyLittleInfo> catepartylist) {
        this.catepartylist = catepartylist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "CatePartyLittleInfoPage{" +
                "catepartylist=" + catepartylist +
                ", pagecount=" + pagecount +
                '}';
    }
}
