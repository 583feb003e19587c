/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is ever installed and
 * nothing is shared or authorised; requests end in the listener's failure or cancel callback.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
