/*
 * Holds the header of another user's page: icon, nickname, follow and fan counts, and whether the
 * current user follows them, as plain accessors.
 */
package com.fenbelio.cate.bean.item;

/**
 * Basic profile of another user, shown at the top of that user's page.
 */
public class OtherBasic {
    private String usericon;
    private String nickname;
    /**
     * Both counts are ints that read 0 until set, so a missing count and a real zero look the
     * same.
     */
    private int attentionnum;
    private int fansnum;
    private boolean isattention;//当前用户是否已关注他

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

    public int getAttentionnum() {
        return attentionnum;
    }

    public void setAttentionnum(int attentionnum) {
        this.attentionnum = attentionnum;
    }

    public int getFansnum() {
        return fansnum;
    }

    public void setFansnum(int fansnum) {
        this.fansnum = fansnum;
    }

    /**
     * Uses the get prefix, which JavaBeans allows for booleans, so getIsattention and
     * setIsattention form one property named isattention.
     */
    public boolean getIsattention() {
        return isattention;
    }

    public void setIsattention(boolean isattention) {
        this.isattention = isattention;
    }

    @Override
    public String toString() {
        return "OtherBasic{" +
                "usericon='" + usericon + '\'' +
                ", nickname='" + nickname + '\'' +
                ", attentionnum=" + attentionnum +
                ", fansnum=" + fansnum +
                ", isattention=" + isattention +
                '}';
    }
}
