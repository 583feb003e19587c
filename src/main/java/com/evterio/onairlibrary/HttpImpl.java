/*
 * Makes blocking HTTP GET or JSON POST requests with 15-second connect and read timeouts. It
 * returns the body of a 2xx response as UTF-8 text, and null in every other case. Both public
 * methods go through request, which stores the status in resultCode. A caller reads getResultCode
 * after the call to tell a non-2xx answer apart from a connection failure. resultCode is instance
 * state that each request overwrites, so concurrent calls on one instance overwrite each other's
 * code.
 */
package com.evterio.onairlibrary;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频服务的 HTTP 请求。结果码：HTTP 状态码，连接失败为 0
 */
public class HttpImpl {

    private static final int TIME_OUT = 15 * 1000;
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public String doGet(String url) {
        return request(url, null);
    }

    public String doPostJSON(String url, JSONObject param) {
        // A null param still sends a POST, with the empty JSON object as its body.
        return request(url, param == null ? "{}" : param.toString());
    }

    /**
     * body 为空时用 GET；成功（2xx）返回应答文本，否则返回 null
     */
    private String request(String url, String body) {
        HttpURLConnection conn = null;
        // Reset first, so a failure before the status is read leaves 0.
        resultCode = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // A null body means GET, the default method of HttpURLConnection.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            resultCode = conn.getResponseCode();
            if (resultCode < 200 || resultCode >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
