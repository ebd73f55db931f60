/*
 * ORMLite entity for one collected party, keyed by the string collectId and storing the party
 * JSON, catePartyIdx, owner userId and collect time.
 */
package com.fenbelio.cate.db.collect;

import com.j256.ormlite.field.DatabaseField;

/**
 * 品牌派对收藏表
 */
public class CollCatePartyDBField {
    /**
     * These are the column names used by the CollectDBUtils queries. They match the field names
     * because ORMLite takes columns from fields here.
     */
    public static final String CATE_PARTY_IDX = "catePartyIdx";
    public static final String USER_ID = "userId";
    public static final String COLLECT_DATE = "collectDate";

    @DatabaseField(canBeNull = false, id = true)
    public String collectId;

    @DatabaseField(canBeNull = false)
    public String catePartyInfo;    // 收藏派对的json格式

    @DatabaseField(canBeNull = false)
    public long userId = -1;    // 收藏派对用户的id

    @DatabaseField(canBeNull = false)
    public long catePartyIdx;   // 收藏的派对的id

    @DatabaseField(canBeNull = true)
    public long collectDate;    // 收藏的日期

    @Override
    public String toString() {
        return "CollCatePartyDBField{" +
                "collectId='" + collectId + '\'' +
                ", catePartyInfo='" + catePartyInfo + '\'' +
                ", userId=" + userId +
                ", catePartyIdx=" + catePartyIdx +
                ", collectDate=" + collectDate +
                '}';
    }
}
