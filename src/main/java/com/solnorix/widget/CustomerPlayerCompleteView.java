/*
 * End-of-playback overlay. It inflates a layout with a cover image plus replay and view-detail
 * icons, and forwards taps on those icons to a single PlayerCompleteListener. setAdData resolves
 * the cover URL from the ad data through NetworkUtils and loads it into the cover image.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.common.NetworkUtils;
import com.solnorix.util.ResourceUtils;
import com.solnorix.model.AdData;

/**
 * player播放结束时显示的视图
 */
public class CustomerPlayerCompleteView extends RelativeLayout {
    private View rootView;
    private ImageView coverImage;
    private ImageView viewDetailImage;
    private ImageView refreshImage;
    private Context context;
    private PlayerCompleteListener playerCompleteListener;

    public CustomerPlayerCompleteView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomerPlayerCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ad_layout_player_complete_view"), null);
        coverImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "sdv_cover"));
        refreshImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_refresh"));
        viewDetailImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_view_detail"));

        // The replay icon is reported as onStart.
        refreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on either icon do nothing.
                if (playerCompleteListener != null){
                    playerCompleteListener.onStart();
                }
            }
        });

        viewDetailImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCompleteListener != null){
                    playerCompleteListener.onViewDetail();
                }
            }
        });
        addView(rootView);
    }

    /** 重播及查看详情回调 */
    public interface PlayerCompleteListener{
        void onStart();
        void onViewDetail();
    }

    /** 设置回调事件 */
    public void setPlayerCompleteListener(PlayerCompleteListener listener){
        this.playerCompleteListener = listener;
    }

    /** 设置素材信息 */
    public void setAdData(AdData adData){
        // adData goes to getCoverUrl without a null check here.
        String url = NetworkUtils.getInstance(context).getCoverUrl(adData);
        ResourceUtils.displayImage(context, url, coverImage);
    }
}
