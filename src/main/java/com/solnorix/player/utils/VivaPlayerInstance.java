/*
 * Keeps one process-wide OAMediaPlayer in a static field and exposes static wrappers around it.
 * Each wrapper null-checks the player and catches exceptions, so calls made before a player exists
 * or after release() do nothing or return 0 or false. getInstance creates the player lazily, while
 * getNewInstance and releaseMedia replace it. SDK initialisation is repeated until
 * VivaPlayerConfigUtil.mInitOnAirSDKSuccess turns true. The class also holds the current player
 * views and forwards lifecycle, network, volume and barrage-host events to them. start, resume and
 * seekTo also resubscribe mPlayerView's shot socket at the playback position. Listeners and media
 * must be set after a player exists, or they are dropped.
 */
package com.solnorix.player.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.evterio.onairlibrary.EventHandle;
import com.evterio.onairlibrary.OAMediaPlayer;
import com.solnorix.manager.AdManager;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.player.widget.VivaPlayerView;

public class VivaPlayerInstance {

    /**
     * Null until getInstance, getNewInstance or releaseMedia runs, and again after release()
     * succeeds. Every wrapper checks it before use.
     */
    private static OAMediaPlayer mMediaPlayer;
    /**
     * Read and written only through isBizMediaPlaying and setBizMediaPlaying.
     */
    private static boolean mIsBizMediaPlay = false; //H5页面是否在播放
    /**
     * Written by pause from the player's own position, and set back to 0 by stop and release.
     * Nothing in this class reads it back.
     */
    public static int mCurrentPosition = 0;
    public static VivaPlayerAbstractVideoView mPlayerView;
    public static VivaOnairPlayerView mOnAirPlayerView;
    public static VivaPlayerAbstractVideoView mLastPlayerView;
    public static VivaPlayerView mCurrentPlayerView;//除开直播SDK，其他控件都使用这个
    public static boolean mManual = false;//是否手动暂停
    /**
     * Music-stream volume saved when muting, and restored on unmute.
     */
    public static int mLastVolumn = 0;
    /**
     * Time of the last onNetChanged call that was let through, used to drop repeats within one
     * second.
     */
    private static long mLastNetChangedTime = 0;


