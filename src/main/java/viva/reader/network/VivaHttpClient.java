package viva.reader.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import viva.reader.util.BytesUtil;

/**
 * Runs a VivaHttpRequest over HttpURLConnection, on the calling thread.
 */
public class VivaHttpClient {
    private static final int TIMEOUT = 15000;

    /**
     * Sends the request and returns the response. A streamed request (setNeedStream) with status
     * 200 returns the open body stream, which the caller must close; every other response carries
     * the body bytes (gzip unwrapped) and the connection is closed. cmwap only says the active
     * network is the carrier's wap APN: the connection then goes through the system proxy, which
     * HttpURLConnection uses in every case.
     */
    public VivaHttpResponse send(VivaHttpRequest request, boolean cmwap) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        boolean keepOpen = false;
        try {
            http.setConnectTimeout(TIMEOUT);
            http.setReadTimeout(TIMEOUT);
            http.setRequestMethod(request.getMethod());
            http.setRequestProperty("Accept-Encoding", "gzip");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (VivaHttpRequest.POST.equals(request.getMethod()) && body != null) {
                http.setDoOutput(true);
                OutputStream os = http.getOutputStream();
                try {
                    os.write(body);
                    os.flush();
                } finally {
                    os.close();
                }
            }
            int code = http.getResponseCode();
            int length = http.getContentLength();
            InputStream is = code >= 400 ? http.getErrorStream() : http.getInputStream();
            if (is != null && "gzip".equals(http.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }
            if (request.isNeedStream() && code == 200) {
                keepOpen = true;
                return new VivaHttpResponse(code, length, null, is);
            }
            byte[] data = null;
            if (is != null) {
                try {
                    data = BytesUtil.readBytes(is, length);
                } finally {
                    is.close();
                }
            }
            return new VivaHttpResponse(code, length, data, null);
        } finally {
            if (!keepOpen) {
                http.disconnect();
            }
        }
    }
}
