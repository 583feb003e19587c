/*
 * Hashes text to a 32-character lower-case hex MD5 for use as file names.
 */
package viva.reader.util;

import java.security.MessageDigest;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String md5(String s) {
		if (s == null) {
			return "";
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				// Masking after the shift drops the sign bits of negative bytes; byte 0xA7 gives
				// 'a' and then '7'.
				out[i * 2] = HEX[(d[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[d[i] & 0xf];
			}
			return new String(out);
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}
