/*
 * Fetches the hot-article list at most once per day, only after 19:00 and only when push
 * notifications are enabled, and turns its items into system notifications. onHandleIntent runs on
 * the IntentService worker thread. It checks the setting, the time window and the stored last-push
 * time, then requests the hot articles. It saves the response to the database, records the push
 * time and walks every block and item. Items with action 0, 101, 102 or 104 are mapped to an
 * activity intent and handed to showNotify, which tags the intent with ACTION_ODP_VIEW and posts a
 * notification keyed by the item id.
 */
package viva.reader.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.fragment.me.HotArticleFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

public class OdpService extends IntentService {
	private static final String TAG = "OdpService";
	public static final String KEY_LATEST_PUSH_DATE = "latest_push_date";
	/**
	 * 只处理类型为 0，101，102，104 的数据
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.d(TAG, "onHandleIntent-----------------");
		
		if (!SettingFragment.isPushNotification(OdpService.this)) {
			return;
		}
		
		//晚七点之前不给服务访问
		Calendar limitCalendar = Calendar.getInstance();
		// The limit is 19:00:00 today. If DateUtil.compareTime gives 0 or less for the current
		// time against it, the service exits, so a run at 18:30 does nothing and one at 19:05 goes
		// on.
		limitCalendar.set(Calendar.HOUR_OF_DAY, 19);
		limitCalendar.set(Calendar.MINUTE, 0);
		limitCalendar.set(Calendar.SECOND, 0);
		long curTime = System.currentTimeMillis();
		int curTimeCompedTolimitCalendarTime = DateUtil.compareTime(curTime, limitCalendar.getTimeInMillis());
		if(curTimeCompedTolimitCalendarTime <= 0)
		{
			Log.d(TAG, "不在推送服务时间段-----------------");
			return;
		}
		Log.d(TAG, "在推送服务时间段-----------------");
		//判断当日是否已经推送过一次
		long latestTime = PreferenceManager.getDefaultSharedPreferences(OdpService.this)
				.getLong(KEY_LATEST_PUSH_DATE, 0);
		// With no stored value the default 0 is compared, so the very first run is not treated as
		// the same day.
		boolean isSameDay = DateUtil.isSameDate(curTime, latestTime);
		//相同的推送
		if(isSameDay)
			return;
		Log.d(TAG, "服务开启，去后台取数据");
		FileUtil.instance().writeOdpLog("ODP", "load odp data");
		HttpHelper httpHelper = new HttpHelper();
		Result<TopicInfo> response = httpHelper.getHotArticle(null);
		if (response != null && response.getCode() == 0) {
            // 保存最新列表和更新提示数到数据库。
			HotArticleFragment.addHotArticleToDB(response, this);
			// The push time is stored only after a successful response, so a failed request leaves
			// the day open and a later intent tries again. The time is stored before any
			// notification is built.
			PreferenceManager.getDefaultSharedPreferences(OdpService.this).edit().
			putLong(KEY_LATEST_PUSH_DATE, System.currentTimeMillis()).commit();
			
			//当日自后台获取的后进行判断
			TopicInfo info = response.getData();
			ArrayList<TopicBlock> topicBlockList = info.getTopicBlockList();
			if (topicBlockList != null) {
				for (int i = 0; i < topicBlockList.size(); i++) {
					TopicBlock topicBlock = topicBlockList.get(i);
					if (topicBlock != null) {
						List<TopicItem> itemList = topicBlock.getTopicItems();
						if(itemList != null){
							for (int j = 0; j < itemList.size(); j++) {
								TopicItem item = itemList.get(j);
								int action = item.getAction();
								switch (action) {
								case 0:
									// Unlike the other cases, the video case skips the
									// notification when genIntent returns null.
									Intent intentV = VPlayerActivity.genIntent(OdpService.this, item.getUrl(), "");
									if(intentV != null)
										showNotify(item, intentV);
									break;
								case 101:						
									Intent intentNews = genIntentNews(item);
									showNotify(item, intentNews);
									break;
								case 102:
									Intent intentA = PictureActivity.genIntent(OdpService.this, item.getUrl(), String.valueOf(item.getStypeid()), true, "");
									showNotify(item, intentA);
									break;
								case 104:
									Intent intentB = ReflashListActivity.getIntent(OdpService.this, 104, item.getUrl(), true);
									showNotify(item, intentB);
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
		} else {
			FileUtil.instance().writeOdpLog("ODP", "load odp data error");
		}
	}
	
	/**
	 * Opens the article screen, passing the item url as the article id and its stypeid as the
	 * article type.
	 */
	private Intent genIntentNews(TopicItem topicitem){
		Intent intent = new Intent(OdpService.this, ArticleActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("article_id", topicitem.getUrl());
		intent.putExtra("article_type", topicitem.getStypeid());
		return intent;
	}
	
	/**
	 * Posts a sample notification with a fixed title and text through showNotifyTest. The caller's
	 * context is used for the notification manager and the pending intent.
	 */
	public void testNotyfy(Context context){
		Intent intentData = new Intent(context,ArticleActivity.class);
		TopicItem item = new TopicItem();
		item.setTitle("大家好。。。。");
		item.setDesc("详细描述....详细描述..详细描述..详细描述.详细描述详细描述详细描述详细描述详细描述详细描述详细描述详细描述详细描述");
		showNotifyTest(item, intentData, context);
	}
	
	private void showNotifyTest(TopicItem item, Intent intentData, Context context) {
		
		intentData.setAction(ACTION_ODP_VIEW);
		
		NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(OdpService.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(item.getTitle())
				.setContentText(item.getDesc())
				.setPriority(NotificationCompat.PRIORITY_MAX);
		int objTId = 0;
		try {
			objTId = Integer.valueOf(item.getId());
		} catch (NumberFormatException e) {
		}
		
		builder.setContentIntent(PendingIntent.getActivity(context, objTId, intentData, PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(objTId, builder.build());
	}

	private void showNotify(TopicItem item, Intent intentData) {
		intentData.setAction(ACTION_ODP_VIEW);
		
		NotificationManager manager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(OdpService.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(item.getTitle())
				.setContentText(item.getDesc())
				.setPriority(NotificationCompat.PRIORITY_MAX);
		// The item id becomes both the PendingIntent request code and the notification id, and an
		// id that does not parse falls back to 0. Items with equal ids, such as two non-numeric
		// ids that both map to 0, share one notification slot, and FLAG_UPDATE_CURRENT makes the
		// later item's intent replace the earlier one.
		int objTId = 0;
		try {
			objTId = Integer.valueOf(item.getId());
		} catch (NumberFormatException e) {
		}
		
		builder.setContentIntent(PendingIntent.getActivity(OdpService.this, objTId, intentData, PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(objTId, builder.build());
	}

	public OdpService() {
		// The name labels the IntentService worker thread.
		super("odp-service");
	}

	public static final String KEY_ODP_DEST = "key_odp_dest";
	public static final int ODP_DEST_DEFAULT = 1;
	public static final int ODP_DEST_CHANNEL = 2;
	public static final int ODP_DEST_MYORDER = 3;//订阅推送
	public static final String KEY_ODP_ITEM_ID = "key_odp_item_id";

	/**
	 * Set as the action of every notification intent built by showNotify and showNotifyTest.
	 */
	public static final String ACTION_ODP_VIEW = "viva.intent.action.odp_view";
	public static final String KEY_ODP_DATA = "odp_data";

}
