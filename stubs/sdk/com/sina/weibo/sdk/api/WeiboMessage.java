/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.WeiboMessage), which is not
 * served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api;

/**
 * A message shared to Weibo, holding one media object.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
