/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.api.WebpageObject), which is
 * not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

/**
 * A web page shared to Weibo: needs a title and an actionUrl.
 */
public class WebpageObject extends BaseMediaObject {

    @Override
    public String missingField() {
        if (TextUtils.isEmpty(title)) {
            return "title";
        }
        if (TextUtils.isEmpty(actionUrl)) {
            return "actionUrl";
        }
        return null;
    }
}
