/*
 * Wraps the member list of one cate party. Unlike the paged holders there is no page number, and
 * the list stays null until set, so check it before iterating.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.CatePartyCrewInfo;

import java.util.List;

/**
 * The members of one cate party.
 */
public class CatePartyCrewInfoPage {
    private List<CatePartyCrewInfo> catepartycrewlist;

    public List<CatePartyCrewInfo> getCatepartycrewlist() {
        return catepartycrewlist;
    }

    public void setCatepartycrewlist(List<CatePartyCrewInfo> catepartycrewlist) {
        this.catepartycrewlist = catepartycrewlist;
    }

    @Override
    public String toString() {
        return "CatePartyCrewInfoPage{" +
                "catepartycrewlist=" + catepartycrewlist +
                '}';
    }
}
