/*
 * Feed ad card that rebuilds its content each time setAdData is called. MP4 ads get a new
 * AdFeedMediaView wired to the share listener and to a MediaListener; any other style gets a
 * CustomerBigImgView. mMediaView tracks the current video view so stop, setShareListener and the
 * zoom callback act on it. When the video asks for full screen, the zoom listener is told first
 * and then MediaPlayActivity opens at the current position.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.constant.AdConstant;
import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;
import com.solnorix.widget.AdFeedMediaView;
import com.solnorix.widget.CustomerBigImgView;

/**
 * 信息流广告：视频广告（MP4）在列表中播放，全屏时转到 MediaPlayActivity 接着播；其他为大图卡片
 */
public class AdFeedView extends AdView {

    /**
     * Non-null only while the card shows an MP4 ad. It is set to null for image ads, so stop and
     * setShareListener skip it.
     */
    private AdFeedMediaView mMediaView;
    private OnBizPlayerViewZoomListener mZoomListener;

    public AdFeedView(Context context) {
        super(context);
    }

    public AdFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_feed");
    }

    @Override
    public void setAdData(AdData adData) {
        super.setAdData(adData);
        // Stops the previous video while mMediaView still points at it, before its view is removed
        // and the field is replaced.
        stop();
        FrameLayout content = (FrameLayout) mRootView.findViewById(Utils.getId(mContext, "layout_content"));
        content.removeAllViews();
        // The constant comes first in equals, so a null style_code falls to the image branch.
        if (AdConstant.AdStyleCode.MP4.equals(adData.style_code)) {
            mMediaView = new AdFeedMediaView(mContext);
            mMediaView.setAdData(adData);
            // The share listener is copied here. setShareListener below forwards later changes to
            // the current video view.
            mMediaView.setShareListener(mShareListener);
            mMediaView.setMediaListener(mMediaListener);
            content.addView(mMediaView);
        } else {
            mMediaView = null;
            CustomerBigImgView imgView = new CustomerBigImgView(mContext);
            imgView.setData(adData);
            content.addView(imgView);
        }
    }

    /**
     * Only the zoom callback acts. Start, pause, complete, detail and close events are ignored by
     * this card.
     */
    private MediaListener mMediaListener = new MediaListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onComplete() {
        }

        /** 全屏：在 MediaPlayActivity 中从当前进度接着播 */
        @Override
        public void onZoomChanged() {
            if (mZoomListener != null) {
                mZoomListener.onZoomOut();
            }
            // Passes the current playback position so the activity continues from the same point.
            MediaPlayActivity.forward(mContext, mAdData, mShareListener, mMediaView.getCurrentPosition());
        }

        @Override
        public void onViewDetail() {
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * 停止列表中正在播放的视频，恢复封面
     */
    @Override
    public void stop() {
        // Image ads leave mMediaView null, so stop does nothing for them.
        if (mMediaView != null) {
            mMediaView.removeMediaView();
        }
    }

    @Override
    public void setShareListener(OnShareListener listener) {
        super.setShareListener(listener);
        // Keeps an already created video view in step with the new listener.
        if (mMediaView != null) {
            mMediaView.setShareListener(listener);
        }
    }

    public void setBizZoomListener(OnBizPlayerViewZoomListener listener) {
        mZoomListener = listener;
    }

    /**
     * 视频广告转为全屏播放
     */
    public interface OnBizPlayerViewZoomListener {
        void onZoomOut();
    }
}
