/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.exception.WeiboException),
 * which is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo call.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
