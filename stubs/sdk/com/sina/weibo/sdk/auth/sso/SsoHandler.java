/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.auth.sso.SsoHandler), which is
 * not served here. A plain stand-in: there is no Weibo client; sign-in answers at once as a
 * signed-in user whose uid is derived from the app key.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Single sign-on through the Weibo client.
 */
public class SsoHandler {
    /** Request code of the Weibo client's sign-in screen, in onActivityResult. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    /** Seconds a Weibo access token stays valid. */
    private static final long EXPIRES_IN = 157679999L;

    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Signs in and calls back onComplete, on the main thread, with the token bundle: uid (10
     * digits, the same for every sign-in with the same app key), access_token and expires_in.
     */
    public void authorize(final WeiboAuthListener listener) {
        this.listener = listener;
        String appKey = authInfo.getAppKey();
        long h = UUID.nameUUIDFromBytes(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE;
        String uid = String.valueOf(1000000000L + h % 9000000000L);
        String token = "2.00" + UUID.nameUUIDFromBytes((uid + ":" + authInfo.getScope() + ":"
                + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        final Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_UID, uid);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token);
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Takes the Weibo client's sign-in result from onActivityResult; results of other requests
     * are ignored. A result with data goes to onComplete, a cancelled one to onCancel.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
