/*
 * Holds one member entry of an event: ids, display name and photo, join time, role code and apply
 * time, with getters, setters and a toString that prints every field.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

public class CatePartyCrewInfo implements Serializable {
	private Long idx;
     private Long catepartyid;//品尝会id
     private Long userid;
     private String username;   
     private String userphoto;
     /**
      * time and applytime are separate Long values. Both read null until set, and nothing here
      * checks their order.
      */
     private Long time;//入会时候时间
     /**
      * An unset instance reads 0, the participant code, so a role that was never set looks the
      * same as a real participant.
      */
     private int userrole;//0参与人员，1组织人员，2待通过
     private Long applytime;//申请时候的时间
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
	 /**
	  * The role is passed through unchecked; values outside 0 to 2 are stored as given.
	  */
	 public int getUserrole() {
		 return userrole;
	}
	 public void setUserrole(int userrole) {
		 this.userrole = userrole;
	}
	 public Long getApplytime() {
		 return applytime;
	}
	 public void setApplytime(Long applytime) {
		 this.applytime = applytime;
	}
	@Override
	public String toString() {
		return "CatePartyCrewInfo{" +
				"idx=" + idx +
				", catepartyid=" + catepartyid +
				", userid=" + userid +
				", username='" + username + '\'' +
				", userphoto='" + userphoto + '\'' +
				", time=" + time +
				", userrole=" + userrole +
				", applytime=" + applytime +
				'}';
	}
}
