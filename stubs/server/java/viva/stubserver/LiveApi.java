// Stand-in server for the app's tests and start runner: the live rooms (HttpHelper getLiveDetail)
// and their chat (WebSocketManager), the recording verify code (URL_ALI_LIVE_RECORD): the chat login and message history over HTTP, and a small
// STOMP broker on a websocket (Java-WebSocket) for the rooms, from data/live.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveApi implements Area {
    static final String CHAT = "/live/chat";
    /** The broker of the last start: a new start closes it first, so the port is free again. */
    private static Broker broker;
    private StubServer server;

    @Override
    public synchronized void register(StubServer s) {
        server = s;
        s.on(CoreApi.API, "/live/detail", r -> {
            JsonObject live = live(r.get("id"));
            if (live == null) {
                return Reply.ok(Json.obj("isFeed", 0));
            }
            JsonObject o = live.deepCopy();
            String base = "http://" + CoreApi.API + CHAT;
            o.addProperty("liveBroadcastLoginHost", base + "/login");
            o.addProperty("liveBroadcastRoomHost", "ws://" + CoreApi.API + ":" + Json.num(data(), "chatPort") + CHAT);
            o.addProperty("liveBroadcastIMHost", base + "/rooms");
            o.addProperty("liveBroadcastBarrageHost", base + "/barrage");
            return Reply.ok(o);
        });
        // a chat session for the app user with a room's chat token (plain JSON answer); the session
        // names the user and is signed, so a restarted broker still takes it
        s.on(CoreApi.API, CHAT + "/login", r -> {
            JsonObject in = JsonParser.parseString(r.text()).getAsJsonObject();
            String uid = Json.str(in, "userId");
            return uid.matches("\\d+") && session(uid, Json.str(in, "token")) != null
                    ? Reply.json(Json.obj("sessionId", session(uid, Json.str(in, "token")))) : Reply.status(403);
        });
        // /rooms/ID/message?roomType=&limit=&lastId=: newest first, older than lastId
        s.on(CoreApi.API, CHAT + "/rooms/*", r -> {
            int room = Integer.parseInt(r.path.split("/")[4]);
            long lastId = r.getLong("lastId", 0);
            JsonArray page = new JsonArray();
            synchronized (data()) {
                JsonArray all = data().getAsJsonArray("messages");
                for (int i = all.size() - 1; i >= 0 && page.size() < r.getInt("limit", 20); i--) {
                    JsonObject m = all.get(i).getAsJsonObject();
                    if (Json.num(m, "roomId") == room && Json.str(m, "location").equals(r.get("roomType"))
                            && (lastId == 0 || Json.num(m, "id") < lastId)) {
                        JsonObject h = m.deepCopy();
                        h.addProperty("history", true);
                        page.add(h);
                    }
                }
            }
            return Reply.json(page);
        });
        // the verify code of a live recording (URL_ALI_LIVE_RECORD): the push address, in the app's own format
        s.on(CoreApi.API, "/live/record", r -> {
            for (JsonElement e : data().getAsJsonArray("recordKeys")) {
                JsonObject k = e.getAsJsonObject();
                if (Json.str(k, "key").equals(r.get("key"))) {
                    return Reply.json(Json.obj("code", 0, "message", "", "data", Json.obj("livePushUrl", k.get("livePushUrl"))));
                }
            }
            return Reply.json(Json.obj("code", -1, "message", "密钥无效"));
        });
        if (broker != null) {
            try {
                broker.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        broker = new Broker(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), (int) Json.num(data(), "chatPort")));
        broker.start();
    }

    private JsonObject data() {
        return server.data("live.json").getAsJsonObject();
    }

    private JsonObject live(String id) {
        for (JsonElement e : data().getAsJsonArray("lives")) {
            if (Json.str(e.getAsJsonObject(), "liveId").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The session of uid in the room of chatToken: "chat-UID-SIGN"; null for no room's token. */
    private String session(String uid, String chatToken) {
        for (JsonElement e : data().getAsJsonArray("lives")) {
            String token = Json.str(e.getAsJsonObject(), "chatToken");
            if (!token.isEmpty() && token.equals(chatToken)) {
                return "chat-" + uid + "-" + Integer.toHexString((uid + "/" + token).hashCode());
            }
        }
        return null;
    }

    /** The chat user of a session, or null when no room signed it. */
    private JsonObject userOf(String session) {
        String[] f = session.split("-");
        if (f.length == 3 && f[1].matches("\\d+")) {
            for (JsonElement e : data().getAsJsonArray("lives")) {
                if (session.equals(session(f[1], Json.str(e.getAsJsonObject(), "chatToken")))) {
                    return user(f[1]);
                }
            }
        }
        return null;
    }

    private JsonObject user(String uid) {
        JsonObject u = Json.obj("userId", uid, "name", "读者" + uid, "role", "GENERAL", "status", 2);
        for (JsonElement e : server.data("users.json").getAsJsonObject().getAsJsonArray("users")) {
            if (Json.str(e.getAsJsonObject(), "uid").equals(uid)) {
                u.add("name", e.getAsJsonObject().get("nickName"));
            }
        }
        return u;
    }

    /** STOMP frames: CONNECT, SUBSCRIBE /topic/chat/room/ID, UNSUBSCRIBE, SEND to /app/chat/room/message, DISCONNECT. */
    class Broker extends WebSocketServer {
        /** Per connection: its chat user and its subscriptions (id -> room). */
        private final Map<WebSocket, JsonObject> users = new ConcurrentHashMap<>();
        private final Map<WebSocket, Map<String, Integer>> subs = new ConcurrentHashMap<>();

        Broker(InetSocketAddress at) {
            super(at);
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String cookie = handshake.getFieldValue("Cookie");
            JsonObject u = cookie.startsWith("SESSION=") ? userOf(cookie.substring(8)) : null;
            if (u == null) {
                conn.close(1008, "no session");
                return;
            }
            users.put(conn, u);
            subs.put(conn, new ConcurrentHashMap<>());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            for (String frame : text.split("\u0000")) {
                frame = frame.replaceFirst("^[\r\n]+", "");
                if (!frame.isEmpty() && users.containsKey(conn)) {
                    onFrame(conn, frame);
                }
            }
        }

        private void onFrame(WebSocket conn, String frame) {
            int end = frame.indexOf("\n\n");
            String[] lines = (end < 0 ? frame : frame.substring(0, end)).split("\r?\n");
            String body = end < 0 ? "" : frame.substring(end + 2);
            Map<String, String> h = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    h.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1).replace("\\c", ":"));
                }
            }
            String dest = String.valueOf(h.get("destination"));
            switch (lines[0].trim()) {
                case "CONNECT":
                case "STOMP":
                    conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
                    break;
                case "SUBSCRIBE":
                    if (dest.matches("/topic/chat/room/\\d+")) {
                        subs.get(conn).put(h.get("id"), Integer.parseInt(dest.substring(dest.lastIndexOf('/') + 1)));
                    }
                    break;
                case "UNSUBSCRIBE":
                    subs.get(conn).remove(String.valueOf(h.get("id")));
                    break;
                case "SEND":
                    if ("/app/chat/room/message".equals(dest)) {
                        post(users.get(conn), JsonParser.parseString(body).getAsJsonObject());
                    }
                    break;
                case "DISCONNECT":
                    conn.close();
                    break;
                default:
                    conn.send("ERROR\nmessage:unknown frame\n\n\u0000");
            }
        }

        /** Stores a chat message and sends it to every subscriber of its room. */
        private void post(JsonObject user, JsonObject in) {
            int room = (int) Json.num(in, "roomId");
            JsonObject m;
            synchronized (data()) {
                JsonArray all = data().getAsJsonArray("messages");
                long id = all.size() == 0 ? 1 : Json.num(all.get(all.size() - 1).getAsJsonObject(), "id") + 1;
                m = Json.obj("id", id, "roomId", room, "type", "MESSAGE", "location", "CHAT", "content", Json.str(in, "content"),
                        "image", Json.str(in, "image"), "time", System.currentTimeMillis(), "user", user);
                if (in.has("refer")) {
                    m.add("refer", in.get("refer"));
                }
                all.add(m);
            }
            for (Map.Entry<WebSocket, Map<String, Integer>> c : subs.entrySet()) {
                for (Map.Entry<String, Integer> sub : c.getValue().entrySet()) {
                    if (sub.getValue() == room && c.getKey().isOpen()) {
                        c.getKey().send("MESSAGE\nsubscription:" + sub.getKey() + "\ndestination:/topic/chat/room/" + room
                                + "\nmessage-id:" + Json.num(m, "id") + "\ncontent-type:application/json\n\n" + Json.text(m) + "\u0000");
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            users.remove(conn);
            subs.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                System.err.println("live chat broker: " + ex);
            }
        }

        @Override
        public void onStart() {
        }
    }
}
