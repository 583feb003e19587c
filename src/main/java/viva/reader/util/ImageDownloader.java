/*
 * Loads images into ImageViews through VivaImageLoader: it rewrites the request URL with size
 * query parameters, fills an ImageLoadOption, and picks a day or night placeholder drawable. A
 * lazily created singleton holds the UI handler and the last Context passed to a download call,
 * and every later call shares both. The progress listener uses that Context to broadcast
 * "notify_image_progress" intents. setUIHandler must be called before a download for progress
 * broadcasts and screen-based maximum sizes to apply. Disk cache files are named by the MD5 of the
 * URL inside the image directory from FileUtil.
 */
package viva.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageCache;
import viva.reader.util.image.VivaImageLoader;

@SuppressLint("NewApi")
public class ImageDownloader {
	
    private static final String TAG = "ImageDownloader";

    	public static final String ARGS_TRANSPARENT="transparent";
    	public static final String ARGS_ROUND="round";
    	public static final String ARGS_SMAPLESIZE="samplesize";
    	public static final String ARGS_HEIGHT="height";
    	public static final String ARGS_WIDTH="width";
    	public static final String ARGS_REFLECTION="reflection";
    	public static final String FROM_MEDIA="media";
    	
	/**
	 * Resolved once at class load; when it is null, every download method returns early and
	 * getBitmapFromCacheFile returns null.
	 */
	private static File sCacheDirectory = FileUtil.instance().getImgDir();
	private static ImageDownloader mDownLoader;
	private Handler mUIHandler;
	private Context mContext;

	public ImageDownloader() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static ImageDownloader instance() {
		if (null == mDownLoader) {
			mDownLoader = new ImageDownloader();
		}

		return mDownLoader;
	}

	/**
	 * Decodes the disk cache file named by the MD5 of the URL; returns null when there is no cache
	 * directory, no such file, or decoding throws an Error such as OutOfMemoryError.
	 */
	public static Bitmap getBitmapFromCacheFile(String url) {
		if (sCacheDirectory == null) {
			return null;
		}

		String fileName = MD5.md5(url);
		File cacheFile = new File(sCacheDirectory, fileName);

		if (!cacheFile.exists()) {
			return null;
		}

		try {
			return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		} catch (Error e) {
			Log.w(TAG, e);
			return null;
		}
	}

	/**
	 * Uses the same MD5 naming as getBitmapFromCacheFile but checks neither the directory nor the
	 * file, so the returned File may not exist.
	 */
	public static File getImageCacheFile(String key) {
		String fileName = MD5.md5(key);
		return new File(sCacheDirectory, fileName);
	}

	public void setUIHandler(Handler handler) {
		mUIHandler = handler;
	}

