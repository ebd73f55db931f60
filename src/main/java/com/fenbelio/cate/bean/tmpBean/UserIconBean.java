package com.fenbelio.cate.bean.tmpBean;

/**
 * A user shown as an icon in a row of icons. The fields share names and types with
 * CatePartyCrewInfo and CatePartyApplyInfo, so BeanUtils.copy fills it from either.
 */
public class UserIconBean {
    private Long userid;
    private String userphoto;

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    @Override
    public String toString() {
        return "UserIconBean{" +
                "userid=" + userid +
                ", userphoto='" + userphoto + '\'' +
                '}';
    }
}
