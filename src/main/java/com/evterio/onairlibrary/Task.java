/*
 * Base for one-shot HTTP requests that run on a worker thread and report back on the thread that
 * built them. The constructor stores the request and posts SHOW_PB. run then performs a GET or a
 * JSON POST and lets the subclass parse the body with resolveJSON on the worker thread. Finally it
 * posts a message whose handler calls progressEnd and the success, empty-result or no-network
 * hook. The isStop flag, set by stopRunThread, is checked on both threads so a cancelled task
 * skips its success and empty-result callbacks.
 */
package com.evterio.onairlibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Task implements IHttpCallBack, Runnable {

    public static final String TAG = "Task";
    public boolean isStop, isShowPb;
    public int times;
    private final String GET = "get", POST = "post";
    private Context content;
    private String url, result, cacheKey;
    private JSONObject param;
    private HttpImpl httpImpl;
    protected int callBackID = 0;
    /**
     * Only the exact lowercase "get" selects GET in run; any other value sends param as a JSON
     * POST.
     */
    private String METHOD = POST;
    private boolean isNet;
    int i = 1;
    private static final int NULL_CODE = 0x333;
    /**
     * These two are not message codes: they are compared with httpImpl.getResultCode() when an
     * ERROR message arrives.
     */
    private static final int NETWORKBASY = 503;
    private static final int FORTOFOR = 404;
    private static final int SUCCESS_CODE = 0x334;
    private static final int TEST_DATA = 0x335;
    private static final int SHOW_PB = 0x336;
    private static final int ERROR = 0x337;
    private static final int NONET = 0x0;

    public Task(Context context, String method, String url, JSONObject param) {
        init(context, "", method, url, param);
    }

    /**
     * The handler field is already set here because field initializers run before the constructor
     * body; SHOW_PB is handled once the constructing thread's Looper reaches it.
     */
    private void init(Context context, String cook, String method, String url,
                      JSONObject param) {
        content = context;
        cacheKey = cook;
        METHOD = method;
        this.url = url;
        this.param = param;
        httpImpl = new HttpImpl();
        handler.sendEmptyMessage(SHOW_PB);
    }

    /**
     * A null result becomes the text "null", which checkNotNull rejects, so run treats it as an
     * empty reply.
     */
    public String getString() {
        return (result + "").trim(); // 要去掉有些框的坑爹的空格
    }

    /*
      * 去掉去掉bom
      */
    public static final String removeBOM(String data) {
        // Only a single leading U+FEFF is stripped; null or empty input is returned unchanged.
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

    /**
     * Gives null instead of throwing when the reply is not a JSON object.
     */
    public JSONObject getJSONObject() {
        try {
            return new JSONObject(removeBOM(getString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getJSONObject(String jsObject) {
        try {
            return new JSONObject(removeBOM(jsObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getJSONObject, parses result as it is, without trimming or removing a BOM.
     */
    public JSONArray getJSONArray() {
        if (result == null) {
            return null;
        }
        try {
            return new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps an array reply: [1,2] with keyName "items" gives {"items":[1,2]}.
     */
    public JSONObject getJSONArrayToJSONObject(String keyName) {
        if (result == null) {
            return null;
        }
        try {
            JSONObject js = new JSONObject();
            js.put(keyName, new JSONArray(result));
            return js;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 事物执行结束以后， 处理一些事情，所有异常的情况下都是用次处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The Handler was built without a Looper argument, so these cases run on the thread
            // that constructed the Task, which must have a Looper.
            switch (msg.what) {
                case NULL_CODE:
                    isShowPb = false;
                    if (isStop) {
                        // 已经取消了的就不能弹出框框了
                        return;
                    }
                    progressEnd(false);
                    nullResultHC(callBackID);
                    break;
                case SUCCESS_CODE:
                    isShowPb = false;
                    if (isStop) {
                        return;
                    }
                    progressEnd(true);
                    successHC((String) msg.obj, callBackID);
                    break;
                case TEST_DATA:
                    if (isStop) {
                        // 已经取消了的就不能弹出框框了
                        return;
                    }
                    progressEnd(true);
                    testDataHC(callBackID);
                    break;
                case SHOW_PB:
                    progressShow();
                    break;
                // ERROR ignores isStop, and only result codes 503 and 0 lead to noNetShowView;
                // other failures just end the progress.
                case ERROR:
                    progressEnd(false);
                    if (NETWORKBASY == httpImpl.getResultCode()) {
                        noNetShowView();
                    } else if (httpImpl.getResultCode() == NONET) {
                        noNetShowView();
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Rejects null, blank input and the literal text null, whatever whitespace surrounds it.
     */
    private boolean checkNotNull(String data) {
        return data != null && !"".equals(data.toString().trim())
                && !"null".equals(data.toString().trim());
    }

    @Override
    public void run() {
        // Runs on whichever thread calls it: the thread its owner started, or the caller of again.
        if (isNetWork(content)) {
            if (GET.equals(METHOD)) {
                result = httpImpl.doGet(url);
            } else {
                result = httpImpl.doPostJSON(url, param);
            }
            if (!checkNotNull(getString())) {
                // 既然都返回了None 那我们就别去搞事情了，就直接返回了吧
                if (isStop) {
                    return;
                }
                // The in-thread hook runs before the message is queued, so it comes before
                // nullResultHC on the handler thread.
                nullResultInThreadHC(callBackID);
                handler.sendEmptyMessage(NULL_CODE);
                return;
            }
            if (result != null) {
                // resolveJSON finishes on the worker thread before SUCCESS_CODE is posted, so
                // whatever it stores is set by the time successHC runs.
                resolveJSON(result);

                if (isStop) {
                    return;
                }
                successInThreadHC(result, callBackID);
                handler.obtainMessage(SUCCESS_CODE, result).sendToTarget();
            } else {
                nullResultInThreadHC(callBackID);
                handler.obtainMessage(ERROR, result).sendToTarget();
            }
        } else {
            // With no usable network, the empty-result hook runs in the thread and ERROR is
            // posted; noNetShowView follows only for result code 503 or 0.
            nullResultInThreadHC(callBackID);
            handler.obtainMessage(ERROR, result).sendToTarget();
        }
    }

    protected abstract void resolveJSON(String json);

    public abstract void nullResultHC(int callBackId);

    public abstract void successHC(String str, int callBackId);

    @Override
    public void nullResultInThreadHC(int callBackId) {

    }

    @Override
    public void successInThreadHC(final String str, int callBackId) {
    }

    @Override
    public void testDataHC(int callBackId) {
    }

    /**
     * Runs the request again synchronously on the caller's thread; with maxTimes 2 it retries
     * twice and then returns false.
     */
    public boolean again(int maxTimes) {
        if (isStop) {
            return false;
        }
        if (times < maxTimes) {
            times++;
            run();
            return true;
        }
        return false;
    }

    /**
     * Only sets the flag: a request in progress still completes, but its success and empty-result
     * callbacks are then skipped.
     */
    public void stopRunThread(String callback) {
        isStop = true;
    }

    public abstract void progressShow();

    public abstract void progressEnd(boolean isSuccess);

    public abstract void noNetShowView();

    /**
     * False when the service or the active network info is missing; otherwise the active network's
     * isAvailable.
     */
    public boolean isNetWork(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null && conn.getActiveNetworkInfo() != null) {
            return conn.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    private void noNetHint() {
    }

    protected String getLocalIs() {
        return "";
    }

    protected void cacheIs(String data) {
    }
}
