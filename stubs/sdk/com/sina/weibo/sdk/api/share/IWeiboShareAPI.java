/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.share.IWeiboShareAPI),
 * which is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's link to the Weibo client for sharing, made by WeiboShareSDK.
 */
public interface IWeiboShareAPI {

    /**
     * Registers the app with the Weibo client; needed before sendRequest.
     */
    boolean registerApp();

    /**
     * Sends a request from the activity. The Weibo client answers by starting that activity
     * again with the response in the intent (onNewIntent then hands it to handleWeiboResponse).
     *
     * @return whether the request was sent
     */
    boolean sendRequest(Activity activity, BaseRequest request);

    /**
     * Hands the response carried by the intent to the handler.
     *
     * @return whether the intent carried one
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
