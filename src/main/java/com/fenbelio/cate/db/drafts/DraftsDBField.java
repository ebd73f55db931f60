/*
 * An OrmLite-mapped row for one saved draft, keyed by a string id and tagged with its owner's user
 * id, a save time and a numeric draft type. The string constants name the columns that queries
 * filter and sort on, and the three category constants take the values 1, 2 and 3.
 */
package com.fenbelio.cate.db.drafts;

import com.j256.ormlite.field.DatabaseField;

public class DraftsDBField {

    /**
     * These names must equal the field names below, because no columnName is given and OrmLite
     * takes each column name from its field name.
     */
    public static final String DRAFTS_ID = "draftsId";
    public static final String USER_ID = "userId";

    public static final String DRAFTS_DATE = "draftsDate";


    /**
     * Each category is one more than the last, giving PARTY 1, SHOW 2 and GUIDE 3; nothing in this
     * class checks draftsType against them.
     */
    public static final int DRAFTS_CATE_PARTY = 1;
    public static final int DRAFTS_CATE_SHOW = DRAFTS_CATE_PARTY + 1;
    public static final int DRAFTS_CATE_GUIDE = DRAFTS_CATE_SHOW + 1;

    @DatabaseField(canBeNull = false, id = true)
    public String draftsId;

    /**
     * Starts at -1 on a new object until buildField stamps the current user id.
     */
    @DatabaseField(canBeNull = false)
    public long userId = -1L;

    @DatabaseField(canBeNull = false)
    public String draftsContent;

    @DatabaseField(canBeNull = true)
    public long draftsDate;

    @DatabaseField(canBeNull = false)
    public int draftsType;

    @DatabaseField(canBeNull = true)
    public String draftsDesc;

    @DatabaseField(canBeNull = true)
    public String draftsImage;

    @Override
    public String toString() {
        return "DraftsDBField{" +
                "draftsId='" + draftsId + '\'' +
                ", userId=" + userId +
                ", draftsContent='" + draftsContent + '\'' +
                ", draftsDate=" + draftsDate +
                ", draftsType='" + draftsType + '\'' +
                ", draftsDesc='" + draftsDesc + '\'' +
                ", draftsImage='" + draftsImage + '\'' +
                '}';
    }
}
