/*
 * A FrameLayout that plays a video ad on a SurfaceView through MediaPlayer, with a bottom control
 * bar, a buffering overlay and a close button. The constructors inflate the layout, register the
 * view as the surface callback and start a 500 ms Timer. surfaceCreated builds a player; play()
 * resolves the ad URL and calls prepareAsync; onPrepared posts to mHandler, and prepared() hides
 * the overlay and seeks to mCurrentPosition, after which the seek-complete listener starts
 * playback or pauses it again. Timer ticks, the start retries and the error rebuild all go through
 * mHandler, sharing the mIsPause, mIsSurfaceDestroyed, mIsErrorRetry and mCurrentPosition fields.
 * destroy() ends the timer, clears the queue and releases the player.
 */
package com.solnorix.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solnorix.network.NetworkUtils;
import com.solnorix.util.NetworkTypeUtils;
import com.solnorix.util.StringUtils;
import com.solnorix.util.ResourceUtils;
import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.manager.MediaSourceManager;
import com.solnorix.model.AdData;
import com.solnorix.widget.CircleImageView;
import com.solnorix.widget.CustomerPlayerBottomPopupView;

import java.util.Timer;
import java.util.TimerTask;

public class AdPlayerView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback, MediaPlayer.OnErrorListener {
	/**
	 * Consecutive message codes from 4001; mHandler switches on these to do player and UI work.
	 */
	private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 4001;
	private static final int MEDIA_PLAYER_HIDDEN_CONTROL = MEDIA_PLAYER_PROGRESS_UPDATE + 1;
	private static final int MEDIA_PLAYER_START_PLAYER = MEDIA_PLAYER_HIDDEN_CONTROL + 1;
	private static final int MEDIA_PLAYER_ERROR = MEDIA_PLAYER_START_PLAYER + 1;
	private static final int MEDIA_PLAYER_PREPARED = MEDIA_PLAYER_ERROR + 1;

	private CustomerPlayerBottomPopupView mBottomLayout;
	private SurfaceView mSurfaceView;
	private LinearLayout mBottomContentLayout;
	private View mRootView;
	private RelativeLayout mBufferLayout;
	private CircleImageView mBufferCiv;
	private ImageView mCloseIv;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	/**
	 * Scheduled in initPlayerView with no delay and a 500 ms period; destroy() cancels it for
	 * good.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Last known playback position in ms. updateProgress refreshes it and prepared() seeks to it,
	 * so a rebuilt player resumes there.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Set when playback is paused; onSeekComplete pauses again after starting when it is true, so
	 * a restored or user seek keeps a paused ad paused.
	 */
	private boolean mIsPause = false;
	private AdData mAdData;
	private MediaListener mMediaListener;
	private OnShareListener mShareListener;
	private MediaSourceManager mMediaManager;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set in surfaceDestroyed and cleared only in onSeekComplete; while it is set, START_PLAYER
	 * keeps reposting itself.
	 */
	private boolean mIsSurfaceDestroyed = false;
	/**
	 * Allows one player rebuild per prepare: onError sets it and prepared() clears it.
	 */
	private boolean mIsErrorRetry = false;
	private SeekBar mSeekBar;
	/**
	 * Runs on the Timer thread and only posts a message, so the views change on mHandler's thread.
	 * It skips ticks while the seek bar is pressed, so a drag isn't overwritten.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				if (mMediaPlayer == null) {
					return;
				}
				if (mMediaPlayer.isPlaying() && !mSeekBar.isPressed()) {
					mHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Chooses what onViewDetail does: in feed mode the view tears itself down; otherwise it only
	 * pauses.
	 */
	private boolean mIsFeed = false;

