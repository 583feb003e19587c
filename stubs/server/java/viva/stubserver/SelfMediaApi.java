// Stand-in server for the app's tests and start runner: the app API's self-media discovery
// and news channels (URL_SELFMEDIA_CATEGORY, URL_ZIXUN_CATEGORY, getMdiaCategoryEntryList,
// getZiXunCategoryEntryList: by list kind and category), search (getSearchResult: channels,
// magazines, sources, articles, topics, lives) and brand pages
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
                b.add("newestInfo", MagazineApi.newest(server, b));
                b.addProperty("shareUrl", "http://wap.reader.example/brand?id=" + Json.str(b, "id"));
                return Reply.ok(b);
            }
        }
        return null;
    }

    /**
     * What holds the key in its name or title: type 0 everything, 1 channels, 2 magazines, 5
     * self-media sources and brands, 3 articles only; articles come 20 a page, pageindex from 0.
     */
    private Reply search(Req r) {
        String key = r.get("key").trim();
        if (key.isEmpty()) {
            return Reply.error(-1, "请输入关键字");
        }
        int type = r.getInt("type", 0), index = Math.max(0, r.getInt("pageindex", 0));
        JsonArray tags = new JsonArray(), mags = new JsonArray(), sources = new JsonArray(), found = new JsonArray();
        for (JsonElement e : sources(r, "", key)) {
            JsonObject c = e.getAsJsonObject();
            int kind = Json.num(c, "type") == 1 ? 1 : 5;
            if (type == 0 || type == kind) {
                (kind == 1 ? tags : sources).add(result(c));
            }
        }
        JsonObject u = server.users().of(r);
        JsonArray subs = u == null ? new JsonArray() : Json.arr(u, "subs");
        for (JsonElement e : server.data("magazine.json").getAsJsonObject().getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if ((type == 0 || type == 2) && Json.str(b, "name").contains(key)) {
                b.addProperty("isSubscribed", subs.contains(Json.tree(Json.num(b, "type") + "_" + Json.num(b, "id"))));
                mags.add(result(b));
            }
        }
        for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            if (Json.str(e.getAsJsonObject(), "title").contains(key)) {
                found.add(e);
            }
        }
        JsonArray articles = new JsonArray(), lives = new JsonArray();
        for (int i = index * FeedApi.PAGE; (type == 0 || type == 3) && i < found.size() && i < (index + 1) * FeedApi.PAGE; i++) {
            articles.add(found.get(i));
        }
        for (JsonElement e : server.data("live.json").getAsJsonObject().getAsJsonArray("lives")) {
            JsonObject l = e.getAsJsonObject();
            if (type == 0 && Json.str(l, "liveTitle").contains(key)) {
                lives.add(Json.obj("id", l.get("liveId"), "url", Json.str(l, "liveId"), "action", 115, "stypeid", 18,
                        "title", l.get("liveTitle"), "img", l.get("liveCoverUrl"), "status", l.get("status")));
            }
        }
        return Reply.ok(Json.obj("pageCount", (found.size() + FeedApi.PAGE - 1) / FeedApi.PAGE, "pageIndex", index,
                "topicSearchs", type == 0 ? TopicApi.found(server, u, key) : new JsonArray(), "tagSearchs", block(tags),
                "magSearchs", block(mags), "selfmediaSearchs", block(sources), "articleSearchs", block(articles),
                "liveSearchs", block(lives)));
    }

    /** A channel, source or brand as a search result row. */
    private static JsonObject result(JsonObject c) {
        return Json.obj("url", String.valueOf(Json.num(c, "id")), "stypeid", c.get("type"), "title", c.get("name"),
                "desc", c.get("desc"), "img", c.get("logo"), "subCount", c.get("subCount"),
                "isFollowed", c.get("isSubscribed").getAsBoolean() ? 1 : 0);
    }

    /** The rows as one block of template 0, none when there are none. */
    private static JsonArray block(JsonArray rows) {
        JsonArray blocks = new JsonArray();
        if (rows.size() > 0) {
            blocks.add(Json.obj("templet", 0, "items", rows));
        }
        return blocks;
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
