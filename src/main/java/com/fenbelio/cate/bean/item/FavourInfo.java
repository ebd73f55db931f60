/*
 * Holds one user who favoured an item, with id, photo and nickname, as plain accessors and a
 * logging toString.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

/**
 * One user who favoured (liked) an item. Serializable, as it travels inside ShowtimeItemInfo.
 */
public class FavourInfo implements Serializable {
    /**
     * Boxed, so compare ids with equals: == on two Long objects compares references and can fail
     * for equal values outside the cached range of -128 to 127.
     */
    private Long userid;
    private String userphoto;
    private String nickname;

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "FavourInfo{" +
                "userid=" + userid +
                ", userphoto='" + userphoto + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
