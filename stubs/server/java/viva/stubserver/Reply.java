// Stand-in server for the app's tests and start runner: one answer.
package viva.stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

public class Reply {
    final int status;
    final String type;
    final byte[] bytes;

    private Reply(int status, String type, byte[] bytes) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
    }

    /** The app API's answer to a call that worked: {"code":0,"message":"","data":data}. */
    public static Reply ok(Object data) {
        return json(Json.obj("code", 0, "message", "", "data", data));
    }

    /** The app API's answer to a call that failed: a code other than 0 and what went wrong. */
    public static Reply error(int code, String message) {
        return json(Json.obj("code", code, "message", message));
    }

    public static Reply json(JsonElement json) {
        return bytes("application/json; charset=utf-8", Json.text(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    public static Reply status(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }
}
