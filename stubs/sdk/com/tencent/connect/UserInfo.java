/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.UserInfo), which is not served here.
 * A plain stand-in: the profile is derived from the signed-in openid instead of fetched from QQ.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ profile of the user signed in with a token.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Calls back onComplete with a JSONObject holding ret, nickname, gender, figureurl_qq_1 and
     * figureurl_qq_2, or onError when the token holds no valid session.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(Constants.ERROR_NOT_LOGGED_IN, "not logged in", null));
                    return;
                }
                listener.onComplete(profile());
            }
        });
    }

    private JSONObject profile() {
        String openId = token.getOpenId();
        String figure = "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId;
        JSONObject obj = new JSONObject();
        try {
            obj.put("ret", 0);
            obj.put("msg", "");
            obj.put("nickname", "QQ" + openId.substring(0, 8));
            obj.put("gender", Character.digit(openId.charAt(openId.length() - 1), 16) % 2 == 0 ? "男" : "女");
            obj.put("figureurl_qq_1", figure + "/40");
            obj.put("figureurl_qq_2", figure + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }
}
