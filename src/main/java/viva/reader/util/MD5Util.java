package viva.reader.util;

public class MD5Util {

	/** Cache file names: the hex MD5 of the key. */
	public static String getMD5(String key) {
		return MD5.md5(key);
	}
}
