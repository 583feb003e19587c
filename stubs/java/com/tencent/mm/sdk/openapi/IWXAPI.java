/*
 * Stand-in for the WeChat open SDK: called members only. WeChat stands as installed with its user
 * signed in, and nothing leaves the phone: each request is answered at once as WeChat answers, by
 * opening the app's <package>.wxapi.WXEntryActivity with the response (a login's code, a share's
 * success), which handleIntent hands to the app's handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer that opened the entry activity to the handler; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
