/*
 * Holds one credit entry, with who gave it, a title, the score and when, as plain accessors.
 */
package com.fenbelio.cate.bean.item;

/**
 * One credit entry a user got from another user after a party.
 */
public class UserCreditInfo {
    private Long userid;//给出评分的用户
    private String title;
    /**
     * Primitive int, so a score never set reads 0 and looks the same as a real zero.
     */
    private int num;//分数
    /**
     * Named date, yet it holds a full millisecond instant rather than a calendar day.
     */
    private Long date;//毫秒时间戳

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "UserCreditInfo{" +
                "userid=" + userid +
                ", title='" + title + '\'' +
                ", num=" + num +
                ", date=" + date +
                '}';
    }
}
