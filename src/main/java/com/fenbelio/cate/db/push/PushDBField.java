/*
 * An OrmLite-mapped row for one received push message, keyed by its string pushid. It holds two
 * numeric type codes, the push's time, its payload and sender as JSON text, the owning user id and
 * a read flag.
 */
package com.fenbelio.cate.db.push;

import com.j256.ormlite.field.DatabaseField;

public class PushDBField {

    /**
     * These names must equal the field names, including the lowercase pushid, because PushOperate
     * filters and sorts on them.
     */
    public static final String PUSH_ID = "pushid";
    public static final String CTYPE = "cType";
    public static final String DTYPE = "dType";
    public static final String USER_ID = "userId";

    @DatabaseField(canBeNull = false, id = true)
    public String pushid;
    @DatabaseField(canBeNull = false)
    public int cType;
    @DatabaseField(canBeNull = false)
    public int dType;
    /**
     * Nothing here sets a default, so it stays 0 unless PushOperate copies in the push's own time.
     */
    @DatabaseField(canBeNull = false)
    public long time;
    @DatabaseField(canBeNull = false)
    public String pushData;
    @DatabaseField(canBeNull = false)
    public String sender;
    /**
     * Starts at -1 on a new object until buildPush stamps the current user id.
     */
    @DatabaseField(canBeNull = false)
    public long userId = -1L;
    @DatabaseField(canBeNull = false)
    public boolean isRead;

    @Override
    public String toString() {
        return "PushDBField{" +
                "pushid='" + pushid + '\'' +
                ", cType=" + cType +
                ", dType=" + dType +
                ", time=" + time +
                ", pushData='" + pushData + '\'' +
                ", sender='" + sender + '\'' +
                ", userId=" + userId +
                ", isRead=" + isRead +
                '}';
    }
}
