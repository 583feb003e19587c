package viva.reader;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.TabHome;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaProvider;
import viva.reader.store.VivaSQLiteOpenHelper;
import viva.reader.util.FileUtil;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and first-run guide; home shell; the 今日 channel feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String API = "api.reader.example";

    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Each test is a first start in a new process, but Robolectric keeps static fields between
     * tests: drop the guide fragment that GuidanceGiftFragment keeps for the process, the open
     * database helper and the file store (its folder is an earlier test's). An earlier test's
     * thread that reached the content provider between tests made it without a context: make it anew.
     */
    @Before public void newProcess() {
        ReflectionHelpers.setStaticField(GuidanceGiftFragment.class, "mInstance", null);
        ReflectionHelpers.setStaticField(VivaSQLiteOpenHelper.class, "mDbInstance", null);
        ReflectionHelpers.setStaticField(FileUtil.class, "mInstance", null);
        Robolectric.setupContentProvider(VivaProvider.class);
    }

    /** Runs the main looper (and its clock) until cond holds, at most 20 s. */
    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (!cond.call());
    }

    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Starts the app as the launcher does (first run) and waits for the guide and the device login. */
    static GuidanceExActivity launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
        waitFor("the guide and the login", () -> Login.getLoginId(app) != 0
                && guide.findViewById(R.id.fragment_gradence_gift_pager) != null);
        return guide;
    }

    /** Taps the last guide page; returns what the guide starts. */
    static Intent leaveGuide(GuidanceExActivity guide) {
        ViewPager pages = (ViewPager) guide.findViewById(R.id.fragment_gradence_gift_pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test public void firstLaunchShowsTheGuideThenGoesHome() throws Exception {
        GuidanceExActivity guide = launch();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.fragment_gradence_gift_pager);
        assertTrue(pages.isShown());
        assertEquals(5, pages.getAdapter().getCount());
        // the server made a visitor for the device, and the app keeps its id
        assertTrue(StubServer.hits(API, "/user/login") > 0);

        Intent next = leaveGuide(guide);
        assertEquals(TabHome.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** The 今日 feed rows: titles of the items that are not ads, in order. */
    static List<String> feedTitles(XListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object row = a.getItem(i);
            if (row instanceof TopicItem && ((TopicItem) row).getAdData() == null) {
                titles.add(((TopicItem) row).getTitle());
            }
        }
        return titles;
    }

    /**
     * Adds the titles of one page of channel 101 as the server gives it (ot: items older than ot,
     * 0 for the first page); returns the page's oldest time.
     */
    static long serverPage(long ot, List<String> titles) throws Exception {
        URL url = new URL("http://" + API + "/feed/list?id=101&type=1&ot=" + ot + "&nt=0");
        JsonObject page = JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("data");
        for (JsonElement block : page.getAsJsonArray("feedlist")) {
            JsonArray items = block.getAsJsonObject().getAsJsonArray("items");
            titles.add(items.get(0).getAsJsonObject().get("title").getAsString());
        }
        return page.get("oldTimestamp").getAsLong();
    }

    @Test public void homeShowsThreeTabsAndTheTodayFeed() throws Exception {
        Intent home = leaveGuide(launch());
        final TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();

        TabWidget tabs = tabHome.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"今日", "问医", "百家"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_indicator_label)).getText().toString());
        }

        // 今日 opens on its first channel, 今日, whose list fills with the server's first page
        final RadioGroup channels = (RadioGroup) tabHome.getCurrentActivity().findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        final ViewPager pager = (ViewPager) tabHome.getCurrentActivity().findViewById(R.id.activity_homepage_container);
        waitFor("the channel bar", () -> channels.getChildCount() > pager.getCurrentItem());
        assertEquals("今日", ((RadioButton) channels.getChildAt(pager.getCurrentItem())).getText().toString());
        final List<String> first = new ArrayList<>();
        long oldest = serverPage(0, first);
        assertEquals(20, first.size());
        final XListView[] today = new XListView[1];
        waitFor("the 今日 feed", () -> {
            for (XListView list : views(tabHome.getWindow().getDecorView(), XListView.class, new ArrayList<XListView>())) {
                if (feedTitles(list).equals(first)) {
                    today[0] = list;
                }
            }
            return today[0] != null;
        });
        List<String> shown = new ArrayList<>();
        for (TextView t : views(today[0], TextView.class, new ArrayList<TextView>())) {
            shown.add(t.getText().toString());
        }
        assertTrue(shown + " shows " + first.get(0), shown.contains(first.get(0)));

        // scrolled to the end, the list asks for the next page and adds it below
        final List<String> more = new ArrayList<>(first);
        serverPage(oldest, more);
        assertTrue(more.size() > first.size());
        today[0].setSelection(today[0].getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(today[0], "mOnScrollListener");
        scroll.onScrollStateChanged(today[0], AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the second page", () -> feedTitles(today[0]).equals(more));
    }
}
