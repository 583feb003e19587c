/*
 * Posts a notification when a live-remind broadcast arrives. It reads the remind flag, the live
 * model and the live id from the intent. It builds a PendingIntent that opens the live detail page
 * and notifies under that id.
 */
package viva.reader.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import viva.reader.R;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.liveroom.bean.LiveInfoModel;

/**
 * 开播提醒：LiveRemindService 设置的闹钟到时，弹出通知栏消息，点击进入直播详情
 */
public class LiveRemindReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "live_remind";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean liveRemindState = intent.getBooleanExtra("liveRemindState", false);
		LiveInfoModel liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");
		// Nothing is shown unless the flag is true and a model was sent. A missing flag reads as
		// false.
		if (!liveRemindState || liveInfoModel == null) {
			return;
		}
		// 通知 id 与闹钟相同，同一直播的提醒只显示一条
		int id = intent.getIntExtra("liveId", 0);
		Intent jumpIntent = LiveDetailActivity.getIntentToLiveDetailActivity(context, liveInfoModel);
		jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The live id is also the request code. FLAG_UPDATE_CURRENT replaces the extras of an
		// earlier PendingIntent with the same id, so a tap opens the latest model.
		PendingIntent pi = PendingIntent.getActivity(context, id, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Creating an existing channel again on each
		// broadcast is allowed.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "直播提醒", NotificationManager.IMPORTANCE_HIGH));
		}
		// A null title becomes an empty text line rather than a missing one.
		String title = liveInfoModel.liveTitle == null ? "" : liveInfoModel.liveTitle;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentTitle("直播即将开始")
				.setContentText(title)
				.setContentIntent(pi)
				.setPriority(NotificationCompat.PRIORITY_MAX);
		manager.notify(id, builder.build());
	}
}
