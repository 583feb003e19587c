package viva.reader.util.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Shows an image from the memory cache at once, or the placeholder while LoadImageThread reads
 * the file or downloads it.
 */
public class VivaImageLoader {

	/**
	 * rid is the placeholder drawable (0 for none). When action is set and the image is already in
	 * memory, the "loaded" progress broadcast goes out at once, as the loader's listener would send.
	 */
	public static void displayImage(Context context, String url, ImageView imageView, ImageLoadOption options,
			int rid, String action) {
		Map<Integer, String> keys = VivaImageCache.getInstance().getCacheKeysForImageView();
		if (TextUtils.isEmpty(url)) {
			keys.remove(imageView.hashCode());
			showDefault(context, imageView, options, rid);
			return;
		}
		Bitmap bitmap = VivaImageCache.getInstance().getBitmapCache().get(options.fileName);
		if (bitmap != null && !bitmap.isRecycled()) {
			keys.remove(imageView.hashCode());
			options.showImage(imageView, bitmap);
			if (action != null) {
				Intent intent = new Intent(action);
				intent.putExtra("imageurl", url);
				intent.putExtra("progress", 100);
				context.sendBroadcast(intent);
			}
			return;
		}
		keys.put(imageView.hashCode(), url);
		showDefault(context, imageView, options, rid);
		loadImage(context, url, new WeakReference<ImageView>(imageView), options);
	}

	public static void loadImage(Context context, String url, WeakReference<ImageView> view, ImageLoadOption options) {
		LoadImageThread.getInstence().loadImage(context, url, new WeakReference<View>(view.get()), options);
	}

	/** The placeholder bitmap is kept in the memory cache under "R.drawable.<id>". */
	private static void showDefault(Context context, ImageView imageView, ImageLoadOption options, int rid) {
		if (rid <= 0) {
			return;
		}
		String key = "R.drawable." + rid;
		Bitmap bitmap = VivaImageCache.getInstance().getBitmapCache().get(key);
		if (bitmap == null) {
			Drawable d = context.getResources().getDrawable(rid);
			if (!(d instanceof BitmapDrawable)) {
				imageView.setImageDrawable(d);
				return;
			}
			bitmap = ((BitmapDrawable) d).getBitmap();
			VivaImageCache.getInstance().getBitmapCache().put(key, bitmap);
		}
		options.showDefaultImage(imageView, bitmap);
	}
}
