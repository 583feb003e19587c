/*
 * Calls ODPManager.initODPClock with the receiving context each time this broadcast arrives, then
 * writes a "time set changed" line to the file log; no state is kept between calls.
 */
package viva.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import viva.reader.app.ODPManager;
import viva.reader.util.FileUtil;

/**
 * 系统时间被修改后重新设置定时器
 */
public class TimeSetChangedReceiver extends BroadcastReceiver{

	private final static String TAG = "TimeSetChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ODPManager.initODPClock(context);
		FileUtil.instance().writeOdpLog(TAG, "time set changed");
	}

}
