/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ is never
 * installed and no request reaches Tencent: login reports cancel, shares and API calls report an
 * error, each on the main thread through the listener the caller gives.
 */
package com.tencent.open.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;

public class Weibo {

    public Weibo(Context context, QQToken token) {
    }

    public void sendText(String content, IUiListener listener) {
        ThreadManager.postError(listener, "Tencent Weibo is not available");
    }

    public void sendPicText(String content, String picPath, IUiListener listener) {
        ThreadManager.postError(listener, "Tencent Weibo is not available");
    }
}
