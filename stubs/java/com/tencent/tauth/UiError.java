/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ stands as
 * installed with one user signed in, and no request reaches Tencent: a login hands back that
 * user's open id for the app and a new token, shares and Tencent Weibo posts complete, and the
 * user's profile (UserInfo) is that user's nickname and pictures; each answer comes on the main
 * thread through the listener the caller gives.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
