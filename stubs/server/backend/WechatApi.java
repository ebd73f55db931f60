/*
 * Part of the small working replacement of the app's backend, used by the tests and the start
 * class. This file stands in for WeChat's web API (sns/oauth2/access_token and sns/userinfo), which
 * the app calls after WeChat sign-in; its answers are WeChat's plain JSON, not the app's envelope.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

final class WechatApi {

    private WechatApi() {
    }

    /** The WeChat user behind a sign-in code or an access token, derived from it. */
    private static String openId(String seed) {
        return "wx" + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 16);
    }

    static JsonObject answer(String code, Req r) {
        if ("access_token".equals(code)) {
            String openid = openId(r.str("code"));
            return Json.obj("access_token", "at-" + openid, "expires_in", "7200", "refresh_token", "rt-" + openid,
                    "openid", openid, "scope", "snsapi_userinfo");
        }
        String openid = r.str("access_token").replaceFirst("^at-", "");
        return Json.obj("openid", openid, "nickname", "微信用户" + openid.substring(2, 6), "sex", "1",
                "headimgurl", "");
    }
}
