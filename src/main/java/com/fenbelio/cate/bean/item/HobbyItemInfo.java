/*
 * Holds one selectable interest entry for a user: its ids, a parent id, the label text and a
 * choice flag, with getters, setters and a toString.
 */
package com.fenbelio.cate.bean.item;

public class HobbyItemInfo {
	private Long idx;
	private Long userid;  
	private Long hobbyid;
	/**
	 * parentid is stored as given, and nothing here checks that it refers to another entry.
	 */
	private Long parentid;
	private String hobby;
	/**
	 * The flag is a Boolean rather than a boolean, so it can be null, and toString then prints
	 * null.
	 */
	private Boolean ischoose;//之前用户是否选择的，目前的思路是通过这个用户默认是选择不选择来决定是否标为绿色（true 则为绿色）
	
	 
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
	public Long getHobbyid() {
		return hobbyid;
	}
	public void setHobbyid(Long hobbyid) {
		this.hobbyid = hobbyid;
	}
	public String getHobby() {
		return hobby;
	}
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
	public Long getParentid() {
		return parentid;
	}
	public void setParentid(Long parentid) {
		this.parentid = parentid;
	}
	public Boolean getIschoose() {
		return ischoose;
	}
	public void setIschoose(Boolean ischoose) {
		this.ischoose = ischoose;
	}
	@Override
	public String toString() {
		return "HobbyItemInfo{" +
				"idx=" + idx +
				", userid=" + userid +
				", hobbyid=" + hobbyid +
				", parentid=" + parentid +
				", hobby='" + hobby + '\'' +
				", ischoose=" + ischoose +
				'}';
	}
}
