/*
 * Initial cover shown before playback. It inflates a layout with a start button and a cover
 * container, adds an ImageView sized from the screen width, and reports start taps to a
 * PlayerInitStateListener. The height computed here is exposed through getInitStateHeight, which
 * AdFeedMediaView uses to size its player. resetImageView swaps in a new full-width, taller image,
 * and setAdData loads the cover into whichever image is current, so call setAdData after a reset.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.common.NetworkUtils;
import com.solnorix.util.NetworkTypeUtils;
import com.solnorix.util.ResourceUtils;
import com.solnorix.model.AdData;

/**
 * player初始显示的视图
 */
public class CustomerPlayerInitStateView extends RelativeLayout {
    private View rootView;
    private RelativeLayout coverLayout;
    private ImageView imageView;
    private Context context;
    private PlayerInitStateListener playerInitStateListener;
    private int initStateHeight;

    public CustomerPlayerInitStateView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomerPlayerInitStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ad_layout_player_init_state"), null);
        coverLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_cover"));
        View startImageView = rootView.findViewById(ResourceUtils.getId(context, "iv_start"));

        startImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerInitStateListener != null){
                    playerInitStateListener.onStart();
                }
            }
        });

        // Width is the screen width minus 15dp on each side, and height is that width times
        // 0.390625, truncated by the int cast.
        int paddingWidth = ResourceUtils.dip2px(context, 15.0F);
        int deviceWidth = NetworkTypeUtils.getScreenWidth();
        int playerWidth = deviceWidth - 2 * paddingWidth;
        // e.g. a 360px screen with 30px padding per side gives a 300px width and a height of 117
        // (300 × 0.390625 = 117.1875).
        initStateHeight = (int)(playerWidth * 0.390625);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playerWidth, initStateHeight);
        coverLayout.addView(imageView, params);
        addView(rootView);
    }

    /** 开始播放回调 */
    public interface PlayerInitStateListener{
        void onStart();
    }

    /** 设置回调事件 */
    public void setPlayerInitStateListener(PlayerInitStateListener listener){
        this.playerInitStateListener = listener;
    }

    /** 设置素材信息 */
    public void setAdData(AdData adData){
        String resUrl = NetworkUtils.getInstance(context).getCoverUrl(adData);
        // Loads into the current imageView, which after resetImageView is the new one.
        ResourceUtils.displayImage(context, resUrl, imageView);
    }

    public int getInitStateHeight() {
        return initStateHeight;
    }

    /**
     * Uses the full screen width with no padding and a ratio of 0.609375, e.g. 640 wide gives 390
     * high; the new image starts empty until setAdData runs again.
     */
    public void resetImageView(){
        int deviceWidth = NetworkTypeUtils.getScreenWidth();
        initStateHeight = (int)(deviceWidth * 0.609375);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(deviceWidth, initStateHeight);
        // Clears every child of the cover container, including the previous image, before adding
        // the new one.
        coverLayout.removeAllViews();
        coverLayout.addView(imageView, params);
    }

}
