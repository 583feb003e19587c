package cn.fullstacks.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cn.fullstacks STOMP websocket client: a small working STOMP 1.2 client over a
 * Java-WebSocket connection. The given headers go with the websocket handshake (e.g. the session
 * cookie). The state listener hears CONNECTED once the broker answers CONNECT, and one of
 * DISCONNECTED_FROM_OTHER or CONNECTION_ERROR when the link is lost; a disconnect() asked for by
 * the app is not reported.
 */
public class Stomp {

    public static final int CONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int DISCONNECTED_FROM_OTHER = 3;
    public static final int CONNECTION_ERROR = 4;

    private final ListenerWSNetwork mListener;
    private final WebSocketClient mSocket;
    private final Map<String, Subscription> mSubscriptions = new ConcurrentHashMap<String, Subscription>();
    private int mSubscriptionCount = 0;
    private volatile boolean mConnected = false;
    private volatile boolean mClosed = false;

    public Stomp(String url, Map<String, String> headers, ListenerWSNetwork listener) {
        mListener = listener;
        // http(s) addresses are the same endpoint reached as ws(s)
        String wsUrl = url.replaceFirst("^http", "ws");
        mSocket = new WebSocketClient(URI.create(wsUrl), headers == null ? new HashMap<String, String>() : headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Map<String, String> connect = new HashMap<String, String>();
                connect.put("accept-version", "1.1,1.2");
                connect.put("host", getURI().getHost());
                connect.put("heart-beat", "0,0");
                send(frame("CONNECT", connect, null));
            }

            @Override
            public void onMessage(String message) {
                // one websocket message may hold several frames; bare EOLs are heart-beats
                for (String frame : message.split("\u0000")) {
                    String trimmed = frame.replaceFirst("^[\r\n]+", "");
                    if (trimmed.length() > 0) {
                        onFrame(trimmed);
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                lost(DISCONNECTED_FROM_OTHER);
            }

            @Override
            public void onError(Exception ex) {
                lost(CONNECTION_ERROR);
            }
        };
    }

    public void connect() {
        report(CONNECTING);
        mSocket.connect();
    }

    public void disconnect() {
        mClosed = true;
        if (mConnected) {
            mSocket.send(frame("DISCONNECT", new HashMap<String, String>(), null));
        }
        mConnected = false;
        mSocket.close();
    }

    /**
     * Sent at once when connected, otherwise when the broker answers CONNECT.
     */
    public void subscribe(Subscription subscription) {
        String id;
        synchronized (this) {
            id = "sub-" + (mSubscriptionCount++);
        }
        subscription.setId(id);
        mSubscriptions.put(id, subscription);
        if (mConnected) {
            sendSubscribe(subscription);
        }
    }

    public void unsubscribe(String id) {
        if (mSubscriptions.remove(id) != null && mConnected) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("id", id);
            mSocket.send(frame("UNSUBSCRIBE", headers, null));
        }
    }

    /**
     * Throws when the connection is not open.
     */
    public void send(String destination, Map<String, String> headers, String body) {
        Map<String, String> all = new HashMap<String, String>();
        if (headers != null) {
            all.putAll(headers);
        }
        all.put("destination", destination);
        mSocket.send(frame("SEND", all, body));
    }

    private void sendSubscribe(Subscription subscription) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("id", subscription.getId());
        headers.put("destination", subscription.getDestination());
        headers.put("ack", "auto");
        mSocket.send(frame("SUBSCRIBE", headers, null));
    }

    private void onFrame(String text) {
        int end = text.indexOf("\n\n");
        String head = end < 0 ? text : text.substring(0, end);
        String body = end < 0 ? "" : text.substring(end + 2);
        String[] lines = head.split("\r?\n");
        String command = lines[0].trim();
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // the first of repeated headers wins
            if (colon > 0 && !headers.containsKey(unescape(lines[i].substring(0, colon)))) {
                headers.put(unescape(lines[i].substring(0, colon)), unescape(lines[i].substring(colon + 1)));
            }
        }
        if ("CONNECTED".equals(command)) {
            mConnected = true;
            for (Subscription subscription : mSubscriptions.values()) {
                sendSubscribe(subscription);
            }
            report(CONNECTED);
        } else if ("MESSAGE".equals(command)) {
            Subscription subscription = mSubscriptions.get(String.valueOf(headers.get("subscription")));
            if (subscription != null && subscription.getCallback() != null) {
                subscription.getCallback().onMessage(headers, body);
            }
        } else if ("ERROR".equals(command)) {
            lost(CONNECTION_ERROR);
            mSocket.close();
        }
    }

    /**
     * Reports a lost link once, and never after the app's own disconnect.
     */
    private synchronized void lost(int state) {
        mConnected = false;
        if (!mClosed) {
            mClosed = true;
            report(state);
        }
    }

    private void report(int state) {
        if (mListener != null) {
            mListener.onState(state);
        }
    }

    private static String frame(String command, Map<String, String> headers, String body) {
        StringBuilder sb = new StringBuilder(command).append('\n');
        // CONNECT headers are sent unescaped
        boolean raw = "CONNECT".equals(command);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(raw ? header.getKey() : escape(header.getKey())).append(':')
                    .append(raw ? header.getValue() : escape(header.getValue())).append('\n');
        }
        sb.append('\n');
        if (body != null) {
            sb.append(body);
        }
        return sb.append('\u0000').toString();
    }

    private static String escape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
