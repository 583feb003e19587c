/*
 * Plays a local ad video on a SurfaceView with a volume toggle, on top of the abstract player view
 * below. When the surface appears, the base class calls createPlayer. That method reports the
 * play, asks VivaPlayerInstance for a new player and, once its connection callback succeeds,
 * points the player at mVideoSource, so setVideoSource must be called before the surface is
 * created. Preparation then runs through the base class into prepared here, which starts playback
 * and sizes the surface to the screen width. Volume state is shared with VivaPlayerInstance
 * through mManual and mLastVolumn, which the click handler and onVolumnChanged work together on.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evterio.onairlibrary.EventHandle;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public class VivaOpenAdPlayerView extends VivaPlayerAbstractVideoView{
	
	private ImageView mVolumeIv;
	private RelativeLayout mVolumeLayout;
	private String mVideoSource;
	
	public VivaOpenAdPlayerView(Context context) {
		super(context);
	}

	public VivaOpenAdPlayerView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "ad_open_player_view");
	}

	@Override
	protected void initViews() {
		mSurfaceView = (SurfaceView) mRootView.findViewById(Utils.getId(mContext, "surfaceView"));
		mSurfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlerClick(true);
			}
		});
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		
		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
		mVolumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
		mVolumeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the coming volume change as user-made, so onVolumnChanged skips recording
				// it in mLastVolumn and then clears the flag.
				VivaPlayerInstance.mManual = true;
				int volume = AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				boolean isCheck = false;
				if (volume != 0)
					isCheck = true;
				VivaPlayerInstance.setCurrentVolumn(mContext, isCheck);
				// The icon follows the volume read before setCurrentVolumn, so a nonzero reading
				// shows the off icon; onVolumnChanged later redraws it from the live stream
				// volume.
				if (volume != 0) {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_off"));
				} else {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_on"));
				}
			}
		});
	}
	
	@Override
	public void setAdData(AdData adData) {
		mAdData = adData;
	}
	
	public void setVideoSource(String source) {
		mVideoSource = source;
	}

	@Override
	public void setControlViewVisibility(int visibility) {
	}

	@Override
	public void setVideoHeight(int height) {
		// Ignoring the argument keeps mHeight at 0, which makes the base resetVideoView return at
		// once and leaves sizing to videoSizeChanged.
		mHeight = 0;
	}

	@Override
	public void onViewPause() {
		VivaPlayerInstance.pause();
	}

	@Override
	public void onViewResume() {
		// Clearing mIsEnterHome lets the base handler's three-second loading toast show again
		// after coming back.
		mIsEnterHome = false;
		VivaPlayerInstance.resume();
		
		int volume = AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(volume);
	}

	@Override
	public void onViewDestroy() {
		VivaPlayerInstance.release();
		removeFromSuperView();
	}

	@Override
	public void onVolumnChanged() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(volume);
		// Only volume changes not started by the toggle are remembered as the last volume; the
		// flag is single-use and is cleared on every change.
		if(!VivaPlayerInstance.mManual){
			VivaPlayerInstance.mLastVolumn = volume;
		}
		VivaPlayerInstance.mManual = false;
	}

	@Override
	public void onNetChanged() {
	}
	
	private void setVolumeIv(int volume) {
		if (volume == 0) {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_off"));
		} else {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_on"));
		}
	}
	
	public void reload() {
		if (mListener != null) {
			mListener.onReload();
		}
	}

	@Override
	protected void createPlayer(final SurfaceHolder holder) {
		if (null == holder) {
			return;
		}
		// 上报
		AdManager.getInstance(mContext).playReport(mAdData);
		try {
			VivaPlayerInstance.getNewInstance(mContext, new EventHandle() {
				
				@Override
				public void successHC(String connectUrl) {
					// With no source set, nothing is configured and the player stays idle.
					if (StringUtils.getInstance().isNullOrEmpty(mVideoSource)) {
						return;
					}
					try {
						VivaPlayerInstance.reset();
						VivaPlayerInstance.setDisplay(holder);
						VivaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
						VivaPlayerInstance.setOnBufferingUpdateListener(VivaOpenAdPlayerView.this);
						VivaPlayerInstance.setOnPreparedListener(VivaOpenAdPlayerView.this);
						VivaPlayerInstance.setOnCompletionListener(VivaOpenAdPlayerView.this);
						VivaPlayerInstance.setOnErrorListener(VivaOpenAdPlayerView.this);
						VivaPlayerInstance.setOnInfoListener(VivaOpenAdPlayerView.this);
						VivaPlayerInstance.setLocalMedia(mVideoSource);
					} catch (Exception e) {
						e.printStackTrace();
						// A setup failure is passed to the host as a reload request.
						if (mListener != null) {
							mListener.onReload();
						}
					}
				}
				
				@Override
				public void faildResultHC(String connectUrl) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs right after the request, whether or not successHC has fired yet.
		VivaPlayerInstance.setCurrentVolumn(mContext, true);
		int volume = AdManager.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(volume);
	}

	@Override
	protected void updateProgress() {
	}

	@Override
	protected void timerTaskUpdate() {
		// Runs on the Timer thread, so it only posts a message and the handler does the work; the
		// catch keeps an exception from ending the Timer.
		try{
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
	protected void prepared() {
		super.prepared();
		// The volume icon appears only once the video is prepared.
		mVolumeIv.setVisibility(View.VISIBLE);
		VivaPlayerInstance.start();
		videoSizeChanged();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoSizeChanged();
	}
	
	private void videoSizeChanged() {
		int videoHeight = VivaPlayerInstance.getVideoHeight();
		int videoWidth = VivaPlayerInstance.getVideoWidth();
		// Returning on zero width avoids a division by zero before the player knows its size.
		if (videoWidth == 0) {
			return;
		}
		int screenWidth = AppConfigUtils.getScreenWidth();
		// Fills the screen width and keeps the aspect ratio: a 1280×720 video on a 1080-px screen
		// gives 720*1080/1280 = 607 px high, centred in the parent.
		int surfaceHeight = videoHeight * screenWidth / videoWidth;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				screenWidth, surfaceHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSurfaceView.setLayoutParams(params);
	}

	@Override
	protected void handlerError(MediaPlayer mp, int what, int extra) {
	}
	

}
