/*
 * Issues HTTP GET and POST requests for JSON replies, keeps a file-backed copy of each reply, and
 * builds the form-style parameter strings the requests send. getGetResult and getPostResult first
 * derive a cache key with getCacheId. When asked, they answer from the stored copy; otherwise they
 * fetch raw bytes through getHttpData and hand them to processResponse, which parses them and
 * saves them under the key. Any fetch or parse failure becomes the object from errorResult instead
 * of an exception. The static build and add methods read login, device and app settings to
 * assemble the query strings that callers pass as URLs or POST bodies.
 */
package viva.reader.network;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.BytesUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.NetHelper;
import viva.reader.util.StringUtils;

public class HttpReq {
    /**
     * Used only by getHttpData to open the connection through NetHelper.
     */
    private Context mContext;

    public HttpReq(Context context) {
        mContext = context;
    }

    /**
     * Convenience form of the three-argument GET that always goes to the network when no cached
     * copy exists.
     */
    public JSONObject getGetResult(String url, boolean backUp) {
        return getGetResult(url, backUp, true);
    }

    /**
     * Sends the request and drops the reply bytes, so nothing is parsed or cached.
     */
    public void requestURL(String url) {
        getHttpData(url, VivaHttpRequest.GET, "");
    }

    /**
     * With backUp true, a stored copy is returned without touching the network, even if it is
     * stale. An unreadable copy yields errorResult rather than a refetch. A null reply from
     * getHttpData needs no check here because processResponse turns null into errorResult.
     */
    public JSONObject getPostResult(String url, String params, boolean backUp) {
        String cacheId = getCacheId(url, params);
        if (backUp) {
            byte[] cachedData = FileUtil.instance().getXml(cacheId);
            if (cachedData != null) {
                try {
                    String responseString = new String(cachedData, VivaHttpRequest.CHARSET_UTF8);
                    JSONObject resultObject = new JSONObject(responseString);
                    return resultObject;
                } catch (UnsupportedEncodingException e) {
                    return errorResult();
                } catch (JSONException e) {
                    return errorResult();
                }
            }
        }

        byte[] data = getHttpData(url, VivaHttpRequest.POST, params);
        try {
            JSONObject resultObject = processResponse(data, cacheId);
            return resultObject;
        } catch (IOException e) {
            return errorResult();
        } catch (JSONException e) {
            return errorResult();
        }
    }

    private static String getCacheId(String url, String params) {
        if (url.contains(HttpHelper.URL_DATALIST)) {
            return null;
        }
        if (url.contains(HttpHelper.URL_DISCOVER)) {
            return "-1";
        }
        String sid = "&sid=" + Login.getSessionId(VivaApplication.getAppContext());
        StringBuilder url2BeTransformed = new StringBuilder();
        // Everything after the last slash is kept, so the host and path prefix do not affect the
        // key.
        int askIndex = url.lastIndexOf('/');
        String urlParams = url.substring(askIndex + 1);
        urlParams = urlParams.replace('?', '_');
        // Only a session id written as "&sid=" is removed, matching the form that
        // buildPublicParams and buildLoginParams append.
        urlParams = urlParams.replace(sid, "");
        urlParams = urlParams.replaceAll("&t=\\d*", "");
        // Removes the "&latlng=" pair that buildPublicParams adds, so a change of location does
        // not create a new key.
        urlParams = urlParams.replaceAll("&latlng=-?\\d*.\\d*,-?\\d*.\\d*", "");
        url2BeTransformed.append(urlParams);
        // 添加post过来的回传参数
        if (params != null) {
            url2BeTransformed.append("_");
            params = params.replace(sid, "");
            url2BeTransformed.append(params);
        }
        return MD5.md5(url2BeTransformed.toString());
    }

