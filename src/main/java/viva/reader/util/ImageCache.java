/*
 * Keeps one shared LRU cache whose budget is counted in kilobytes, one sixteenth of the heap
 * limit. A recycled bitmap reads back as a miss.
 */
package viva.reader.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded local pictures (gallery and magazine-show photos), keyed by path and size.
 */
public class ImageCache {

	private static ImageCache sInstance;

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// The cost is in KB, plus one so that tiny bitmaps still count; for example 4000-byte
			// rows times 500 rows gives 1953 + 1 = 1954.
			return value.getRowBytes() * value.getHeight() / 1024 + 1;
		}
	};

	public static synchronized ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}

	public void putImage(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public Bitmap getImage(String key) {
		Bitmap bitmap = key == null ? null : mCache.get(key);
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	public void clear() {
		mCache.evictAll();
	}
}
