/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is installed, so the SDK
 * works as its web pages do, and nothing leaves the phone: the Weibo user signed in there
 * authorises the app (SsoHandler hands back that user's uid and a new token) and a web share
 * completes after it, each answer on the main thread through the listener the caller gives.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
