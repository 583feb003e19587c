// Stand-in server for the app's tests and start runner: the app API's community: a user's page
// (URL_OTHER_INFO), following users (URL_FOLLOW, follow), the home-page background
// (URL_RECOMMEND_BG, URL_CHANGE_BG), the ranking, follow and fans lists (getCommunityUsers), and
// the posts of the square, of the users one follows and of one user, their magshows and one post
// (getCommunityMessages, getCommunityMagShow, getCommentDetail); from data/community.json.
// Follows are kept per user under "follows".
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityApi implements Area {
    private StubServer server;
    /** Uploaded backgrounds by file name, served under static.example/community/bg/. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    @Override
    public void register(StubServer s) {
        server = s;
        // a user's page is public: a caller without a session follows no one
        s.on(CoreApi.API, "/community/userinfo", r -> {
            synchronized (data()) {
                return userInfo(r, server.users().of(r));
            }
        });
        s.on(CoreApi.API, "/community/follow", r -> withUser(r, u -> follow(r, u)));
        s.on(CoreApi.API, "/community/followuser", r -> withUser(r, u -> follow(r, u)));
        s.on(CoreApi.API, "/user/backgrounds", r -> Reply.ok(data().get("backgrounds")));
        s.on(CoreApi.API, "/user/background", r -> withUser(r, u -> background(r, u)));
        s.on(CoreApi.API, "/community/list", r -> withUser(r, u -> posts(r, u, "post")));
        s.on(CoreApi.API, "/community/magshow", r -> withUser(r, u -> posts(r, u, "magshow")));
        s.on(CoreApi.API, "/community/users", r -> withUser(r, u -> users(r, u)));
        s.on(CoreApi.API, "/community/detail", r -> withUser(r, u -> {
            JsonObject p = post(r.get("id"));
            return p == null ? Reply.error(-9301, "内容不存在") : Reply.ok(message(p, u));
        }));
        s.on("static.example", "/community/bg/*", Route.pictures(pictures));
    }


    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return server.users().withUser(r, data(), route);
    }

    private JsonObject data() {
        return server.data("community.json").getAsJsonObject();
    }

    private JsonObject post(String id) {
        for (JsonElement e : data().getAsJsonArray("posts")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static long level(JsonObject u) {
        return 1 + Json.num(u, "exp") / 100;
    }

    /** A user as community lists show them. */
    static JsonObject user(JsonObject u) {
        return Json.obj("uid", u.get("uid"), "nickName", u.get("nickName"), "headIcon", u.get("headIcon"),
                "lvl", level(u), "title", u.get("title"), "status", u.get("type"), "goods", new JsonArray());
    }

    private Reply userInfo(Req r, JsonObject viewer) {
        JsonObject u = server.users().byUid(r.getInt("communityuid", 0));
        if (u == null) {
            return Reply.error(-9201, "用户不存在");
        }
        boolean friends = viewer != null && Json.arr(viewer, "follows").contains(u.get("uid"));
        return Reply.ok(Json.obj("user", user(u), "friends", friends ? 1 : 0, "background", Json.str(u, "background")));
    }

    /** type 1 follows communityuid, 0 stops: -9204 oneself, -9205 already followed, -9206 not followed. */
    private Reply follow(Req r, JsonObject viewer) {
        JsonObject u = server.users().byUid(r.getInt("communityuid", 0));
        if (u == null) {
            return Reply.error(-9201, "用户不存在");
        }
        if (!r.get("type").matches("[01]")) {
            return Reply.error(-9202, "关注类型有误");
        }
        if (u == viewer) {
            return Reply.error(-9204, "不能关注自己");
        }
        JsonArray follows = Json.arr(viewer, "follows");
        boolean in = follows.contains(u.get("uid"));
        if ("1".equals(r.get("type"))) {
            if (in) {
                return Reply.error(-9205, "已经关注");
            }
            follows.add(u.get("uid"));
        } else {
            if (!in) {
                return Reply.error(-9206, "未关注");
            }
            follows.remove(u.get("uid"));
        }
        return Reply.ok("");
    }

    /** bid picks a recommended background (0 the default); else the body's picture becomes it. */
    private Reply background(Req r, JsonObject u) {
        String url;
        if (!r.get("bid").isEmpty()) {
            url = "";
            for (JsonElement b : data().getAsJsonArray("backgrounds")) {
                if (Json.str(b.getAsJsonObject(), "id").equals(r.get("bid"))) {
                    url = Json.str(b.getAsJsonObject(), "url");
                }
            }
            if (url.isEmpty() && !"0".equals(r.get("bid"))) {
                return Reply.error(-1, "没有这张背景图");
            }
        } else {
            Map<String, byte[]> parts = TopicApi.multipart(r.body);
            if (parts.isEmpty()) {
                return Reply.error(-1, "没有图片");
            }
            String name = Json.str(u, "uid") + "_" + System.nanoTime() + ".jpg";
            synchronized (pictures) {
                pictures.put(name, parts.values().iterator().next());
            }
            url = "http://static.example/community/bg/" + name;
        }
        u.addProperty("background", url);
        return Reply.ok(Json.obj("url", url));
    }

    /**
     * listtype 3 the masters (phone users, most experience first), 5 the users communityuid
     * follows, 6 those who follow communityuid; friends says whether the viewer follows each.
     */
    private Reply users(Req r, JsonObject viewer) {
        int type = r.getInt("listtype", 3);
        JsonObject of = server.users().byUid(r.getInt("communityuid", 0));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : server.users().all()) {
            boolean in = type == 3 ? Json.num(u, "type") > 1
                    : of != null && (type == 5 ? Json.arr(of, "follows").contains(u.get("uid")) : Json.arr(u, "follows").contains(of.get("uid")));
            if (in) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(Json.num(b, "exp"), Json.num(a, "exp")));
        JsonArray items = new JsonArray();
        for (JsonObject u : list) {
            items.add(Json.obj("user", user(u), "friends", Json.arr(viewer, "follows").contains(u.get("uid")) ? 1 : 0, "followTime", 0));
        }
        // one page holds them all
        return Reply.ok(Json.obj("status", 0, "oldTimeStamp", 0, "newTimeStamp", 0, "communityUserList", items));
    }

    /** A post as the community lists give it, with its likes and first comments. */
    private JsonObject message(JsonObject p, JsonObject viewer) {
        JsonObject author = server.users().byUid((int) Json.num(p, "uid"));
        JsonArray likeUsers = new JsonArray();
        for (JsonElement uid : Json.arr(p, "likes")) {
            JsonObject l = server.users().byUid(uid.getAsInt());
            likeUsers.add(Json.obj("uid", uid, "headIcon", l == null ? "" : Json.str(l, "headIcon"), "status", l == null ? 1 : l.get("type")));
        }
        return Json.obj("commentObject", Json.obj("communityMessageId", Json.str(p, "id"), "template", p.get("template"),
                        "objectType", p.get("objectType"), "content", p.get("content"), "objectId", p.get("objectId"),
                        "objectTitle", p.get("objectTitle"), "objectImg", p.get("objectImg"),
                        "createTime", p.get("createTime"), "issueTime", p.get("createTime"), "status", 1),
                "communityUser", author == null ? Json.obj("uid", p.get("uid"), "goods", new JsonArray()) : user(author),
                "likeInfo", Json.obj("likeCount", likeUsers.size(), "liked", Json.arr(p, "likes").contains(viewer.get("uid")),
                        "likeUserList", likeUsers),
                "communityCommentInfo", Json.obj("commentCount", Json.arr(p, "comments").size(), "commentList", first(Json.arr(p, "comments"), 10)),
                "replyCommentVo", new JsonObject());
    }

    private static JsonArray first(JsonArray all, int n) {
        JsonArray some = new JsonArray();
        for (int i = 0; i < all.size() && i < n; i++) {
            some.add(all.get(i));
        }
        return some;
    }

    /**
     * Posts of a kind, newest first, 20 a page older than ot: listtype 1 (and the magshow list
     * without a user) everyone's, 2 those of the users the viewer follows, 4 (and the magshow
     * list) those of communityuid.
     */
    private Reply posts(Req r, JsonObject viewer, String kind) {
        int type = "magshow".equals(kind) ? (r.getInt("communityuid", -1) > 0 ? 4 : 1) : r.getInt("listtype", 1);
        long ot = r.getLong("ot", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            boolean in = type == 2 ? Json.arr(viewer, "follows").contains(p.get("uid"))
                    : type != 4 || Json.num(p, "uid") == r.getInt("communityuid", -1);
            if (in && kind.equals(Json.str(p, "kind")) && (ot <= 0 || Json.num(p, "createTime") < ot)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(Json.num(b, "createTime"), Json.num(a, "createTime")));
        if (list.size() > FeedApi.PAGE) {
            list = list.subList(0, FeedApi.PAGE);
        }
        JsonArray items = new JsonArray();
        for (JsonObject p : list) {
            items.add(message(p, viewer));
        }
        return Reply.ok(Json.obj("oldTimeStamp", list.isEmpty() ? 0 : Json.num(list.get(list.size() - 1), "createTime"),
                "newTimeStamp", list.isEmpty() ? 0 : Json.num(list.get(0), "createTime"), "communityMessageList", items));
    }
}
