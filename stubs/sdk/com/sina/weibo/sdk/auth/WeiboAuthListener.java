/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.WeiboAuthListener), which
 * is not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of a Weibo sign-in.
 */
public interface WeiboAuthListener {

    /**
     * @param values the token: uid, access_token and expires_in (see Oauth2AccessToken)
     */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
