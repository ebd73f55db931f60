package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.UserDetailsItemInfo;

import java.util.List;

/**
 * The rows of a user's profile, each a label and a value.
 */
public class UserDetailsItemPage {
    private List<UserDetailsItemInfo> itemInfo;

    public List<UserDetailsItemInfo> getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(List<UserDetailsItemInfo> itemInfo) {
        this.itemInfo = itemInfo;
    }

    @Override
    public String toString() {
        return "UserDetailsItemPage{" +
                "itemInfo=" + itemInfo +
                '}';
    }
}
