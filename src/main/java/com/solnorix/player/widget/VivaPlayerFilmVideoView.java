/*
 * Builds a film playback view on top of VivaPlayerAbstractVideoView: initViews finds the layout's
 * widgets by resource name and wires the play/pause, seek, zoom, back and touch handlers, while
 * all playback goes through the static VivaPlayerInstance. createPlayer gets a new player, loads
 * mVideoSource once it is ready and registers this view as its buffering, prepared, completion,
 * error and info listener; handlerError rebuilds it through the same method. Progress flows from
 * timerTaskUpdate through a handler message to updateProgress, which fills the time labels and
 * both bars. A manual pause may show an ad pause view built lazily from AdManager data.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.onairlibrary.EventHandle;
import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import java.util.List;

/**
 * 影视播放控件 
 *
 */
public class VivaPlayerFilmVideoView extends VivaPlayerAbstractVideoView {

	/**
	 * 控制布局
	 */
	private RelativeLayout mControllerLayout, mTopLayout, mBackLayout,
			mZoomLayout;
	/**
	 * SeekBar
	 */
	private SeekBar mSeekBar;
	/**
	 * 进度条
	 */
	private ProgressBar mProgressBar;
	/**
	 * 缩放图标
	 */
	private ImageView mZoomIv;

	/**
	 * 当前时长
	 */
	private TextView mPlayerDurationTv;
	/**
	 * 总时长
	 */
	private TextView mVideoDurationTv;

	/**
	 * 暂停时显示的开始布局
	 */
	private CustomerPlayerStateView mStartLayout;
	/**
	 * 开始(播放、暂停)
	 */
	private CustomerPlayerStateView mStartOrPauseView;

	/**
	 * 暂停显示的内容布局
	 */
	private VivaPlayerPauseView mPauseView = null;

	/**
	 * 视频标题TextView
	 */
	private TextView mVideoTitleTv;

	/**
	 * 手动暂停标志位
	 */
	private boolean mIsManualPause = false;

	/**
	 * 进入后台前是否正在播放
	 */
	private boolean mWasPlayingBeforePause = false;

	/**
	 * 出错后重建播放器
	 */
	private boolean mIsRetry = false;

	/**
	 * 视频来源
	 */
	private String mVideoSource;

	/**
	 * Receives share taps from the ad pause view; it is only consulted when initPauseLayout has
	 * built that view, and may stay null.
	 */
	private OnPauseAdShareListener mOnPauseAdShareListener;

	public VivaPlayerFilmVideoView(Context context) {
		super(context);
	}

	public VivaPlayerFilmVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void timerTaskUpdate() {
		try {
			// Progress is posted only while playing and while the seek bar is not held, so a thumb
			// the user is dragging is not pulled back by a timer tick.
			if (VivaPlayerInstance.isPlaying() && !isSeekBarPressed()) {
				mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停广告分享
	 * 
	 * @param monPauseAdShareListener
	 */
	public void setPauseShareListener(
			OnPauseAdShareListener monPauseAdShareListener) {
		this.mOnPauseAdShareListener = monPauseAdShareListener;
	}

	@Override
	protected int getLayoutId() {
		// The layout, like every view id below, is resolved by name through Utils at runtime
		// rather than through generated resource constants.
		return Utils.getLayoutId(mContext, "player_video_view");
	}

	@Override
	protected void initViews() {
		VivaPlayerInstance.setCurrentVolumn(this.mContext, false);

		mPlayerStateView = (CustomerPlayerStateView) mRootView
				.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext,
				"player_progress"));
		mPlayerStateView.setState(0);

		mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(
				mContext, "surfaceView"));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);

		mControllerLayout = (RelativeLayout) mRootView.findViewById(Utils
				.getId(mContext, "layout_controller"));

