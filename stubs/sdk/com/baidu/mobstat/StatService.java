/*
 * Stand-in for the Baidu Mobile Stat SDK (com.baidu.mobstat.StatService), which is not served
 * here. A plain stand-in: it sends nothing anywhere and only accepts the calls the app makes.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Usage statistics. Nothing is recorded or sent; every call returns at once.
 */
public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    /**
     * @param delay seconds the real SDK waits before sending its log after start
     */
    public static void setLogSenderDelayed(int delay) {
    }

    /**
     * @param seconds idle time after which the real SDK starts a new session
     */
    public static void setSessionTimeOut(int seconds) {
    }
}
