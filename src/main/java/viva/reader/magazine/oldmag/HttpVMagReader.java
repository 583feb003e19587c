package viva.reader.magazine.oldmag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viva.reader.util.BytesUtil;

/**
 * Reads a magazine online: each package entry is fetched from the magazine's url.
 */
public class HttpVMagReader extends VMagReader {
    private final String mBaseUrl;

    public HttpVMagReader(String baseUrl) {
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    @Override
    public byte[] read(String name) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + name).openConnection();
        // Waits up to 15 seconds to connect and 30 seconds for each read; going past either throws
        // an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Any status but 200 fails the read with an IOException naming the entry.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + name);
            }
            InputStream in = conn.getInputStream();
            try {
                return BytesUtil.readBytes(in, conn.getContentLength());
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
