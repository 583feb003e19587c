// Stand-in server for the app's tests and start runner: the ad service (com.solnorix AdApi):
// answers from the ads in data/ads.json, per app id; no targeting, no billing. Reports of plays,
// shows and clicks are counted per plan.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AdService implements Area {
    static final String HOST = "ads.example";
    private final JsonObject reports = new JsonObject();

    @Override
    public void register(StubServer s) {
        s.on(HOST, "/init", r -> ads(s, r, "", ""));
        s.on(HOST, "/getAd", r -> ads(s, r, r.get("type").isEmpty() ? "space" : "type",
                r.get("type").isEmpty() ? r.get("space") : r.get("type")));
        s.on(HOST, "/spec", r -> {
            JsonArray app = app(s, r);
            if (app == null) {
                return Reply.error(-1, "unknown appId");
            }
            JsonObject byType = new JsonObject();
            for (JsonElement ad : app) {
                if (Json.str(ad.getAsJsonObject(), "special_id").equals(r.get("specialId"))) {
                    Json.arr(byType, Json.str(ad.getAsJsonObject(), "type")).add(ad);
                }
            }
            return Reply.ok(byType);
        });
        for (String report : new String[] {"/play", "/show", "/click"}) {
            s.on(HOST, report, r -> {
                synchronized (reports) {
                    String k = report + " " + r.get("planId");
                    reports.addProperty(k, Json.num(reports, k) + 1);
                }
                return Reply.ok("");
            });
        }
    }

    private static JsonArray app(StubServer s, Req r) {
        return s.data("ads.json").getAsJsonObject().getAsJsonObject("apps").getAsJsonArray(r.get("appId"));
    }

    /** The app's ads whose field key is value; every ad with an empty key. */
    private static Reply ads(StubServer s, Req r, String key, String value) {
        JsonArray app = app(s, r);
        if (app == null) {
            return Reply.error(-1, "unknown appId");
        }
        JsonArray list = new JsonArray();
        for (JsonElement ad : app) {
            if (key.isEmpty() || Json.str(ad.getAsJsonObject(), key).equals(value)) {
                list.add(ad);
            }
        }
        return Reply.ok(list);
    }
}
