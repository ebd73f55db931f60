package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * One user mentioned with @ in a piece of text: who it is and the name shown after the @.
 * Kept inside comments and show items, so it is Serializable as well.
 */
public class AtInfo implements Serializable {
    private Long userid;
    private String nickname;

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

    @Override
    public String toString() {
        return "AtInfo{" +
                "userid=" + userid +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
