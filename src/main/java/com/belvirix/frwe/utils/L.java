/*
 * Thin logging wrappers that send every message under one fixed tag. Any argument, including null,
 * is converted with String.valueOf.
 */
package com.belvirix.frwe.utils;

import android.util.Log;

/**
 * 日志工具，包装 android.util.Log。参数可以是任意对象，以 String.valueOf 输出。
 */
public class L {

    private static final String TAG = "frwe";

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * A Throwable argument is logged with its stack trace.
     */
    public static void e(Object msg) {
        // A Throwable passed as the message is logged as its toString plus its stack trace. The
        // two-argument form below does the same with a separate message.
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(Object msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
