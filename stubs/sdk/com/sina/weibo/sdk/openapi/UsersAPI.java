/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.openapi.UsersAPI), which is not
 * served here. A plain stand-in: there is no Weibo server; a user's profile is derived from the
 * uid asked for.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users part of the Weibo open API.
 */
public class UsersAPI {
    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Answers, on the main thread, with the JSON text of the user with that uid (id, idstr,
     * screen_name, name, gender m or f, profile_image_url, avatar_large), or with a
     * WeiboException when the token is not valid.
     */
    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("invalid access token"));
                    return;
                }
                listener.onComplete(user(uid).toString());
            }
        });
    }

    private static JSONObject user(long uid) {
        String idstr = String.valueOf(uid);
        String avatar = "http://tva1.sinaimg.cn/" + idstr;
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", uid);
            obj.put("idstr", idstr);
            obj.put("screen_name", "微博用户" + idstr.substring(idstr.length() - 4));
            obj.put("name", "微博用户" + idstr.substring(idstr.length() - 4));
            obj.put("gender", uid % 2 == 0 ? "m" : "f");
            obj.put("profile_image_url", avatar + "/50");
            obj.put("avatar_large", avatar + "/180");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }
}
