/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.connect.auth;

/** The app id with the user's open id and access token; expiresIn is in seconds from when it was set. */
public class QQToken {
    private String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime = 0;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        try {
            mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            mExpireTime = 0;
        }
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0 && System.currentTimeMillis() < mExpireTime;
    }
}
