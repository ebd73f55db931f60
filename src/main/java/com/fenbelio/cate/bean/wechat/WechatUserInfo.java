package com.fenbelio.cate.bean.wechat;

/**
 * The WeChat user info reply (sns/userinfo), read after sign-in with WeChat.
 */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    /**
     * Kept as text, e.g. "1" for male and "2" for female; parse it before comparing.
     */
    public String sex;
    public String headimgurl;

    @Override
    public String toString() {
        return "WechatUserInfo{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
