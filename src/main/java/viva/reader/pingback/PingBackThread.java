/*
 * Turns home-screen messages into pingback records on this background looper. handleMessage maps
 * each known message code to a fixed PingBackBean and passes it to PingBackUtil.JsonToString,
 * together with the application context kept here.
 */
package viva.reader.pingback;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import viva.reader.app.PingBackConfig;

/**
 * Background thread behind PingBackConfig.mPingBackHandler: the home screens post channel
 * editor actions and channel taps to it, and it records them as pingbacks off the UI thread.
 */
public class PingBackThread extends HandlerThread implements Handler.Callback {
	private Context mContext;

	public PingBackThread(String name, Context context) {
		super(name);
		// Only the application context is kept, so no screen passed in is held for the thread's
		// life.
		mContext = context.getApplicationContext();
	}

	@Override
	public boolean handleMessage(Message msg) {
		PingBackBean bean;
		switch (msg.what) {
		case PingBackConfig.PINGPACK_DEL:
			bean = new PingBackBean("011080001", "", "01108", "01108");
			break;
		case PingBackConfig.PINGPACK_IDETED:
			bean = new PingBackBean("011080002", "", "01108", "01107");
			break;
		case PingBackConfig.PINGPACK_NOT_EDITED:
			bean = new PingBackBean("011080003", "", "01108", "01107");
			break;
		case PingBackConfig.PINGPACK_CLOSE:
			bean = new PingBackBean("011080004", "", "01108", "01107");
			break;
		case PingBackConfig.HOMEPAGE_ONITEMCLICK:
			bean = new PingBackBean("011070001", "", "01107", "01107");
			PingBackExtra extra = new PingBackExtra();
			// A null obj is stored as the text "null".
			extra.setMap("e44", String.valueOf(msg.obj));
			// arg1 and arg2 are joined with an underscore, e.g. arg1 3 and arg2 7 give "3_7".
			extra.setMap("e48", msg.arg1 + "_" + msg.arg2);
			bean.setJsonBeanExtra(extra);
			break;
		case PingBackConfig.PINGPACK_DISCOVERVIEW:
			bean = new PingBackBean("011080005", "", "01108", "");
			break;
		default:
			// Returning false tells the Handler the message was not consumed, so nothing is
			// recorded.
			return false;
		}
		PingBackUtil.JsonToString(bean, mContext);
		return true;
	}
}
