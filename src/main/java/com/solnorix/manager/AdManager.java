/*
 * Process-wide singleton that caches the ad list from the ad service and answers type and channel
 * queries from that cache. Network work (full load, open-screen fetch, special-topic fetch,
 * per-space refresh, play report) runs on new threads through AdApi. Results reach listeners
 * through a main-looper Handler, while cache updates are guarded by synchronizing on mAdDatas. A
 * click turns an ad's action_code into a dial or view Intent, an app-jump callback or the
 * full-screen player. It also keeps the single active AdPlayerView, the share listener,
 * focus-channel and plan-id lists, and a clear timestamp.
 */
package com.solnorix.manager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.api.AdApi;
import com.solnorix.constant.AdConstant;
import com.solnorix.http.HttpConstant;
import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnGetSpecialDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;
import com.solnorix.view.AdPlayerView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理：缓存广告服务下发的广告，按类型取广告，上报播放，处理广告点击后的跳转，
 * 记录当前的焦点图频道、广告视频和夜间模式
 */
public class AdManager {

    /**
     * Assigned when the singleton is built, from the application context; null before the first
     * getInstance.
     */
    public static AudioManager mAudioManager;

    private static AdManager mInstance;
    private Context mContext;
    /**
     * Bound to the main looper, so posted listener callbacks run on the UI thread whichever thread
     * posts them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** 广告服务下发的全部广告 **/
    private final List<AdData> mAdDatas = new ArrayList<AdData>();
    private int mScreenMode = AdConstant.AdScreenMode.AD_DAY_MODE;
    /**
     * Ordered, duplicate-free list guarded by its own lock.
     */
    private final List<String> mFocusChannels = new ArrayList<String>();
    private final List<String> mFocusPlanIds = new ArrayList<String>();
    /**
     * Wall-clock milliseconds of the last setCurrentClearTime call, 0 until then.
     */
    private long mClearTime = 0;
    /**
     * At most one player is tracked; a replaced one is destroyed.
     */
    private AdPlayerView mCurrentAdPlayerView;
    private OnShareListener mMediaShareListener;

