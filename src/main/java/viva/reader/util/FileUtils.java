/*
 * Creates a file together with its missing parent folders, and writes a byte array to a file,
 * replacing what it held. Both report failure as false instead of throwing.
 */
package viva.reader.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** Creates the parent folders and the file itself when missing. */
	public static boolean createNewFileAndParentDir(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// Gives true when the file already exists, so calling this twice is harmless.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean writeBytesToFile(File file, byte[] data) {
		if (file == null || data == null || !createNewFileAndParentDir(file)) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
