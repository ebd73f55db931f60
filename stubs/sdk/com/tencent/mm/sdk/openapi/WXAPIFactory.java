/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which is not served
 * here. A plain stand-in: the IWXAPI it makes plays WeChat itself (see WXApiImpl).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes IWXAPI objects.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    /**
     * @return the last request WeChat took through any IWXAPI, or null
     */
    public static BaseReq getLastRequest() {
        return WXApiImpl.lastRequest;
    }
}
