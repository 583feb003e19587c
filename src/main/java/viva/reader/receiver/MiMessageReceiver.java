/*
 * Receives MiPush messages, turns each message's extra map into a PushMessageModel and, by its
 * action code, builds an Intent for the video, article, picture or home list screen.
 * onReceiveMessage stores the pass-through flag in messageType before routing, and showNotify
 * reads it later, so both must run in that order for one delivery. Pass-through messages older
 * than two hours are dropped. Only notification-bar messages start an activity, while both kinds
 * record the push source.
 */
package viva.reader.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.PushMessageModel;

/**
 * 接收小米推送的消息及命令执行结果
 */
public class MiMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "MiMessageReceiver";
	/**
	 * Pass-through flag of the message being handled: 0 for notification-bar, 1 for pass-through.
	 * It is overwritten on each delivery.
	 */
	private int messageType;

	// 接收服务器推送的消息
	@Override
	public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
		Log.v(TAG, "MiMessageArrived" + miPushMessage.toString());
		messageType = miPushMessage.getPassThrough();
		PushMessageModel pushMessage = new PushMessageModel(miPushMessage.getExtra());
		long pushTime = pushMessage.getPushTime();
		long currentTimeMillis = System.currentTimeMillis();
		// Only pass-through messages get the age check; a notification-bar message is routed
		// whatever its push time.
		if (messageType==1&&!isNeedShowPushContent(pushTime,currentTimeMillis)) {
			// 如果为透传消息且时间超过两小时，则不显示
			return;
		}
		setPushMsgBranch(pushMessage,context);
	}

	private void setPushMsgBranch(PushMessageModel pushMessage, Context context){
//		passTrough = 0，表示通知栏消息
//		passTrough = 1，表示透传消息
		Intent jumpIntent;
		// Action codes: 0 video, 101 article, 102 picture set, 104 home list. Any other code
		// returns without building an intent or touching the push source.
		switch (pushMessage.getAction()) {
		case 0:
			//视频
			jumpIntent = VPlayerActivity.genIntent(context,pushMessage.getUrl(),"");
			// When genIntent gives null nothing is opened, but the push source is still recorded
			// below.
			if (jumpIntent!=null) {
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("content_open_from_push", true);
				showNotify(pushMessage, jumpIntent,context);
			}
			setPushSource(pushMessage);
			break;
		case 101:
				//文章
				jumpIntent = new Intent(context, ArticleActivity.class);
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// NEW_TASK is required because the intent is started from a receiver Context
				// rather than an Activity.
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("article_id", pushMessage.getUrl());
					int article_type = pushMessage.getStypeid();
					jumpIntent.putExtra("article_type", article_type);
					jumpIntent.putExtra("content_open_from_push", true);
					// A tag id of 0 means none, so "article_tagid" is only added for non-zero ids,
					// as a string.
					if(pushMessage.getTid()!= 0)
					{
						jumpIntent.putExtra("article_tagid",String.valueOf(pushMessage.getTid()));
					}
				setPushSource(pushMessage);
				showNotify(pushMessage,jumpIntent,context);
			break;
		case 102:
			// A non-zero tag id is passed to PictureActivity as a string; otherwise an empty
			// string is passed for the tag.
			if(pushMessage.getTid()!=0)
			{
				//组图通栏（进入组图通栏，如果有tagid就带回来）
				jumpIntent=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()),true,String.valueOf(pushMessage.getTid()));
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("content_open_from_push", true);
			}else{
				//组图正文
				jumpIntent=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()),true,"");
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("content_open_from_push", true);
			}
			setPushSource(pushMessage);
			showNotify(pushMessage,jumpIntent,context);
			break;
		case 104:
			//首页
			jumpIntent = ReflashListActivity.getIntentFromPush(context, 104,pushMessage.getUrl(),true,pushMessage.isChangduTime());
			jumpIntent.putExtra("content_open_from_push", true);
			setPushSource(pushMessage);
			showNotify(pushMessage,jumpIntent,context);
			break;
		default:
			return;
		}
	}

	/**
	 * Stores the model and the source code "2" in static fields of ArticleActivity and
	 * VPlayerActivity; each routed push overwrites the previous values.
	 */
	private void setPushSource(PushMessageModel pushMessage){
		ArticleActivity.pushMessage = pushMessage;
		VPlayerActivity.pushMessage = pushMessage;

		ArticleActivity.PUSH_SOURCE = "2";
		VPlayerActivity.PUSH_SOURCE = "2";

	}

	private void showNotify(PushMessageModel pushMessageModel, Intent jumpIntent,Context context) {
		// Only notification-bar messages (0) launch the screen. Pass-through messages that pass
		// the age check therefore just update the push source.
		if(messageType==0){
			context.startActivity(jumpIntent);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// First and second command arguments, or null when the list is missing or too short. They
		// are used as format arguments below: one for alias and topic results, two for
		// accept-time.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Result code 0 counts as success for every command; otherwise the failure string is
			// formatted with the reason.
			if (message.getResultCode() == 0L) {
				context.getString(R.string.register_success);
			} else {
				context.getString(R.string.register_fail);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				context.getString(R.string.set_alias_success, cmdArg1);
			} else {
				context.getString(R.string.set_alias_fail, message.getReason());
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				context.getString(R.string.unset_alias_success, cmdArg1);
			} else {
				context.getString(R.string.unset_alias_fail, message.getReason());
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				context.getString(R.string.subscribe_topic_success, cmdArg1);
			} else {
				context.getString(R.string.subscribe_topic_fail, message.getReason());
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				context.getString(R.string.unsubscribe_topic_success, cmdArg1);
			} else {
				context.getString(R.string.unsubscribe_topic_fail, message.getReason());
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
			} else {
				context.getString(R.string.set_accept_time_fail, message.getReason());
			}
		} else {
			message.getReason();
		}
	}

	/**
	 * 推送时间距当前小于两个小时才显示
	 */
	private boolean isNeedShowPushContent(long pushTime, long currentTime) {
		// The window is 2 hours = 7,200,000 ms, which fits in int arithmetic. Example: a push sent
		// at 10:00 and received at 11:59 is shown; at exactly 12:00 it is not, since the
		// comparison is strict.
		return pushTime + 1000 * 60 * 60 * 2 > currentTime ;
	}

}
