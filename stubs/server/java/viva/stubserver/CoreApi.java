// Stand-in server for the app's tests and start runner: the app API's login, user, sign-in,
// message-count, update and crash-log calls (HttpHelper URL_DISCOVER, URL_GET_PHONE_*,
// URL_USERPERSONALINFO, URL_NEW_USER_INFO, URL_EXP_GOLD, URL_SIGNATURE, URL_MESSAGES_NUMS,
// URL_CHANGE_MINE_CHANNELNAME, URL_AWARD, URL_CHANGE_NICKNAME, URL_CHANGE_IMAGE, URL_WEIBO_USER,
// URL_WEIBO_LOGOUT, /app/update, /app/skin, URL_DAOLIANG, URL_SENDEXCEPTION), the new version's
// APK and the uploaded avatars.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class CoreApi implements Area {
    static final String API = "api.reader.example";
    /** The crash logs the app sent (the data parameter of URL_SENDEXCEPTION posts), of the running server. */
    private static final List<String> crashLogs = new ArrayList<>();
    private StubServer server;
    private Users users;
    /** Uploaded avatars by file name, served under static.example/user/head/. */
    private final java.util.Map<String, byte[]> heads = new java.util.HashMap<>();
    private final java.util.Set<String> revokedWeiboTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The crash logs sent since start (tests call it from any class loader). */
    @SuppressWarnings("unchecked")
    public static List<String> crashLogs() throws Exception {
        Class<?> c = ClassLoader.getSystemClassLoader().loadClass(CoreApi.class.getName());
        java.lang.reflect.Field f = c.getDeclaredField("crashLogs");
        f.setAccessible(true);
        List<String> logs = (List<String>) f.get(null);
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    @Override
    public void register(StubServer s) {
        server = s;
        users = s.users();
        s.on(API, "/user/login", this::login);
        s.on(API, "/user/phonecode", r -> {
            String phone = r.get("phoneno");
            if (!phone.matches("1\\d{10}")) {
                return Reply.error(-6304, "手机号码有误");
            }
            users.sendCode(phone);
            return Reply.ok("");
        });
        s.on(API, "/user/phonelogin", r -> users.checkCode(r.get("phoneno"), r.get("phonecode"))
                ? Reply.ok("") : Reply.error(-6302, "验证码错误"));
        s.on(API, "/user/personal", r -> withUser(r, u -> Reply.ok(Json.obj("uid", u.get("uid"),
                "headIcon", u.get("headIcon"), "title", u.get("title"), "lvl", level(u), "currency", u.get("currency"),
                "exp", u.get("exp"), "status", u.get("type"), "friendsCount", u.get("friendsCount"),
                "fansCount", u.get("fansCount"), "commentCount", u.get("commentCount"), "likeCount", u.get("likeCount"),
                "isSignin", signedToday(u) ? 1 : 0, "tagName", u.get("tagName"),
                "feedShareUrl", "http://wap.reader.example/feed?uid=" + u.get("uid")))));
        // an account made by a third-party sign-in takes the name the app has from it (thirdname) while it has none of its own
        s.on(API, "/user/info", r -> withUser(r, u -> {
            if (u.has("signInId") && !r.get("thirdname").trim().isEmpty() && users.hasMadeName(u)) {
                u.addProperty("nickName", r.get("thirdname").trim());
            }
            return Reply.ok(Json.obj("status", u.get("type"),
                "currency", u.get("currency"), "signin", u.get("signin"), "experience", u.get("exp"),
                "headIcon", u.get("headIcon"), "lvl", level(u), "title", u.get("title"), "nickName", u.get("nickName"),
                "isSigned", signedToday(u), "popularize", "", "isLimited", limited(u), "background", Json.str(u, "background"),
                "props", worn(u)));
        }));
        s.on(API, "/user/exp", r -> withUser(r, u -> Reply.ok(Json.obj("currency", u.get("currency"),
                "experience", u.get("exp"), "lvl", level(u), "signin", u.get("signin"), "isLimited", limited(u)))));
        s.on(API, "/user/signin", r -> withUser(r, this::signIn));
        // the login reward: a registered account's gift pack, claimed once with its login token
        s.on(API, "/user/award", r -> withUser(r, u -> {
            if (Json.num(u, "type") == 1 || !r.get("token").equals(Json.str(u, "loginToken")) || Json.num(u, "giftPacks") <= 0) {
                return Reply.error(-6401, "没有可领取的礼包");
            }
            u.addProperty("giftPacks", Json.num(u, "giftPacks") - 1);
            u.addProperty("currency", Json.num(u, "currency") + Json.num(server.data("users.json").getAsJsonObject(), "giftCurrency"));
            return Reply.ok(Json.obj("currency", u.get("currency")));
        }));
        // a new nickname: -6602 empty or over 16 characters, -6603 the one the user has
        s.on(API, "/user/nickname", r -> withUser(r, u -> {
            String name = r.get("nickname").trim();
            if (name.isEmpty() || name.length() > 16) {
                return Reply.error(-6602, "昵称太长了");
            }
            if (name.equals(Json.str(u, "nickName"))) {
                return Reply.error(-6603, "昵称没有变化");
            }
            u.addProperty("nickName", name);
            return Reply.ok(Json.obj("nickName", name));
        }));
        // a new avatar: the picture of the multipart part "ok", or the url of a third-party account's picture
        s.on(API, "/user/headicon", r -> withUser(r, u -> {
            String url = r.get("url");
            if (url.isEmpty()) {
                byte[] picture = TopicApi.multipart(r.body).get("ok");
                if (picture == null || picture.length == 0) {
                    return Reply.error(-6501, "没有图片");
                }
                String name = Json.str(u, "uid") + "_" + System.nanoTime() + ".png";
                synchronized (heads) {
                    heads.put(name, picture);
                }
                url = "http://static.example/user/head/" + name;
            }
            u.addProperty("headIcon", url);
            return Reply.ok(Json.obj("headIcon", url));
        }));
        s.on("static.example", "/user/head/*", Route.pictures(heads));
        // the Weibo user of a sign-in (token, openid), as Weibo gives it (data/weibo.json); a token revoked at logout is no more good
        s.on(API, "/user/weibo", r -> {
            for (JsonElement e : server.data("weibo.json").getAsJsonObject().getAsJsonArray("users")) {
                JsonObject w = e.getAsJsonObject();
                if (Json.str(w, "id").equals(r.get("openid")) && !r.get("token").isEmpty() && !revokedWeiboTokens.contains(r.get("token"))) {
                    return Reply.ok(Json.obj("name", w.get("screen_name"), "image", w.get("avatar_large")));
                }
            }
            return Reply.error(21327, "微博授权无效");
        });
        s.on(API, "/user/weibo/logout", r -> r.get("token").isEmpty() || !revokedWeiboTokens.add(r.get("token"))
                ? Reply.error(21327, "微博授权无效") : Reply.json(Json.obj("result", "true")));
        // the name of the user's own channel
        s.on(API, "/user/tagname", r -> withUser(r, u -> {
            if (r.get("tagname").trim().isEmpty()) {
                return Reply.error(-1, "频道名不能为空");
            }
            u.addProperty("tagName", r.get("tagname").trim());
            return Reply.ok("");
        }));
        s.on(API, "/message/counts", r -> withUser(r, u -> {
            JsonObject unread = u.getAsJsonObject("unread");
            return Reply.ok(Json.obj("sysMessageCount", unread.get("sys"),
                    "communityMessageCount", unread.get("community"), "topicMessageCount", unread.get("topic")));
        }));
        s.on(API, "/app/update", r -> Reply.ok(upgrade(r)));
        s.on(API, "/app/skin", r -> Reply.ok(Json.obj("skinList", app().get("skins"))));
        // the traffic hosts: an article whose source link names one is also loaded
        s.on(API, "/app/daoliang", r -> Reply.ok(Json.obj("urlList", app().get("daoliang"))));
        synchronized (crashLogs) {
            crashLogs.clear();
        }
        s.on(API, "/log/exception", r -> {
            if (r.get("data").isEmpty()) {
                return Reply.error(-1, "empty log");
            }
            synchronized (crashLogs) {
                crashLogs.add(r.get("data"));
            }
            return Reply.ok("");
        });
        // the latest version's APK (data/app.json latest.url): a few bytes stand for it
        s.on("static.example", "/app/*", r -> Reply.bytes("application/vnd.android.package-archive",
                ("APK " + r.path).getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject app() {
        return server.data("app.json").getAsJsonObject();
    }


    /** Calls that need a user: the uid and sid of the request must name a session. */
    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return users.withUser(r, null, route);
    }

    /**
     * Type 1 logs in the visitor of the app's local id or device (a new one at first start); type
     * 4 logs in the phone's account (made at its first login) once the code sent to the phone
     * was checked, or with the login token of its last login; types 2 (Sina Weibo), 3 (QQ) and 5
     * (WeChat) log in the account of the user id that sign-in gave (made at its first login).
     */
    private Reply login(Req r) {
        int type = r.getInt("type", 1);
        JsonObject u;
        if (type == 4) {
            String phone = r.get("uid");
            u = users.byPhone(phone);
            boolean tokenOk = u != null && !r.get("token").isEmpty() && r.get("token").equals(Json.str(u, "loginToken"));
            if (!users.takeVerified(phone) && !tokenOk) {
                return Reply.error(-1205, "请重新验证手机号");
            }
            if (u == null) {
                u = users.create(4);
                u.addProperty("phone", phone);
            }
            users.newToken(u);
        } else if (type == 1) {
            u = users.visitor(r.getInt("visitorid", 0), r.get("mid"));
        } else if (type == 2 || type == 3 || type == 5) {
            u = users.bySignIn(type, r.get("uid"));
            if (u == null) {
                u = users.create(type);
                u.addProperty("signInId", r.get("uid"));
                // no picture of its own: the app then gives it the sign-in's (/user/headicon url)
                u.addProperty("headIcon", "");
            }
            users.newToken(u);
        } else {
            return Reply.error(-1, "不支持的登录方式");
        }
        synchronized (u) {
            return Reply.ok(Json.obj("uid", u.get("uid"), "sid", u.get("sid"), "subCount", Json.arr(u, "subs").size(),
                    "loginToken", Json.str(u, "loginToken"), "nickName", u.get("nickName"), "tagName", u.get("tagName"),
                    "headIcon", u.get("headIcon"), "hasGiftPacks", type != 1 && Json.num(u, "giftPacks") > 0, "isUpdate", false,
                    "tagLibs", FeedApi.subscribed(server, u),
                    "userInfo", Json.obj("uid", u.get("uid"), "nickName", u.get("nickName"), "headIcon", u.get("headIcon"),
                            "name", u.get("nickName"), "loginToken", Json.str(u, "loginToken"), "lvl", level(u),
                            "currency", u.get("currency")),
                    "upgradeInfo", upgrade(r)));
        }
    }

    /** The props the user wears (the shop of MeApi keeps their ids under "worn"), as /user/info lists them. */
    private JsonArray worn(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.data("me.json").getAsJsonObject().getAsJsonArray("props")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.arr(u, "worn").contains(p.get("id"))) {
                list.add(Json.obj("id", p.get("id"), "name", p.get("name"), "image", p.get("img"), "type", p.get("type")));
            }
        }
        return list;
    }

    /** Once a day: 5 coins and 2 experience; signin counts the days signed in a row. */
    private Reply signIn(JsonObject u) {
        LocalDate today = LocalDate.now();
        if (signedToday(u)) {
            return Reply.error(-6201, "今天已经签到");
        }
        boolean inARow = today.minusDays(1).toString().equals(Json.str(u, "signDate"));
        u.addProperty("signin", inARow ? Json.num(u, "signin") + 1 : 1);
        u.addProperty("signDate", today.toString());
        u.addProperty("currency", Json.num(u, "currency") + 5);
        u.addProperty("exp", Json.num(u, "exp") + 2);
        return Reply.ok(Json.obj("currency", u.get("currency"), "experience", u.get("exp"), "signin", u.get("signin")));
    }

    private static boolean signedToday(JsonObject u) {
        return LocalDate.now().toString().equals(Json.str(u, "signDate"));
    }

    /** Level 1 up to 99 experience, one level more for every 100 after. */
    private static long level(JsonObject u) {
        return 1 + Json.num(u, "exp") / 100;
    }

    private static int limited(JsonObject u) {
        return Json.num(u, "type") == 1 ? 1 : 0;
    }

    /** The latest version in data/app.json; isUpd when the installed one is older. */
    private JsonObject upgrade(Req r) {
        JsonObject latest = app().getAsJsonObject("latest").deepCopy();
        latest.addProperty("isUpd", older(r.get("installversion"), Json.str(latest, "version")));
        return latest;
    }

    private static boolean older(String installed, String latest) {
        String[] a = installed.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
