/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.IWXAPI), which is not served here.
 * A plain stand-in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * @return whether WeChat took the request
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands the response carried by an intent that WeChat started to the handler.
     *
     * @return whether the intent carried one
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
