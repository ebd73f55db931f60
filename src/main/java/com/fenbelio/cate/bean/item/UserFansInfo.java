/*
 * Holds one row of a follow list: record id, user id, nickname, signature, icon and a follow-state
 * code, with getters, setters and a toString for logging.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

public class UserFansInfo implements Serializable {
    /**
     * idx and userid are separate boxed Long values, both null until set.
     */
    private Long idx;

    private Long userid;
    private String nickname;
    private String signature;
    private String usericon;
    /**
     * An unset instance reads 0, the not-followed code. setIsMutual stores any int without
     * checking the 0 to 2 range, so for example 5 is kept as 5.
     */
    private int isMutual;//是否关注该列表中的用户 0：未关注 1：已关注 2：互相关注

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public int getIsMutual() {
        return isMutual;
    }

    public void setIsMutual(int isMutual) {
        this.isMutual = isMutual;
    }

    @Override
    public String toString() {
        return "UserFansInfo{" +
                "idx=" + idx +
                ", userid=" + userid +
                ", nickname='" + nickname + '\'' +
                ", signature='" + signature + '\'' +
                ", usericon='" + usericon + '\'' +
                ", isMutual=" + isMutual +
                '}';
    }
}
