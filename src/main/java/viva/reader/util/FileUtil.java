/*
 * Resolves one root folder at first use and hands out named sub folders of it, creating each on
 * request; every folder accessor returns null when no root could be set up, so callers must check.
 * Cached xml is stored under the MD5 hex of its key, and skin texts under their plain name.
 * Browsing history is one serialized list that is rewritten whole on each save. getHistory,
 * saveHistory and delAllHistory share the instance lock, so a read-modify-write is not interleaved
 * with them. Static helpers copy, size, delete and format files.
 */
package viva.reader.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;

/**
 * The app's folders under "lifetime" on external storage (the app's files folder when that is not
 * writable): image caches, cached lists, offline articles, saved photos, pingbacks, history.
 */
public class FileUtil {

	private static final int MAX_HISTORY = 100;
	private static FileUtil mInstance;
	private final File mRoot;

	private FileUtil() {
		File root = new File(Environment.getExternalStorageDirectory(), "lifetime");
		// Falls back when the external folder is neither present nor creatable, or present but not
		// writable; without an app context the root stays null and every folder accessor returns
		// null.
		if (!root.isDirectory() && !root.mkdirs() || !root.canWrite()) {
			Context context = VivaApplication.getAppContext();
			root = context == null ? null : new File(context.getFilesDir(), "lifetime");
		}
		mRoot = root;
	}

	public static synchronized FileUtil instance() {
		if (mInstance == null) {
			mInstance = new FileUtil();
		}
		return mInstance;
	}

	/** The sub folder, created when missing; null when there is no storage at all. */
	private File dir(String name) {
		if (mRoot == null) {
			return null;
		}
		File dir = new File(mRoot, name);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	public File getImgDir() {
		return dir("img");
	}

	public File getNewsImgDir() {
		return dir("newsimg");
	}

	public File getSavePhotoDir() {
		return dir("photo");
	}

	public File getTempArticle() {
		return dir("article");
	}

	public File getVmagDir() {
		return dir("vmag");
	}

	public File getPingBackDir() {
		return dir("pingback");
	}

	public void saveXml(String key, byte[] data) {
		File dir = dir("xml");
		if (dir != null && key != null) {
			try {
				// The file name is the MD5 hex of the key, so any key text maps to a valid name
				// and getXml with the same key reads it back.
				saveFile(new File(dir, MD5.md5(key)), data, 0, data.length);
			} catch (IOException e) {
				Log.w("FileUtil", e);
			}
		}
	}

	public byte[] getXml(String key) {
		File dir = dir("xml");
		return dir == null || key == null ? null : readFile(new File(dir, MD5.md5(key)));
	}

	public byte[] getComicXml(String key) {
		File dir = dir("comic");
		return dir == null || key == null ? null : readFile(new File(dir, MD5.md5(key)));
	}

	/** The stored "url_start_end" text of a skin, or null. */
	public String getChangeUrlXml(String name) {
		File dir = dir("skin");
		byte[] data = dir == null ? null : readFile(new File(dir, name));
		return data == null ? null : new String(data);
	}

	public void saveChangeUrlXml(String name, String value) {
		File dir = dir("skin");
		if (dir != null && value != null) {
			byte[] data = value.getBytes();
			try {
				saveFile(new File(dir, name), data, 0, data.length);
			} catch (IOException e) {
				Log.w("FileUtil", e);
			}
		}
	}

	/** Appends a time-stamped line to the ODP push log. */
	public synchronized void writeOdpLog(String tag, String msg) {
		File dir = dir("log");
		if (dir == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// The true flag opens the file in append mode, so each call adds one line instead of
			// replacing the log.
			writer = new FileWriter(new File(dir, "odp.log"), true);
			writer.write(DateUtil.getCurrentTime() + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w("FileUtil", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Browsing history, oldest first. */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<TopicItem> getHistory() {
		File dir = dir("history");
		File file = dir == null ? null : new File(dir, "history");
		if (file != null && file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return (ArrayList<TopicItem>) in.readObject();
			} catch (Exception e) {
				Log.w("FileUtil", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// A missing file, unreadable content or content of the wrong type all end here as a fresh
		// empty list.
		return new ArrayList<TopicItem>();
	}

	/**
	 * Moves the item (known by its url and action, which every caller sets) to the end of the
	 * history, keeping the latest MAX_HISTORY items.
	 */
	public synchronized void saveHistory(TopicItem item) {
		File dir = dir("history");
		if (dir == null || item == null) {
			return;
		}
		// Reading, editing and rewriting all happen under this method's lock, and getHistory
		// re-enters the same lock.
		ArrayList<TopicItem> list = getHistory();
		for (int i = list.size() - 1; i >= 0; i--) {
			// String.valueOf makes null urls compare as "null", so two items with null urls and
			// the same action count as one. The loop runs backwards so that a removal does not
			// skip the next entry.
			if (String.valueOf(list.get(i).getUrl()).equals(String.valueOf(item.getUrl()))
					&& list.get(i).getAction() == item.getAction()) {
				list.remove(i);
			}
		}
		list.add(item);
		// Example: with 100 stored items and a new url, the list holds 101 after add, and index 0,
		// the oldest, is dropped.
		while (list.size() > MAX_HISTORY) {
			list.remove(0);
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(dir, "history")));
			out.writeObject(list);
		} catch (IOException e) {
			Log.w("FileUtil", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized void delAllHistory() {
		File dir = dir("history");
		if (dir != null) {
			new File(dir, "history").delete();
		}
	}

	/** Empties the image caches and the offline articles. */
	public void clearCache() {
		if (mRoot == null) {
			return;
		}
		// Only these three folders are emptied; photos, history, xml and the rest stay, and the
		// three folders themselves are kept.
		File[] dirs = { getImgDir(), getNewsImgDir(), getTempArticle() };
		for (File dir : dirs) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFileTree(f);
				}
			}
		}
	}

	public boolean copyFile(File source, String destPath) {
		byte[] data = readFile(source);
		try {
			// Reads the whole source into memory first. Gives false when the source is missing or
			// unreadable, and a write error is logged and also reported as false.
			return data != null && saveFile(new File(destPath), data, 0, data.length);
		} catch (IOException e) {
			Log.w("FileUtil", e);
			return false;
		}
	}

	public static boolean saveFile(File file, byte[] data, int offset, int length) throws IOException {
		if (file == null || data == null) {
			return false;
		}
		// Creates the parent folders first. An IOException from opening or writing reaches the
		// caller, and the stream is closed either way.
		FileUtils.createNewFileAndParentDir(file);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data, offset, length);
			fos.flush();
			return true;
		} finally {
			fos.close();
		}
	}

	private static byte[] readFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return BytesUtil.readBytes(fis, (int) file.length());
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void deleteFileTree(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, because a folder must be empty before its own delete can
		// succeed.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileTree(child);
			}
		}
		file.delete();
	}

	/** Total size in bytes of a file or folder tree. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, which then counts by its own length.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		// Each unit step divides by 1024; for example 1536 gives 1.50KB and 5242880 gives 5.00MB.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** File path of a content or file uri from the gallery. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file uri already holds the path. Other uris are looked up in the media store's data
		// column, and uri.getPath() is the answer when that gives nothing or fails.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			Log.w("FileUtil", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}
}
