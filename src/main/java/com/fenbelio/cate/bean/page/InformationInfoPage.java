/*
 * Holds one page of messages and the page number that was returned. Both fields are set through
 * plain setters with no checks.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.InformationInfo;

import java.util.List;

/**
 * One page of messages. pagecount echoes the page returned.
 */
public class InformationInfoPage {
    /**
     * Null until set, so check it before use; the setter stores the caller's list itself.
     */
    private List<InformationInfo> infoList;
    /**
     * Reads 0 until set.
     */
    private int pagecount;//返回的页码

    public List<InformationInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<InformationInfo> infoList) {
        this.infoList = infoList;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "InformationInfoPage{" +
                "infoList=" + infoList +
                ", pagecount=" + pagecount +
                '}';
    }
}
