/*
 * Reads the screen size and a device id, and sets or clears the keep-screen-on window flag.
 * openScreenWake and closeScreenWake work as a pair on the same activity.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

public class DeviceUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The device id; the Android id when the phone id is not readable. */
	public static String getIMEI(Context context) {
		String id = null;
		// Reading the phone id can throw, for instance without the phone-state permission, and any
		// such failure counts as no id.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		// A null or empty phone id falls back to the Android id, and a null Android id becomes "",
		// so callers never get null.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** Keeps the screen on while the activity is shown (live playback). */
	public static void openScreenWake(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void closeScreenWake(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
