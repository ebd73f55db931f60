/*
 * Wraps one page of works as a list of WorkInfoItemInfo. The getter and setter pass the same list
 * object in and out, so a caller's later changes to it show up here.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.WorkInfoItemInfo;

import java.util.List;

/**
 * @title 作品分享(我的作品)
 */
public class WorkInfoItemPage {
    private List<WorkInfoItemInfo> workinfoitem;

    public List<WorkInfoItemInfo> getWorkinfoitem() {
        return workinfoitem;
    }

    public void setWorkinfoitem(List<WorkInfoItemInfo> workinfoitem) {
        this.workinfoitem = workinfoitem;
    }

    @Override
    public String toString() {
        return "WorkInfoItemPage{" +
                "workinfoitem=" + workinfoitem +
                '}';
    }
}
