/*
 * Stand-in for the WeChat open SDK: called members only. WeChat stands as installed with its user
 * signed in, and nothing leaves the phone: each request is answered at once as WeChat answers, by
 * opening the app's <package>.wxapi.WXEntryActivity with the response (a login's code, a share's
 * success), which handleIntent hands to the app's handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    /** What the answer's intent carries: 1 a login (with its code), 2 a sent message. */
    private static final String TYPE = "_wxapi_command_type";
    private static final String CODE = "_wxapi_sendauth_resp_token";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            /** A WeChat that shares to Moments (timeline). */
            @Override
            public int getWXAppSupportAPI() {
                return 0x21020001;
            }

            /** The user agrees in WeChat, which then opens the app's entry activity with the answer. */
            @Override
            public boolean sendReq(BaseReq req) {
                final Intent answer = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(TYPE, 1);
                    answer.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
                } else {
                    answer.putExtra(TYPE, 2);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    resp = auth;
                } else if (type == 2) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
