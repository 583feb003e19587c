package viva.reader.util.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one image load, called on the loader's threads.
 */
public interface LoadImageListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, String failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** progress and contentLen in bytes (contentLen <= 0 when unknown), blockSize the read buffer. */
	void onLoadingProgressChanged(int progress, int contentLen, int blockSize);
}