    /**
     * With backUp true and no stored copy, neddDownload false makes this return null instead of an
     * error object. Callers can use that to ask for cache only and tell "nothing cached" apart
     * from a failed fetch.
     */
    public JSONObject getGetResult(String url, boolean backUp, boolean neddDownload) {
        JSONObject resultObject;
        String cacheId = getCacheId(url, null);
        if (backUp) {
            byte[] cachedData = FileUtil.instance().getXml(cacheId);
            if (cachedData != null) {
                try {
                    String responseString = new String(cachedData, VivaHttpRequest.CHARSET_UTF8);
                    resultObject = new JSONObject(responseString);
                    return resultObject;
                } catch (UnsupportedEncodingException e) {
                    return errorResult();
                } catch (JSONException e) {
                    return errorResult();
                }
            } else {
                if (!neddDownload) {
                    return null;
                }
            }
        }
        // A null here covers connection failure, a non-200 status and read errors alike, since
        // getHttpData collapses them all.
        byte[] data = getHttpData(url, "GET", null);
        if (data == null) {
            return errorResult();
        }
        try {
            resultObject = processResponse(data, cacheId);
            return resultObject;
        } catch (IOException e) {
            return errorResult();
        } catch (JSONException e) {
            return errorResult();
        }
    }

    /**
     * Built fresh on each call, so callers may modify the returned object. Its code -1 is what
     * callers see for every network or parse failure in this class.
     */
    private JSONObject errorResult() {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("message", "网络错误");
        } catch (JSONException e) {
        }
        return error;
    }

    //直接获取下载
    public JSONObject processResponse(HttpURLConnection http) {
        JSONObject result = null;
        if (http != null) {
            InputStream is = null;
            try {
                int retCode = http.getResponseCode();
                if (retCode == 200) {
                    is = http.getInputStream();
                    byte[] data = BytesUtil.readBytes(is, http.getContentLength());
                    String responseString;
                    responseString = new String(data, VivaHttpRequest.CHARSET_UTF8);
                    if (!TextUtils.isEmpty(responseString)) {
                        result = new JSONObject(responseString);
                    }
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (http != null) {
                    http.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Only replies that parse as JSON reach saveXml, because the constructor below throws first on
     * bad input. The saved bytes are the raw reply, not the possibly edited object.
     */
    private JSONObject processResponse(byte[] data, String cacheId) throws IOException, JSONException {
        JSONObject resultObject;
        if (data == null) {
            return errorResult();
        }
        String responseString = new String(data, VivaHttpRequest.CHARSET_UTF8);
        resultObject = new JSONObject(responseString);
        String saveId = cacheId;
        // Discover replies are stored per user. When "data" holds an object, the key becomes the
        // MD5 of "login_" followed by the uid, and a missing uid gives 0. For example, uid 42
        // gives md5("login_") + "42". If "data" is not an object, the key stays "-1".
        if ("-1".equals(saveId)) {
            if (resultObject.has("code")) {
                int code = resultObject.optInt("code");
                // Replacing "data" with an empty string makes optJSONObject below return null, so
                // such a reply keeps the "-1" key.
                if (code == -1205) {
                    resultObject.put("data", "");
                }
            }

            JSONObject msgData = resultObject.optJSONObject("data");
            if (msgData != null) {
                int uid = msgData.optInt("uid");

                saveId = MD5.md5("login_") + uid;
            }
        }
        if (saveId != null) {
            FileUtil.instance().saveXml(saveId, data);
        }
        return resultObject;
    }

    /**
     * Returns the body bytes only on a 200 status. Every other path returns null through res. The
     * finally block closes both streams and disconnects, even after the return inside the try,
     * because the bytes are fully read by then.
     */
    public byte[] getHttpData(String strUrl, String action, String params) {
        byte[] res = null;

        HttpURLConnection http = null;

        OutputStream os = null;
        InputStream is = null;

        try {
            http = NetHelper.getHttpConnection(mContext, strUrl);
            if (null == http) {
                return null;
            }

            http.setRequestMethod(action);
            http.setDoInput(true);
            // This sets a process-wide system property, so it affects every later connection in
            // the app, not just this one.
            System.setProperty("http.keepAlive", "false");
            http.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if ("POST".equals(action)) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;"
                        + "charset=" + VivaHttpRequest.CHARSET_UTF8);
            }
            http.setRequestProperty("Charset", VivaHttpRequest.CHARSET_UTF8);
            // A failed connect is reported as null here rather than falling to the broad catch
            // below. The outcome for the caller is the same.
            try {
                http.connect();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            if ("POST".equals(action)) {
                os = http.getOutputStream();
                if (!TextUtils.isEmpty(params)) {
                    // The body is encoded with the platform default charset via getBytes(). An
                    // empty or null params string sends an empty POST body.
                    os.write(params.getBytes());
                    os.flush();
                }
            }

            int retCode = http.getResponseCode();
            if (retCode == 200) {
                is = http.getInputStream();

                String encoding = http.getContentEncoding();
                // gzip and deflate were offered in Accept-Encoding, so such a reply must be
                // unwrapped before the bytes are read. Other encodings are read as they are.
                if ("gzip".equals(encoding)) {
                    is = new GZIPInputStream(is);
                } else if ("deflate".equals(encoding)) {
                    is = new InflaterInputStream(is);
                }

                byte[] data = BytesUtil.readBytes(is, http.getContentLength());
                return data;
            }
        } catch (Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
                is = null;
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                }
                os = null;
            }
            if (null != http) {
                http.disconnect();
                http = null;
            }
        }
        return res;
    }

    /**
     * Values are joined without URL encoding, so the caller gets the raw text of each value. kind
     * is sent as the "type" field.
     */
    public static String buildADParams(Context context, int kind) {
        StringBuffer params = new StringBuffer();
        params.append("platform=android");
        params.append("&installversion=" + VivaApplication.sVersion);
        params.append("&channelno=" + VivaApplication.sChannel);

        params.append("&mid=" + DeviceUtil.getIMEI(context));
        params.append("&uid=" + Login.getLoginId(context));
        params.append("&sid=" + Login.getSessionId(context));

        params.append("&type=" + kind);


        return params.toString();
    }

    /**
     * With no authorizeModel, the stored login id and session id identify the user. Otherwise a
     * "sign" is chosen: 15 on the first launch or the first launch of this version, else 15 for
     * weibo and 14 for others. Then a type and an optional uid are added.
     */
    public static String buildPublicParams(Context context, AuthorizeModel authorizeModel, boolean isWeibo) {
        StringBuffer params = new StringBuffer();
        params.append("platform=android");
        params.append("&installversion=" + VivaApplication.sVersion);
        params.append("&channelno=" + VivaApplication.sChannel);

        params.append("&mid=" + DeviceUtil.getIMEI(context));
        params.append("&appname=" + AppConfig.getCurrentAppName());
        params.append("&apiversion=" + AppConfig.getCurrentApiVersion());

        // Location is optional. When present, it is added as "&latlng=lat,lng", the pair that
        // getCacheId removes from cache keys.
        Location loc = VivaApplication.getsLocation();

        if (null != loc) {
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            params.append("&latlng=" + latitude + "," + longitude);
        }

        if (authorizeModel == null) {
            params.append("&uid=" + Login.getLoginId(context));
            params.append("&sid=" + Login.getSessionId(context));

        } else {
            if(Login.getIsFirstToApp(context) || Login.getIsFirstToVersionApp(context)){
                params.append("&sign=15");
            }else{
                if(isWeibo){
                    params.append("&sign=15");	//微博	15
                }else{
                    params.append("&sign=14");	//其它	14
                }
            }

            // This lookup writes the stored user type back into the caller's authorizeModel, so a
            // second call with the same object takes the else branch. Types 2 to 5 send the stored
            // share id as uid. Any other type is sent as 1 with no uid.
            if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {
                UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                int userType = userInfo.getUser_type();
                authorizeModel.setType(userType);
                if (userType == 3
                        || userType == 2
                        || userType == 4
                        || userType == 5) {
                    params.append("&uid=" + userInfo.getShare_id());
                    params.append("&type=" + userInfo.getUser_type());

                } else {
                    params.append("&type=" + 1); // 游客
                }

            } else {
                params.append("&type=" + authorizeModel.getType());
                if (authorizeModel.getShare_id() != null)
                    params.append("&uid=" + authorizeModel.getShare_id());
            }
        }
        return params.toString();
    }

    /**
     * Always ends with mid, sid and visitorid, whatever the branch. visitorid repeats the login id
     * even when uid carries a share id.
     */
    public static String buildLoginParams(Context context, AuthorizeModel authorizeModel, boolean isfirst) {
        StringBuffer params = new StringBuffer();
        params.append("platform=android");
        params.append("&installversion=" + VivaApplication.sVersion);
        params.append("&channelno=" + VivaApplication.sChannel);
        params.append("&appname=" + AppConfig.getCurrentAppName());
        params.append("&appId=" + AppConfig.getCurrentAppId());
        params.append("&apiversion=" + AppConfig.getCurrentApiVersion());

        // Without a model, the stored user type is sent alongside the login id. This path sends no
        // token or isAuth.
        if (authorizeModel == null) {
            params.append("&uid=" + Login.getLoginId(context));
            UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            int userType = userInfo.getUser_type();
            params.append("&type=" + userType);

        } else {

            // The stored user is read before the branch even though only the first inner branch
            // uses it.
            UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            int userType = userInfo.getUser_type();

            if (authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null) {

                authorizeModel.setType(userType);
                String uid = userInfo.getShare_id();
                // Types 2, 3 and 5 and type 4 produce the same fields. All four send the stored
                // share id, type and login token with isAuth true.
                if (userType == 3
                        || userType == 2
                        || userType == 5) {
                    params.append("&uid=" + uid);
                    params.append("&type=" + userInfo.getUser_type());
                    params.append("&token=" + userInfo.getLoginToken());
                    params.append("&isAuth=" + true);
                } else if (userType == 4) {
                    params.append("&uid=" + userInfo.getShare_id());
                    params.append("&type=" + userInfo.getUser_type());
                    params.append("&token=" + userInfo.getLoginToken());
                    params.append("&isAuth=" + true);
                } else {
                    params.append("&type=" + 1); // 游客
                    params.append("&isAuth=" + false);
                }

            } else {
                String uid = authorizeModel.getShare_id();

                // Type 4 also sends the model's token. For other types, uid and isAuth are added
                // only when a share id exists, and isAuth is never sent as false on this path.
                if (authorizeModel.getType() == 4) {
                    params.append("&uid=" + authorizeModel.getShare_id());
                    params.append("&type=" + authorizeModel.getType());
                    params.append("&token=" + authorizeModel.getToken());
                    params.append("&isAuth=" + true);
                } else {
                    params.append("&type=" + authorizeModel.getType());
                    if (!TextUtils.isEmpty(authorizeModel.getShare_id())) {
                        params.append("&uid=" + uid);
                        params.append("&isAuth=" + true);
                    }
                }
            }
        }
        String mid = DeviceUtil.getIMEI(context);
        params.append("&mid=" + mid);
        params.append("&sid=" + Login.getSessionId(context));
        params.append("&visitorid=" + Login.getLoginId(context));
        return params.toString();
    }

    /**
     * The mid argument is sent as the login token, not as the device id. The device id goes in
     * "mid" only when isAddMid is true.
     */
    public static String addPhoneParams(Context context, boolean isAddSid, boolean isAddMid, String phoneNo, String phoneCode, String mid) {
        StringBuffer params = new StringBuffer();
        params.append("platform=android");
        params.append("&installversion=" + VivaApplication.sVersion);
        params.append("&channelno=" + VivaApplication.sChannel);
        String uid = "" + Login.getLoginId(context);
        params.append("&uid=" + uid);
        if(!StringUtils.isNullOrEmpty(AppConfig.getCurrentAppName())) {
            params.append("&appname=" + AppConfig.getCurrentAppName());
        }
        if (isAddMid) {
            params.append("&mid=" + DeviceUtil.getIMEI(context));
        }

        if (isAddSid) {
            String sid = Login.getSessionId(context);
            params.append("&sid=" + sid);
        }

        // Phone-number login is chosen only with no session, a device id requested, and no phone
        // code. It then sends type 4 with the token and repeats uid as visitorid.
        if (!isAddSid && isAddMid && TextUtils.isEmpty(phoneCode)) {
            params.append("&type=" + 4); // 手机号
            params.append("&token=" + mid);
            params.append("&isAuth=" + true);
            params.append("&visitorid=" + uid);
        }
        if (!TextUtils.isEmpty(phoneNo))
            params.append("&phoneno=" + phoneNo);
        if (!TextUtils.isEmpty(phoneCode))
            params.append("&phonecode=" + phoneCode);
        return params.toString();
    }

    /**
     * The task fields are added only for a positive taskid, so 0 or a negative id yields the plain
     * identity parameters.
     */
    public static String addTaskParams(Context context, int taskid, int category) {
        StringBuffer params = new StringBuffer();
        params.append("platform=android");
        params.append("&installversion=" + VivaApplication.sVersion);
        params.append("&channelno=" + VivaApplication.sChannel);
        String uid = "" + Login.getLoginId(context);
        params.append("&uid=" + uid);
        params.append("&appId=" + AppConfig.getCurrentAppId());
        params.append("&appname=" + AppConfig.getCurrentAppName());
        params.append("&apiversion=" + AppConfig.getCurrentApiVersion());
        params.append("&visitorid=" + Login.getLoginId(VivaApplication.getAppContext()));
        params.append("&mid=" + DeviceUtil.getIMEI(VivaApplication.getAppContext()));

        if (taskid > 0) {
            params.append("&taskid=" + taskid);
            params.append("&category=" + category);
        }

        return params.toString();
    }
    //加json的获取列表参数
    public static String addComicListParams(int group, int pageIndex, int pageSize){
        String params = getComicBaseParams()
                +"&group=" + group + "&pageindex=" + pageIndex
                + "&pagesize=" + pageSize + "&appId=" + AppConfig.getCurrentAppId()+ "&appname=" + AppConfig.getCurrentAppName() + "&apiversion=" + AppConfig.getCurrentApiVersion();
        return params;
    }

    public static String addComicDetailParams(String comicId){
        String params = getComicBaseParams()
                +"&comic_id=" + comicId + "&appId=" + AppConfig.getCurrentAppId()+ "&appname=" + AppConfig.getCurrentAppName() + "&apiversion=" + AppConfig.getCurrentApiVersion();
        return params;
    }

    /**
     * Starts with "&", unlike the other builders, so callers can append it straight after an
     * existing query.
     */
    public static String getComicBaseParams(){
        String params = "&uid=" + Login.getLoginId(VivaApplication.getAppContext())
                +"&platform=android"
                +"&installversion=" + VivaApplication.sVersion
                +"&channelno=" + VivaApplication.sChannel
                +"&sid=" + Login.getSessionId(VivaApplication.getAppContext())
                + "&appId=" + AppConfig.getCurrentAppId() + "&appname=" + AppConfig.getCurrentAppName() + "&apiversion=" + AppConfig.getCurrentApiVersion();
        return params;
    }

    /**
     * Declared as Object but always returns the String built here.
     */
    public static Object addChapterDetailParams(String id,String chapterId){
        String params = getComicBaseParams() + "&comic_id=" + id + "&chapter_id=" + chapterId;
        return params;
    }
    //加json接口分享
    public static Object addComicShareParams(String id,String chapterId){
        String params = "&platform=android"
                +"&installversion=" + VivaApplication.sVersion
                +"&channelno=" + VivaApplication.sChannel
                +"&sid=" + Login.getSessionId(VivaApplication.getAppContext()) + "&comic_id=" + id + "&chapter_id=" + chapterId;
        return params;
    }

}
