/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is installed, so the SDK
 * works as its web pages do, and nothing leaves the phone: the Weibo user signed in there
 * authorises the app (SsoHandler hands back that user's uid and a new token) and a web share
 * completes after it, each answer on the main thread through the listener the caller gives.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }

            /**
             * The web share: the user authorises the app in the share page (as SsoHandler does)
             * and posts; the listener gets that authorisation on completion.
             */
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                                       WeiboAuthListener listener) {
                new SsoHandler(activity, authInfo).authorize(listener);
                return true;
            }
        };
    }
}
