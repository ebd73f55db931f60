/*
 * Describes one app release record: platform code, creation time, version name and number, file
 * path and two free remarks, each behind a getter and setter. The optlockversion value sits in a
 * transient field, so Java serialization skips it and a deserialized copy reads null for it.
 */
package com.fenbelio.cate.bean.item;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient Long optlockversion;
	/**
	 * The accessors are named getVersion and setVersion while the field is optlockversion, so
	 * JavaBeans-style introspection sees a property called version.
	 */
	public Long getVersion() {
		return optlockversion;
	}
	public void setVersion(Long version) {
		this.optlockversion = version;
	}
	
	private Long idx;		 
	public Long getIdx() {
		return idx;
	}
	public void setIdx(Long idx) {
		this.idx = idx;
	}
	
	 
	/**
	 * An unset instance reads 0 here, which the codes beside the field map to Android.
	 */
	private int system;//1 : ios ；0 : Android；2：pc
	    
    public int getSystem() {
		return system;
	}
	public void setSystem(int system) {
		this.system = system;
	}
	
	private Long time;//创建时间。
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	  
	 
    private String vername;//版本
	
	 
	
	public String getVername() {
		return vername;
	}
	public void setVername(String vername) {
		this.vername = vername;
	}
	 
	
	/**
	 * Only vercode is numeric; vername is kept as free text and is never parsed here.
	 */
	private int vercode;//版本号
	
	 
	
	public int getVercode() {
		return vercode;
	}
	public void setVercode(int vercode) {
		this.vercode = vercode;
	}
	 
 

	private String filepath;//路径文件的路径 
	
	 
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	 
	 
	private String remark_1 ;//备注1
	public String getRemark_1() {
		return remark_1;
	}
	public void setRemark_1(String remark_1) {
		this.remark_1 = remark_1;
	}
	 
	 
	private String remark_2 ;//备注2
	public String getRemark_2() {
		return remark_2;
	}
	public void setRemark_2(String remark_2) {
		this.remark_2 = remark_2;
	}
	 
	 

	  
	@Override
	public String toString() {
		// Log output carries the prefix RecordAppUpdateInfo and still includes optlockversion,
		// even though that field is transient.
		return "RecordAppUpdateInfo{" +
				"idx=" + idx +
				", system=" + system +
				", time=" + time +
				", vername='" + vername + '\'' +
				", vercode=" + vercode +
				", filepath='" + filepath + '\'' +
				", remark_1='" + remark_1 + '\'' +
				", remark_2='" + remark_2 + '\'' +
				", optlockversion=" + optlockversion +
				'}';
	}
}
