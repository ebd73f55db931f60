package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * One party member to rate in an assessment, and the level given. userid, username and
 * userphoto share names and types with CatePartyCrewInfo, so BeanUtils.copy fills them.
 * Serializable, as it travels inside CatePartyAssessPage.
 */
public class AssessUserInfo implements Serializable {
    private Long userid;
    private String username;
    private String userphoto;
    private int level;//评分，0 表示未评

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "AssessUserInfo{" +
                "userid=" + userid +
                ", username='" + username + '\'' +
                ", userphoto='" + userphoto + '\'' +
                ", level=" + level +
                '}';
    }
}
