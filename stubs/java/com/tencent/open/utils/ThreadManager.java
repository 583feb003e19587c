/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ is never
 * installed and no request reaches Tencent: login reports cancel, shares and API calls report an
 * error, each on the main thread through the listener the caller gives.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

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
}
