/*
 * An OrmLite-mapped row for one watermark item, keyed by its numeric idx and grouped under a
 * themeId. It also carries the theme name, a url and a time, all required.
 */
package com.fenbelio.cate.db.wm;

import com.j256.ormlite.field.DatabaseField;

public class WaterMarkItemDBField {

    /**
     * WaterMarkItemOperate.select filters on this name, so it must stay equal to the themeId
     * field's name.
     */
    public static final String THEMEID = "themeId";

    @DatabaseField(canBeNull = false, id = true)
    public long idx;
    @DatabaseField(canBeNull = false)
    public int themeId;
    @DatabaseField(canBeNull = false)
    public String themeName;
    @DatabaseField(canBeNull = false)
    public String url;
    @DatabaseField(canBeNull = false)
    public long time;

    @Override
    public String toString() {
        return "WMDBField{" +
                "idx=" + idx +
                ", themeId=" + themeId +
                ", themeName='" + themeName + '\'' +
                ", url='" + url + '\'' +
                ", time=" + time +
                '}';
    }
}
