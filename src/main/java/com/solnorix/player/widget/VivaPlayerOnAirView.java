/*
 * Builds the on-air player's controller, zoom, back and shot controls from the layout and runs
 * playback through the shared VivaPlayerInstance. It keeps the start and pause icons and the shot
 * overlay in step with player and user state. initViews wires everything up and must come before
 * the other calls. createPlayer, also reached through switchOnAir, arms two timeout messages and
 * configures the player once the library's success callback fires. Switching between screen modes
 * 0 and 1 resizes the video and resends sizes to the shot page. mIsManualPause ties the pause
 * button to onViewPause and onViewResume, so a lifecycle resume does not override a user pause.
 */
package com.solnorix.player.widget;

import android.content.Context;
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
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

public class VivaPlayerOnAirView extends VivaPlayerOnAirBaseView {
    private RelativeLayout mControllerLayout;
    private TextView mVideoTitleTv;
    /**
     * Stream URL handed to the player in successHC; when it is empty the player is left
     * unconfigured.
     */
    private String mVideoSource;
    private RelativeLayout mZoomLayout;
    private RelativeLayout mBackLayout;
    private RelativeLayout mStartOrPauseLayout;
    private ImageView mStartIv, mPauseIv, mZoomIv;
    /**
     * True after the user pauses with a tap; while it is set, onViewResume does not restart
     * playback.
     */
    private boolean mIsManualPause = false;

    public VivaPlayerOnAirView(Context context) {
        super(context);
    }

