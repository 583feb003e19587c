/*
 * Decodes a local image file on a background thread, scaled to a square size, stores the bitmap in
 * the shared ImageCache and shows it in the given ImageView.
 */
package viva.reader.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import viva.reader.util.BitmapUtil;
import viva.reader.util.ImageCache;

public class LoadLocalImageTask extends AsyncTask<String, Integer, Bitmap> {
	private ImageView mImageView;
	private int mWidth;

	public LoadLocalImageTask(ImageView view, int width) {
		mImageView = view;
		mWidth = width;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String path = null;
		String key = null;
		// Both the path and the key must be non-empty; otherwise path stays null and is still
		// handed to the decoder.
		if (!TextUtils.isEmpty(params[0]) && !TextUtils.isEmpty(params[1])) {
			path = params[0];
			key = params[1];
		}
		Bitmap bitmap;
		// A width of 0 falls back to a 200 by 200 target, and any other width is used for both
		// sides.
		if (mWidth != 0)
			bitmap = BitmapUtil.decodeBitmap(path, mWidth, mWidth);
		else
			bitmap = BitmapUtil.decodeBitmap(path, 200, 200);
		// The cache key is the path and key joined with no separator, so "a.jpg" with "k1" is
		// stored under "a.jpgk1".
		ImageCache.getInstance().putImage(path + key, bitmap);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A failed decode leaves whatever the view already showed.
		if (result != null)
			mImageView.setImageBitmap(result);
	}


}