	/**
	 * Created with no Looper argument, so it handles messages on the Looper of the thread that
	 * constructs the view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_PLAYER_PROGRESS_UPDATE:
				updateProgress();
				break;
			case MEDIA_PLAYER_HIDDEN_CONTROL:
				// Auto-hide is skipped while the user holds the seek bar.
				if (null == mBottomLayout || mSeekBar.isPressed()) {
					return;
				}
				mBottomContentLayout.setVisibility(View.GONE);
				break;
			case MEDIA_PLAYER_START_PLAYER:
				// With no surface the player can't start yet, so the view shows the loading state
				// and tries again in 200 ms until onSeekComplete clears the flag or destroy()
				// empties the queue.
				if(mIsSurfaceDestroyed){
					mBottomLayout.updatePlayIvState(false, true);
					mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
					return;
				}
				try {
					mMediaPlayer.start();
					if (mMediaListener != null) {
						mMediaListener.onStart();
					}
					// start() may not begin playback at once, so mIsPause and the icon follow
					// isPlaying() rather than the request.
					mIsPause = !mMediaPlayer.isPlaying();
					if (!mMediaPlayer.isPlaying()) {
						mBottomLayout.updatePlayIvState(false, true);
					} else {
						mBottomLayout.updatePlayIvState(
								mMediaPlayer.isPlaying(), false);
					}
				} catch (Exception e) {
					// No retry count is kept, so a failing start, including one on a null player,
					// repeats every 200 ms until it succeeds or destroy() clears the queue.
					e.printStackTrace();
					mBottomLayout.updatePlayIvState(false, true);
					mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
				} catch (Error e) {
					e.printStackTrace();
					mBottomLayout.updatePlayIvState(false, true);
					mHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_START_PLAYER, 200);
				}
				break;
			case MEDIA_PLAYER_ERROR:
				// Drops the failed player and builds a new one on the last surface holder. play()
				// then prepares the same URL again.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				createPlayer(mSurfaceHolder);
				break;
			case MEDIA_PLAYER_PREPARED:
				prepared();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both constructors store the ad before initView(), which registers the view with AdManager
	 * and builds all child views.
	 */
	public AdPlayerView(Context context, AttributeSet attrs, AdData adData) {
		super(context, attrs);
		mContext = context;
		mAdData = adData;
		initView();
	}

	public AdPlayerView(Context context, AdData adData) {
		super(context);
		mContext = context;
		mAdData = adData;
		initView();
	}