    /**
     * Muting saves the current music-stream volume, then sets the stream to 0 through
     * AdManager.mAudioManager. Unmuting restores the saved level.
     */
    public static void setCurrentVolumn(Context context,boolean mute){
        if(mute){
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mLastVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            AdManager.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }else{
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // If nothing was saved, the current volume is used. If that is also 0, one third of
            // the maximum is used; for example, a maximum of 15 gives 5 by integer division. This
            // keeps unmuting from restoring silence.
            if(mLastVolumn==0){
                mLastVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if(mLastVolumn==0){
                mLastVolumn = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3;
            }
            AudioManager mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The restored level is written both through this context's manager and through
            // AdManager.mAudioManager.
            mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolumn, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            AdManager.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolumn, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Creates the shared player on first use. While the init flag is false, initPlayer runs on
     * every call, including after a failed attempt, and its result is relayed to eventHandle. Once
     * init has succeeded, eventHandle gets successHC("") right away. eventHandle may be null.
     */
    public static OAMediaPlayer getInstance(Context context, final EventHandle eventHandle) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new OAMediaPlayer(context, VivaPlayerConfigUtil.APP_ID, VivaPlayerConfigUtil.APP_SECRET);
            mMediaPlayer.setScreenOnWhilePlaying(true);
        }
        if(!VivaPlayerConfigUtil.mInitOnAirSDKSuccess) {
            mMediaPlayer.initPlayer(new EventHandle() {
                @Override
                public void faildResultHC(String result) {
                    VivaPlayerConfigUtil.mInitOnAirSDKSuccess = false;
                    if(eventHandle!=null){
                        eventHandle.faildResultHC(result);
                    }
                }

                @Override
                public void successHC(String result) {
                    VivaPlayerConfigUtil.mInitOnAirSDKSuccess = true;
                    if(eventHandle!=null){
                        eventHandle.successHC(result);
                    }
                }
            });
        }else{
            if(eventHandle!=null){
                eventHandle.successHC("");
            }
        }
        return mMediaPlayer;
    }

    /**
     * Stops and releases any current player, then always builds a fresh one but does not call
     * initPlayer. The fresh assignment replaces the reference even when releasing the old player
     * threw.
     */
    public static void releaseMedia(Context context) {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                mMediaPlayer.releaseAll();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaPlayer = new OAMediaPlayer(context, VivaPlayerConfigUtil.APP_ID, VivaPlayerConfigUtil.APP_SECRET);
        mMediaPlayer.setScreenOnWhilePlaying(true);
    }

    /**
     * Same teardown as releaseMedia, followed by the same init logic as getInstance. The init flag
     * is global, so after one success the new player is not passed to initPlayer.
     */
    public static OAMediaPlayer getNewInstance(Context context, final EventHandle eventHandle) {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                mMediaPlayer.releaseAll();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaPlayer = new OAMediaPlayer(context, VivaPlayerConfigUtil.APP_ID, VivaPlayerConfigUtil.APP_SECRET);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        if(!VivaPlayerConfigUtil.mInitOnAirSDKSuccess) {
            mMediaPlayer.initPlayer(new EventHandle() {
                @Override
                public void faildResultHC(String result) {
                    VivaPlayerConfigUtil.mInitOnAirSDKSuccess = false;
                    if(eventHandle!=null){
                        eventHandle.faildResultHC(result);
                    }
                }

                @Override
                public void successHC(String result) {
                    VivaPlayerConfigUtil.mInitOnAirSDKSuccess = true;
                    if(eventHandle!=null){
                        eventHandle.successHC(result);
                    }
                }
            });
        }else{
            if(eventHandle!=null){
                eventHandle.successHC("");
            }
        }
        return mMediaPlayer;
    }

    /**
     * Returns 0 when there is no player or the SDK call throws; getVideoHeight behaves the same
     * way.
     */
    public static int getVideoWidth() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.getVideoWidth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getVideoHeight() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.getVideoHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始播放
     *
     */
    public static void start() {
        // Starts playback, then resubscribes the view's shot socket and enables shots.
        // getCurrentPosition reports 0 whenever the player is not playing, so the position sent is
        // 0 unless start has already put the player into the playing state.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView!=null){
            mPlayerView.subscribeShotSocket(getCurrentPosition());
            mPlayerView.setShotEnable(true);
        }
    }

    /**
     * 停止播放
     *
     */
    public static void stop() {
        // The saved position is cleared even when no player exists.
        mCurrentPosition = 0;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复播放
     *
     */
    public static void resume() {
        // Performs the same steps as start.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView!=null){
            mPlayerView.subscribeShotSocket(getCurrentPosition());
            mPlayerView.setShotEnable(true);
        }
    }

