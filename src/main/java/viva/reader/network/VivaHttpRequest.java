package viva.reader.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for VivaHttpClient: url, method, headers and body. The callback gets the response
 * on the thread that ran the request.
 */
public class VivaHttpRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String CHARSET_UTF8 = "UTF-8";

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;
    private boolean needStream;
    private OnHttpCallback callback;

    public interface OnHttpCallback {
        void OnHttpCallback(VivaHttpResponse response);
    }

    public VivaHttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * With true the response keeps the open stream (getInputStream) instead of reading the body.
     */
    public void setNeedStream(boolean needStream) {
        this.needStream = needStream;
    }

    public boolean isNeedStream() {
        return needStream;
    }

    public void setOnHttpResponse(OnHttpCallback callback) {
        this.callback = callback;
    }

    public OnHttpCallback getOnHttpResponse() {
        return callback;
    }
}
