// Stand-in server for the app's tests and start runner: the app API's magazine calls (HttpHelper
// getMagDetail, getBrandById with the brand's topic list, getMaglist, getMagRecommendTagList) and the magazines' packages
// (a folder at each issue's url: the manifest vmag.json or x2.json and the pages it lists), from
// data/magazine.json and data/mag/<id>/.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

public class MagazineApi implements Area {
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/mag/detail", r -> {
            JsonObject issue = find("issues", r.get("magid"));
            return issue == null ? Reply.error(-7001, "杂志不存在") : Reply.ok(issue);
        });
        s.on(CoreApi.API, "/mag/brand", r -> {
            JsonObject brand = find("brands", r.get("brandid"));
            if (brand == null) {
                Reply source = SelfMediaApi.brand(r);
                return source != null ? source : Reply.error(-7002, "品牌不存在");
            }
            JsonObject o = brand.deepCopy();
            o.addProperty("shareUrl", "http://wap.reader.example/brand?id=" + r.get("brandid"));
            o.add("newestInfo", newest(server, o));
            return Reply.ok(o);
        });
        s.on(CoreApi.API, "/mag/list", this::issues);
        s.on(CoreApi.API, "/sub/mags", r -> Reply.ok(brands(s.users().of(r))));
        s.on(CoreApi.API, "/mag/pkg/*", r -> {
            File f = Json.file("mag/" + r.path.substring("/mag/pkg/".length()));
            if (r.path.contains("..") || !f.isFile()) {
                return Reply.status(404);
            }
            return Reply.bytes(f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".json")
                    ? "application/json" : "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
        });
    }

    private JsonObject data() {
        return server.data("magazine.json").getAsJsonObject();
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : data().getAsJsonArray(list)) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A brand's issues, newest first, from the pageindex-th (1-based; 0 is the first too). */
    private Reply issues(Req r) {
        int size = Math.max(1, r.getInt("pagesize", 20)), from = Math.max(0, r.getInt("pageindex", 0) - 1);
        JsonArray all = new JsonArray(), page = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("issues")) {
            if (Json.str(e.getAsJsonObject(), "brandid").equals(r.get("brandid"))) {
                all.add(e);
            }
        }
        for (int i = all.size() - 1 - from; i >= 0 && page.size() < size; i--) {
            page.add(all.get(i));
        }
        return Reply.ok(page);
    }

    /** A brand page's topic list (magazine brands and self-media sources): one block a feed item of "ch" b<id>. */
    static JsonObject newest(StubServer s, JsonObject brand) {
        JsonArray blocks = new JsonArray();
        for (JsonElement i : s.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            if (Json.str(i.getAsJsonObject(), "ch").equals("b" + Json.str(brand, "id"))) {
                JsonArray one = new JsonArray();
                one.add(i);
                blocks.add(Json.obj("id", i.getAsJsonObject().get("id"), "templet", i.getAsJsonObject().get("template"), "items", one));
            }
        }
        return Json.obj("id", brand.get("id"), "name", brand.get("name"), "status", 0, "feedlist", blocks);
    }

    /** The magazine brands as entries one follows, with the user's flag and their newest issue. */
    private JsonArray brands(JsonObject user) {
        JsonArray subs = user == null ? new JsonArray() : Json.arr(user, "subs");
        JsonArray list = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("brands")) {
            list.add(entry(e.getAsJsonObject(), subs.contains(Json.tree(Json.num(e.getAsJsonObject(), "type") + "_"
                    + Json.num(e.getAsJsonObject(), "id")))));
        }
        return list;
    }

    private JsonObject entry(JsonObject brand, boolean subscribed) {
        JsonObject o = brand.deepCopy();
        JsonObject issue = find("issues", Json.str(brand, "magId"));
        o.addProperty("isSubscribed", subscribed);
        o.addProperty("isUpdated", true);
        o.addProperty("isMark", false);
        o.addProperty("uid", 0);
        o.addProperty("createdAt", 0);
        o.addProperty("lastUpdate", (int) (Json.num(issue, "time") / 1000));
        o.addProperty("cover", Json.str(issue, "img"));
        o.addProperty("caption", Json.str(issue, "caption"));
        o.addProperty("url", Json.str(issue, "id"));
        o.addProperty("downType", "0");
        return o;
    }

    /** The catalogue one can follow besides the channels: the magazine brands (FeedApi's subscriptions). */
    static JsonArray catalogue(StubServer s) {
        MagazineApi m = new MagazineApi();
        m.server = s;
        JsonArray list = new JsonArray();
        for (JsonElement e : m.data().getAsJsonArray("brands")) {
            list.add(m.entry(e.getAsJsonObject(), false));
        }
        return list;
    }
}
