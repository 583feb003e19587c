// Stand-in server for the app's tests and start runner: the app API's calls of the Me pages
// (HttpHelper submitAuth, CommitFeedBack, URL_GET_MY_TASK, URL_TASK_AWARD, URL_PROPERTY_*, getMessageList, markRead,
// getRecommendSoftList, getMypageantList, getMyContribute, getMyCollectionTwo, the mall, lucky wheel, task rules,
// feedback list and user help pages), from data/me.json, kept per user.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeApi implements Area {
    private StubServer server;
    private Users users;

    @Override
    public void register(StubServer s) {
        server = s;
        users = s.users();
        // the task calls carry the uid but no session
        s.on(CoreApi.API, "/task/list", r -> withUid(r, u -> Reply.ok(tasks(u))));
        s.on(CoreApi.API, "/task/award", r -> withUid(r, u -> award(u, r.getInt("taskid", 0))));
        s.on(CoreApi.API, "/prop/list", r -> withUser(r, u -> {
            JsonArray have = new JsonArray(), not = new JsonArray();
            for (JsonElement p : props()) {
                (Json.arr(u, "props").contains(p.getAsJsonObject().get("id")) ? have : not).add(p);
            }
            return Reply.ok(Json.obj("haveGoods", have, "notHaveGoods", not));
        }));
        s.on(CoreApi.API, "/prop/buy", r -> withUser(r, u -> buy(u, ids(r.get("goodids")), "1".equals(r.get("issave")))));
        s.on(CoreApi.API, "/prop/wear", r -> withUser(r, u -> {
            JsonArray ids = ids(r.get("goodids"));
            for (JsonElement id : ids) {
                if (!Json.arr(u, "props").contains(id)) {
                    return Reply.ok("0");
                }
            }
            u.add("worn", ids);
            return Reply.ok("1");
        }));
        s.on(CoreApi.API, "/message/list", r -> withUser(r, u -> messageList(u, r.getInt("type", 0), r.getLong("ot", 0), r.getLong("nt", 0))));
        // type 1: one message of a category read; type 2: all read
        s.on(CoreApi.API, "/message/read", r -> withUser(r, u -> {
            for (JsonElement e : messages(u)) {
                JsonObject m = e.getAsJsonObject();
                if (r.getInt("type", 0) == 2 || (Json.num(m, "category") == r.getInt("category", 0)
                        && Json.str(m, "messageId").equals(r.get("messageid")))) {
                    m.addProperty("status", 1);
                }
            }
            unread(u);
            return Reply.ok("");
        }));
        s.on(CoreApi.API, "/app/soft", r -> Reply.ok(me().get("soft")));
        // the events: one block a feed item, as the channel feeds give them
        // contribution ("heat"): what the user's comments and collections earn, 2 each
        s.on(CoreApi.API, "/user/contribute", r -> withUser(r, u -> {
            long comments = Json.num(u, "commentCount"), collects = Json.arr(u, "collects").size();
            long total = 2 * comments + 2 * collects;
            return Reply.ok(Json.obj("todayContr", total, "readCount", 0, "readContr", 0, "collectCount", collects,
                    "collectContr", 2 * collects, "shareCount", 0, "shareContr", 0, "commentCount", comments,
                    "commentContr", 2 * comments, "heatCount", 0, "heatContr", 0, "totelContr", total));
        }));
        // the V-coin mall and the lucky wheel: web pages of the user
        s.on(CoreApi.API, "/mall", r -> page(r, "V币商城"));
        s.on(CoreApi.API, "/lucky", r -> page(r, "幸运转盘"));
        // the task rules, the user's feedback and the user help: web pages the app shows
        s.on(CoreApi.API, "/task/info", r -> {
            StringBuilder rules = new StringBuilder();
            for (String group : new String[] {"everydayTaskList", "rewardTaskList"}) {
                for (JsonElement e : me().getAsJsonObject("tasks").getAsJsonArray(group)) {
                    rules.append("<li>").append(Json.str(e.getAsJsonObject(), "title")).append("：")
                            .append(Json.num(e.getAsJsonObject(), "awardCount")).append("金币</li>");
                }
            }
            return html("任务说明", "<ul>" + rules + "</ul>");
        });
        s.on(CoreApi.API, "/feedback/list", r -> {
            JsonObject u = users.of(r);
            StringBuilder list = new StringBuilder();
            if (u != null) {
                synchronized (u) {
                    for (JsonElement e : Json.arr(u, "feedback")) {
                        list.append("<li>").append(Json.str(e.getAsJsonObject(), "content")).append("</li>");
                    }
                }
            }
            return html("意见反馈", u == null ? "<p>请先登录</p>" : list.length() == 0 ? "<p>还没有反馈</p>" : "<ul>" + list + "</ul>");
        });
        s.on(CoreApi.API, "/help", r -> {
            StringBuilder help = new StringBuilder();
            for (JsonElement e : me().getAsJsonArray("help")) {
                help.append("<p>").append(e.getAsString()).append("</p>");
            }
            return html("使用说明", help.toString());
        });
        // my collections, latest first: one block a feed item, or (ismag 1) a magazine page "magId:page"
        s.on(CoreApi.API, "/collect/list", r -> withUser(r, u -> {
            if (!u.has("collects")) {
                JsonElement seed = me().getAsJsonObject("favorites").get(Json.str(u, "uid"));
                u.add("collects", seed == null ? new JsonArray() : seed.deepCopy());
            }
            JsonArray blocks = new JsonArray();
            JsonArray keys = u.getAsJsonArray("collects");
            for (int i = keys.size() - 1; i >= 0; i--) {
                String id = keys.get(i).getAsString().replaceFirst("^\\d+-", "");
                for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
                    if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                        JsonArray one = new JsonArray();
                        one.add(e);
                        blocks.add(Json.obj("id", e.getAsJsonObject().get("id"), "templet", e.getAsJsonObject().get("template"), "items", one));
                    }
                }
                for (JsonElement e : server.data("magazine.json").getAsJsonObject().getAsJsonArray("issues")) {
                    JsonObject m = e.getAsJsonObject();
                    if (r.getInt("ismag", 0) == 1 && id.matches(Json.str(m, "id") + ":\\d+")) {
                        JsonArray one = new JsonArray();
                        one.add(Json.obj("id", Json.str(m, "id"), "url", id, "action", 0, "stypeid", m.get("type"), "template", 103,
                                "title", Json.str(m, "brandname") + " " + Json.str(m, "caption") + " 第" + id.replaceFirst(".*:", "") + "页",
                                "img", m.get("img"), "source", m.get("brandname"), "time", m.get("time")));
                        blocks.add(Json.obj("id", m.get("id"), "templet", 103, "items", one));
                    }
                }
            }
            return Reply.ok(Json.obj("id", 0, "type", 0, "status", 0, "timestamp", System.currentTimeMillis(),
                    "oldTimestamp", 0, "newTimestamp", 0, "count", blocks.size(), "feedlist", blocks));
        }));
        // an application for a quota: count (5, 10, 20, 50 or -1 for no limit) and a reason
        s.on(CoreApi.API, "/user/auth", r -> withUser(r, u -> {
            String count = form(r, "count"), reason = form(r, "reason").trim();
            if (!count.matches("5|10|20|50|-1") || reason.isEmpty()) {
                return Reply.error(-1, "请填写申请理由");
            }
            Json.arr(u, "auths").add(Json.obj("count", Integer.parseInt(count), "reason", reason));
            return Reply.ok("");
        }));
        // feedback of at least 5 characters, with a contact that may be empty
        s.on(CoreApi.API, "/feedback", r -> withUser(r, u -> {
            String content = form(r, "content").trim();
            if (content.length() < 5) {
                return Reply.error(-1401, "内容太短");
            }
            Json.arr(u, "feedback").add(Json.obj("content", content, "contact", form(r, "contact")));
            return Reply.ok("");
        }));
    }

    /**
     * The daily and reward tasks with the user's progress: status 1 once completeCount reaches
     * completeCondition, awardStatus 1 once its gold was claimed.
     */
    private JsonObject tasks(JsonObject u) {
        JsonObject list = me().getAsJsonObject("tasks").deepCopy();
        JsonArray claimed = Json.arr(u, "tasksClaimed");
        for (String group : new String[] {"everydayTaskList", "rewardTaskList"}) {
            for (JsonElement e : list.getAsJsonArray(group)) {
                JsonObject t = e.getAsJsonObject();
                long count = Math.min(Json.num(t, "progress"), Json.num(t, "completeCondition"));
                t.remove("progress");
                t.addProperty("completeCount", count);
                t.addProperty("status", count >= Json.num(t, "completeCondition") ? 1 : 0);
                t.addProperty("awardStatus", claimed.contains(t.get("id")) ? 1 : 0);
            }
        }
        list.add("currency", u.get("currency"));
        return list;
    }

    /** Claims a finished task's gold once: -7203 when claimed already, -7204 when not finished. */
    private Reply award(JsonObject u, int id) {
        JsonObject all = tasks(u);
        for (String group : new String[] {"everydayTaskList", "rewardTaskList"}) {
            for (JsonElement e : all.getAsJsonArray(group)) {
                JsonObject t = e.getAsJsonObject();
                if (Json.num(t, "id") != id) {
                    continue;
                }
                if (Json.num(t, "awardStatus") == 1) {
                    return Reply.error(-7203, "奖励已领取");
                }
                if (Json.num(t, "status") != 1) {
                    return Reply.error(-7204, "任务未完成");
                }
                Json.arr(u, "tasksClaimed").add(id);
                u.addProperty("currency", Json.num(u, "currency") + Json.num(t, "awardCount"));
                return Reply.ok(Json.obj("currency", u.get("currency"), "awardCount", t.get("awardCount")));
            }
        }
        return Reply.error(-7204, "没有这个任务");
    }

    private static final String[] UNREAD = {"", "topic", "community", "sys"};

    /** The user's messages, made at first use from data/me.json and the user's unread counts. */
    private JsonArray messages(JsonObject u) {
        if (!u.has("messages")) {
            JsonObject me = me();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : me.getAsJsonArray("messages")) {
                JsonObject m = me.getAsJsonObject("messageFields").deepCopy();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    m.add(f.getKey(), f.getValue());
                }
                all.add(m);
            }
            all.sort((a, b) -> Long.compare(Json.num(b, "createTime"), Json.num(a, "createTime")));
            JsonArray list = new JsonArray();
            for (int c = 1; c <= 3; c++) {
                long unread = Json.num(u.getAsJsonObject("unread"), UNREAD[c]);
                for (JsonObject m : all) {
                    if (Json.num(m, "category") == c) {
                        m.addProperty("status", unread-- > 0 ? 0 : 1);
                        list.add(m);
                    }
                }
            }
            u.add("messages", list);
        }
        return u.getAsJsonArray("messages");
    }

    /** Keeps the unread counts (/message/counts) to the messages' status. */
    private void unread(JsonObject u) {
        int[] n = new int[4];
        for (JsonElement e : messages(u)) {
            if (Json.num(e.getAsJsonObject(), "status") == 0) {
                n[(int) Json.num(e.getAsJsonObject(), "category")]++;
            }
        }
        for (int c = 1; c <= 3; c++) {
            u.getAsJsonObject("unread").addProperty(UNREAD[c], n[c]);
        }
    }

    /** One page of a category, newest first: older than ot, or newer than nt, or the first. */
    private Reply messageList(JsonObject u, int category, long ot, long nt) {
        JsonArray page = new JsonArray();
        int unread = 0;
        for (JsonElement e : messages(u)) {
            JsonObject m = e.getAsJsonObject();
            long t = Json.num(m, "createTime");
            if (Json.num(m, "category") != category) {
                continue;
            }
            unread += Json.num(m, "status") == 0 ? 1 : 0;
            if ((ot > 0 ? t < ot : t > nt) && page.size() < 20) {
                page.add(m);
            }
        }
        long oldest = page.size() == 0 ? 0 : Json.num(page.get(page.size() - 1).getAsJsonObject(), "createTime");
        long newest = page.size() == 0 ? 0 : Json.num(page.get(0).getAsJsonObject(), "createTime");
        return Reply.ok(Json.obj("messageList", page, "count", page.size(), "status", 0,
                "oldTimestamp", oldest, "newTimestamp", newest, "unreadCount", unread));
    }

    private Reply page(Req r, String title) {
        JsonObject u = users.of(r);
        return html(title, u == null ? "<p>请先登录</p>" : "<p>" + Json.str(u, "nickName") + " 金币：" + Json.num(u, "currency") + "</p>");
    }

    private static Reply html(String title, String body) {
        return Reply.bytes("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private JsonObject me() {
        return server.data("me.json").getAsJsonObject();
    }

    private JsonArray props() {
        return me().getAsJsonArray("props");
    }

    private static JsonArray ids(String list) {
        JsonArray ids = new JsonArray();
        for (String id : list.split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /**
     * Buys the goods with the user's gold (and wears them when save is set); data is the gold
     * left, "-1" when it is not enough, "-2" when one of them is owned already.
     */
    private Reply buy(JsonObject u, JsonArray ids, boolean save) {
        long price = 0;
        for (JsonElement p : props()) {
            if (ids.contains(p.getAsJsonObject().get("id"))) {
                if (Json.arr(u, "props").contains(p.getAsJsonObject().get("id"))) {
                    return Reply.ok("-2");
                }
                price += Json.num(p.getAsJsonObject(), "price");
            }
        }
        if (ids.size() == 0) {
            return Reply.error(-4602, "没有选择道具");
        }
        if (price > Json.num(u, "currency")) {
            return Reply.ok("-1");
        }
        u.addProperty("currency", Json.num(u, "currency") - price);
        Json.arr(u, "props").addAll(ids);
        if (save) {
            u.add("worn", ids);
        }
        return Reply.ok(String.valueOf(Json.num(u, "currency")));
    }

    private Reply withUid(Req r, Users.UserRoute route) throws Exception {
        JsonObject u = users.byUid(r.getInt("uid", 0));
        if (u == null) {
            return Reply.error(-1205, "请先登录");
        }
        synchronized (u) {
            return route.handle(u);
        }
    }


    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return users.withUser(r, null, route);
    }

    /** A parameter of the query or of a form body, whatever content type the body came with. */
    static String form(Req r, String name) {
        if (!r.get(name).isEmpty()) {
            return r.get(name);
        }
        for (String pair : r.text().split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (Exception e) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }
}
