package viva.reader.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/**
	 * Name of a custom tag as shown on a channel button: at most 10 half-width characters
	 * (a Chinese character counts as two), the same limit as the rename dialog.
	 */
	public static String getTagName(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			count += c < 128 ? 1 : 2;
			if (count > 10) {
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