	/**
	 * With no network it only shows a toast. An empty type or "WIFI" plays at once; any other type
	 * shows a dialog that can't be cancelled, where positive plays and negative reports onClose.
	 * If the dialog fails to show, the error is only logged and neither path runs.
	 */
	private void checkType() {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					"\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String type = NetworkTypeUtils.getNetworkType(mContext);
		StringUtils.getInstance();
		if (StringUtils.isEmpty(type) || type.equals("WIFI")) {
			play();
		} else {
			// 有流量弹出框
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("\u6b63\u5728\u4f7f\u7528\u8702\u7a9d\u7f51\u7edc\uff0c\u6d41\u91cf\u8d39\u7528\u8bf7\u54a8\u8be2\u5f53\u5730\u8fd0\u8425\u5546");
			builder.setPositiveButton("\u7ee7\u7eed\u6b23\u8d4f",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							play();
						}
					});
			builder.setNegativeButton("\u653e\u5f03\u6b23\u8d4f",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (mMediaListener != null) {
								mMediaListener.onClose();
							}
						}
					});
			builder.setCancelable(false);
			try {
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases any old player before building a new one that draws on the given holder, with this
	 * view as every listener. A failure is only logged and leaves whatever player was assigned.
	 */
	private void createPlayer(SurfaceHolder surfaceHolder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(surfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBottomView() {
		mBottomContentLayout = (LinearLayout) mRootView.findViewById(ResourceUtils.getId(mContext,
				"layout_bottom_content"));
		mBottomLayout = (CustomerPlayerBottomPopupView) mRootView
				.findViewById(ResourceUtils.getId(mContext, "layout_bottom"));
		mBottomLayout
				.setPlayerBottomListener(new CustomerPlayerBottomPopupView.PlayerBottomListener() {
					// Every control callback below does nothing while the buffering overlay is
					// visible.
					@Override
					public void onPauseOrStartPlayer() {
						if (isBufferLayoutVisible()) {
							return;
						}
						doPauseOrStartPlayer(false);
					}

					@Override
					public void onSeekTo(int position) {
						if (isBufferLayoutVisible()) {
							return;
						}
						// The timer posts progress only during playback, so a seek while paused
						// updates the time display directly.
						if (mMediaPlayer != null) {
							mMediaPlayer.seekTo(position);
							if (!mMediaPlayer.isPlaying()) {
								updateProgress();
							}
						}
					}

					@Override
					public void onZoomChanged() {
						if (isBufferLayoutVisible()) {
							return;
						}
						// The player is released before the listener hears of it; the last
						// position stays readable through getPosition().
						destroy();
						if (mMediaListener != null) {
							mMediaListener.onZoomChanged();
						}
					}

					@Override
					public void onViewDetail() {
						if (isBufferLayoutVisible()) {
							return;
						}
						// Feed mode opens the detail only when a listener is set, then destroys
						// this view. Otherwise it pauses and opens the detail, keeping the player.
						if (mIsFeed) {
							if (mMediaListener != null) {
								AdManager
										.getInstance(mContext)
										.forwardAdDetail(mContext, mAdData,mShareListener ,false);
								destroy();
								mMediaListener.onViewDetail();
							} 
						} else {
							if (mAdData != null) {
								doPauseOrStartPlayer(true);
								AdManager
										.getInstance(mContext)
										.forwardAdDetail(mContext, mAdData,mShareListener ,false);
							}
						}
					}
				});
		mSeekBar = mBottomLayout.getSeekBar();
	}

	private void initBufferView() {
		mBufferLayout = (RelativeLayout) mRootView.findViewById(ResourceUtils.getId(mContext,
				"layout_buffer"));
		mBufferCiv = (CircleImageView) mRootView.findViewById(ResourceUtils.getId(mContext,
				"civ_loading"));
		mBufferCiv.setResource(ResourceUtils.getDrawableId(mContext,
				"ad_icon_player_loading"));
		if (mBufferCiv != null) {
			mBufferCiv.start();
		}
		// Returning false leaves the overlay's touches unconsumed.
		mBufferLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
	}

	private void initPlayerView() {
		mSurfaceView = (SurfaceView) mRootView.findViewById(ResourceUtils.getId(mContext,
				"sv_player"));
		mCloseIv = (ImageView) mRootView.findViewById(ResourceUtils.getId(mContext,
				"iv_player_close"));
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBufferLayoutVisible()) {
					return;
				}
				destroy();
				if (mMediaListener != null) {
					mMediaListener.onClose();
				}
			}
		});
		// Player creation waits for surfaceCreated on this holder.
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mTimer.schedule(mTimerTask, 0, 500);
	}

	private void initView() {
		// Registers as AdManager's current player view; destroy() clears that only when a player
		// still exists.
		AdManager.getInstance(mContext).setCurrentAdPlayerView(this);
		mRootView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutId(mContext, "ad_layout_player_view"), null);
		initBottomView();
		initPlayerView();
		initBufferView();
		// Each ACTION_DOWN toggles the bottom controls. Returning false leaves the event
		// unconsumed.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (mBottomContentLayout != null) {
						if (mBottomContentLayout.getVisibility() != View.VISIBLE) {
							mBottomContentLayout.setVisibility(View.VISIBLE);
						} else {
							mBottomContentLayout.setVisibility(View.GONE);
						}
					}
				}
				return false;
			}
		});
		addView(mRootView);
	}

	private boolean isBufferLayoutVisible() {
		return mBufferLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the source URL, lets MediaSourceManager prepare, then resets the player and calls
	 * prepareAsync. For example, an empty url, fileName "a.mp4" and basePath "/ad/" give
	 * "/ad/a.mp4".
	 */
	private void play() {
		String playUrl = null;
		if (mMediaManager == null) {
			mMediaManager = new MediaSourceManager();
		}
		NetworkUtils.checkNetworkState(mContext);
		// The ad's own url wins; otherwise the file name under the base path is used
		String url;
		if (mAdData != null && mAdData.content != null) {
			StringUtils.getInstance();
			if (!StringUtils.isEmpty(mAdData.content.url)) {
				url = mAdData.content.url;
			} else {
				StringUtils.getInstance();
				if (!StringUtils.isEmpty(mAdData.content.fileName)) {
					StringUtils.getInstance();
					if (!StringUtils.isEmpty(mAdData.basePath)) {
						url = mAdData.basePath + mAdData.content.fileName;
					} else {
						url = null;
					}
				} else {
					url = null;
				}
			}
		} else {
			url = null;
		}
		StringUtils.getInstance();
		// An empty URL leaves the manager's source as it was.
		if (!StringUtils.isEmpty(url)) {
			mMediaManager.setSourceUrl(url);
		}
		try {
			mMediaManager.prepare();
			StringUtils.getInstance();
			StringUtils.getInstance();
			if (StringUtils.isEmpty(null)) {
				playUrl = url;
			}
			StringUtils.getInstance();
			// With no URL nothing is prepared, so onPrepared never fires and the buffering overlay
			// stays up.
			if (!StringUtils.isEmpty(playUrl)) {
				StringUtils.getInstance();
				if (!StringUtils.isEmpty(playUrl)) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(playUrl);
					mMediaPlayer.prepareAsync();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If preparing fails, the URL is set on the player directly and the manager is told
			// via markFallback; a second failure is only logged.
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(url);
				mMediaPlayer.prepareAsync();
				mMediaManager.markFallback();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Runs on mHandler's thread after onPrepared. While the video size reads as zero nothing
	 * changes and the overlay stays visible.
	 */
	private void prepared() {
		mIsErrorRetry = false;
		int width = mMediaPlayer.getVideoWidth();
		int height = mMediaPlayer.getVideoHeight();
		if (height != 0 && width != 0) {
			if (mBufferLayout != null) {
				mBufferLayout.setVisibility(View.INVISIBLE);
			}
			if (mBufferCiv != null) {
				mBufferCiv.stop();
			}
			if (mCloseIv != null) {
				mCloseIv.setVisibility(View.VISIBLE);
			}
			if (mBottomContentLayout != null) {
				mBottomContentLayout.setVisibility(View.VISIBLE);
			}
			// Playback starts only once the seek finishes, so it begins at the restored position.
			// Later seeks from onSeekTo also land here, so each one restarts playback, applies
			// mIsPause again and schedules another auto-hide 10 s later.
			mMediaPlayer
					.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mediaPlayer) {
							mMediaPlayer.start();
							if (mIsPause) {
								mMediaPlayer.pause();
							}
							mIsSurfaceDestroyed = false;
							mBottomLayout.updatePlayIvState(
									mMediaPlayer.isPlaying(), false);
							mHandler.sendEmptyMessageDelayed(
									MEDIA_PLAYER_HIDDEN_CONTROL, 10000);
						}
					});
			// On the first play mCurrentPosition is 0, so this seeks to the start.
			mMediaPlayer.seekTo(mCurrentPosition);
		}
	}

	/**
	 * The seek bar works in ms and the labels in whole seconds. For example, 65400 of 120000 ms
	 * sets progress 65400, max 120000 and labels from 65 and 120 seconds.
	 */
	private void updateProgress() {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			int currentPosition = mMediaPlayer.getCurrentPosition();
			int duration = mMediaPlayer.getDuration();
			mBottomLayout.setCurrentTime(ResourceUtils
					.formatTime(currentPosition / 1000));
			mBottomLayout.setTotalTime(ResourceUtils.formatTime(duration / 1000));
			mBottomLayout.setSeekBarMax(duration);
			mBottomLayout.setSeekBarProgress(currentPosition);
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {

		}

	}

	/**
	 * Stops the Timer and drops pending handler messages even when no player exists; a second
	 * call is harmless. The Timer is cancelled for good, so progress ticks never resume on this
	 * view.
	 */
	public void destroy() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The timer is stopped and the queue cleared before the release, so no queued message
		// reaches a released player.
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			AdManager.getInstance(mContext).setCurrentAdPlayerView(null);
		}
	}

	/**
	 * true always pauses; false toggles. Starting goes through START_PLAYER, so it gets the
	 * surface check and the retry, and without a network it only shows a toast.
	 */
	public void doPauseOrStartPlayer(boolean pause) {
		if (mMediaPlayer == null) {
			return;
		}
		if (pause) {
			mIsPause = pause;
			try {
				mMediaPlayer.pause();
				if (mMediaListener != null) {
					mMediaListener.onPause();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// pause is true here, so the icon is always set to not playing.
			mBottomLayout.updatePlayIvState(!pause, false);
		} else {
			if (mMediaPlayer.isPlaying()) {
				try {
					mMediaPlayer.pause();
					if (mMediaListener != null) {
						mMediaListener.onPause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				// State and icon follow the player after the pause call, even if that call threw.
				mIsPause = !mMediaPlayer.isPlaying();
				mBottomLayout.updatePlayIvState(mMediaPlayer.isPlaying(), false);
			} else {
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					mBottomLayout.updatePlayIvState(false, false);
					mHandler.sendEmptyMessage(MEDIA_PLAYER_START_PLAYER);
				} else {
					Toast.makeText(mContext,
							"\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public AdData getAdData() {
		return mAdData;
	}

	public int getPosition() {
		return mCurrentPosition;
	}

	private Dialog mNetDialog = null;

	/**
	 * A mobile network type only shows a toast. Otherwise, with a player and no network, it pauses
	 * (unless still buffering), shows the controls and a toast. It stops early while mNetDialog is
	 * showing.
	 */
	public void netChanged() {
		String type = NetworkTypeUtils.getNetworkType(mContext);
		StringUtils.getInstance();
		if (!StringUtils.isEmpty(type) && !type.equals("WIFI")) {
			Toast.makeText(mContext, "\u6b63\u5728\u4f7f\u7528\u8702\u7a9d\u7f51\u7edc", Toast.LENGTH_SHORT).show();
		} else {
			if (mMediaPlayer != null) {
				if (NetworkUtils.isNetworkAvailable(mContext)) {
					return;
				}
				if (mNetDialog != null) {
					if (mNetDialog.isShowing()) {
						return;
					}
				}
				if (!isBufferLayoutVisible()) {
					doPauseOrStartPlayer(true);
					if (mBottomContentLayout != null) {
						mBottomContentLayout.setVisibility(View.VISIBLE);
					}
				}

				Toast.makeText(mContext,
						"\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// Scales the buffered percent to the seek bar's ms range; the long math stops percent
		// times max from overflowing int. For example, 40% of 120000 gives 48000.
		mSeekBar.setSecondaryProgress((int) ((long) percent * mSeekBar.getMax() / 100));
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// When playback reaches the buffered percent, the view shows the loading state and
			// requests a start. For example, 60000 of 120000 ms is 50, and buffering at 50
			// triggers this branch.
			int currentPercent = (int) (((double) mMediaPlayer
					.getCurrentPosition() / mMediaPlayer.getDuration()) * 100);
			if (currentPercent >= percent && mBottomLayout != null) {
				try {
					mBottomLayout.updatePlayIvState(false, true);
					mHandler.sendEmptyMessage(MEDIA_PLAYER_START_PLAYER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mBottomLayout.updatePlayIvState(true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Sets the final icon and time before the listener hears of the end.
		mBottomLayout.updatePlayIvState(false, false);
		updateProgress();
		if (mMediaListener != null) {
			mMediaListener.onComplete();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Posting moves prepared() onto mHandler's thread instead of the player's callback thread.
		mHandler.sendEmptyMessage(MEDIA_PLAYER_PREPARED);
	}

	public void setBottomLayoutVisibility(int visibility) {
		if (null != mBottomContentLayout) {
			mBottomContentLayout.setVisibility(visibility);
		}
	}

	public void setIsFeed(boolean feed) {
		mIsFeed = feed;
	}

	public void setMediaListener(MediaListener mediaListener) {
		mMediaListener = mediaListener;
	}

	public void setPosition(int position) {
		mCurrentPosition = position;
	}

	public void setShareListener(OnShareListener shareListener) {
		mShareListener = shareListener;
	}

	public void setZoomLayoutVisibility(int visivility) {
		if (null != mBottomLayout) {
			mBottomLayout.setZoomLayoutVisibility(visivility);
		}
	}

	public void setZoomState(boolean isFullScreen) {
		mBottomLayout.setZoomState(isFullScreen);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface gets a new player, which resumes at mCurrentPosition through
		// prepared().
		mSurfaceHolder = holder;
		createPlayer(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mIsSurfaceDestroyed = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is replaced once; an error again before the new one prepares is left
		// unhandled, so MediaPlayer goes on to call onCompletion and the ad ends.
		if (mMediaPlayer != null && !mIsErrorRetry) {
			// Returning true marks the error as handled, so MediaPlayer skips onCompletion while
			// the rebuild runs.
			mIsErrorRetry = true;
			mHandler.sendEmptyMessage(MEDIA_PLAYER_ERROR);
			return true;
		}
		return false;
	}

}
