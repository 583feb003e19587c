/*
 * Shows an ad image in place of a heat button and turns its touches into callbacks. A press starts
 * a long-press timer on the base class handler; when the timer fires it sets mIsLongPress and
 * sends onLongClickStart. On release the timer is cancelled, the ad image opens in a centered
 * PopupWindow, and then either onLongClickEnd or onClick follows. Tapping the popup image closes
 * it and passes the click to handlerClick.
 */
package com.solnorix.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 热区广告：替代文章的加热度按钮。长按或点击加热度，松手后弹出广告大图，点大图进入广告详情
 */
public class AdHotView extends AdView {

    private OnShowPopupListener mPopupListener;
    private OnHotAdViewListener mHotListener;
    /**
     * Set by the timer runnable and reset on each ACTION_DOWN. It tells the release handler
     * whether the gesture became a long press.
     */
    private boolean mIsLongPress = false;
    /**
     * Latest popup. It is kept so a release while it is showing opens no second one, and so the
     * image click can dismiss it.
     */
    private PopupWindow mPopupWindow;

    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mIsLongPress = true;
            if (mHotListener != null) {
                mHotListener.onLongClickStart();
            }
        }
    };

    public AdHotView(Context context) {
        super(context);
    }

    public AdHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_image");
    }

    @Override
    public void setAdData(AdData adData) {
        super.setAdData(adData);
        ImageView imageView = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_ad"));
        Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(adData), imageView);
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsLongPress = false;
                        // Uses the system long-press timeout, so the runnable fires only if the
                        // finger stays down that long.
                        mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The runnable is removed first, so a quick tap can never turn into a long
                        // press after the finger lifts.
                        mHandler.removeCallbacks(mLongPressRunnable);
                        // A release always shows the popup, but a cancel shows it only after a
                        // long press. For example, a scroll that takes the gesture before the
                        // timeout opens nothing.
                        if (mIsLongPress || event.getAction() == MotionEvent.ACTION_UP) {
                            showPopup();
                        }
                        // The popup above is still shown when no listener is set.
                        if (mHotListener == null) {
                            break;
                        }
                        // A long press wins over a click, so a press that is held and then
                        // released sends onLongClickEnd only, never onClick.
                        if (mIsLongPress) {
                            mHotListener.onLongClickEnd();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            mHotListener.onClick();
                        }
                        break;
                }
                // Consuming every event keeps later events such as ACTION_UP coming to this
                // listener; moves arrive but are ignored.
                return true;
            }
        });
    }

    public void setListener(OnShowPopupListener popupListener, OnHotAdViewListener hotListener) {
        mPopupListener = popupListener;
        mHotListener = hotListener;
    }

    /**
     * 弹出广告大图，宽为屏幕的 4/5；没有图片时不弹
     */
    private void showPopup() {
        String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
        // Returns when there is no image URL or a popup is still showing.
        if (StringUtils.getInstance().isNullOrEmpty(url) || (mPopupWindow != null && mPopupWindow.isShowing())) {
            return;
        }
        ImageView popupIv = new ImageView(mContext);
        popupIv.setAdjustViewBounds(true);
        popupIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the click is reported, so it is gone when
                // handlerClick acts.
                mPopupWindow.dismiss();
                handlerClick(false);
            }
        });
        // The popup image loads on another thread, so the window can show empty until the bitmap
        // arrives. setAdjustViewBounds then lets the height follow the image.
        Utils.setImageUrl(mContext, url, popupIv);
        // A 1080-pixel-wide screen gives an 864-pixel-wide popup. The final true makes the window
        // focusable, so it takes key input such as back.
        mPopupWindow = new PopupWindow(popupIv, AppConfigUtils.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An outside-touchable window with a non-null background closes on taps outside it. The
        // transparent ColorDrawable adds no visible frame.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        try {
            // showAtLocation can throw, for example when the view's window token is not valid; the
            // popup listener is then not told.
            mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mPopupListener != null) {
            mPopupListener.onPopupShow(popupIv);
        }
    }

    /**
     * 广告大图弹出
     */
    public interface OnShowPopupListener {
        void onPopupShow(View view);
    }

    /**
     * 加热度操作
     */
    public interface OnHotAdViewListener {
        void onLongClickStart();

        void onLongClickEnd();

        void onClick();
    }
}
