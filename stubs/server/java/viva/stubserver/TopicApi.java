// Stand-in server for the app's tests and start runner: the app API's topics (话题): the feed of
// recommended, followed and own topics, topic detail, follow, and create or edit with pictures
// (HttpHelper getTopicFeedData, getTopicData, topicFollow, URL_GET_TOPIC_DETAIL, URL_CREATE_TOPIC),
// and the topic page the app shows in its WebView; from data/topic.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicApi implements Area {
    static final String WAP = "wap.reader.example";
    private StubServer server;
    /** Uploaded pictures by file name, served under static.example/topic/img/. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    @Override
    public void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/topic/feed", r -> withUser(r, u -> feed(r, u)));
        s.on(CoreApi.API, "/topic/detail", r -> withUser(r, u -> detail(r, u)));
        s.on(CoreApi.API, "/topic/follow", r -> withUser(r, u -> follow(r, u)));
        s.on(CoreApi.API, "/topic/create", r -> withUser(r, u -> create(r, u)));
        s.on(WAP, "/topic/page", r -> {
            JsonObject t = topic(r.get("id"));
            String html = t == null ? "<html><head><title>Error</title></head></html>"
                    : "<html><head><title>" + Json.str(t, "title") + "</title></head><body><p>" + Json.str(t, "content") + "</p></body></html>";
            return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        s.on("static.example", "/topic/img/*", Route.pictures(pictures));
    }


    /** Calls that need a user; topics change under the data's lock. */
    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return server.users().withUser(r, data(), route);
    }

    private JsonObject data() {
        return server.data("topic.json").getAsJsonObject();
    }

    private JsonObject topic(String id) {
        for (JsonElement e : data().getAsJsonArray("topics")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** What users and test ask about a topic: its followers' uids. */
    private static boolean follows(JsonObject topic, JsonObject user) {
        return Json.arr(topic, "followers").contains(user.get("uid"));
    }

    /** A topic as a feed row: template 143 no picture, 145 one big picture, 144 three. */
    private JsonObject row(JsonObject t, JsonObject u) {
        JsonArray imgs = Json.arr(t, "imgs");
        JsonObject author = server.users().byUid((int) Json.num(t, "uid"));
        JsonObject o = Json.obj("id", t.get("id"), "url", Json.str(t, "id"), "action", 112,
                "template", imgs.size() >= 3 ? 144 : imgs.size() > 0 ? 145 : 143, "status", t.get("status"),
                "title", t.get("title"), "desc", t.get("desc"), "time", t.get("time"), "piccount", imgs.size(),
                "stypeid", 12, "ext", author == null ? "" : Json.str(author, "nickName"), "uid", t.get("uid"),
                "isAnonymous", t.get("isAnonymous"), "isFollowed", follows(t, u) ? 1 : 0,
                "followCount", Json.arr(t, "followers").size(), "commentCount", t.get("commentCount"),
                "fileurl", "http://" + WAP + "/topic/page");
        String[] keys = {"img", "image02", "image03"};
        for (int i = 0; i < imgs.size() && i < keys.length; i++) {
            o.add(keys[i], imgs.get(i));
        }
        return o;
    }

    /** The topics shown to all whose title or text holds key, a block each, as the search gives them. */
    static JsonArray found(StubServer s, JsonObject user, String key) {
        TopicApi t = new TopicApi();
        t.server = s;
        JsonArray blocks = new JsonArray();
        synchronized (t.data()) {
            for (JsonElement e : t.data().getAsJsonArray("topics")) {
                JsonObject o = e.getAsJsonObject();
                if (Json.num(o, "status") == 1 && (Json.str(o, "title").contains(key) || Json.str(o, "content").contains(key))) {
                    JsonObject row = t.row(o, user == null ? new JsonObject() : user);
                    JsonArray one = new JsonArray();
                    one.add(row);
                    blocks.add(Json.obj("id", o.get("id"), "templet", row.get("template"), "items", one));
                }
            }
        }
        return blocks;
    }

    /**
     * type 1 the topics shown to all, 2 those the user follows, 3 the user's own (any status);
     * newest first, 20 a page, paged by time like the channel feeds.
     */
    private Reply feed(Req r, JsonObject u) {
        int type = r.getInt("type", 1);
        long ot = r.getLong("ot", 0), nt = r.getLong("nt", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            boolean in = type == 2 ? follows(t, u) && Json.num(t, "status") == 1
                    : type == 3 ? Json.num(t, "uid") == Json.num(u, "uid") : Json.num(t, "status") == 1;
            long time = Json.num(t, "time");
            if (in && (ot > 0 ? time < ot : time > nt)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(Json.num(b, "time"), Json.num(a, "time")));
        if (list.size() > FeedApi.PAGE) {
            list = nt > 0 ? list.subList(list.size() - FeedApi.PAGE, list.size()) : list.subList(0, FeedApi.PAGE);
        }
        JsonArray items = new JsonArray();
        for (JsonObject t : list) {
            items.add(row(t, u));
        }
        return Reply.ok(Json.obj("status", ot == 0 && nt == 0 ? 0 : 1,
                "oldTime", list.isEmpty() ? ot : Json.num(list.get(list.size() - 1), "time"),
                "newTime", list.isEmpty() ? nt : Json.num(list.get(0), "time"), "items", items));
    }

    /** The topic page's data, and under "topic" what the edit screen fills in. */
    private Reply detail(Req r, JsonObject u) {
        JsonObject t = topic(r.get("topicid"));
        if (t == null) {
            return Reply.error(-41105, "话题不存在");
        }
        JsonArray people = new JsonArray();
        for (JsonElement uid : Json.arr(t, "followers")) {
            JsonObject f = server.users().byUid(uid.getAsInt());
            people.add(Json.obj("uid", uid, "headIcon", f == null ? "" : Json.str(f, "headIcon")));
        }
        return Reply.ok(Json.obj("topicId", Json.str(t, "id"), "content", t.get("content"),
                "img", Json.arr(t, "imgs").size() > 0 ? Json.arr(t, "imgs").get(0) : Json.tree(""),
                "creatorUid", t.get("uid"), "isAnonymous", t.get("isAnonymous"), "status", t.get("status"),
                "topicArticleUrl", "http://" + WAP + "/topic/page",
                "followInfo", Json.obj("follow", follows(t, u) ? 1 : 0, "followCount", people.size(), "userList", people),
                "topic", Json.obj("title", t.get("title"), "content", t.get("content"), "isAnonymous", t.get("isAnonymous"),
                        "status", t.get("status"), "imgs", Json.arr(t, "imgs"))));
    }

    /** follow 1 adds the user to the followers (-41204 when there), 0 takes them out (-41206 when not). */
    private Reply follow(Req r, JsonObject u) {
        JsonObject t = topic(r.get("topicid"));
        if (t == null) {
            return Reply.error(-41105, "话题不存在");
        }
        JsonArray followers = Json.arr(t, "followers");
        boolean in = followers.contains(u.get("uid"));
        if (r.getInt("follow", 1) == 1) {
            if (in) {
                return Reply.error(-41204, "已经关注");
            }
            followers.add(u.get("uid"));
        } else {
            if (!in) {
                return Reply.error(-41206, "未关注");
            }
            followers.remove(u.get("uid"));
        }
        return Reply.ok("");
    }

    /**
     * A multipart form: title, content, isAnonymous, topicid (an edit of the user's own topic)
     * and pictures img0, img1 ... A new topic shows at once; an edit replaces text and pictures.
     */
    private Reply create(Req r, JsonObject u) {
        Map<String, byte[]> parts = multipart(r.body);
        String title = text(parts.get("title"));
        if (title.trim().isEmpty()) {
            return Reply.error(-41101, "话题不能缺少标题");
        }
        JsonObject t;
        if (parts.containsKey("topicid")) {
            t = topic(text(parts.get("topicid")));
            if (t == null) {
                return Reply.error(-41105, "话题不存在");
            }
            if (Json.num(t, "uid") != Json.num(u, "uid")) {
                return Reply.error(-41106, "不能操作别人的话题");
            }
        } else {
            JsonObject d = data();
            t = Json.obj("id", Json.num(d, "nextId"), "uid", u.get("uid"), "followers", new JsonArray(), "commentCount", 0);
            d.addProperty("nextId", Json.num(d, "nextId") + 1);
            d.getAsJsonArray("topics").add(t);
        }
        String content = text(parts.get("content"));
        t.addProperty("title", title);
        t.addProperty("content", content);
        t.addProperty("desc", content);
        t.addProperty("isAnonymous", "1".equals(text(parts.get("isAnonymous"))) ? 1 : 0);
        t.addProperty("status", 1);
        t.addProperty("time", System.currentTimeMillis());
        JsonArray imgs = new JsonArray();
        for (int i = 0; parts.containsKey("img" + i); i++) {
            String name = Json.str(t, "id") + "_" + i + "_" + System.nanoTime() + ".jpg";
            synchronized (pictures) {
                pictures.put(name, parts.get("img" + i));
            }
            imgs.add("http://static.example/topic/img/" + name);
        }
        t.add("imgs", imgs);
        return Reply.ok(Json.obj("topicId", Json.str(t, "id")));
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name; the body's first line is the boundary. */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int eol = all.indexOf("\r\n");
        if (eol < 0) {
            return parts;
        }
        String delimiter = all.substring(0, eol);
        for (int at = 0; ; ) {
            int head = all.indexOf("\r\n", at) + 2;
            int next = all.indexOf("\r\n" + delimiter, head);
            int blank = all.indexOf("\r\n\r\n", head);
            if (head < 2 || next < 0 || blank < 0 || blank > next) {
                return parts;
            }
            // name="x", or name=x as the avatar upload writes it
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("[; ]name=(?:\"([^\"]*)\"|([^;\\s]+))")
                    .matcher(all.substring(head, blank));
            if (n.find()) {
                parts.put(n.group(1) != null ? n.group(1) : n.group(2), all.substring(blank + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
    }
}