		// start
		mStartOrPauseView = (CustomerPlayerStateView) mRootView.findViewById(Utils
				.getId(mContext, "layout_start_or_pause"));
		mStartOrPauseView.setState(2);
		// In this class state 2 goes with playing and state 1 with paused, matching startOrPause's
		// true/false result.
		mStartOrPauseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (startOrPause(false, true)) {
					mStartOrPauseView.setState(2);
				} else {
					mStartOrPauseView.setState(1);
				}
			}
		});

		mTopLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(
				mContext, "layout_top"));
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(
				mContext, "layout_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back always returns to normal mode (0) and reports it as a zoom-in, whatever the
				// current mode is.
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});
		mVideoTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext,
				"tv_video_title"));

		mPlayerDurationTv = (TextView) mRootView.findViewById(Utils.getId(
				mContext, "tv_player_duration"));
		mVideoDurationTv = (TextView) mRootView.findViewById(Utils.getId(
				mContext, "tv_video_duration"));

		// 缩放
		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(
				mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext,
				"iv_zoom"));
		mZoomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换显示模式
				int mode = (mCurrentMode == 1) ? 0 : 1;
				// setScreenMode stores the new mode in mCurrentMode, so the check below sees it:
				// from 0 the mode becomes 1 and onZoomOut fires, from 1 it becomes 0 and onZoomIn
				// fires.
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

		// SeekBar
		mSeekBar = (SeekBar) mRootView
				.findViewById(Utils.getId(mContext, "seekbar"));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mPauseView != null) {
					mPauseView.setVisibility(View.GONE);
					mStartLayout.setVisibility(View.GONE);
				}
				mStartOrPauseView.setState(2);
				// The seek bar's progress is in the same units as the player's getDuration,
				// because updateProgress sets the max to that value.
				if (seekBar.getId() == Utils.getId(mContext, "seekbar")) {
					VivaPlayerInstance.seekTo(seekBar.getProgress());
					// The timer only refreshes progress while playing, so after a seek on a paused
					// video the labels and bars are updated here directly.
					if (!VivaPlayerInstance.isPlaying()) {
						updateProgress();
					}
				}
				mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
				// Removing the pending hide first re-arms a single 2 s delay instead of stacking
				// several.
				mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		mSeekBar.setProgress(0);
		// 进度条
		mProgressBar = (ProgressBar) mRootView.findViewById(Utils.getId(
				mContext, "progressbar"));
		mProgressBar.setProgress(0);

		// 暂停时显示的开始按钮
		mStartLayout = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(
				mContext, "layout_start"));
		mStartLayout.setState(1);
		mStartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// This resumes playback directly instead of going through startOrPause, so
					// mIsManualPause keeps its last value.
					VivaPlayerInstance.start();
					mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
					mVideoHandler.sendEmptyMessageDelayed(
							MEDIA_PLAYER_HIDDEN_CONTROL,
							2000L);
					mStartOrPauseView.setState(2);
					if (mPauseView != null) {
						mPauseView.setVisibility(View.GONE);
						mStartLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 点击切换控制布局的显示
		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isProc = false;
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Taps are ignored while the buffering indicator is visible; otherwise each
					// ACTION_DOWN toggles the controller, and showing it also schedules an
					// automatic hide after 2 s.
					if (mPlayerStateView.getVisibility() != View.VISIBLE) {
						if (getControllerViewVisibility() != View.VISIBLE) {
							setControllerViewVisibility(View.VISIBLE);
							mVideoHandler
									.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
							mVideoHandler.sendEmptyMessageDelayed(
									MEDIA_PLAYER_HIDDEN_CONTROL,
									2000L);
						} else {
							setControllerViewVisibility(View.GONE);
						}
					}

					break;
				default:
					break;
				}
				// The touch is consumed only in full screen (mode 1); in normal mode returning
				// false lets the event reach the parent views.
				if (mCurrentMode == 1) {
					isProc = true;
				}
				return isProc;
			}
		});

		// 隐藏控制布局
		setControlViewVisibility(View.INVISIBLE);
	}

	@Override
	public void setControlViewVisibility(int state) {
		mControllerLayout.setVisibility(state);
	}

	/**
	 * 视频暂停显示内容
	 */
	private void initPauseLayout() {
		// The pause view is created at most once; each early return leaves mPauseView null, so the
		// next manual pause tries again.
		if (mPauseView == null) {
			List<AdData> adDataList = AdManager.getInstance(mContext)
					.getVideoPauseData();
			
			//判断广告数据是否为空
			if (null == adDataList || adDataList.size() == 0) {
				return;
			}
			if (null == adDataList.get(0)) {
				return;
			}
			
			//当前广告数据缓存没有，开启一个远程请求缓存数据的，直接返回不执行
			if (StringUtils.getInstance().isNullOrEmpty( AdApi.getInstance(mContext)
						.getImageUrl(adDataList.get(0)) )) {
				//广告为空，获取远端数据
				AdManager.getInstance(mContext).getRemoteAdData(mContext, adDataList.get(0), null);
				return;
			}
			
			if (adDataList != null && adDataList.size() > 0&& adDataList.get(0)!=null) {
				mPauseView = (VivaPlayerPauseView) findViewById(Utils.getId(
						mContext, "layout_pause"));
				mPauseView.setAdData(adDataList.get(0));
				mPauseView.create();
				// The new view takes the current mode; later mode changes reach it through
				// setScreenMode.
				mPauseView.setScreenMode(mCurrentMode);
				mPauseView.setListener(new VivaPlayerPauseView.PlayerPauseViewListener() {
					
					//关闭广告
					@Override
					public void onClose() {
						if (mStartLayout != null) {
							mPauseView.setVisibility(View.GONE);
							mStartLayout.setVisibility(View.GONE);
						}
					}
				});
				mPauseView.setShareListener(new OnShareListener() {

					// 分享
					@Override
					public void onShare(AdData data) {
						if(null!=mOnPauseAdShareListener){
							mOnPauseAdShareListener.onShare(data);
						}
					}

					@Override
					public void onJumpApp(Context context, AdData data) {
					}
				});
			}
		}
	}

	/**
	 * 开始或者暂停
	 * 
	 * @param isForce
	 *            是否强制暂停
	 * @param isManual
	 *            是否手动操作暂停
	 * @return true(播放), false(暂停或者停止)
	 */
	private boolean startOrPause(boolean isForce, boolean isManual) {
		// The isManual flag is recorded on every call, whichever branch runs.
		this.mIsManualPause = isManual;
		// The forced path pauses whatever the current state and always reports false; the pause ad
		// is shown only when the pause was manual and initPauseLayout produced a view.
		if (isForce) {
			try {
				VivaPlayerInstance.pause();
				if (isManual) {
					initPauseLayout();
					if (mPauseView != null) {
						mPauseView.setVisibility(View.VISIBLE);
						mStartLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		// Without force the call toggles: a playing video is paused (false), anything else is
		// started (true).
		if (VivaPlayerInstance.isPlaying()) { // 正在播放，点击时暂停
			try {
				VivaPlayerInstance.pause();
				if (isManual) {
					initPauseLayout();
					if (mPauseView != null) {
						mPauseView.setVisibility(View.VISIBLE);
						mStartLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}

		try {
			VivaPlayerInstance.start();
			mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
			mVideoHandler.sendEmptyMessageDelayed(
					MEDIA_PLAYER_HIDDEN_CONTROL,
					2000L);
			if (mPauseView != null) {
				mPauseView.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True is returned once the start branch is reached, even when start threw and the
		// exception was caught above.
		return true;
	}

	@Override
	public void setVideoHeight(int height) {
		mHeight = 0;
	}

	/**
	 * 设置显示模式
	 * 
	 * @param mode
	 *            0:正常,1:全屏
	 */
	public void setScreenMode(int mode) {
		// resetVideoView receives the new mode before mCurrentMode is updated, so during that call
		// mCurrentMode still holds the old mode.
		resetVideoView(mode);
		mCurrentMode = mode;
		if (mPauseView != null) {
			mPauseView.setScreenMode(mCurrentMode);
		}
		if (mode == 0) {
			mTopLayout.setVisibility(View.INVISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext,
					"player_zoom_out"));
			// In normal mode the thin progress bar appears only if the full controller is hidden,
			// so the two bars are not shown together; full screen always hides it.
			if (mControllerLayout.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			mTopLayout.setVisibility(View.VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext,
					"player_zoom_in"));
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置视频标题
	 */
	public void setVideoTitle(String videoTitle) {
		// Empty or null titles are ignored and the previous text stays.
		if (!StringUtils.getInstance().isNullOrEmpty(videoTitle)) {
			if (null != mVideoTitleTv) {
				mVideoTitleTv.setText(videoTitle);
			}
			
		}
	}

	/**
	 * 设置正在播放时长
	 */
	public void setPlayerDuration(String duration) {
		if (!StringUtils.getInstance().isNullOrEmpty(duration)) {
			if (mPlayerDurationTv != null) {
				mPlayerDurationTv.setText(duration);
			}
			
		}
	}

	/**
	 * 设置总时长
	 */
	public void setVideoDuration(String duration) {
		if (!StringUtils.getInstance().isNullOrEmpty(duration)) {
			if (mVideoDurationTv != null) {
				mVideoDurationTv.setText(duration);
			}
		}
	}

	/**
	 * 设置SeekBar最大值
	 */
	public void setSeekBarMax(int max) {
		mSeekBar.setMax(max);
		mProgressBar.setMax(max);
	}

	/**
	 * 更新视频进度
	 */
	public void updateVideoProgress(int position) {
		mSeekBar.setProgress(position);
		mProgressBar.setProgress(position);
	}

	/**
	 * 更新缓存进度
	 */
	public void updateVideoSecondProgress(int percent, long duration) {
		// For example, a 120000 duration at 25 percent gives 120000 * 25 / 100 = 30000;
		// multiplying in long before dividing keeps the product from overflowing int.
		long cacheDuration = duration * percent / 100;
		mSeekBar.setSecondaryProgress((int) cacheDuration);
		mProgressBar.setSecondaryProgress((int) cacheDuration);
	}

	public boolean isSeekBarPressed() {
		if (mSeekBar != null) {
			return mSeekBar.isPressed();
		}
		return false;
	}

	/**
	 * 设置控制布局的显示状态
	 * 
	 * @param state
	 *            View.VISIBLE...
	 */
	public void setControllerViewVisibility(int state) {
		mControllerLayout.setVisibility(state);
		if (state == View.VISIBLE) {
			// Showing the controller hides the thin bar; hiding the controller brings the thin bar
			// back only in normal mode (0), so in full screen it keeps its current state.
			mProgressBar.setVisibility(View.GONE);
		} else {
			if (mCurrentMode == 0) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public int getControllerViewVisibility() {
		return mControllerLayout.getVisibility();
	}

	public void setVideoSource(String source) {
		this.mVideoSource = source;
	}

	@Override
	protected void updateProgress() {
		try {
			// Position and duration come from the player in milliseconds; they are divided by 1000
			// for the time labels and used unchanged for the bars.
			int position = VivaPlayerInstance.getCurrentPosition();
			int duration = VivaPlayerInstance.getDuration();

			// 设置时长
			setPlayerDuration(Utils.secToTime(position / 1000));
			setVideoDuration(Utils.secToTime(duration / 1000));

			// 取视频总时长
			setSeekBarMax(duration);
			updateVideoProgress(position);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e2) {
		}
	}

	@Override
	protected void createPlayer(final SurfaceHolder holder) {
		// The retry flag is read and cleared before anything else, so only the call made by
		// handlerError is treated as a rebuild.
		boolean isRetry = mIsRetry;
		mIsRetry = false;
		if (holder == null) {
			return;
		}
		// Clearing messages 6 and 7 first means repeated calls re-arm the 3 s and 20 s messages
		// instead of stacking them. A rebuild from handlerError keeps those of the first attempt.
		if (!isRetry) {
			mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
			mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
			mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND,
					3000L);
			mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND,
					20000L);
		}
		try {
			VivaPlayerInstance
					.getNewInstance(mContext, new EventHandle() {

						@Override
						public void successHC(String result) {
							// 视频地址为空时不加载
							if (StringUtils.getInstance().isNullOrEmpty(
									mVideoSource)) {
								return;
							}
							try {
								VivaPlayerInstance.setNetWorkMedia(
										mVideoSource,
										new EventHandle() {

											@Override
											public void faildResultHC(String result) {
												Toast.makeText(mContext,
														"视频初始化失败",
														Toast.LENGTH_SHORT)
														.show();

												if (mListener != null) {
													mListener.onReload();
												}
											}

											@Override
											public void successHC(String result) {

											}
										});
								// 设置显示布局
								VivaPlayerInstance.setDisplay(holder);
								// 音量设置
								VivaPlayerInstance
										.setAudioStreamType(AudioManager.STREAM_MUSIC);
								VivaPlayerInstance
										.setOnBufferingUpdateListener(VivaPlayerFilmVideoView.this);
								// 准备完毕
								VivaPlayerInstance
										.setOnPreparedListener(VivaPlayerFilmVideoView.this);
								// 播放完毕
								VivaPlayerInstance
										.setOnCompletionListener(VivaPlayerFilmVideoView.this);
								// 播放出错
								VivaPlayerInstance
										.setOnErrorListener(VivaPlayerFilmVideoView.this);
								// Info
								VivaPlayerInstance
										.setOnInfoListener(VivaPlayerFilmVideoView.this);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(mContext, "视频初始化失败",
										Toast.LENGTH_SHORT).show();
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
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		if (mIsPrepared) {
			// Buffering updates are applied only once mIsPrepared is set, since they scale the
			// percentage by the player's duration.
			updateVideoSecondProgress(percent, mp.getDuration());
		}
	}

	@Override
	protected void hiddenController() {
		try {
			// The controller is hidden only while playing and not while the seek bar is held, so a
			// paused video keeps its controls on screen.
			if (!isSeekBarPressed()) {
				if (VivaPlayerInstance.isPlaying()) {
					setControllerViewVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handlerError(MediaPlayer mp, int what, int extra) {
		// 出错时重新创建播放器
		mIsRetry = true;
		createPlayer(mSurfaceHolder);
	}

	// ================================实现onActivityPause\Resume==========================================================

	@Override
	public void onViewPause() {
		// The playing state must be captured before pausing, because afterwards isPlaying no
		// longer reflects it; onViewResume relies on this flag.
		mWasPlayingBeforePause = VivaPlayerInstance.isPlaying();
		VivaPlayerInstance.pause();
		// The forced, non-manual call always returns false, so the button ends in state 1 and no
		// pause ad is shown.
		if (startOrPause(true, false)) {
			mStartOrPauseView.setState(2);
		} else {
			mStartOrPauseView.setState(1);
		}
	}

	@Override
	public void onViewResume() {
		// mIsEnterHome is cleared on every resume, even when playback is not restarted.
		mIsEnterHome = false ;
		// Playback resumes only if the video was playing when the view was paused. Because that
		// call toggles, it plays or pauses depending on the current state.
		if (mWasPlayingBeforePause) {
			try {
				if (startOrPause(false, false)) {
					mStartOrPauseView.setState(2);
				} else {
					mStartOrPauseView.setState(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onViewDestroy() {
		// 释放资源
		VivaPlayerInstance.release();
	}

	@Override
	public void bufferStart() {
		super.bufferStart();
		// Buffering hides the controller so the buffering indicator is not covered; the touch
		// handler then ignores taps until that indicator is gone.
		setControllerViewVisibility(View.GONE);
	}

	@Override
	public void onNetChanged() {
		// Losing the network asks the listener to reload and shows a toast; when the network is
		// available, the configured type decides which toast is shown.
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
		// Only the exact string "WIFI" counts as Wi-Fi; any other non-empty value is reported as
		// mobile data.
		if (net.equals("WIFI")) {
			Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onVolumnChanged() {
		AudioManager audioMgr = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int volumn = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// When mManual is set, the next volume change is not recorded as mLastVolumn; the flag is
		// cleared on every call, so it skips exactly one change.
		if (!VivaPlayerInstance.mManual) {
			VivaPlayerInstance.mLastVolumn = volumn;
		}
		VivaPlayerInstance.mManual = false;
	}

	/**
	 * 重新加载
	 */
	@Override
	public void reload() {
		// Reloading is left to the registered listener; with no listener this does nothing.
		if (mListener != null) {
			mListener.onReload();
		}
	}

	/**
	 * 暂停广告分享回调
	 */
	public interface OnPauseAdShareListener {
		/**
		 * Called with the ad data when the share action on the pause ad is tapped.
		 */
		public void onShare(AdData ad);
	}
}
