package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.player.widget.VivaPlayerOnAirBaseView;
import com.solnorix.player.widget.VivaPlayerOnDemandView;

import viva.reader.R;
import viva.reader.widget.ToastUtils;

/**
 * Plays a video of an article page full screen in the project's on-demand player. The page hands
 * a media URL, so it plays the way a recorded live does (ROOM_TYPE_ALI: straight from the URL).
 */
public class VideoActivity extends BaseFragmentActivity {

	private static final String KEY_URL = "video_url";

	private VivaPlayerOnDemandView mPlayerView;

	public static void invoke(Context context, String url) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra(KEY_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The view becomes VivaPlayerInstance.mPlayerView and builds its player once its surface exists.
		mPlayerView = new VivaPlayerOnDemandView(this);
		mPlayerView.create();
		// The view needs a video for its shot overlay; an empty one with shots disabled keeps it off.
		mPlayerView.setShowShot(new VivaOnAirVideo(), false);
		mPlayerView.setVideoSource(getIntent().getStringExtra(KEY_URL), VivaPlayerConfigUtil.ROOM_TYPE_ALI);
		mPlayerView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
			@Override
			public void onShotOpen() {
			}

			@Override
			public void onShotClose() {
			}

			@Override
			public void onBack() {
				finish();
			}
		});
		mPlayerView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
			@Override
			public void onReload() {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				finish();
			}

			@Override
			public void onDestroy() {
				finish();
			}

			@Override
			public void onPrepared() {
			}

			@Override
			public void onComplete() {
				finish();
			}

			@Override
			public void onRemoveFromSuperView() {
			}

			@Override
			public void onZoomIn() {
			}

			@Override
			public void onZoomOut() {
			}

			@Override
			public void onNetChanged(String type) {
			}

			@Override
			public void onEnterHome() {
			}
		});
		setContentView(mPlayerView);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending load timeouts, so no reload reaches this screen once it is gone.
		mPlayerView.removeAllMessages();
		VivaPlayerInstance.onViewDestroy();
	}
}
