/*
 * Plays a single video in a SurfaceView and manages its controls, progress bars and a web view
 * that shows shot messages. createPlayer sets the source chosen by setVideoSource on the shared
 * static player in VivaPlayerInstance, and this view registers as that player's listeners. A timer
 * callback and the inherited mVideoHandler refresh progress, and every user interaction re-arms a
 * 2000 ms message that hides the controls. Shot messages arrive through a websocket subscription,
 * are filtered in sendShot, and are handed to mShotHandler, which calls a JavaScript function in
 * the web view. setVideoSource must run before the player's creation callback fires, and
 * setShowShot must run before subscribeShotSocket.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.websocket.callbacks.OnSubscriptionListener;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.widget.CustomerPlayerStateView;

/**
 * The surface, mVideoHandler, shot web view, mCurrentMode and listener fields are inherited from
 * the base view. Here mCurrentMode takes only the values 0 and 1, and the zoom button switches
 * between them.
 */
public class VivaPlayerOnDemandView extends VivaPlayerOnAirBaseView {

	private CustomerPlayerStateView mStartOrPauseView;
	private RelativeLayout mControllerLayout;
	private RelativeLayout mBackLayout;
	private TextView mVideoTitleTv;
	private TextView mPlayerDurationTv;
	private TextView mVideoDurationTv;
	private RelativeLayout mZoomLayout;
	private ImageView mZoomIv;
	private SeekBar mSeekBar;
	private ProgressBar mProgressBar;
	
	/**
	 * Written by startOrPause on every non-home call. onViewResume does not restart playback while
	 * it is true, so a pause the user chose survives leaving and returning to the view.
	 */
	private boolean mIsManualPause=false;
	/**
	 * While true, setControllerViewVisibility returns at once, so touches can neither show nor
	 * hide the controls.
	 */
	private boolean mIsCurlUp=false;
	
	/**
	 * Read inside createPlayer's success callback. If it is null or empty there, the callback
	 * returns before any media, display or listener is set.
	 */
	private String mVideoSource;
	//直播类型
    private int mLiveRoomType;

