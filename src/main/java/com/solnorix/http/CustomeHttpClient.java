/*
 * Synchronous HTTP helpers built on the Apache HttpClient. A JSON POST and a GET with optional
 * headers and charset both go through execute. execute builds a new client per request with
 * 15-second connect and socket timeouts, and shuts its connection manager down afterwards. A 2xx
 * response with an entity is returned as text, and any other status or a missing entity gives "".
 * I/O failures reach the caller as IOException. Only the GET checks network availability first.
 */
package com.solnorix.http;

import android.content.Context;

import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * HttpClient 请求：返回 2xx 响应的内容，其他状态返回 ""，连接出错时抛出 IOException
 */
public class CustomeHttpClient {

    private static final int TIMEOUT = 15 * 1000;
    private static final String UTF_8 = "UTF-8";

    /**
     * 以 JSON 为请求体 POST
     */
    public static String sendHttpRequestByHttpClientPost(String url, JSONObject json) throws IOException {
        HttpPost post = new HttpPost(url);
        // A null json throws NullPointerException here; otherwise its text is sent as a UTF-8
        // body.
        StringEntity entity = new StringEntity(json.toString(), UTF_8);
        entity.setContentType("application/json;charset=UTF-8");
        post.setEntity(entity);
        // The POST response is always decoded as UTF-8.
        return execute(post, UTF_8);
    }

    /**
     * GET，无网络时返回 ""
     *
     * @param headers 附加请求头，可为 null
     * @param charset 响应编码，为空时按 UTF-8
     */
    public static String sendHttpRequestByHttpClientGet(Context context, String url, Map<String, String> headers, String charset) throws IOException {
        // Returns "" without trying, which a caller cannot tell apart from a non-2xx answer.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return "";
        }
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                get.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null or empty charset falls back to UTF-8 for decoding the response.
        return execute(get, StringUtils.getInstance().isNullOrEmpty(charset) ? UTF_8 : charset);
    }

    private static String execute(HttpUriRequest request, String charset) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300 || response.getEntity() == null) {
                return "";
            }
            return EntityUtils.toString(response.getEntity(), charset);
        } finally {
            // Runs even when execute throws, so each call's client releases its connections.
            client.getConnectionManager().shutdown();
        }
    }
}
