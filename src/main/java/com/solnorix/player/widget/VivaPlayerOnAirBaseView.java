/*
 * Sets up the shot WebView that sits over the on-air player and drives it with JavaScript calls.
 * initShotWv needs mRootView to exist. It finds the WebView and the touch layer and makes the
 * WebView transparent, non-scrolling and JavaScript-enabled, with caching. Its client keeps
 * navigation inside the WebView, records load failures in mIsShotError and, after each finished
 * page, pushes the current size and room id through setShotWvOnScreenMode. Subclasses supply
 * mVideo, the real controller visibility and the listener calls for open, close and back.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.TouchRelativeLayout;

public abstract class VivaPlayerOnAirBaseView extends VivaPlayerAbstractVideoView {
    /**
     * Whether the user wants the shot overlay shown; starts true and is flipped by the subclass's
     * shot button.
     */
    protected boolean mShotOpen = true;
    /**
     * Set once the WebView reports a load error; while true the overlay stays hidden even if
     * mShotOpen is true.
     */
    protected boolean mIsShotError = false;

    protected WebView mShotWv;
    protected RelativeLayout mShotLayout;
    protected ImageView mShotIv;
    protected TouchRelativeLayout mLayoutLayer;

    protected VivaOnAirVideo mVideo;

    protected OnAirPlayerListener mOnAirPlayerListener;

    public interface OnAirPlayerListener {
        void onShotOpen();

        void onShotClose();

        void onBack();
    }

    public void setOnAirPlayerListener(OnAirPlayerListener listener) {
        mOnAirPlayerListener = listener;
    }

    public VivaPlayerOnAirBaseView(Context context) {
        super(context);
    }

    public VivaPlayerOnAirBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initShotWv() {
        mShotWv = (WebView) mRootView.findViewById(Utils.getId(mContext, "wv_shot"));
        mLayoutLayer = (TouchRelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_layer"));
        // Consumes every move, and every down that arrives while mPlayerStateView is hidden; other
        // actions are consumed only in full screen. A down that arrives while mPlayerStateView is
        // visible does not toggle the controller and falls through to the last branch.
        mLayoutLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && mPlayerStateView.getVisibility() != View.VISIBLE) {
                    if (getControllerViewVisibility() != VISIBLE) {
                        setControllerViewVisibility(VISIBLE);

                        // message 2 hides the controller again
                        mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
                    } else {
                        setControllerViewVisibility(GONE);
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    // mode 1 is full screen
                    return mCurrentMode == 1;
                }
            }
        });
        // Colour 0 plus zero background alpha make the WebView transparent, so the video shows
        // through.
        mShotWv.setBackgroundColor(0);
        mShotWv.getBackground().setAlpha(0);
        WebSettings settings = mShotWv.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
            settings.setLoadWithOverviewMode(false);
        } else {
            settings.setSupportZoom(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        mShotWv.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mShotWv.setVerticalScrollBarEnabled(false);
        mShotWv.setHorizontalScrollBarEnabled(false);
        // Cache mode is chosen once, at setup: when offline, cached pages are used before the
        // network is tried.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // The web cache goes under the app's private files directory, as <filesDir>/webcache.
        String appCachePath = mContext.getFilesDir().getAbsolutePath() + "/webcache";
        settings.setAppCachePath(appCachePath);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);

        settings.setDatabaseEnabled(true); //启用数据库

        //设置定位的数据库路径
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(mContext.getFilesDir().getPath());

        settings.setDomStorageEnabled(true);

        mShotWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link the page navigates to is loaded in this same WebView; returning true
                // keeps the system from handling it.
                mShotWv.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load hides the overlay, and mIsShotError keeps it hidden when the shot
                // is switched on again.
                mIsShotError = true;
                mShotWv.setVisibility(GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and uses the size for the current mode. The values are
                // joined unquoted, so each must print as a JavaScript number. For example, 360,
                // 203 and 1001 give javascript:vivabarrage(360,203,1001). mVideo must be set
                // before any page finishes loading.
                setShotWvOnScreenMode(mCurrentMode);
            }
        });

    }

    /**
     * Mode 0 sends the P width and height and every other mode sends the L pair, always with the
     * room id. It dereferences mVideo and mShotWv, so initShotWv must have run and mVideo must be
     * set.
     */
    public void setShotWvOnScreenMode(int mode) {
        if (mode == 0) {
            String methodCall = "javascript:vivabarrage(" + mVideo.videoPWidth + "," + mVideo.videoPHeight + "," + mVideo.videoRoomId + ")";
            mShotWv.loadUrl(methodCall);
        } else {
            String methodCall = "javascript:vivabarrage(" + mVideo.videoLWidth + "," + mVideo.videoLHeight + "," + mVideo.videoRoomId + ")";
            mShotWv.loadUrl(methodCall);
        }
    }

    /**
     * Always VISIBLE here, so a tap on the layer takes the hide branch; subclasses return the real
     * controller state.
     */
    public int getControllerViewVisibility() {
        return View.VISIBLE;
    }

    /**
     * Does nothing in this class; the touch handlers rely on a subclass override to show or hide
     * the controls.
     */
    public void setControllerViewVisibility(int visibility) {

    }
}
