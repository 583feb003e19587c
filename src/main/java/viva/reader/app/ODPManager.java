/*
 * Schedules a daily RTC_WAKEUP alarm that broadcasts ACTION_ALARM_START to AlarmReceiver. The
 * first call picks today's 19:00:00 plus a random offset under two hours and saves it in default
 * preferences. Later calls keep only the saved time of day, moved onto today's date, so the
 * trigger time stays the same from day to day.
 */
package viva.reader.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;

import viva.reader.receiver.AlarmReceiver;
import viva.reader.util.FileUtil;

public class ODPManager {
    public static final String ACTION_ALARM_START = "viva.intent.action.ALARM_START";
    public static final String ACTION_ODP = "action_odp";
    public static final String PREF_KEY_ODP_UPDATE_TIME = "pref_key_odp_update_time";
    // random spread added to the 19:00 trigger time, up to two hours
    private static final int ODP_DELAY_MAX = 7200000;
    private static final String TAG = "ODPManager";

    public static void initODPClock(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        long det = sp.getLong(PREF_KEY_ODP_UPDATE_TIME, 0);
        long systemTime;

        // A stored value of 0 means no trigger time has been generated yet.
        if (det == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, calendar
                    .get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, 19);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            systemTime = calendar.getTimeInMillis()
                    + new Random().nextInt(ODP_DELAY_MAX);
            sp.edit().putLong(PREF_KEY_ODP_UPDATE_TIME, systemTime).commit();
            FileUtil.instance().writeOdpLog(TAG, "first generate triger time.");
        } else {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Takes the hour, minute and second from the saved time, then replaces the date with
            // today's.
            calendar.setTimeInMillis(det);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            systemTime = calendar.getTimeInMillis();
        }

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM_START);
        // FLAG_UPDATE_CURRENT with the same request code and intent reuses one PendingIntent, so
        // calling this again replaces the earlier alarm rather than adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A time already past today moves to tomorrow: saved 19:45:12 checked at 21:00 gives
        // tomorrow at 19:45:12.
        if (System.currentTimeMillis() >= systemTime) {
            systemTime += AlarmManager.INTERVAL_DAY;
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, systemTime,
                AlarmManager.INTERVAL_DAY, pi); // RTC_WAKEUP

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(systemTime);
        // Calendar.MONTH is zero-based, so January is written to the log as 0.
        String time = calendar.get(Calendar.YEAR) + "-"
                + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":"
                + calendar.get(Calendar.SECOND);
        FileUtil.instance().writeOdpLog(TAG, "triger time:" + time);
    }

}
