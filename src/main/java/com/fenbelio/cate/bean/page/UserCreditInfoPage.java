/*
 * Holds a user's credit summary: icon, nickname, an average level, a total and a list of entries.
 * Every field is set on its own through plain setters. Nothing here works out creditlevel from
 * creditsum or from the list, so the three agree only if whoever sets them keeps them in step.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.UserCreditInfo;

import java.util.List;

/**
 * A user's credit summary: the average level, the sum, and the latest entries.
 */
public class UserCreditInfoPage {
    private String usericon;
    private String nickname;
    /**
     * A double, so an average such as 4.5 keeps its fraction; it reads 0.0 until set.
     */
    private double creditlevel;//平均分
    /**
     * An int that reads 0 until set; it is not tied to the size of the list.
     */
    private int creditsum;//总分
    /**
     * Null until set, so check it before iterating. The setter keeps the caller's list itself.
     */
    private List<UserCreditInfo> usercreditinfolist;

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getCreditlevel() {
        return creditlevel;
    }

    public void setCreditlevel(double creditlevel) {
        this.creditlevel = creditlevel;
    }

    public int getCreditsum() {
        return creditsum;
    }

    public void setCreditsum(int creditsum) {
        this.creditsum = creditsum;
    }

    public List<UserCreditInfo> getUsercreditinfolist() {
        return usercreditinfolist;
    }

    public void setUsercreditinfolist(List<UserCreditInfo> usercreditinfolist) {
        this.usercreditinfolist = usercreditinfolist;
    }

    @Override
    public String toString() {
        return "UserCreditInfoPage{" +
                "usericon='" + usericon + '\'' +
                ", nickname='" + nickname + '\'' +
                ", creditlevel=" + creditlevel +
                ", creditsum=" + creditsum +
                ", usercreditinfolist=" + usercreditinfolist +
                '}';
    }
}
