/*
 * Drives the home feed, the Mine card, sign-in and the channel editor end to end under
 * Robolectric, against a StubServer that is started once for the class and restarted before each
 * test. Tests reach the 今日 tab through home() and today(), and tap feed items through
 * TopicItemClickUtil.onFocusClick. They read the intent a tap queued with started() and build that
 * screen with open() when its contents matter. Helpers titles(), shared() and mineCard() read list
 * adapters, the share menu's arguments and the Mine card header. Asynchronous server work is
 * awaited with StartTest.waitFor and counted with StubServer.hits.
 */
package viva.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.me.data.SourceData;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feed-item dispatcher; Mine card; sign-in; special topic; events list; tag page;
 * channel editor (add a channel, rename the own one); categories. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** Each test starts from the server's data: the same device finds the same visitor. */
    @Before public void newProcess() {
        StubServer.stop();
        StubServer.start();
        // Reuses StartTest's per-test setup on the app side after the server has been restarted.
        new StartTest().newProcess();
        // A static field outlives a single test in the same JVM, so it is set back to null by
        // reflection before each test.
        ReflectionHelpers.setStaticField(ShareMenuFragment.class, "fragment", null);
    }

    static TabHome home() throws Exception {
        // StartTest.launch gives the launch intent, and leaveGuide turns it into the intent that
        // starts TabHome once the guide screens are passed; setup() then drives the activity
        // through create, start and resume.
        Intent home = StartTest.leaveGuide(StartTest.launch());
        return Robolectric.buildActivity(TabHome.class, home).setup().get();
    }

    /** Builds the screen the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit: an implicit
        // intent has a null component and fails here. The unchecked cast means a caller's T that
        // does not match the named class fails with ClassCastException at the assignment.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static Intent started(Activity a) {
        // An activity hosted inside TabHome has a parent, and its starts may be recorded there, so
        // the parent's queue is read first and the activity's own queue only when the parent has
        // nothing. Each call removes the intent it returns.
        Activity top = a.getParent() != null ? a.getParent() : a;
        Intent i = shadowOf(top).getNextStartedActivity();
        return i != null ? i : shadowOf(a).getNextStartedActivity();
    }

    static TopicItem item(int action, String url) {
        TopicItem it = new TopicItem();
        it.setAction(action);
        it.setUrl(url);
        // Fixed id 7 and stypeid 1; the title is "t" plus the action, so action 104 gives "t104",
        // the title the special-topic share later expects.
        it.setId(7);
        it.setStypeid(1);
        it.setTitle("t" + action);
        return it;
    }

    /** The screen a tap on an item of this action opens (class name), or null. */
    static String tap(FragmentActivity at, int action, String url) {
        // The empty body is intended: each started() call consumes one queued intent, so the loop
        // drains them and the intent read after the tap is the tap's own.
        while (started(at) != null) {
            // earlier screens' permission requests and the like
        }
        TopicItemClickUtil.onFocusClick(item(action, url), at, 0, false, null);
        // Idling the main looper runs work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = started(at);
        // Gives the class name for an explicit intent and the intent's action otherwise; for
        // example, action 1 with a web URL yields Intent.ACTION_VIEW. Gives null when the tap
        // started nothing.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /** The 今日 tab's screen, where feed items are tapped. */
    static FragmentActivity today() throws Exception {
        // The cast assumes the current tab's activity is a FragmentActivity, which onFocusClick
        // and the fragment lookups need.
        return (FragmentActivity) home().getCurrentActivity();
    }

    @Test public void feedItemOpensTheScreenOfItsAction() throws Exception {
        FragmentActivity home = today();
        String[][] cases = {
                {"101", "101001", ".activity.ArticleActivity"}, {"102", "55", ".activity.PictureActivity"},
                {"104", "1", ".activity.ReflashListActivity"}, {"6", "1", ".activity.ReflashListActivity"},
                {"105", "0", ".activity.ReflashListActivity"}, {"13", "12", ".activity.BrandActivity"}, {"106", "12", ".activity.BrandActivity"},
                {"107", "30", ".activity.InterestActivity"}, {"108", "30", ".activity.InterestActivity"},
                {"109", "x", ".changdu.ChangduActivity"}, {"111", "8", ".activity.ComicPageActivity"},
                {"112", "9", ".activity.TopicContentActivity"}, {"113", "http://wap.reader.example/a", ".activity.UserLoginActivityNew"},
                {"5", "https://wap.reader.example/b", ".activity.WebActivity"}, {"15", "3", ".activity.VoteActivity"},
                {"115", "4", ".liveroom.LiveDetailActivity"}, {"1", "http://wap.reader.example/c", Intent.ACTION_VIEW},
                {"7", "x", null}};
        for (String[] c : cases) {
            String opened = tap(home, Integer.parseInt(c[0]), c[1]);
            // The ^ anchor replaces only a leading dot, so the dots inside the class path stay; a
            // null expectation is passed through unchanged.
            assertEquals("action " + c[0], c[2] == null ? null : c[2].replaceFirst("^\\.", "viva.reader."), opened);
        }
        // a bad phone number and an unknown action open nothing and say why
        assertNull(tap(home, 2, "abc"));
        assertEquals("号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(tap(home, 999, "x"));
        assertEquals(home.getString(R.string.click_type_not_find), ShadowToast.getTextOfLatestToast());
        // action 12 downloads the magazine in the background
        tap(home, 12, "77");
        List<String> services = new ArrayList<>();
        // Startup may already have queued other services, so the whole queue is drained into a
        // list and searched with contains rather than taking the first service.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getShortClassName() + " " + i.getStringExtra("mag_id"));
        }
        assertTrue(services.toString(), services.contains("viva.reader.download.DownloadService 77"));
    }

    static List<String> titles(XListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter yields an empty list. Only TopicItem entries are collected, so header
        // rows and any other item types are skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TopicItem) {
                titles.add(((TopicItem) a.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    static ShareModel shared(FragmentActivity a) {
        // Pending fragment transactions commit when the looper idles, so the menu a click added is
        // visible to getFragments. Returns the first share menu's "shareModel" argument, or null
        // when no menu was added.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareMenuFragment) {
                return (ShareModel) f.getArguments().getSerializable("shareModel");
            }
        }
        return null;
    }

    @Test public void specialTopicListsItsItemsAndShares() throws Exception {
        FragmentActivity home = today();
        TopicItemClickUtil.onFocusClick(item(104, "1"), home, 0, false, null);
        // The 104 item's tap queued the ReflashListActivity intent; open builds it as the system
        // would.
        final ReflashListActivity special = open(started(home));
        final XListView list = (XListView) special.findViewById(R.id.activity_reflash_refreshlistview);
        // The list fills from the server asynchronously, so the test waits for both items before
        // comparing titles.
        StartTest.waitFor("the special's items", () -> titles(list).size() == 2);
        assertEquals("[秋季养生：早睡早起, 秋季养生：多喝温水]", titles(list).toString());
        View share = special.findViewById(R.id.activity_reflash_share);
        assertTrue(share.isShown());
        share.performClick();
        ShareModel model = shared(special);
        assertEquals("t104", model.title);
        // The link carries the item's URL as specialid (1) and its action (104).
        assertTrue(model.link, model.link.startsWith("http://api.reader.example/share/special?")
                && model.link.contains("specialid=1") && model.link.contains("action=104"));
    }

    @Test public void eventsListFromTheMeGrid() throws Exception {
        FragmentActivity home = today();
        SourceDataBean events = new SourceDataBean();
        events.id = 6;
        // The Me grid's click handler is called directly with a bean instead of through a grid
        // view.
        new SourceData().ItemClickedRep(new android.os.Handler(), home, events, home.getSupportFragmentManager());
        final ReflashListActivity list = open(started(home));
        final XListView rows = (XListView) list.findViewById(R.id.activity_reflash_refreshlistview);
        StartTest.waitFor("the events", () -> titles(rows).size() == 1);
        assertEquals("读书打卡月", titles(rows).get(0));
        // Unlike the special topic, this list hides the share button.
        assertTrue(!list.findViewById(R.id.activity_reflash_share).isShown());
        // tapping an event opens its page and tells the server it was read
        TopicItemClickUtil.onFocusClick((TopicItem) rows.getAdapter().getItem(rows.getHeaderViewsCount()), list, 0, false, null);
        assertEquals("viva.reader.activity.WebActivity", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Exactly one /party/read request is expected for the one tap.
        StartTest.waitFor("the read report", () -> StubServer.hits(StartTest.API, "/party/read") == 1);
    }

    /** Switches 今日 to the user's own channel (143) and waits for its Mine card. */
    static View mineCard(final TabHome home) throws Exception {
        final ViewPager pager = (ViewPager) home.getCurrentActivity().findViewById(R.id.activity_homepage_container);
        // Page 1 exists only after the channel list arrives, hence the wait for more than one
        // page. setCurrentItem with false switches without a smooth scroll.
        StartTest.waitFor("the channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1, false);
        final View root = home.getWindow().getDecorView();
        // A one-element array lets the lambda hand back the card while the variable itself stays
        // effectively final.
        final View[] card = new View[1];
        StartTest.waitFor("the Mine card", () -> {
            for (XListView list : StartTest.views(root, XListView.class, new ArrayList<XListView>())) {
                ListAdapter a = list.getAdapter();
                // Only header positions are scanned; a ListView with headers returns the header
                // view itself for these positions. The Mine card is the header that contains
                // tempate_mine_lv.
                for (int i = 0; a != null && i < list.getHeaderViewsCount(); i++) {
                    View h = a.getView(i, null, list);
                    if (h.findViewById(R.id.tempate_mine_lv) != null) {
                        card[0] = h;
                    }
                }
            }
            return card[0] != null;
        });
        return card[0];
    }

    static String text(View root, int id) {
        // The cast assumes the id names a TextView; a missing id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test public void mineCardShowsTheUserAndOpensTheirPage() throws Exception {
        TabHome home = home();
        final View card = mineCard(home);
        // The user's stats load after the card appears, so the level is awaited before the other
        // fields are read.
        StartTest.waitFor("the user's stats", () -> text(card, R.id.tempate_mine_lv).equals("LV1"));
        assertEquals("0", text(card, R.id.tempate_mine_currency));
        assertEquals("被赞  ", text(card, R.id.tempate_mine_like));
        card.findViewById(R.id.tempate_mine_icon).performClick();
        Intent page = started(home.getCurrentActivity());
        assertEquals("viva.reader.fragment.community.TaCommunityActivity", page.getComponent().getClassName());
        // The page is opened for the logged-in user's own id.
        assertEquals(viva.reader.meta.Login.getLoginId(home), page.getIntExtra("id", 0));
        card.findViewById(R.id.tempate_mine_share).performClick();
        ShareModel model = shared((FragmentActivity) home.getCurrentActivity());
        assertTrue(model.link, model.link.startsWith("http://wap.reader.example/feed?uid=" + viva.reader.meta.Login.getLoginId(home)));
    }

    @Test public void signInFromTheMineCardOncePerDay() throws Exception {
        TabHome home = home();
        final View card = mineCard(home);
        // a visitor is sent to log in first
        card.findViewById(R.id.tempate_mine_smile).performClick();
        UserLoginActivityNew login = open(started(home.getCurrentActivity()));
        final String phone = "13800000001";
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_phone_number_et)).setText(phone);
        login.findViewById(R.id.new_fragment_me_login_get_check_mark_btn).performClick();
        // The code is read back from the server for this phone, not from a message on the device.
        StartTest.waitFor("the code", () -> StubServer.sentCode(phone) != null);
        ((EditText) login.findViewById(R.id.new_fragment_me_login_input_check_mark)).setText(StubServer.sentCode(phone));
        login.findViewById(R.id.new_fragment_me_login_btn).performClick();
        // The login screen finishes once the phone login succeeds.
        StartTest.waitFor("the phone login", () -> login.isFinishing());

        card.findViewById(R.id.tempate_mine_smile).performClick();
        // A disabled button marks a completed sign-in; exactly one /user/signin request must have
        // been made.
        StartTest.waitFor("the sign-in", () -> !card.findViewById(R.id.tempate_mine_smile).isEnabled());
        assertEquals(1, StubServer.hits(StartTest.API, "/user/signin"));
        // a second sign-in the same day is refused
        card.findViewById(R.id.tempate_mine_smile).setEnabled(true);
        card.findViewById(R.id.tempate_mine_smile).performClick();
        StartTest.waitFor("the refusal", () -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void tagItemOpensTheTagPage() throws Exception {
        FragmentActivity home = today();
        TopicItem tag = item(108, "http://wap.reader.example/tag/104");
        // Id 104 replaces item()'s default 7, and the title becomes the text of the tag page's
        // back bar.
        tag.setId(104);
        tag.setTitle("科技");
        TopicItemClickUtil.onFocusClick(tag, home, 0, false, null);
        final Activity page = open(started(home));
        assertEquals("科技", ((TextView) page.findViewById(R.id.activity_interest_back_textView)).getText().toString());
        final View root = page.getWindow().getDecorView();
        // The page can hold several XListViews, so every one under the decor view is checked for
        // the tag's three titles.
        StartTest.waitFor("the tag's feed", () -> {
            for (XListView list : StartTest.views(root, XListView.class, new ArrayList<XListView>())) {
                if (titles(list).toString().equals("[手机省电设置, 家用路由器摆放位置, 备份照片的几种方法]")) {
                    return true;
                }
            }
            return false;
        });

        // the 畅读 item opens the frequent-reading list, a page of the same kind
        TopicItemClickUtil.onFocusClick(item(109, "x"), home, 0, false, null);
        final Activity changdu = open(started(home));
        final View list = changdu.getWindow().getDecorView();
        StartTest.waitFor("the 畅读 list", () -> {
            for (XListView l : StartTest.views(list, XListView.class, new ArrayList<XListView>())) {
                if (titles(l).toString().equals("[畅读：一杯茶的时间]")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test public void channelEditorAddsARecommendedChannel() throws Exception {
        TabHome home = home();
        final FragmentActivity today = (FragmentActivity) home.getCurrentActivity();
        final android.widget.RadioGroup bar = (android.widget.RadioGroup) today.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        // The bar starts with four channels; the test later expects the added and renamed ones to
        // show there.
        StartTest.waitFor("the channel bar", () -> bar.getChildCount() == 4);
        today.findViewById(R.id.activity_homepage_maincontains_openorder_button).performClick();
        final View root = today.getWindow().getDecorView();
        // The grid exists only after the editor opens, and it is empty until its adapter fills
        // from the server.
        StartTest.waitFor("the recommendations", () -> root.findViewById(R.id.no_order_interest_gridView) != null
                && ((android.widget.AdapterView<?>) root.findViewById(R.id.no_order_interest_gridView)).getCount() > 0);
        android.widget.GridView recs = (android.widget.GridView) root.findViewById(R.id.no_order_interest_gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recs.getCount(); i++) {
            // Names are read from item views built by the grid's adapter.
            names.add(((TextView) recs.getAdapter().getView(i, null, recs).findViewById(R.id.tv_interest_item)).getText().toString());
        }
        assertEquals("[科技]", names.toString());
        // the own channel's pen renames it on the server
        for (View pen : StartTest.views(root, View.class, new ArrayList<View>())) {
            if (pen.getId() == R.id.iv_name_edit) {
                pen.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.me_nickname_ed)).setText("晨读");
        name.findViewById(R.id.me_nickname_save).performClick();
        // The server's /user/personal response, requested with the app's public parameters, is
        // polled until its tagName holds the new name.
        StartTest.waitFor("the new name on the server", () -> "晨读".equals(ArticleJobsTest.api("/user/personal?"
                + viva.reader.network.HttpReq.buildPublicParams(home, null, false)).getAsJsonObject("data").get("tagName").getAsString()));
        // The count before the click lets the wait detect a new upload, whatever earlier commits
        // occurred.
        final int uploads = StubServer.hits(StartTest.API, "/sub/commit");
        // Clicking the first recommendation subscribes to it, which must upload the subscriptions.
        recs.performItemClick(recs.getAdapter().getView(0, null, recs), 0, 0);
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") > uploads);
        // The switch leaves the editor; the bar must then show both the added channel and the
        // renamed one.
        root.findViewById(R.id.iv_interest_switch).performClick();
        StartTest.waitFor("the new channel and the new name in the bar", () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < bar.getChildCount(); i++) {
                shown.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
            return shown.contains("科技") && shown.contains("晨读");
        });
    }

    @Test public void categoriesFromTheChannelEditorSubscribe() throws Exception {
        TabHome home = home();
        final FragmentActivity today = (FragmentActivity) home.getCurrentActivity();
        final View root = today.getWindow().getDecorView();
        // The test waits until the button is shown before clicking it.
        StartTest.waitFor("the open-order button", () -> root.findViewById(R.id.activity_homepage_maincontains_openorder_button).isShown());
        today.findViewById(R.id.activity_homepage_maincontains_openorder_button).performClick();
        StartTest.waitFor("the editor", () -> root.findViewById(R.id.interest_order_layout_more_btn) != null);
        root.findViewById(R.id.interest_order_layout_more_btn).performClick();
        // The editor's more button starts the category screen, which is built here.
        final Activity category = open(started(today));
        final View page = category.getWindow().getDecorView();
        StartTest.waitFor("the channels of the first category", () -> page.findViewById(R.id.media_dis_list_fg) != null
                && SelfMediaJobsTest.rows((android.widget.ListView) page.findViewById(R.id.media_dis_list_fg), R.id.media_dis_name_tv).size() == 3);
        android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.media_dis_list_fg);
        assertEquals("[健康, 生活, 科技]", SelfMediaJobsTest.rows(list, R.id.media_dis_name_tv).toString());
        // Row 2's box is the one to follow; row 0 starts checked as already subscribed.
        android.widget.CheckBox follow = (android.widget.CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.media_dis_book_cb);
        assertTrue(((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.media_dis_book_cb)).isChecked());
        assertTrue(!follow.isChecked());
        // As in the editor test, the count taken before the click makes the later wait catch only
        // the upload this click causes.
        final int uploads = StubServer.hits(StartTest.API, "/sub/commit");
        follow.performClick();
        assertTrue(follow.isChecked());
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") > uploads);
    }
}
