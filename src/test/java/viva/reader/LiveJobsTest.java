package viva.reader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solnorix.activity.AlivcLiveRecordActivity;
import com.solnorix.activity.AlivcLiveRecordVerifyActivity;
import com.solnorix.player.widget.VivaPlayerOnDemandView;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.LoadImgActivity;
import viva.reader.activity.TabHome;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.network.HttpHelper;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.service.LiveRemindService;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room (and a replay, its video source); its chat (STOMP broker of the stand-in server); the start reminder; recording. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /** Live 301 of data/live.json: starts at this time, chat room 31. */
    static final long START = 4102444800000L;

    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        new StartTest().newProcess();
        StubServer.stop();
        StubServer.start();
    }

    /** A live banner or feed item (action 115) opens the room through LiveDetailActivity.invoke. */
    static LiveDetailActivity liveRoom() throws Exception {
        TabHome home = MagshowJobsTest.homeLoggedIn();
        LiveDetailActivity.invoke(home, "301", LiveDetailActivity.LIVE, "18", "163", null);
        final LiveDetailActivity room = MagshowJobsTest.next((Activity) home, LiveDetailActivity.class);
        final RadioGroup tabs = (RadioGroup) room.findViewById(R.id.activity_live_tags);
        StartTest.waitFor("the live room", () -> tabs.getChildCount() == 2);
        return room;
    }

    /** The chat tab's messages, newest first. */
    static List<String> chat(LiveDetailActivity room) {
        List<String> said = new ArrayList<>();
        for (ListView list : StartTest.views(room.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>())) {
            if (list.getId() == R.id.live_chat_list && list.getAdapter() != null) {
                ListAdapter a = list.getAdapter();
                for (int i = 0; i < a.getCount(); i++) {
                    if (a.getItem(i) instanceof Message) {
                        said.add(((Message) a.getItem(i)).content);
                    }
                }
            }
        }
        return said;
    }

    @Test public void watchTheRoomAndChat() throws Exception {
        final LiveDetailActivity room = liveRoom();
        RadioGroup tabs = (RadioGroup) room.findViewById(R.id.activity_live_tags);
        assertEquals("直播", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("聊天", ((RadioButton) tabs.getChildAt(1)).getText().toString());
        assertTrue(((TextView) room.findViewById(R.id.activity_live_online_num)).getText().toString().contains("12"));

        // The room's history, then a message sent over the websocket comes back from the broker
        StartTest.waitFor("the chat history and the room subscription", () -> chat(room).contains("大家晚上好")
                && ReflectionHelpers.getField(WebSocketManager.getWebSocket(), "mSubscription") != null);
        Thread.sleep(300);
        tabs.getChildAt(1).performClick();
        EditText input = room.mArticleCommentBar.getEditText();
        input.setText("今晚读什么");
        room.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("my message in the chat", () -> chat(room).indexOf("今晚读什么") == 0);
        assertEquals("大家晚上好", chat(room).get(1));

        // the chat server restarts (forgetting the message): the room connects again and chats on
        final Object before = ReflectionHelpers.getField(WebSocketManager.getWebSocket(), "mSubscription");
        StubServer.stop();
        StubServer.start();
        StartTest.waitFor("the new subscription", () -> WebSocketManager.getWebSocket() != null
                && ReflectionHelpers.getField(WebSocketManager.getWebSocket(), "mSubscription") != null
                && ReflectionHelpers.getField(WebSocketManager.getWebSocket(), "mSubscription") != before);
        Thread.sleep(300);
        input.setText("又连上了");
        room.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("the chat after reconnecting", () -> chat(room).size() == 2 && chat(room).get(0).equals("又连上了"));
        assertEquals("大家晚上好", chat(room).get(1));

        // a photo picked from the gallery, then taken off the message: the gallery keeps it
        java.io.File photo = java.io.File.createTempFile("gallery", ".png");
        room.findViewById(R.id.open_photo_button).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(room).receiveResult(started(room, LoadImgActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photo_list", picked));
        assertTrue(room.mArticleCommentBar.isAddedImage());
        room.findViewById(R.id.comment_clear_image).performClick();
        assertFalse(room.mArticleCommentBar.isAddedImage());
        assertTrue(photo.exists());

        // collapse the video (its play icon shows), expand it again, open the share menu
        room.findViewById(R.id.activity_live_switch).performClick();
        assertTrue(room.findViewById(R.id.paly_icon).isShown());
        room.findViewById(R.id.paly_icon).performClick();
        assertFalse(room.findViewById(R.id.paly_icon).isShown());
        room.findViewById(R.id.activity_live_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean sharing = false;
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            sharing |= f instanceof ShareMenuFragment && f.isAdded();
        }
        assertTrue(sharing);

        // home pressed: the return right after leaves the video paused, a later return plays it
        room.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Object player = ReflectionHelpers.getField(room, "mPlayerView");
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
            assertEquals(i == 0, (boolean) ReflectionHelpers.getField(player, "mIsPause"));
        }

        // another live opened on this room (a new intent): its video area replaces the old one
        reopen(room, "302");
        StartTest.waitFor("the other live", () -> ((TextView) room.findViewById(R.id.activity_live_online_num)).getText().toString().startsWith("100万"));
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.layout_onair)).getChildCount());
    }

    /**
     * Opens live id again as its banner would and hands the intent to the room already running, as
     * the system does for a reused room (the manifest's standard launch mode never reuses it today).
     */
    static void reopen(LiveDetailActivity room, String id) {
        LiveDetailActivity.invoke(room, id, LiveDetailActivity.LIVE, "18", "163", null);
        ReflectionHelpers.callInstanceMethod(room, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started(room, LiveDetailActivity.class)));
    }

    /** The last start of LiveRemindService (the app starts other services before). */
    static Intent remindService(Application app) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (LiveRemindService.class.getName().equals(i.getComponent().getClassName())) {
                last = i;
            }
        }
        assertTrue(last != null);
        return last;
    }

    /** The screen of type that from started, or null (the verify screen also asks for the camera). */
    static Intent started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Robolectric's network is mobile data: the verify screen asks first, the user goes on. */
    static void goOnMobileData() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test public void remindMeBeforeTheStart() throws Exception {
        LiveDetailActivity room = liveRoom();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the same live opened again keeps the details it loaded (its start time)
        reopen(room, "301");

        room.findViewById(R.id.activity_live_notice).performClick();
        assertTrue(room.findViewById(R.id.activity_live_notice).isSelected());
        Intent on = remindService(app);
        Robolectric.buildService(LiveRemindService.class, on).create().startCommand(0, 1);
        // about five minutes before the start
        assertEquals(START - 295000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // the system restarts the sticky service with no intent: the alarm stays
        Robolectric.buildService(LiveRemindService.class, on).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 3);
        assertEquals(START - 295000, alarms.getNextScheduledAlarm().triggerAtTime);

        room.findViewById(R.id.activity_live_notice).performClick();
        Intent off = remindService(app);
        Robolectric.buildService(LiveRemindService.class, off).create().startCommand(0, 2);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test public void recordALiveWithAVerifyCode() throws Exception {
        TabHome home = MagshowJobsTest.homeLoggedIn();
        // Settings -> About -> the description tapped 4 times quickly
        AlivcLiveRecordVerifyActivity.forward(home, HttpHelper.URL_ALI_LIVE_RECORD, "5.5");
        final AlivcLiveRecordVerifyActivity verify = MagshowJobsTest.next((Activity) home, AlivcLiveRecordVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.et_key)).setText("wrong");
        verify.findViewById(R.id.btn_gorecord).performClick();
        goOnMobileData();
        StartTest.waitFor("the refusal", () -> verify.findViewById(R.id.btn_gorecord).isEnabled()
                && StubServer.hits(StartTest.API, "/live/record") == 1);
        assertNull(started(verify, AlivcLiveRecordActivity.class));

        // 720P, landscape, the right code: the recorder opens on the server's push address
        verify.findViewById(R.id.item_720).performClick();
        verify.findViewById(R.id.iv_landscape).performClick();
        ((EditText) verify.findViewById(R.id.et_key)).setText("rec-2025");
        verify.findViewById(R.id.btn_gorecord).performClick();
        goOnMobileData();
        final Intent[] open = new Intent[1];
        StartTest.waitFor("the recorder", () -> (open[0] = started(verify, AlivcLiveRecordActivity.class)) != null);
        ActivityController<AlivcLiveRecordActivity> screen = Robolectric.buildActivity(AlivcLiveRecordActivity.class, open[0]).setup();
        AlivcLiveRecordActivity record = screen.get();
        assertEquals("rtmp://push.reader.example/live/301", ReflectionHelpers.getField(record, "pushUrl"));
        assertEquals(4, (int) ReflectionHelpers.getField(record, "resolution"));
        assertTrue((Boolean) ReflectionHelpers.getField(record, "screenOrientation"));

        // the start button pushes, a second tap stops
        record.findViewById(R.id.layout_control).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(record, "mIsPush"));
        record.findViewById(R.id.layout_control).performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(record, "mIsPush"));

        // to the background and back (the system destroys the camera surface, then makes a new one):
        // the push stays stopped, and close leaves without asking
        SurfaceView camera = (SurfaceView) record.findViewById(R.id.camera_surface);
        screen.pause().stop();
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(camera.getHolder());
        screen.restart().start().resume();
        for (SurfaceHolder.Callback c : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(camera.getHolder());
        assertFalse("the stopped push restarted", (Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(record, "mMediaRecorder"), "mRecording"));
        record.findViewById(R.id.layout_close).performClick();
        assertTrue(record.isFinishing());
    }

    @Test public void aLiveThatIsGoneShowsTheEmptyRoom() throws Exception {
        TabHome home = MagshowJobsTest.homeLoggedIn();
        LiveDetailActivity.invoke(home, "399", LiveDetailActivity.LIVE, "18", "163", null);
        final LiveDetailActivity room = MagshowJobsTest.next((Activity) home, LiveDetailActivity.class);
        StartTest.waitFor("the empty room", () -> room.findViewById(R.id.activity_live_null).isShown());
        assertEquals(0, ((RadioGroup) room.findViewById(R.id.activity_live_tags)).getChildCount());
    }

    /** The system brings up the surface of a player (on-demand, clip or film), which then builds its media player. */
    static void surfaceUp(View player) {
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    /** A replay from its feed item: over a million viewers; its video plays from the URL the video service gives for its id. */
    @Test public void aReplayFromItsFeedItemPlaysTheVideoServicesSource() throws Exception {
        // the file of vid-302 at the video service's CDN: an hour long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.media-cdn.example/video/vid-302.mp4?ctype=sd"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        TabHome home = MagshowJobsTest.homeLoggedIn();
        TopicItemClickUtil.onFocusClick(FeedJobsTest.item(115, "302"), home.getCurrentActivity(), 0, false, "101_");
        final LiveDetailActivity room = MagshowJobsTest.next((Activity) home, LiveDetailActivity.class);
        // Robolectric's network is mobile data: the room asks first, the user goes on
        StartTest.waitFor("the mobile data question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100万+人在线", ((TextView) room.findViewById(R.id.activity_live_online_num)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        final List<VivaPlayerOnDemandView> player = new ArrayList<>();
        StartTest.waitFor("the replay's player", () -> !StartTest.views(room.getWindow().getDecorView(), VivaPlayerOnDemandView.class, player).isEmpty());
        surfaceUp(player.get(0));
        final TextView duration = (TextView) player.get(0).findViewById(R.id.tv_video_duration);
        StartTest.waitFor("the hour of the replay", () -> "1:00:00".equals(duration.getText().toString()));
        assertFalse(room.findViewById(R.id.iv_cover).isShown());
    }
}
