/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.share.WeiboShareSDK), which
 * is not served here. A plain stand-in: the IWeiboShareAPI it makes plays the Weibo client itself
 * (see WeiboShareAPIImpl).
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Makes IWeiboShareAPI objects.
 */
public final class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(appKey);
    }

    /**
     * @return the last request sent through any IWeiboShareAPI, or null
     */
    public static BaseRequest getLastRequest() {
        return WeiboShareAPIImpl.lastRequest;
    }
}
