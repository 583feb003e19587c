/*
 * Buffers JSON event records in a running service and packs them into batches. Each batch is
 * wrapped with a device header and written as a gzip file in the ping-back directory, after which
 * PingBackService is started to upload them. Callers hand in records through addRecord, which
 * starts the service with one record per intent. onStartCommand adds the record to RecordPull and
 * packs once 100 records are held or the application's first-home-page flag is set. packRecord
 * moves the packed batches to a PBackPacker task, and onDestroy packs whatever is left when stop()
 * ends the service.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.NetHelper;

/**
 * log 服务
 */
public class PBackService extends Service {

	/**
	 * 记录 key
	 */
	private static final String KEY_RECORD = "record";

	/**
	 * 最大记录条数
	 */
	private static final int MAX_RECORD = 100;

	/**
	 * Created in onCreate, so it exists before any onStartCommand call adds to it.
	 */
	private RecordPull mRecord;

	public static void addRecord(Context context, String record) {
		if (TextUtils.isEmpty(record)) {
			return;
		}
		Intent intent = new Intent(context, PBackService.class);
		intent.putExtra(KEY_RECORD, record);
		context.startService(intent);
	}

	/**
	 * 停止服务，打包剩余的数据包
	 */
	public static void stop(Context context) {
		Intent intent = new Intent(context, PBackService.class);
		context.stopService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mRecord = new RecordPull();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent adds nothing and triggers no pack.
		if (intent != null) {//每次只添加一条记录 当记录条数达到100条及打包
			String record = intent.getStringExtra(KEY_RECORD);
			if (!TextUtils.isEmpty(record)) {
				mRecord.add(record);
			}
			boolean isFirstStartHomePage = VivaApplication.getInstance().isFirstStartHomePage;
			
			if (mRecord.getCount() >= MAX_RECORD || isFirstStartHomePage) {
				packRecord();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		packRecord();
	}

	private void packRecord() {
		mRecord.pack();
		if(mRecord.list != null && mRecord.list.size() > 0) {
			// The batches are copied before the shared list is cleared, so the background task
			// works on its own list while new packs start from empty. pack always adds one batch,
			// so packing with no records still sends a "[]" batch.
			List<String> pending = new ArrayList<String>(mRecord.list);
			mRecord.list.clear();
			new PBackPacker().execute(pending);
			//已经上传过数据则设置为false
			VivaApplication.getInstance().isFirstStartHomePage = false;
		}
	}

	//数据纪录
	static final class RecordPull {
		/**
		 * Records waiting for the next pack. mCount counts only records that parsed, because a
		 * string that is not a JSON object is dropped in add.
		 */
		private JSONArray mJSONArray;
		private int mCount;
		List<String> list;
		public RecordPull() {
			mCount = 0;
			mJSONArray = new JSONArray();
			list = new ArrayList<String>(); 
		}

		public void add(String record) {
			try {
				JSONObject recordJSONObj = new JSONObject(record);
				mJSONArray.put(recordJSONObj);
				mCount++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Turns the current array into one batch string and starts a new empty array, so 100 added
		 * records become a single "[...]" string in list.
		 */
		public void pack(){
			String json = mJSONArray.toString();
			list.add(json);
			mJSONArray = new JSONArray();
			mCount = 0;
		}

		public int getCount() {
			return mCount;
		}

	}

	class PBackPacker extends AsyncTask<List<String>, Void, Void> {

		@Override
		protected Void doInBackground(List<String>...params) {
			// Batches are handled from the head of the list, and each is removed after it is
			// processed, so the loop ends once the list is empty.
			while(params[0].size() > 0){
				// A batch whose JSON text contains both "records" and "011100007" is removed
				// without writing a file.
				String json = genJSON(params[0].get(0));
				// 过滤错误格式数据
				if(json != null && json.contains("records") && json.contains("011100007")){
					params[0].remove(0);		
					continue;
				}
				Log.d("pingback", json);
				if (!TextUtils.isEmpty(json)) {
					// Each batch gets its own file, named by the current time in milliseconds.
					String fileName = System.currentTimeMillis() + ".gzip";
					File file = new File(FileUtil.instance().getPingBackDir(), fileName);

					FileOutputStream fileOutputStream = null;
					GZIPOutputStream gzipOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(file);
						gzipOutputStream = new GZIPOutputStream(fileOutputStream);
						gzipOutputStream.write(json.getBytes());
						gzipOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (gzipOutputStream != null) {
							try {
								// Closing the gzip stream finishes the compressed data and also
								// closes the file stream beneath it.
								gzipOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(params!= null && params[0] != null && params[0].size() > 0)
					params[0].remove(0);
				if(params[0].size() == 0)
					break;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// 上传
			Intent intent = new Intent(PBackService.this, PingBackService.class);
			// The upload starts once, after every batch in this task has been handled.
			PBackService.this.startService(intent);
		};

		/**
		 * Returns null if the batch string is not a JSON array.
		 */
		String genJSON(String recordsString) {
			JSONObject resultJSON = new JSONObject();
			try {
				resultJSON.put("header", genHeader());
				resultJSON.put("records", new JSONArray(recordsString));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return resultJSON.toString();
		}

		JSONObject genHeader() {
			JSONObject headerJSON = new JSONObject();
			try {
				// h1= 客户端渠道
				headerJSON.put("h1", VivaApplication.sChannel);
				// h2= 设备型号
				headerJSON.put("h2", Build.MODEL);
				// h3= 屏幕分辨率
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Width, height and density are joined by x, for example 1080x1920x3.0.
				headerJSON.put("h3", dm.widthPixels+"x"+dm.heightPixels+"x"+dm.density);
				// h4= 操作系统版本
				headerJSON.put("h4", android.os.Build.VERSION.RELEASE);
				// h5= 客户端版本号
				headerJSON.put("h5", VivaApplication.sVersion);
				// h8= 平台
				headerJSON.put("h8", "android");
				// h7= 客户端注册帐号
				headerJSON.put("h7", Login.getLoginId(PBackService.this));
				// h9= 客户端硬件手机标识
				headerJSON.put("h9", DeviceUtil.getIMEI(PBackService.this));
				// h10= 流水号
				headerJSON.put("h10", "03");
				// h11= 客户端网络状态
				headerJSON.put("h11", NetHelper.getNetType(PBackService.this));
				// h12= 纬度，经度。不能取的时候传入-1，-1
				double latitude = -1;
				double longitude = -1;
				Location location = VivaApplication.getsLocation();
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
				// With no known location both values stay -1, giving "-1.0,-1.0" because doubles
				// print with a decimal.
				headerJSON.put("h12", latitude + "," + longitude);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return headerJSON;
		}

	}
}
