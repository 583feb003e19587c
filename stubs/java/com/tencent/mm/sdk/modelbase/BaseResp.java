/*
 * Stand-in for the WeChat open SDK: called members only. WeChat stands as installed with its user
 * signed in, and nothing leaves the phone: each request is answered at once as WeChat answers, by
 * opening the app's <package>.wxapi.WXEntryActivity with the response (a login's code, a share's
 * success), which handleIntent hands to the app's handler.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode 0 (ERR_OK) for success. */
public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
