/*
 * Runs one client session against a live-broadcast chat backend. An HTTP login returns a session
 * id, connect opens a STOMP socket that carries it as a SESSION cookie, and room subscriptions and
 * outgoing messages then use that socket. Host addresses live in static fields of
 * VivaPlayerConfigUtil, set by configLiveBroadcast and read by login, connect and
 * requestMessageList. The call order is getInstance, configLiveBroadcast, login, connect with the
 * returned session id, then subscrip, send or subscribeShotSocket, which rely on mStomp, mHeaders
 * and mIsConnected set during connect. disconnect tears the socket down and clears the singleton,
 * so the next getInstance builds a fresh manager.
 */
package com.solnorix.websocket.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import cn.fullstacks.websocket.ListenerSubscription;
import cn.fullstacks.websocket.ListenerWSNetwork;
import cn.fullstacks.websocket.Stomp;
import cn.fullstacks.websocket.Subscription;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.MD5;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.websocket.callbacks.LoginStatus;
import com.solnorix.websocket.callbacks.OnConnectListener;
import com.solnorix.websocket.callbacks.OnLoginListener;
import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.OnReconnectListener;
import com.solnorix.websocket.callbacks.OnSendMessageListener;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.callbacks.SendStatus;
import com.solnorix.websocket.model.Message;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class WebSocketManager {

    /**
     * Created lazily by getInstance and set back to null by disconnect; getWebSocket returns it
     * without ever creating it.
     */
    private static WebSocketManager sInstance;

    /**
     * Static so the static getNetState can use it. The constructor assigns it before getInstance
     * first calls getNetState.
     */
    private static Context mContext;

    //_STOMP
    private Stomp mStomp;
    /**
     * Current room subscription. subscrip replaces it and unsubscribes the old one on a worker
     * thread, and disconnect unsubscribes it. Shot subscriptions are never stored here.
     */
    private Subscription mSubscription;
    /**
     * Built by connect with the session cookie and reused as the headers of every send, so send
     * depends on connect having run.
     */
    private Map<String, String> mHeaders;

    /**
     * Invoked only from reconnect and cleared by disconnect.
     */
    private OnReconnectListener mReconnectListener;

    /**
     * Created once in getInstance and shared by both subscription callbacks and by history
     * parsing.
     */
    private static Gson mGson;

    //连通
    private boolean mIsConnected = false;

    /**
     * A Handler built without a Looper binds to the thread that constructs the manager. The
     * 15-second connect timeout therefore runs there, so the first getInstance call must come from
     * a thread that has a Looper.
     */
    private Handler mHandler = new Handler();

    //上一条消息，过滤连续一样的消息
    private Message mLastMessage = null;

    //上一条飞屏消息的数据
    private Message mLastShotMessage = null;

    /**
     * Keeping the application context means the static field does not hold on to the caller's
     * Activity or Service.
     */
    private WebSocketManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setReconnectListener(OnReconnectListener reconnectListener) {
        mReconnectListener = reconnectListener;
    }

    /**
     * The context only matters on the first call; later calls ignore it. Every call also refreshes
     * mLastNetState, which reconnect compares against.
     */
    public static WebSocketManager getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new WebSocketManager(context);
        }

        if (mGson == null) {
            mGson = new Gson();
        }

        VivaPlayerConfigUtil.mLastNetState = getNetState();

        return sInstance;
    }

    /**
     * Must run before login and connect. login reports PARAM_INVALID and connect silently does
     * nothing while their host is empty.
     */
    public void configLiveBroadcast(String loginHost, String roomHost, String imHost, String barrageHost) {
        VivaPlayerConfigUtil.mLiveBroadcastLoginHost = loginHost;
        VivaPlayerConfigUtil.mLiveBroadcastRoomHost = roomHost;
        VivaPlayerConfigUtil.mLiveBroadcastIMHost = imHost;
        VivaPlayerConfigUtil.mLiveBroadcastBarrageHost = barrageHost;
        VivaPlayerInstance.setBarrageHost(barrageHost);
    }

    /**
     * Validates its input, posts a JSON body to the login host in the background and hands the
     * sessionId from the reply to the listener on the main thread. A missing loginToken is
     * replaced by a token from encodeAppToken.
     */
    public void login(final String userId, final String appId, final String version, final String loginToken, final OnLoginListener listener) {

        if (StringUtils.getInstance().isNullOrEmpty(userId)
                || StringUtils.getInstance().isNullOrEmpty(appId)
                || StringUtils.getInstance().isNullOrEmpty(version)
                || StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastLoginHost)
                ) {

            if (listener != null) {
                listener.onFail(LoginStatus.PARAM_INVALID);
            }

            return;
        }

        if (!NetworkUtils.isNetworkAvailable(mContext)) {

            if (listener != null) {
                listener.onFail(LoginStatus.NETWORK_UNAVAILABLE);
                return;
            }
        }

        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Stays empty if building or sending the request throws, and onPostExecute then
                // reports NORMAL_INVALID.
                String response = "";

                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userId", userId);
                    jsonObject.put("appId", appId);

                    if (!StringUtils.getInstance().isNullOrEmpty(loginToken)) {
                        jsonObject.put("token", loginToken);
                    } else {
                        // trim removes the line break that Base64.DEFAULT adds at the end of its
                        // output.
                        jsonObject.put("token", encodeAppToken().trim().toString());
                    }

                    jsonObject.put("version", version);

                    response = CustomeHttpClient.sendHttpRequestByHttpClientPost(VivaPlayerConfigUtil.mLiveBroadcastLoginHost, jsonObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(String s) {

                if (!StringUtils.getInstance().isNullOrEmpty(s)) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getString throws when the key is absent, and the catch below turns that
                        // into NORMAL_INVALID, the same as an empty sessionId.
                        String sessionId = jsonObject.getString("sessionId");

                        if (!StringUtils.getInstance().isNullOrEmpty(sessionId)) {
                            if (listener != null) {
                                listener.onSuccess(sessionId);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFail(LoginStatus.NORMAL_INVALID);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFail(LoginStatus.NORMAL_INVALID);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(LoginStatus.NORMAL_INVALID);
                    }
                }
            }
        }.execute();
    }

    /**
     * Does the work on a new thread and reports through the listener. With an empty session id or
     * room host it returns without calling the listener at all.
     */
    public void connect(final String sessionId, final OnConnectListener listener) {

        if (StringUtils.getInstance().isNullOrEmpty(sessionId)
                || StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastRoomHost)) {

            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Reset first so the timeout below judges this attempt and not an earlier
                // connection.
                mIsConnected = false;

                mHeaders = new HashMap<>();
                mHeaders.put("Cookie", "SESSION=" + sessionId);

                mStomp = new Stomp(VivaPlayerConfigUtil.mLiveBroadcastRoomHost, mHeaders, new ListenerWSNetwork() {

                    @Override
                    public void onState(int status) {

                        // The status codes come from the library. 1 marks the socket connected, 3
                        // and 4 both report a disconnect, and any other value is ignored.
                        switch (status) {

                            case 1:

                                mIsConnected = true;
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                break;

                            case 4:
                            case 3:

                                if (listener != null) {
                                    listener.onDisconnect();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });

                // The socket state is reported through onState above, not through a return value.
                mStomp.connect();

                //15s超时，触发连接失败
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // onFail fires only if status 1 never arrived within 15000 ms. Cases 3 and
                        // 4 leave mIsConnected true, so a connection that opened and then dropped
                        // gets onDisconnect but no onFail.
                        if (!mIsConnected) {
                            if (listener != null) {
                                listener.onFail();
                            }
                        }
                    }
                }, 15 * 1000);
            }
        });

        thread.start();
    }

    /**
     * Builds the plaintext as the current time in milliseconds followed by MD5.encode of that same
     * string. It encrypts this with DES under a key made from a fixed literal and returns the
     * ciphertext as Base64. Any exception leaves the result as an empty string.
     */
    private String encodeAppToken() {

        String time = String.valueOf(System.currentTimeMillis());
        String strTargetToEncode = time + MD5.encode(time);

        String strFinalToken = "";
        try {

            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec("CHANGEME".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            byte byteCiphertext[] = cipher.doFinal(strTargetToEncode.getBytes());

            strFinalToken = Base64.encodeToString(byteCiphertext, Base64.DEFAULT);

            if (StringUtils.getInstance().isNullOrEmpty(strFinalToken)) {
                strFinalToken = "";
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return strFinalToken;
    }

    /**
     * Needs a nonzero roomId, a listener and a socket from connect, and otherwise returns
     * silently. It listens on /topic/chat/room/<roomId>, for example /topic/chat/room/12.
     */
    public void subscrip(int roomId, final OnSubscriptionListener listener) {

        if (roomId == 0) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (mStomp == null) {
            return;
        }

        // The old subscription is captured before the field is overwritten, so the worker thread
        // unsubscribes that one and not the new one.
        final Subscription previous = mSubscription;
        mSubscription = new Subscription(
                String.format("/topic/chat/room/%s", roomId),
                new ListenerSubscription() {

                    @Override
                    public void onMessage(final Map<String, String> headers, final String body) {

                        // An empty frame reaches the listener as null, while a body that parses to
                        // null is dropped silently.
                        if (StringUtils.getInstance().isNullOrEmpty(body)) {
                            listener.onMessage(null);
                            return;
                        }

                        try {

                            Message currMessage = mGson.fromJson(body, new TypeToken<Message>() {
                            }.getType());

                            if (currMessage == null) {
                                return;
                            }

                            //连续两条一样的消息过滤
                            if (mLastMessage != null
                                    && currMessage.equals(mLastMessage)) {
                                // Only a repeat of the immediately preceding message is dropped,
                                // as judged by Message.equals. The same message after a different
                                // one is delivered again.
                                return;
                            }

                            // The reference is updated only after the filter passes, so the
                            // comparison is always against the last delivered message.
                            mLastMessage = currMessage;

                            listener.onMessage(currMessage);

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onMessage(null);
                        }
                    }
                });

        // Runs the unsubscribe and subscribe library calls on their own thread so the caller is
        // not blocked.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (previous != null
                        && !StringUtils.getInstance().isNullOrEmpty(previous.getId())) {
                    mStomp.unsubscribe(previous.getId());
                }
                mStomp.subscribe(mSubscription);
            }
        });

        thread.start();
    }

    /**
     * Fetches history from the IM host. With roomId 12, roomType "live", lastId 0, limit 20 and
     * delete false the URL is <IMHost>/12/message?roomType=live&limit=20&deleted=false. A nonzero
     * lastId adds &lastId=<lastId> after roomType.
     */
    public void requestMessageList(final Context context, final int roomId, final String roomType, final int lastId, final int limit, final boolean delete, final OnMessageRequestListener listener) {

        if (context == null
                || roomId == 0
                || StringUtils.getInstance().isNullOrEmpty(roomType)) {

            if (listener != null) {
                listener.onFail(RequestStatus.PARAM_INVALID);
            }

            return;
        }

        // Checks the stored application context, not the context passed in.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {

            if (listener != null) {
                listener.onFail(RequestStatus.NETWORK_UNAVAILABLE);
                return;
            }
        }

        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String response = "";

                try {

                    if (lastId != 0) {

                        final String format = VivaPlayerConfigUtil.mLiveBroadcastIMHost + "/%s/message?roomType=%s&lastId=%d&limit=%d&deleted=%b";
                        final String url = String.format(format, roomId, roomType, lastId, limit, delete);

                        response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, url, null, null);
                    } else {
                        final String format = VivaPlayerConfigUtil.mLiveBroadcastIMHost + "/%s/message?roomType=%s&limit=%d&deleted=%b";
                        final String url = String.format(format, roomId, roomType, limit, delete);

                        response = CustomeHttpClient.sendHttpRequestByHttpClientGet(context, url, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(String s) {

                // An empty response, including one left empty by an exception, is reported as
                // EMPTY. A parse failure gives NORMAL_INVALID and an empty list gives EMPTY.
                if (!StringUtils.getInstance().isNullOrEmpty(s)) {

                    try {
                        final List<Message> messages = mGson.fromJson(s, new TypeToken<List<Message>>() {
                        }.getType());

                        if (messages != null
                                && messages.size() != 0) {
                            listener.onSuccess(messages);
                        } else {
                            if (listener != null) {
                                listener.onFail(RequestStatus.EMPTY);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                        if (listener != null) {
                            listener.onFail(RequestStatus.NORMAL_INVALID);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(RequestStatus.EMPTY);
                    }
                }
            }
        }.execute();
    }

    /**
     * Needs a listener, a network, a nonzero roomId and either text or an image stream. It
     * publishes a JSON frame to /app/chat/room/message over the socket opened by connect.
     */
    public void send(final int roomId,
                     final String content,
                     final Message message,
                     final InputStream inputStream,
                     final OnSendMessageListener listener,
                     final VivaOnAirVideo vivaVideoWork) {

        if (listener == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            listener.onFail(SendStatus.NETWORK_UNAVAILABLE);
            return;
        }

        if (roomId == 0) {
            listener.onFail(SendStatus.PARAM_INVALID);
            return;
        }

        if (StringUtils.getInstance().isNullOrEmpty(content) && inputStream == null) {
            listener.onFail(SendStatus.PARAM_INVALID);
            return;
        }

        new AsyncTask<String, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {

                boolean result = false;

                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("roomId", roomId);
                    jsonObject.put("content", content);

                    // The player position is attached only when the video's status is exactly
                    // "STOPPED".
                    if (vivaVideoWork != null &&
                            "STOPPED".equals(vivaVideoWork.videoStatus)) {
                        int position = VivaPlayerInstance.getCurrentPosition();
                        jsonObject.put("position", position);
                    }

                    String image = "";

                    // If the stream cannot be decoded, image stays empty and the message is still
                    // sent.
                    if (inputStream != null) {

                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                        if (bitmap != null) {
                            image = ImageUtils.bitmapToString(bitmap);
                        }
                    }

                    // The image key is always present and is an empty string when there is no
                    // picture.
                    jsonObject.put("image", image);

                    // A reply reference is added only for a message with a positive id, as {"id":
                    // <id>} under refer.
                    if (message != null
                            && message.id > 0) {

                        JSONObject refer = new JSONObject();
                        refer.put("id", message.id);

                        jsonObject.put("refer", refer);
                    }

                    // An exception here, including one from a socket that was never opened, is
                    // caught below and leaves result false, which becomes NORMAL_INVALID.
                    mStomp.send("/app/chat/room/message", mHeaders, jsonObject.toString());

                    result = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Integer carries the boolean outcome to onPostExecute: 1 for success, 0 for
                // failure.
                return result == true ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {

                if (integer == 0) {
                    listener.onFail(SendStatus.NORMAL_INVALID);
                } else {
                    listener.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * Unsubscribes the room topic before closing the socket, then clears the session state and the
     * singleton. Callers still holding this instance see a null mStomp, so subscrip returns early.
     * Shot subscriptions are not unsubscribed individually.
     */
    public void disconnect() {
        try {

            if (mStomp != null) {

                if (mSubscription != null
                        && !StringUtils.getInstance().isNullOrEmpty(mSubscription.getId())) {
                    mStomp.unsubscribe(mSubscription.getId());
                }

                mStomp.disconnect();
                mStomp = null;
            }

            if (mLastMessage != null) {
                mLastMessage = null;
            }

            mIsConnected = false;

            sInstance = null;

            mReconnectListener = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WebSocketManager getWebSocket(){
        return sInstance;
    }

    /**
     * Offline, it records "NONE" and returns. Online, it fires onReconnect only when the recorded
     * state is "NONE". This path does not change the recorded state, so every online call fires
     * again until getInstance records WIFI or CELLAR.
     */
    public void reconnect() {

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            VivaPlayerConfigUtil.mLastNetState = "NONE";
            return;
        }

        String net = AppConfigUtils.getNet(mContext);

        if (StringUtils.getInstance().isNullOrEmpty(net)) {
            VivaPlayerConfigUtil.mLastNetState = "NONE";
            return;
        }

        if (!VivaPlayerConfigUtil.mLastNetState.equals("NONE")) {
            return;
        }

        if (mReconnectListener != null) {
            mReconnectListener.onReconnect();
        }
    }

    /**
     * Returns "NONE" when there is no network or AppConfigUtils.getNet is empty. It returns "WIFI"
     * only for exactly "WIFI" and "CELLAR" for any other non-empty value.
     */
    private static String getNetState() {

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return "NONE";
        }

        String net = AppConfigUtils.getNet(mContext);

        if (StringUtils.getInstance().isNullOrEmpty(net)) {
            return "NONE";
        }

        if (net.equals("WIFI")) {
            return "WIFI";
        }

        return "CELLAR";
    }

    public String getLiveBroadcastBarrageHost() {
        return VivaPlayerConfigUtil.mLiveBroadcastBarrageHost;
    }

    /**
     * Returns silently until connect has seen status 1. With roomId 12 and position 3000 it
     * subscribes to /topic/chat/room/12?start=3000. The subscription is kept only locally, so
     * subscrip never replaces it and disconnect never unsubscribes it by id.
     */
    public void subscribeShotSocket(int roomId, long position, final OnSubscriptionListener listener) {

        if (!mIsConnected) {
            return;
        }

        final String format = "/topic/chat/room/%s?start=%s";
        final String destination = String.format(format, roomId, position);

        final Subscription subscription = new Subscription(destination, new ListenerSubscription() {
            @Override
            public void onMessage(Map<String, String> headers, String body) {
                if (StringUtils.getInstance().isNullOrEmpty(body)) {
                    listener.onMessage(null);
                    return;
                }

                try {

                    Message currMessage = mGson.fromJson(body, new TypeToken<Message>() {
                    }.getType());

                    if (currMessage == null) {
                        return;
                    }

                    // Only messages whose type is exactly "MESSAGE" get through. Untyped messages
                    // are dropped without notifying the listener.
                    if (StringUtils.getInstance().isNullOrEmpty(currMessage.type)
                            || !currMessage.type.equals("MESSAGE")) {
                        return;
                    }

                    //连续两条一样的消息过滤
                    if (mLastShotMessage != null
                            && currMessage.equals(mLastShotMessage)) {
                        return;
                    }

                    // Deduplication here uses its own field, so this stream and the room
                    // subscription never suppress each other's messages.
                    mLastShotMessage = currMessage;

                    listener.onMessage(currMessage);

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onMessage(null);
                }
            }
        });

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No null check on mStomp here; the mIsConnected guard above is the only
                // precondition.
                mStomp.subscribe(subscription);
            }
        });

        thread.start();
    }
}
