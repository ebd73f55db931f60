/*
 * Static conversions for screen units, dates, zodiac signs, countdown text and stream decoding.
 * The date helpers build a new SimpleDateFormat in the default locale and time zone on every call,
 * so no formatter is shared between threads.
 */
package com.belvirix.frwe.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 单位、日期和数据转换。时间都是毫秒，按本机时区格式化。
 */
public class To {

    /**
     * There are thirteen names, with Capricorn at both ends, so the index month + 1 still works
     * for late December.
     */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * The first day of the next sign in each month, January first. For example, 20 for January:
     * up to January 19 is Capricorn, from January 20 Aquarius.
     */
    private static final int[] CONSTELLATION_EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 3 dp at density 1.5 is 4.5 + 0.5, which gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 例如 "2015-06-01"
     */
    public static String long2YMD(long time) {
        return longDate2Str("yyyy-MM-dd", time);
    }

    /**
     * 例如 "2015-06-01 18:30"
     */
    public static String long2YMDHM(long time) {
        return longDate2Str("yyyy-MM-dd HH:mm", time);
    }

    /**
     * 例如 "2015-06-01 18:30:05"
     */
    public static String long2YMDHMS(long time) {
        return longDate2Str("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 按 SimpleDateFormat 格式把毫秒时间转为文字
     */
    public static String longDate2Str(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 按格式解析日期文字为毫秒时间，无法解析时返回 0
     */
    public static long string2Long(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 由日期得到星座名称，例如 3 月 21 日为 "白羊座"
     */
    public static String dateToCons(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int month = calendar.get(Calendar.MONTH);// 0-based
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // March 21 is month 2 with edge 21, and the day is not below the edge, so index 3 gives
        // 白羊座. December 25 is month 11 with edge 22, so index 12 gives Capricorn again.
        return day < CONSTELLATION_EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }

    /**
     * 剩余毫秒数转为倒计时文字，例如 "2天03小时04分05秒"，不足一天时为 "03小时04分05秒"。负数按 0 计。
     */
    public static String longToCountDownTime(long time) {
        // For 183845000 ms: 183845 s makes 2 days, the 11045 s left make 3 hours, and the 245 s
        // after that make 4 minutes and 5 seconds, so the result is "2天03小时04分05秒".
        long seconds = Math.max(time, 0) / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        String hms = String.format(Locale.US, "%02d小时%02d分%02d秒", hours, minutes, secs);
        return days > 0 ? days + "天" + hms : hms;
    }

    /**
     * 读出整个流为 UTF-8 文字并关闭流。gzip 压缩的流（以 0x1f 0x8b 开头）先解压，其他按原文读取。
     */
    public static String gzip2String(InputStream stream) throws Exception {
        BufferedInputStream in = new BufferedInputStream(stream);
        InputStream source = in;
        try {
            // Marking before peeking lets reset put the two magic bytes back, so whichever reader
            // follows sees them. An empty stream reads -1 twice and returns "".
            in.mark(2);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            if (b1 == 0x1f && b2 == 0x8b) {
                source = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = source.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing source also closes the buffered stream and the caller's stream under it.
            source.close();
        }
    }
}
