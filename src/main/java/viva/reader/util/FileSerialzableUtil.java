package viva.reader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an object to a file with Java serialization and reads it back.
 */
public class FileSerialzableUtil {

	public static void serialize(File file, Object object) {
		if (file == null || object == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
		} catch (IOException e) {
			// A failed write leaves a broken file, which would read back as garbage.
			file.delete();
			Log.w("FileSerialzableUtil", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Null when the file is missing or cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (T) in.readObject();
		} catch (Exception e) {
			Log.w("FileSerialzableUtil", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
