/*
 * Shows an update prompt built from an UpdateInfoModel passed in the launching intent, either as a
 * swipeable picture gallery with an install button or as a scrolling text message with cancel and
 * confirm buttons. Confirming hands an .apk URL to UpdateService or opens any other URL with
 * ACTION_VIEW, and type 1 models also call TabHome.tabHomeInstance.confirmExit after finishing.
 * Several dismiss paths add one to a per-version counter in the "update_preference" store unless
 * the screen was opened with from_me. The static isShowing flag is set in onCreate and cleared in
 * finish. A separate DownloadManager path stores the enqueued id under DL_ID in default
 * preferences, and queryDownloadStatus reads it back to launch the installer or remove a failed
 * download.
 */
package viva.reader.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.update.UpdateService;
import viva.reader.util.ImageDownloader;

/**
 * Activity for update ui
 */
public class UpdateActivity extends BaseFragmentActivity implements View.OnClickListener {
	private UpdateInfoModel model;
	private TextView mCurrentPage;
	private TextView mTotalPage;
	/**
	 * Number of gallery pages, 0 when the picture list is null or empty; PagerAdapter.getCount
	 * returns it, so it bounds every picList index the adapter uses.
	 */
	private int mTotalSize;
	/**
	 * Static so other code can check it: true from onCreate until finish runs.
	 */
	public static boolean isShowing = false;
	public static final int NORMAL_UPDATE = 0;
	public static final int FORCE_UPDATE = 1;
	public static final String SHAREPREFERENCE_UPDATE = "update_perenference";
	/**
	 * Data types chosen in onCreate: 2 selects the gallery layout and 1 the text layout; any other
	 * value leaves no content view set.
	 */
	public static final int UPDATE_TYPE_NOMAL = 1;
	public static final int UPDATE_TYPE_GALLERY = 2;
	/**
	 * Preference key holding the DownloadManager id; while it is present download() checks status
	 * instead of enqueueing again.
	 */
	private static final String DL_ID ="vivadownloadid";
	private SharedPreferences prefs ;
	/**
	 * Read from the "from_me" extra; when true, dismissals never write the per-version counter.
	 */
	private boolean isMeUpdate = false;
	private DownloadManager downloadManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.translucent);
		isShowing = true;
		VivaApplication.config.showUpdate = true;
		// getExtras() must be non-null here; a null model skips all layout setup.
		model = (UpdateInfoModel)getIntent().getExtras().getSerializable("updatemodel");
		isMeUpdate = getIntent().getBooleanExtra("from_me", false);
		downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (model != null) {
			if (model.getDataType() == UPDATE_TYPE_GALLERY) {
				setContentView(R.layout.update_new);
	            Button confrim = (Button) findViewById(R.id.update_new_install_button);
	            confrim.setOnClickListener(this);
	            ImageView cancel = (ImageView)findViewById(R.id.update_new_close);
	            cancel.setOnClickListener(this);
	            mCurrentPage = (TextView)findViewById(R.id.update_new_currentpage);
	  		    mTotalPage = (TextView)findViewById(R.id.update_new_totalpage);
				ViewPager pager = (ViewPager)findViewById(R.id.update_new_pager);
	  		  // The counter starts at "1" when pictures exist, e.g. three pictures show 1 and 3.
	  		  if (model == null || model.getPicList() == null || model.getPicList().isEmpty()) {
	                mCurrentPage.setText("0");
	                mTotalSize = 0;
	            } else {
	                mCurrentPage.setText("1");
	                mTotalSize = model.getPicList().size();
	            }
	  		  
	  		 mTotalPage.setText(mTotalSize+"");
				// The adapter reads mTotalSize, so it has to be set before the adapter is
				// attached.
				pager.setAdapter(new PagerAdapter());
				pager.setOnPageChangeListener(new PagerLisenter());
			} else if (model.getDataType() == UPDATE_TYPE_NOMAL) {
				setContentView(R.layout.update_old);
	            Button cancel = (Button) findViewById(R.id.update_old_cancel);
	            Button confrim = (Button) findViewById(R.id.update_old_comfirm);
	            cancel.setOnClickListener(this);
	            confrim.setOnClickListener(this);
	            TextView message = (TextView)findViewById(R.id.update_old_message);
		        message.setText(model.getMsg());
		        message.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}
	}
	 @Override
		public void finish() {
		  isShowing = false;
		  super.finish();
		}
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // Back is consumed so the prompt can only be left through its buttons.
	       if (keyCode == KeyEvent.KEYCODE_BACK) {
	          return true;
	       }
	        return super.onKeyDown(keyCode, event);
	    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.update_new_install_button : 
					// URLs ending in ".apk" are downloaded by UpdateService; any other URL, such
					// as a web page, goes to whatever handles ACTION_VIEW.
					if (model != null && !TextUtils.isEmpty(model.getUrl())) {
						if (model.getUrl().endsWith(".apk")) {
							UpdateService.startService(this, model.getUrl());
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(model.getUrl()));
							startActivity(intent);
						}
						// Type 1 finishes and then asks TabHome to exit with false; other types
						// only finish.
						if (model.getType() == 1) {
							finish();
							TabHome.tabHomeInstance.confirmExit("00010001", false);
						} else {
						    finish();
						}
					}
					break;
				case R.id.update_new_close : 
					// For type 0 the count stored under the version string is read with default 0
					// and incremented, so a second dismissal of one version stores 2; other types
					// finish and call confirmExit with true.
					if (model.getType() == 0) {
						SharedPreferences preference = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
				        SharedPreferences.Editor edit = preference.edit();
				        int count = preference.getInt(model.getVersion(), 0);
				        count++;
				        if (!isMeUpdate) {
				        	 edit.putInt(model.getVersion(), count);
						     edit.commit();
						}
				        finish();
					} else {
				        finish();
				        TabHome.tabHomeInstance.confirmExit("00010001", true);
					}
				    break;
				case R.id.update_old_cancel : 
					// Unlike the gallery close button, this counts the dismissal for every type,
					// still skipped when isMeUpdate.
					SharedPreferences preferenceCancel = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
			        SharedPreferences.Editor editCancel = preferenceCancel.edit();
			        int countCancel = preferenceCancel.getInt(model.getVersion(), 0);
			        countCancel++;
			        if (!isMeUpdate) {
			            editCancel.putInt(model.getVersion(), countCancel);
					    editCancel.commit();
			        }
			        finish();
					if (model.getType() == 1) {
					   finish();
					   TabHome.tabHomeInstance.confirmExit("00010001", true);
					} else {
					   finish();
					}
					break;
				case R.id.update_old_comfirm : 
					if (model != null && !TextUtils.isEmpty(model.getUrl())) {
						if (model.getUrl().endsWith(".apk")) {
							UpdateService.startService(this, model.getUrl());
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(model.getUrl()));
							startActivity(intent);
						}
						// Here the counter is bumped only for type 0 and only when a non-empty URL
						// was opened.
						if (model.getType() == 0) {
							SharedPreferences preference = getSharedPreferences("update_preference", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
					        SharedPreferences.Editor edit = preference.edit();
					        int count = preference.getInt(model.getVersion(), 0);
					        count++;
					        if (!isMeUpdate) {
					        	edit.putInt(model.getVersion(), count);
							    edit.commit();
					        }
						}
					}
					// Runs even when the URL was empty, so the dialog always closes.
					if (model.getType() == 1) {
					   finish();
					   TabHome.tabHomeInstance.confirmExit("00010001", false);
					} else {
					   finish();
					}
					break;
				default :break;
			}
		}
		class PagerLisenter implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based, so page 0 shows "1".
			mCurrentPage.setText(String.valueOf(position+1));
		}
		
	}
	
	/**
	 * Inflates one page per picture and loads its image through the shared ImageDownloader.
	 */
	class PagerAdapter extends android.support.v4.view.PagerAdapter {
		ImageDownloader downloader = ImageDownloader.instance();
		public PagerAdapter() {
			
		}
		@Override
		public int getCount() {
			return mTotalSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView = LayoutInflater.from(UpdateActivity.this).inflate(R.layout.update_pager_item, null);
			ImageView imageView = (ImageView)contentView.findViewById(R.id.update_pager_item_image);
				// position stays below mTotalSize, which equals the picture list size.
				downloader.download(model.getPicList().get(position), imageView,null,UpdateActivity.this);
			((ViewPager)container).addView(contentView);
			return contentView;
		}
		
	}
	/**
	 * Enqueues a single DownloadManager request and records its id; once DL_ID exists, later calls
	 * only query its status.
	 */
	private void download(String file) {
		if (!prefs.contains(DL_ID)) {
			// start download...
			Uri resource = Uri.parse(encodeGB(file));
			DownloadManager.Request request = new DownloadManager.Request(resource);
			// Allowed over Wi-Fi or mobile data but not while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
				request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file)));
				request.setVisibleInDownloadsUi(true);
				// Saved as viva.apk in the public download directory, the same path
				// queryDownloadStatus checks.
				request.setDestinationInExternalPublicDir("/download/", "viva.apk");
			request.setTitle(getText(R.string.app_name));
			// enqueue this request
			long id = downloadManager.enqueue(request);
			// The id is committed so queryDownloadStatus can filter on it later.
			prefs.edit().putLong(DL_ID, id).commit();
		} else { 
			// check status of the download
			UpdateActivity.queryDownloadStatus(this);
		}
	}
	
	public String encodeGB(String string)   
	{  
	     //转换为GB码  
	    String[] strArray = string.split("/"); 
	    for(int i=1; i<strArray.length; i++){
	    	 try  
	    	    {  
	    		 strArray[i] = URLEncoder.encode(strArray[i], "GB2312");  
	    	    }  
	    	    catch (UnsupportedEncodingException e)   
	    	    {  
	    	        // If the charset is unsupported, the segment is kept unencoded.
	    	        e.printStackTrace();  
	    	   }  
	    	 strArray[0] = strArray[0] + "/" + strArray[i];
	    }
	// URLEncoder writes spaces as '+', which are changed to %20 for the path.
	strArray[0] = strArray[0].replaceAll("\\+", "%20");
	   return strArray[0];  
	} 
	   public static void queryDownloadStatus(Context context) {
		    DownloadManager downloadManager =
		            (DownloadManager)context.getSystemService(DOWNLOAD_SERVICE);
		    DownloadManager.Query q = new DownloadManager.Query();
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		    // Falls back to id 0 when no download id has been stored.
		    q.setFilterById(prefs.getLong(DL_ID, 0));
		    Cursor cursor = downloadManager.query(q);
		    // An empty cursor means no matching download, so nothing happens.
		    if (cursor.moveToFirst()) {
		        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		        switch (status) {
		        case DownloadManager.STATUS_SUCCESSFUL:
		        	// Must match the destination set in download().
		        	String filePath = Environment.getExternalStoragePublicDirectory("/download") + "/viva.apk";
		            File apkFile = new File(filePath);
					if (apkFile.exists()) { // 判断文件是否存在
					    // 创建一个意图对象  来激发一个外部行为(安装程序)
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The package-archive MIME type routes the intent to the system installer.
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						context.startActivity(intent); // 启动安装界面
					}
		            break;
		        case DownloadManager.STATUS_PAUSED:
		        case DownloadManager.STATUS_PENDING:
		        // Downloads still in progress or paused are left alone.
		        case DownloadManager.STATUS_RUNNING:
		            break;
		        case DownloadManager.STATUS_FAILED:
		            // A failed download is removed from DownloadManager by its stored id.
		            downloadManager.remove(prefs.getLong(DL_ID, 0));
		            break;
		        }
		    }
		    // Reached on every path, so the cursor is always closed after the query.
		    cursor.close();
		}
}
