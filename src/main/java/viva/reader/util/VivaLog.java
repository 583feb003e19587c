package viva.reader.util;

/**
 * Debug log switch; VivaApplication turns it off for release processes.
 */
public class VivaLog {

	private static boolean sDebug = true;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static boolean isDebug() {
		return sDebug;
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
