/*
 * Hands out the operate objects for the watermark, push, collect and drafts databases, building a
 * new utils object on every call instead of caching one. It also provides the user id and record
 * key that the collect tables rely on.
 */
package com.fenbelio.cate.db;

import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.db.collect.CollectDBUtils;
import com.fenbelio.cate.db.drafts.DraftsDBUtils;
import com.fenbelio.cate.db.push.PushDBUtils;
import com.fenbelio.cate.db.wm.WMDBUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DBFactory {
    /*********************************************** watermark ******************************************************/
    public static WMDBUtils.WaterMarkThemeOperate getWMTheme() {
        return new WMDBUtils().getWaterMarkThemeUtils();
    }

    public static WMDBUtils.WaterMarkItemOperate getWMItem() {
        return new WMDBUtils().getWaterMarkItemUtils();
    }

    /*********************************************** push ***********************************************************/
    public static PushDBUtils.PushOperate getPush() {
        return new PushDBUtils().getPushUtils();
    }

    /*********************************************** collect ********************************************************/
    public static CollectDBUtils.CollCatePartyOperate getCollCateParty() {
        return new CollectDBUtils().getCatePartyUtils();
    }

    /*********************************************** drafts ********************************************************/
    public static DraftsDBUtils.DraftsOperate getDrafts() {
        return new DraftsDBUtils().getDraftsUtils();
    }

    /*********************************************** 数据表操作 ********************************************************/
    public static long getUserId() {
        // Reads the stored user_id text. A missing value yields -1, the same value the collect
        // entities use as their default userId. Long.valueOf throws NumberFormatException if the
        // text is not a whole number.
        String idStr = AppContext.getInstance().getUserInfoString("user_id");
        return idStr == null ? -1 : Long.valueOf(idStr);
    }

    public static String getRandomNo() {
        // The month-to-second pattern always yields ten characters and carries no year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String no = simpleDateFormat.format(date);

        Random random = new Random();
        String randomString = no + random.nextInt();

        // Keeps the ten date characters plus the first five characters of the random int. For
        // example, nextInt 1234567890 appends 12345, while -987654321 appends -9876, minus sign
        // included.
        return randomString.substring(0, 15);
    }
}