    private String mContent="";
    private boolean mIsMine=false;
    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructed the view. Because of this, loadUrl on the web view runs there,
     * whatever thread calls sendShot.
     */
    private Handler mShotHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only kind posted, by sendShot: obj holds the content string and
			// arg1 holds 1 or 0 for the mine flag.
			if(msg.what==0){
				 // escape the content so it stays inside the JavaScript string literal
				 String safeContent=((String)msg.obj).replace("\\","\\\\").replace("'","\\'")
						 .replace("\n","\\n").replace("\r","\\r");
				 // isMine is concatenated as the JavaScript literal true or false, so it becomes
				 // the second argument of sendfn.
				 boolean isMine=msg.arg1==1;
				 // Example: content it's ok with arg1 1 becomes javascript:sendfn('it\'s
				 // ok',true).
				 String command="javascript:sendfn('"+safeContent+"',"+isMine+")";
				 mShotWv.loadUrl(command);
			}
		}
    	
    };
	public VivaPlayerOnDemandView(Context context) {
		super(context);
	}

	public VivaPlayerOnDemandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void timerTaskUpdate() {
		try {
			if(VivaPlayerInstance.isPlaying()&&!isSeekBarPressed()){
				mVideoHandler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS_UPDATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected int getLayoutId() {
		// The layout is resolved by name at runtime, so a layout with exactly this name must exist
		// in the app's resources.
		return Utils.getLayoutId(mContext, "player_ondemand_view");
	}
	
	@Override
	protected void initViews() {
		VivaPlayerInstance.setCurrentVolumn(mContext,false);
		initShotWv();
		mPlayerStateView=(CustomerPlayerStateView)mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(0);
		mSurfaceView=(SurfaceView)mRootView.findViewById(Utils.getId(mContext,"surfaceView"));
		mSurfaceHolder=mSurfaceView.getHolder();
		// Surface create, change and destroy events are delivered to this view's
		// SurfaceHolder.Callback methods.
		mSurfaceHolder.addCallback(this);
	
		mControllerLayout=(RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_controller"));
		mStartOrPauseView=(CustomerPlayerStateView)mRootView.findViewById(Utils.getId(mContext, "layout_start_or_pause"));
		// The click handler below sets state 2 after playback starts and state 1 after it pauses,
		// so the button begins in the started appearance.
		mStartOrPauseView.setState(2);
		mStartOrPauseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual toggle: true means playback was just started, and false means it was
				// paused.
				if(startOrPause(false,true)){
					mStartOrPauseView.setState(2);
				}else{
					mStartOrPauseView.setState(1);
				}
			}
		});
		
		mBackLayout=(RelativeLayout)mRootView.findViewById(Utils.getId(mContext,"layout_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In mode 1, back returns to mode 0 and reports onZoomIn, just as zoomIn() does.
				// Only in mode 0 is it forwarded as onBack.
				if(mCurrentMode==1){
					setScreenMode(0);
					if(mListener!=null){
						mListener.onZoomIn();
					}
				}else{
					if(mOnAirPlayerListener!=null){
						mOnAirPlayerListener.onBack();
					}
				}
			}
		});
		
		mVideoTitleTv=(TextView)mRootView.findViewById(Utils.getId(mContext,"tv_video_title"));
		mPlayerDurationTv=(TextView)mRootView.findViewById(Utils.getId(mContext,"tv_player_duration"));
		mVideoDurationTv=(TextView)mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		mZoomLayout=(RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		mZoomIv=(ImageView)mRootView.findViewById(Utils.getId(mContext,"iv_zoom"));
		mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		mZoomLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  // The listener is called after setScreenMode, so mCurrentMode already holds the new
			  // mode. Going from 0 to 1 fires onZoomOut, and going from 1 to 0 fires onZoomIn.
			  int mode=mCurrentMode==1?0:1;
			  setScreenMode(mode);
			  if(mListener!=null){
				  if(mCurrentMode==1){
					  mListener.onZoomOut();
				  }else{
					  mListener.onZoomIn();
				  }
			  }
			}
		});
		
		mShotLayout=(RelativeLayout)mRootView.findViewById(Utils.getId(mContext,"layout_shot"));
		mShotIv=(ImageView)mRootView.findViewById(Utils.getId(mContext,"iv_shot"));
		
		mSeekBar=(SeekBar)mRootView.findViewById(Utils.getId(mContext, "seekbar"));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// updateProgress sets the seek bar's max to the duration in milliseconds, so
				// progress is a position in milliseconds and can go straight to seekTo. While
				// paused, the timer posts no updates, so the labels are refreshed directly.
				mStartOrPauseView.setState(VivaPlayerInstance.isPlaying()?2:1);
				if(seekBar.getId()==Utils.getId(mContext, "seekbar")){
					VivaPlayerInstance.seekTo(seekBar.getProgress());
					if(!VivaPlayerInstance.isPlaying()){
						updateProgress();
					}
				}
				// Removing before sending leaves a single pending hide message, which fires 2000
				// ms after the last drag ends.
				mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
			    mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		mSeekBar.setProgress(0);
		
		mProgressBar=(ProgressBar)mRootView.findViewById(Utils.getId(mContext, "progressbar"));
		mProgressBar.setProgress(0);
		
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles the controls, and only while the buffering view is
				// hidden. Showing them also arms the 2000 ms auto-hide. The touch is consumed only
				// in mode 1; in mode 0 it passes on to other views.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(mPlayerStateView.getVisibility()!=View.VISIBLE){
				      if(getControllerViewVisibility()!=View.VISIBLE){
						  setControllerViewVisibility(View.VISIBLE);	
						  mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
						  mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
					  }else{
						  setControllerViewVisibility(View.GONE);
					  }
					}
				}
				return mCurrentMode==1;
			}
		});
		// Unlike setControllerViewVisibility, this ignores curl-up and leaves the thin progress
		// bar alone, so the initial hide is not blocked.
		setControlViewVisibility(View.INVISIBLE);
	}

	@Override
	public void setControlViewVisibility(int visibility){
		mControllerLayout.setVisibility(visibility);
		mVideoTitleTv.setVisibility(visibility);
	}
	/**
	 * isHome always pauses and returns false. Otherwise this toggles and returns true only when
	 * playback was started. The manual flag is overwritten on every non-home call and is true only
	 * when a manual call pauses playback, so onViewResume sees the most recent such value.
	 */
	private boolean startOrPause(boolean isHome,boolean isManual){
		if(!isHome){
			mIsManualPause=isManual&&VivaPlayerInstance.isPlaying();
		}
		if(isHome){
			try {
				VivaPlayerInstance.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}else{
			if(VivaPlayerInstance.isPlaying()){
				try {
					VivaPlayerInstance.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}else{
				try {
					VivaPlayerInstance.start();
					// Any start re-arms the hide timer, so the controls vanish 2000 ms after
					// playback resumes. The method still returns true if start throws.
					mVideoHandler.removeMessages(MEDIA_PLAYER_HIDDEN_CONTROL);
				    mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_HIDDEN_CONTROL, 2000L);
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
	}
	
	/**
	 * In mode 0, the thin progress bar appears only when the controller is not visible, so it
	 * never sits under the controls. In mode 1, it is always hidden.
	 */
	public void setScreenMode(int mode){
		resetVideoView(mode);
		this.mCurrentMode=mode;
		setShotWvOnScreenMode(mode);
		if(mode==0){
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		    if(mControllerLayout.getVisibility()!=View.VISIBLE){
		    	mProgressBar.setVisibility(View.VISIBLE);
		    }
		}else{
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setVideoTitle(String videoTitle){
		// Null or empty input leaves the previous text in place; the same rule holds for the two
		// duration setters below.
		if(StringUtils.getInstance().isNullOrEmpty(videoTitle)){
			return;
		}
		if(mVideoTitleTv!=null){
			mVideoTitleTv.setText(videoTitle);
		}
	}
	
	public void setPlayerDuration(String playerDuration){
		if(StringUtils.getInstance().isNullOrEmpty(playerDuration)){
			return;
		}
		if(mPlayerDurationTv!=null){
			mPlayerDurationTv.setText(playerDuration);
		}
	}
	
	public void setVideoDuration(String videoDuration){
		if(StringUtils.getInstance().isNullOrEmpty(videoDuration)){
			return;
		}
		if(mVideoDurationTv!=null){
			mVideoDurationTv.setText(videoDuration);
		}
	}
	
	/**
	 * Both bars share one max, so the thin bar mirrors the seek bar's scale.
	 */
	public void setSeekBarMax(int max){
		mSeekBar.setMax(max);
		mProgressBar.setMax(max);
	}
	
	public void updateVideoProgress(int progress){
		mSeekBar.setProgress(progress);
		mProgressBar.setProgress(progress);
	}
	/**
	 * The buffered percent is scaled to the duration in long arithmetic to avoid int overflow.
	 * Example: percent 40 and duration 150000 give 60000.
	 */
	public void updateVideoSecondProgress(int percent,long duration){
		long sePro=duration*percent/100;
		mSeekBar.setSecondaryProgress((int)sePro);
		mProgressBar.setSecondaryProgress((int)sePro);
	}
	/**
	 * The pressed state stands in for an ongoing drag. It returns false before initViews has
	 * created the seek bar.
	 */
	public boolean isSeekBarPressed(){
		if(mSeekBar!=null){
			return mSeekBar.isPressed();
		}else{
			return false;
		}
	}
	
	@Override
	public void setControllerViewVisibility(int visibility) {
		if(mIsCurlUp){
			return;
		}
		mControllerLayout.setVisibility(visibility);
		mVideoTitleTv.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			mProgressBar.setVisibility(View.GONE);
		}else if(mCurrentMode==0){
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public int getControllerViewVisibility() {
		return mControllerLayout.getVisibility();
	}
	
	/**
	 * Both values are read only when createPlayer's success callback runs, so they must be set
	 * before that.
	 */
	public void setVideoSource(String videoSource,int liveType){
		this.mVideoSource=videoSource;
		this.mLiveRoomType=liveType;
	}

	@Override
	protected void updateProgress() {
		try {
			int currentDuration=VivaPlayerInstance.getCurrentPosition();
			int totalDuration=VivaPlayerInstance.getDuration();
			setPlayerDuration(Utils.secToTime(currentDuration/1000));
			setVideoDuration(Utils.secToTime(totalDuration/1000));
			setSeekBarMax(totalDuration);
			updateVideoProgress(currentDuration);
			} catch (Exception e) {
				e.printStackTrace();
			}catch(Error e){
				
			}
	}

	@Override
	protected void createPlayer(final SurfaceHolder surfaceHolder) {
		if(surfaceHolder==null){
			return;
		}
		// Clearing first keeps repeated calls, such as error retries, from stacking timeouts.
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
		mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND, 3000L);
	    mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000L);
		try {
			VivaPlayerInstance.getNewInstance(mContext, new EventHandle() {
				
				@Override
				public void successHC(String data) {
					if(StringUtils.getInstance().isNullOrEmpty(mVideoSource)){
						return;
					}
					try {

						if(mLiveRoomType== VivaPlayerConfigUtil.ROOM_TYPE_ONAIR)
						{
                            VivaPlayerInstance.setNetWorkMedia(mVideoSource, new EventHandle() {
                                @Override
                                public void faildResultHC(String error) {
                                    Toast.makeText(mContext, "视频初始化失败",
                                            Toast.LENGTH_SHORT).show();
                                    if (mListener != null) {
                                        mListener.onReload();
                                    }
                                }

                                @Override
                                public void successHC(String result) {

                                }
                            });

                        }else if(mLiveRoomType== VivaPlayerConfigUtil.ROOM_TYPE_ALI) {
							VivaPlayerInstance.setLocalMedia(mVideoSource);
						}
						// This view becomes the buffering, prepared, completion, error, info and
						// size-change listener, so the player's events reach the overrides in this
						// class and its base.
						VivaPlayerInstance.setDisplay(surfaceHolder);
						VivaPlayerInstance.setAudioStreamType(AudioManager.STREAM_MUSIC);
						VivaPlayerInstance.setOnBufferingUpdateListener(VivaPlayerOnDemandView.this);
						VivaPlayerInstance.setOnPreparedListener(VivaPlayerOnDemandView.this);
				        VivaPlayerInstance.setOnCompletionListener(VivaPlayerOnDemandView.this);
				        VivaPlayerInstance.setOnErrorListener(VivaPlayerOnDemandView.this);
		                VivaPlayerInstance.setOnInfoListener(VivaPlayerOnDemandView.this);
		                VivaPlayerInstance.setOnVideoSizeChangedListener(VivaPlayerOnDemandView.this);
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
				public void faildResultHC(String error) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		// Buffering reports that arrive before preparation are ignored, because
		// MediaPlayer.getDuration is only meaningful once the player is prepared.
		if(mIsPrepared){
			updateVideoSecondProgress(percent, player.getDuration());
		}
	}
	@Override
	protected void hiddenController() {
		try {
			if(!isSeekBarPressed()&&VivaPlayerInstance.isPlaying()){
		    	setControllerViewVisibility(View.GONE);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void handlerError(MediaPlayer player, int what, int extra) {
		 if (mIsErrorRetry) {
	            mIsErrorRetry = false;
	            mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
	            mVideoHandler.sendEmptyMessageDelayed(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND, 20000L);
	        } else {
	            mIsErrorRetry = true;
	            createPlayer(mSurfaceHolder);
	        }
	}
	
	@Override
	public void onViewPause() {
		if(startOrPause(true,false)){
			mStartOrPauseView.setState(2);
		}else{
			mStartOrPauseView.setState(1);
		}
	}
	
	@Override
	public void onViewResume() {
		this.mIsEnterHome=false;
		if(!mIsManualPause){
			try {
				if(startOrPause(false,false)){
					mStartOrPauseView.setState(2);
				}else{
					mStartOrPauseView.setState(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onViewDestroy() {
		// Releases the shared static player, so any other view using VivaPlayerInstance loses it
		// as well.
		VivaPlayerInstance.release();
	}
	
	@Override
	public void bufferStart() {
		super.bufferStart();
		// The controls are hidden while buffering, unless curl-up blocks the change.
		setControllerViewVisibility(View.GONE);
	}
	
	@Override
	public void onNetChanged(){
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			if(mListener!=null){
				try {
					mListener.onReload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			String net=AppConfigUtils.getNet(mContext);
			if(StringUtils.getInstance().isNullOrEmpty(net)){
				Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				if(mListener!=null){
					mListener.onNetChanged(net);
				}
			}
		}
	}
	
	@Override
	public void onVolumnChanged() {
		AudioManager audioManager=(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int volumn=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(!VivaPlayerInstance.mManual){
		   VivaPlayerInstance.mLastVolumn=volumn;
		}
		VivaPlayerInstance.mManual=false;
	}
	
	@Override
	public void reload(){
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_THREE_SECOND);
		mVideoHandler.removeMessages(MEDIA_PLAYER_PREPARED_IN_EIGHT_SECOND);
		if(mListener!=null){
			mListener.onReload();
		}
	}
	public void zoomIn(){
		setScreenMode(0);
		if(mListener!=null){
			mListener.onZoomIn();
		}
	}
	
	public void curlUp(){
		// Sets the block before hiding the button, so no touch can show the controls in between.
		mIsCurlUp=true;
		if(mStartOrPauseView!=null){
			mStartOrPauseView.setVisibility(View.INVISIBLE);
		}
	}
	public void curlDown(){
		mIsCurlUp=false;
		if(mStartOrPauseView!=null){
			mStartOrPauseView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Stores the video, whose videoRoomId is needed later by subscribeShotSocket. A default-open
	 * video forces mShotOpen to true; otherwise mShotOpen keeps its value. The closing call to
	 * setShotIvEnable decides the final visibility of the web view.
	 */
	public void setShowShot(VivaOnAirVideo video,boolean show){
		if(video==null){
			return;
		}
		this.mVideo=video;
		if(video.isShotDefaultOpen){
			mShotOpen=true;
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
			mShotWv.setVisibility(View.VISIBLE);
		}else{
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
			mShotWv.setVisibility(View.GONE);
		}
		mShotLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored until setShotEnable(true) is called. Opening shows the web
				// view only when no shot error is flagged, though onShotOpen fires either way.
				if(!mIsShotEnabled){
					return;
				}
				if(mShotOpen){
					mShotOpen=false;
					mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
					if(mOnAirPlayerListener!=null){
						mOnAirPlayerListener.onShotClose();
					}
					mShotWv.setVisibility(View.GONE);
				}else{
					mShotOpen=true;
					mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
					if(mOnAirPlayerListener!=null){
						mOnAirPlayerListener.onShotOpen();
					}
					if(!mIsShotError){
						mShotWv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Loads the configured barrage page into the web view when a host is set; setBarrageHost
		// can load a different one later.
		if(!StringUtils.getInstance().isNullOrEmpty(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost)){
			mShotWv.loadUrl(VivaPlayerConfigUtil.mLiveBroadcastBarrageHost);
		}
		setShotIvEnable(show);
	}
	
	@Override
	public void setBarrageHost(String host) {
		super.setBarrageHost(host);
		if(!StringUtils.getInstance().isNullOrEmpty(host)){
			mShotWv.loadUrl(host);
		}
	}
	
	/**
	 * Disabling always hides the web view and shows the disabled icon. Enabling follows mShotOpen
	 * alone and does not check mIsShotError.
	 */
	public void setShotIvEnable(boolean enable){
		mShotIv.setEnabled(enable);
		mShotLayout.setEnabled(enable);
        if(enable){
        	if(mShotOpen){
        		mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_close"));
        		mShotWv.setVisibility(View.VISIBLE);
        	}else{
        		mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_open"));
        		mShotWv.setVisibility(View.GONE);
        	}
		}else{
			mShotWv.setVisibility(View.GONE);
			mShotIv.setImageResource(Utils.getDrawableId(mContext, "player_shot_disabled"));
		}
	}

	@Override
	public void setShotEnable(boolean isEnable){
		this.mIsShotEnabled=isEnable;
	}
	
	public int getCurrentPosition(){
		return VivaPlayerInstance.getCurrentPosition();
	}
	
	@Override
	public void subscribeShotSocket(int type) {
		super.subscribeShotSocket(type);
		// Dereferences mVideo, so setShowShot must have supplied a video first.
		WebSocketManager.getInstance(mContext).subscribeShotSocket(mVideo.videoRoomId,type, new OnSubscriptionListener() {
			
			@Override
			public void onMessage(com.solnorix.websocket.model.Message message) {
				// Messages that arrive while playback is paused, or null messages, are dropped
				// rather than queued.
				if(message==null||!VivaPlayerInstance.isPlaying()){
					return;
				}
				// True only when both user ids are non-empty and equal; a message with no user
				// counts as someone else's.
				boolean isMine=message.user!=null&&!StringUtils.getInstance().isNullOrEmpty(message.user.userId)&&mVideo!=null&&!StringUtils.getInstance().isNullOrEmpty(mVideo.userId)&&message.user.userId.equals(mVideo.userId);
				sendShot(message.content,isMine);
			}
		});
	}
	
	private void sendShot(String content,boolean isMine){
		// Returns without sending when shots are disabled, closed or in error, when the web view
		// is null, or when content is null or empty. The content and flag travel with each
		// message, so every message is sent with its own values.
		if (!mIsShotEnabled || !mShotOpen || mIsShotError || mShotWv == null
				|| StringUtils.getInstance().isNullOrEmpty(content)) {
			return;
		}
		mContent=content;
		mIsMine=isMine;
		// arg1 carries the flag as 1 or 0, and handleMessage decodes it back to a boolean.
		mShotHandler.obtainMessage(0, isMine?1:0, 0, content).sendToTarget();
	}

}
