/*
 * Each broadcast may clear Config.redDotKeep, then sets the dot from the intent, then adds the
 * selected counts from the shared Config into the badge text.
 */
package viva.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import viva.reader.Config;
import viva.reader.app.VivaApplication;

/**
 * Keeps a title bar's unread-message badge up to date on the "three view header" broadcast. The
 * kinds mask says which counts the badge adds up; the optional dot shows the Me red point.
 */
public class RedPointBR extends BroadcastReceiver {

	/**
	 * Bit flags that can be combined into the kinds mask; for example SYSTEM | COMMUNITY is 5 and
	 * adds the system and community counts but not topics.
	 */
	public static final int SYSTEM = 1;
	public static final int TOPIC = 2;
	public static final int COMMUNITY = 4;

	private final TextView mCountView;
	private final View mDotView;
	private final int mKinds;

	public RedPointBR(TextView countView, View dotView, int kinds) {
		mCountView = countView;
		mDotView = dotView;
		mKinds = kinds;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra(Config.FLAG_CLEAN_KEEP, false)) {
			Config.redDotKeep = false;
		}
		// Only intents that carry the key touch the dot, so other broadcasts leave it as it is.
		if (mDotView != null && intent.hasExtra("isNeedShowThreeViewRedPoint")) {
			boolean show = intent.getBooleanExtra("isNeedShowThreeViewRedPoint", false);
			mDotView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		// Without a count view only the dot is managed.
		if (mCountView == null) {
			return;
		}
		Config config = VivaApplication.config;
		int count = 0;
		if ((mKinds & SYSTEM) != 0) {
			count += config.getSysMsgCount();
		}
		if ((mKinds & TOPIC) != 0) {
			count += config.getTopicMsgCount();
		}
		if ((mKinds & COMMUNITY) != 0) {
			count += config.getCommunityMsgCount();
		}
		// A total of zero or less hides the badge.
		if (count <= 0) {
			mCountView.setVisibility(View.GONE);
			return;
		}
		mCountView.setVisibility(View.VISIBLE);
		// Pads one digit with spaces so the badge keeps a steady width: 7 gives " 7 ", 42 gives
		// "42" and 150 gives "99+".
		if (count <= 9) {
			mCountView.setText(" " + count + " ");
		} else if (count <= 99) {
			mCountView.setText("" + count);
		} else {
			mCountView.setText("99+");
		}
	}
}
