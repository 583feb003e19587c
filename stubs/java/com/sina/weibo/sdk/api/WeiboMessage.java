/*
 * Stand-in for the Sina Weibo SDK: called members only. No Weibo client is ever installed and
 * nothing is shared or authorised; requests end in the listener's failure or cancel callback.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
