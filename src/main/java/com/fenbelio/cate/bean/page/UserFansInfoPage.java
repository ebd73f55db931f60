package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.UserFansInfo;

import java.util.List;

/**
 * One page of the users someone follows, or of their fans. pagecount echoes the page returned.
 */
public class UserFansInfoPage {
    private List<UserFansInfo> userfansinfo;
    private int pagecount;//返回的页码

    public List<UserFansInfo> getUserfansinfo() {
        return userfansinfo;
    }

    public void setUserfansinfo(List<UserFansInfo> userfansinfo) {
        this.userfansinfo = userfansinfo;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    @Override
    public String toString() {
        return "UserFansInfoPage{" +
                "userfansinfo=" + userfansinfo +
                ", pagecount=" + pagecount +
                '}';
    }
}
