/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.Oauth2AccessToken), which
 * is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo access token and the uid it was issued for.
 */
public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";

    private String uid = "";
    private String token = "";
    private long expiresTime = 0;

    /**
     * @return the token in the bundle (uid, access_token, expires_in in seconds), or null for no
     * bundle
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.uid = bundle.getString(KEY_UID, "");
        accessToken.token = bundle.getString(KEY_ACCESS_TOKEN, "");
        String expiresIn = bundle.getString(KEY_EXPIRES_IN);
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                accessToken.expiresTime = 0;
            }
        }
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
