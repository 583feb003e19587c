/*
 * Loads images for views through two thread pools, reading from a disk cache first and downloading
 * when needed. loadImage queues a LoadImageTask on the first pool; it tries the cached file and,
 * on a miss, hands a LoadImageTaskNet to the second pool. That task holds the URL's lock from
 * VivaImageCache, downloads into a temporary file, renames it into the cache and decodes it.
 * Decoding goes through createBitmap, which samples the image down and may post it to the main
 * thread via loadOption.showImage. All callers share the singleton and the static locks and isOOM
 * flag.
 */
package viva.reader.util.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.network.VivaHttpClient;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;

public class LoadImageThread {
	
	private final static String TAG = "LoadImageThread";
	
	/**
	 * Runs the cache-lookup tasks. With an unbounded queue the executor does not grow past its
	 * single core thread, so lookups run one at a time in submission order.
	 */
	private final ThreadPoolExecutor loadImageThreadPoolF;
	
	/**
	 * Runs downloads, with five fixed threads.
	 */
	private final ThreadPoolExecutor loadImageThreadPoolN ;
	
	private static LoadImageThread loadImageThread = null;
	
	/**
	 * Guards the lazy creation in getInstence so concurrent first calls build only one instance.
	 */
	private static Object lock = new Object();
	
	/**
	 * Held around every BitmapFactory.decodeFile call in this class, so only one decode runs at a
	 * time across both pools.
	 */
	private static Object decodeBitmapLock = new Object();
	
	/**
	 * Serializes bitmapProcess.doProcess calls from all threads.
	 */
	private static Object doprocessLock = new Object();
	
