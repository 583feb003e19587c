/*
 * Stand-in for the WeChat open SDK: called members only. WeChat is never installed: the API says
 * so, and no request is sent.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
