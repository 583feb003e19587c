package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;

public class VivaHttpUtil {

    private static final String TAG = "RedPointBR";

    /**
     * needSend is unboxed inside the callback, so null throws there; only a 200 response with a
     * non-empty body updates the counts.
     */
    public static void getMessagesStatus(final Boolean needSend) {
        String params = HttpReq.buildPublicParams(VivaApplication.getAppContext(), null, false);
        String url = HttpHelper.URL_MESSAGES_NUMS + params;
        VivaLog.d(TAG, "getMessagesStatus---url" + url);

        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    String result = new String(response.getBytes());
                    VivaLog.d(TAG, "" + result);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jobj = new JSONObject(result);
                            // A missing "data" object throws, leaving all counts unchanged and
                            // sending no broadcast; a missing single count is stored as 0.
                            JSONObject dataJobj = jobj.getJSONObject("data");
                            VivaApplication.config.setSysMsgCount(dataJobj.optInt("sysMessageCount", 0));
                            VivaApplication.config.setCommunityMsgCount(dataJobj.optInt("communityMessageCount", 0));
                            VivaApplication.config.setTopicMsgCount(dataJobj.optInt("topicMessageCount", 0));

                            // Broadcast only after all three counts are stored.
                            if (needSend) {
                                Intent broadCastIntent = new Intent("viva.reader.three_view_header_broadcast_final");
                                VivaApplication.getAppContext().sendBroadcast(broadCastIntent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    private static final String HEART_TIMESTAMP = "heart_";

    private static void setHeartTimestamp(String timestamp) {
        // Empty timestamps are ignored so a stored value is never blanked.
        if (TextUtils.isEmpty(timestamp))
            return;

        Context context = VivaApplication.getAppContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Keyed by the login id as text, so each account keeps its own value; commit writes
        // synchronously.
        editor.putString("" + Login.getLoginId(context), timestamp);
        editor.commit();
    }

    private static String getHeartTimestamp() {
        Context context = VivaApplication.getAppContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "0" when this account has no stored value.
        return sp.getString("" + Login.getLoginId(context), "0");
    }
}
