/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.share.IWeiboHandler), which
 * is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Handlers of what the Weibo client sends back.
 */
public interface IWeiboHandler {

    /** Receives the Weibo client's answer to a share (IWeiboShareAPI.handleWeiboResponse). */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
