/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.AuthInfo), which is not
 * served here. A plain stand-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What a Weibo sign-in asks for: the app key, its redirect URL and the scope.
 */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
