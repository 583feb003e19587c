/*
 * Reports the active network kind and prepares HTTP connections with the shared 15-second
 * timeouts; the caller connects and reads.
 */
package viva.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHelper {

	private static final int TIMEOUT = 15000;

	/** "wifi", "mobile" or "none". */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than wifi, such as ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** An unconnected connection to url with the app's timeouts; null if the url is bad. */
	public static HttpURLConnection getHttpConnection(Context context, String url) {
		try {
			URL u = new URL(url);
			HttpURLConnection http = (HttpURLConnection) u.openConnection();
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			return http;
		} catch (IOException e) {
			// A malformed url throws MalformedURLException, which is an IOException, and ends here
			// as null.
			return null;
		}
	}
}
