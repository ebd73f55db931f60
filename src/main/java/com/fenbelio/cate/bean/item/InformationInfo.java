/*
 * Holds one entry of an information list. It records who triggered it, with their icon and
 * nickname, plus time, photo text, title, tag data, a type code and display content. It also
 * carries like and collect flags and a list of AtInfo items. Plain getters and setters move the
 * values in and out. toString prints them all, the list through each element's own toString.
 */
package com.fenbelio.cate.bean.item;

import java.util.List;

public class InformationInfo {

    private Long idx;
    private Long userid;
    private String usericon;
    private String nickname;
    private Long time;
    /**
     * photo is one String rather than a list, so several images arrive packed into this single
     * value.
     */
    private String photo;  //列如：https://www.baidu.com/img/%E6%94%BE%E5%A4%A7_cc664aa150894b99bbca96aa4af6ef6d.jpg#aaa,bbb,ccc
    private String title;
    private String tagcontent;
    private Long tagid;
    private String tagnickname;//关联标签人的nickname
    /**
     * type is an int, so an unset instance reads 0, the first code listed beside it; setType does
     * no range check.
     */
    private int type; // 0:谁说的， 1：专利咨询，2：别人关注了你，3.添加专利/和常规专利关注 4.回复了你品尝会komment的回复
    private String content; // 展示在infomation item 上的评论，如果是0那时候就是品尝秀的内容，如果是1那么要根据下面的用户和关注信息来决定是什么内容
    /**
     * Both flags are Boolean, so they can be null when never set; unboxing a null one into a
     * boolean throws NullPointerException.
     */
    private Boolean hadfavour;//这个内容是否是我赞过的 我的通知样赞功能没有
    private Boolean hadcollect;//这个内容是否是我收藏过的 我的通知样收藏功能没有
    /**
     * setAtinfolist keeps the list reference it is given, so later changes to that list show
     * through getAtinfolist.
     */
    private List<AtInfo> atinfolist;
    
    
	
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
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	 
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTagcontent() {
		return tagcontent;
	}
	public void setTagcontent(String tagcontent) {
		this.tagcontent = tagcontent;
	}
	public Long getTagid() {
		return tagid;
	}
	public void setTagid(Long tagid) {
		this.tagid = tagid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Boolean getHadfavour() {
		return hadfavour;
	}
	public void setHadfavour(Boolean hadfavour) {
		this.hadfavour = hadfavour;
	}
	public Boolean getHadcollect() {
		return hadcollect;
	}
	public void setHadcollect(Boolean hadcollect) {
		this.hadcollect = hadcollect;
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
	public String getUsericon() {
		return usericon;
	}
	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}
	public String getTagnickname() {
		return tagnickname;
	}
	public void setTagnickname(String tagnickname) {
		this.tagnickname = tagnickname;
	}
	@Override
	public String toString() {
		return "InformationInfo{" +
				"idx=" + idx +
				", userid=" + userid +
				", usericon='" + usericon + '\'' +
				", nickname='" + nickname + '\'' +
				", time=" + time +
				", photo='" + photo + '\'' +
				", title='" + title + '\'' +
				", tagcontent='" + tagcontent + '\'' +
				", tagid=" + tagid +
				", tagnickname='" + tagnickname + '\'' +
				", type=" + type +
				", content='" + content + '\'' +
				", hadfavour=" + hadfavour +
				", hadcollect=" + hadcollect +
				", atinfolist=" + atinfolist +
				'}';
	}
}
