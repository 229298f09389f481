// Stand-in for the Tencent QQ SDK's QQToken (not served by any registry): the app id, open id and access token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTimeMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
    }

    public void clear() {
        openId = null;
        accessToken = null;
        expireTimeMillis = 0;
    }
}
