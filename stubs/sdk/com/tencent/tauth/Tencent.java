/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent), which is not served here.
 * A plain stand-in: there is no QQ client. Sign-in answers as a signed-in user whose openid is
 * derived from the app id; shares are checked and kept (getLastShare) and answered at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * QQ sign-in and share for one app id. Listeners are called on the main thread.
 */
public class Tencent {
    /** Seconds a QQ access token stays valid. */
    private static final long EXPIRES_IN = 7776000L;

    private static volatile Bundle lastShare;
    private static volatile int lastShareRequest;

    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * Signs in and calls back onComplete with a JSONObject holding ret, openid, access_token and
     * expires_in. The openid is the same for every sign-in of the same app id.
     *
     * @return 0
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String openId = hash(token.getAppId());
        long issued = System.currentTimeMillis();
        String accessToken = hash(openId + ":" + scope + ":" + issued);
        token.setOpenId(openId);
        token.setAccessToken(accessToken, EXPIRES_IN);
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /**
     * Shares to a QQ chat. The params must hold the title and the target URL.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(Constants.REQUEST_QQ_SHARE, params, params.getString(QQShare.SHARE_TO_QQ_TITLE),
                params.getString(QQShare.SHARE_TO_QQ_TARGET_URL), listener);
    }

    /**
     * Shares to Qzone. The params must hold the title and the target URL.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(Constants.REQUEST_QZONE_SHARE, params, params.getString(QzoneShare.SHARE_TO_QQ_TITLE),
                params.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL), listener);
    }

    private void share(int request, Bundle params, String title, String targetUrl,
                       final IUiListener listener) {
        lastShare = new Bundle(params);
        lastShareRequest = request;
        final String missing = TextUtils.isEmpty(title) ? "title"
                : TextUtils.isEmpty(targetUrl) ? "targetUrl" : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (missing != null) {
                    listener.onError(new UiError(Constants.ERROR_PARAM, "missing " + missing, null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Hands a QQ activity result to the listener: the JSON under Constants.KEY_RESPONSE goes to
     * onComplete; a result without one is a cancel.
     *
     * @return whether the listener was called
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(Constants.KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(Constants.ERROR_PARAM, e.getMessage(), response));
        }
        return true;
    }

    /**
     * Drops the callbacks not yet delivered. The session stays.
     */
    public void releaseResource() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * @return a copy of the params of the last shareToQQ or shareToQzone call, or null
     */
    public static Bundle getLastShare() {
        return lastShare;
    }

    /**
     * @return Constants.REQUEST_QQ_SHARE or REQUEST_QZONE_SHARE for the last share, or 0
     */
    public static int getLastShareRequest() {
        return lastShareRequest;
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(String.valueOf(text).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }
}
