// Stand-in server for the app's tests and start runner: the app API's self-media discovery
// and news channels (URL_SELFMEDIA_CATEGORY, URL_ZIXUN_CATEGORY, getMdiaCategoryEntryList,
// getZiXunCategoryEntryList: by list kind and category), search (getSearchResult) and brand pages
// (getBrandById: a type 8 source, its newest items those of "ch" b<id>), from
// data/selfmedia.json, the sources (entries with a cat) of data/channels.json and data/feed.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SelfMediaApi implements Area {
    private static SelfMediaApi instance;
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        instance = this;
        s.on(CoreApi.API, "/discover/selfmedia", r -> Reply.ok(data().get("categories")));
        s.on(CoreApi.API, "/discover/zixun", r -> Reply.ok(data().get("zixun")));
        s.on(CoreApi.API, "/discover/selfmedia/items", r -> items(r, "categories"));
        s.on(CoreApi.API, "/discover/zixun/items", r -> items(r, "zixun"));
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
                JsonArray blocks = new JsonArray();
                for (JsonElement i : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
                    if (Json.str(i.getAsJsonObject(), "ch").equals("b" + Json.str(b, "id"))) {
                        JsonArray one = new JsonArray();
                        one.add(i);
                        blocks.add(Json.obj("id", i.getAsJsonObject().get("id"), "templet", i.getAsJsonObject().get("template"), "items", one));
                    }
                }
                b.add("newestInfo", Json.obj("id", b.get("id"), "name", b.get("name"), "status", 0, "feedlist", blocks));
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

    /**
     * The sources of category sortid (-1: every category of the list) by list kind (type): 1
     * recommended (the data's picks, in their order), 2 hot (most followed first), 3 newest
     * (createdAt), else as listed.
     */
    private Reply items(Req r, String categories) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : data().getAsJsonArray(categories)) {
            int cat = (int) Json.num(c.getAsJsonObject(), "id");
            if (r.getInt("sortid", 0) == -1 || r.getInt("sortid", 0) == cat) {
                for (JsonElement e : sources(r, String.valueOf(cat), "")) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        int kind = r.getInt("type", 0);
        if (kind == 1) {
            List<JsonObject> picked = new ArrayList<>();
            for (JsonElement id : data().getAsJsonArray("recommended")) {
                for (JsonObject o : list) {
                    if (o.get("id").equals(id)) {
                        picked.add(o);
                    }
                }
            }
            list = picked;
        } else if (kind == 2) {
            list.sort((a, b) -> Long.compare(Json.num(b, "subCount"), Json.num(a, "subCount")));
        } else if (kind == 3) {
            list.sort((a, b) -> Long.compare(Json.num(b, "createdAt"), Json.num(a, "createdAt")));
        }
        JsonArray items = new JsonArray();
        list.forEach(items::add);
        return Reply.ok(Json.obj("allNum", items.size(), "items", items));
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
