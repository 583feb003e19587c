package viva.reader.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Opens links in the outside browser app com.tencent.mtt when it is installed.
 */
public class OpenQQMttLoader {

	private static final String PACKAGE = "com.tencent.mtt";

	public static boolean isBrowserInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * callback, when given, hears whether the browser could be started.
	 */
	public static void loadUrl(Context context, String url, ValueCallback<Boolean> callback) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean started = true;
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			started = false;
		}
		if (callback != null) {
			callback.onReceiveValue(started);
		}
	}
}
