package viva.reader.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;

/**
 * The image loader's shared state: decoded bitmaps in memory, the url each ImageView waits for,
 * and one lock per url so a file is downloaded once.
 */
public class VivaImageCache {

	/** The downloaded image files are trimmed to this size when the home screen closes. */
	private static final long MAX_DISK_CACHE = 100L * 1024 * 1024;

	private static VivaImageCache sInstance;

	private final LruCache<String, Bitmap> mBitmapCache;
	private final Map<Integer, String> mCacheKeys = new ConcurrentHashMap<Integer, String>();
	private final Map<String, ReentrantLock> mLocks = new HashMap<String, ReentrantLock>();

	private VivaImageCache(int maxKb) {
		mBitmapCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024 + 1;
			}
		};
	}

	/** Sizes the memory cache to an eighth of the app's memory class. */
	public static synchronized void initFeitonImageCache(Context context) {
		if (sInstance == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int memoryMb = am == null ? 16 : am.getMemoryClass();
			sInstance = new VivaImageCache(memoryMb * 1024 / 8);
		}
	}

	public static synchronized VivaImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new VivaImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return sInstance;
	}

	public LruCache<String, Bitmap> getBitmapCache() {
		return mBitmapCache;
	}

	/** ImageView hash code to the url it should show. */
	public Map<Integer, String> getCacheKeysForImageView() {
		return mCacheKeys;
	}

	public ReentrantLock getLockForUri(String uri) {
		synchronized (mLocks) {
			ReentrantLock lock = mLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				mLocks.put(uri, lock);
			}
			return lock;
		}
	}

	/** Trims the downloaded image files to MAX_DISK_CACHE in the background, oldest first. */
	public void VivaCheckImgCache() {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				File dir = FileUtil.instance().getImgDir();
				File[] files = dir == null ? null : dir.listFiles();
				if (files == null) {
					return;
				}
				long total = 0;
				for (File f : files) {
					total += f.length();
				}
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						long d = a.lastModified() - b.lastModified();
						return d < 0 ? -1 : (d > 0 ? 1 : 0);
					}
				});
				for (int i = 0; i < files.length && total > MAX_DISK_CACHE; i++) {
					total -= files[i].length();
					files[i].delete();
				}
			}
		});
	}
}
