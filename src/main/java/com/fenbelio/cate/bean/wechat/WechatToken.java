/*
 * Holds a token response as public strings (access_token, expires_in, refresh_token, openid and
 * scope), and toString prints every field quoted.
 */
package com.fenbelio.cate.bean.wechat;

public class WechatToken {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;

    @Override
    public String toString() {
        return "TokenBean{" +
                "access_token='" + access_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                '}';
    }
}
