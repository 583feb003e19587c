package viva.reader.pingback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extra fields of one pingback record ("e23" ... "e89"), sent beside the bean's own fields.
 */
public class PingBackExtra {
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public void setMap(String key, String value) {
        extras.put(key, value);
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
