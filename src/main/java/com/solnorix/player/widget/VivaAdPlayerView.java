/*
 * Plays an advertisement video on a SurfaceView through the shared VivaPlayerInstance player, and
 * shows a per-second countdown, a volume toggle, and skip, zoom, back and detail controls.
 * setAdData resolves the media URL that createPlayer later hands to the player, so it must run
 * before the player is built. Player events come back to this view as listener callbacks. A player
 * error re-enters createPlayer with mIsRetry set, so the rebuild neither reports nor reschedules
 * the timeout messages. User actions and network loss are passed out through mListener, and timer
 * ticks post progress messages to mVideoHandler.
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
import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

public class VivaAdPlayerView extends VivaPlayerAbstractVideoView {

	private ImageView mVolumeIv;
	private TextView mCountDownTv;
	private ImageView mDividerIv;
	private TextView mSkipTv;
	private RelativeLayout mZoomLayout;
	private ImageView mZoomIv;
	private RelativeLayout mBackLayout;
	private RelativeLayout mViewDetailLayout;

	private String mVideoSource;// 广告视频源地址
	/**
	 * Set only by handlerError; createPlayer reads it once and clears it before its null check, so
	 * the flag never outlives one build.
	 */
	private boolean mIsRetry;// 出错后重建播放器

	public VivaAdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VivaAdPlayerView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "ad_player_view");
	}

	@Override
	protected void initViews() {
		mPlayerStateView = (CustomerPlayerStateView) mRootView
				.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext,
				"player_new_loading"));
		mPlayerStateView.setState(0);
		mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(
				mContext, "surfaceView"));
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registers this view for the holder's surface callbacks; createPlayer later draws into
		// this same holder.
		mSurfaceHolder.addCallback(this);
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(
				mContext, "layout_back"));
		mBackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 0 hides the back layout and shows the zoom-out icon before the listener is
				// asked to shrink the view.
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});
		mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext,
				"tv_count_down"));
		mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext,
				"iv_divider"));

		mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext,
				"tv_skip"));
		mSkipTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is left to the listener; only the countdown timer is stopped here.
				if (mListener != null) {
					mListener.onDestroy();
				}
				stopTimer();
			}
		});

		RelativeLayout mVolumeLayout = (RelativeLayout) mRootView
				.findViewById(Utils.getId(mContext, "layout_volume"));
		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext,
				"iv_volume"));
		mVolumeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the coming volume change as user-made, so onVolumnChanged leaves
				// mLastVolumn untouched for it and then clears the flag.
				VivaPlayerInstance.mManual = true;
				int volumn = AdManager.mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				VivaPlayerInstance.setCurrentVolumn(mContext, volumn != 0);
				// The icon follows the volume read before the toggle: 7 gives the muted icon, 0
				// gives the sound-on icon.
				if (volumn != 0) {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(
							mContext, "player_volume_off_selector"));
				} else {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(
							mContext, "player_volume_selector"));
				}
			}
		});

		mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils
				.getId(mContext, "layout_view_detail"));
		mViewDetailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handlerClick(true);
			}
		});

		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(
				mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext,
				"iv_zoom"));
		mZoomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Mode 1 is the one with the back layout shown, so there the button zooms in;
					// any other mode zooms out.
					if (mCurrentMode == 1) {
						mListener.onZoomIn();
					} else {
						mListener.onZoomOut();
					}
				}
			}
		});

		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false consumes nothing, so touches on the root still reach other
				// handlers.
				return false;
			}
		});
	}

	@Override
	protected void timerTaskUpdate() {
		try {
			// Posts only while playing, so the countdown freezes during pause or buffering.
			if (VivaPlayerInstance.isPlaying()) {
				mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void hiddenController() {

	}

	@Override
	public void setControlViewVisibility(int visibility) {

	}

	@Override
	public void setAdData(AdData adData) {
		this.mAdData = adData;
		// successHC skips all player setup when this URL is null or empty.
		mVideoSource = AdApi.getInstance(mContext).getMediaUrl(mContext,
				this.mAdData);
		boolean flag = AdManager.getInstance(mContext).forwardAdDetailWithoutAction(
				mContext, mAdData, false);
		// INVISIBLE rather than GONE keeps the detail button's space in the layout.
		if (flag) {
			mViewDetailLayout.setVisibility(View.VISIBLE);
		} else {
			mViewDetailLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setVideoHeight(int height) {
		this.mHeight = 0;
	}

	@Override
	protected void updateProgress() {
		try {
			int currentPosition = VivaPlayerInstance.getCurrentPosition();
			int totalDuration = VivaPlayerInstance.getDuration();
			// Both values are truncated to whole seconds first: 12,400 ms of 30,000 ms gives 30 -
			// 12 = 18, shown as "18秒".
			int currentPositionSec = currentPosition / 1000;
			int totalDurationSec = totalDuration / 1000;
			int time = totalDurationSec - currentPositionSec;
			mDividerIv.setVisibility(View.VISIBLE);
			mCountDownTv.setVisibility(View.VISIBLE);
			// Times above 60 s are formatted by Utils.secToTime.
			if (time > 3600) {
				mCountDownTv.setText(Utils.secToTime(time));
			} else if (time > 60) {
				mCountDownTv.setText(Utils.secToTime(time));
			} else {
				// Position 30,000 ms of 30,200 ms gives 30 - 30 = 0, which is shown as "1秒" so the
				// label never reads zero.
				if (time == 0) {
					mCountDownTv.setText("1秒");
				} else {
					mCountDownTv.setText(time + "秒");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {

		}
	}

	@Override
	protected void createPlayer(final SurfaceHolder surfaceHolder) {
		boolean isRetry = mIsRetry;
		mIsRetry = false;
		// A null holder returns with nothing scheduled, reported or built.
		if (surfaceHolder == null) {
			return;
		}
		// This method is re-entered from handlerError. A rebuild after an error keeps the pending
		// messages 6 and 7 timed from the first attempt; otherwise removing them first leaves only
		// one pending copy of each, timed 3 s and 20 s from this attempt.
		if (!isRetry) {
			mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
			mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
			mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000L);
			mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000L);
			// Skipped for a rebuild after a player error.
			AdManager.getInstance(mContext).playReport(mAdData);
		}
		try {
			// All player setup happens in successHC; faildResultHC ignores the failure, so no
			// player is configured on that path.
			VivaPlayerInstance.getNewInstance(mContext, new EventHandle() {

				@Override
				public void successHC(String result) {
					if (StringUtils.getInstance().isNullOrEmpty(mVideoSource)) {
						return;
					}
					try {
						// Reset returns a reused player to idle before the surface and source are
						// set; listeners are attached before setLocalMedia so events it triggers
						// reach this view.
						VivaPlayerInstance.reset();
						VivaPlayerInstance.setDisplay(surfaceHolder);
						VivaPlayerInstance
								.setAudioStreamType(AudioManager.STREAM_MUSIC);
						VivaPlayerInstance.setOnBufferingUpdateListener(VivaAdPlayerView.this);
						VivaPlayerInstance.setOnPreparedListener(VivaAdPlayerView.this);
						VivaPlayerInstance.setOnCompletionListener(VivaAdPlayerView.this);
						VivaPlayerInstance.setOnErrorListener(VivaAdPlayerView.this);
						VivaPlayerInstance.setOnInfoListener(VivaAdPlayerView.this);
						VivaPlayerInstance.setLocalMedia(mVideoSource);
					} catch (Exception e) {
						e.printStackTrace();
						// A setup exception is not retried here; recovery is handed to the
						// listener's onReload.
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

		// Runs on every build, retries included, keeping the icon in step with the current music
		// volume.
		int currentVolume = AdManager.mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(currentVolume);
	}

	public void setScreenMode(int screenMode) {
		mCurrentMode = screenMode;
		// Any value other than 1 is treated like 0.
		if (screenMode == 1) {
			mBackLayout.setVisibility(View.VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext,
					"player_zoom_in"));
		} else {
			mBackLayout.setVisibility(View.INVISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext,
					"player_zoom_out"));
		}
	}

	@Override
	protected void handlerError(MediaPlayer mp, int what, int extra) {
		// The flag must be set before the call, because createPlayer reads it on entry; what and
		// extra are not examined.
		mIsRetry = true;
		createPlayer(mSurfaceHolder);
	}

	@Override
	public void onViewPause() {
		VivaPlayerInstance.pause();
	}

	@Override
	public void onViewResume() {
		mIsEnterHome = false;
		VivaPlayerInstance.resume();
		// The volume may have changed while paused, so the icon is re-read on resume.
		int currentVolume = AdManager.mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(currentVolume);
	}

	@Override
	public void onViewDestroy() {
		// The player is released before the view leaves its parent.
		VivaPlayerInstance.release();
		removeFromSuperView();
	}

	@Override
	public void onNetChanged() {
		// Losing the network ends the ad through onComplete; a listener exception is caught so the
		// early return still happens.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			if (mListener != null) {
				try {
					mListener.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		String curConn = AppConfigUtils.getNet(mContext);
		// An empty connection name with the network available only shows the toast; onComplete is
		// not called.
		if (StringUtils.getInstance().isNullOrEmpty(curConn)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the exact string "WIFI" counts as Wi-Fi; every other name is reported as mobile
		// data.
		if (curConn.equals("WIFI")) {
			Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onVolumnChanged() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(currentVolume);
		// Only changes not made through the volume button are remembered as the last volume.
		if (!VivaPlayerInstance.mManual) {
			VivaPlayerInstance.mLastVolumn = currentVolume;
		}
		VivaPlayerInstance.mManual = false;
	}

	private void setVolumeIv(int vol) {
		// Zero gives the muted icon; any other value gives the sound-on icon.
		if (vol == 0) {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext,
					"player_volume_off_selector"));
		} else {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext,
					"player_volume_selector"));
		}
	}

	@Override
	public void reload() {
		// Rebuilding is left to the listener; this view does not recreate the player itself.
		if (mListener != null) {
			mListener.onReload();
		}
	}
}
