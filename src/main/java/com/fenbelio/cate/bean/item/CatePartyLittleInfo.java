/*
 * Carries the short form of a cate party used both for list rows and for banner slots, as plain
 * fields with getters, setters and a logging toString. One type serves both places, and position
 * is the one field whose use differs between them; nothing here checks or computes any value.
 */
package com.fenbelio.cate.bean.item;

/**
 * A cate party as a row of the party list or a slot of the list's banner.
 */
public class CatePartyLittleInfo {
    /**
     * Boxed, so a row without an id keeps null rather than 0.
     */
    private Long idx;
    private String title;
    private Long btime;//开始时间，毫秒
    private String content;
    private String place;
    private String username;
    private String usericon;
    private String photo;
    /**
     * A list row that never calls setPosition reads 0, a value below the banner's 1-6 range.
     */
    private int position;//banner 位置 1-6，列表中不用

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getBtime() {
        return btime;
    }

    public void setBtime(Long btime) {
        this.btime = btime;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints position for list rows too, where it reads 0 unless set.
        return "CatePartyLittleInfo{" +
                "idx=" + idx +
                ", title='" + title + '\'' +
                ", btime=" + btime +
                ", content='" + content + '\'' +
                ", place='" + place + '\'' +
                ", username='" + username + '\'' +
                ", usericon='" + usericon + '\'' +
                ", photo='" + photo + '\'' +
                ", position=" + position +
                '}';
    }
}
