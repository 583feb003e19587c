/*
 * Builds the splash ad. Each setAdData call empties the content frame and fills it with one of two
 * views: a full-size video player when the ad is an MP4 with a media URL, or a centre-cropped
 * image otherwise. A skip label shows when the ad's second field is non-zero, and taps on it go to
 * the jump listener. Click and share listeners reach both the base view and, while a video is
 * showing, its player, so they may be set before or after the ad data.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.constant.AdConstant;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.widget.VivaOpenAdPlayerView;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 开屏广告：图片或视频，AdData.second 不为 0 时显示跳过按钮
 */
public class AdOpenView extends AdView {

    private OnJumpListener mJumpListener;
    /** 视频开屏的播放器，图片开屏时为 null **/
    private VivaOpenAdPlayerView mPlayerView;

    public AdOpenView(Context context) {
        super(context);
    }

    public AdOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_open");
    }

    @Override
    public void setAdData(AdData adData) {
        super.setAdData(adData);
        FrameLayout content = (FrameLayout) mRootView.findViewById(Utils.getId(mContext, "layout_content"));
        // Emptying the frame and dropping the old player lets setAdData run again for a new ad
        // without stacking views or forwarding listeners to a detached player.
        content.removeAllViews();
        mPlayerView = null;
        // Only MP4 style codes look up a media URL. Any other style, or an MP4 whose URL comes
        // back null or empty, falls through to the image branch.
        String source = AdConstant.AdStyleCode.MP4.equals(adData.style_code)
                ? AdApi.getInstance(mContext).getMediaUrl(mContext, adData) : "";
        if (!StringUtils.getInstance().isNullOrEmpty(source)) {
            // 先 create 再设数据，曝光只由本控件上报一次
            mPlayerView = new VivaOpenAdPlayerView(mContext);
            mPlayerView.create();
            mPlayerView.setAdData(adData);
            mPlayerView.setVideoSource(source);
            // Listeners already given to the base view are handed to the new player here; ones set
            // later reach it through the overrides below.
            mPlayerView.setCustomerClickListener(mCustomerClickListener);
            mPlayerView.setShareListener(mShareListener);
            content.addView(mPlayerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(adData), imageView);
        }
        TextView skipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
        skipTv.setVisibility(adData.second != 0 ? View.VISIBLE : View.GONE);
        skipTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setJumpListener may be called after
                // setAdData; with none set, the tap does nothing.
                if (mJumpListener != null) {
                    mJumpListener.onJump();
                }
            }
        });
    }

    /** 视频开屏的点击由播放器处理，监听同时交给它 **/
    @Override
    public void setCustomerClickListener(OnCustomerClickListener listener) {
        super.setCustomerClickListener(listener);
        if (mPlayerView != null) {
            mPlayerView.setCustomerClickListener(listener);
        }
    }

    @Override
    public void setShareListener(OnShareListener listener) {
        super.setShareListener(listener);
        if (mPlayerView != null) {
            mPlayerView.setShareListener(listener);
        }
    }

    public void setJumpListener(OnJumpListener listener) {
        mJumpListener = listener;
    }

    /**
     * 点击跳过
     */
    public interface OnJumpListener {
        void onJump();
    }
}
