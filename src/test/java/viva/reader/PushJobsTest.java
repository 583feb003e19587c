/*
 * Drives the app's push and scheduled-notification paths under Robolectric against a stub server
 * that runs for the whole class, and each test starts from StartTest's fresh-process setup. Push
 * tests either broadcast a message or hand it straight to a receiver, then inspect the shadow
 * NotificationManager or the next activity the application started. Alarm tests find the scheduled
 * PendingIntent by its action, replay its saved intent into the receiver, and run the service that
 * receiver started directly on the test thread. The skin and 畅读 tests pull their service out of
 * the started-services queue, then start it by hand and check what it produced.
 */
package viva.reader;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;
import android.preference.PreferenceManager;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.ODPManager;
import viva.reader.receiver.AlarmReceiver;
import viva.reader.receiver.MiMessageReceiver;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.OdpService;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.changdu.AlarmService;
import viva.reader.changdu.ChangduActivity;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush message, Xiaomi push, the evening ODP notification, re-arm on time change, 畅读 reminder, festival skin. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Started once before any test and stopped after the last, so every test in the class shares
     * one running server.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Delegates to StartTest's per-test setup, so each test here begins from the same starting
     * state as the tests in that class.
     */
    @Before public void newProcess() {
        new StartTest().newProcess();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lists every notification posted so far through the shadowed NotificationManager. Tests read
     * it after a broadcast or a service run to see what the app actually showed.
     */
    static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The custom message JPush hands to the app's receiver, sent pushTime ms ago. */
    static Intent jpush(long age) throws Exception {
        // The extras carry action 101 and put the article id in url. pushTime is set age
        // milliseconds before now, so jpush(60000) is a minute old and jpush(3 * 3600000L) is
        // three hours old. This lets a test choose between a fresh push and a stale one.
        JSONObject extra = new JSONObject().put("id", 7).put("action", 101).put("stypeid", 1).put("title", "晚间推送")
                .put("url", "101001").put("pushTime", System.currentTimeMillis() - age);
        // The action and extra keys are JPush's own constants, so the app's receiver reads this
        // intent as it would read a real custom message. The package limits delivery to this
        // application.
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("viva.lifetime")
                .setPackage(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "一篇好文章").putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
    }

    @Test public void jpushMessageShowsANotificationThatOpensTheArticle() throws Exception {
        // The notification is not asserted at once; the test polls until the list is non-empty, so
        // work that finishes after sendBroadcast returns is still seen.
        app().sendBroadcast(jpush(60000));
        StartTest.waitFor("the notification", () -> !shown().isEmpty());
        Notification n = shown().get(0);
        assertEquals("晚间推送", shadowOf(n).getContentTitle().toString());
        assertEquals("一篇好文章", shadowOf(n).getContentText().toString());
        // The saved intent inside the notification's PendingIntent is what a tap would launch. Its
        // extras must pass the url on as article_id and set content_open_from_push.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101001", open.getStringExtra("article_id"));
        assertTrue(open.getBooleanExtra("content_open_from_push", false));
    }

    @Test public void staleOrSwitchedOffPushShowsNothing() throws Exception {
        // Two pushes that must both be dropped. The first is three hours old and arrives while
        // pushes are on; the second is fresh and arrives after key_push_able is set to false.
        app().sendBroadcast(jpush(3 * 3600000L));
        // commit writes the preference synchronously, so the switch-off is already stored when the
        // fresh push is broadcast.
        app().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit().putBoolean("key_push_able", false).commit();
        Intent fresh = jpush(0);
        app().sendBroadcast(fresh);
        // The sleep and the main-looper idle give any handling of both broadcasts time to post
        // something before the test asserts that nothing was shown.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown().isEmpty());
    }

    @Test public void xiaomiNotificationTapOpensTheArticle() throws Exception {
        // The Xiaomi extras mirror the JPush payload, with action 101 and url 101002 as the
        // article. Pass-through 0 marks it as a notification message, which the receiver answers
        // by starting the article activity.
        MiPushMessage msg = new MiPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("action", "101");
        extra.put("stypeid", "1");
        extra.put("url", "101002");
        extra.put("title", "小米推送");
        msg.setExtra(extra);
        msg.setPassThrough(0);
        // The receiver is called directly rather than through a broadcast. Its work therefore runs
        // inline, and the started activity is available on the very next line.
        new MiMessageReceiver().onReceive(app(), new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, msg));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101002", open.getStringExtra("article_id"));
        // Building the started activity from that intent and loading its page checks that the id
        // reaches the article content.
        ArticleJobsTest.loadPage(Robolectric.buildActivity(ArticleActivity.class, open).setup().get(), "101002");
    }

    /**
     * Walks every alarm scheduled through c's AlarmManager and returns the first whose
     * PendingIntent wraps ODPManager's start action. It returns null when none matches, and one
     * test relies on that null to show the alarm is not yet armed.
     */
    static ShadowAlarmManager.ScheduledAlarm odpAlarm(Context c) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (ODPManager.ACTION_ALARM_START.equals(i.getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test public void homeSchedulesTheEveningHotArticlesNotification() throws Exception {
        // The evening alarm is expected to be armed by launching the app, leaving the guide and
        // setting up TabHome. The alarm is looked up through the current tab's context.
        Intent home = StartTest.leaveGuide(StartTest.launch());
        TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();
        ShadowAlarmManager.ScheduledAlarm alarm = odpAlarm(tabHome.getCurrentActivity());
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The first trigger must fall at a local hour of 19 or 20, lie in the future and repeat
        // every INTERVAL_DAY. The failure message prints the trigger time.
        assertTrue(at.getTime().toString(), at.get(Calendar.HOUR_OF_DAY) >= 19 && at.get(Calendar.HOUR_OF_DAY) < 21);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // the alarm goes off: the receiver starts the service, which (in the evening) fetches the
        // hot articles and shows each as a notification
        shadowOf(app()).clearStartedServices();
        new AlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(OdpService.class.getName(), service.getComponent().getClassName());
        TimeZone zone = TimeZone.getDefault();
        // The zone is shifted so that the local hour reads 20, using raw offset = (20 - current
        // UTC hour) hours, with 3600000 ms to an hour. At 03 UTC the offset is 17 h, giving 03 +
        // 17 = 20; at 23 UTC it is -3 h, giving 23 - 3 = 20.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((20 - hour) * 3600000, "evening"));
        try {
            OdpService odp = Robolectric.buildService(OdpService.class, service).create().get();
            // onHandleIntent is called by reflection so the work runs on the test thread and ends
            // before the asserts. The finally block restores the real default zone even if the
            // call throws.
            ReflectionHelpers.callInstanceMethod(odp, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, service));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The stub's hot articles give three notifications. The one titled 清晨散步的十个好处 must open
        // article 101001, and that page must load.
        assertEquals(3, shown().size());
        android.app.Notification first = null;
        for (android.app.Notification n : shown()) {
            if ("清晨散步的十个好处".equals(shadowOf(n).getContentTitle().toString())) {
                first = n;
            }
        }
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101001", open.getStringExtra("article_id"));
        ArticleJobsTest.loadPage(Robolectric.buildActivity(ArticleActivity.class, open).setup().get(), "101001");
        // A stored KEY_LATEST_PUSH_DATE above the default of 0 shows that the service recorded
        // this run.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getLong(OdpService.KEY_LATEST_PUSH_DATE, 0) > 0);
    }

    @Test public void timeChangeReArmsTheEveningAlarm() {
        // No start alarm is scheduled yet at this point, so the alarm found afterwards is the one
        // set in answer to ACTION_TIME_CHANGED.
        assertEquals(null, odpAlarm(app()));
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Idling the main looper lets the broadcast be delivered and handled before the alarms are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(odpAlarm(app()));
    }

    @Test public void startDownloadsAndAppliesTheFestivalSkin() throws Exception {
        GuidanceExActivity guide = StartTest.launch();
        // Startup starts several services, and the loop discards queued intents until it reaches
        // ChangeSkinService's.
        Intent skin = shadowOf(app()).getNextStartedService();
        while (!ChangeSkinService.class.getName().equals(skin.getComponent().getClassName())) {
            skin = shadowOf(app()).getNextStartedService();
        }
        // the skin folder as this process sees it (Robolectric gives each test its own storage;
        // FileUtil made "lifetime" there in the test that first loaded it)
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The static storage paths are pointed at this test's external storage, so the service
        // writes to the same skin folder that TabHome later reads.
        ReflectionHelpers.setStaticField(ChangeSkinService.class, "sdCardRoot", root);
        ReflectionHelpers.setStaticField(ChangeSkinService.class, "skinFile", root + "/lifetime/skin");
        ReflectionHelpers.setStaticField(TabHome.class, "skinFile", root + "/lifetime/skin");
        // a new process has no home yet (an earlier test's home reads its own process's settings)
        ReflectionHelpers.setStaticField(TabHome.class, "tabHomeInstance", null);
        // The folder is made before the service runs, and getPic must report false first so that a
        // true afterwards is caused by this run.
        new java.io.File(root, "lifetime").mkdirs();
        assertTrue(!ChangeSkinService.getPic());
        // startCommand delivers the start intent to the created service. The test then polls until
        // SharedPreferencesUtil reports the change flag before checking the picture again.
        Robolectric.buildService(ChangeSkinService.class, skin).create().startCommand(0, 1);
        StartTest.waitFor("the skin", () -> SharedPreferencesUtil.getIsChange(app()));
        assertTrue(ChangeSkinService.getPic());
        // home's tab bar wears the skin's bar (0w.png, 320 px wide)
        TabHome home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(guide)).setup().get();
        assertEquals(320, ((BitmapDrawable) home.getTabWidget().getBackground()).getBitmap().getWidth());
    }

    @Test public void changduReminderSetsADailyAlarmAndANotificationThatOpensChangdu() {
        // Clicking the order image opens a dialog holding a TimePicker. The test picks 21:05 and
        // confirms it, then idles the main looper so the click's work completes.
        ChangduActivity changdu = Robolectric.buildActivity(ChangduActivity.class, ChangduActivity.getStartIntent(app())).setup().get();
        changdu.findViewById(R.id.activity_interest_order_imageView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(21);
        picker.setCurrentMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other services may sit in the queue ahead of it, so intents are discarded until
        // AlarmService's is reached.
        Intent service = shadowOf(app()).getNextStartedService();
        while (!AlarmService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app()).getNextStartedService();
        }
        // Running AlarmService posts the reminder notification and schedules the alarm in the
        // service's own AlarmManager. Its notification text echoes the picked time as 21:05.
        AlarmService alarms = Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1).get();
        Notification n = shown().get(0);
        assertEquals("每天 21:05 提醒您畅读", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChangduActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AlarmService.changDu, open.getAction());
        // The next scheduled alarm must fire at 21:05 local time and carry the
        // viva.reader.changdu.time action.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) alarms.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals("viva.reader.changdu.time", shadowOf(alarm.operation).getSavedIntent().getAction());

        // tapped again, the reminder is switched off
        changdu.findViewById(R.id.activity_interest_order_imageView).performClick();
        // The getBoolean default is false, so the check passes when changdu_settime is false or
        // when the key has been removed.
        assertTrue(!app().getSharedPreferences("viva_setting.xml", 0).getBoolean("changdu_settime", false));
    }
}
