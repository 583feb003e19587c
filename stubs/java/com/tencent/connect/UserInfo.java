/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * For a live token of the signed-in user, that user's profile as QQ gives it: nickname, the
     * QQ Zone picture (figureurl, 30 px) and the QQ one (figureurl_qq_2, 100 px); else an error.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = Tencent.signedInOpenId(mToken.getAppId());
        if (!mToken.isSessionValid() || !openId.equals(mToken.getOpenId())) {
            ThreadManager.postError(listener, "invalid access token");
            return;
        }
        String pictures = "http://static.media-cdn.example/qq/" + openId;
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("ret", 0);
        answer.put("nickname", Tencent.SIGNED_IN_NICKNAME);
        answer.put("figureurl", pictures + "/30/head.png");
        answer.put("figureurl_qq_2", pictures + "/100/head.png");
        ThreadManager.postComplete(listener, answer);
    }
}
