/*
 * Groups shared constants into three nested holders: app folder names with helpers that resolve or
 * create those folders under the app directory, intent extra keys, and config keys. The directory
 * helpers all start from APP_NAME, so the image, music and download folders depend on it being set
 * first.
 */
package com.belvirix.frwe;

import com.belvirix.frwe.utils.PathUtils;

import java.io.File;

/**
 * 放置常用静态变量，请勿修改
 */
public interface CommonData {

    /**
     * app文件路径
     */
    class PATH {
        public static final String IMAGE = "/image";
        public static final String MUSIC = "/music";
        public static final String DOWNLOAD = "/download";

        /**
         * Mutable and passed as is to PathUtils, so assign it before calling any directory getter
         * here.
         */
        public static String APP_NAME = "";

        public static File getAppDirectory() {
            return PathUtils.getAppDirectory(APP_NAME);
        }

        public static File getCacheDirectory() {
            return PathUtils.getCacheDirectory();
        }

        public static File getImageDirectory() {
            // Each call resolves the app directory again and then finds or creates "/image" inside
            // it; music and download below work the same way.
            return PathUtils.findOrCreateDir(getAppDirectory(), PATH.IMAGE);
        }

        public static File getMusicDirectory() {
            return PathUtils.findOrCreateDir(getAppDirectory(), PATH.MUSIC);
        }

        public static File getDownloadDirectory() {
            return PathUtils.findOrCreateDir(getAppDirectory(), PATH.DOWNLOAD);
        }

    }

    /**
     * Keys for Intent extras, so sender and receiver activities use the same strings.
     */
    class EXTRA {
        public static final String URL = "extra_url";
        public static final String DATA = "extra_data";
        public static final String DATA_1 = "extra_data1";
        public static final String DATA_2 = "extra_data2";
        public static final String DATA_3 = "extra_data3";
        public static final String DATA_4 = "extra_data4";
        public static final String DATA_5 = "extra_data5";
        public static final String FLAG = "extra_flag";
        public static final String TAG = "extra_tag";
    }

    class CONFIG {
        /**
         * Not final: TOKEN is the key AppContext uses for the token row, and reassigning it
         * changes which row is read and written.
         */
        public static String TOKEN = "token";
        public static String USER_INFO = "user_info";
        public static String DOWNLOAD_ID = "download_id";
    }

}
