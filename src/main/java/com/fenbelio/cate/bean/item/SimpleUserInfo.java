package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * A user picked from a list, e.g. the one to @ in a comment. Its fields share names and types
 * with UserFansInfo, so BeanUtils.copy fills it from one. Passed back as a Serializable extra.
 */
public class SimpleUserInfo implements Serializable {
    private Long userid;
    private String nickname;
    private String usericon;
    private String signature;

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "SimpleUserInfo{" +
                "userid=" + userid +
                ", nickname='" + nickname + '\'' +
                ", usericon='" + usericon + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
