/*
 * Robolectric tests of the app's start and core services against the stub server. They cover
 * launch and guide, update prompt and download, the home screen's back handling and unread dot,
 * silent device login, pingback upload, crash logging, process init, the content provider, the
 * DAOs, a scratch screen, and the ask-doctor React Native tab with its bridge module. Static state
 * is reset before each test and the user is dropped after it, because static fields outlive a
 * test. broadcasts and started filter what the shadow application recorded, and started also
 * empties the service queue, so a later call sees only newer starts. Background work is awaited
 * with StartTest.waitFor, and StubServer.hits request counts are compared before and after an
 * action.
 */
package viva.reader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.ActivityTest;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SqlLiteUtil;
import viva.reader.doctoronline.activity.AskDoctorMainActivity;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.home.UpdateHuodongActivity;
import viva.reader.download.Download;
import viva.reader.meta.Login;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.PBackService;
import viva.reader.service.LoginTask;
import viva.reader.service.PingBackService;
import viva.reader.store.VivaDBContract;
import viva.reader.update.UpdateService;
import viva.reader.widget.ToastUtils;
import viva.stubserver.CoreApi;
import viva.stubserver.PingbackService;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Core jobs: launch, guide, update, home shell, red dots, device login,
 * pingback, crash log, process init, provider, DAOs (and the 4.x collections), scratch screen;
 * doctor jobs (the RN tab and its bridge module).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * The same base as StartTest's, used as the first argument of StubServer.hits.
     */
    static final String API = StartTest.API;

    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process: drop what the app keeps in static fields that these tests read. */
    @Before public void newProcess() {
        // StartTest's reset runs first. The lines after it clear further statics that this class's
        // tests read.
        new StartTest().newProcess();
        // Put back to false, the value a fresh process starts with.
        UpdateActivity.isShowing = false;
        VivaApplication.setUser(null);
        // Cleared by reflection, as a fresh process would have it.
        ReflectionHelpers.setStaticField(ToastUtils.class, "mT", null);
    }

    /** The app keeps the user (and its update offer) in a static field: leave none to later test classes. */
    @After public void dropUser() {
        VivaApplication.setUser(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** First start, through the guide, to the home screen. */
    static TabHome home() throws Exception {
        // leaveGuide returns the intent the guide started. TabHome is built from that intent so it
        // receives the same extras.
        Intent next = StartTest.leaveGuide(StartTest.launch());
        return Robolectric.buildActivity(TabHome.class, next).setup().get();
    }

    static List<Intent> broadcasts(String action) {
        // Scans every broadcast recorded so far without removing any, so counts add up across
        // calls.
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Services the app asked for so far, of one class (the queue is emptied). */
    static List<Intent> started(Class<? extends Service> type) {
        List<Intent> found = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so starts of other classes are
        // drained here too and are gone for later calls.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            // Implicit intents have no component and are skipped.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test public void launchAsksPermissionsAddsTheShortcutOnceAndStartsTheSkinService() throws Exception {
        GuidanceExActivity guide = StartTest.launch();
        List<String> asked = new ArrayList<>();
        // Drains the started activities and collects the names from each permission request
        // intent, the form that a runtime permission request takes.
        for (Intent i; (i = shadowOf(guide).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                java.util.Collections.addAll(asked, i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            }
        }
        // The message shows the collected list if the assertion fails.
        assertTrue(asked.toString(), asked.contains(Manifest.permission.READ_PHONE_STATE) && asked.contains(Manifest.permission.CAMERA));
        // Exactly one install-shortcut broadcast, naming the app and pointing back at the guide.
        List<Intent> shortcuts = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(1, shortcuts.size());
        assertEquals(app().getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GuidanceExActivity.class.getName(), target.getComponent().getClassName());
        assertFalse(started(ChangeSkinService.class).isEmpty());
        // the old database's upgrade is scheduled once
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("viva_db_upgrade", true));

        // back on the screen again (same version): no second shortcut, the skin check runs again
        ReflectionHelpers.callInstanceMethod(guide, "onPause");
        ReflectionHelpers.callInstanceMethod(guide, "onResume");
        // broadcasts does not drain, so still 1 means no second shortcut was sent.
        assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
        // The earlier started call emptied the queue, so a non-empty result is a new start of the
        // skin service.
        assertFalse(started(ChangeSkinService.class).isEmpty());
    }

    @Test public void laterStartsSkipTheGuideAndGoHome() throws Exception {
        StartTest.leaveGuide(StartTest.launch());
        // second start of the app, its permissions granted: no guide, the splash (no ad to show) leads home
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final GuidanceExActivity again = Robolectric.buildActivity(GuidanceExActivity.class).setup().get();
        // The guide's gift pager is missing, so no guide is shown.
        assertNull(again.findViewById(R.id.fragment_gradence_gift_pager));
        // The splash finishes itself and starts home on its own.
        StartTest.waitFor("home", () -> again.isFinishing());
        assertEquals(TabHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gift page's "activity" handler (no view of the guide is wired to it): events, back, home. */
    @Test public void theGiftPagesEventsLeadBackToTheGuideAndHome() throws Exception {
        GuidanceExActivity guide = StartTest.launch();
        // The fragment's static instance is read by reflection, since no view reaches the handler.
        GuidanceGiftFragment gift = ReflectionHelpers.getStaticField(GuidanceGiftFragment.class, "mInstance");
        // A bare view with the handler's id stands in for a tap.
        View tapped = new View(guide);
        tapped.setId(R.id.activity);
        gift.onClick(tapped);
        // The events page is started for a result.
        Intent events = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(UpdateHuodongActivity.class.getName(), events.getComponent().getClassName());
        UpdateHuodongActivity page = Robolectric.buildActivity(UpdateHuodongActivity.class, events).setup().get();
        // Its title click finishes the page with RESULT_OK.
        page.findViewById(R.id.me_title).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Feeding that result back to the guide makes it start TabHome and finish.
        shadowOf(guide).receiveResult(events, Activity.RESULT_OK, null);
        assertEquals(TabHome.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test public void anOlderVersionIsPromptedAndTheApkDownloaded() throws Exception {
        // Lowering the app's version makes the server offer an update; the preference key checked
        // below shows the offer is keyed "6.0.8".
        VivaApplication.sVersion = "6.0.7";
        GuidanceExActivity guide = StartTest.launch();
        // leaving the guide opens home with the update prompt on top
        java.util.Map<String, Intent> opened = new java.util.HashMap<>();
        // Starts with the intent leaveGuide returns, then drains the rest. Each is keyed by class
        // name, or by action when it has no component, and a later intent with the same key
        // replaces an earlier one.
        for (Intent i = StartTest.leaveGuide(guide); i != null; i = shadowOf(guide).getNextStartedActivity()) {
            opened.put(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName(), i);
        }
        Intent home = opened.get(TabHome.class.getName());
        Intent prompt = opened.get(UpdateActivity.class.getName());
        assertNotNull(opened.toString(), home);
        assertNotNull(opened.toString(), prompt);
        // Home is set up first so that the prompt is the screen on top of it.
        Robolectric.buildActivity(TabHome.class, home).setup();

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
        assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.update_old_message)).getText().toString());
        update.findViewById(R.id.update_old_comfirm).performClick();
        assertTrue(update.isFinishing());
        // the prompt counts for this version (a type 0 update is offered at most 3 times)
        assertEquals(1, app().getSharedPreferences(GuidanceExActivity.PREFERENCE_NAME_UPDATE, 0).getInt("6.0.8", 0));

        // The confirm click asks for exactly one download service start.
        List<Intent> downloads = started(UpdateService.class);
        assertEquals(1, downloads.size());
        // The service writes into this directory, so it must exist first.
        Environment.getExternalStoragePublicDirectory("/download").mkdirs();
        UpdateService service = Robolectric.buildService(UpdateService.class, downloads.get(0)).create().get();
        // onHandleIntent is called directly, because creating the service does not run the
        // intent's work.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, downloads.get(0)));
        File apk = new File(Environment.getExternalStoragePublicDirectory("/download"), "viva.apk");
        // The stub server answers the download with a short text body naming the path it was asked
        // for.
        assertEquals("APK /app/reader-6.0.8.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // After saving, the service starts an install view with the package-archive MIME type.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test public void settingsChecksForAnUpdateOnRequest() throws Exception {
        StartTest.launch();
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final String latest = app().getString(R.string.setting_update_isnew);
        // At the current version the server has nothing newer, so the check ends in the up-to-date
        // toast.
        settings.findViewById(R.id.setting_update_layout).performClick();
        StartTest.waitFor("the up-to-date note", () -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // With the version lowered the same click opens the prompt instead.
        VivaApplication.sVersion = "6.0.7";
        settings.findViewById(R.id.setting_update_layout).performClick();
        final Intent[] prompt = new Intent[1];
        StartTest.waitFor("the update prompt", () -> {
            // Each poll drains the started activities and keeps the last update prompt among them.
            for (Intent i; (i = shadowOf(settings).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && UpdateActivity.class.getName().equals(i.getComponent().getClassName())) {
                    prompt[0] = i;
                }
            }
            return prompt[0] != null;
        });
        // The prompt carries from_me, telling it that the request came from settings.
        assertTrue(prompt[0].getBooleanExtra("from_me", false));
    }

    @Test public void backTwiceOnHomeLeavesTheApp() throws Exception {
        TabHome tabHome = home();
        Activity today = tabHome.getCurrentActivity();
        String quit = app().getString(R.string.quit_message);
        // the first presses may go to the Me drawer; then back asks to press again, and the next one leaves
        for (int i = 0; i < 6 && !quit.equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Back is sent as a key-up on the current tab's activity, not on the TabHome itself.
            today.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(quit, ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast; the second finishes home and marks the app as not
        // running.
        assertFalse(tabHome.isFinishing());
        today.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(tabHome.isFinishing());
        assertFalse(VivaApplication.isRunning);
    }

    @Test public void theHeartbeatShowsTheServersUnreadCount() throws Exception {
        Intent next = StartTest.leaveGuide(StartTest.launch());
        // the start's device logins also fetch the counts: once they are done, forget them
        StartTest.waitFor("the device logins", () -> LoginTask.loginCount == 0);
        VivaApplication.config.setSysMsgCount(0);
        VivaApplication.config.setCommunityMsgCount(0);
        // Read before TabHome is built, so the wait requires a request made by this home.
        final int before = StubServer.hits(API, "/message/counts");
        final TabHome tabHome = Robolectric.buildActivity(TabHome.class, next).setup().get();
        final TextView dot = (TextView) tabHome.findViewById(R.id.activity_tab_news_num);
        // a new reader has one system message waiting
        StartTest.waitFor("the red dot", () -> StubServer.hits(API, "/message/counts") > before
                && dot.getVisibility() == View.VISIBLE && dot.getText().toString().equals(" 1 "));
    }

    @Test public void theDeviceLogsInSilentlyAndItsUserIsStored() throws Exception {
        StartTest.launch();
        // The id that the login stores first; the user record follows later.
        final int uid = Login.getLoginId(app());
        // the login keeps its id before it stores the user
        StartTest.waitFor("the user stored", () -> DAOFactory.getUserDAO().getUser(uid).getId() == uid);
        UserInfoModel user = DAOFactory.getUserDAO().getUser(uid);
        assertEquals(uid, user.getId());
        assertEquals("读者" + uid, user.getNickName());
        // The magazine table's name is derived from the logged-in id.
        assertEquals("viva_mag_" + uid, SqlLiteUtil.MAG_TABLE_NAME);
        // the same device gets the same account at its next login
        assertEquals(uid, new viva.reader.network.HttpHelper().login(new viva.reader.meta.me.AuthorizeModel(), false).getData().getUid());
    }

    @Test public void homeRetriesAFailedLoginOnceThenSaysSo() throws Exception {
        TabHome tabHome = home();
        final int logins = StubServer.hits(API, "/user/login");
        // With loginCount at 0, a failure broadcast makes home retry the login.
        LoginTask.loginCount = 0;
        app().sendBroadcast(new Intent("update_launcher_action").putExtra("isSuccess", false));
        // the retry logs in (its task resets the count when done)
        StartTest.waitFor("the second login", () -> StubServer.hits(API, "/user/login") > logins && LoginTask.loginCount == 0);
        // Runs the main-thread work posted by the broadcast before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TabHome.isLoginFail);

        // With loginCount at 1 the retry is used up, so a failure marks the login failed and shows
        // the error toast.
        LoginTask.loginCount = 1;
        app().sendBroadcast(new Intent("update_launcher_action").putExtra("isSuccess", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TabHome.isLoginFail);
        assertEquals(app().getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
    }

    @Test public void pingbacksReachTheServer() throws Exception {
        GuidanceExActivity guide = StartTest.launch();
        StartTest.leaveGuide(guide);
        // The pingback records that the start asked PBackService to take.
        List<Intent> records = started(PBackService.class);
        assertFalse(records.isEmpty());
        // the records go into the service; stopping it packs them and asks for the upload
        org.robolectric.android.controller.ServiceController<PBackService> pack = Robolectric.buildService(PBackService.class).create();
        for (Intent r : records) {
            // Each record is handed to the same service instance before it is destroyed.
            pack.withIntent(r).startCommand(0, 1);
        }
        pack.destroy();
        // Destroying the service asks for the upload service, so the test waits until a start of
        // that class shows up.
        StartTest.waitFor("the upload request", () -> !started(PingBackService.class).isEmpty());
        PingBackService upload = Robolectric.buildService(PingBackService.class).create().get();
        // The upload's work is run directly with an empty intent.
        ReflectionHelpers.callInstanceMethod(upload, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
        List<String> packs = PingbackService.packs();
        assertFalse(packs.isEmpty());
        // The newest pack holds the records from leaving the guide.
        String last = packs.get(packs.size() - 1);
        // showHome's record: leaving the guide
        assertTrue(last, last.contains("011000007") && last.contains("\"records\""));
    }

    @Test public void aCrashIsLoggedAndSentAtTheNextStart() throws Exception {
        // The current default handler is restored in finally, so later tests run with the handler
        // this test found.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Storage is reported mounted so the log file can be written.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UncaughtExceptionHandler handler = new UncaughtExceptionHandler(app());
            ReflectionHelpers.setField(handler, "mDefaultHandler", null);
            // Passes an exception straight to the handler; the message is then searched for in the
            // log file.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken page"));
            File log = new File(Environment.getExternalStorageDirectory(), "viva5/crash/" + UncaughtExceptionHandler.LOGFILENAME);
            assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("broken page"));
            // After logging, the handler sends the user to the launcher through a home-category
            // intent.
            Intent desk = shadowOf(app()).getNextStartedActivity();
            assertTrue(desk.hasCategory(Intent.CATEGORY_HOME));

            // next start: the log goes to the server, then it is deleted
            new UncaughtExceptionHandler(app());
            StartTest.waitFor("the log upload", () -> !log.exists());
            List<String> logs = CoreApi.crashLogs();
            assertTrue(logs.get(logs.size() - 1).contains("IllegalStateException: broken page"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test public void processStartSetsUpTheApp() throws Exception {
        // what an earlier test's process left (static fields live on) is not this start's work
        VivaApplication.alreadyCheckPush = false;
        SqlLiteUtil.MAG_TABLE_NAME = null;
        assertNotNull(VivaApplication.config);
        // sVersion holds the installed package's versionName.
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName, VivaApplication.sVersion);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);
        // The delayed init sets alreadyCheckPush. Because it was cleared above, the wait proves
        // that this start ran it, and the table name proves the same.
        StartTest.waitFor("the delayed init", () -> VivaApplication.alreadyCheckPush);
        assertEquals("viva_mag_" + Login.getLoginId(app()), SqlLiteUtil.MAG_TABLE_NAME);
    }

    @Test public void theProviderServesItsTables() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        Uri[] tables = {VivaDBContract.USER_URI, VivaDBContract.COLLECTION_URI, VivaDBContract.UNCOLLECTION_URI,
                VivaDBContract.TOPIC_URI, VivaDBContract.HOT_ARTICLE_URI, VivaDBContract.CONTRIBUTE_URI,
                VivaDBContract.MESSAGE_CENTER_URI, VivaDBContract.USER_SUBSCIBE_URI, VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
                VivaDBContract.MAGAZINE_URI, VivaDBContract.MITER_URI};
        // Every listed table answers a query with a cursor, which is closed at once.
        for (Uri table : tables) {
            Cursor c = resolver.query(table, null, null, null, null);
            assertNotNull(table.toString(), c);
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("article_id", "a1");
        v.put("user_id", 7);
        v.put("action", 0);
        // Inserted with action 0, then updated to 1 by article_id. The update must touch exactly
        // one row, and the query by user_id must read the new value.
        assertNotNull(resolver.insert(VivaDBContract.COLLECTION_URI, v));
        v.put("action", 1);
        assertEquals(1, resolver.update(VivaDBContract.COLLECTION_URI, v, "article_id =?", new String[] {"a1"}));
        Cursor c = resolver.query(VivaDBContract.COLLECTION_URI, null, "user_id =?", new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex("action")));
        c.close();
        // Deleting by article_id removes that single row, so the table's rows no longer include
        // a1.
        assertEquals(1, resolver.delete(VivaDBContract.COLLECTION_URI, "article_id =?", new String[] {"a1"}));
    }

    /** The titles of the collections the server lists for the app's user (magazine pages too). */
    static List<String> collected() {
        List<String> titles = new ArrayList<>();
        // Asks for the first page of 20 and takes each block's first item title. The cast assumes
        // that item is a TopicItem.
        for (TopicBlock b : new HttpHelper().getMyCollectionTwo(null, false, true, 0, 20).getData().getTopicBlockList()) {
            titles.add(((TopicItem) b.getTopicItems().get(0)).getTitle());
        }
        return titles;
    }

    @Test public void theDaosKeepCollectionsAndContributions() throws Exception {
        // a 4.x database's collected magazine page (page 2, counted from 0) is taken over at the first login
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("VMAGDATABASE"), null);
        // The 4.x tables are written before the launch, so the first login finds them.
        old.execSQL("CREATE TABLE tb_favor (vmagid TEXT, page TEXT)");
        old.execSQL("INSERT INTO tb_favor VALUES ('9001', '2')");
        old.close();
        StartTest.launch();
        StartTest.waitFor("the taken-over page in the collections", () -> collected().contains("山野 2026年第1期 第3页"));
        // collecting is a toggle per user and article
        assertTrue(DAOFactory.getCollectDAO().addCollect("501", "1", app(), true, "101"));
        assertTrue(DAOFactory.getCollectDAO().isCollect(app(), "501"));
        // One collection is kept after the first add.
        assertEquals(1, DAOFactory.getCollectDAO().getCollect(app(), null).size());
        assertTrue(DAOFactory.getCollectDAO().addCollect("501", "1", app(), true, "101"));
        assertFalse(DAOFactory.getCollectDAO().isCollect(app(), "501"));

        MyContributeModel m = new MyContributeModel();
        m.setReadCount(3);
        // Added with a read count of 3, then updated to 4; the stored model must read 4.
        assertTrue(DAOFactory.getContributeDAO().addContribute(m, app()));
        m.setReadCount(4);
        assertTrue(DAOFactory.getContributeDAO().updataContribute(m, app()));
        assertEquals(4, DAOFactory.getContributeDAO().getContributeModel(app()).getReadCount());
    }

    @Test public void theScratchScreenAnimatesAndWritesFromTwoThreads() throws Exception {
        StartTest.launch();
        ActivityTest scratch = Robolectric.buildActivity(ActivityTest.class).setup().get();
        View splash = scratch.findViewById(R.id.splash);
        // Clicking the splash view starts its animation.
        splash.performClick();
        // Advances the main looper by 500 ms, so the animation's phase has moved past 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue((Float) ReflectionHelpers.getField(splash, "mPhase") > 0);

        // Starts the two writers whose rows are checked below.
        scratch.test(null);
        // each writer's last row is a59 / b59; other tests' downloads may share the table
        StartTest.waitFor("both writers' rows", () -> DAOFactory.getDownloadDAO().getDownload("a59") != null
                && DAOFactory.getDownloadDAO().getDownload("b59") != null);
        Download a = DAOFactory.getDownloadDAO().getDownload("a59");
        assertEquals("http://ssd.sd/s", a.getMagItem().getUrl());
        // Each writer's rows a40 to a59 and b40 to b59 must all exist.
        for (int i = 40; i < 60; i++) {
            assertNotNull(DAOFactory.getDownloadDAO().getDownload("a" + i));
            assertNotNull(DAOFactory.getDownloadDAO().getDownload("b" + i));
        }
    }

    /** The 问医 tab's RN screen and the module its runtime made for the JS. */
    static AskDoctorNativeModule askDoctor(TabHome tabHome) {
        // Tab index 1 is the ask-doctor tab, and idling lets its activity start.
        TabHome.tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabHome.getCurrentActivity() instanceof AskDoctorMainActivity);
        // Reads the runtime's module list by reflection and returns the first module of this
        // class. It throws if there is none.
        List<NativeModule> modules = ReflectionHelpers.getField(AskDoctorNativeModule.mReactInstanceManager, "mNativeModules");
        for (NativeModule m : modules) {
            if (m instanceof AskDoctorNativeModule) {
                return (AskDoctorNativeModule) m;
            }
        }
        throw new AssertionError("no AskDoctorNativeModule in " + modules);
    }

    @Test public void theAskDoctorTabStartsItsReactApp() throws Exception {
        TabHome tabHome = home();
        askDoctor(tabHome);
        // A current React context means the runtime has started.
        assertNotNull(AskDoctorNativeModule.mReactInstanceManager.getCurrentReactContext());
        // the app's package gives the JS its module and the two test modules
        List<String> names = new ArrayList<>();
        for (NativeModule m : ReflectionHelpers.<List<NativeModule>>getField(AskDoctorNativeModule.mReactInstanceManager, "mNativeModules")) {
            names.add(m.getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("AskDoctorNativeModule",
                "TestNativeToReactModule", "TestReactToNativeModule")));
    }

    @Test public void theBridgeHidesTheTabsGivesTheUserAndOpensAnArticle() throws Exception {
        TabHome tabHome = home();
        AskDoctorNativeModule module = askDoctor(tabHome);
        // Hiding and showing the tab bar is posted to the main thread, so the looper is idled
        // before each check.
        module.hideHomeTab();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tabHome.getTabWidget().getVisibility());
        module.showHomeTab();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabHome.getTabWidget().getVisibility());

        // A one-element array for the promise callback to write into.
        final Object[] got = new Object[1];
        module.getUserInfo(new Promise() {
            @Override public void resolve(Object value) {
                got[0] = value;
            }

            @Override public void reject(Throwable reason) {
                got[0] = reason;
            }
        });
        // Checked right after the call, so getUserInfo must have resolved the promise before
        // returning. A rejection would leave a Throwable here and fail.
        assertTrue(String.valueOf(got[0]), got[0] instanceof WritableMap);
        // The user id is passed to the JS as a string.
        assertEquals(String.valueOf(Login.getLoginId(app())), ((java.util.Map<?, ?>) got[0]).get(AskDoctorNativeModule.USER_ID));

        // Drains the activities started so far, so the next lookup finds only what openTarget
        // starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        // an article and a video open as their types, and their news loads
        module.openTarget("viva://article?id=101001&tagId=101&tagType=1");
        ArticleJobsTest.loadPage(ArticleJobsTest.next(ArticleActivity.class), "101001");
        // A video link also opens an ArticleActivity, here for id 101900.
        module.openTarget("viva://video?id=101900&tagId=101&tagType=1&coverUrl=http://static.example/img/feed_a.png"
                + "&duration=185&title=三分钟晨间拉伸&videoSource=vid-1001");
        ArticleJobsTest.loadPage(ArticleJobsTest.next(ArticleActivity.class), "101900");
    }
}
