package viva.reader.network;

import java.io.InputStream;

/**
 * The answer to a VivaHttpRequest. The code is -1 when the server could not be reached; the body
 * is either read into bytes or, for streamed requests, left open as a stream.
 */
public class VivaHttpResponse {
    private final int responseCode;
    private final int contentLength;
    private final byte[] bytes;
    private final InputStream inputStream;

    public VivaHttpResponse(int responseCode, int contentLength, byte[] bytes, InputStream inputStream) {
        this.responseCode = responseCode;
        this.contentLength = contentLength;
        this.bytes = bytes;
        this.inputStream = inputStream;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getContentLength() {
        return contentLength;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
