/*
 * Holds the whole assessment of one cate party: a score per member, a hotel score, free text and
 * an overall level, each filled through its own setter with no validation. Being Serializable, it
 * can pass between screens as an extra. Writing it out only works if the list object, its elements
 * and the hotel score are serializable too; otherwise a NotSerializableException is thrown.
 */
package com.fenbelio.cate.bean.page;

import com.fenbelio.cate.bean.item.AssessHotelInfo;
import com.fenbelio.cate.bean.item.AssessUserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The assessment of one cate party, built on the detail screen and filled on the assessment
 * screen, then sent as JSON. Passed between the two as a Serializable extra.
 */
public class CatePartyAssessPage implements Serializable {
    /**
     * A primitive long, so an id that was never set reads 0, not null.
     */
    private long catepartyid;
    private List<AssessUserInfo> userInfoList;//对成员的评分
    private AssessHotelInfo assessHotelInfo;//对酒店的评分
    private String content;
    /**
     * A primitive int that is 0 until set; nothing here limits its range.
     */
    private int level;//总体评分

    public long getCatepartyid() {
        return catepartyid;
    }

    public void setCatepartyid(long catepartyid) {
        this.catepartyid = catepartyid;
    }

    public List<AssessUserInfo> getUserInfoList() {
        return userInfoList;
    }

    /**
     * Keeps the given list itself, not a copy, so entries added to it later are still part of this
     * assessment.
     */
    public void setUserInfoList(List<AssessUserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    public AssessHotelInfo getAssessHotelInfo() {
        return assessHotelInfo;
    }

    public void setAssessHotelInfo(AssessHotelInfo assessHotelInfo) {
        this.assessHotelInfo = assessHotelInfo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "CatePartyAssessPage{" +
                "catepartyid=" + catepartyid +
                ", userInfoList=" + userInfoList +
                ", assessHotelInfo=" + assessHotelInfo +
                ", content='" + content + '\'' +
                ", level=" + level +
                '}';
    }
}
