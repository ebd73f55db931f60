package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.UserInfo;

import java.util.List;

/**
 * One page of users, e.g. those who can be invited to a party. pagecount echoes the page returned.
 */
public class UserInfoPage {
    private List<UserInfo> userlist;
    private int pagecount;//返回的页码

    public List<UserInfo> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<UserInfo> userlist) {
        this.userlist = userlist;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "UserInfoPage{" +
                "userlist=" + userlist +
                ", pagecount=" + pagecount +
                '}';
    }
}
