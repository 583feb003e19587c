package viva.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	private static final int SHARE_THUMB_SIZE = 150;

	/** Decodes a file subsampled so that it is still at least width x height; null on failure. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The share thumbnail of a video: its downloaded cover, scaled to fit 150 px, with a play mark
	 * in the middle. null while the cover is not in the image cache.
	 */
	public static Bitmap getVideoShareImg(String coverUrl) {
		Bitmap cover = coverUrl == null ? null : ImageDownloader.getBitmapFromCacheFile(coverUrl);
		if (cover == null) {
			return null;
		}
		float scale = Math.min(1f, (float) SHARE_THUMB_SIZE / Math.max(cover.getWidth(), cover.getHeight()));
		int w = Math.max(1, Math.round(cover.getWidth() * scale));
		int h = Math.max(1, Math.round(cover.getHeight() * scale));
		Bitmap thumb = Bitmap.createScaledBitmap(cover, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(thumb);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = Math.min(w, h) / 5f;
		paint.setColor(0x99000000);
		canvas.drawCircle(w / 2f, h / 2f, r, paint);
		Path play = new Path();
		play.moveTo(w / 2f - r / 3, h / 2f - r / 2);
		play.lineTo(w / 2f + r / 2, h / 2f);
		play.lineTo(w / 2f - r / 3, h / 2f + r / 2);
		play.close();
		paint.setColor(Color.WHITE);
		canvas.drawPath(play, paint);
		return thumb;
	}
}
