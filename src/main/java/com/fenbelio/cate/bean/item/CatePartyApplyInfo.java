/*
 * Holds one application record: record and event ids, applicant id, name and photo, a timestamp
 * and three free-text answers. Unlike the crew record, it does not implement Serializable and has
 * no toString, so it prints in Object's default form.
 */
package com.fenbelio.cate.bean.item;

public class CatePartyApplyInfo {
    /**
     * The ids and the time are boxed Long, so each reads null until set rather than 0.
     */
    private Long idx;
    private Long catepartyid;//品尝会id
    private Long userid;
    private String username;
    private String userphoto;
    private Long time;
    /**
     * All three answers are plain strings; no star or count measure is enforced here.
     */
    private String character;    //品尝会 "报名条件" 之自我性格介绍
    private String eatQ;    //品尝会 "报名条件" 之自己对品尝会的了解程度提升（逗数来衡量）
    private String credit; //对于报名者自信度的描述（我一定会如何），星级来衡量！


    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getEatQ() {
        return eatQ;
    }

    public void setEatQ(String eatQ) {
        this.eatQ = eatQ;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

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

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
