// Stand-in server for the app's tests and start runner: the app API's self-media discovery
// (URL_SELFMEDIA_CATEGORY, getMdiaCategoryEntryList), from data/selfmedia.json and the type 10
// sources of data/channels.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SelfMediaApi implements Area {
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/discover/selfmedia", r -> Reply.ok(data().get("categories")));
        s.on(CoreApi.API, "/discover/selfmedia/items", r -> {
            JsonArray items = sources(r, String.valueOf(r.getInt("sortid", 0)), "");
            return Reply.ok(Json.obj("allNum", items.size(), "items", items));
        });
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
