/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.open.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;

import java.util.HashMap;
import java.util.Map;

public class Weibo {

    public Weibo(Context context, QQToken token) {
    }

    /** The post goes out: the answer is Tencent Weibo's {"ret":0,"msg":"ok"}. */
    public void sendText(String content, IUiListener listener) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("ret", 0);
        answer.put("msg", "ok");
        ThreadManager.postComplete(listener, answer);
    }

    public void sendPicText(String content, String picPath, IUiListener listener) {
        sendText(content, listener);
    }
}
