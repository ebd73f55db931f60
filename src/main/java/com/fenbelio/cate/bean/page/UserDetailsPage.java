/*
 * Wraps the list of UserDetailsItemPage entries for a user details page. The setter stores the
 * caller's list object as given, and toString prints it inline.
 */
package com.fenbelio.cate.bean.page;

import java.util.List;

/**
 * 查看他人信息 page
 */
public class UserDetailsPage {


    private List<UserDetailsItemPage> userDetails;

    public List<UserDetailsItemPage> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(List<UserDetailsItemPage> userDetails) {
        this.userDetails = userDetails;
    }

    @Override
    public String toString() {
        return "UserDetailsPage{" +
                "userDetails=" + userDetails +
                '}';
    }
}
