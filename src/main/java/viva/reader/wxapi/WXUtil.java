/*
 * Supplies the WeChat API object and finishes a login once WeChat returns an authorization code.
 * linkedWX works on its own thread: it reuses the token and open id kept in
 * VivaApplication.config, or exchanges the code for new ones and stores them. It then fetches the
 * user's profile with them and posts either the result or an error to the caller's Handler. get
 * performs each blocking HTTP GET and parses the body as JSON.
 */
package viva.reader.wxapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import viva.reader.Config;
import viva.reader.app.VivaApplication;

/**
 * 微信登录：取微信接口，用授权 code 换 token（存入 Config）再取用户信息
 */
public class WXUtil {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_API_HOST = "https://api.weixin.qq.com/sns";

    public static String getWechatAPP_ID() {
        return APP_ID;
    }

    public static IWXAPI getWechatAPI(Context context) {
        // Each call creates a new API object and registers the app id with it before returning it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 在后台线程用 code 换 token（useStoredToken 为 true 且已保存 token 时直接用保存的），再取用户信息。
     * 成功时向 handler 发 Config.WX_PARSE_USERINFO_FINISH，obj 为 WXUserInfo；失败发 WX_PARSE_USERINFO_ERRO
     */
    public static void linkedWX(final String code, final Handler handler, final boolean useStoredToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXUserInfo info = new WXUserInfo();
                try {
                    // The stored pair is used only when useStoredToken is set and both the token
                    // and the open id are non-empty. Otherwise the code is encoded into the
                    // exchange request, and URLEncoder.encode throws on a null code, which ends in
                    // the error message.
                    if (useStoredToken && !TextUtils.isEmpty(VivaApplication.config.getWxAccessToken())
                            && !TextUtils.isEmpty(VivaApplication.config.getWxOpenId())) {
                        info.access_token = VivaApplication.config.getWxAccessToken();
                        info.openid = VivaApplication.config.getWxOpenId();
                    } else {
                        JSONObject token = get(WX_API_HOST + "/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                                + "&code=" + URLEncoder.encode(code, "UTF-8") + "&grant_type=authorization_code");
                        // getString throws when the answer lacks access_token or openid, as an
                        // error reply does, so that case ends in WX_PARSE_USERINFO_ERRO. The
                        // optional fields default to 0 and an empty string.
                        info.access_token = token.getString("access_token");
                        info.openid = token.getString("openid");
                        info.expires_in = token.optLong("expires_in");
                        info.refresh_token = token.optString("refresh_token");
                        // Saving the pair here lets a later call with useStoredToken skip the
                        // exchange.
                        VivaApplication.config.setWxAccessToken(info.access_token);
                        VivaApplication.config.setWxOpenId(info.openid);
                    }
                    JSONObject user = get(WX_API_HOST + "/userinfo?access_token=" + URLEncoder.encode(info.access_token, "UTF-8")
                            + "&openid=" + URLEncoder.encode(info.openid, "UTF-8"));
                    info.nickName = user.getString("nickname");
                    info.headImgUrl = user.optString("headimgurl");
                    // The result goes through the Handler because this runs off the caller's
                    // thread; the message carries the info as obj.
                    handler.obtainMessage(Config.WX_PARSE_USERINFO_FINISH, info).sendToTarget();
                } catch (Exception e) {
                    // Every failure of network, JSON or encoding ends the same way, in one empty
                    // error message.
                    e.printStackTrace();
                    handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
                }
            }
        }).start();
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading are each limited to 10 seconds, so a stalled host ends in an
        // exception instead of a hung thread.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        try {
            // HttpURLConnection.getInputStream throws on an HTTP error status, so only a success
            // body reaches the JSON parser.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Releases the connection whether the read succeeds or throws.
            conn.disconnect();
        }
    }

    /**
     * 微信授权得到的用户信息
     */
    public static class WXUserInfo {
        public String openid;
        public String access_token;
        public long expires_in;
        public String refresh_token;
        public String nickName;
        public String headImgUrl;

        @Override
        public String toString() {
            // Leaves access_token and refresh_token out of the text.
            return "WXUserInfo{openid=" + openid + ", nickName=" + nickName + ", headImgUrl=" + headImgUrl + "}";
        }
    }
}
