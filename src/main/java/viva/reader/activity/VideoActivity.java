package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import viva.reader.R;
import viva.reader.widget.ToastUtils;

/**
 * Plays a video of an article page full screen, with the system's play controls.
 */
public class VideoActivity extends BaseFragmentActivity {

	private static final String KEY_URL = "video_url";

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
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				finish();
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(KEY_URL)));
		videoView.start();
	}
}
