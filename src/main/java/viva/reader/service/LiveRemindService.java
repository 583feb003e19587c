/*
 * Schedules or cancels a wake-up alarm that broadcasts a live-show reminder to LiveRemindReceiver.
 * Each start reads the live id, remind state, start time and LiveInfoModel from the intent and
 * builds a broadcast PendingIntent keyed by the id. It then either sets the alarm shortly before
 * the start time or cancels it.
 */
package viva.reader.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.receiver.LiveRemindReceiver;

/**
 * @description 操作闹钟：到时往系统发送直播提醒广播
 */
public class LiveRemindService extends Service{

    private AlarmManager manager;
    private int id = -1;
    private boolean liveRemindState;
    private long liveTime ;
    private LiveInfoModel liveInfoModel;
    /**
     * 300,000 ms minus 5,000 ms gives 295,000 ms, so the alarm fires 4 minutes 55 seconds before
     * liveTime; a liveTime of 1,000,000 rings at 705,000.
     */
    private final static long FIVE_MINNUTE = 5*60*1000-5000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化闹钟管理器
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /**
         * 获取关注状态intent.getBooleanExtra(liveRemindState, false)
         * 获取倒计时时间intent.getLongExtra(liveTime,0)
         * 获取直播id intent.getStringExtra(liveId)
         * 获取一系列直播信息实体类——需要转入广播类中以便弹出通知栏消息 intent.getSerializableExtra("liveInfoModel")
         */
        // A sticky restart after the process was killed brings no intent; the alarms set
        // before are still held by the AlarmManager.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // liveId arrives as a string and must parse as a decimal int, or parseInt throws. It also
        // becomes the PendingIntent request code, so each live show gets its own alarm.
        id = Integer.parseInt(intent.getStringExtra("liveId"));
        liveRemindState = intent.getBooleanExtra("liveRemindState", false);
        // Treated as wall-clock milliseconds, since the alarm uses RTC_WAKEUP; a missing extra
        // gives 0.
        liveTime = intent.getLongExtra("liveTime", 0);
        liveInfoModel = (LiveInfoModel) intent.getSerializableExtra("liveInfoModel");

        // 拿到intent指令码
        PendingIntent pendingIntent = getPendingIntent(id, liveRemindState, liveInfoModel);


        // Setting again for the same id replaces the earlier alarm, because AlarmManager.set drops
        // any alarm with a matching PendingIntent.
        if (liveRemindState) {
            /**
             * 设置闹钟事件
             * AlarmManager.RTC_WAKEUP 手机休眠时也会唤醒并触发
             * liveTime - FIVE_MINNUTE --- 触发时间，比直播时间提前约5分钟
             * pendingIntent --- 到时发送的广播指令码
             */
            manager.set(AlarmManager.RTC_WAKEUP, liveTime - FIVE_MINNUTE,
                    pendingIntent);
        } else {    //取消关注状态，关闭闹钟
            // PendingIntent matching uses the request code and the intent's target, not its
            // extras, so this removes the alarm set earlier for the same id.
            manager.cancel(pendingIntent);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    public PendingIntent getPendingIntent(int id, boolean liveRemindState, LiveInfoModel liveInfoModel) {

        /**
         * 启动广播intent
         */
        Intent intent = new Intent(this, LiveRemindReceiver.class);
        // Stored as an int here, unlike the string extra this service receives.
        intent.putExtra("liveId", id);
        intent.putExtra("liveRemindState", liveRemindState);
        intent.putExtra("liveInfoModel", liveInfoModel);
        /**
         * PendingIntent.getBroadcast() 指Intent为广播类型
         * pendingIntent 指令码
         *
         */
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_UPDATE_CURRENT writes these extras into an existing PendingIntent for the same id,
        // so a rescheduled alarm carries the latest LiveInfoModel.
        return pendingIntent;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
