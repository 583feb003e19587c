/*
 * Stand-in for the WeChat open SDK: called members only. WeChat stands as installed with its user
 * signed in, and nothing leaves the phone: each request is answered at once as WeChat answers, by
 * opening the app's <package>.wxapi.WXEntryActivity with the response (a login's code, a share's
 * success), which handleIntent hands to the app's handler.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** The user agreed: code is what the app trades for the user's token. */
    public static class Resp extends BaseResp {
        public String code;
    }
}
