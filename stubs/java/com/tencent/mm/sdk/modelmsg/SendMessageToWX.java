/*
 * Stand-in for the WeChat open SDK: called members only. WeChat stands as installed with its user
 * signed in, and nothing leaves the phone: each request is answered at once as WeChat answers, by
 * opening the app's <package>.wxapi.WXEntryActivity with the response (a login's code, a share's
 * success), which handleIntent hands to the app's handler.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
