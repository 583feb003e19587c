/*
 * Handles JPush broadcasts. The registration id, notification and connection events are only
 * logged, while a custom message is handed to an AsyncTask's doInBackground for processing. That
 * path checks the "key_push_able" setting, parses the extra JSON into a PushMessageModel, drops
 * pushes older than two hours, and routes by action code to an Intent for the video, article,
 * picture or home screen. showNotify then posts a notification whose tap launches that Intent,
 * with a large picture when one can be fetched on Wi-Fi. Routed pushes also publish the model
 * through static fields of ArticleActivity and VPlayerActivity.
 */
package viva.reader.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.PushMessageModel;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.JPushUtil;
import viva.reader.util.Log;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";
	/**
	 * Captured once per receiver instance. It is compared in showNotify because BigPictureStyle
	 * needs API 16 or higher.
	 */
	private int sysVersion = Build.VERSION.SDK_INT;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Processing, including the possible image download in showNotify, runs in
			// doInBackground rather than in onReceive itself.
			AppUtil.startTask(new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					processCustomMessage(context, bundle);
					return null;
				}
			}, new Void[0]);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}else if (JPushInterface.EXTRA_NOTIFICATION_TITLE.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		// Pushes are on unless "key_push_able" in the "viva_setting.xml" preferences has been set
		// to false.
		SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		boolean result = sp.getBoolean("key_push_able", true);
		if (!result) {
			return;
		}
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		PushMessageModel pushMessage = getPushMessageModel(message, extra);
		// A null model means the extra was empty, not valid JSON, or an empty object; such
		// messages are dropped.
		if (null == pushMessage) {
			return;
		}
		long pushTime = pushMessage.getPushTime();
		long currentTimeMillis = System.currentTimeMillis();
		// There is no pass-through check on this path: every custom message within the window goes
		// on to a notification.
		if (!isNeedShowPushContent(pushTime,currentTimeMillis)) {
			// 如果推送时间超过两小时，则不显示
			return;
		}
		setPushMsgBranch(pushMessage, context);
	}

	/**
	 * Returns null unless the extra is a non-empty JSON object. The model is built from that JSON
	 * and gets the plain message text attached, which showNotify uses as the content text.
	 */
	private PushMessageModel getPushMessageModel(String msg, String extra) {
		PushMessageModel pushMessage = null;
		try {
			if (!JPushUtil.isEmpty(extra)) {
				JSONObject extraJson = new JSONObject(extra);
				if (extraJson.length() > 0) {
					pushMessage = new PushMessageModel(extraJson);
					pushMessage.setMessage(msg);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, "JSONException:" + e);
		}
		return pushMessage;
	}

	private void setPushMsgBranch(PushMessageModel pushMessage, Context context){
		Intent jumpIntent;
		// Same action codes as the MiPush path (0 video, 101 article, 102 picture set, 104 home
		// list); other codes post nothing. CLEAR_TOP and NEW_TASK are only added for articles and
		// pictures, and only when VivaApplication.isRunning is false. The video and home cases add
		// no flags.
		switch (pushMessage.getAction()) {
			case 0:
				//视频
				jumpIntent = VPlayerActivity.genIntent(context,pushMessage.getUrl(),"");
				if(jumpIntent != null){
					jumpIntent.putExtra("content_open_from_push", true);
					showNotify(pushMessage, jumpIntent,context);
				}
				// Recorded even when genIntent gave null and no notification was posted.
				setPushSource(pushMessage);
				break;
			case 101:
					//文章
					jumpIntent = new Intent(context, ArticleActivity.class);
					if(!VivaApplication.isRunning){
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					jumpIntent.putExtra("article_id", pushMessage.getUrl());
					jumpIntent.putExtra("article_type", pushMessage.getStypeid());
					if(pushMessage.getTid()!= 0)
					{
						jumpIntent.putExtra("article_tagid",String.valueOf(pushMessage.getTid()));
					}
					jumpIntent.putExtra("content_open_from_push", true);
					setPushSource(pushMessage);
					showNotify(pushMessage,jumpIntent,context);
				break;
			case 102:
				if(pushMessage.getTid()!= 0)
				{
					//组图通栏（进入组图通栏，如果有tagid就带回来）
					jumpIntent=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()),true,String.valueOf(pushMessage.getTid()));
					if(!VivaApplication.isRunning){
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					jumpIntent.putExtra("content_open_from_push", true);
					setPushSource(pushMessage);
					showNotify(pushMessage,jumpIntent,context);
				}else{
					//组图正文
					jumpIntent=PictureActivity.genIntent(context,pushMessage.getUrl(),String.valueOf(pushMessage.getStypeid()),true,"");
					if(!VivaApplication.isRunning){
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					jumpIntent.putExtra("content_open_from_push", true);
					setPushSource(pushMessage);
					showNotify(pushMessage,jumpIntent,context);
				}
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

	private void setPushSource(PushMessageModel pushMessage){
		ArticleActivity.pushMessage = pushMessage;
		VPlayerActivity.pushMessage = pushMessage;

		ArticleActivity.PUSH_SOURCE = "2";
		VPlayerActivity.PUSH_SOURCE = "2";

	}

	@SuppressLint("NewApi")
	private void showNotify(PushMessageModel pushMessageModel, Intent jumpIntent,Context context){
		// The big picture is used only on Wi-Fi, on SDK 16 or newer, and when the image check
		// passes and a bitmap downloads. In every other case style is null and setStyle(null)
		// yields a plain text notification.
		NotificationCompat.BigPictureStyle style= new NotificationCompat.BigPictureStyle();

		// 仅在WiFi下且图片可下载时显示大图
		if(NetworkUtil.isWifiConnected(context)&&pushMessageModel.getImage()!=""&&sysVersion > 15 && returnBitMap(pushMessageModel.getImage())!=null){
			style.bigPicture(returnBitMap(pushMessageModel.getImage()));
		}else{
			style = null;
		}
		
		NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setContentTitle(pushMessageModel.getTitle())
		.setStyle(style)
		.setContentText(pushMessageModel.getMessage())
		.setPriority(NotificationCompat.PRIORITY_MAX);
		// The model's id, or 0 if getId throws NumberFormatException, serves as both the
		// PendingIntent request code and the notification id. Pushes with the same id therefore
		// replace one notification, and FLAG_UPDATE_CURRENT swaps in the newer Intent's extras.
		// Example: two pushes with id 5 show one notification that opens the second target, while
		// ids 5 and 6 give two entries.
		int id = 0;
		try {
		    id = pushMessageModel.getId();
		} catch (NumberFormatException e) {
		}
		PendingIntent pi = PendingIntent.getActivity(context, id, jumpIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		
		    Notification notification = builder.build();
		    manager.notify(id, notification);
	}
	
	/**
	 * Downloads and decodes the image at url over HttpURLConnection. This is blocking network I/O,
	 * so it must stay off the main thread; here it is reached from doInBackground. Returns null
	 * for a malformed URL, a missing file or any I/O error, and decodeStream also gives null when
	 * the bytes are not an image.
	 */
	public Bitmap returnBitMap(String url){
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

	/**
	 * 推送时间距当前小于两个小时才显示
	 */
	private boolean isNeedShowPushContent(long pushTime, long currentTime) {
		// Same two-hour rule as in MiMessageReceiver: 7,200,000 ms with a strict comparison, so a
		// push exactly two hours old is dropped.
		return pushTime + 1000 * 60 * 60 * 2 > currentTime ;
	}

}
