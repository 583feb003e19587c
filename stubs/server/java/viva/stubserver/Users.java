// Stand-in server for the app's tests and start runner: the accounts, their sessions and the
// per-user state every area keeps in them (seeded from data/users.json).
package viva.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A user is a JSON object: uid, sid, type (1 visitor, 2 Sina Weibo, 3 QQ, 4 phone, 5 WeChat),
 * the profile, and whatever state areas keep per user under keys of their own (FeedApi: "subs").
 * A request names its user with the uid and sid parameters that every app call carries.
 */
public class Users {
    private final Map<Integer, JsonObject> byUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Random random = new Random();
    private final JsonObject seed;
    private int nextUid;

    Users(StubServer server) {
        seed = server.data("users.json").getAsJsonObject();
        nextUid = (int) Json.num(seed, "nextUid");
        for (JsonElement u : seed.getAsJsonArray("users")) {
            byUid.put((int) Json.num(u.getAsJsonObject(), "uid"), u.getAsJsonObject());
        }
    }

    /** The user the request comes from, or null when its uid and sid name no session. */
    public synchronized JsonObject of(Req req) {
        JsonObject u = byUid.get(req.getInt("uid", 0));
        return u != null && Json.str(u, "sid").equals(req.get("sid")) ? u : null;
    }

    /** The account of this uid, or null (for calls that carry the uid but no session). */
    public synchronized JsonObject byUid(int uid) {
        return byUid.get(uid);
    }

    /** The visitor of this local id, else of this device, else a new one. */
    public synchronized JsonObject visitor(int localId, String mid) {
        JsonObject u = byUid.get(localId);
        if (u != null && Json.num(u, "type") == 1) {
            return u;
        }
        for (JsonObject v : byUid.values()) {
            if (Json.num(v, "type") == 1 && Json.str(v, "mid").equals(mid)) {
                return v;
            }
        }
        u = create(1);
        u.addProperty("mid", mid);
        return u;
    }

    /** Every account. */
    public synchronized java.util.List<JsonObject> all() {
        return new java.util.ArrayList<>(byUid.values());
    }

    public synchronized JsonObject byPhone(String phone) {
        for (JsonObject u : byUid.values()) {
            if (Json.num(u, "type") == 4 && Json.str(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The account of a third-party sign-in (type 2, 3 or 5) by the user id it gave, or null. */
    public synchronized JsonObject bySignIn(int type, String id) {
        for (JsonObject u : byUid.values()) {
            if (Json.num(u, "type") == type && Json.str(u, "signInId").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** A new account from the "newUser" template, with its own uid and session. */
    public synchronized JsonObject create(int type) {
        JsonObject u = seed.getAsJsonObject("newUser").deepCopy();
        int uid = nextUid++;
        u.addProperty("uid", uid);
        u.addProperty("type", type);
        u.addProperty("sid", "s" + uid + "-" + Integer.toHexString(random.nextInt()));
        u.addProperty("nickName", Json.str(u, "nickName") + uid);
        byUid.put(uid, u);
        return u;
    }

    /** Whether the account still has the name create() gave it (none of its own yet). */
    public synchronized boolean hasMadeName(JsonObject u) {
        return Json.str(u, "nickName").equals(Json.str(seed.getAsJsonObject("newUser"), "nickName") + Json.num(u, "uid"));
    }

    /** Sends a new login code to the phone: 6 digits, kept until it is used. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    public synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    /** True when code is the one sent to phone; the phone may then log in once. */
    public synchronized boolean checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        verified.add(phone);
        return true;
    }

    /** Whether the phone passed checkCode since its last login; clears that pass. */
    public synchronized boolean takeVerified(String phone) {
        return verified.remove(phone);
    }

    public synchronized String newToken(JsonObject user) {
        String token = "t" + Json.num(user, "uid") + "-" + Integer.toHexString(random.nextInt());
        user.addProperty("loginToken", token);
        return token;
    }

    /** A call that needs a logged-in user. */
    public interface UserRoute {
        Reply handle(JsonObject user) throws Exception;
    }

    /** "Please log in" without a user; else the route, run holding lock (the user's own when null). */
    public Reply withUser(Req r, Object lock, UserRoute route) throws Exception {
        JsonObject u = of(r);
        if (u == null) {
            return Reply.error(-1205, "请先登录");
        }
        synchronized (lock != null ? lock : u) {
            return route.handle(u);
        }
    }
}
