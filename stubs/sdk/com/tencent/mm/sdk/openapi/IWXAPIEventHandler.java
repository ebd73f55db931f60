/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), which is not
 * served here. A plain stand-in.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what WeChat hands to the app's wxapi.WXEntryActivity (IWXAPI.handleIntent).
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
