/*
 * Registers comma-separated channel names as JPush tags through one shared instance. setTags
 * validates every name, keeps the context for later calls, and posts the tag set to a Handler. The
 * Handler passes the set to JPushInterface.setTags with a callback. A timeout result is re-posted
 * to the same Handler after a minute while the network is up.
 */
package viva.reader.meta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

import viva.reader.util.JPushUtil;
import viva.reader.util.Log;

public class PushSet {
	private static final String TAG = PushSet.class.getSimpleName();

	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Created during class initialization, so the Handler below binds to the Looper of whichever
	 * thread first touches PushSet; that thread must have a Looper.
	 */
	private static PushSet instance = new PushSet();
	private Context context;

	/**
	 * A channel equal to this value only changes the log label and is otherwise handled like any
	 * other.
	 */
	String ONLY_TEST_CHANNELS = "CSTSA2480800100";

	private static final int CODE_SUCCESS = 0;
	private static final int CODE_TIMEOUT = 6002;

	public static PushSet getInstance() {
		return instance;
	}

	public void setTags(Context context, String channel) {
		this.context = context;
		String logStr = "push-tags:" + channel;
		if (ONLY_TEST_CHANNELS.equals(channel))
			logStr = "ONLY_TEST_CHANNELS：" + channel;
		Log.d(TAG, logStr);
		if (TextUtils.isEmpty(channel)) {
			String info = "jpush-tag can't be empty";
			Log.d(TAG, info);
			return;
		}
		// Splitting "a,b,a" yields the set {a, b} in first-seen order, provided each item
		// validates. A single invalid item returns early, and no tags are sent.
		String[] sArray = channel.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		boolean isValidTagAndAlias = false;
		for (String sTagItme : sArray) {
			isValidTagAndAlias = JPushUtil.isValidTagAndAlias(sTagItme);
			if (!isValidTagAndAlias) {
				String info = "jpush-tag format is wrong:" + sTagItme;
				Log.d(TAG, info);
				return;
			}
			tagSet.add(sTagItme);
		}

		// 调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case CODE_SUCCESS:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);

				break;

			case CODE_TIMEOUT:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// Retries reuse the tags reported back by the SDK and the context saved by the
				// latest setTags call; the delay is 1000 * 60 = 60000 ms.
				if (JPushUtil.isConnected(context)) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.d(TAG, logs);
			}
		}

	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// Skips the call when setTags has never stored a context or the message carries no
				// set.
				if (context == null || (Set<String>) msg.obj == null || mTagsCallback == null) {
					break;
				}
				JPushInterface.setTags(context, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

}
