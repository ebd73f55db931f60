/*
 * An OrmLite-mapped row for one watermark theme, keyed by its int themeId, with a required name.
 */
package com.fenbelio.cate.db.wm;

import com.j256.ormlite.field.DatabaseField;

public class WaterMarkThemeDBField {

    /**
     * As the primary key, an existing themeId passed to createOrUpdate renames that theme instead
     * of adding a new one.
     */
    @DatabaseField(canBeNull = false, id = true)
    public int themeId;
    @DatabaseField(canBeNull = false)
    public String themeName;

    @Override
    public String toString() {
        return "WatermarkThemeDBField{" +
                "themeId=" + themeId +
                ", themeName='" + themeName + '\'' +
                '}';
    }
}
