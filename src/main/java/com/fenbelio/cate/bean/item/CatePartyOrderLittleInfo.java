/*
 * Holds one row of the order list: the order and party ids, a title, a time, the amount as text, a
 * picture and a status code, as plain accessors with no checks.
 */
package com.fenbelio.cate.bean.item;

/**
 * An order as a row of the user's order list.
 */
public class CatePartyOrderLittleInfo {
    private Long idx;
    private Long catepartyid;
    private String title;
    /**
     * Boxed and null until set; dividing by 1000 gives seconds, e.g. 1500000000000 becomes
     * 1500000000.
     */
    private Long time;//毫秒时间戳
    private String money;//金额，原样展示
    private String photo;
    /**
     * A fresh instance reads 0, and the listed codes skip 3, so neither 0 nor 3 maps to any listed
     * state.
     */
    private int status;//1待付款 2已付款 4已过期 5退款中 6已退款 7已关闭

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // status prints as the bare code, e.g. status=2, not its meaning.
        return "CatePartyOrderLittleInfo{" +
                "idx=" + idx +
                ", catepartyid=" + catepartyid +
                ", title='" + title + '\'' +
                ", time=" + time +
                ", money='" + money + '\'' +
                ", photo='" + photo + '\'' +
                ", status=" + status +
                '}';
    }
}
