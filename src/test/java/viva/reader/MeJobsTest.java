/*
 * Exercises the Me drawer and the screens it leads to under Robolectric against StubServer, each
 * test starting from a restarted server and a reset process. drawer() builds home and keeps its
 * controller in the static home, so later helpers can open the drawer, pause and resume home to
 * refresh it, and read the intents it started. No screen is started by the framework: a tap
 * records an intent, started() takes it, and open() resolves it through the package manager and
 * builds the activity, so aliases land on their target class. Tests that need an account go
 * through login(), which runs the real SMS-code flow for PHONE and waits for the drawer to show
 * its profile. Results are checked both on screen and against the server's own answers: coins,
 * userInfo, unread and hit counts.
 */
package viva.reader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnorix.manager.AdManager;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import viva.reader.activity.AuthorityActivity;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.MeActivityNew;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.TaskAcitvity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.network.HttpReq;
import viva.reader.store.VivaDBContract;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me drawer and the screens it opens: the drawer, phone login and its reward,
 * third-party login, silent login, logout, nickname and avatar, tasks and
 * their rules, props shop (buy, wear, take off), mall and wheel, favorites, messages, feedback and
 * its list, settings and help, about, recommended apps, theme, contribution,
 * authority.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * The number login() uses. After its login, the tests expect id 10001, the name 晨读者 and 120
     * coins.
     */
    static final String PHONE = "13800000001";

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        // every test begins from the server's data files
        StubServer.stop();
        StubServer.start();
        new StartTest().newProcess();
    }

    /** Home, as the last drawer() built it. */
    static ActivityController<TabHome> home;

    /** From the start to home; returns the Me drawer that home holds. */
    static MeActivityNew drawer() throws Exception {
        // setup() runs create through resume. The controller is kept, not just the activity, so
        // that pause().resume() can be driven later.
        home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup();
        TabHome tabHome = home.get();
        // The Me drawer is an embedded activity that home's LocalActivityManager holds under its
        // class name, not a screen of its own.
        return (MeActivityNew) tabHome.getLocalActivityManager().getActivity(MeActivityNew.class.getName());
    }

    /** Taps the title bar's avatar and lets the drawer slide open (drawing drives its animation). */
    static void openDrawer() throws Exception {
        final TabHome tabHome = home.get();
        tabHome.findViewById(R.id.activity_tab_userImg).performClick();
        final DrawerLayout drawer = (DrawerLayout) tabHome.findViewById(R.id.drawer_layout);
        // Each poll draws the decor view onto an offscreen 480x800 canvas; the drawing is what
        // advances the drawer's slide animation.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        StartTest.waitFor("the drawer", () -> {
            tabHome.getWindow().getDecorView().draw(canvas);
            // The drawer counts as open when the DrawerLayout reports the view content_layout as
            // open.
            return drawer.isDrawerOpen(tabHome.findViewById(R.id.content_layout));
        });
    }

    static String text(Activity a, int id) {
        // Assumes the id names a TextView in a's layout; another view type fails with a
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Builds the screen the intent names (or its alias stands for), as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // resolveActivity returns the manifest entry that handles the intent. For an alias,
        // targetActivity names the real class; otherwise name does. An intent nothing handles ends
        // the test with a NullPointerException.
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        Class<T> c = (Class<T>) Class.forName(screen.targetActivity != null ? screen.targetActivity : screen.name);
        // Built with the same intent, so the screen reads its extras and data as if the system had
        // started it.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent started(Activity a) {
        // Each call removes and returns the next intent a started, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Logs in with the phone from the login screen: asks for the code, types it, logs in. */
    static void phoneLogin(final UserLoginActivityNew login, final String phone) throws Exception {
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
        // Asking for the code makes the server record one for the number; polling sentCode keeps
        // the test from typing before the code exists.
        login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
        StartTest.waitFor("the code", () -> StubServer.sentCode(phone) != null);
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText(StubServer.sentCode(phone));
        login.findViewById(R.id.new_fragment_me_login_btn).performClick();
        // The login screen finishes itself on success, so isFinishing marks the end of the login.
        StartTest.waitFor("the phone login", () -> login.isFinishing());
    }

    @Test public void drawerShowsProfileAndMenu() throws Exception {
        final MeActivityNew me = drawer();
        // the title bar's avatar opens the drawer
        openDrawer();
        // it shows the visitor the server made and its coins
        final String name = "读者" + Login.getLoginId(me);
        StartTest.waitFor("the profile", () -> name.equals(text(me, R.id.me_layout_new_user_name)));
        // A fresh visitor has no coins.
        assertEquals("0", text(me, R.id.me_layout_new_gold_number));
        LinearLayout grid = (LinearLayout) me.findViewById(R.id.new_me_fragment_gv_p_layout);
        List<String> items = new ArrayList<>();
        // Reads each grid child's label in order, so the assertion fixes both the five items and
        // their order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add(((TextView) grid.getChildAt(i).findViewById(R.id.new_me_fragment_item_tv)).getText().toString());
        }
        assertEquals("[我的任务, 道具商店, 幸运转盘, V币商城, 精彩活动]", items.toString());
    }

    /** The coins the server holds for the app's user. */
    static int coins() throws Exception {
        // buildPublicParams adds the app's public request parameters, so the server answers for
        // whichever user the app is logged in as at that moment.
        return ArticleJobsTest.api("/user/exp?" + HttpReq.buildPublicParams(RuntimeEnvironment.getApplication(), null, false))
                .getAsJsonObject("data").get("currency").getAsInt();
    }

    @Test public void phoneLoginWithTheSmsCode() throws Exception {
        // a new number's first login makes its account, which takes the login reward; the next start's login does not
        MeActivityNew me = drawer();
        int visitor = Login.getLoginId(me);
        openDrawer();
        me.findViewById(R.id.me_user_head_zone).performClick();
        // As a visitor, the head zone starts the login screen.
        phoneLogin((UserLoginActivityNew) open(started(me)), "13800000009");
        assertTrue(Login.getLoginId(me) != visitor);
        // The new number's first login creates its account, and the login reward brings the
        // server's coins to 50.
        StartTest.waitFor("the login reward", () -> coins() == 50);
        // Keeps this login's token; a silent login on the next start replaces it, which is how the
        // wait below knows that start happened.
        final String token = DAOFactory.getUserDAO().getUser(Login.getLoginId(me)).getLoginToken();
        Application app = RuntimeEnvironment.getApplication();
        // Building the launcher activity again acts as the app's next start.
        Robolectric.buildActivity(GuidanceExActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        StartTest.waitFor("the silent login", () -> !token.equals(DAOFactory.getUserDAO().getUser(Login.getLoginId(app)).getLoginToken()));
        // Gives pending work a second to run, so any second award request from the silent login
        // would have been counted before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Exactly one award request reached the server over both logins, and the coins stay at 50.
        assertEquals(1, StubServer.hits(StartTest.API, "/user/award"));
        assertEquals(50, coins());
    }

    @Test public void wrongCodeKeepsTheVisitor() throws Exception {
        MeActivityNew me = drawer();
        int visitor = Login.getLoginId(me);
        me.findViewById(R.id.me_user_head_zone).performClick();
        UserLoginActivityNew login = open(started(me));
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(PHONE);
        login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
        StartTest.waitFor("the code", () -> StubServer.sentCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText("000000".equals(StubServer.sentCode(PHONE)) ? "111111" : "000000");
        // The code typed just before is never the sent one: 111111 if the server happened to send
        // 000000, else 000000.
        login.findViewById(R.id.new_fragment_me_login_btn).performClick();
        // Waits for both the request to reach the server and a toast, so the toast checked is the
        // answer to this login.
        StartTest.waitFor("the answer", () -> StubServer.hits(StartTest.API, "/user/phonelogin") > 0 && ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The visitor id is unchanged, and the login screen stays open for another try.
        assertEquals(visitor, Login.getLoginId(me));
        assertTrue(!login.isFinishing());
    }

    /**
     * QQ, Weibo, WeChat and QQ again: each logs in the account of the user id it gives; the local user and the
     * drawer take that sign-in's name and picture.
     */
    @Test public void thirdPartyLoginShowsTheAccount() throws Exception {
        final MeActivityNew me = drawer();
        openDrawer();
        me.findViewById(R.id.me_user_head_zone).performClick();
        List<Integer> ids = new ArrayList<>(Arrays.asList(Login.getLoginId(me)));
        // each sign-in's name and where QQ's and Weibo's pictures are, as the stand-ins give them
        String[][] accounts = {{"QQ读者", "/qq/"}, {"微博读者", "/weibo/"}, {"微信读者", null}, {"QQ读者", "/qq/"}};
        // buttons and accounts line up by index. The fourth entry repeats the first to check that
        // the same sign-in brings back the same account.
        int[] buttons = {R.id.new_fragment_me_login_qq_layout, R.id.new_fragment_me_login_sina_layout,
                R.id.new_fragment_me_login_weixin_layout, R.id.new_fragment_me_login_qq_layout};
        for (int i = 0; i < buttons.length; i++) {
            // ids holds more than the visitor's id only after a round has logged in.
            if (ids.size() > 1) {
                // a signed-in user's head opens the own page: the login screen comes as invoke() opens it
                UserLoginActivityNew.invoke(me);
            }
            // Each round builds a fresh login screen from the intent that me started.
            ActivityController<UserLoginActivityNew> screen = Robolectric.buildActivity(UserLoginActivityNew.class, started(me)).setup();
            final UserLoginActivityNew login = screen.get();
            // Clears intents and toasts left over from earlier rounds, so the checks below see
            // only this round's.
            shadowOf(login).clearNextStartedActivities();
            ShadowToast.reset();
            login.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Some sign-ins finish inside the login screen. Others start a screen for a result,
            // which is built here and whose result is handed back.
            ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
            if (next != null) {
                // Weibo's screen comes back with the authorised account, WeChat's answer (a code) comes through
                // the app's wxapi entry screen; then the login screen resumes
                Activity answer = open(next.intent);
                // Pause, deliver, resume follows the order in which the system returns a result to
                // a screen that another screen covered.
                screen.pause();
                shadowOf(login).receiveResult(next.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
                screen.resume();
            }
            StartTest.waitFor("the login", () -> login.isFinishing());
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            final int id = Login.getLoginId(me);
            ids.add(id);
            final String name = accounts[i][0];
            final String picture = DAOFactory.getUserDAO().getUser(id).getUser_image();
            assertEquals(name, DAOFactory.getUserDAO().getUser(id).getUser_name());
            // Pausing and resuming home makes the drawer load the account that is now signed in.
            home.pause().resume();
            StartTest.waitFor("the account in the drawer", () -> name.equals(text(me, R.id.me_layout_new_user_name)));
            if (accounts[i][1] != null) {
                // Stripping the host gives the path the server was asked for. It must lie under
                // this sign-in's folder, the drawer must have fetched it, and the stored picture
                // must stay unchanged after display.
                final String path = picture.substring("http://static.media-cdn.example".length());
                assertTrue(picture, path.startsWith(accounts[i][1]));
                StartTest.waitFor("the picture shown", () -> StubServer.hits("static.media-cdn.example", path) > 0);
                assertEquals(picture, DAOFactory.getUserDAO().getUser(id).getUser_image());
            }
        }
        // the visitor, QQ's account, Weibo's account, WeChat's account, QQ's again
        assertEquals(4, new HashSet<>(ids).size());
        assertEquals(ids.get(1), ids.get(4));
    }

    /** Logs in by phone from the drawer, then opens the settings from its settings icon. */
    static SettingActivity settings(MeActivityNew me) throws Exception {
        // login() leaves the drawer open, so the settings icon can be tapped.
        login(me);
        me.findViewById(R.id.me_layout_new_top_right_setting_layout_setting).performClick();
        return open(started(me));
    }

    @Test public void logoutGoesBackToAVisitor() throws Exception {
        MeActivityNew me = drawer();
        final SettingActivity set = settings(me);
        // 10001 is the id that PHONE logs into.
        assertEquals(10001, Login.getLoginId(me));
        View logout = set.findViewById(R.id.setting_logout);
        assertTrue(logout.isShown());
        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is a DialogFragment, and the newest one is last in the fragment list.
        DialogFragment confirm = (DialogFragment) set.getSupportFragmentManager().getFragments().get(set.getSupportFragmentManager().getFragments().size() - 1);
        confirm.getDialog().findViewById(R.id.dialog_button_right).performClick();
        // Logout logs in a visitor again, whose id differs from 10001.
        StartTest.waitFor("the visitor login", () -> Login.getLoginId(set) != 10001);
    }

    @Test public void settingsClearCacheAndPush() throws Exception {
        MeActivityNew me = drawer();
        SettingActivity set = settings(me);
        set.findViewById(R.id.setting_clear_layout).performClick();
        // Compares with the app's own string resource, so the check holds whatever the text says.
        StartTest.waitFor("the cache cleared", () -> set.getString(R.string.setting_clear_success).equals(ShadowToast.getTextOfLatestToast()));
        ToggleButton push = (ToggleButton) set.findViewById(R.id.setting_remind_checkbox);
        // Push starts on. One tap stores false under ispush in viva_setting_ispush; the read
        // defaults to true, so a value that was never written fails the check.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(!set.getSharedPreferences("viva_setting_ispush", 0).getBoolean("ispush", true));
        set.findViewById(R.id.setting_userhelp_layout).performClick();
        // The help page is checked by downloading the URL its WebView loaded.
        assertTrue(page(open(shadowOf(set).getNextStartedActivity())).contains("百家：订阅自媒体"));
    }

    @Test public void aboutShowsTheVersionAndCopiesTheIds() throws Exception {
        SettingActivity set = settings(drawer());
        set.findViewById(R.id.setting_about_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = (TextView) set.findViewById(R.id.app_version);
        // The about view shows the version held in VivaApplication.sVersion.
        assertEquals("版本号：" + VivaApplication.sVersion, version.getText().toString());
        set.findViewById(R.id.app_qq).performClick();
        ClipboardManager cm = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping app_qq copies non-empty text to the clipboard.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().length() > 0);
        set.findViewById(R.id.app_web).performClick();
        // The web line starts WebActivity.
        assertEquals(WebActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void feedbackIsSent() throws Exception {
        SettingActivity set = settings(drawer());
        set.findViewById(R.id.setting_mehandle_layout).performClick();
        final MeHandleFragmentActivity fb = open(shadowOf(set).getNextStartedActivity());
        // under 5 characters: not sent
        ((EditText) fb.findViewById(R.id.words_edit)).setText("太短");
        // The text has fewer than 5 characters, so the app warns and sends nothing; the single hit
        // counted below shows it.
        fb.findViewById(R.id.me_right_red).performClick();
        assertEquals(fb.getString(R.string.feed_input_so_low_to_warn), ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.words_edit)).setText("页面打不开了");
        ((EditText) fb.findViewById(R.id.fragment_feedback_input_remain_qq)).setText("12345");
        // A longer text with a contact number is accepted and sent.
        fb.findViewById(R.id.me_right_red).performClick();
        StartTest.waitFor("the feedback sent", () -> fb.isFinishing());
        // Exactly one hit: the short attempt never reached /feedback.
        assertEquals(1, StubServer.hits(StartTest.API, "/feedback"));
        assertEquals(fb.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // the feedback list shows it
        set.findViewById(R.id.setting_mehandle_layout).performClick();
        MeHandleFragmentActivity again = open(shadowOf(set).getNextStartedActivity());
        // look_all opens the list of sent feedback in a web page, which page() downloads and
        // searches.
        again.findViewById(R.id.look_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(again).contains("页面打不开了"));
    }

    @Test public void nightThemeRestartsHome() throws Exception {
        MeActivityNew me = drawer();
        me.findViewById(R.id.me_layout_new_top_right_setting_layout_changeThem).performClick();
        // The theme icon turns on night mode in both the app config and the ad manager, and it
        // starts home again.
        assertTrue(VivaApplication.config.isNightMode());
        assertTrue(AdManager.getInstance(me).isNightMode());
        assertEquals(TabHome.class.getName(), started(me).getComponent().getClassName());

        // the theme setting page (index 5, which the Me page opens again after a theme change
        // made there): day chosen on it restarts home too
        MeHandleFragmentActivity.invoke(me, 5);
        MeHandleFragmentActivity theme = open(started(me));
        theme.findViewById(R.id.setting_change_theme_write_btn).performClick();
        // Static state outlives the test, so the flag is put back to false here.
        VivaApplication.isFromSettingFragment = false;
        assertFalse(VivaApplication.config.isNightMode());
        assertEquals(TabHome.class.getName(), started(theme).getComponent().getClassName());
    }

    /** Nothing in the app starts this screen: it is started as its invoke() would. */
    @Test public void authorityApplication() throws Exception {
        drawer();
        // drawer() runs first so the app has started as usual; the screen itself is built without
        // an intent.
        final AuthorityActivity a = Robolectric.buildActivity(AuthorityActivity.class).setup().get();
        // without a reason the button is inactive: nothing is sent and the screen stays
        a.findViewById(R.id.authority_submit).performClick();
        // The sleep and idle give any request a chance to reach the server before the hits are
        // counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StubServer.hits(StartTest.API, "/user/auth"));
        assertTrue(!a.isFinishing());
        ((Spinner) a.findViewById(R.id.authority_spinner)).setSelection(4);
        ((EditText) a.findViewById(R.id.authority_reason)).setText("要做一本杂志");
        // Selection 4 picks one of the spinner's entries. The reason has 6 characters, shown
        // against the 200 limit.
        assertEquals("6 / 200", ((TextView) a.findViewById(R.id.authority_input_count)).getText().toString());
        a.findViewById(R.id.authority_submit).performClick();
        StartTest.waitFor("the application sent", () -> a.isFinishing());
        // Success finishes the screen and shows the app's submit-success string.
        assertEquals(a.getString(R.string.apply_submit_success), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in by phone from the open drawer and goes back home, where the drawer shows the account. */
    static void login(final MeActivityNew me) throws Exception {
        openDrawer();
        me.findViewById(R.id.me_user_head_zone).performClick();
        phoneLogin((UserLoginActivityNew) open(started(me)), PHONE);
        // Pausing and resuming home makes the drawer load the phone user; the wait requires both
        // the name and the coins.
        home.pause().resume();
        StartTest.waitFor("the phone user's profile", () -> "晨读者".equals(text(me, R.id.me_layout_new_user_name))
                && "120".equals(text(me, R.id.me_layout_new_gold_number)));
    }

    /** Logs in by phone from the drawer and goes back home; returns the drawer's menu row of that name. */
    static View menu(MeActivityNew me, String name) throws Exception {
        login(me);
        // The menu row is looked up only after login, so it belongs to the refreshed drawer.
        return row(me, name);
    }

    static View row(MeActivityNew me, String name) {
        // Returns the first grid child whose label equals name; an unknown name fails the test
        // with an AssertionError.
        LinearLayout grid = (LinearLayout) me.findViewById(R.id.new_me_fragment_gv_p_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.new_me_fragment_item_tv)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test public void tasksGiveTheirGoldOnce() throws Exception {
        MeActivityNew me = drawer();
        menu(me, "我的任务").performClick();
        // Running the looper lets the click's posted work record the task screen's intent.
        shadowOf(Looper.getMainLooper()).idle();
        final TaskAcitvity tasks = open(started(me));
        final TextView gold = (TextView) tasks.findViewById(R.id.task_list_layout_for_gold_number);
        // Once loaded, the task screen's gold equals the phone account's 120 coins.
        StartTest.waitFor("the tasks", () -> "120".equals(gold.getText().toString()));
        TextView daily = (TextView) tasks.findViewById(R.id.task_list_layout_for_everyday_task_finish_count);
        assertEquals("0", daily.getText().toString());
        ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.task_list_layout_show_detail_list);
        // getChildView builds the first child of group 0 straight from the adapter, without
        // waiting for the list's layout.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("阅读3篇文章", ((TextView) row.findViewById(R.id.task_list_layout_show_item_detail_name)).getText().toString());
        View claim = row.findViewById(R.id.task_list_layout_show_item_detail_progress);
        // Claiming the read-3-articles task adds 5 gold, 120 to 125, and the daily count goes from
        // 0 to 1.
        claim.performClick();
        StartTest.waitFor("the gold", () -> "125".equals(gold.getText().toString()));
        assertEquals("1", daily.getText().toString());
        // the same task a second time: refused
        claim.performClick();
        // A second claim is refused with the app's string, and the gold stays at 125.
        StartTest.waitFor("the refusal", () -> tasks.getString(R.string.task_is_pull_down).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("125", gold.getText().toString());
        // the rules page
        tasks.findViewById(R.id.task_list_layout_top_right).performClick();
        // The rules page lists the same reward of 5 gold.
        assertTrue(page(open(started(tasks))).contains("阅读3篇文章：5金币"));
    }

    @Test public void propsShopBuysWithGold() throws Exception {
        MeActivityNew me = drawer();
        menu(me, "道具商店").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final MeHandleFragmentActivity shop = open(started(me));
        final ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.me_property_lv);
        // Group 1 holds the goods for sale, and group 0 the props the user owns.
        StartTest.waitFor("the goods", () -> list.getExpandableListAdapter().getChildrenCount(1) > 0);
        View line = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("小皇冠", ((TextView) line.findViewById(R.id.me_property_one_item_name)).getText().toString());
        // try it on, buy it: 30 of the 120 coins
        line.findViewById(R.id.me_property_one).performClick();
        shop.findViewById(R.id.me_property_buy).performClick();
        final TextView gold = (TextView) shop.findViewById(R.id.me_layout_person_gold_number);
        StartTest.waitFor("the purchase", () -> "90".equals(gold.getText().toString()));
        View bought = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("小皇冠", ((TextView) bought.findViewById(R.id.me_property_one_item_name)).getText().toString());
        assertEquals(shop.getString(R.string.me_miter_buy_succes), ShadowToast.getTextOfLatestToast());

        // bought and worn: the own page brings the profile with the crown worn, the shop then shows it so and takes it off
        shop.finish();
        me.findViewById(R.id.me_user_head_zone).performClick();
        // Opening the own page fetches the profile, which stores the worn prop in the local user
        // row.
        open(started(me));
        StartTest.waitFor("the worn crown in the profile", () -> {
            try (Cursor user = me.getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",
                    new String[] {"" + Login.getLoginId(me)}, null)) {
                // Each poll opens a new cursor on the user row and closes it through
                // try-with-resources; the wait ends when miter_up_id reads 1.
                return user.moveToFirst() && "1".equals(user.getString(user.getColumnIndex("miter_up_id")));
            }
        });
        Thread.sleep(600); // the menu takes one tap in 500 ms
        row(me, "道具商店").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final MeHandleFragmentActivity again = open(started(me));
        final ExpandableListView worn = (ExpandableListView) again.findViewById(R.id.me_property_lv);
        // The owned crown must show its selection mark, the sign that it is worn.
        StartTest.waitFor("the worn crown", () -> worn.getExpandableListAdapter().getChildrenCount(0) > 0 && worn.getExpandableListAdapter()
                .getChildView(0, 0, false, null, worn).findViewById(R.id.me_property_one_selection).getVisibility() == View.VISIBLE);
        // cancel takes the crown off and back leaves the shop; the server's prop list is expected
        // to be empty after that.
        again.findViewById(R.id.me_property_cancel).performClick();
        again.findViewById(R.id.me_property_back).performClick();
        StartTest.waitFor("taken off on the server", () -> userInfo().getAsJsonArray("props").size() == 0);
    }

    /** The unread counts the server keeps for the phone's account: topic, community, system. */
    static String unread() throws Exception {
        // Queries the seeded account 10001 with its seed session directly, whatever the app is
        // logged in as.
        URL url = new URL("http://" + StartTest.API + "/message/counts?uid=10001&sid=s10001-seed");
        JsonObject d = JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
        // Joined as topic,community,system; for example, 1,1,2.
        return d.get("topicMessageCount") + "," + d.get("communityMessageCount") + "," + d.get("sysMessageCount");
    }

    @Test public void messagesOpenMarkReadAndClear() throws Exception {
        login(drawer());
        // The news icon on home starts the messages screen.
        home.get().findViewById(R.id.activity_tab_news).performClick();
        final MessagesActivity msgs = open(started(home.get()));
        assertTrue(((RadioButton) msgs.findViewById(R.id.message_community_rb)).isChecked());
        final XListView list = (XListView) msgs.findViewById(R.id.messagecommunity_listview);
        final List<MessageBean> rows = new ArrayList<>();
        StartTest.waitFor("the community messages", () -> {
            rows.clear();
            // Keeps only MessageBean items and skips items of any other type in the adapter.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MessageBean) {
                    rows.add((MessageBean) list.getAdapter().getItem(i));
                }
            }
            return !rows.isEmpty();
        });
        assertEquals(1, rows.size());
        assertEquals("1", ((TextView) msgs.findViewById(R.id.message_community_num)).getText().toString());
        // Before anything is read: one topic, one community and two system messages are unread.
        assertEquals("1,1,2", unread());
        // the message opens its topic and is read
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周末读什么", ((TextView) row.findViewById(R.id.message_item_temple2_content)).getText().toString());
        assertTrue(row.findViewById(R.id.message_item_temple2_isread).getVisibility() == View.VISIBLE);
        row.performClick();
        assertEquals(TopicContentActivity.class.getName(), started(msgs).getComponent().getClassName());
        // Opening the message hides the community badge at once; the server's count drops to 1,0,2
        // afterwards.
        assertTrue(!msgs.findViewById(R.id.message_community_num).isShown());
        StartTest.waitFor("the message read", () -> "1,0,2".equals(unread()));
        // clear all: every message read
        msgs.findViewById(R.id.message_clean_all).performClick();
        // Clearing all brings every count to zero.
        StartTest.waitFor("all read", () -> "0,0,0".equals(unread()));
    }

    @Test public void recommendedAppsOpenTheirPage() throws Exception {
        SettingActivity set = settings(drawer());
        set.findViewById(R.id.setting_good_app_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) set.findViewById(R.id.recomment_soft_list);
        // The list is filled from the server, and two recommended apps are expected.
        StartTest.waitFor("the apps", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("天气小助手", ((TextView) row.findViewById(R.id.recomment_soft_title)).getText().toString());
        // A row tap starts a view of that app's page URL.
        list.performItemClick(row, 0, 0);
        assertEquals("http://www.reader-app.example/apps/weather", shadowOf(set).getNextStartedActivity().getDataString());
    }

    @Test public void contributionRecord() throws Exception {
        final MeActivityNew me = drawer();
        // the login screen, started for a result, hands on 20 on success; given 20, the drawer
        // shows the contribution record
        me.findViewById(R.id.me_user_head_zone).performClick();
        // The head tap starts the login screen for a result, and that intent is kept so the result
        // can be handed back.
        ShadowActivity.IntentForResult asked = shadowOf(me).getNextStartedActivityForResult();
        UserLoginActivityNew login = open(asked.intent);
        phoneLogin(login, PHONE);
        // Delivers the login screen's result code and data to me, as the system would when that
        // screen closes.
        shadowOf(me).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        StartTest.waitFor("the record", () -> me.findViewById(R.id.me_today_contribute_comment_prompt_tv) != null
                && "评论 15 条".equals(text(me, R.id.me_today_contribute_comment_prompt_tv)));
        // The record shows 15 comments and a total of 30.
        assertEquals("30", text(me, R.id.me_contribute_tote_tv));
    }

    /** The page a web screen loaded, as the server gives it. */
    static String page(Activity web) throws Exception {
        // Takes the first WebView under the screen, asks its shadow for the last loaded URL, and
        // downloads that page from the server.
        String url = shadowOf(StartTest.views(web.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0)).getLastLoadedUrl();
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string; an empty stream throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test public void vCoinMallAndLuckyWheel() throws Exception {
        MeActivityNew me = drawer();
        // the mall needs a login
        row(me, "V币商城").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserLoginActivityNew.class.getName(), started(me).getComponent().getClassName());
        login(me);
        row(me, "V币商城").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once logged in, the mall page greets the user by name with 120 coins.
        assertTrue(page(open(started(me))).contains("V币商城</h1><p>晨读者 金币：120"));
        Thread.sleep(600); // the menu takes one tap in 500 ms
        // The wheel page shows the same user and coins.
        row(me, "幸运转盘").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(open(started(me))).contains("幸运转盘</h1><p>晨读者 金币：120"));
    }

    /** What the server tells the app about its user. */
    static JsonObject userInfo() throws Exception {
        // Like coins(), uses the app's public parameters, so the answer reflects the current user.
        return ArticleJobsTest.api("/user/info?" + HttpReq.buildPublicParams(RuntimeEnvironment.getApplication(), null, false))
                .getAsJsonObject("data");
    }

    @Test public void ownPageChangesTheNicknameAndTheAvatar() throws Exception {
        MeActivityNew me = drawer();
        login(me);
        me.findViewById(R.id.me_user_head_zone).performClick();
        final TaCommunityActivity page = open(started(me));
        // the name opens the choice: a new nickname
        page.findViewById(R.id.me_layout_new_user_name).performClick();
        // A tap on the name opens a choice dialog, and its nickname entry opens a second dialog
        // with the edit field.
        ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_nickname).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.me_nickname_ed)).setText("晨读小编");
        name.findViewById(R.id.me_nickname_save).performClick();
        StartTest.waitFor("the new name", () -> "晨读小编".equals(text(page, R.id.me_layout_new_user_name)));
        // The new name shows on screen and is stored on the server.
        assertEquals("晨读小编", userInfo().get("nickName").getAsString());

        // a new avatar: a picture from the album, cropped by the system's crop screen, then uploaded
        page.findViewById(R.id.me_layout_new_user_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.me_person_change_image).performClick();
        // The first step is an ACTION_PICK for a picture.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/head.png");
        photo.getParentFile().mkdirs();
        // A real file is placed at the picked path so the app can read it.
        Files.copy(new File("stubs/server/data/img/head.png").toPath(), photo.toPath());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The crop intent reaches the file through the app's file provider content URI, not the
        // file URI handed back by the pick.
        assertEquals("content://lifetime.reader.fileprovider/external/DCIM/head.png", crop.getData().toString());
        // Puts the photo where getPicTempFile points, the file the app reads once the crop returns
        // RESULT_OK.
        Files.copy(photo.toPath(), TaCommunityActivity.getPicTempFile().toPath());
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is done once headIcon moves under the user head path; the screen is then
        // expected to fetch that image.
        StartTest.waitFor("the new avatar on the server", () -> userInfo().get("headIcon").getAsString().startsWith("http://static.example/user/head/"));
        final String head = userInfo().get("headIcon").getAsString();
        StartTest.waitFor("the new avatar shown", () -> StubServer.hits("static.example", head.substring("http://static.example".length())) > 0);
    }

    @Test public void nextStartLogsInTheSameAccountSilently() throws Exception {
        login(drawer());
        // each phone login gives a new login token; the next start logs in with the last one
        final String token = DAOFactory.getUserDAO().getUser(10001).getLoginToken();
        assertTrue(token.startsWith("t10001-"));
        Application app = RuntimeEnvironment.getApplication();
        // A new start from the launcher logs in silently. A changed token shows that it ran, and
        // the id stays 10001.
        Robolectric.buildActivity(GuidanceExActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        StartTest.waitFor("the silent login", () -> !token.equals(DAOFactory.getUserDAO().getUser(10001).getLoginToken()));
        assertEquals(10001, Login.getLoginId(RuntimeEnvironment.getApplication()));
    }

    @Test public void favoritesList() throws Exception {
        MeActivityNew me = drawer();
        login(me);
        me.findViewById(R.id.me_layout_new_collection).performClick();
        final MeHandleFragmentActivity favorites = open(started(me));
        final XListView list = (XListView) favorites.findViewById(R.id.listview);
        // The account's two favorites, in this order.
        StartTest.waitFor("the favorites", () -> StartTest.feedTitles(list).equals(Arrays.asList("城市公园秋景", "清晨散步的十个好处")));
    }
}
