/*
 * Holds the relative request paths for the ad server as public static final strings, each starting
 * with a slash; some already carry a query string.
 */
package com.solnorix.http;

public class HttpConstant {

    public static final String URL_FOR_AD = "/getAd";
    public static final String URL_FOR_SPEC = "/spec";
    //上下滑动刷新
    public static final String URL_FOR_REFRESH = "/refresh";
    //资讯独显
    public static final String URL_FOR_SHOW = "/show";
    //资讯第三方
    public static final String URL_FOR_THIRDPARTY = "/sp";

    public static final String URL_FOR_OTHER_THIRDPARTY = "/noChAd";

    public static final String URL_FOR_INIT = "/init";
    /**
     * The three interest paths share /interest and differ only in the interest value; since they
     * already contain '?', any further parameter has to be joined with '&'.
     */
    public static final String URL_FOR_NAMED = "/interest?interest=named";
    public static final String URL_FOR_BAD = "/interest?interest=bad";
    public static final String URL_FOR_INTEREST = "/interest?interest=interest";
    public static final String URL_FOR_PLAY_REPORT = "/play";
    public static final String URL_FOR_CLICK = "/click";
}
