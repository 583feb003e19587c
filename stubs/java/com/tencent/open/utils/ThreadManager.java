/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Map;

public class ThreadManager {
    private static Handler sMainHandler;

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Reports an error to the listener on the main thread. */
    public static void postError(final IUiListener listener, final String message) {
        if (listener == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, message));
            }
        });
    }

    /** Reports success to the listener on the main thread, with these values as its JSON answer. */
    public static void postComplete(final IUiListener listener, final Map<String, Object> response) {
        if (listener == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject(response));
            }
        });
    }
}
