/*
 * Feed-embedded ad video view. It inflates a layout holding a cover/start view, title and alias
 * labels and an empty player container. A tap on the cover's start button runs a network check:
 * with no connection a toast is shown; with a non-empty network type other than "WIFI" a
 * non-cancelable confirmation dialog appears first; otherwise the player opens at once. showPlayer
 * lazily builds an AdPlayerView from the current adData and share listener, places it in the
 * container and hides the cover. The player's media events are forwarded to the registered
 * MediaListener, and complete, zoom, detail and close each tear the player down through
 * removeMediaView, which brings the cover back.
 */
package com.solnorix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.common.NetworkUtils;
import com.solnorix.util.NetworkTypeUtils;
import com.solnorix.util.ResourceUtils;
import com.solnorix.util.StringUtils;
import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdPlayerView;

/**
 * 信息流中的广告视频
 */
public class AdFeedMediaView extends FrameLayout{
    /**
     * Used for resource lookups, inflation, the toast and the dialog builder.
     */
    Context context;
    private View rootView;
    /**
     * Read when showPlayer builds the player, so a later setAdData call does not reach a player
     * that already exists.
     */
    private AdData adData;
    /**
     * Null whenever no player is shown: showPlayer creates it, removeMediaView destroys and clears
     * it, and getCurrentPosition reports 0 while it is null.
     */
    private AdPlayerView playerView;
    /**
     * Its computed height also sets the player's height in showPlayer.
     */
    private CustomerPlayerInitStateView initStateView; //播放器初始状态界面
    private RelativeLayout nameTextLayout; //显示名称
    private RelativeLayout aliasTextLayout; //显示自定义别名
    private RelativeLayout playerLayout;
    /**
     * Passed to the player only when it is built, so a listener set afterwards affects the next
     * player, not the current one.
     */
    private OnShareListener shareListener;
    /**
     * Read at each forwarded event, so it can be replaced or set to null at any time.
     */
    private MediaListener mediaListener;

    public AdFeedMediaView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AdFeedMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        // Inflated without a parent and then added as a child of this FrameLayout.
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ad_layout_player"), null);
        addView(rootView);

        //初始界面开始播放按钮回调设置
        initStateView = (CustomerPlayerInitStateView) rootView.findViewById(ResourceUtils.getId(context, "layout_init_state"));
        // The start button goes through the network check rather than opening the player directly.
        initStateView.setPlayerInitStateListener(new CustomerPlayerInitStateView.PlayerInitStateListener() {
            @Override
            public void onStart() {
                checkNetworkAndShowPlayer();
            }
        });

        nameTextLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_name"));
        aliasTextLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_alias"));
        playerLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_player"));

        // These labels are looked up here only to colour them; setAdData looks them up again to
        // set their text.
        TextView adName = (TextView) nameTextLayout.findViewById(ResourceUtils.getId(context, "tv_name"));
        TextView adAlias = (TextView) aliasTextLayout.findViewById(ResourceUtils.getId(context, "tv_custom_alias"));