    public VivaPlayerOnAirView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return Utils.getLayoutId(mContext, "player_onair_view");
    }

    @Override
    protected void timerTaskUpdate() {
        try {
            if (VivaPlayerInstance.isPlaying() && !isSeekBarPressed()) {
                mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        VivaPlayerInstance.setCurrentVolumn(mContext, false);

        // Runs before mPlayerStateView is looked up; this works because its touch listener reads
        // mPlayerStateView only when a touch arrives.
        initShotWv();

        mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
        mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
        mPlayerStateView.setState(0);
        mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "surfaceView"));
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext,
                "layout_controller"));
        mStartOrPauseLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext,
                "layout_start_or_pause"));
        mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
        mPauseIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_pause"));
        mStartOrPauseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // force=true sets mIsManualPause when the tap pauses, which stops onViewResume
                // from restarting playback. A true result means playback was started, so the
                // pause icon is shown.
                if (startOrPause(false, true)) {
                    mStartIv.setVisibility(View.GONE);
                    mPauseIv.setVisibility(View.VISIBLE);
                } else {
                    mStartIv.setVisibility(View.VISIBLE);
                    mPauseIv.setVisibility(View.GONE);
                }
            }
        });

        mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext,
                "layout_back"));
        mBackLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mode 1 is full screen, mode 0 the small view
                if (mCurrentMode == 1) {
                    // In full screen the back button only returns to the small view and reports
                    // onZoomIn; in the small view the tap goes to onBack.
                    setScreenMode(0);
                    if (mListener != null) {
                        mListener.onZoomIn();
                    }
                } else {
                    if (mOnAirPlayerListener != null) {
                        mOnAirPlayerListener.onBack();
                    }
                }
            }
        });
        mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
        mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
        mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
        mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        mZoomLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 1 goes back to 0 and any other mode goes to full screen. For example, 0
                // becomes 1 and then onZoomOut fires, while 1 becomes 0 and then onZoomIn fires.
                // mCurrentMode is read after setScreenMode has updated it.
                int mode = mCurrentMode == 1 ? 0 : 1;
                setScreenMode(mode);
                if (mListener != null) {
                    if (mCurrentMode == 1) {
                        mListener.onZoomOut();
                    } else {
                        mListener.onZoomIn();
                    }
                }
            }
        });
        mShotLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_shot"));
        mShotIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_shot"));

        // Unlike the layer listener, this one does not single out move events. It toggles the
        // controller on a down and consumes events only in full screen.
        mRootView.setOnTouchListener(new OnTouchListener() {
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
                }
                return mCurrentMode == 1;
            }
        });

        // The controller starts INVISIBLE, so getControllerViewVisibility is not VISIBLE and the
        // first tap shows it.
        setControlViewVisibility(View.INVISIBLE);
    }

    @Override
    public void setControlViewVisibility(int visibility) {
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);
    }

    /**
     * Returns true only when this call started playback; every pause path returns false. Starting
     * also re-arms the delayed controller hide, dropping any pending one. Trace: with pause false
     * and force true while playing, the flag becomes true, the player pauses and false is
     * returned.
     */
    private boolean startOrPause(boolean pause, boolean force) {

        // A forced pause keeps the flag. Otherwise it is true only when a user tap pauses
        // playback.
        mIsManualPause = force && (pause || VivaPlayerInstance.isPlaying());
        if (pause) {
            try {
                VivaPlayerInstance.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        if (VivaPlayerInstance.isPlaying()) {
            try {
                VivaPlayerInstance.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            try {
                VivaPlayerInstance.start();
                mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
                mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    public void setScreenMode(int screenMode) {
        // resetVideoView gets the new mode before mCurrentMode is updated, and then the shot page
        // gets the matching sizes. mVideo must already be set through setShowShot, or
        // setShotWvOnScreenMode throws a NullPointerException.
        resetVideoView(screenMode);
        mCurrentMode = screenMode;
        setShotWvOnScreenMode(screenMode);
        // Mode 0 shows the zoom-out icon and any other mode shows the zoom-in icon.
        if (screenMode == 0) {
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
        } else {
            mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
        }
    }

    public void setVideoTitle(String title) {
        // Null or empty titles are ignored, so the previous text stays.
        if (StringUtils.getInstance().isNullOrEmpty(title)) {
            return;
        }
        if (mVideoTitleTv != null) {
            mVideoTitleTv.setText(title);
        }
    }

    @Override
    public void setControllerViewVisibility(int visibility) {
        mControllerLayout.setVisibility(visibility);
        mVideoTitleTv.setVisibility(visibility);
    }

    @Override
    public int getControllerViewVisibility() {
        return mControllerLayout.getVisibility();
    }

    public void setVideoSource(String videoSource) {
        mVideoSource = videoSource;
    }

    @Override
    protected void createPlayer(SurfaceHolder holder) {
        // Without a surface there is nothing to play on, so a call that passes a null holder does
        // nothing.
        if (holder == null) {
            return;
        }

        // Pending timeout messages are removed first so that repeated calls do not stack them. The
        // new ones fire after 3000 and 20000 ms, and reload cancels both.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000);
        mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000);

        try {
            VivaPlayerInstance.getNewInstance(mContext, new EventHandle() {
                @Override
                public void successHC(String url) {
                    // The player is configured only from this success callback; an empty source
                    // leaves it untouched.
                    if (StringUtils.getInstance().isNullOrEmpty(mVideoSource)) {
                        return;
                    }

                    try {
                        VivaPlayerInstance.setLocalMedia(mVideoSource);
                        VivaPlayerInstance.setDisplay(holder);
                        VivaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Every listener points back at this view, so its buffering, prepared,
                        // completion, error, info and size handlers receive the player's events.
                        VivaPlayerInstance.setOnBufferingUpdateListener(VivaPlayerOnAirView.this);
                        VivaPlayerInstance.setOnPreparedListener(VivaPlayerOnAirView.this);
                        VivaPlayerInstance.setOnCompletionListener(VivaPlayerOnAirView.this);
                        VivaPlayerInstance.setOnErrorListener(VivaPlayerOnAirView.this);
                        VivaPlayerInstance.setOnInfoListener(VivaPlayerOnAirView.this);
                        VivaPlayerInstance.setOnVideoSizeChangedListener(VivaPlayerOnAirView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure partway through setup is shown to the user and reported to the
                        // host through onReload.
                        Toast.makeText(mContext, "视频初始化失败", Toast.LENGTH_SHORT).show();
                        if (mListener != null) {
                            mListener.onReload();
                        }
                    }
                }

                @Override
                public void faildResultHC(String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void hiddenController() {
        try {
            // Controls auto-hide only during playback, so a paused player keeps them on screen.
            if (!isSeekBarPressed() && VivaPlayerInstance.isPlaying()) {
                setControllerViewVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handlerError(MediaPlayer mp, int what, int extra) {
        // Errors are not handled here; they are passed to the handler as a message.
        mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_ERROR);
    }

    @Override
    public void onViewPause() {
        // pause is true, so startOrPause always returns false and the start icon is shown. Passing
        // mIsManualPause as force leaves that flag unchanged.
        if (startOrPause(true, mIsManualPause)) {
            mStartIv.setVisibility(View.GONE);
            mPauseIv.setVisibility(View.VISIBLE);
        } else {
            mStartIv.setVisibility(View.VISIBLE);
            mPauseIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewResume() {
        mIsEnterHome = false;
        // After a user pause nothing is restarted. Otherwise force false clears the flag, and the
        // pause icon is shown only when startOrPause reports that it started playback.
        if (!mIsManualPause) {
            try {
                if (startOrPause(false, false)) {
                    mStartIv.setVisibility(View.GONE);
                    mPauseIv.setVisibility(View.VISIBLE);
                } else {
                    mStartIv.setVisibility(View.VISIBLE);
                    mPauseIv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewDestroy() {
        VivaPlayerInstance.release();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void bufferStart() {
        super.bufferStart();
        // Hides the controls after the base buffering handling.
        setControllerViewVisibility(View.GONE);
    }

    @Override
    public void onNetChanged() {
        // When offline, the host is asked to reload and the user is told there is no network. An
        // available network with an empty AppConfigUtils.getNet value gets the same message
        // without a reload. Otherwise the net string goes to onNetChanged.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {

            if (mListener != null) {
                try {
                    mListener.onReload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        String net = AppConfigUtils.getNet(mContext);
        if (StringUtils.getInstance().isNullOrEmpty(net)) {

            Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mListener != null) {
            mListener.onNetChanged(net);
        }
    }

    @Override
    public void onVolumnChanged() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A set mManual suppresses exactly one update, because the flag is cleared on every call.
        // Otherwise the current music volume is stored as mLastVolumn.
        if (!VivaPlayerInstance.mManual) {
            VivaPlayerInstance.mLastVolumn = currentVolumn;
        }
        VivaPlayerInstance.mManual = false;
    }

    @Override
    public void reload() {

        // Cancels both timeout messages armed in createPlayer before the host reloads.
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
        mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);

        if (mListener != null) {
            mListener.onReload();
        }

    }

    public void zoomIn() {
        // Does the same as the back button in full screen: returns to mode 0, then calls onZoomIn.
        setScreenMode(0);
        if (mListener != null) {
            mListener.onZoomIn();
        }
    }


    public void setShowShot(VivaOnAirVideo video, boolean isShow) {
        // A null video is ignored and mVideo keeps its old value.
        if (video == null) {
            return;
        }

        // Stored before any page load, so onPageFinished and setShotWvOnScreenMode can read its
        // sizes and room id.
        mVideo = video;

        // Non-recorded videos get a clickable shot toggle and load the configured host page.
        // Recorded ones get the disabled icon and no click handler from this call.
        if (!video.isRecodeVideo) {
            if (video.isShotDefaultOpen) {
                mShotOpen = true;
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                mShotWv.setVisibility(VISIBLE);
            } else {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                mShotWv.setVisibility(GONE);
            }
            mShotLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps do nothing until setShotEnable(true) has been called.
                    if (!mIsShotEnabled) {
                        return;
                    }
                    if (mShotOpen) {
                        // 关闭弹幕
                        mShotOpen = false;
                        mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                        if (mOnAirPlayerListener != null) {
                            mOnAirPlayerListener.onShotClose();
                        }
                        mShotWv.setVisibility(View.GONE);
                    } else {
                        // 开启弹幕
                        mShotOpen = true;
                        mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                        if (mOnAirPlayerListener != null) {
                            mOnAirPlayerListener.onShotOpen();
                        }
                        if (!mIsShotError) {
                            mShotWv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // If the host setting is empty, this call loads no page, so no sizes are sent from it.
            if (!StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)) {
                mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
            }
        } else {
            mShotWv.setVisibility(GONE);
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
        }
        // Runs last and re-derives the icon and the WebView visibility from isShow and mShotOpen,
        // overriding what the branches above set.
        setShotIvEnable(isShow);
    }

    @Override
    public void setBarrageHost(String barrageUrl) {
        super.setBarrageHost(barrageUrl);
        // Loads the given page at once; an empty URL reaches only the base method.
        if (!StringUtils.getInstance().isNullOrEmpty(barrageUrl)) {
            mShotWv.loadUrl(barrageUrl);
        }
    }

    public void setShotIvEnable(boolean enable) {
        mShotIv.setEnabled(enable);
        mShotLayout.setEnabled(enable);
        // When disabled, the overlay is hidden with the disabled icon whatever mShotOpen says;
        // when enabled, it follows mShotOpen.
        if (enable) {
            if (mShotOpen) {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
                mShotWv.setVisibility(VISIBLE);
            } else {
                mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
                mShotWv.setVisibility(GONE);
            }
        } else {
            mShotWv.setVisibility(GONE);
            mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
        }
    }

    public void sendShot(String content, boolean isPrivate) {
        // Each guard drops the message without notice: shots disabled, overlay closed, page failed
        // to load, or no view or content.
        if (!mIsShotEnabled) {
            return;
        }

        if (!mShotOpen) {
            return;
        }

        if (mIsShotError) {
            return;
        }

        if (mShotWv == null || StringUtils.getInstance().isNullOrEmpty(content)) {
            return;
        }
        // escape the text so it stays inside the JavaScript string literal
        String escaped = content.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // For example, content it's with isPrivate false becomes javascript:sendfn('it\'s',false);
        // the boolean is printed as true or false.
        String methodCall = "javascript:sendfn('" + escaped + "'," + isPrivate + ")";
        mShotWv.loadUrl(methodCall);
    }

    @Override
    public void setShotEnable(boolean isShotEnabled) {
        // Only records the flag; icons and visibility are left to setShotIvEnable.
        mIsShotEnabled = isShotEnabled;
    }

    @Override
    protected void updateProgress() {

    }

    public boolean isSeekBarPressed() {
        // Always false here, so the playing checks in timerTaskUpdate and hiddenController never
        // wait on a seek bar.
        return false;
    }

    public void switchOnAir(String onAirUrl) {
        // Empty URLs are ignored. Otherwise the source is replaced and the player is rebuilt on
        // the current holder, which does nothing if no surface exists yet.
        if (StringUtils.getInstance().isNullOrEmpty(onAirUrl)) {
            return;
        }
        mVideoSource = onAirUrl;
        createPlayer(mSurfaceHolder);
    }

    @Override
    protected void prepared() {
        super.prepared();

        // Once the player is prepared it is shown as playing, so the pause icon is visible.
        mPauseIv.setVisibility(View.VISIBLE);
        mStartIv.setVisibility(View.GONE);
    }
}
