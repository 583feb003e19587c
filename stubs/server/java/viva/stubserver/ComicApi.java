// Stand-in server for the app's tests and start runner: comics by group, a comic with its
// chapters, a chapter's pages and the comic's heat (HttpHelper getComicList, getComicDetail,
// getChapterDetail, heatComic), from data/comic.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ComicApi implements Area {
    private StubServer server;
    private final Map<String, Long> heat = new HashMap<>();

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/comic/list", r -> {
            int size = Math.max(1, r.getInt("pagesize", 20));
            int from = (Math.max(1, r.getInt("pageindex", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            int n = 0;
            for (JsonElement e : comics()) {
                JsonObject c = e.getAsJsonObject();
                if (Json.num(c, "group") == r.getInt("group", 1) && n++ >= from && page.size() < size) {
                    page.add(summary(c));
                }
            }
            return Reply.ok(page);
        });
        s.on(CoreApi.API, "/comic/detail", r -> {
            JsonObject c = comic(r.get("comic_id"));
            if (c == null) {
                return Reply.error(-1, "漫画不存在");
            }
            JsonObject shown = summary(c);
            JsonArray chapters = new JsonArray(), newest = new JsonArray();
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                JsonObject o = ch.getAsJsonObject();
                chapters.add(Json.obj("id", o.get("id"), "name", o.get("name"), "isNew", o.get("isNew"), "imageTotal", o.get("imageTotal")));
            }
            for (JsonElement e : comics()) {
                JsonObject o = e.getAsJsonObject();
                if (o != c) {
                    newest.add(Json.obj("id", o.get("id"), "title", o.get("name"), "cover", o.get("cover"), "lastTime", o.get("lastTime")));
                }
            }
            shown.add("chapters", chapters);
            shown.add("newest", newest);
            return Reply.ok(shown);
        });
        s.on(CoreApi.API, "/comic/chapter", r -> {
            JsonObject c = comic(r.get("comic_id"));
            for (JsonElement ch : c == null ? new JsonArray() : c.getAsJsonArray("chapters")) {
                JsonObject o = ch.getAsJsonObject();
                if (Json.str(o, "id").equals(r.get("chapter_id"))) {
                    JsonArray images = new JsonArray();
                    for (JsonElement img : o.getAsJsonArray("images")) {
                        images.add(Json.obj("img", img));
                    }
                    return Reply.ok(Json.obj("name", o.get("name"), "type", 15, "hot", Json.num(o, "hot") + heat(Json.str(c, "id")),
                            "shareUrl", "http://wap.reader.example/comic/" + Json.str(o, "id"), "images", images));
                }
            }
            return Reply.error(-1, "章节不存在");
        });
        s.on(CoreApi.API, "/comic/heat", r -> {
            if (comic(r.get("comic_id")) == null || r.getInt("count", 0) <= 0) {
                return Reply.error(-1, "参数错误");
            }
            synchronized (this) {
                heat.merge(r.get("comic_id"), (long) r.getInt("count", 0), Long::sum);
            }
            return Reply.ok("");
        });
    }

    private synchronized long heat(String comicId) {
        return heat.getOrDefault(comicId, 0L);
    }

    private JsonArray comics() {
        return server.data("comic.json").getAsJsonObject().getAsJsonArray("comics");
    }

    private JsonObject comic(String id) {
        for (JsonElement e : comics()) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject summary(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("chapters");
        o.remove("group");
        return o;
    }
}
