package viva.reader.pingback;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import viva.reader.service.PBackService;

public class PingBackUtil {

    /**
     * Turns the bean into one record ({"e1": event, "e2": url, "e3": page, "e4": next page,
     * "e5": time in ms, then the extras}) and hands it to PBackService, which packs and uploads
     * the records. Returns the record's JSON text; nothing is recorded for a null bean or context.
     */
    public static String JsonToString(PingBackBean bean, Context context) {
        if (bean == null || context == null) {
            return null;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("e1", bean.getEventId());
            record.put("e2", bean.getUrl());
            record.put("e3", bean.getPageId());
            record.put("e4", bean.getNextPageId());
            record.put("e5", System.currentTimeMillis());
            if (bean.getJsonBeanExtra() != null) {
                for (Map.Entry<String, String> extra : bean.getJsonBeanExtra().getExtras().entrySet()) {
                    record.put(extra.getKey(), extra.getValue());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        String json = record.toString();
        PBackService.addRecord(context.getApplicationContext(), json);
        return json;
    }
}
