/*
 * Sends ad tracking requests. uploadClickOrShow packs the ad identifiers and device data into a
 * parameter map and hands it to AdApi.report at the show or the click address. thirdPartyRefresh
 * opens a plain GET connection to an outside monitoring URL with optional IP, User-Agent, Referer
 * and extra headers. Both block on network I/O, so they belong on a worker thread, and both return
 * success as a boolean.
 */
package com.solnorix.refresh;

import android.content.Context;

import com.solnorix.api.AdApi;
import com.solnorix.http.HttpConstant;
import com.solnorix.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告曝光、点击上报。须在工作线程中调用
 */
public class RefreshManager {

    /**
     * 向广告服务上报一次曝光（isShow 为 true）或点击
     */
    public static boolean uploadClickOrShow(Context context, String planId, String space, String level, String tag,
                                            boolean isShow, String androidId, String ip) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("planId", planId);
        params.put("space", space);
        params.put("level", level);
        params.put("tag", tag);
        params.put("androidId", androidId);
        params.put("ip", ip);
        return AdApi.getInstance(context).report(isShow ? HttpConstant.URL_FOR_SHOW : HttpConstant.URL_FOR_CLICK, params);
    }

    /**
     * 请求第三方监测地址，带上设备 IP，以及不为空的 User-Agent、Referer 和其他请求头
     */
    public static boolean thirdPartyRefresh(Context context, String url, String ip, String userAgent, String referer,
                                            Map<String, String> headers) {
        // A null, blank or "null" URL fails at once without opening a connection.
        if (StringUtils.getInstance().isNullOrEmpty(url)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            // Surrounding spaces are trimmed before parsing. A malformed URL throws and ends in
            // the catch below, which returns false.
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            // Connect and read each get five seconds, so a slow tracker fails fast instead of
            // holding the worker thread.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            if (!StringUtils.getInstance().isNullOrEmpty(ip)) {
                conn.setRequestProperty("X-Forwarded-For", ip);
            }
            if (!StringUtils.getInstance().isNullOrEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (!StringUtils.getInstance().isNullOrEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            if (headers != null) {
                // Extra headers are set after the fixed ones, and setRequestProperty replaces
                // values, so a key such as User-Agent here overrides the value set above.
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }
            // getResponseCode sends the request and waits for the status. Any 2xx or 3xx counts as
            // success, so 302 returns true and 404 returns false.
            int code = conn.getResponseCode();
            return code >= 200 && code < 400;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // disconnect in finally releases the connection on every path, including the returns
            // inside try and catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
