// Stand-in server for the app's tests and start runner: WeChat's sign-in web API (WXUtil.linkedWX,
// over HTTPS): a login code, good once, buys an access token for the phone's WeChat user
// (data/wechat.json); /userinfo answers that user's profile for the token with its openid.
package viva.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatApi implements Area {
    static final String HOST = "api.weixin.qq.com";
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    /** The openid each access token was given for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer s) {
        s.on(HOST, "/sns/oauth2/access_token", r -> {
            if (!"authorization_code".equals(r.get("grant_type")) || r.get("code").isEmpty() || !usedCodes.add(r.get("code"))) {
                return Reply.json(Json.obj("errcode", 40029, "errmsg", "invalid code"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String openid = Json.str(user(s), "openid");
            tokens.put(token, openid);
            return Reply.json(Json.obj("access_token", token, "expires_in", 7200, "refresh_token",
                    UUID.randomUUID().toString().replace("-", ""), "openid", openid, "scope", "snsapi_userinfo"));
        });
        s.on(HOST, "/sns/userinfo", r -> r.get("openid").equals(tokens.get(r.get("access_token")))
                ? Reply.json(user(s)) : Reply.json(Json.obj("errcode", 40001, "errmsg", "invalid access_token")));
    }

    private static JsonObject user(StubServer s) {
        return s.data("wechat.json").getAsJsonObject().getAsJsonObject("user");
    }
}
