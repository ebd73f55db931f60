/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.utils.Utility), which is not
 * served here. A plain stand-in.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {

    private Utility() {
    }

    /**
     * @return a new random id
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
