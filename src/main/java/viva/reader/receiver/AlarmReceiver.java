/*
 * Runs when its broadcast arrives and starts OdpService to fetch data, but only if the device has
 * a connection and DateUtil.isSameDate reports that the time stored under "latest_push_date" in
 * the default shared preferences is not on the same date as now. Each outcome is written to the
 * file log through FileUtil: no network, already pushed today, or service started. The receiver
 * only reads the stored time and never writes it.
 */
package viva.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import viva.reader.network.NetworkUtil;
import viva.reader.service.OdpService;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * 定时启动一次服务
 */
public class AlarmReceiver extends BroadcastReceiver{

	private final static String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		FileUtil.instance().writeOdpLog("odp timer", "odp time arrived");
		Log.d(TAG, "odp time arrived-------------------");
		// 判断是否有网络可用
		boolean netOk = NetworkUtil.isNetConnected(context);
		if (netOk) {
			FileUtil.instance().writeOdpLog("odp timer", "network ok!");
			Log.d(TAG, "network ok!-------------------");
			// 获取上次推送的时间
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// A missing key yields 0, so before any push has been recorded the check compares now
			// against time 0.
			long lastPush = prefs.getLong("latest_push_date", 0);
			if (!DateUtil.isSameDate(System.currentTimeMillis(), lastPush)){

				FileUtil.instance().writeOdpLog("odp timer", "lash push not today, trigger service to pull data.");
				Log.d(TAG, "lash push not today, trigger service to pull data.-------------------");
				// 有网络且上次执行到今天不是一天，立即触发服务
				Intent serviceIntent = new Intent(context, OdpService.class);
				context.startService(serviceIntent);
			}else{
				FileUtil.instance().writeOdpLog("odp timer", "today had pushed,do nothing!");
			}

		}else{
			FileUtil.instance().writeOdpLog("odp timer", "network fail!");
		}
	}

}
