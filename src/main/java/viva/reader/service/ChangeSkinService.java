/*
 * Decides on each start whether the downloaded skin may be shown, and records the answer through
 * SharedPreferencesUtil.setIsChange. With a network, HttpTaskSkin asks the server for the skin
 * list and compares its first entry with the stored record under the key skinname. It then either
 * sets the flag from the local files or starts ChangeSkinDownTask, whose extractor later stops
 * this service. Without a network, onStart checks the stored record's time window and the skin
 * images, then stops the service. The record is the single string url_start_end, written by
 * HttpTaskSkin and parsed by splitting on its last two underscores.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.reader.meta.SkinListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;

public class ChangeSkinService extends Service {

	private String url;
	private static final String fileZip = "lifetime";
	/**
	 * Static and computed once, when the class loads; skinFile is the folder that
	 * ChangeSkinDownTask unpacks into and that getPic checks.
	 */
	static String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    static String skinFile = sdCardRoot + "/" + fileZip + "/skin";
	/**
	 * Key under which FileUtil keeps the url_start_end record.
	 */
	public static String skinName = "skinname";
	private final static String TAG = "ChangeSkinService";
	/**
	 * Stored window start and end in milliseconds, parsed from the record in HttpTaskSkin and
	 * compared with System.currentTimeMillis.
	 */
	private long localstartTime;
	private long localendTime;
	private String localSkinUrl = "";
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
	private HttpTaskSkin httpTask;
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		// Cleared first, so any branch that does not set it to true leaves the flag off.
		SharedPreferencesUtil.setIsChange(this, false);
		if (NetworkUtil.isNetConnected(this)) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
			// reply acts.
			if(httpTask != null)httpTask.cancel(true);//task存在则取消
			httpTask = new HttpTaskSkin();
			AppUtil.startTask(httpTask, new Void[0]);
		} else {
			String result = "";
			long startTime = 0;
			long endTime = 0;
			String sdCardRoot;
		    sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		    File dfile = new File(sdCardRoot + "/lifetime/skin");
		    long currentTime = System.currentTimeMillis();
			try {                                                                           
				if (FileUtil.instance().getChangeUrlXml(skinName) != null ) {
					String changeUrlXmlString = FileUtil.instance().getChangeUrlXml(skinName);
					int endSep = changeUrlXmlString.lastIndexOf('_');
					int startSep = changeUrlXmlString.lastIndexOf('_', endSep - 1);
					result = changeUrlXmlString.substring(0, startSep);
					startTime = Long.parseLong(changeUrlXmlString.substring(startSep + 1, endSep));
					endTime = Long.parseLong(changeUrlXmlString.substring(endSep + 1));
				}
			} catch (Exception e1) {
				Log.e("changeSkin", "skinNameException");
			}
			//时间
			if (!result.equals("") && (currentTime >= startTime && currentTime <= endTime)) {
				//判断皮肤目录是不是已经存在
				if (dfile.exists()) {
					//图片是否齐全
					if (getPic()) {
						// Reached only when start ≤ now ≤ end and all images are present. If the
						// record's URL was read but a time failed to parse, start and end stay 0,
						// so the window test fails.
						SharedPreferencesUtil.setIsChange(this, true);
					} else {
						SharedPreferencesUtil.setIsChange(this, false);
					}
				} else {
					SharedPreferencesUtil.setIsChange(this, false);
				}
			}
			// Offline runs end here; online runs stop in HttpTaskSkin or, after a download, in
			// ChangeSkinDownTask's extractor.
			this.stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class HttpTaskSkin extends AsyncTask<Void, Void, Result<SkinListModel>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Result<SkinListModel> doInBackground(Void... params) {
			HttpHelper helper = new HttpHelper();
			return helper.changeSkin();
		}

		@Override
		protected void onPostExecute(Result<SkinListModel> result) {
			// Only code 0 with data counts. Anything else clears the flag and stops the service,
			// while an empty skin list only stops it.
			if (result.getCode() == 0 && result.getData() != null) {
				if (result.getData().getSkinList().size()>0) {
					// Only the first skin in the list is used; its URL and times become the record
					// saved below.
					url = result.getData().getSkinList().get(0).getFilePath();
					long startTimeLong = result.getData().getSkinList().get(0).getRealStartTime();
					long endTimeLong = result.getData().getSkinList().get(0).getRealEndTime();
					String startTime = String.valueOf(startTimeLong);
					String endTime = String.valueOf(endTimeLong);
					long currentTime = System.currentTimeMillis();
					// The fields keep earlier values when no record exists; localSkinUrl starts as
					// an empty string, so with no record a non-empty URL counts as changed.
					if (FileUtil.instance().getChangeUrlXml(skinName) != null) {
						String changeUrlXmlString = FileUtil.instance().getChangeUrlXml(skinName);
						int endSep = changeUrlXmlString.lastIndexOf('_');
						int startSep = changeUrlXmlString.lastIndexOf('_', endSep - 1);
						localSkinUrl = changeUrlXmlString.substring(0, startSep);
						localstartTime = Long.parseLong(changeUrlXmlString.substring(startSep + 1, endSep));
						localendTime = Long.parseLong(changeUrlXmlString.substring(endSep + 1));
					}
					if(localSkinUrl.equals(url)){//如果地址没有发生变化
						// The window compared here is the stored one, not the server's new times;
						// outside it the skin is downloaded again.
						if (currentTime >= localstartTime && currentTime <= localendTime) {//time changes skin statusbar
							File dfile = new File(skinFile);
							if (dfile.exists()) {//文件是否存在
								if (getPic()) {
									SharedPreferencesUtil.setIsChange(ChangeSkinService.this, true);
									// This is the only path where this task stops the service
									// itself; each download path leaves it running until
									// ChangeSkinDownTask's extractor stops it.
									ChangeSkinService.this.stopSelf();
								} else {
									//download
								    new ChangeSkinDownTask(url, sdCardRoot + "/" + fileZip, ChangeSkinService.this).execute();
								}
							} else {
								//download
							    new ChangeSkinDownTask(url, sdCardRoot + "/" + fileZip, ChangeSkinService.this).execute();
							}
						} else {
							new ChangeSkinDownTask(url, sdCardRoot + "/" + fileZip, ChangeSkinService.this).execute();
						}
					}else{//地址发生了变化.直接执行下载方法
						new ChangeSkinDownTask(url, sdCardRoot + "/" + fileZip, ChangeSkinService.this).execute();
					}
					// Saved on every non-empty reply, even right after a download starts, so the
					// next start compares against this URL and window.
					FileUtil.instance().saveChangeUrlXml(skinName, url + "_" + startTime + "_" + endTime);
				} else {
					ChangeSkinService.this.stopSelf();
				}
			} else {
				SharedPreferencesUtil.setIsChange(ChangeSkinService.this, false);
				ChangeSkinService.this.stopSelf();
			}

		}

	}

	/**
	 * Returns true only when all 26 images exist as regular files in skinFile: for each of 1 to 6
	 * the cw, w, b and cb variants, plus 0b and 0w. Called here and by ChangeSkinDownTask's
	 * extractor after unpacking.
	 */
	public static boolean getPic(){
		File cw1 = new File(skinFile,"1cw.png");
		File cw2 = new File(skinFile,"2cw.png");
		File cw3 = new File(skinFile,"3cw.png");
		File cw4 = new File(skinFile,"4cw.png");
		File cw5 = new File(skinFile,"5cw.png");
		File cw6 = new File(skinFile,"6cw.png");

		File w1 = new File(skinFile,"1w.png");
		File w2 = new File(skinFile,"2w.png");
		File w3 = new File(skinFile,"3w.png");
		File w4 = new File(skinFile,"4w.png");
		File w5 = new File(skinFile,"5w.png");
		File w6 = new File(skinFile,"6w.png");

		File b1 = new File(skinFile,"1b.png");
		File b2 = new File(skinFile,"2b.png");
		File b3 = new File(skinFile,"3b.png");
		File b4 = new File(skinFile,"4b.png");
		File b5 = new File(skinFile,"5b.png");
		File b6 = new File(skinFile,"6b.png");

		File cb1 = new File(skinFile,"1cb.png");
		File cb2 = new File(skinFile,"2cb.png");
		File cb3 = new File(skinFile,"3cb.png");
		File cb4 = new File(skinFile,"4cb.png");
		File cb5 = new File(skinFile,"5cb.png");
		File cb6 = new File(skinFile,"6cb.png");
		//左右边缘
		File b0 = new File(skinFile,"0b.png");
		File w0 = new File(skinFile,"0w.png");

		if (
		cw1.isFile() &&
		cw2.isFile() &&
		cw3.isFile() &&
		cw4.isFile() &&
		cw5.isFile() &&
		cw6.isFile() &&
		w1.isFile() &&
		w2.isFile() &&
		w3.isFile() &&
		w4.isFile() &&
		w5.isFile() &&
		w6.isFile() &&
		b1.isFile() &&
		b2.isFile() &&
		b3.isFile() &&
		b4.isFile() &&
		b5.isFile() &&
		b6.isFile() &&
		cb1.isFile() &&
		cb2.isFile() &&
		cb3.isFile() &&
		cb4.isFile() &&
		cb5.isFile() &&
		cb6.isFile() &&
		b0.isFile() &&
		w0.isFile()
		
		) {
			return true;
			}
		else{
			return false;	
			}

	}
}
