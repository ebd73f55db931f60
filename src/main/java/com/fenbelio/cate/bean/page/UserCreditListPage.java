/*
 * Holds one page of a user's credit entries and the page number that was returned, set through
 * plain setters with no checks.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.UserCreditInfo;

import java.util.List;

/**
 * One page of a user's credit entries. pagecount echoes the page returned.
 */
public class UserCreditListPage {
    /**
     * Null until set, so check it before iterating; the setter keeps the caller's list, not a
     * copy.
     */
    private List<UserCreditInfo> usercreditinfolist;
    /**
     * A primitive int, so 0 until set.
     */
    private int pagecount;//返回的页码

    public List<UserCreditInfo> getUsercreditinfolist() {
        return usercreditinfolist;
    }

    public void setUsercreditinfolist(List<UserCreditInfo> usercreditinfolist) {
        this.usercreditinfolist = usercreditinfolist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "UserCreditListPage{" +
                "usercreditinfolist=" + usercreditinfolist +
                ", pagecount=" + pagecount +
                '}';
    }
}
