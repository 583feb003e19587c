/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ is never
 * installed and no request reaches Tencent: login reports cancel, shares and API calls report an
 * error, each on the main thread through the listener the caller gives.
 */
package com.tencent.connect.auth;

/** The app id with the user's open id and access token; expiresIn is in seconds from when it was set. */
public class QQToken {
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime = 0;

    public QQToken(String appId) {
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
