/*
 * Holds the detail of one paid-party order together with the party's own title, content, place,
 * photo, times and size, so the party's details travel with the order. The amount is kept as text
 * and never parsed here. Every member is a plain field accessor apart from toString, which lists
 * the fields for logs.
 */
package com.fenbelio.cate.bean.item;

/**
 * Detail of one order for an official (paid) cate party.
 */
public class CatePartyOrderInfo {
    /**
     * Order id, distinct from catepartyid, which points at the party the order is for; both are
     * boxed and null until set.
     */
    private Long idx;
    private Long catepartyid;
    private String nickname;
    private String hotelname;
    private String title;
    private String content;
    private String place;
    private String photo;
    /**
     * btime and etime use the same millisecond scale, so their difference is a span in
     * milliseconds, e.g. values 3600000 apart are one hour apart.
     */
    private Long btime;//开始时间，毫秒
    private Long etime;//报名截止时间，毫秒
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int maxnop;
    /**
     * As a String, any format such as decimals or a currency sign passes through untouched;
     * arithmetic needs parsing first.
     */
    private String money;//金额，原样展示

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public Long getCatepartyid() {
        return catepartyid;
    }

    public void setCatepartyid(Long catepartyid) {
        this.catepartyid = catepartyid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHotelname() {
        return hotelname;
    }

    public void setHotelname(String hotelname) {
        this.hotelname = hotelname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getBtime() {
        return btime;
    }

    public void setBtime(Long btime) {
        this.btime = btime;
    }

    public Long getEtime() {
        return etime;
    }

    public void setEtime(Long etime) {
        this.etime = etime;
    }

    public int getMaxnop() {
        return maxnop;
    }

    public void setMaxnop(int maxnop) {
        this.maxnop = maxnop;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "CatePartyOrderInfo{" +
                "idx=" + idx +
                ", catepartyid=" + catepartyid +
                ", nickname='" + nickname + '\'' +
                ", hotelname='" + hotelname + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", place='" + place + '\'' +
                ", photo='" + photo + '\'' +
                ", btime=" + btime +
                ", etime=" + etime +
                ", maxnop=" + maxnop +
                ", money='" + money + '\'' +
                '}';
    }
}
