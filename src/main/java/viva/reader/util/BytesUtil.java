package viva.reader.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BytesUtil {

	/**
	 * Reads the stream to its end. length is only a size hint (it is -1 when unknown and the
	 * compressed size for gzip bodies).
	 */
	public static byte[] readBytes(InputStream is, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 4096);
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
