/*
 * Holds the full record of one cate party together with flags for the current user's standing
 * toward it, as plain fields behind getters and setters with no logic between them. Ids and times
 * are boxed Longs, so any of them can be null when the source leaves them out, while the counts,
 * codes and flags are primitives that read 0 or false until set. toString joins every field in
 * declaration order for logging.
 */
package com.fenbelio.cate.bean.item;

/**
 * Full detail of one cate party, with the current user's relation to it.
 */
public class CatePartyInfo {
    /**
     * Party id; null on a fresh instance, so code that unboxes it to a long must see it set first,
     * or it throws NullPointerException.
     */
    private Long idx;
    private Long userid;//发起人
    private String username;
    private String usericon;
    private String signature;
    private String title;
    private String photo;
    private String hotelname;
    /**
     * btime and deadline share the millisecond scale, so they compare directly, e.g. a deadline
     * 86400000 below btime closes sign-up one day before the start; nothing here checks their
     * order.
     */
    private Long btime;//开始时间，毫秒
    private Long deadline;//报名截止时间，毫秒
    private String place;
    private String content;
    private String phone;
    /**
     * A double, so sums of per-person costs can show binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004 when printed.
     */
    private double cost;//人均花费
    private int maxnop;//最多人数
    private int status;//0审核中 1招募中 2已计划 3进行中 4已结束 5未通过 6已取消 7已延期 8强制取消
    /**
     * Reads 0 until set, which matches none of the listed relations, so a value read before
     * setCrewTag should not be taken as any of them.
     */
    private int crewTag;//与我的关系 1发起人 2成员 3未参加 4已报名待审核
    private boolean isofficial;//官方(收费)品尝会
    /**
     * Also 0 until set, outside both listed codes, and catepartyorderid stays null until set, so a
     * non-official party can leave both empty.
     */
    private int orderstatus;//官方品尝会的订单状态 1待付款 2已付款
    private Long catepartyorderid;//官方品尝会中我的订单
    /**
     * hadfavour, hadcollect and hadassess default to false, so an instance built without them
     * reads as not favoured, not collected and not assessed.
     */
    private boolean hadfavour;
    private boolean hadcollect;
    private boolean hadassess;//是否已评价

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getHotelname() {
        return hotelname;
    }

    public void setHotelname(String hotelname) {
        this.hotelname = hotelname;
    }

    public Long getBtime() {
        return btime;
    }

    public void setBtime(Long btime) {
        this.btime = btime;
    }

    public Long getDeadline() {
        return deadline;
    }

    public void setDeadline(Long deadline) {
        this.deadline = deadline;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public int getMaxnop() {
        return maxnop;
    }

    public void setMaxnop(int maxnop) {
        this.maxnop = maxnop;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCrewTag() {
        return crewTag;
    }

    public void setCrewTag(int crewTag) {
        this.crewTag = crewTag;
    }

    public boolean isofficial() {
        return isofficial;
    }

    public void setIsofficial(boolean isofficial) {
        this.isofficial = isofficial;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(int orderstatus) {
        this.orderstatus = orderstatus;
    }

    public Long getCatepartyorderid() {
        return catepartyorderid;
    }

    public void setCatepartyorderid(Long catepartyorderid) {
        this.catepartyorderid = catepartyorderid;
    }

    public boolean isHadfavour() {
        return hadfavour;
    }

    public void setHadfavour(boolean hadfavour) {
        this.hadfavour = hadfavour;
    }

    public boolean isHadcollect() {
        return hadcollect;
    }

    public void setHadcollect(boolean hadcollect) {
        this.hadcollect = hadcollect;
    }

    public boolean isHadassess() {
        return hadassess;
    }

    public void setHadassess(boolean hadassess) {
        this.hadassess = hadassess;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not; a null username prints as
        // username='null', which looks the same as the literal text null.
        return "CatePartyInfo{" +
                "idx=" + idx +
                ", userid=" + userid +
                ", username='" + username + '\'' +
                ", usericon='" + usericon + '\'' +
                ", signature='" + signature + '\'' +
                ", title='" + title + '\'' +
                ", photo='" + photo + '\'' +
                ", hotelname='" + hotelname + '\'' +
                ", btime=" + btime +
                ", deadline=" + deadline +
                ", place='" + place + '\'' +
                ", content='" + content + '\'' +
                ", phone='" + phone + '\'' +
                ", cost=" + cost +
                ", maxnop=" + maxnop +
                ", status=" + status +
                ", crewTag=" + crewTag +
                ", isofficial=" + isofficial +
                ", orderstatus=" + orderstatus +
                ", catepartyorderid=" + catepartyorderid +
                ", hadfavour=" + hadfavour +
                ", hadcollect=" + hadcollect +
                ", hadassess=" + hadassess +
                '}';
    }
}
