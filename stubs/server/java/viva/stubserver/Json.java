// Stand-in server for the app's tests and start runner: JSON and data-file helpers (gson).
package viva.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Json {
    private static final Gson GSON = new Gson();

    /** An object from key, value, key, value ...; values may be JSON, strings, numbers, booleans. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], tree(keyValues[i + 1]));
        }
        return o;
    }

    public static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    public static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    public static long num(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** JSON text with every non-ASCII character escaped, so any reader's charset gets it right. */
    public static String text(JsonElement json) {
        String s = GSON.toJson(json);
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

    /** stubs/server/data/NAME (the folder can be moved with -Dstubserver.data=DIR). */
    public static File file(String name) {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
    }

    public static JsonElement load(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