    /**
     * 暂停播放
     *
     */
    public static void pause() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                // Reads the position directly from the player, because the getCurrentPosition
                // wrapper returns 0 once playback is paused.
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView!=null){
            mPlayerView.setShotEnable(false);
        }
    }


    /**
     * 释放容器和播放器
     */
    public static void release() {
        // The view's timer is stopped and its reference dropped before the player is released.
        // Afterwards isRelease is true and the wrappers do nothing until a player is created
        // again.
        if(mPlayerView!=null){
            mPlayerView.stopTimer();
            mPlayerView = null;
        }
        mCurrentPosition = 0;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.releaseAll();
                // If stop or releaseAll throws, this line is skipped and the old player stays
                // referenced, so isRelease stays false.
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the listener and source setters below, this only forwards when a player exists.
     * Anything set before getInstance is lost.
     */
    public static void setDisplay(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAudioStreamType(int streamtype) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setAudioStreamType(streamtype);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnPreparedListener(onPreparedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnCompletionListener(onCompletionListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnErrorListener(onErrorListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnInfoListener(onInfoListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setNetWorkMedia(String msMedia,final EventHandle eventHandle) {
        if (mMediaPlayer != null) {
            try {
                // Wraps the caller's handle so that a null eventHandle is allowed. SDK results are
                // passed through unchanged.
                mMediaPlayer.setNetWorkMedia(msMedia,new EventHandle() {
                    @Override
                    public void faildResultHC(String result) {
                        if(eventHandle!=null){
                            eventHandle.faildResultHC(result);
                        }
                    }

                    @Override
                    public void successHC(String result) {
                        if(eventHandle!=null){
                            eventHandle.successHC(result);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setLocalMedia(String videoPath) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setLocalMedia(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDataSource(String dataSource) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDataSource(dataSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void prepareAsync() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int getCurrentPosition() {
        // Returns 0 unless the player is actually playing, including while paused; getDuration
        // follows the same rule. Note that isPlaying here is called outside the try block.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getDuration() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            try {
                return  mMediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    public static void seekTo(int wht) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(wht);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resubscribes the shot socket at the target position wht, even when there is no player.
        if(mPlayerView!=null){
            mPlayerView.subscribeShotSocket(wht);
        }
    }


    /**
     * Activity 中的onPause
     */
    public static void onViewPause() {
        if (mPlayerView != null) {
            mPlayerView.onViewPause();
        }
    }

    /**
     * Activity 中的onResume
     */
    public static void onViewResume() {
        if (mPlayerView != null) {
            mPlayerView.onViewResume();
        }
    }

    /**
     * Activity 中的onDestroy
     */
    public static void onViewDestroy() {
        if (mPlayerView != null) {
            mPlayerView.onViewDestroy();
        }
    }

    public static void onNetChanged() {
        // Debounces repeated calls. Only the time of an accepted call is recorded, so calls at 0,
        // 400 and 1200 ms let the first and third through. Each view has its own try block, so a
        // failure in one view still lets the other be notified.
        if(System.currentTimeMillis() - mLastNetChangedTime < 1000){
            return;
        }
        mLastNetChangedTime = System.currentTimeMillis();
        if (mPlayerView != null) {
            try{
                mPlayerView.onNetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (mOnAirPlayerView != null) {
            try{
                mOnAirPlayerView.onNetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void onVolumnChanged() {
        // All three views share one try block, so an exception from an earlier view skips the
        // views after it.
        try{
            if (mPlayerView != null) {
                mPlayerView.onVolumnChanged();
            }
            if (mLastPlayerView != null) {
                mLastPlayerView.onVolumnChanged();
            }
            if (mCurrentPlayerView != null) {
                mCurrentPlayerView.onVolumnChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onEnterHome() {
        if (mPlayerView != null) {
            try{
                mPlayerView.onEnterHome();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards onEnterHome, exactly as onEnterHome does.
     */
    public static void onBackInit() {
        if (mPlayerView != null) {
            try{
                mPlayerView.onEnterHome();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * H5页面是否在播放
     */
    public static boolean isBizMediaPlaying() {
        return mIsBizMediaPlay;
    }

    /**
     * 设置H5页面是否在播放
     */
    public static void setBizMediaPlaying(boolean isPlaying) {
        mIsBizMediaPlay = isPlaying;
    }

    /**
     * True whenever no player is held, which includes before the first get*Instance call.
     */
    public static boolean isRelease(){
        return mMediaPlayer == null;
    }

    /**
     * 设置弹幕服务地址
     */
    public static void setBarrageHost(String text){
        // The host is ignored when no mPlayerView is set; it is not stored for a later view.
        if(mPlayerView!=null){
            mPlayerView.setBarrageHost(text);
        }
    }
}