        //夜间模式
        if (AdManager.getInstance(context).isNightMode()){
            adName.setTextColor(Color.parseColor("#ffffff"));
            adAlias.setTextColor(Color.parseColor("#5e5e5e"));
        } else {
            adName.setTextColor(Color.parseColor("#333333"));
            adAlias.setTextColor(Color.parseColor("#999999"));
        }
    }

    /** 检查网络状态，非WIFI网络下先弹窗确认再播放 */
    private void checkNetworkAndShowPlayer() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // With no network the player is not shown and the cover stays in place.
            Toast.makeText(context,
                    "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e",
                    Toast.LENGTH_SHORT).show();
        } else {
            String networkType = NetworkTypeUtils.getNetworkType(context);
            // An empty network type is treated like WIFI, so the player opens without asking.
            if (!StringUtils.getInstance().isEmpty(networkType) && !networkType.equals("WIFI")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("\u6b63\u5728\u4f7f\u7528\u8702\u7a9d\u7f51\u7edc\uff0c\u6d41\u91cf\u8d39\u7528\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546");
                builder.setPositiveButton("\u7ee7\u7eed\u6b23\u8d4f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPlayer();
                    }
                });
                builder.setNegativeButton("\u653e\u5f03\u6b23\u8d4f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog closes only through its buttons; the negative one just dismisses it
                // and leaves the cover showing.
                builder.setCancelable(false);
                // Exceptions from show() are printed and swallowed, in which case nothing plays.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showPlayer();
            }
        }
    }

    final void showPlayer() {
        playerLayout.removeAllViews();
        if (playerView == null) {
            playerView = new AdPlayerView(context, adData);
            playerView.setIsFeed(true);//设置为信息流播放
            playerView.setZoomState(false);

            // The anonymous listener reads mediaListener through this reference at event time, so
            // it always uses the current listener.
            final AdFeedMediaView fMediaView = this;
            playerView.setMediaListener(new MediaListener() {
                @Override
                public void onStart() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onStart();
                    }
                }

                @Override
                public void onPause() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onPause();
                    }
                }

                // The outer listener hears the event before the player is destroyed and the cover
                // restored.
                @Override
                public void onComplete() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onComplete();
                    }
                    removeMediaView();
                }

                @Override
                public void onZoomChanged() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onZoomChanged();
                    }
                    removeMediaView();
                }

                @Override
                public void onViewDetail() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onViewDetail();
                    }
                    removeMediaView();
                }

                @Override
                public void onClose() {
                    if (fMediaView.mediaListener != null){
                        fMediaView.mediaListener.onClose();
                    }
                    removeMediaView();
                }
            });
            playerView.setShareListener(shareListener);

            // Height is the cover height plus 50dp, e.g. if initStateHeight is 128 and dip2px
            // gives 100 for 50dp, the player is 228px tall.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    initStateView.getInitStateHeight() + ResourceUtils.dip2px(context, 50.0F));
            playerLayout.addView(playerView, params);
            // INVISIBLE rather than GONE keeps the cover's space in the layout behind the player.
            initStateView.setVisibility(View.INVISIBLE);
        }
    }

    /** 获取广告数据 */
    public AdData getAdData() {
        return adData;
    }

    /** 获取播放进度 */
    public int getCurrentPosition(){
        if (playerView == null) {
            return 0;
        }
        return playerView.getPosition();
    }

    /** 移除视频播放视图，显示视频开始界面 */
    public void removeMediaView(){
        // Any exception during teardown is printed and swallowed; if destroy throws, the container
        // is not cleared and playerView is left set.
        try {
            if (playerView != null) {
                if (initStateView != null) {
                    // The cover is made visible again before the player is destroyed.
                    initStateView.setVisibility(View.VISIBLE);
                }
                playerView.destroy();
                playerLayout.removeAllViews();
                playerView = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 设置广告素材数据 */
    public void setAdData(AdData adData) {
        // adData may be null; it is still passed to the cover view, and both labels are then left
        // unchanged.
        this.adData = adData;
        initStateView.setAdData(adData);

        TextView adName = (TextView) nameTextLayout.findViewById(ResourceUtils.getId(context, "tv_name"));
        TextView adAlias = (TextView) aliasTextLayout.findViewById(ResourceUtils.getId(context, "tv_custom_alias"));

        // Text is replaced only when non-empty, so an empty title or alias keeps whatever text the
        // label already had.
        if (this.adData != null && this.adData.content != null && !StringUtils.getInstance().isEmpty(this.adData.content.title)){
            adName.setText(this.adData.content.title);
        }
        if (this.adData != null && !StringUtils.getInstance().isEmpty(this.adData.customAlias)){
            adAlias.setText(this.adData.customAlias);
        }
    }

    public void setMediaListener(MediaListener listener){
        this.mediaListener = listener;
    }

    /**
     * Affects only players built after this call.
     */
    public void setShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }
}
