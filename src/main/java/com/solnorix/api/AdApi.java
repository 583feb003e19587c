/*
 * Singleton client for the ad service. It builds a GET URL from the configured endpoint and path,
 * adds appId, uid and any extra parameters, and unwraps the data field of a response whose code is
 * 0. List and map queries decode that data with Gson into AdData objects, and report only checks
 * for success. URL helpers derive image, content and cached media addresses from an AdData.
 * Endpoint, app id and user info live in the one shared instance, so setEndpoint affects every
 * later request from any caller.
 */
package com.solnorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.constant.AdConstant;
import com.solnorix.http.HttpConstant;
import com.solnorix.manager.VideoCacheManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 广告服务接口。地址为 apiEnd + HttpConstant 路径，参数都带 appId 和 uid，GET 请求，应答为
 * {"code":0,"data":...}，code 非 0 视为失败：
 * <ul>
 * <li>/init：本应用全部广告，data 为 AdData 数组</li>
 * <li>/getAd：按 type 或 space 取广告，data 为 AdData 数组</li>
 * <li>/spec：专题广告，参数 specialId，data 为 {广告位类型: AdData 数组}</li>
 * <li>/play、/show、/click：播放、曝光、点击上报，参数 planId、space 等</li>
 * </ul>
 * 须在工作线程中调用请求方法。
 */
public class AdApi {

    /**
     * Connect and read timeout in milliseconds, 5 seconds each.
     */
    private static final int TIME_OUT = 5 * 1000;
    private static AdApi mInstance;
    private Context mContext;
    private String mApiEnd = AdConstant.AdApiEnd.API_ENDPOINT_URL;
    private String mAppId = AdConstant.AdAppIdConstant.AD_APPID_VIVA;
    /**
     * Sent as the uid parameter of every request.
     */
    private String mUserInfo = "";

    private AdApi(Context context) {
        // The application context is kept instead of the passed one, so the singleton holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized AdApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdApi(context);
        }
        return mInstance;
    }

    /**
     * 设置服务地址、应用 id 和用户信息，空值保持原值
     */
    public void setEndpoint(String apiEnd, String appId, String userInfo) {
        if (!StringUtils.getInstance().isNullOrEmpty(apiEnd)) {
            mApiEnd = apiEnd;
        }
        if (!StringUtils.getInstance().isNullOrEmpty(appId)) {
            mAppId = appId;
        }
        // Unlike apiEnd and appId, an empty userInfo is accepted and clears the uid; only null
        // keeps the old value.
        if (userInfo != null) {
            mUserInfo = userInfo;
        }
    }

    /**
     * 素材地址：content.url，没有时为 basePath + content.fileName，都没有为 ""
     */
    private String getContentUrl(AdData adData) {
        if (adData == null || adData.content == null) {
            return "";
        }
        if (!StringUtils.getInstance().isNullOrEmpty(adData.content.url)) {
            return adData.content.url;
        }
        if (StringUtils.getInstance().isNullOrEmpty(adData.content.fileName)
                || StringUtils.getInstance().isNullOrEmpty(adData.basePath)) {
            return "";
        }
        return adData.basePath + adData.content.fileName;
    }

    /**
     * 图片广告的图片地址；视频广告取封面，没有封面为 ""
     */
    public String getImageUrl(AdData adData) {
        // Only MP4 ads take the cover branch; every other style, and a null ad or content, falls
        // through to getContentUrl.
        if (adData != null && adData.content != null && AdConstant.AdStyleCode.MP4.equals(adData.style_code)) {
            String cover = adData.content.cover;
            if (StringUtils.getInstance().isNullOrEmpty(cover)) {
                return "";
            }
            // An absolute cover (starting with http), or a missing basePath, returns the cover
            // unchanged; otherwise basePath is put in front.
            return cover.startsWith("http") || StringUtils.getInstance().isNullOrEmpty(adData.basePath) ? cover : adData.basePath + cover;
        }
        return getContentUrl(adData);
    }

    /**
     * 视频广告的播放地址：已完整缓存到本地时用本地文件，否则用远程地址并开始缓存
     */
    public String getMediaUrl(Context context, AdData adData) {
        String url = getContentUrl(adData);
        if (StringUtils.getInstance().isNullOrEmpty(url)) {
            return "";
        }
        VideoCacheManager cache = new VideoCacheManager();
        cache.setContext(context);
        cache.setMediaPath(url);
        String local = cache.getLocalPath();
        if (local != null) {
            return local;
        }
        cache.saveVideo();
        return url;
    }

    /**
     * 全部广告
     */
    public List<AdData> getAllAds() {
        // Null when the request fails or when data is not a JSON array.
        return parseList(request(HttpConstant.URL_FOR_INIT, null));
    }

    /**
     * 按广告位类型（key 为 "type"）或广告位（key 为 "space"）取广告
     */
    public List<AdData> getAds(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only this one key is added, besides appId and uid.
        params.put(key, value);
        return parseList(request(HttpConstant.URL_FOR_AD, params));
    }

    public HashMap<String, List<AdData>> getSpecialAds(String specialId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("specialId", specialId);
        Object data = request(HttpConstant.URL_FOR_SPEC, params);
        // A failed request gives null, and so does data that is an array or a plain value instead
        // of an object.
        if (!(data instanceof JSONObject)) {
            return null;
        }
        // The object's JSON text is decoded with Gson into lists keyed by ad space type.
        return new Gson().fromJson(data.toString(), new TypeToken<HashMap<String, List<AdData>>>() {
        }.getType());
    }

    /**
     * 上报，返回是否成功
     */
    public boolean report(String path, HashMap<String, String> params) {
        // Success means HTTP 200 and code 0; whether data is present is not checked.
        return request(path, params) != null;
    }

    private List<AdData> parseList(Object data) {
        // Checks the text form: a JSONArray prints starting with '[', so objects and the "" of a
        // missing data field give null.
        if (data == null || !data.toString().startsWith("[")) {
            return null;
        }
        return new Gson().fromJson(data.toString(), new TypeToken<List<AdData>>() {
        }.getType());
    }

    /**
     * 返回应答的 data（JSONObject、JSONArray 或其他值），失败为 null
     */
    private Object request(String path, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(mApiEnd).append(path);
            // path is appended to the endpoint unchanged; if it already has a query, the fixed
            // parameters join with & instead of ?.
            url.append(path.contains("?") ? "&" : "?").append("appId=").append(URLEncoder.encode(mAppId, "UTF-8"))
                    .append("&uid=").append(URLEncoder.encode(mUserInfo, "UTF-8"));
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Keys are sent as they are and values are encoded; a null value is sent as an
                    // empty parameter. HashMap iteration order decides the parameter order.
                    url.append('&').append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // Any status other than 200, including the other 2xx codes, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            // A body that is not a JSON object throws and is caught below, giving null.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A missing code defaults to -1, so it fails like any non-zero code.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            // A missing data field returns "" instead of null, so report still sees success.
            return json.has("data") ? json.get("data") : "";
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including encoding, URL and I/O errors, ends as null after the
            // stack trace is printed.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }
}
