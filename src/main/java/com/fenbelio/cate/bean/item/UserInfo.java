/*
 * Holds the signed-in user's account and profile as plain fields: id and token, personal details,
 * contact handles, free-text profile lines, and follow and fan counts. Eighteen of its 22 fields
 * are Strings, credit among them, so values pass through for display without parsing. Each getter
 * returns its field, each setter overwrites it, and toString lists every field in declaration
 * order.
 */
package com.fenbelio.cate.bean.item;

/**
 * The signed-in user's profile, as the server returns it on login, register and profile edits.
 * idx and birthday are boxed Longs that stay null until set.
 */
public class UserInfo {
    /**
     * Null until set; code that unboxes it, such as passing it where a long is expected, throws
     * NullPointerException while it is null.
     */
    private Long idx;
    /**
     * Stored exactly as given; no method here checks, trims or clears it.
     */
    private String usertoken;//登录后的令牌，后续请求都带上
    private String username;
    private String nickname;
    private String usericon;
    private String character;//角色
    /**
     * Free text rather than a code, so any string the source sends is kept.
     */
    private String sex;
    /**
     * Null marks a missing birthday; 0 would instead be a real instant.
     */
    private Long birthday;//毫秒时间戳
    /**
     * Kept as its own field rather than computed from birthday, so the two can disagree if only
     * one of them is updated.
     */
    private String constellation;
    private String address;
    /**
     * educationlevel, like the other profile lines, is free text with no allowed set of values
     * checked here.
     */
    private String educationlevel;
    private String email;
    private String wechat;
    private String mobile;
    /**
     * The contact handles email, wechat, mobile and qq are all Strings, so leading zeros in a
     * number such as mobile are kept.
     */
    private String qq;
    private String signature;
    private String verylong;
    private String wish;
    private String eat;//最爱吃的菜
    /**
     * As text, credit needs parsing before any arithmetic, unlike the int scores in
     * UserCreditInfo.
     */
    private String credit;//信用，文本展示
    /**
     * Both counts read 0 until set; OtherBasic carries counts under the same names attentionnum
     * and fansnum.
     */
    private int attentionnum;//关注数
    private int fansnum;//粉丝数

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEducationlevel() {
        return educationlevel;
    }

    public void setEducationlevel(String educationlevel) {
        this.educationlevel = educationlevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getVerylong() {
        return verylong;
    }

    public void setVerylong(String verylong) {
        this.verylong = verylong;
    }

    public String getWish() {
        return wish;
    }

    public void setWish(String wish) {
        this.wish = wish;
    }

    public String getEat() {
        return eat;
    }

    public void setEat(String eat) {
        this.eat = eat;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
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

    @Override
    public String toString() {
        // birthday prints as a raw millisecond number, and null Strings print inside their quotes,
        // e.g. email='null'; the boxed fields never set print as birthday=null and idx=null.
        return "UserInfo{" +
                "idx=" + idx +
                ", usertoken='" + usertoken + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", usericon='" + usericon + '\'' +
                ", character='" + character + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday=" + birthday +
                ", constellation='" + constellation + '\'' +
                ", address='" + address + '\'' +
                ", educationlevel='" + educationlevel + '\'' +
                ", email='" + email + '\'' +
                ", wechat='" + wechat + '\'' +
                ", mobile='" + mobile + '\'' +
                ", qq='" + qq + '\'' +
                ", signature='" + signature + '\'' +
                ", verylong='" + verylong + '\'' +
                ", wish='" + wish + '\'' +
                ", eat='" + eat + '\'' +
                ", credit='" + credit + '\'' +
                ", attentionnum=" + attentionnum +
                ", fansnum=" + fansnum +
                '}';
    }
}
