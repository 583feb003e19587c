/*
 * Shows an image ad over a paused player, built on the AdView base layout that getContentLayout
 * names. create works on the base view's mRootView and mAdData. It starts a background load of the
 * ad image, wires the close button to the PlayerPauseViewListener and the share button to the
 * inherited share listener, then reapplies the stored screen mode. setScreenMode may be called
 * before create; in that case it only records the mode, and the size is applied once create runs.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;

/**
 * 视频暂停时显示的图片广告，带关闭按钮；广告有分享地址时显示分享按钮
 */
public class VivaPlayerPauseView extends AdView {

    private PlayerPauseViewListener mListener;
    /**
     * Last mode passed to setScreenMode: 1 means full screen and any other value is sized as half
     * screen. It is kept so create can size the image with a mode set earlier.
     */
    private int mScreenMode = 0;

    public VivaPlayerPauseView(Context context) {
        super(context);
    }

    public VivaPlayerPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "player_pause_view");
    }

    @Override
    public void create() {
        // The base create runs before the lookups below, which read mRootView.
        super.create();
        ImageView adIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_ad"));
        Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(mAdData), adIv);
        mRootView.findViewById(Utils.getId(mContext, "iv_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose is only a notice; this view does not hide itself.
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
        View shareIv = mRootView.findViewById(Utils.getId(mContext, "iv_share"));
        // The share button is hidden when there is no ad data, or when share_url is null, blank or
        // the text "null" as isNullOrEmpty defines it.
        shareIv.setVisibility(mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.share_url)
                ? View.VISIBLE : View.GONE);
        shareIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareListener != null) {
                    mShareListener.onShare(mAdData);
                }
            }
        });
        // Applies a mode that may have been set before the view was created.
        setScreenMode(mScreenMode);
    }

    /**
     * 按屏幕模式调整广告图大小：半屏（0）为屏宽的 1/2，全屏（1）为 1/3，高度按广告宽高比，默认 4:3
     */
    public void setScreenMode(int mode) {
        mScreenMode = mode;
        // Before create, or without ad data, there is nothing to size, though the mode above is
        // still stored.
        if (mRootView == null || mAdData == null) {
            return;
        }
        int width = AppConfigUtils.getScreenWidth() / (mode == 1 ? 3 : 2);
        // Example: on a 1080-pixel-wide screen in full screen, width is 360. A 600x300 ad gives
        // 360*300/600 = 180, and an ad with no size gives 360*3/4 = 270. Integer division rounds
        // down.
        int height = mAdData.width > 0 && mAdData.height > 0 ? width * mAdData.height / mAdData.width : width * 3 / 4;
        mRootView.findViewById(Utils.getId(mContext, "iv_ad")).setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    public void setListener(PlayerPauseViewListener listener) {
        mListener = listener;
    }

    public interface PlayerPauseViewListener {
        void onClose();
    }
}
