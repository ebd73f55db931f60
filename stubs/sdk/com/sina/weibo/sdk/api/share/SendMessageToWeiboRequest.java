/*
 * Stand-in for the Sina Weibo Android SDK 3.x
 * (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest), which is not served here. A plain
 * stand-in.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Shares one message to Weibo.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
