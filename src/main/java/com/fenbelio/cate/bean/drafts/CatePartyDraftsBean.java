/*
 * Keeps an unsaved form in public fields. All of them are plain strings except one attached
 * FileDesc, so coordinates and times stay raw text with no parsing or range check. The class
 * implements Serializable, so writing a draft through Java serialization also needs a non-null
 * fileDesc to be serializable.
 */
package com.fenbelio.cate.bean.drafts;

import com.belvirix.frwe.utils.net.FileDesc;

import java.io.Serializable;

public class CatePartyDraftsBean implements Serializable {
    public String title;
    public String name;        //联系人名字
    public String phone;        //联系人电话
    public String content;      //备注
    public String place;        //地址
    public String enroll;       //报名方式
    public String cost;         //费用详解
    public String hotel;

    /**
     * lng and lat are strings, so any number format or empty text is accepted as is.
     */
    public String lng;
    public String lat;
    /**
     * toString prints startTime and stopTime without the quotes it puts around the other text
     * fields.
     */
    public String startTime;
    public String stopTime;
    public FileDesc fileDesc;

    @Override
    public String toString() {
        return "CatePartyDraftsBean{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", content='" + content + '\'' +
                ", place='" + place + '\'' +
                ", enroll='" + enroll + '\'' +
                ", cost='" + cost + '\'' +
                ", hotel='" + hotel + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", fileDesc=" + fileDesc +
                '}';
    }
}
