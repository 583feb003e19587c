package viva.reader.changdu;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import viva.reader.R;
import viva.reader.base.Constant;

public class AlarmService extends Service{

	public static String changDu = "viva_to_changdu";
	
	private ChangduBroadcastReceiver mChangduBroadcastReceiver = new ChangduBroadcastReceiver();
	private IconShowReceiver mIconShowReceiver = new IconShowReceiver();
	private PendingIntent mPendingIntent;
	private Handler mHandler = new Handler();
	private boolean mIsStartForeground = false;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			startForeground();
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter alarmFilter = new IntentFilter("viva.reader.changdu.time");
		registerReceiver(mChangduBroadcastReceiver, alarmFilter);
		IntentFilter showIconFilter = new IntentFilter("viva.reader.changdu.startforeground");
		registerReceiver(mIconShowReceiver, showIconFilter);
	}
	
	@Override
	public void onDestroy() {
		mIsStartForeground = false;
		stopForeground(true);
		unregisterReceiver(mChangduBroadcastReceiver);
		unregisterReceiver(mIconShowReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	private void setAlarm(){
		SharedPreferences sp = getSharedPreferences(Constant.set_xml, Context.MODE_PRIVATE);
		boolean isSetTime = sp.getBoolean(Constant.CHANGDU_SETTIME, false);
		if(isSetTime){
			int hour = sp.getInt(Constant.CHANGDU_SETTIME_HOUR, -1);
			int minute = sp.getInt(Constant.CHANGDU_SETTIME_MINITE, -1);
			Calendar calendar = Calendar.getInstance();
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nowMinute = calendar.get(Calendar.MINUTE);
			if (nowHour > hour) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			} else if (nowHour == hour && nowMinute >= minute) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			long time = calendar.getTimeInMillis();
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (mPendingIntent != null) {
				mgr.cancel(mPendingIntent);
			}
			mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("viva.reader.changdu.time"), 0);
			mgr.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, mPendingIntent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = getSharedPreferences(Constant.set_xml, Context.MODE_PRIVATE);
		boolean isSetTime = sp.getBoolean(Constant.CHANGDU_SETTIME, false);
		if(isSetTime){
			startForeground();
			setAlarm();
		}
		return START_STICKY;
	}
	
	private void startForeground() {
		Log.d("AlarmService", "checkStart()");
		mIsStartForeground = true;
		SharedPreferences sp = getSharedPreferences(Constant.set_xml, Context.MODE_PRIVATE);
		boolean isSetTime = sp.getBoolean(Constant.CHANGDU_SETTIME, false);
		if(isSetTime){
			int hour = sp.getInt(Constant.CHANGDU_SETTIME_HOUR, -1);
			int minute = sp.getInt(Constant.CHANGDU_SETTIME_MINITE, -1);
			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder listCompatBuilder = new NotificationCompat.Builder(getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setAutoCancel(false);
			listCompatBuilder.setWhen(0);
			listCompatBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			String title = getString(R.string.changdu_notify_title);
			String notifyHour = String.valueOf(hour);
			String notifyMinute = String.valueOf(minute);
			if(hour < 10){
				notifyHour = "0" + notifyHour;
			}
			if(minute < 10){
				notifyMinute = "0" + notifyMinute;
			}
			String content = getString(R.string.changdu_notify_content, notifyHour, notifyMinute);
			listCompatBuilder.setContentTitle(title).setContentText(content);
			Log.d("AlarmService", "go to changdu");
			Intent goToChangdu = ChangduActivity.getStartIntent(getApplicationContext());
			goToChangdu.setAction(changDu);
			PendingIntent startPending = PendingIntent.getActivity(getApplicationContext(), -1, goToChangdu, PendingIntent.FLAG_UPDATE_CURRENT);
			listCompatBuilder.setContentIntent(startPending);
			Notification notification = listCompatBuilder.build();
			notification.flags = Notification.FLAG_NO_CLEAR;
			mNM.notify(1, notification);
		}
	}
	
	private class ChangduBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			String packageName = context.getPackageName();
			List<RunningTaskInfo> list = am.getRunningTasks(2);
			boolean isTop = false;
			if(list != null && list.size() > 0){
				ComponentName cpn = list.get(0).baseActivity;
				String currentTopPackageName = cpn.getPackageName();
				if(currentTopPackageName.equals(packageName)){
					isTop = true;
				}
			}
			// 应用已在前台时不弹提醒
			if(isTop){
				return;
			}
			Intent toIntent = new Intent(AlarmService.this, AlarmActivity.class);
			toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AlarmService.this.startActivity(toIntent);
		}
		
	}
	
	private class IconShowReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean showicon = intent.getBooleanExtra("showicon", false);
			mIsStartForeground = showicon;
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 100);
		}
		
	}
	
	public static void checkStart(Context context){
		SharedPreferences sp = context.getSharedPreferences(Constant.set_xml, Context.MODE_PRIVATE);
		boolean isSetTime = sp.getBoolean(Constant.CHANGDU_SETTIME, false);
		if(isSetTime){
			int hour = sp.getInt(Constant.CHANGDU_SETTIME_HOUR, -1);
			int minute = sp.getInt(Constant.CHANGDU_SETTIME_MINITE, -1);
			if(hour > -1 && minute > -1){
				Context appContext = context.getApplicationContext();
				appContext.startService(new Intent(appContext, AlarmService.class));
			}
		}
	}

	public static void checkStop(Context context){
		Context appContext = context.getApplicationContext();
		appContext.stopService(new Intent(appContext, AlarmService.class));
	}
}
