/*
 * isNullOrEmpty counts whitespace as text, but isEmpty trims first, so "  " is empty only for
 * isEmpty.
 */
package viva.reader.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Length in half-width units: ASCII counts 1, any other character 2. */
	public static int strOfHalfAngleNum(String s) {
		if (s == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// For example, "ab中" gives 1 + 1 + 2 = 4.
			n += s.charAt(i) < 128 ? 1 : 2;
		}
		return n;
	}
}
