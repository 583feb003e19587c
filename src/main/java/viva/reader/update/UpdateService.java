package viva.reader.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Downloads a new version's apk in the background and opens the installer
 * (UpdateDownloadTask's work, run on this service's thread).
 */
public class UpdateService extends IntentService {
	private static final String KEY_URL = "url";

	public UpdateService() {
		super("update");
	}

	public static void startService(Context context, String url) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(KEY_URL, url);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent == null ? null : intent.getStringExtra(KEY_URL);
		if (url != null) {
			new UpdateDownloadTask(url, this).run();
		}
	}
}
