/*
 * Stand-in for the Tencent QQ open SDK (tauth, connect, open): called members only. QQ is never
 * installed and no request reaches Tencent: login reports cancel, shares and API calls report an
 * error, each on the main thread through the listener the caller gives.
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
