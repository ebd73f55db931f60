/*
 * Describes one comment: who wrote it, when, its text and the users it mentions. Each member is a
 * plain accessor; the mention list is stored and returned as the same reference, so changes made
 * through either side show up on the other.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;
import java.util.List;

/**
 * One comment on a show, a party or a guide. content and atinfolist share names and types with
 * AtStringBean, so BeanUtils.copy can hand them over. Serializable, as it travels inside
 * ShowtimeItemInfo.
 */
public class CommentInfo implements Serializable {
    private Long userid;
    private String nickname;
    private String userphoto;
    /**
     * Boxed millisecond stamp, null when the source omits it.
     */
    private Long commenttime;//毫秒时间戳
    private String content;
    /**
     * Callers must check for null before iterating, as no method here substitutes an empty list.
     */
    private List<AtInfo> atinfolist;//内容中@到的用户，可能为null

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

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public Long getCommenttime() {
        return commenttime;
    }

    public void setCommenttime(Long commenttime) {
        this.commenttime = commenttime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<AtInfo> getAtinfolist() {
        return atinfolist;
    }

    public void setAtinfolist(List<AtInfo> atinfolist) {
        this.atinfolist = atinfolist;
    }

    @Override
    public String toString() {
        // atinfolist prints through List.toString, which calls AtInfo.toString per entry, e.g.
        // atinfolist=[AtInfo{userid=5, nickname='a'}]; a null list prints as atinfolist=null.
        return "CommentInfo{" +
                "userid=" + userid +
                ", nickname='" + nickname + '\'' +
                ", userphoto='" + userphoto + '\'' +
                ", commenttime=" + commenttime +
                ", content='" + content + '\'' +
                ", atinfolist=" + atinfolist +
                '}';
    }
}
