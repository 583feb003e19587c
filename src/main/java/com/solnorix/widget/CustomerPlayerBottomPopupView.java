/*
 * Bottom control bar of the player. It inflates a layout with play/pause, zoom and view-detail
 * buttons, a progress seek bar, current and total time labels and a loading spinner. Clicks on the
 * three buttons, and the release of a seek-bar drag, are all forwarded to one
 * PlayerBottomListener. The owner pushes state in through the setters: maximum and progress, time
 * strings, the zoom icon, and the play icon or spinner. The bar consumes every touch on itself, so
 * touches do not pass through to views beneath it.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnorix.util.ResourceUtils;
import com.solnorix.util.StringUtils;

/**
 * player底部弹出的播放按钮，进度条等视图
 */
public class CustomerPlayerBottomPopupView extends RelativeLayout {
    private View rootView;
    private RelativeLayout playLayout;
    private ImageView playImageView;
    private RelativeLayout zoomLayout;
    private ImageView zoomImageView;
    private RelativeLayout viewDetailLayout;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private CircleImageView loadingView;

    /**
     * Package-private, like the listener field below, so SeekOnReleaseListener can read them
     * through its popupView reference.
     */
    Context context;
    PlayerBottomListener playerBottomListener;

    public CustomerPlayerBottomPopupView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomerPlayerBottomPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "ad_layout_player_phone_popup_bottom"), null);

        //播放，全屏，查看详情等按钮
        playLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_play"));
        zoomLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_zoom"));
        viewDetailLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(context, "layout_view_detail"));

        //播放或全屏图标icon
        playImageView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "play"));
        zoomImageView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "zoom"));

        seekBar = (SeekBar) rootView.findViewById(ResourceUtils.getId(context, "seekBar_progress"));
        // While disabled, user drags cannot move the bar or reach onStopTrackingTouch; the owner
        // can re-enable it through getSeekBar.
        seekBar.setEnabled(false);//底部视图seekBar不可拖动
        currentTimeView = (TextView) rootView.findViewById(ResourceUtils.getId(context, "current_time"));
        totalTimeView = (TextView) rootView.findViewById(ResourceUtils.getId(context, "total_time"));
        loadingView = (CircleImageView) rootView.findViewById(ResourceUtils.getId(context, "civ_bottom_loading"));
        // The spinner image is set once here; updatePlayIvState only shows, hides, starts and
        // stops it.
        loadingView.setResource(ResourceUtils.getDrawableId(context, "ad_icon_player_loading"));


        playLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler ignores the click if no listener has been set.
                if (playerBottomListener != null){
                    playerBottomListener.onPauseOrStartPlayer();
                }
            }
        });

        zoomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerBottomListener != null){
                    playerBottomListener.onZoomChanged();
                }
            }
        });

        viewDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerBottomListener != null){
                    playerBottomListener.onViewDetail();
                }
            }
        });

        // The listener keeps a reference to this view to reach its context and
        // playerBottomListener.
        seekBar.setOnSeekBarChangeListener(new SeekOnReleaseListener(this));


        // Returning true consumes every touch event on the bar.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拖动底部视图时屏蔽掉底部视图的下一层背景窗口事件
                return true;
            }
        });
        addView(rootView);
    }

    //获取底部SeekBar
    public SeekBar getSeekBar() {
        return seekBar;
    }

    /** 底部按钮事件回调 */
    public interface PlayerBottomListener{
        void onPauseOrStartPlayer();
        void onZoomChanged();
        void onViewDetail();
        void onSeekTo(int position);
    }


    /** 设置回调事件 */
    public void setPlayerBottomListener(PlayerBottomListener listener){
        this.playerBottomListener = listener;
    }

    /** seekbar刷新时，设置当前播放进度 */
    public void setCurrentTime(String time) {
        //根据播放时间长度显示当前播放进度，如：00:01
        if (!StringUtils.getInstance().isEmpty(time)){
            currentTimeView.setText(time);
        }
    }

    /** 设置播放器视频总时长 */
    public void setSeekBarMax(int max){
        // Set this before the progress: a SeekBar clamps progress to the range 0 to max, so with
        // max still 0 a progress of 5000 shows as 0.
        seekBar.setMax(max);
    }

    /** 设置播放器视频进度 */
    public void setSeekBarProgress(int curPosition) {
        seekBar.setProgress(curPosition);
    }

    /** 设置播放器视频总时长 */
    public void setTotalTime(String time){
        //显示视频总时长，如：01:01
        if (!StringUtils.getInstance().isEmpty(time)){
            totalTimeView.setText(time);
        }
    }

    /** 显示或隐藏全屏按钮 */
    public void setZoomLayoutVisibility(int visibility) {
        zoomLayout.setVisibility(visibility);
    }

    /** 设置全屏或小屏图标 */
    public void setZoomState(boolean isZoomIn) {
        // true selects the zoom-in image, false the zoom-out image.
        int resId = isZoomIn ?
                ResourceUtils.getDrawableId(context, "ad_player_zoomin") :
                ResourceUtils.getDrawableId(context, "ad_player_zoomout");
        zoomImageView.setBackgroundResource(resId);
    }

    /** 更新播放或暂停图标 */
    public void updatePlayIvState(boolean isPlaying, boolean startLoading){
        // While loading, isPlaying is ignored: the play icon is hidden with the pause image
        // preset, and the spinner is shown and started.
        if (startLoading && loadingView != null){
            playImageView.setVisibility(View.GONE);
            playImageView.setBackgroundResource(ResourceUtils.getDrawableId(context, "ad_player_pause"));
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        } else if (playImageView != null){
            // Any other call stops and hides the spinner, then shows the pause image while playing
            // and the start image while paused.
            if (loadingView != null){
                loadingView.setVisibility(GONE);
                loadingView.stop();
            }
            int resId = isPlaying ?
                    ResourceUtils.getDrawableId(context, "ad_player_pause") :
                    ResourceUtils.getDrawableId(context, "ad_player_start");
            playImageView.setBackgroundResource(resId);
            playImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so it holds the popup only through the explicit reference passed in.
     */
    static final class SeekOnReleaseListener implements SeekBar.OnSeekBarChangeListener {
        private CustomerPlayerBottomPopupView popupView;

        SeekOnReleaseListener(CustomerPlayerBottomPopupView popupView) {
            this.popupView = popupView;
        }

        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        public final void onStopTrackingTouch(SeekBar seekBar) {
            // The id check confirms the event came from this view's progress bar.
            if (seekBar.getId() == ResourceUtils.getId(this.popupView.context, "seekBar_progress")) {
                // The position is reported only on release, so each drag causes a single seek, not
                // one per progress change.
                int curPosition = seekBar.getProgress();
                if (this.popupView.playerBottomListener != null) {
                    this.popupView.playerBottomListener.onSeekTo(curPosition);
                }
            }
        }
    }
}
