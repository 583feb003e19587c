package viva.reader.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnorix.api.AdApi;
import com.solnorix.constant.AdConstant;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.List;

import viva.reader.ad.AdShareActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;

/**
 * The app's entry to the ad service (AdManager): sets it up, hands out the cached ads by
 * channel and ad type, shows the interstitial and the hot-area ads, and opens ad details and
 * shares.
 */
public class GetAd {
    /** Time away after which the return ad shows, when the open ad names none. */
    private static final int DEFAULT_OPEN_INTERVAL_SECONDS = 300;
    private static final GetAd sInstance = new GetAd();

    private boolean mInterValid;
    private PopupWindow mInterWindow;
    private List<AdData> mBannerViewList;
    private List<AdData> mHotViewList;

    public static GetAd instance() {
        return sInstance;
    }

    private Context context() {
        return VivaApplication.getAppContext();
    }

    public AdManager getAdManager() {
        return AdManager.getInstance(context());
    }

    public String getapiEnd() {
        return AdConstant.AdApiEnd.API_ENDPOINT_URL;
    }

    public String getapiAppId() {
        return AdConstant.AdAppIdConstant.AD_APPID_VIVA;
    }

    /**
     * The user the ad service is asked for: the login id.
     */
    public String getUserInfo() {
        return String.valueOf(Login.getLoginId(context()));
    }

    /**
     * Points the ad service at the app and fetches every ad in the background.
     */
    public void initAdSdk() {
        getAdManager().init(getapiEnd(), getapiAppId(), getUserInfo());
        setAdScreenMode(VivaApplication.config.isNightMode() ? AdConstant.AdScreenMode.AD_NIGHT_MODE
                : AdConstant.AdScreenMode.AD_DAY_MODE);
    }

    public void initMediaPlayer() {
        VivaPlayerInstance.getInstance(context(), null);
    }

    /**
     * 0 day, 1 night.
     */
    public void setAdScreenMode(int mode) {
        getAdManager().setScreenMode(mode);
    }

    /**
     * How long the app must have been away before the return ad shows: the open ad's
     * heat_second.
     */
    public long getOpenDataInterval() {
        List<AdData> open = getAdManager().getAdData(null, AdConstant.AdType.F_OPEN);
        int seconds = open.isEmpty() ? 0 : open.get(0).heat_second;
        return (seconds > 0 ? seconds : DEFAULT_OPEN_INTERVAL_SECONDS) * 1000L;
    }

    /**
     * The cached ads of the type for channel (or for every channel); null when there are none.
     */
    public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channel, String type) {
        List<AdData> list = getAdManager().getAdData(channel, type);
        return list.isEmpty() ? null : list;
    }

    /**
     * The ads shown between the pages of magazine magId.
     */
    public List<AdData> getMagData(Context context, String magId) {
        return getAdManager().getAdData(magId, AdConstant.AdType.MAG_INTER);
    }

    /**
     * The hot-area ad of the channel in place of the heat button, ready to show; null when the
     * channel has none.
     */
    public AdView getHotView(Context context, String channel, AdHotView.OnShowPopupListener popupListener,
                             AdHotView.OnHotAdViewListener hotListener) {
        List<AdData> list = getAdDataByChannelAndTypeV2(context, channel, AdConstant.AdType.HEAT);
        if (list == null) {
            return null;
        }
        AdHotView view = new AdHotView(context);
        view.setAdData(list.get(0));
        view.create();
        view.setListener(popupListener, hotListener);
        return view;
    }

    /** The page-foot ads of the special topic being read. */
    public List<AdData> getmBannerViewList() {
        return mBannerViewList;
    }

    public void setmBannerViewList(List<AdData> list) {
        mBannerViewList = list;
    }

    /** The hot-area ads of the special topic being read. */
    public List<AdData> getmHotViewList() {
        return mHotViewList;
    }

    public void setmHotViewList(List<AdData> list) {
        mHotViewList = list;
    }

    public boolean getInterValid() {
        return mInterValid;
    }

    public void setInterValid(boolean valid) {
        mInterValid = valid;
    }

    /**
     * Shows the interstitial ad over the activity, once per setInterValid(true). A tap opens its
     * detail; shares go to listener.
     */
    public void showInterView(final Activity activity, final OnShareListener listener) {
        if (!mInterValid) {
            return;
        }
        List<AdData> list = getAdManager().getAdData(null, AdConstant.AdType.INTER);
        String url = list.isEmpty() ? null : AdApi.getInstance(activity).getImageUrl(list.get(0));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mInterValid = false;
        final AdData adData = list.get(0);
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        Utils.setImageUrl(activity, url, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                getAdManager().forwardAdDetail(activity, adData, listener, false);
            }
        });
        final PopupWindow window = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        dismissPopupWindow();
        mInterWindow = window;
        final View anchor = activity.getWindow().getDecorView();
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (mInterWindow == window && !activity.isFinishing()) {
                    window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    public void dismissPopupWindow() {
        if (mInterWindow != null) {
            if (mInterWindow.isShowing()) {
                mInterWindow.dismiss();
            }
            mInterWindow = null;
        }
    }

    /**
     * Called when the user leaves for the home screen or quits: the interstitial is closed.
     */
    public void setEnterHome(boolean enterHome) {
        if (enterHome) {
            dismissPopupWindow();
        }
    }

    /**
     * Opens the ad's detail (web page, download, call, app or video). Returns whether one opened.
     */
    public boolean forwardAdDetail(Context context, AdData adData, OnShareListener listener) {
        return getAdManager().forwardAdDetail(context, adData, listener, !(context instanceof Activity));
    }

    /**
     * Opens an ad or activity page of the app (url) in the app's browser, in a new task when
     * newTask is set. The browser makes no share request of its own, so shareListener and
     * showShareBtn only matter to pages that offer one.
     */
    public void forwardAdDetailFromApp(Context context, String url, OnAppShareListener shareListener,
                                       boolean newTask, boolean showShareBtn) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.KEY_URL, url);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shares the ad's own page through the share window (AdShareActivity).
     */
    public void adShare(Context context, AdData adData) {
        if (adData == null) {
            return;
        }
        ShareModel model = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
        model.title = TextUtils.isEmpty(adData.share_title) ? "" : adData.share_title;
        model.content = TextUtils.isEmpty(adData.share_title) ? AppConfig.getCurrentShareContent() : adData.share_title;
        model.link = TextUtils.isEmpty(adData.share_url) ? adData.target : adData.share_url;
        model.imageUrl = AdApi.getInstance(context).getImageUrl(adData);
        AdShareActivity.instance(context, model);
    }

    /**
     * Closes the share window once the share has ended.
     */
    public void closeAdWindow() {
        if (AdShareActivity.instance != null) {
            AdShareActivity.instance.finish();
        }
    }

    /**
     * Leaves the ad service when the app quits: the per-run focus picture and video state goes.
     */
    public void exitAdSDK() {
        AdManager manager = getAdManager();
        manager.clearCurrentFocusChannels();
        manager.clearCurrentFocusPlanId();
        manager.setCurretMediaShareListener(null);
    }

    public void destory() {
        dismissPopupWindow();
        mBannerViewList = null;
        mHotViewList = null;
    }
}
