/*
 * Android helpers. They convert between dp and pixels by the display density, show and hide the
 * soft keyboard, detect a cmwap mobile connection, and find the running process's name.
 */
package viva.reader.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AndroidUtil {

	public static float dip2px(Context context, float dip) {
		// Pixels are dips times the density, not rounded, e.g. 16 dip at density 2.0 gives 32.0.
		return dip * context.getResources().getDisplayMetrics().density;
	}

	public static float px2dip(Context context, float px) {
		// The inverse of dip2px, e.g. 48 px at density 3.0 gives 16.0 dip.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static void showSoftInput(Context context, EditText editText) {
		// Focus is requested first because the input method shows for the view that has input
		// focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Shows the keyboard for whatever view has the focus. */
	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Being a toggle, this hides the keyboard when it is already showing.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The window token picks the window to hide the keyboard from. Flags 0 hide it however
			// it was shown.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** True when the active connection is a mobile one through the cmwap proxy APN. */
	public static boolean isNetworkConnectedByCmwap(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False for Wi-Fi, for no network or for a mobile APN other than cmwap. The name is
		// compared ignoring case.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/** Name of the current process; the package name when it cannot be found. */
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null, so it is checked before the loop.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		// Reached when no listed process has this pid.
		return context.getPackageName();
	}
}
