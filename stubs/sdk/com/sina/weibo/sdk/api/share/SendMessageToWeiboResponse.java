/*
 * Stand-in for the Sina Weibo Android SDK 3.x
 * (com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse), which is not served here. A plain
 * stand-in.
 */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * The Weibo client's answer to a SendMessageToWeiboRequest.
 */
public class SendMessageToWeiboResponse extends BaseResponse {

    public SendMessageToWeiboResponse() {
    }

    public SendMessageToWeiboResponse(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return WBConstants.COMMAND_TO_WEIBO;
    }
}