    private AdManager(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The first caller's context wins; later contexts are ignored.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdManager(context);
        }
        return mInstance;
    }

    /**
     * 设置广告服务并在后台取回全部广告，替换已缓存的广告
     */
    public void init(String apiEnd, String appId, String userInfo) {
        // Set before the thread starts, so the load uses the new endpoint; an empty apiEnd or
        // appId keeps the earlier value.
        AdApi.getInstance(mContext).setEndpoint(apiEnd, appId, userInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AdData> list = AdApi.getInstance(mContext).getAllAds();
                // On failure the old cache stays as it was instead of being emptied.
                if (list == null) {
                    return;
                }
                // Clear and refill under one lock, so getAdData never sees a half-filled list.
                synchronized (mAdDatas) {
                    mAdDatas.clear();
                    mAdDatas.addAll(list);
                }
            }
        }).start();
    }

    /**
     * AdConstant.AdScreenMode 中的日间或夜间模式
     */
    public void setScreenMode(int mode) {
        // Not checked; any value other than AD_NIGHT_MODE reads as day in isNightMode.
        mScreenMode = mode;
    }

    public boolean isNightMode() {
        return mScreenMode == AdConstant.AdScreenMode.AD_NIGHT_MODE;
    }

    /**
     * 缓存中某类型的广告。channel 不为空时只取 tag 为该频道或 "all" 的广告
     */
    public List<AdData> getAdData(String channel, String type) {
        // A new list is returned, so callers can change it without touching the cache; it is
        // empty, not null, when nothing matches.
        List<AdData> result = new ArrayList<AdData>();
        synchronized (mAdDatas) {
            for (AdData adData : mAdDatas) {
                // A null type matches nothing.
                if (type == null || !type.equals(adData.type)) {
                    continue;
                }
                // With channel "news", tags "news" and ALL are kept; a null or empty channel keeps
                // every ad of the type.
                if (StringUtils.getInstance().isNullOrEmpty(channel) || channel.equals(adData.tag)
                        || AdConstant.AdTag.ALL.equals(adData.tag)) {
                    result.add(adData);
                }
            }
        }
        return result;
    }

    /** 前贴片 **/
    public List<AdData> getFVideoData() {
        // These three slot getters pass a null channel, so tags are ignored.
        return getAdData(null, AdConstant.AdType.F_VIDEO);
    }

    /** 后贴片 **/
    public List<AdData> getEVideoData() {
        return getAdData(null, AdConstant.AdType.E_VIDEO);
    }

    /** 暂停广告 **/
    public List<AdData> getVideoPauseData() {
        return getAdData(null, AdConstant.AdType.PAUSE_IMG);
    }

    /**
     * 向广告服务取开屏广告，在主线程回调第一条，没有时回调 null
     */
    public void getOpenView(Context context, final OnGetDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Queries the service directly, not the cache.
                List<AdData> list = AdApi.getInstance(mContext).getAds("type", AdConstant.AdType.F_OPEN);
                final AdData adData = list == null || list.size() == 0 ? null : list.get(0);
                // Posted even when adData is null, so a missing ad is reported instead of dropped.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread; a null listener just drops the result.
                        if (listener != null) {
                            listener.onGetData(adData);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 取专题广告，在主线程回调，按广告位类型分组，没有时回调 null
     */
    public void getSpecialDatas(String apiEnd, String appId, String userInfo, final String specialId,
                                final OnGetSpecialDataListener listener) {
        // Changes the shared AdApi endpoint for all later requests, not only this one.
        AdApi.getInstance(mContext).setEndpoint(apiEnd, appId, userInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<AdData>> datas = AdApi.getInstance(mContext).getSpecialAds(specialId);
                // An empty map becomes null, so listeners only test for null.
                final HashMap<String, List<AdData>> result = datas == null || datas.isEmpty() ? null : datas;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetData(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 向广告服务重新取该广告位的广告，替换缓存中同一广告位的广告；handler 不为空时
     * 发送 AdView.CACHE_IMAGE 消息，obj 为取回的广告
     */
    public void getRemoteAdData(Context context, final AdData adData, final Handler handler) {
        // Without a space there is nothing to query, so no thread starts and the handler gets no
        // message.
        if (adData == null || StringUtils.getInstance().isNullOrEmpty(adData.space)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AdData> list = AdApi.getInstance(mContext).getAds("space", adData.space);
                // On failure or no ads the cache is kept and the handler gets no message.
                if (list == null || list.size() == 0) {
                    return;
                }
                AdData remote = list.get(0);
                synchronized (mAdDatas) {
                    boolean replaced = false;
                    // Every cached ad with the same space is replaced by the one fetched ad: two
                    // cached ads for space X both become it. If none matches, it is appended.
                    for (int i = 0; i < mAdDatas.size(); i++) {
                        if (adData.space.equals(mAdDatas.get(i).space)) {
                            mAdDatas.set(i, remote);
                            replaced = true;
                        }
                    }
                    if (!replaced) {
                        mAdDatas.add(remote);
                    }
                }
                if (handler != null) {
                    // Sent after the lock is released, with the fetched ad as obj, from the worker
                    // thread to the handler's thread.
                    handler.obtainMessage(AdView.CACHE_IMAGE, remote).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 上报一次广告视频播放
     */
    public void playReport(final AdData adData) {
        if (adData == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                // planId becomes text through String.valueOf; space may be null, which AdApi sends
                // as an empty value.
                params.put("planId", String.valueOf(adData.planId));
                params.put("space", adData.space);
                // The result is ignored and a failure is not retried.
                AdApi.getInstance(mContext).report(HttpConstant.URL_FOR_PLAY_REPORT, params);
            }
        }).start();
    }

    /**
     * 广告是否有可跳转的详情：拨号、下载、打开网页、打开应用内容或全屏视频
     */
    public boolean forwardAdDetailWithoutAction(Context context, AdData adData, boolean newTask) {
        // Checks the same three cases as forwardAdDetail, but context and newTask are unused and
        // no listener is needed, so this can be true where forwardAdDetail returns false.
        return getDetailIntent(adData) != null || isAppAction(adData) || isMedia(adData);
    }

    /**
     * 打开广告详情。按 action_code：CALL 拨打 phone_no，DOWN 打开 android_url，OP_I、OP_O 打开 target 网址，
     * OP_A 交给 listener.onJumpApp；没有动作的视频广告全屏播放。newTask 为 true 时在新任务中打开。
     * 返回是否打开了详情
     */
    public boolean forwardAdDetail(Context context, AdData adData, OnShareListener listener, boolean newTask) {
        if (context == null || adData == null) {
            return false;
        }
        Intent intent = getDetailIntent(adData);
        // The intent comes first: an ad with an app action or video style still dials or opens the
        // URL when its action gives one.
        if (intent != null) {
            if (newTask) {
                // Needed when context is not an activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        if (isAppAction(adData)) {
            if (listener == null) {
                return false;
            }
            listener.onJumpApp(context, adData);
            return true;
        }
        if (isMedia(adData)) {
            // The last argument is passed as 0.
            MediaPlayActivity.forward(context, adData, listener, 0);
            return true;
        }
        return false;
    }

    private boolean isAppAction(AdData adData) {
        // OP_A counts only with a non-empty target.
        return adData != null && AdConstant.AdActionCode.OP_A.equals(adData.action_code)
                && !StringUtils.getInstance().isNullOrEmpty(adData.target);
    }

    private boolean isMedia(AdData adData) {
        // Any MP4 ad with content counts, whatever its action_code.
        return adData != null && AdConstant.AdStyleCode.MP4.equals(adData.style_code) && adData.content != null;
    }

    private Intent getDetailIntent(AdData adData) {
        if (adData == null || StringUtils.getInstance().isNullOrEmpty(adData.action_code)) {
            return null;
        }
        String action = adData.action_code;
        // CALL without phone_no falls through and, matching no URL action, gives null.
        if (AdConstant.AdActionCode.CALL.equals(action) && !StringUtils.getInstance().isNullOrEmpty(adData.phone_no)) {
            return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adData.phone_no));
        }
        String url = null;
        if (AdConstant.AdActionCode.DOWN.equals(action)) {
            url = adData.android_url;
        } else if (AdConstant.AdActionCode.OP_I.equals(action) || AdConstant.AdActionCode.OP_O.equals(action)) {
            url = adData.target;
        }
        if (StringUtils.getInstance().isNullOrEmpty(url)) {
            return null;
        }
        // Trimmed so spaces around the server value do not end up in the URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
    }

    /**
     * 记录正在播放的广告视频，同时只播一个：换成另一个时先销毁原来的
     */
    public void setCurrentAdPlayerView(AdPlayerView view) {
        AdPlayerView last = mCurrentAdPlayerView;
        mCurrentAdPlayerView = view;
        // Setting the same view again, or null, destroys nothing; null only forgets the current
        // view.
        if (last != null && view != null && last != view) {
            last.destroy();
        }
    }

    public void setCurretMediaShareListener(OnShareListener listener) {
        mMediaShareListener = listener;
    }

    public OnShareListener getCurrentMediaShareListener() {
        return mMediaShareListener;
    }

    /**
     * 焦点图已统计的频道，index 为插入位置
     */
    public void addCurrentFocusChannel(String channel, int index) {
        synchronized (mFocusChannels) {
            if (mFocusChannels.contains(channel)) {
                return;
            }
            // The index is clamped to 0..size: with size 2, index 5 appends at 2 and index -1
            // inserts at 0. A duplicate is ignored and keeps its first position.
            mFocusChannels.add(Math.max(0, Math.min(index, mFocusChannels.size())), channel);
        }
    }

    public void moveToLast(String channel) {
        synchronized (mFocusChannels) {
            // remove returns false for an unknown channel, so nothing is added.
            if (mFocusChannels.remove(channel)) {
                mFocusChannels.add(channel);
            }
        }
    }

    public List<String> getCurrentFocusChannels() {
        synchronized (mFocusChannels) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<String>(mFocusChannels);
        }
    }

    public void clearCurrentFocusChannels() {
        synchronized (mFocusChannels) {
            mFocusChannels.clear();
        }
    }

    public void addCurrentFocusPlanId(String planId) {
        synchronized (mFocusPlanIds) {
            // Keeps insertion order and skips duplicates.
            if (!mFocusPlanIds.contains(planId)) {
                mFocusPlanIds.add(planId);
            }
        }
    }

    public List<String> getCurrentFocusPlanIds() {
        synchronized (mFocusPlanIds) {
            return new ArrayList<String>(mFocusPlanIds);
        }
    }

    public void clearCurrentFocusPlanId() {
        synchronized (mFocusPlanIds) {
            mFocusPlanIds.clear();
        }
    }

    public void setCurrentClearTime() {
        mClearTime = System.currentTimeMillis();
    }

    public long getCurrentClearTime() {
        return mClearTime;
    }
}
