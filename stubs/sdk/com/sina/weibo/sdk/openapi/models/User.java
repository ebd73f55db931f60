/*
 * Stand-in for the Sina Weibo Android SDK 3.x (com.sina.weibo.sdk.openapi.models.User), which is
 * not served here. A plain stand-in.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user as the open API describes one.
 */
public class User {
    public String idstr;
    public String screen_name;
    /** m, f or n (unknown). */
    public String gender;
    public String avatar_large;

    /**
     * @return the user in the JSON text, or null when it is not a JSON object
     */
    public static User parse(String jsonString) {
        try {
            JSONObject obj = new JSONObject(jsonString);
            User user = new User();
            user.idstr = obj.optString("idstr", "");
            user.screen_name = obj.optString("screen_name", "");
            user.gender = obj.optString("gender", "n");
            user.avatar_large = obj.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
