/*
 * Maps one collected guide row for ORMLite: a string collectId primary key, the guide's JSON text,
 * its cateGuideIdx, the owning userId and the collect time in milliseconds.
 */
package com.fenbelio.cate.db.collect;

import com.j256.ormlite.field.DatabaseField;

/**
 * 文件名:  CollCateGuideDBField
 */
public class CollCateGuideDBField {
    /**
     * These constants name the columns that the collect queries filter and sort on. ORMLite
     * derives column names from field names when none is given, so they must stay equal to the
     * fields below.
     */
    public static final String CATE_GUIDE_IDX = "cateGuideIdx";
    public static final String USER_ID = "userId";
    public static final String COLLECT_DATE = "collectDate";

    @DatabaseField(canBeNull = false, id = true)
    public String collectId;

    @DatabaseField(canBeNull = false)
    public String cateGuideInfo;    // 收藏视频的json格式

    @DatabaseField(canBeNull = false)
    public long userId = -1;    // 收藏用户的Id

    @DatabaseField(canBeNull = false)
    public long cateGuideIdx;   // 收藏的视频的id

    @DatabaseField(canBeNull = true)
    public long collectDate;    // 收藏的日期

    @Override
    public String toString() {
        return "CollCateGuideDBField{" +
                "collectId='" + collectId + '\'' +
                ", cateGuideInfo='" + cateGuideInfo + '\'' +
                ", userId=" + userId +
                ", cateGuideIdx=" + cateGuideIdx +
                ", collectDate=" + collectDate +
                '}';
    }
}