	private LoadImageThread() {
		loadImageThreadPoolF = new ThreadPoolExecutor(1, 3, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		loadImageThreadPoolN = new ThreadPoolExecutor(5, 5, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	public static LoadImageThread getInstence() {
		synchronized (lock) {
			if (loadImageThread == null) {
				loadImageThread = new LoadImageThread();
			}
		}
		return loadImageThread;
	}
	/**
	 * Returns at once; the result arrives through loadOption.loadListener callbacks and, if the
	 * view is still bound to url, through loadOption.showImage on the main thread.
	 */
	public void loadImage( final Context context, final String url, final WeakReference<View> view, final ImageLoadOption loadOption) {
		LoadImageTask loadImageTask = new LoadImageTask(context, url, view, loadOption);
		loadImageThreadPoolF.execute(loadImageTask);
	}
	
	public class LoadImageTask implements Runnable {
		private final Context context;
		private final String url;
		private final WeakReference<View> view;
		private final ImageLoadOption loadOption;
		
		private LoadImageTask(Context context,final String url,final WeakReference<View> view,final ImageLoadOption loadOption) {
			super();
			this.context = context;
			this.url = url;
			this.view = view;
			this.loadOption = loadOption;
		}
		
		@Override
		public void run() {
			// The lock is held only while a LoadImageTaskNet for this URL runs. If it is held, the
			// file may be half written, so the cache read is skipped and the network task repeats
			// the check once it gets the lock.
			ReentrantLock reentrantLock = VivaImageCache.getInstance().getLockForUri(url);
			Bitmap bitmap = null;
			if (loadOption.userCache && !reentrantLock.isLocked()) {
				bitmap = getBitmapFromFile(view, url, loadOption);
				VivaLog.d(TAG, "LoadImageTask. get data from file. bitmap: " + bitmap);
				// A failed read caused by OutOfMemoryError clears the shared flag here, so later
				// decodes start from false.
				if (bitmap == null && isOOM) {
					isOOM = false;
				}
			}
			if (bitmap == null) {
				// A network fetch is tried when errorNeedDown is set or no explicit file path
				// exists. A file found by an earlier read sets filePath, so after that a miss
				// fails here unless errorNeedDown is set.
				if (loadOption.errorNeedDown || loadOption.filePath == null) {
				
					if (loadOption.loadListener != null) {
						loadOption.loadListener.onLoadingStarted(url, view.get());
					}
					// Network tasks compare equal when they target the same view. Removing first
					// leaves at most one queued download per view, so a recycled view loads only
					// its latest URL.
					LoadImageTaskNet loadImageTaskNet = new LoadImageTaskNet(context, url, view, loadOption);
					// drop an already queued download for the same view before queuing this one
					boolean fl = loadImageThreadPoolN.remove(loadImageTaskNet);
					VivaLog.e("==>", fl + "网络移除");
				
					VivaLog.d(TAG, "LoadImageTask. get data from net");
					loadImageThreadPoolN.execute(loadImageTaskNet);
				} else if (loadOption.loadListener != null) {
					loadOption.loadListener.onLoadingFailed(url, view.get(), "load fail");
				}
			}
			else{
				if (loadOption.loadListener != null) {
					loadOption.loadListener.onLoadingComplete(url, view.get(), bitmap);
				}else{
					if (bitmap != null && !bitmap.isRecycled()) {
					}
				}				
			}
		}
	}
	
	public class LoadImageTaskNet implements Runnable {
		private final Context context;
		private final String url;
		private final WeakReference<View> view;
		private final ImageLoadOption loadOption;
		private final VivaHttpClient client;
		
		private LoadImageTaskNet(Context context, final String url, final WeakReference<View> view,final ImageLoadOption loadOption) {
			super();
			this.context = context;
			this.url = url;
			this.view = view;
			this.loadOption = loadOption;
			this.client = new VivaHttpClient();
		}
		
		// tasks are equal when they target the same view
		@Override
		public boolean equals(Object o) {
			// If o is not a LoadImageTaskNet, the failed cast is caught and identity comparison is
			// used. Two tasks whose views have both been collected also compare equal, because
			// both referents are null.
			try{
				if(o == null)
					return super.equals(o);
				LoadImageTaskNet other = (LoadImageTaskNet)o;
				if(view != null && other.view != null)
				{
					return view.get() == other.view.get();
				}
				return super.equals(o);
			}catch(Exception e){
			}
			return super.equals(o);
		}
		
		@Override
		public void run() {
			// Taking the per-URL lock makes a second task for the same URL wait until the first
			// finishes and then find the file in the cache.
			ReentrantLock reentrantLock = VivaImageCache.getInstance().getLockForUri(url);
			reentrantLock.lock();
			try {
			Bitmap bitmap = null;
			if (loadOption.userCache) {
				// Checked again under the lock because another task may have finished the download
				// while this one waited.
				bitmap = getBitmapFromFile(view, url, loadOption);
			}

			if (bitmap == null && (loadOption.errorNeedDown || loadOption.filePath == null)) {
				boolean success = getBitmapFromNet(context, client, url, loadOption);
				if (success) {
					// The downloaded file is decoded through the same path as a cache hit, so
					// cropping, caching and showing on the view behave the same way.
					bitmap = getBitmapFromFile(view, url, loadOption);
				}
			}
			
			if (loadOption.loadListener != null) {
				if (bitmap == null) {
					loadOption.loadListener.onLoadingFailed(url, view.get(),"load fail");
				}else{
					loadOption.loadListener.onLoadingComplete(url, view.get(), bitmap);
				}
				
			}else{
				if (bitmap != null && !bitmap.isRecycled()) {
				}
			}
			} finally {
				// Released in finally so a failed download cannot block later tasks for this URL.
				reentrantLock.unlock();
			}
		}
		
	}
	
	public static VivaHttpResponse getStreamFromNetwork(Context context, VivaHttpClient vHttpClient, String url, Map<String, String> header) throws IOException {
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.addHeader("Accept", "*/*");
		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		request.setNeedStream(true);
		VivaHttpResponse response = vHttpClient.send(request, AndroidUtil.isNetworkConnectedByCmwap(context));
		return response;
	}
	
	/**
	 * Returns true only after the body has been written to a temporary file and the rename into
	 * the cache was attempted. Any exception is printed and gives false.
	 */
	public static boolean getBitmapFromNet(Context context, VivaHttpClient vHttpClient, String url,ImageLoadOption loadOption) {
		long startTime = System.currentTimeMillis();
		if (url != null) {
			VivaHttpResponse response = null;
				if (url.startsWith("http")) {
					InputStream is = null;
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					BufferedWriter buffWrite = null;
                    try {
                    	String md5;
                    	// The cache name is the MD5 of fileName, as in getBitmapFromFile, so both
                    	// methods agree on where the file lives.
                    	if (loadOption.uri == null || "".equals(loadOption.uri)) {
                    		md5 = MD5Util.getMD5(loadOption.fileName);
						}else{
							md5 = null;
						}
                    	
                    	response = getStreamFromNetwork(context, vHttpClient, url, loadOption.requestHeader);
                    	int allsize = response.getContentLength();
                    	int code = response.getResponseCode();
                    	int readsize = 0;
                    	is = null;
                    	// A 404 response stores the three bytes "404" as the cached file, so the
                    	// later decode gets no image. Any status other than 200 or 404 returns
                    	// false without touching the disk.
                    	if (code == 200) {
                    		is = response.getInputStream();
						}else if (code == 404) {
							is = new ByteArrayInputStream("404".getBytes());
						}
                    	if(is == null)
                    	{
                    		return false;
                    	}
                    	int bufferSize = 2048;

                    	// download into a temporary file, renamed once complete
                    	File tmpFile = new File(loadOption.diskCachePath, md5+"_tmp");
                    	File realFile = new File(loadOption.diskCachePath, md5);
                    	FileUtils.createNewFileAndParentDir(tmpFile);
                    	bis = new BufferedInputStream(is);
                    	if (!tmpFile.exists()) {
                    		return false;
						}
                        bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                        byte[] buf = new byte[bufferSize];
                        int len = 0;
                        // allsize is the server's content length, and bufferSize is passed through
                        // unchanged. With 5000 bytes, progress reports arrive at 2048, 4096 and
                        // 5000 when reads fill the buffer.
                        while ((len = bis.read(buf)) != -1) {
                        	readsize += len;
                            bos.write(buf, 0, len);
                            if(loadOption.loadListener != null)
                            {
                            	loadOption.loadListener.onLoadingProgressChanged(readsize, allsize, bufferSize);
                            }
                        }
                        bos.flush();
                        bis.close();
                        bos.flush();
                        
                        // The version string is stored beside the image in a file named after it
                        // with a "_version" suffix.
                        if (loadOption.imageVersion != null) {
                        	File versionFile = new File(realFile.getAbsolutePath()+"_version");
                        	if (!versionFile.exists()) {
								versionFile.createNewFile();
							}
                        	buffWrite = new BufferedWriter(new FileWriter(versionFile));
        	                buffWrite.write(loadOption.imageVersion);
        	                buffWrite.flush();
						}

                        // Renaming only after the copy completes means readers of realFile never
                        // see a partial download.
                        File file = new File(tmpFile.getAbsolutePath());
        	            if (file.exists()) {
        	            	file.renameTo(realFile);
        	            }
        	            long endTime = System.currentTimeMillis();
        	            VivaLog.e("===>", "下载耗时：" + (endTime - startTime));
        	            return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                    	closeStream(is,bis,bos,buffWrite);
                    }
                
				}
			return false;
		}
		return false;
	}
	
	/**
	 * Returns null when the file is missing, decoding fails or the bitmap was recycled because
	 * nothing can use it. A hit also records the path in loadOption.filePath.
	 */
	public static Bitmap getBitmapFromFile(WeakReference<View> view, String url,ImageLoadOption loadOption) {
		try {
			File file = null;
			if (loadOption.filePath != null) {
				file = new File(loadOption.filePath);
			}else{
				String md5 = null;
				if (loadOption.uri == null || "".equals(loadOption.uri)) {
        			md5 = MD5Util.getMD5(loadOption.fileName);
				}
            	
            	String path = loadOption.diskCachePath;
            	file = new File(path, md5);
            }
    		
            if (file != null && file.exists()) {
            	loadOption.filePath = file.getAbsolutePath();
                Bitmap bitmap = createBitmap(file.getAbsolutePath(), loadOption, false);
                if (bitmap != null) {
					View iv = view.get();
                	// crop to at most the screen size, centred vertically
                	if(loadOption.screenHeight!=0&&loadOption.screenWidth!=0)
                	{
    					int width = loadOption.screenWidth;
    					int height = loadOption.screenHeight;
						int xs = 0;
						int ys = 0;
						if (bitmap.getHeight() < loadOption.screenHeight) {
							height = bitmap.getHeight();
						}
						else{
							ys = (bitmap.getHeight() / 2)-	(loadOption.screenHeight / 2);
						}
						if (bitmap.getWidth() < loadOption.screenWidth) {
							width = bitmap.getWidth();
						}
						bitmap = Bitmap.createBitmap(bitmap, xs, ys, width, height);
						
                	}
                	boolean loadingComplete = false;
                	if(iv != null){
                		// These keys map a view's hashCode to the URL it currently wants and are
                		// consulted to skip stale results.
                		Map<Integer,String> cacheKeys = VivaImageCache.getInstance().getCacheKeysForImageView();
                		String url2 = cacheKeys.get(iv.hashCode());
                		VivaLog.d(TAG, "get url before keep bitmap. url2: " + url2);
                		VivaLog.d(TAG, "keep bitmap in table. fileName: " + loadOption.fileName);
                		// Cached under fileName whether or not the view still wants this URL.
                		VivaImageCache.getInstance().getBitmapCache().put(loadOption.fileName, bitmap);
                		if(url2 != null && url.equals(url2)){
                			final Bitmap bitmapResource = bitmap;
                			// The key is checked again on the main thread because the view may be
                			// rebound between posting and running. Removing it means the image is
                			// shown once.
                			new Handler(Looper.getMainLooper()).post(new Runnable() {
								final Map<Integer, String> mCacheKeysForImageView = cacheKeys;
								@Override
								public void run() {
									String url3 = mCacheKeysForImageView.get(iv.hashCode());
								
									if(url3 != null && url.equals(url3)){
										mCacheKeysForImageView.remove(iv.hashCode());
										loadOption.showImage(iv, bitmapResource);
									}
								}
							});
                		}
                		loadingComplete = true;
                	}  					
					
					// When neither a live view nor a listener can take the bitmap, it is recycled
					// at once and null is returned.
					if(!loadingComplete && loadOption.loadListener == null){
						bitmap.recycle();
						bitmap = null;
					}
                	return bitmap;
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
		}finally{	
			closeStream(new Closeable[]{null});
		}
		return null;
	}
	
	@TargetApi(10)
	public static Bitmap createBitmap(String filePath, ImageLoadOption loadOption,boolean isCut) {
		VivaLog.d(TAG, "createBitmap(). mIsScale: " + loadOption.mIsScale);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		decodeFileSize(filePath, options);
		
		
		int w = options.outWidth;
		int h = options.outHeight;
		float max;
			if (loadOption.loadListener != null) {
				if (w > h) {
					max = (int) ((w*1.0f / loadOption.loadMaxWidth + 0.5f));
				} else if (w < h) {
					max = (int) ((h*1.0f / loadOption.loadMaxHeight + 0.5f));
				} else {
					// Square images average the two ratios. For 1000x1000 and 500x500 targets, (2
					// + 2 + 0.5) / 2 = 2.25, which truncates to 2.
					max = (int) ((w*1.0f / loadOption.loadMaxWidth + h*1.0f / loadOption.loadMaxHeight + 0.5f )/ 2);
				}
			}else{
				if (loadOption.screenHeight != 0 && loadOption.screenWidth != 0) {//cut
					if (w > h) {
						max = (int) ((w*1.0f / loadOption.loadMaxWidth + 0.5f));
					} else if (w < h) {
						max = (int) ((h*1.0f / loadOption.loadMaxHeight + 0.5f));
					} else {
						max = (int) ((w*1.0f / loadOption.loadMaxWidth + h*1.0f / loadOption.loadMaxHeight + 0.5f )/ 2);
					}
				}else{
					if (w > h) {
						max = (int) ((w*1.0f / loadOption.loadMinWidth + 0.5f));
					} else if (w < h) {
						max = (int) ((h*1.0f / loadOption.loadMinHeight + 0.5f));
					} else {
						max = (int) ((w*1.0f / loadOption.loadMinWidth + h*1.0f / loadOption.loadMinHeight + 0.5f )/ 2);
					}
				}	
			}

			// A factor below 1, including 0 when the bounds decode failed, is raised to 1 so the
			// image is never scaled up.
			if (max < 1) {
				max = 1;
			}
		
		VivaLog.d(TAG, "scale: " + max + " width: " + w + " height: " + h); 
		options.inJustDecodeBounds = false;
		// RGB_565 stores two bytes per pixel with no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		if (max > 1) {
			if (loadOption.mIsScale) {
				options.inSampleSize = (int) max;
			}
		}else{
			options.inPurgeable = true;// 同时设置才会有效 
			options.inInputShareable = true;//当系统内存不够时候图片自动被回收
			options.inTempStorage =  new byte[16 * 1024];
		}
		// Cleared before decoding so the shared flag afterwards reflects only this decode.
		isOOM = false;
		Bitmap bitmap = null;
		bitmap = decodeSaveFile(filePath, options);


		// Local files are returned without bitmapProcess.
		if (loadOption.isLocalFile) {
			VivaLog.d(TAG, "isLocalFile: " + loadOption.isLocalFile + " filePath: " + loadOption.filePath);
			return bitmap;
		}		
			
		
		// Processing is skipped when the image version equals "caiyun".
		if (bitmap != null && loadOption.bitmapProcess != null && !"caiyun".equals(loadOption.imageVersion)) {
			synchronized (doprocessLock) {
				bitmap = loadOption.bitmapProcess.doProcess(bitmap);
			}
		}
	
		return bitmap;
	}
	
	/**
	 * 可以统一做一次拦截取bitmap
	 * @param filePath
	 * @param options
	 * @return
	 */
	public static Bitmap decodeSaveFile(String filePath, BitmapFactory.Options options) {
		// An OutOfMemoryError becomes a null result with isOOM set instead of ending the worker
		// thread.
		Bitmap bitmap = null;
		synchronized (decodeBitmapLock) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (Exception ex) {
				return null;
			} catch (OutOfMemoryError e) {
				isOOM = true;
				return null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Called with inJustDecodeBounds set, so it normally returns null and only fills the sizes in
	 * options.
	 */
	public static Bitmap decodeFileSize(String filePath, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		synchronized (decodeBitmapLock) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (Exception ex) {
				VivaLog.e(LoadImageThread.class.getName(), ex.toString());
				return null;
			}
		}
		return bitmap;
	}
	/**
	 * Null entries are skipped, and an IOException from one stream is printed without stopping the
	 * rest.
	 */
	private static void closeStream(Closeable... s) {
		 for(Closeable closeable:s){
	           		
		        if(closeable != null){
		            try {
		                closeable.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
	        }
	}
	
	/**
	 * Shared by all threads; decodeSaveFile sets it on OutOfMemoryError, and createBitmap and
	 * LoadImageTask clear it.
	 */
	private static boolean isOOM;

}
