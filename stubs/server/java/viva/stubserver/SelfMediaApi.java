// Stand-in server for the app's tests and start runner: the app API's self-media discovery
// and news channels (URL_SELFMEDIA_CATEGORY, URL_ZIXUN_CATEGORY, getMdiaCategoryEntryList,
// getZiXunCategoryEntryList), search (getSearchResult) and brand pages
// (getBrandById: a type 8 source, its newest items those of "ch" b<id>), from
// data/selfmedia.json, the sources (entries with a cat) of data/channels.json and data/feed.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SelfMediaApi implements Area {
    private static SelfMediaApi instance;
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        instance = this;
        s.on(CoreApi.API, "/discover/selfmedia", r -> Reply.ok(data().get("categories")));
        s.on(CoreApi.API, "/discover/zixun", r -> Reply.ok(data().get("zixun")));
        Route items = r -> {
            JsonArray list = sources(r, String.valueOf(r.getInt("sortid", 0)), "");
            return Reply.ok(Json.obj("allNum", list.size(), "items", list));
        };
        s.on(CoreApi.API, "/discover/selfmedia/items", items);
        s.on(CoreApi.API, "/discover/zixun/items", items);
        s.on(CoreApi.API, "/search", this::search);
    }

    /** A brand among the sources (type 8) with its newest items, or null: MagazineApi's /mag/brand asks here. */
    static Reply brand(Req r) {
        if (instance == null) {
            return null;
        }
        return instance.sourceBrand(r);
    }

    private Reply sourceBrand(Req r) {
        for (JsonElement e : sources(r, "", "")) {
            JsonObject b = e.getAsJsonObject();
            if (Json.num(b, "type") == 8 && Json.str(b, "id").equals(r.get("brandid"))) {
                b.add("newestInfo", MagazineApi.newest(server, b));
                b.addProperty("shareUrl", "http://wap.reader.example/brand?id=" + Json.str(b, "id"));
                return Reply.ok(b);
            }
        }
        return null;
    }

    /** One page of what holds the key in its name or title: sources, and articles for type 0 (all). */
    private Reply search(Req r) {
        String key = r.get("key").trim();
        if (key.isEmpty()) {
            return Reply.error(-1, "请输入关键字");
        }
        JsonArray sources = new JsonArray(), articles = new JsonArray();
        for (JsonElement e : sources(r, "", key)) {
            JsonObject c = e.getAsJsonObject();
            sources.add(Json.obj("url", String.valueOf(Json.num(c, "id")), "stypeid", c.get("type"), "title", c.get("name"),
                    "desc", c.get("desc"), "img", c.get("logo"), "subCount", c.get("subCount"),
                    "isFollowed", c.get("isSubscribed").getAsBoolean() ? 1 : 0));
        }
        for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            if (r.getInt("type", 0) == 0 && Json.str(e.getAsJsonObject(), "title").contains(key)) {
                articles.add(e);
            }
        }
        JsonArray selfmedia = new JsonArray(), found = new JsonArray();
        if (sources.size() > 0) {
            selfmedia.add(Json.obj("templet", 0, "items", sources));
        }
        if (articles.size() > 0) {
            found.add(Json.obj("templet", 0, "items", articles));
        }
        return Reply.ok(Json.obj("pageCount", 1, "pageIndex", r.getInt("pageindex", 0), "topicSearchs", new JsonArray(),
                "tagSearchs", new JsonArray(), "magSearchs", new JsonArray(), "selfmediaSearchs", selfmedia,
                "articleSearchs", found, "liveSearchs", new JsonArray()));
    }

    private JsonObject data() {
        return server.data("selfmedia.json").getAsJsonObject();
    }

    /** The sources of category cat (any with ""), whose name holds key, marked as the user follows them. */
    JsonArray sources(Req r, String cat, String key) {
        JsonObject u = server.users().of(r);
        JsonArray subs = u == null ? new JsonArray() : Json.arr(u, "subs");
        JsonArray list = new JsonArray();
        for (JsonElement e : server.data("channels.json").getAsJsonObject().getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("cat") && (cat.isEmpty() || cat.equals(Json.str(c, "cat"))) && Json.str(c, "name").contains(key)) {
                JsonObject o = c.deepCopy();
                o.addProperty("isSubscribed", subs.contains(Json.tree(Json.num(c, "type") + "_" + Json.num(c, "id"))));
                list.add(o);
            }
        }
        return list;
    }
}
