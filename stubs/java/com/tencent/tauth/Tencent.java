/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ is never
 * installed and no request reaches Tencent: login reports cancel, shares and API calls report an
 * error, each on the main thread through the listener the caller gives.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

public class Tencent {
    private QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No QQ request is ever started, so no result belongs to it. */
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

    /** QQ is not installed: the login is cancelled. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return -1;
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, "0");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        ThreadManager.postError(listener, "QQ is not installed");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ThreadManager.postError(listener, "QQ is not installed");
    }
}
