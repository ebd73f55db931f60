/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.share.BaseRequest), which
 * is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api.share;

/**
 * A request sent to the Weibo client with IWeiboShareAPI.sendRequest.
 */
public abstract class BaseRequest {
    /** Chosen by the caller; the response carries it back. */
    public String transaction;
}
