/*
 * Base for ad video views that play through the shared VivaPlayerInstance on a SurfaceView.
 * Surface callbacks choose between creating a player (createPlayer, supplied by the subclass) and
 * reattaching the existing one (getPlayer). MediaPlayer callbacks become messages on
 * mVideoHandler, which runs preparation, buffering and loading watchdogs, reloads and controller
 * hiding on one thread. A Timer ticking every 500 ms drives timerTaskUpdate, and startTimer and
 * stopTimer manage it around preparation and completion. Subclasses provide layout, views, player
 * creation, error handling and lifecycle hooks, and the host is told of events through
 * VivaPlayerAbstractVideoListener.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evterio.onairlibrary.EventHandle;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerPlayerStateView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class VivaPlayerAbstractVideoView extends AdView implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnErrorListener, SurfaceHolder.Callback, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Delay in milliseconds (20 s) before the buffering watchdog message fires.
	 */
	protected final static int MEDIA_PLAYER_RELOAD_DELAY_TIME = 20000;
	/**
	 * Message codes for mVideoHandler; each is handled in its switch below, and removeAllMessages
	 * clears all seven.
	 */
	protected static final int MEDIA_PLAYER_PROGRESS_UPDATE = 1;
	protected static final int MEDIA_PLAYER_HIDDEN_CONTROL = 2;
	protected static final int MEDIA_PLAYER_ERROR = 3;
	protected static final int MEDIA_PLAYER_PREPARED = 4;
	protected static final int MEDIA_PLAYER_BUFFERING_EIGHT_SECOND = 5;
	protected static final int MEDIA_PLAYER_PREPARED_IN_THREE_SECOND = 6;
	protected static final int MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND = 7;

	protected int mHeight;
	protected SurfaceView mSurfaceView;
	protected SurfaceHolder mSurfaceHolder;
	protected CustomerPlayerStateView mPlayerStateView;
	/**
	 * Layout mode for resetVideoView: 1 centres against the screen height, and any other value
	 * scales from mHeight.
	 */
	protected int mCurrentMode = 0;
	protected Timer mTimer = new Timer();
	private boolean mIsContinue = false;
	/**
	 * Becomes true once a surface has been destroyed; from then on surfaceCreated reattaches
	 * instead of creating a player.
	 */
	private boolean mHasCreated = false;
	private boolean mIsBuffering = false;
	protected boolean mIsShotEnabled = true;
	protected VivaPlayerAbstractVideoListener mListener;
	protected boolean mIsEnterHome = false;
	protected boolean mIsPrepared = false;
	protected boolean mIsReload = false;
	protected boolean mIsTimerScheduled = false;
	/**
	 * Checked inside each tick, so a run already in progress after stopTimer does nothing.
	 */
	protected boolean mIsTimerStop = false; 
	protected boolean mIsErrorRetry = false;
	
	/**
	 * Field-initialised task used by onPrepared; once stopTimer nulls it, only startTimer builds a
	 * new one.
	 */
	protected TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (!mIsTimerStop) {
				timerTaskUpdate();
			}
		}
	};

	public VivaPlayerAbstractVideoView(Context context) {
		super(context);
		// Registers this view as the shared player's view; a view constructed later replaces it.
		VivaPlayerInstance.mPlayerView = this;
	}

	public VivaPlayerAbstractVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		VivaPlayerInstance.mPlayerView = this;
	}

	public void setShotEnable(boolean enable) {
		mIsShotEnabled = enable;
	}

	public void setIsContinue(boolean isContinue) {
		this.mIsContinue = isContinue;
	}

	/**
	 * 设置视频高度
	 * 
	 * @param height
	 */
	public void setVideoHeight(int height) {
		this.mHeight = height;
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	@Override
	protected int getContentLayout() {
		return getLayoutId();
	}


	@Override
	public void create() {
		super.create();
		// Views are looked up only after the base create has run.
		initViews();
	}

	public void setListener(VivaPlayerAbstractVideoListener listener) {
		mListener = listener;
	}

	/**
	 * Both objects are dropped because a cancelled Timer or TimerTask cannot be scheduled again;
	 * startTimer builds new ones.
	 */
	public void stopTimer() {
		try {
			mIsTimerStop = true;
			if (null != mTimer) {
				mTimer.cancel();
				mTimer = null;
			}
			if (null != mTimerTask) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			mIsTimerScheduled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startTimer() {
		mIsTimerStop = false;
		try {
			// The flag prevents scheduling the same task twice, which Timer rejects with
			// IllegalStateException; ticks start at once and repeat every 500 ms.
			if (!mIsTimerScheduled) {
				if (null == mTimer) {
					mTimer = new Timer();
				}
				if (null == mTimerTask) {
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							if (!mIsTimerStop) {
								timerTaskUpdate();
							}
						}
					};
				}
				mIsTimerScheduled = true;
				mTimer.schedule(mTimerTask, 0, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from the MEDIA_PLAYER_PREPARED message, after onPrepared has already called start.
	 */
	protected void prepared() {
		int videoWidth = VivaPlayerInstance.getVideoWidth();
		int videoHeight = VivaPlayerInstance.getVideoHeight();
		// Nothing happens until the player reports a nonzero size.
		if (videoHeight != 0 && videoWidth != 0) {
			// After any seek, playback restarts and the controls hide two seconds later, replacing
			// any pending hide.
			VivaPlayerInstance.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					VivaPlayerInstance.start();
					mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
					mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
				}
			});
			VivaPlayerInstance.start();
			// A saved position is restored once: the seek is posted 10 ms after start, and the
			// position is reset to 0 so later preparations begin from the start.
			if (VivaPlayerInstance.mCurrentPosition > 0) {
				mVideoHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						VivaPlayerInstance.seekTo(VivaPlayerInstance.mCurrentPosition);
						VivaPlayerInstance.mCurrentPosition = 0;
					}
				}, 10);
			}
		}
	}

	/**
	 * Releases the shared player and drops pending progress updates; the timer and other delayed
	 * messages stay until stopTimer and removeAllMessages.
	 */
	public void destroy() {
		try {
			VivaPlayerInstance.release();
			mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After stopTimer both objects are null, so the timer is not restarted here; only
		// startTimer does that.
		if (!mIsTimerScheduled && null != mTimer && null != mTimerTask) {
			mIsTimerScheduled = true;
			mTimer.schedule(mTimerTask, 0, 500);
		}
		mIsPrepared = true;

		// Preparation cancels the 3 s and 8 s loading watchdogs.
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
		setControlViewVisibility(View.VISIBLE);
		// prepared() runs later as a handler message, after the listener call and start below.
		mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000);
		if (mListener != null) {
			mListener.onPrepared();
		}
		VivaPlayerInstance.start();

		resetVideoView(mCurrentMode);
	}

	/**
	 * 设置视屏高度
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		mHeight = height;
	}

	/**
	 * 重新调整视屏尺寸
	 * 
	 * @param mode
	 */
	public void resetVideoView(int mode) {
		// A zero mHeight turns resizing off; a subclass that keeps it at 0 does its own layout.
		if (mHeight == 0) {
			return;
		}
		int videoHeight = VivaPlayerInstance.getVideoHeight();
		int videoWidth = VivaPlayerInstance.getVideoWidth();
		if (videoHeight == 0 || videoWidth == 0) {
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// 视频区域总高度
		int windowHeight = AppConfigUtils.getScreenHeight();
		// 视频区域总宽度
		int windowWidth = AppConfigUtils.getScreenWidth();
		// 视频实际长宽比
		float ratio = videoWidth / (float) videoHeight;
		// Mode 1 on a 1080×1920 screen with 16:9 video gives 1080*1.778 = 1920, so the margin is
		// (1920-1920)/2 = 0.
		if (mode == 1) {
			int margin = (windowHeight - (int) (windowWidth * ratio)) / 2;
			params.setMargins(margin, 0, margin, 0);
			mSurfaceView.setLayoutParams(params);
		} else {
			if (mHeight == 0) {
				return;
			}
			// Other modes scale mHeight through Utils.dip2px and centre within the screen width:
			// if that gives 600 px for 16:9 video, the width is 1066 and the margin on a 1080-px
			// screen is (1080-1066)/2 = 7.
			int videoZoomHeight = Utils.dip2px(mContext, mHeight);
			int margin = (windowWidth - (int) (videoZoomHeight * ratio)) / 2;

			params.setMargins(margin, 0, margin, 0);
			mSurfaceView.setLayoutParams(params);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Progress updates stop first, then the host is told, then the timer is released; playing
		// again needs startTimer.
		mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE);
		if (mListener != null) {
			mListener.onComplete();
		}
		stopTimer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first surface, with no continuation, creates a player; any later surface, or a
		// continued one, reattaches the shared player through getPlayer.
		if (!mHasCreated && !mIsContinue) {
			createPlayer(holder);
		} else {
			getPlayer(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Recorded so the next surfaceCreated reattaches rather than recreating; playback pauses
		// while there is no surface.
		mHasCreated = true;
		VivaPlayerInstance.pause();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	abstract protected void createPlayer(SurfaceHolder holder);

	/**
	 * 视频播放出错处理
	 * 
	 * @param mp
	 * @param what
	 * @param extra
	 */
	abstract protected void handlerError(MediaPlayer mp, int what, int extra);

	/**
	 * 隐藏控制视图控制
	 */
	abstract protected void hiddenController();

	public void getPlayer(final SurfaceHolder holder) {
		if (null == holder) {
			return;
		}
		try {
			// Starts the progress timer before reattaching; startTimer rebuilds it if a completion
			// had stopped it.
			startTimer();
			VivaPlayerInstance.getInstance(mContext, new EventHandle() {
				
				@Override
				public void successHC(String connectUrl) {
					// Binds the new surface and every listener, including video-size changes, to
					// this view without resetting the player.
					VivaPlayerInstance.setDisplay(holder);
					VivaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
					VivaPlayerInstance.setOnBufferingUpdateListener(VivaPlayerAbstractVideoView.this);
					VivaPlayerInstance.setOnPreparedListener(VivaPlayerAbstractVideoView.this);
					VivaPlayerInstance.setOnCompletionListener(VivaPlayerAbstractVideoView.this);
					VivaPlayerInstance.setOnErrorListener(VivaPlayerAbstractVideoView.this);
					VivaPlayerInstance.setOnInfoListener(VivaPlayerAbstractVideoView.this);
					VivaPlayerInstance.setOnVideoSizeChangedListener(VivaPlayerAbstractVideoView.this);
				}
				
				@Override
				public void faildResultHC(String connectUrl) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// If reattaching throws, a new player is created instead.
			createPlayer(holder);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handlerError(mp, what, extra);
		// Returning false makes MediaPlayer call onCompletion next, so an error also ends in the
		// host's onComplete and stopTimer.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			bufferStart();
			mIsBuffering = true;
			// Starts a 20 s watchdog; if buffering has not ended by then, the handler reloads.
			mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND,
					MEDIA_PLAYER_RELOAD_DELAY_TIME);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			bufferEnd();
			mIsBuffering = false;
			// The end of buffering cancels that watchdog.
			mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
			break;

		default:
			break;
		}
		return false;
	}
	
	public void bufferStart() {
		if (mPlayerStateView != null) {
			mPlayerStateView.setVisibility(View.VISIBLE);
			mPlayerStateView.start();
		}
	}

	public void bufferEnd() {
		if (null != mPlayerStateView) {
			mPlayerStateView.stop();
			mPlayerStateView.setVisibility(View.GONE);
		}
	}

	public void setBarrageHost(String barragePath) {
	}

	public void removeFromSuperView() {
		if (mListener != null) {
			mListener.onRemoveFromSuperView();
		}
	}

	public void subscribeShotSocket(int openScreen) {
	}
	
	/**
	 * The flag suppresses the three-second loading toast; the open ad view clears it in
	 * onViewResume.
	 */
	public void onEnterHome() {
		mIsEnterHome = true;
		if (mListener != null) {
			mListener.onEnterHome();
		}
	}
	
	/**
	 * Clears every message code, so no delayed reload, toast or controller hide fires later.
	 */
	public void removeAllMessages() {
		if (mVideoHandler != null) {
			try {
				mVideoHandler.removeMessages(MEDIA_PLAYER_BUFFERING_EIGHT_SECOND);
				mVideoHandler.removeMessages(MEDIA_PLAYER_ERROR);
				mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED);
				mVideoHandler.removeMessages(MEDIA_PLAYER_PROGRESS_UPDATE); 
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND); 
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the view;
	 * timer ticks and player events are funnelled through it.
	 */
	Handler mVideoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_PLAYER_PROGRESS_UPDATE:
				// Progress is refreshed only while the player is playing.
				if (VivaPlayerInstance.isPlaying()) {
					updateProgress();
				}
				break;
			case MEDIA_PLAYER_HIDDEN_CONTROL:
				hiddenController();
				break;
			case MEDIA_PLAYER_ERROR:
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
				// Setting mIsReload keeps the three-second loading toast from showing from now on.
				mIsReload = true;
				reload();
				break;
			case MEDIA_PLAYER_BUFFERING_EIGHT_SECOND:
				// Reloads only if buffering is still going when the watchdog fires.
				if (mIsBuffering) {
					mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
					mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
					reload();
				}
				break;
			case MEDIA_PLAYER_PREPARED_IN_THREE_SECOND:
				mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
				// The toast shows only while still unprepared, not after going home, not during a
				// reload and not after release.
				if (!mIsPrepared && !mIsEnterHome && !mIsReload && !VivaPlayerInstance.isRelease()) {
					Toast.makeText(mContext, "视频加载中，请稍候", Toast.LENGTH_SHORT).show();
				}
				break;
			case MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND:
				// Eight seconds without preparation ends in a reload, the same as an error.
				if (!mIsPrepared) {
					mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
					mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
					mIsReload = true;
					reload();
				}
				break;
			case MEDIA_PLAYER_PREPARED:
				prepared();
				break;
			}
		}
	};
	
	protected abstract void updateProgress();
	
	public abstract void setControlViewVisibility(int visibility);
	
	public abstract void reload();

	public abstract void onNetChanged();

	protected abstract void timerTaskUpdate();
	
	public abstract void onViewPause();	

	public abstract void onViewResume();

	public abstract void onViewDestroy();

	public abstract void onVolumnChanged();
	
	/**
	 * Default resizing on a size change; the open ad view overrides it with its own width-based
	 * sizing.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		resetVideoView(mCurrentMode);
	}
	
	/**
	 * Host callbacks; this class fires onPrepared, onComplete, onRemoveFromSuperView and
	 * onEnterHome, and the open ad view fires onReload.
	 */
	public interface VivaPlayerAbstractVideoListener {

		public void onReload();

		public void onDestroy();
		
		public void onPrepared();

		public void onComplete();

		public void onRemoveFromSuperView();

		public void onZoomIn();

		public void onZoomOut();

		public void onNetChanged(String type);
		
		public void onEnterHome();
	}


}