	public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;
	public void download(String url, ImageView imageView, Bundle args,Context context) {
    	// Stored before the null checks; ImageLoadListener reads mContext only when it broadcasts,
    	// so a later call with another Context changes where earlier loads send their progress.
    	this.mContext = context;
		if (url == null || imageView == null || mContext == null) {
			return;
		}

		if (null == sCacheDirectory) {
			return;
		}

		ImageLoadOption options = null;

		// Outside the two picture activities the handler is dropped, and it stays null until
		// setUIHandler is called again, which also turns off max sizes and progress for later
		// calls.
		if (mUIHandler != null) {
			if (mContext instanceof PictureActivity ||
					mContext instanceof ComicPictureActivity) {
				// picture viewers keep the handler for progress broadcasts
			} else {
				mUIHandler = null;
			}
		}

		options = new ImageLoadOption();

		if(args!=null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))){
    		StringBuilder sb = new StringBuilder();
    		sb.append(url);
    		int w = args.getInt(ARGS_WIDTH);
    		int h = args.getInt(ARGS_HEIGHT);
    		if(url.indexOf("?")>0) {
    			sb.append("&pic_x="+w);
    			sb.append("&pic_y="+h);
    		} else {
    			sb.append("?pic_x="+w);
    			sb.append("&pic_y="+h);
    		}
    		// The minimum load size is only lowered, never raised, to the requested size.
    		if(h<options.loadMinHeight){
    			options.loadMinHeight = h;
    		}
    		if(w<options.loadMinWidth){
    			options.loadMinWidth = w;
    		}
    		
    		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {
        		sb.append("&webp=1");
        	}
    		url = sb.toString();
    	}

		// For a 1080x1920 screen the first branch gives 756x768, and the caps below turn that into
		// 480x768. A width of exactly 1000 falls into the last branch.
		if (mUIHandler != null ) {
			if (VivaApplication.config.getWidth() > 1000 && VivaApplication.config.getHeight() > 1000) {
    			options.loadMaxWidth = (int)Math.round(VivaApplication.config.getWidth() * 0.7);
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.4);
			} else if (VivaApplication.config.getWidth() < 1000 && VivaApplication.config.getHeight() > 1000) {
    			options.loadMaxWidth = (int)Math.round(VivaApplication.config.getWidth() * 0.9);
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.6);
			} else {
    			options.loadMaxWidth = Math.round(VivaApplication.config.getWidth());
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.7);
			}

			// Caps the limits at 480 wide and 800 high.
			if (options.loadMaxWidth < 480) {
				
			} else {
				options.loadMaxWidth = 480;
			}

			if (options.loadMaxHeight < 800) {
				
			} else {
				options.loadMaxHeight = 800;
			}
		}
		
		options.diskCachePath = sCacheDirectory.getAbsolutePath();
		options.delayed = 300;
		// The rewritten URL, including the size parameters, is the cache key here, so different
		// requested sizes are stored separately.
		options.fileName = url;
		options.requestHeader = null;
		options.mIsScale = true;

        //for round
        if(args!=null) {

            // bitmapProcess stays as the ImageLoadOption constructor set it only when ARGS_ROUND
            // is true.
            if(!args.getBoolean(ARGS_ROUND, false)) {
                options.bitmapProcess = null;
            }
        } else {
            options.bitmapProcess = null;
        }

        options.filePath = null;
        if (mUIHandler != null) {
        	options.loadListener = new ImageLoadListener(url);
        }

        if (args != null) {
        	options.mIsTransparent = args.getBoolean(ARGS_TRANSPARENT, false);
        } else {
        	options.mIsTransparent = false;
        }

		int rid = true == VivaApplication.config.isNightMode() ?
				R.drawable.night_default_loading_internest :
				R.drawable.day_default_loading_internest;
		// A progress action is passed only when a listener was attached above.
		String action = mUIHandler != null ? "notify_image_progress" :
											 null;
		VivaImageLoader.displayImage(VivaApplication.getAppContext(),
				url, imageView, options, rid, action);
	}
	
	/**
	 * Sets the background from the theme attribute androIndex, then replaces it with drawable id
	 * when args has "isdayonly" true; args must be non-null. setBackground needs API 16, hence the
	 * older call below it, and the TypedArray is recycled after both lookups.
	 */
	private void chooesDefaultImage(ImageView imageView,Bundle args,int androIndex,int id) {
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{androIndex});
        if(Build.VERSION.SDK_INT>=16){
            imageView.setBackground(ta.getDrawable(0));
        }else{
            imageView.setBackgroundDrawable(ta.getDrawable(0));
        }
        
        if(args.getBoolean("isdayonly", false)){
            if(Build.VERSION.SDK_INT>=16){
                imageView.setBackground(mContext.getResources().getDrawable(id));
            }else{
                imageView.setBackgroundDrawable(mContext.getResources().getDrawable(id));
            }
        }
        ta.recycle();
	}

	/**
	 * Unlike download, this method keeps the handler whatever the Context is, sends only pic_x
	 * without webp, lets the caller turn scaling off, and uses a 100 ms delay.
	 */
	public void downloadNoScale(String url, ImageView imageView, Bundle args, boolean scale,Context context) {
    	this.mContext = context;
    	VivaLog.d(TAG, "downloadNoScale()");
		if (url == null || imageView == null || mContext == null) {
			return;
		}

		if (null == sCacheDirectory) {
			return;
		}
		
		// the sized url is only used for the request; the cache key stays the original url
		String loadUrl = url;
		if(args!=null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))){
    		StringBuilder sb = new StringBuilder();
    		sb.append(url);
    		int w = args.getInt(ARGS_WIDTH);
    		VivaLog.d(TAG, "width: " + w + "height: h");
    		// The width is capped, so a requested width of 1080 is sent as pic_x=640.
    		if (w > 640) w = 640;
    		if(url.indexOf("?")>0)
    			sb.append("&pic_x="+w);
    		else
    			sb.append("?pic_x="+w);
    		
    		loadUrl = sb.toString();
    	}

		ImageLoadOption options = new ImageLoadOption();

		if (mUIHandler != null) {
			if (VivaApplication.config.getWidth() > 1000 && VivaApplication.config.getHeight() > 1000) {
    			options.loadMaxWidth = (int)Math.round(VivaApplication.config.getWidth() * 0.7);
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.4);
			} else if (VivaApplication.config.getWidth() < 1000 && VivaApplication.config.getHeight() > 1000) {
    			options.loadMaxWidth = (int)Math.round(VivaApplication.config.getWidth() * 0.9);
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.6);
			} else {
    			options.loadMaxWidth = Math.round(VivaApplication.config.getWidth());
    			options.loadMaxHeight = (int)Math.round(VivaApplication.config.getHeight() * 0.7);
			}

			if (options.loadMaxWidth < 480) {
				
			} else {
				options.loadMaxWidth = 480;
			}

			if (options.loadMaxHeight < 800) {
				
			} else {
				options.loadMaxHeight = 800;
			}
		}

		options.diskCachePath = sCacheDirectory.getAbsolutePath();
		options.delayed = 100;
		options.fileName = url;
		options.requestHeader = null;
		options.mIsScale = true;
		// When scale is false the loader receives mIsScale false.
		if (!scale) {
			options.mIsScale = false;
		}

        //for round
        if(args!=null) {
            if(!args.getBoolean(ARGS_ROUND, false)) {
                options.bitmapProcess = null;
            }
        } else {
            options.bitmapProcess = null;
        }

        options.filePath = null;
        if (mUIHandler != null) {
        	options.loadListener = new ImageLoadListener(url);
        }

        int rid = true == VivaApplication.config.isNightMode() ?
				R.drawable.night_default_loading_internest :
				R.drawable.day_default_loading_internest;
		String action = mUIHandler != null ? "notify_image_progress" :
											 null;
		VivaImageLoader.displayImage(VivaApplication.getAppContext(),
				loadUrl, imageView, options, rid, action);
	}
	/**
	 * Does not go through displayImage. It reads the shared memory cache itself, keys entries with
	 * a "live" prefix, and sets no max size or progress listener, whatever the handler is.
	 */
	public void downloadNoScaleLive(String url, ImageView imageView, Bundle args, boolean scale,Context context) {
    	this.mContext = context;
    	VivaLog.d(TAG, "downloadNoScaleLive()");
		if (url == null || imageView == null || mContext == null) {
			return;
		}
		
		if (null == sCacheDirectory) {
			return;
		}
		
		if(args!=null && (args.containsKey(ARGS_WIDTH) || args.containsKey(ARGS_HEIGHT))){
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			int w = args.getInt(ARGS_WIDTH);
			VivaLog.d(TAG, "width: " + w + "height: h");
			if(url.indexOf("?")>0)
				sb.append("&pic_x="+w);
			else
				sb.append("?pic_x="+w);
			
			url = sb.toString();
		}
		
		ImageLoadOption options = new ImageLoadOption();
		
		options.diskCachePath = sCacheDirectory.getAbsolutePath();
		options.delayed = 100;
		options.fileName = "live" + url;
		options.requestHeader = null;
		options.mIsScale = true;
		if (!scale) {
			options.mIsScale = false;
		}
 
        //for round
        if(args!=null) {
        	if(!args.getBoolean(ARGS_ROUND, false)) {
        		options.bitmapProcess = null;
        	}
        } else {
        	options.bitmapProcess = null;
        }
		
		options.filePath = null;
		
		int rid = true == VivaApplication.config.isNightMode() ?
				R.drawable.night_default_loading_internest :
				R.drawable.day_default_loading_internest;
		VivaLog.d(TAG, "displayImage(). url: " + url +
							" rid: " + rid +" action: " + (mUIHandler != null ? "notify_image_progress" : null));
		
		// Shared cache of decoded bitmaps, and a map from ImageView hash code to the URL that view
		// should show.
		LruCache<String, Bitmap> mCaches = VivaImageCache.getInstance().getBitmapCache();
		Map<Integer,String> imageCacheKey = VivaImageCache.getInstance().getCacheKeysForImageView();
		
		Bitmap bitmap = null;
		// The placeholder is decoded once and kept under "R.drawable." plus its id, so later calls
		// reuse it; the cast requires the drawable to be a BitmapDrawable.
		if (rid > 0) {
			bitmap = mCaches.get("R.drawable." + rid);
			if (bitmap == null) {
				bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(rid)).getBitmap();
				mCaches.put("R.drawable." + rid, bitmap);
			}
		}
		
		/**show default bitmap first*/

		imageCacheKey.put(imageView.hashCode(), url == null ? "" : url);
		// An empty URL removes the view's mapping and shows only the placeholder.
		if (TextUtils.isEmpty(url)) {
			imageCacheKey.remove(imageView.hashCode());
			if (rid > 0) {
				options.showDefaultImage(imageView, bitmap);
			}
			return;
		}
		
		// Only the width comes from the screen; the height passed to the loader is fixed at 600.
		options.screenWidth = VivaApplication.config.getWidth();
		options.screenHeight = 600;
		
		// A hit under the "live" key is set at once. A miss shows the placeholder and starts an
		// asynchronous load, which holds the view only weakly.
		Bitmap realBitmap = mCaches.get(options.fileName);
		if (realBitmap == null) {
			if (rid > 0) {
				options.showDefaultImage(imageView, bitmap);
			}
			VivaImageLoader.loadImage(mContext, url, new WeakReference<ImageView>(imageView), options);
		
		} else {
			imageView.setImageBitmap(realBitmap);
			
		}
	}

	/**
	 * Turns loader callbacks into "notify_image_progress" broadcasts for mUrl: 10 when loading
	 * starts, 100 on failure or completion, and percentages in between.
	 */
	private class ImageLoadListener implements LoadImageListener {
		private String mUrl;
		/**
		 * Holds either the number of callbacks so far without a known length, or the total block
		 * count once a length is known.
		 */
		private int mMaxCount;

		public ImageLoadListener(String url) {
			mUrl = url;
			mMaxCount = 0;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			 Intent intent = new Intent();
             intent.putExtra("imageurl", mUrl);
             intent.putExtra("progress", 10);
             intent.setAction("notify_image_progress");
             mContext.sendBroadcast(intent);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, String failReason) {
			 Intent intent = new Intent();
             intent.putExtra("imageurl", mUrl);
             intent.putExtra("progress", 100);
             intent.setAction("notify_image_progress");
             mContext.sendBroadcast(intent);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 Intent intent = new Intent();
             intent.putExtra("imageurl", mUrl);
             intent.putExtra("progress", 100);
             intent.setAction("notify_image_progress");
             mContext.sendBroadcast(intent);
		}

		@Override
		public void onLoadingProgressChanged(int progress, int contentLen, int blockSize) {
			Intent intent = new Intent();
            intent.putExtra("imageurl", mUrl);
            // Without a known length, the first ten callbacks report 10, and later ones report the
            // growing counter: 11, 12 and so on, with no upper bound.
            if (progress < 0 || contentLen <= 0) {
            	mMaxCount++;
            	if (mMaxCount < 10) {
            		intent.putExtra("progress", 10);
            	} else {
            		intent.putExtra("progress", mMaxCount);
            	}

                intent.setAction("notify_image_progress");
                VivaLog.d(TAG, "progress: " + progress + " contentLen: " +
                		contentLen + " blockSize: " + blockSize + " url: " + mUrl);
                mContext.sendBroadcast(intent);
            	return;
            }
            
            // Ceiling division computed once: contentLen 10000 and blockSize 4096 give 3 blocks.
            // If unknown-length callbacks came first, the counter is already nonzero and is used
            // as the divisor.
            if (mMaxCount == 0) {
            	mMaxCount = (contentLen + blockSize - 1) / blockSize;
            }
            
            // With 3 blocks, progress 8192 gives 2 finished blocks and 2*100/3 = 66.
            int prog = progress / blockSize;
            prog = prog * 100 / mMaxCount;
            // Raised to at least 10 so the value never falls below the start broadcast.
            if (prog < 10) {
            	prog = 10;
            }
            
            // Values of 99 and above are not sent; the 100 comes from onLoadingComplete.
            if (prog < 99) {
                intent.putExtra("progress", prog);
                intent.setAction("notify_image_progress");
                VivaLog.d(TAG, "prog: " + prog + " progress: " + progress +
                		" contentLen: " + contentLen + " blockSize: " + blockSize + " url: " + mUrl);
                mContext.sendBroadcast(intent);
            }
		}
	}
}
