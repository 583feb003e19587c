/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is installed, so the SDK
 * works as its web pages do, and nothing leaves the phone: the Weibo user signed in there
 * authorises the app (SsoHandler hands back that user's uid and a new token) and a web share
 * completes after it, each answer on the main thread through the listener the caller gives.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);
}
