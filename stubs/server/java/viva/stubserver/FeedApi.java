// Stand-in server for the app's tests and start runner: the app API's channel feeds and channel
// subscriptions (HttpHelper getDataList, submitSub, getTagRecommendList), special topics and the
// events list (getSpecialList, getMypageantList, sendWonderfulPartyData), from
// data/channels.json and data/feed.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FeedApi implements Area {
    /** The user's own channel: what the channels they follow hold. */
    static final int MINE = 143;
    static final int PAGE = 20;
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/feed/list", this::list);
        // a special topic (专题) and the events (精彩活动): one page of the items of "ch" s<id> or "party"
        s.on(CoreApi.API, "/special/list", r -> {
            JsonObject sp = null;
            for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("specials")) {
                if (Json.str(e.getAsJsonObject(), "id").equals(r.get("specialid"))) {
                    sp = e.getAsJsonObject();
                }
            }
            return sp == null ? Reply.error(-1, "专题不存在") : one("s" + r.get("specialid"), Json.str(sp, "name"));
        });
        s.on(CoreApi.API, "/pageant/list", r -> one("party", "精彩活动"));
        s.on(CoreApi.API, "/party/read", r -> Reply.ok(""));
        s.on(CoreApi.API, "/sub/tags", r -> {
            JsonObject u = s.users().of(r);
            JsonArray subs = u != null ? Json.arr(u, "subs")
                    : s.data("users.json").getAsJsonObject().getAsJsonObject("newUser").getAsJsonArray("subs");
            JsonArray list = new JsonArray();
            for (JsonElement c : channels(s)) {
                // the channel editor recommends channels (type 1), not self-media sources or brands
                if (Json.num(c.getAsJsonObject(), "id") != MINE && Json.num(c.getAsJsonObject(), "type") == 1) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.addProperty("isSubscribed", subs.contains(Json.tree(key(o))));
                    list.add(o);
                }
            }
            return Reply.ok(list);
        });
        s.on(CoreApi.API, "/sub/new", r -> {
            JsonObject u = s.users().of(r);
            if (u == null) {
                return Reply.error(-1205, "请先登录");
            }
            JsonArray fresh = new JsonArray(), all = new JsonArray();
            for (JsonElement e : subscribed(s, u)) {
                if (e.getAsJsonObject().has("magId")) {
                    all.add(e);
                    if ("true".equals(Json.str(e.getAsJsonObject(), "isUpdated"))) {
                        fresh.add(e);
                    }
                }
            }
            if (all.size() == 0) {
                // no magazine followed: no data (the screen's 还没有订阅)
                return Reply.ok(null);
            }
            JsonArray groups = new JsonArray();
            groups.add(Json.obj("id", 1, "childrenCount", fresh.size(), "name", "新刊", "seq", 1, "subscribes", fresh));
            groups.add(Json.obj("id", 2, "childrenCount", all.size(), "name", "全部", "seq", 2, "subscribes", all));
            return Reply.ok(groups);
        });
        s.on(CoreApi.API, "/sub/commit", r -> {
            JsonObject u = s.users().of(r);
            if (u == null) {
                return Reply.error(-1205, "请先登录");
            }
            synchronized (u) {
                JsonArray subs = Json.arr(u, "subs");
                for (String one : r.get("subs").split(",")) {
                    String[] f = one.split("_");
                    if (f.length == 3) {
                        JsonElement k = Json.tree(f[0] + "_" + f[1]);
                        subs.remove(k);
                        if ("1".equals(f[2])) {
                            subs.add(k);
                        }
                    }
                }
            }
            return Reply.ok("");
        });
    }

    private static JsonArray channels(StubServer s) {
        return s.data("channels.json").getAsJsonObject().getAsJsonArray("channels");
    }

    private static String key(JsonObject channel) {
        return Json.num(channel, "type") + "_" + Json.num(channel, "id");
    }

    /** The channels (and MagazineApi brands) the user follows, in the order last sent (sub/commit), as the login's tagLibs. */
    static JsonArray subscribed(StubServer s, JsonObject user) {
        JsonArray list = new JsonArray(), all = channels(s).deepCopy();
        all.addAll(MagazineApi.catalogue(s));
        for (JsonElement k : Json.arr(user, "subs")) {
            for (JsonElement c : all) {
                if (key(c.getAsJsonObject()).equals(k.getAsString())) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.addProperty("isSubscribed", true);
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** All items of ch, newest first, as one full page named name. */
    private Reply one(String ch, String name) {
        JsonArray blocks = new JsonArray();
        for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            if (ch.equals(Json.str(it, "ch"))) {
                JsonArray one = new JsonArray();
                one.add(it);
                blocks.add(Json.obj("id", it.get("id"), "templet", it.get("template"), "items", one));
            }
        }
        return Reply.ok(Json.obj("id", 0, "name", name, "status", 0, "timestamp", System.currentTimeMillis(),
                "count", blocks.size(), "feedlist", blocks));
    }

    /**
     * One page of a channel, newest first: with ot the items older than ot (status 1, added
     * below), with nt those newer than nt (status 1, added on top), else the first page (status 0,
     * replacing all). Every item is a block of its own template (and its "more", if it has one).
     */
    private Reply list(Req r) {
        int id = r.getInt("id", 0);
        long ot = r.getLong("ot", 0), nt = r.getLong("nt", 0);
        JsonObject feed = server.data("feed.json").getAsJsonObject();
        List<String> chs = new ArrayList<>();
        JsonObject u = server.users().of(r);
        chs.add(String.valueOf(id));
        if (id == MINE) {
            // its own items (the shortcuts row), then what the channels the user follows hold
            JsonArray subs = u == null ? new JsonArray() : Json.arr(u, "subs");
            for (JsonElement k : subs) {
                chs.add(k.getAsString().substring(k.getAsString().indexOf('_') + 1));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : feed.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            long t = Json.num(it, "time");
            if (chs.contains(Json.str(it, "ch")) && (ot > 0 ? t < ot : t > nt)) {
                items.add(it);
            }
        }
        items.sort((a, b) -> Long.compare(Json.num(b, "time"), Json.num(a, "time")));
        if (nt > 0 && items.size() > PAGE) {
            items = items.subList(items.size() - PAGE, items.size());
        } else if (items.size() > PAGE) {
            items = items.subList(0, PAGE);
        }
        JsonArray blocks = new JsonArray();
        for (JsonObject it : items) {
            JsonArray one = new JsonArray();
            one.add(it);
            JsonObject block = Json.obj("id", it.get("id"), "templet", it.get("template"), "items", one);
            if (it.has("more")) {
                block.add("more", it.get("more"));
            }
            blocks.add(block);
        }
        JsonArray banner = new JsonArray();
        if (ot == 0 && nt == 0) {
            for (JsonElement b : feed.getAsJsonArray("banners")) {
                if (chs.contains(Json.str(b.getAsJsonObject(), "ch"))) {
                    banner.add(b);
                }
            }
        }
        long oldest = items.isEmpty() || nt > 0 ? 0 : Json.num(items.get(items.size() - 1), "time");
        long newest = items.isEmpty() || ot > 0 ? 0 : Json.num(items.get(0), "time");
        return Reply.ok(Json.obj("id", id, "type", r.getInt("type", 0), "status", ot == 0 && nt == 0 ? 0 : 1,
                "timestamp", System.currentTimeMillis(), "oldTimestamp", oldest, "newTimestamp", newest,
                "count", items.size(), "feedlist", blocks, "banner", Json.obj("id", 0, "templet", 101, "items", banner)));
    }
}
