/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.net.RequestListener), which is
 * not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of an open API call, delivered on the main thread.
 */
public interface RequestListener {

    /**
     * @param response the JSON text of the answer
     */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
