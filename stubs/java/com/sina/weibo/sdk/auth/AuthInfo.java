/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is ever installed and
 * nothing is shared or authorised; requests end in the listener's failure or cancel callback.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
