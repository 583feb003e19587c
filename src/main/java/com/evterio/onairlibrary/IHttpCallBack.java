/*
 * Worker-thread callbacks for a finished request, each carrying the caller's callback id.
 */
package com.evterio.onairlibrary;

/**
 * 请求在线程中结束时的回调，在工作线程中执行
 */
public interface IHttpCallBack {

    void nullResultInThreadHC(int callBackId);

    void successInThreadHC(String str, int callBackId);

    void testDataHC(int callBackId);
}
