// Stand-in server for the app's tests and start runner: the video service's SDK login
// (com.evterio.onairlibrary OAMediaPlayer.initPlayer): the app id and secret must be one of the
// apps in data/video.json; and a video's play URL and qualities (setNetWorkMedia), by its id.
package viva.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VideoService implements Area {
    static final String HOST = "api.video-service.example";
    static final String BASE = "/companyId/appCode/1461/serviceCode/v1/video/sdk";

    @Override
    public void register(StubServer s) {
        s.on(HOST, BASE + "/auth/", r -> {
            JsonObject ask = JsonParser.parseString(r.text()).getAsJsonObject();
            for (JsonElement app : s.data("video.json").getAsJsonObject().getAsJsonArray("apps")) {
                if (Json.str(app.getAsJsonObject(), "appID").equals(Json.str(ask, "appID"))
                        && Json.str(app.getAsJsonObject(), "appSecret").equals(Json.str(ask, "appSecret"))) {
                    return Reply.json(Json.obj("code", 0, "message", "success",
                            "data", Json.obj("appID", ask.get("appID"), "expires", System.currentTimeMillis() + 86400000L)));
                }
            }
            return Reply.json(Json.obj("code", 401, "message", "应用未授权"));
        });
        s.on(HOST, BASE + "/detail/", r -> {
            String id = Json.str(JsonParser.parseString(r.text()).getAsJsonObject(), "id");
            for (JsonElement v : s.data("video.json").getAsJsonObject().getAsJsonArray("videos")) {
                if (Json.str(v.getAsJsonObject(), "id").equals(id)) {
                    return Reply.json(Json.obj("code", 0, "message", "success", "data", v));
                }
            }
            return Reply.json(Json.obj("code", 404, "message", "视频不存在"));
        });
    }
}
