/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is installed, so the SDK
 * works as its web pages do, and nothing leaves the phone: the Weibo user signed in there
 * authorises the app (SsoHandler hands back that user's uid and a new token) and a web share
 * completes after it, each answer on the main thread through the listener the caller gives.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** The uid of the Weibo user signed in on this phone. */
    private static final String UID = "2208106541";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** The signed-in user agrees: onComplete gets uid, a new access_token and expires_in (seconds). */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
