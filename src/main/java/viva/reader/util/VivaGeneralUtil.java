package viva.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viva.reader.network.VivaHttpClient;
import viva.reader.network.NetworkManager;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.tasks.LoadLocalImageTask;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageCache;
import viva.reader.util.image.VivaImageLoader;

/**
 * Image loading into views and background HTTP requests with callbacks.
 */
public class VivaGeneralUtil {

	private static final ExecutorService sHttpExecutor = Executors.newFixedThreadPool(3);
	private static final Map<VivaHttpRequest, UploadCallback> sUploads = new HashMap<VivaHttpRequest, UploadCallback>();

	/**
	 * Shows url in the view, res while it loads (0 for none). round crops it to a circle (as does
	 * "round" in args), delayed fades it in over that many ms, and args may ask for a "width" and
	 * "height" to decode at, or say the image is "transparent".
	 */
	public static void downloadImageStet(Context context, ImageView imageView, String url, int res, boolean round,
			int delayed, Bundle args) {
		ImageLoadOption options = new ImageLoadOption();
		File dir = FileUtil.instance().getImgDir();
		if (dir == null) {
			if (res > 0) {
				imageView.setImageResource(res);
			}
			return;
		}
		options.diskCachePath = dir.getAbsolutePath();
		options.fileName = url;
		options.delayed = delayed;
		boolean roundArg = args != null && args.getBoolean(ImageDownloader.ARGS_ROUND, false);
		options.bitmapProcess = round || roundArg ? ImageLoadOption.ROUND : null;
		if (args != null) {
			options.mIsTransparent = args.getBoolean(ImageDownloader.ARGS_TRANSPARENT, false);
			int w = args.getInt(ImageDownloader.ARGS_WIDTH);
			int h = args.getInt(ImageDownloader.ARGS_HEIGHT);
			if (w > 0 && w < options.loadMinWidth) {
				options.loadMinWidth = w;
			}
			if (h > 0 && h < options.loadMinHeight) {
				options.loadMinHeight = h;
			}
		}
		VivaImageLoader.displayImage(context, url, imageView, options, res, null);
	}

	public static void downloadImage(Context context, ImageView imageView, String url, int res, boolean round) {
		downloadImageStet(context, imageView, url, res, round, 0, null);
	}

	public static void downloadImageDelay(Context context, ImageView imageView, String url, int res, boolean round,
			int delayed) {
		downloadImageStet(context, imageView, url, res, round, delayed, null);
	}

	/** Like downloadImage; fitXY stretches the picture over the view, otherwise it is cropped to fill it. */
	public static void downloadImageWithScaleType(Context context, ImageView imageView, String url, int res,
			boolean round, boolean fitXY) {
		imageView.setScaleType(fitXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
		downloadImageStet(context, imageView, url, res, round, 0, null);
	}

	/**
	 * A picture-viewer load into dir, at the viewer's decode size, reporting progress to listener;
	 * action is the progress broadcast sent when the image is already in memory.
	 */
	public static void downloadImage(Context context, ImageView imageView, File dir, String url, int res,
			LoadImageListener listener, String action, boolean round) {
		if (dir == null) {
			if (res > 0) {
				imageView.setImageResource(res);
			}
			return;
		}
		ImageLoadOption options = new ImageLoadOption();
		options.diskCachePath = dir.getAbsolutePath();
		options.fileName = url;
		options.bitmapProcess = round ? ImageLoadOption.ROUND : null;
		options.loadListener = listener;
		VivaImageLoader.displayImage(context, url, imageView, options, res, action);
	}

	/** A picture from the device, decoded at about width x height off the main thread. */
	public static void loadLocalImage(Context context, ImageView imageView, String path, int res, final boolean round,
			int width, int height) {
		String key = width + "x" + height;
		Bitmap bitmap = ImageCache.getInstance().getImage(path + key);
		if (bitmap != null) {
			imageView.setImageBitmap(round ? ImageLoadOption.ROUND.doProcess(bitmap) : bitmap);
			return;
		}
		if (res > 0) {
			imageView.setImageResource(res);
		}
		AppUtil.startTask(new LoadLocalImageTask(imageView, Math.max(width, height)) {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(round && result != null ? ImageLoadOption.ROUND.doProcess(result) : result);
			}
		}, path, key);
	}

	/** The decoded image of url from memory, else from the downloaded file; null when neither has it. */
	public static Bitmap getCacheBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = VivaImageCache.getInstance().getBitmapCache().get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		return ImageDownloader.getBitmapFromCacheFile(url);
	}

	/** Drops the decoded images held in memory. */
	public static void clearVivaCache() {
		VivaImageCache.getInstance().getBitmapCache().evictAll();
		VivaImageCache.getInstance().getCacheKeysForImageView().clear();
		ImageCache.getInstance().clear();
	}

	/** Runs the request in the background and hands the response (code -1 when unreachable) to its callback. */
	public static void sendHttpRequest(Context context, VivaHttpRequest request) {
		NetworkManager.getInstance(context, null, null).send(request);
	}

	/**
	 * Sends an upload in the background. The callback hears start, progress and the outcome, and
	 * may answer the request itself (getHttpResult); a cancelled upload reports nothing.
	 */
	public static void uploadFileRequest(final Context context, final VivaHttpRequest request,
			final UploadCallback callback) {
		synchronized (sUploads) {
			sUploads.put(request, callback);
		}
		sHttpExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long length = request.getBody() == null ? 0 : request.getBody().length;
				callback.onStart(length);
				VivaHttpResponse response = null;
				if (!callback.getCancel()) {
					response = callback.getHttpResult(request);
					if (response == null) {
						response = execute(context, request);
					}
				}
				synchronized (sUploads) {
					sUploads.remove(request);
				}
				if (callback.getCancel()) {
					return;
				}
				callback.onProgressUpdate(length, length);
				if (request.getOnHttpResponse() != null) {
					request.getOnHttpResponse().OnHttpCallback(response);
				}
				if (response.getResponseCode() == 200) {
					callback.onSucceed(response);
				} else {
					callback.onFailed();
				}
			}
		});
	}

	public static void cancelUploadFileRequest(Context context, VivaHttpRequest request) {
		UploadCallback callback;
		synchronized (sUploads) {
			callback = sUploads.remove(request);
		}
		if (callback != null) {
			callback.setCancel();
		}
	}

	private static VivaHttpResponse execute(Context context, VivaHttpRequest request) {
		try {
			return new VivaHttpClient().send(request, AndroidUtil.isNetworkConnectedByCmwap(context));
		} catch (IOException e) {
			Log.w("VivaGeneralUtil", e);
			return new VivaHttpResponse(-1, 0, null, null);
		}
	}
}
