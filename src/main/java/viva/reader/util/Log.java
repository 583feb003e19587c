/*
 * Routes the app's logging to android.util.Log. Verbose, debug and info are dropped unless
 * VivaLog.isDebug() is true, while warnings and errors are always written.
 */
package viva.reader.util;

/**
 * The app's log: android.util.Log while VivaLog debugging is on, silent otherwise.
 */
public class Log {

	public static void v(String tag, String msg) {
		if (VivaLog.isDebug()) {
			// String.valueOf turns a null message into "null" instead of passing null on.
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (VivaLog.isDebug()) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, Throwable tr) {
		if (VivaLog.isDebug()) {
			android.util.Log.d(tag, "", tr);
		}
	}

	public static void i(String tag, String msg) {
		if (VivaLog.isDebug()) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		android.util.Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
