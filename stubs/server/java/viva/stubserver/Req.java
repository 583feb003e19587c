// Stand-in server for the app's tests and start runner: one request as the routes see it.
package viva.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** Host (without port), method, path, and the parameters of the query and of a form body. */
public class Req {
    public final String host;
    public final String method;
    public final String path;
    /** The body, gzip already undone. */
    public final byte[] body;
    private final Map<String, String> params = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        byte[] raw = read(ex.getRequestBody());
        body = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? read(new GZIPInputStream(new ByteArrayInputStream(raw))) : raw;
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(text());
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parse(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The parameter, "" when absent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public long getLong(String name, long def) {
        try {
            return Long.parseLong(get(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String name, int def) {
        return (int) getLong(name, def);
    }
}
