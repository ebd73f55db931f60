/*
 * Stand-in for the Tencent QQ Open SDK (com.tencent.connect.auth.QQToken), which is not served
 * here. A plain stand-in.
 */
package com.tencent.connect.auth;

/**
 * The QQ session of one app: its app id and, once signed in, the openid and access token.
 */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param expiresIn seconds the token stays valid from now
     */
    public void setAccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = System.currentTimeMillis() + expiresIn * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }
}
