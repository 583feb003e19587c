/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    /** The nickname of the QQ user signed in on the phone. */
    public static final String SIGNED_IN_NICKNAME = "QQ读者";
    private QQToken mToken;
    private String mAppId;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** QQ answers each request straight to its listener, so no activity result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public boolean isReady() {
        return isSessionValid() && getOpenId() != null;
    }

    /**
     * The signed-in QQ user agrees: the answer holds the user's open id for this app (the same at
     * every login), a new access token and expires_in (seconds).
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("ret", 0);
        answer.put("openid", signedInOpenId(mAppId));
        answer.put("access_token", hex(UUID.randomUUID()));
        answer.put("expires_in", 7776000L);
        ThreadManager.postComplete(listener, answer);
        return 0;
    }

    /** The signed-in user's open id for the app of this id. */
    public static String signedInOpenId(String appId) {
        return hex(UUID.nameUUIDFromBytes(("qq user of " + appId).getBytes()));
    }

    private static String hex(UUID id) {
        return id.toString().replace("-", "").toUpperCase();
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, "0");
    }

    /** The user sends the share in QQ: it completes with {"ret":0}. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("ret", 0);
        ThreadManager.postComplete(listener, answer);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }
}
