/*
 * Small checks for push setup: blank text, the characters allowed in tags and aliases, and whether
 * a network is connected.
 */
package viva.reader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class JPushUtil {

	/**
	 * The pattern is anchored at both ends and uses +, so the empty string and any text with a
	 * space or another character fail.
	 */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Push tags and aliases: letters, digits, Chinese and _@!#$&*+=.| only. */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
