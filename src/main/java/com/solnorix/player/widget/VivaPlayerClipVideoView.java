/*
 * Plays one ad video clip in a SurfaceView through the static VivaPlayerInstance player, with an
 * overlay of countdown, skip or close text, volume, detail and zoom controls. createPlayer, given
 * a surface holder, asks VivaPlayerInstance for a new instance; its success callback registers
 * this view as every player listener and passes the source URL set by setAdData or setVideoSource.
 * A periodic timer task posts progress messages while playing, and updateProgress turns position
 * and duration into the remaining-seconds text and into whether skipping is allowed. On error the
 * player is rebuilt with mIsRetry set, so the delayed prepare messages from the first attempt stay
 * queued. The volume button and onVolumnChanged share the static VivaPlayerInstance fields mManual
 * and mLastVolumn.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.onairlibrary.EventHandle;
import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

public class VivaPlayerClipVideoView extends VivaPlayerAbstractVideoView{
    /** 返回按钮 */
    private RelativeLayout mBackLayout;
    /** 定时器 */
    private TextView mCountDownTv;
    /** 跳过 */
    private TextView mSkipTv;
    /** 分界 */
    private ImageView mDividerIv;
    /** 查看详情 */
    private RelativeLayout mViewDetailLayout;
    /** 声音控制 */
    private ImageView mVolumeIv;
    /** 全屏缩放 */
    private RelativeLayout mZoomLayout;
    private ImageView mZoomIv;

    /** 视频源 */
    private String mVideoSource;
    /**
     * Set only by handlerError and cleared at the start of every createPlayer call, so it affects
     * just the next rebuild.
     */
    private boolean mIsRetry;// 出错后重建播放器


    public VivaPlayerClipVideoView(Context context) {
        super(context);
    }

    public VivaPlayerClipVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type 0 gives "跳过"; types 1 and 3 give "关闭"; type 4 picks between them with showSkip; any
     * other type leaves the current text unchanged.
     */
    public void setClipType(int type, boolean showSkip){
        if (type == 0){
            setSkipText("跳过");
        }else if (type == 1){
            setSkipText("关闭");
        }else if (type == 4){
            if (showSkip){
                setSkipText("跳过");
            }else{
                setSkipText("关闭");
            }
        }else if (type == 3){
            setSkipText("关闭");
        }
    }

    @Override
    protected int getLayoutId() {
        return Utils.getLayoutId(mContext, "player_clip_video_view");
    }

    @Override
    protected void initViews() {
        mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(
                Utils.getId(mContext, "layout_buffer"));
        mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_progress"));
        mPlayerStateView.setState(0);

        mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "surfaceView"));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
        mBackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns to mode 0 and reports onZoomIn, whatever the current mode.
                setScreenMode(0);
                if(mListener != null){
                    mListener.onZoomIn();
                }
            }
        });
        mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
        mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
        mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_divider"));

        RelativeLayout volumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
        mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
        volumeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the change as manual, so the next onVolumnChanged call does not store the
                // volume in mLastVolumn, then clears the flag.
                VivaPlayerInstance.mManual = true;
                int cur = AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The int volume is compared with 0d, so the flag is true for any nonzero volume
                // read before the click.
                VivaPlayerInstance.setCurrentVolumn(mContext, cur != 0d);
                // Uses the volume read before the click: a nonzero volume shows the off icon, on
                // the expectation that the click muted it.
                mVolumeIv.setBackgroundResource(cur != 0d ? Utils.getDrawableId(mContext, "player_volume_off_selector")
                        : Utils.getDrawableId(mContext, "player_volume_selector"));
            }
        });

        mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_view_detail"));
        mViewDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerClick(true);
            }
        });

        mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
        mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
        mZoomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mode 1 (full screen) and mode 0; after setScreenMode,
                // mCurrentMode holds the new mode, so entering 1 reports onZoomOut.
                int mode = mCurrentMode == 1 ? 0 : 1;
                setScreenMode(mode);

                if (null != mListener) {
                    if (mCurrentMode == 1){
                        mListener.onZoomOut();
                    }else{
                        mListener.onZoomIn();
                    }
                }
            }
        });

        mRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed, so they pass on to other handlers.
                return false;
            }
        });
    }

    @Override
    protected void hiddenController() {}
    @Override
    public void setControlViewVisibility(int visibility) {
        // The back button is only ever shown here, in mode 1; hiding the controls does not hide
        // it.
        if(mCurrentMode == 1 && visibility == View.VISIBLE){
            mBackLayout.setVisibility(visibility);
        }

        mCountDownTv.setVisibility(visibility);
        mSkipTv.setVisibility(visibility);
        mDividerIv.setVisibility(visibility);
        mVolumeIv.setVisibility(visibility);
        mViewDetailLayout.setVisibility(visibility);
        mZoomLayout.setVisibility(visibility);
        // When showing, the detail button is set again from whether the ad has a forwardable
        // detail, overriding the plain VISIBLE above.
        if(visibility == View.VISIBLE){
            if(AdManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mAdData, false)) {
                mViewDetailLayout.setVisibility(View.VISIBLE);
            }else{
                mViewDetailLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** 设置视频源 */
    public void setVideoSource(String videoSource){
        this.mVideoSource = videoSource;
    }

    @Override
    public void setAdData(AdData adData) {
        this.mAdData = adData;
        // Replaces any source set earlier by setVideoSource, so a custom source must be set after
        // the ad data.
        mVideoSource = AdApi.getInstance(mContext).getMediaUrl(mContext, this.mAdData);
    }

    /**
     * The detail check is repeated here, but the controls end up invisible, and the back layout is
     * left as it was.
     */
    public void reInitView() {
        if(AdManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mAdData, false)){
            mViewDetailLayout.setVisibility(View.VISIBLE);
        }else{
            mViewDetailLayout.setVisibility(View.INVISIBLE);
        }
        setControlViewVisibility(View.INVISIBLE);
    }

    @Override
    public void setVideoHeight(int height) {
        // Ignores the requested height and always stores zero.
        mHeight = 0;
    }

    @Override
    protected void updateProgress() {
        try{
            int curDuration = VivaPlayerInstance.getCurrentPosition();
            int duration = VivaPlayerInstance.getDuration();
            // Integer division floors to whole seconds. Example: position 2500 ms of a 30000 ms
            // clip gives curSecond 2, durationSecond 30, leftSecond 28.
            int curSecond = curDuration / 1000;
            int durationSecond = duration / 1000;
            int leftSecond = durationSecond - curSecond;
            // At the very end, for example 30000 of 30000 ms, leftSecond would be 0; the text
            // shows "1秒" instead.
            if(leftSecond == 0){
                leftSecond = 1 ;
            }
            setCountDownText(leftSecond + "秒");
            // Skip stays disabled only in the first five seconds of clips longer than five
            // seconds. Example: 2 of 30 s, left 28, disabled; a 5 s clip is skippable at once,
            // because durationSecond is not above 5.
            if(durationSecond > 5 && curSecond < 5 && leftSecond > 5){
                enableSkipText(false);
            }else{
                enableSkipText(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            //do nothing
        }
    }

    @Override
    protected void createPlayer(final SurfaceHolder holder) {
        // The flag is read and cleared before the null check, so a retry with no holder does not
        // carry over to the next call.
        boolean isRetry = mIsRetry;
        mIsRetry = false;
        if(holder == null){
            return;
        }
        // Clear pending 6 and 7 before rescheduling so repeated calls never stack these delayed
        // messages; 6 fires after 3 s and 7 after 20 s. A null holder returns before any are
        // scheduled, and a rebuild from handlerError keeps those of the first attempt.
        if(!isRetry){
            mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
            mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
            mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3 * 1000);
            mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20 * 1000);
        }
        try {
            VivaPlayerInstance.getNewInstance(mContext, new EventHandle() {
                @Override
                public void successHC(String result) {
                    // With no source set, the new instance is left unconfigured and no listener is
                    // attached.
                    if(StringUtils.getInstance().isNullOrEmpty(mVideoSource)){
                        return;
                    }
                    try {
                        VivaPlayerInstance.reset();
                        VivaPlayerInstance.setDisplay(holder);
                        VivaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        VivaPlayerInstance.setOnBufferingUpdateListener(VivaPlayerClipVideoView.this);
                        VivaPlayerInstance.setOnPreparedListener(VivaPlayerClipVideoView.this);
                        VivaPlayerInstance.setOnCompletionListener(VivaPlayerClipVideoView.this);
                        VivaPlayerInstance.setOnErrorListener(VivaPlayerClipVideoView.this);
                        VivaPlayerInstance.setOnInfoListener(VivaPlayerClipVideoView.this);
                        // Listeners are registered before the media is set, so prepare, error and
                        // completion events from this source reach this view.
                        VivaPlayerInstance.setLocalMedia(mVideoSource);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while configuring the player hands recovery to the listener
                        // through onReload.
                        if (mListener != null) {
                            mListener.onReload();
                        }
                    }
                }

                @Override
                public void faildResultHC(String result) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs right after the instance request, whatever its outcome, so the icon matches the
        // current music-stream volume.
        setVolumeIv(AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void setSkipText(String value){
        mSkipTv.setText(value);
    }

    /**
     * Called on every progress tick, and each enabled call installs a fresh click listener; a
     * disabled TextView does not deliver clicks, so an older listener cannot fire.
     */
    private void enableSkipText(boolean enable){
        mSkipTv.setEnabled(enable);
        if(enable){
            mSkipTv.setTextColor(Color.parseColor("#ffffff"));
            mSkipTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != mListener) {
                        // Skip first notifies the listener, then stops the progress timer, so no
                        // further updates follow the exit.
                        mListener.onDestroy();
                    }
                    stopTimer();
                }
            });
        }else {
            mSkipTv.setTextColor(Color.parseColor("#7fffffff"));
        }
    }

    /** @param value : 倒计时 */
    private void setCountDownText(String value){
        mCountDownTv.setText(value);
    }

    /** @param mode : 全屏或半屏 */
    public void setScreenMode(int mode){
        // Mode 1 shows the back button and the zoom-in icon; any other value is treated as half
        // screen.
        mCurrentMode = mode;
        if(mode == 1){
            mBackLayout.setVisibility(VISIBLE);
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
        }else{
            mBackLayout.setVisibility(INVISIBLE);
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        }
    }

    /** 发生异常处理 */
    @Override
    protected void handlerError(MediaPlayer mediaPlayer, int oldPosition, int newPosition) {
        // Setting the flag makes the rebuild skip rescheduling the delayed prepare messages; the
        // MediaPlayer and position arguments are not used.
        mIsRetry = true;
        createPlayer(mSurfaceHolder);
    }

    @Override
    public void onViewPause() {
        VivaPlayerInstance.pause();
    }

    @Override
    public void onViewResume() {
        // Clears the flag that tracks leaving for the home screen before playback resumes, then
        // refreshes the icon in case the volume changed while paused.
        mIsEnterHome = false;
        VivaPlayerInstance.resume();
        setVolumeIv(AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onViewDestroy() {
        VivaPlayerInstance.release();
    }

    /** 网络模式改变处理 */
    @Override
    public void onNetChanged(){
        // With no connection the listener is asked to reload and a toast is shown; the reload call
        // is guarded so a failing listener still lets the toast appear.
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            if(mListener != null){
                try {
                    mListener.onReload();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String net = AppConfigUtils.getNet(mContext);
        if(StringUtils.getInstance().isNullOrEmpty(net)){
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
        }else if(net.equals("WIFI")){
            Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 音量改变处理
     * */
    @Override
    public void onVolumnChanged(){
        // Reads the system AudioManager directly, unlike the other methods, which use
        // AdManager.mAudioManager.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeIv(currentVolumn);

        // Only volume changes not started by the volume button are remembered in mLastVolumn; the
        // manual flag applies to one change, then resets.
        if(!VivaPlayerInstance.mManual){
            VivaPlayerInstance.mLastVolumn = currentVolumn;
        }
        VivaPlayerInstance.mManual = false;
    }

    private void setVolumeIv(int currentVolumn){
        mVolumeIv.setBackgroundResource(currentVolumn == 0 ? Utils.getDrawableId(mContext, "player_volume_off_selector")
                : Utils.getDrawableId(mContext, "player_volume_selector"));
    }

    @Override
    public void reload(){
        if (mListener != null) {
            mListener.onReload();
        }
    }

    @Override
    protected void timerTaskUpdate(){
        try{
            // No progress message is posted while the player is paused or stopped, so the
            // countdown holds its last value.
            if(VivaPlayerInstance.isPlaying()) {
                mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
