/*
 * Plays one ad video full screen, starting from an optional position, with a cover image and
 * loading spinner shown until the player is ready. forward passes the ad and start position in the
 * Intent and hands the share listener over through the AdManager singleton, and initData reads it
 * back. startPlay builds a fresh VivaAdPlayerView for each attempt, registers it as
 * VivaPlayerInstance.mPlayerView, and reacts to its callbacks by revealing the player, showing a
 * reload button, or closing. Lifecycle events and the Home key are forwarded to
 * VivaPlayerInstance, and close ends the activity and tells the shared player that its view is
 * gone.
 */
package com.solnorix.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaAdPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

public class MediaPlayActivity extends Activity {

	/**
	 * Intent extra keys shared by forward and onCreate.
	 */
	private static final String INTENT_ADDATA = "INTENT_ADDATA";
	private static final String INTENT_POSITION = "INTENT_POSITION";
	private RelativeLayout mPlayLayout;
	private RelativeLayout mCoverLayout;
	private ImageView mStartIv;
	private ImageView mReloadIv;
	private RelativeLayout mBackLayout;
	private CircleImageView mCircleImageView;
	private View mRootView;
	/**
	 * Ad read from the Intent as a Serializable; forward returns early on a null ad, so it is set
	 * whenever this screen is opened through forward.
	 */
	private AdData mAdData = null;
	private VivaAdPlayerView mAdPlayerView;
	/**
	 * Playback start position passed to seekTo once the player is prepared; 0 or less means start
	 * from the beginning.
	 */
	private int mCurrentPosition=0;
	private OnShareListener mOnShareListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		IntentFilter ift = new IntentFilter();
		ift.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(mHomeKeyEventReceiver, ift);
		
		mAdData = (AdData) getIntent().getSerializableExtra(INTENT_ADDATA);
		mCurrentPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		
		initViews();
		initData();
	}

	private void initViews(){
		mRootView = LayoutInflater.from(this).inflate(Utils.getLayoutId(this, "ad_activity_mediaplayer"), null);
		setContentView(mRootView);
		
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_back"));
		mPlayLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_player"));
		mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_cover"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_start"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_refresh"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(this, "iv_progress"));
		mCircleImageView.setResource(Utils.getDrawableId(this, "player_new_loading"));
		
		mStartIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A visible player layout means playback is already running, so the start and
				// reload buttons do nothing instead of building a second player.
				if(mPlayLayout.getVisibility() == View.VISIBLE){
					return;
				}
				
				startPlay();
			}
		});
		
		mReloadIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPlayLayout.getVisibility() == View.VISIBLE){
					return;
				}
				
				startPlay();
			}
		});

		mBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	private void initData(){
		// The listener stored by forward is read back here because forward passes it through
		// AdManager, not the Intent.
		mOnShareListener = AdManager.getInstance(this).getCurrentMediaShareListener();
		
		mPlayLayout.setVisibility(View.INVISIBLE);
		
		int screenWidth = AppConfigUtils.getScreenWidth();
		int width = (int) (screenWidth * 1.641025641025641);
		int height = screenWidth;
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCoverLayout.removeAllViews();
		mCoverLayout.addView(imageView, params);
		Utils.setImageUrl(this, AdApi.getInstance(this).getImageUrl(mAdData), imageView);
		
		startPlay();
	}
	
	private void startPlay(){
		// Each attempt clears the player layout and builds a new VivaAdPlayerView, which also
		// replaces the static VivaPlayerInstance.mPlayerView seen by other code.
		VivaPlayerInstance.setCurrentVolumn(this,false);
		mReloadIv.setVisibility(View.INVISIBLE);
		mStartIv.setVisibility(View.INVISIBLE);
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		mPlayLayout.removeAllViews();
		mAdPlayerView = new VivaAdPlayerView(this);
		VivaPlayerInstance.mPlayerView = mAdPlayerView;
		mAdPlayerView.setIsContinue(false);
		mAdPlayerView.create();
		mAdPlayerView.setAdData(mAdData);
		mAdPlayerView.setScreenMode(1);
		mAdPlayerView.setShareListener(mOnShareListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		mPlayLayout.addView(mAdPlayerView, params);
		
		mAdPlayerView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
			
			@Override
			public void onZoomOut() {
			}
			
			@Override
			public void onZoomIn() {
				close();
			}
			
			@Override
			public void onReload() {
				// After a reload request the shared player is released and the layout emptied, so
				// only the reload button is left; tapping it runs startPlay again from scratch.
				VivaPlayerInstance.release();
				mStartIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mReloadIv.setVisibility(View.VISIBLE);
				mPlayLayout.setVisibility(View.INVISIBLE);
				mPlayLayout.removeAllViews();
			}
			
			@Override
			public void onRemoveFromSuperView() {
			}
			
			@Override
			public void onPrepared() {
				mStartIv.setVisibility(View.INVISIBLE);
				mReloadIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mPlayLayout.setVisibility(View.VISIBLE);
				// The seek waits for onPrepared because it is only requested once the player
				// reports that it is ready.
				if(mCurrentPosition > 0){
					VivaPlayerInstance.seekTo(mCurrentPosition);
				}
			}
			
			@Override
			public void onNetChanged(String netType) {
			}
			
			@Override
			public void onEnterHome() {
				close();
			}
			
			@Override
			public void onDestroy() {
				close();
			}
			
			@Override
			public void onComplete() {
				close();
			}
		});
	}
	
	/**
	 * 打开本类
	 * 
	 * @param context
	 */
	public static void forward(Context context, AdData adData, OnShareListener shareListener, int position) {
		if(context == null || adData == null){
			return;
		}
		
		// Any player view that is already playing is closed before this screen opens, so its
		// playback does not carry on behind the ad.
		if(VivaPlayerInstance.mCurrentPlayerView != null){
			VivaPlayerInstance.mCurrentPlayerView.close();
		}

		Intent intent = new Intent(context, MediaPlayActivity.class);
		intent.putExtra(INTENT_ADDATA, adData);
		intent.putExtra(INTENT_POSITION, position);
		// The share listener is stored in the AdManager singleton, not the Intent, and initData
		// picks it up after the activity starts.
		AdManager.getInstance(context).setCurretMediaShareListener(shareListener);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		close();
	}
	
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only the "homekey" reason is passed to the player as a Home event; the
                // recent-apps reason is matched but does nothing.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	VivaPlayerInstance.onEnterHome();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// close can run more than once, for example from the back key and then again here once
		// finish takes effect, so onViewDestroy may be called twice.
		close();
		unregisterReceiver(mHomeKeyEventReceiver); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause();
	}
	
	/**
	 * finish is called first, and then the shared player is told its view is going away; any
	 * exception from that call is caught and printed, so closing always goes ahead.
	 */
	private void close(){
		finish();
		try {
			VivaPlayerInstance.onViewDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
