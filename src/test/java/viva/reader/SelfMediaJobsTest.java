/*
 * Exercises the 百家 tab, its discover page, source subscription and the search screens under
 * Robolectric against a shared stub server, with each test beginning from FeedJobsTest's per-test
 * setup. Three helpers read what the screen holds without rendering it. labels takes the texts of
 * the channel bar, rows builds every adapter row of a list and reads one text view from it, and
 * texts walks a view tree to collect the text of every TextView. Tests click real views and open
 * whatever activity the click started through FeedJobsTest. They then poll with StartTest.waitFor
 * until the stub data appears. A subscription is proven by reading the server's /sub/commit hit
 * count before the click and waiting for it to rise.
 */
package viva.reader;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.CategoryActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.activity.MoreSearchResultActivity;
import viva.reader.activity.ResultBrandActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 百家 tab; its discover page; subscribing one source from a row; source search; search (sources, articles, topics); brand result page;
 * more results of one type. */
@RunWith(RobolectricTestRunner.class)
public class SelfMediaJobsTest {
    /**
     * Started once before the first test, so every test talks to the same server and its hit
     * counters.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    /**
     * Stopped only after the last test of the class has run.
     */
    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** Each test starts from the server's data: the same device finds the same visitor. */
    @Before public void newProcess() {
        new FeedJobsTest().newProcess();
    }

    /**
     * Reads each child of the bar in order, and each child is cast to RadioButton. The result's
     * toString, such as [自媒体, 发现, 家常味道], is what the asserts compare.
     */
    static List<String> labels(RadioGroup bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** The text that each row of the list shows in its view textId. */
    static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter gives an empty list instead of throwing, so callers can poll a list that
        // has no data yet. Every row is built new by getView with no recycled view, then read
        // through textId.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Opens the 发现 page of the 百家 bar and waits for the sources of its first category. */
    static View discover(SelfMediaActivity media) throws Exception {
        RadioGroup bar = (RadioGroup) media.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        // The 发现 button is found by its label, not by a fixed index, because the channels in the
        // bar come from the server's data.
        bar.getChildAt(labels(bar).indexOf("发现")).performClick();
        final View page = media.getWindow().getDecorView();
        // The page counts as ready when its source list exists and shows two names, which are the
        // sources of the first category in the stub data.
        StartTest.waitFor("the discover page", () -> page.findViewById(R.id.media_dis_list_fg) != null
                && rows((ListView) page.findViewById(R.id.media_dis_list_fg), R.id.media_dis_name_tv).size() == 2);
        return page;
    }

    static SelfMediaActivity selfMedia(TabHome home) throws Exception {
        // Tab index 2 opens the 百家 activity, which is ready once its secondary bar holds three
        // channels.
        home.getTabWidget().getChildTabViewAt(2).performClick();
        final SelfMediaActivity media = (SelfMediaActivity) home.getCurrentActivity();
        final RadioGroup bar = (RadioGroup) media.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        StartTest.waitFor("the 百家 channels", () -> labels(bar).size() == 3);
        return media;
    }

    @Test public void sourceSearchFromTheDiscoverPage() throws Exception {
        SelfMediaActivity media = selfMedia(FeedJobsTest.home());
        discover(media).findViewById(R.id.media_search_tv).performClick();
        // The search link starts an activity, and FeedJobsTest builds it from the intent that
        // media last started.
        final MediaSearchActivity search = FeedJobsTest.open(FeedJobsTest.started(media));
        final EditText box = (EditText) search.findViewById(R.id.search_content);
        box.setText("旧物");
        search.findViewById(R.id.search_activity_search).performClick();
        final ListView list = (ListView) search.findViewById(R.id.media_dis_list_fg);
        // Exactly one source matches 旧物, and its row must read 旧物新用.
        StartTest.waitFor("the sources found", () -> rows(list, R.id.media_dis_name_tv).size() == 1);
        assertEquals("旧物新用", rows(list, R.id.media_dis_name_tv).get(0));
        // nothing found says so
        box.setText("天气");
        search.findViewById(R.id.search_activity_search).performClick();
        // The second search is known to be answered when the server has seen /search twice and the
        // adapter is empty. The empty-result message is then searched for anywhere in the window's
        // text.
        StartTest.waitFor("the empty answer", () -> StubServer.hits(StartTest.API, "/search") == 2 && list.getAdapter().getCount() == 0);
        assertTrue(texts(search.getWindow().getDecorView(), new ArrayList<String>()).contains(search.getString(R.string.media_search_empty)));

        // the 自媒体 feed's row opens 推荐, 热门 and 最新: the sources of every category, picked or in that order
        RadioGroup bar = (RadioGroup) media.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        bar.getChildAt(labels(bar).indexOf("自媒体")).performClick();
        int[] buttons = {R.id.template20003_recommend, R.id.template20003_hot, R.id.template20003_newest};
        // These are the expected source orders for 推荐, 热门 and 最新, paired by index with buttons and
        // compared as each list's toString.
        String[] lists = {"[旧物新用, 跑步日记]", "[家常味道, 跑步日记, 旧物新用, 晨跑小组]", "[晨跑小组, 跑步日记, 旧物新用, 家常味道]"};
        for (int i = 0; i < 3; i++) {
            final int button = buttons[i];
            // The button sits in a feed row that may be off screen. So each pass of the poll moves
            // every XListView to any TopicBlock item and idles the looper, and only then checks
            // that the button exists and is shown.
            StartTest.waitFor("the 推荐 / 热门 / 最新 row", () -> {
                // the row sits below the articles: scroll the feed to it
                for (XListView feed : StartTest.views(media.getWindow().getDecorView(), XListView.class, new ArrayList<XListView>())) {
                    for (int k = 0; k < feed.getCount(); k++) {
                        if (feed.getItemAtPosition(k) instanceof TopicBlock) {
                            feed.setSelection(k);
                        }
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                return media.findViewById(button) != null && media.findViewById(button).isShown();
            });
            media.findViewById(button).performClick();
            // Each click starts a new activity whose source list must match the expected order
            // exactly, not only contain the same names.
            final ListView sources = (ListView) FeedJobsTest.open(FeedJobsTest.started(media)).findViewById(R.id.media_dis_list_fg);
            final String expected = lists[i];
            StartTest.waitFor(expected, () -> rows(sources, R.id.media_dis_name_tv).toString().equals(expected));
        }
        // its 分类 opens the categories: a volume key leaves them open, back closes them
        media.findViewById(R.id.template20003_classify).performClick();
        CategoryActivity category = FeedJobsTest.open(FeedJobsTest.started(media));
        // A volume-up key press must leave the activity running, while a back key press must
        // finish it.
        category.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(category.isFinishing());
        category.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(category.isFinishing());
    }

    @Test public void selfMediaTabShowsChannelsDiscoverAndSubscribes() throws Exception {
        TabHome home = FeedJobsTest.home();
        final SelfMediaActivity media = selfMedia(home);
        final RadioGroup bar = (RadioGroup) media.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        // The bar holds the 自媒体 feed, 发现 and 家常味道, one source already followed in the stub data.
        assertEquals("[自媒体, 发现, 家常味道]", labels(bar).toString());
        final View root = home.getWindow().getDecorView();
        StartTest.waitFor("the 自媒体 feed", () -> {
            for (XListView list : StartTest.views(root, XListView.class, new ArrayList<XListView>())) {
                // Any XListView in the window whose titles are exactly these two counts as the
                // loaded 自媒体 feed.
                if (FeedJobsTest.titles(list).toString().equals("[自媒体精选：周末做什么, 自媒体精选：晨跑装备]")) {
                    return true;
                }
            }
            return false;
        });

        // the discover page lists the categories and the sources of the first one
        View page = discover(media);
        // The two categories are 美食 and 运动. Of the first category's sources, 家常味道 is already
        // followed and starts with its box checked, while 旧物新用 does not.
        assertEquals("[美食, 运动]", rows((ListView) page.findViewById(R.id.media_dis_category_fg), R.id.category_text_tv).toString());
        ListView sources = (ListView) page.findViewById(R.id.media_dis_list_fg);
        assertEquals("[家常味道, 旧物新用]", rows(sources, R.id.media_dis_name_tv).toString());
        View followed = sources.getAdapter().getView(0, null, sources);
        assertTrue(((CheckBox) followed.findViewById(R.id.media_dis_book_cb)).isChecked());

        // following a source from its row tells the server and adds it to the bar
        View row = sources.getAdapter().getView(1, null, sources);
        CheckBox follow = (CheckBox) row.findViewById(R.id.media_dis_book_cb);
        assertTrue(!follow.isChecked());
        // The hit count is read before the click, so the wait can tell the new upload apart from
        // earlier ones.
        final int uploads = StubServer.hits(StartTest.API, "/sub/commit");
        follow.performClick();
        assertTrue(follow.isChecked());
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") > uploads);
        // Following the source also adds it to the bar as a channel, which the test detects by its
        // label.
        StartTest.waitFor("the new channel", () -> labels(bar).contains("旧物新用"));
    }

    /** Every text in the view, shown or not. */
    static List<String> texts(View v, List<String> found) {
        // Texts are appended depth first, a view's own text before those of its children, so the
        // list follows the order of the tree.
        if (v instanceof TextView) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), found);
            }
        }
        // The same list passed in is returned, so one list can collect texts across several calls,
        // as the topic search does.
        return found;
    }

    @Test public void searchFindsSourcesAndArticlesAndSubscribes() throws Exception {
        TabHome home = FeedJobsTest.home();
        home.findViewById(R.id.activity_tab_search).performClick();
        SearchActivity search = FeedJobsTest.open(FeedJobsTest.started(home));
        ((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText(" 跑 ");
        // The keyword is typed with a space on each side, and the asserts that follow still expect
        // matches for 跑.
        search.findViewById(R.id.search_activity_search).performClick();
        final ExpandableListView[] list = new ExpandableListView[1];
        final View root = search.getWindow().getDecorView();
        StartTest.waitFor("the results", () -> (list[0] = (ExpandableListView) root.findViewById(R.id.search_result_list)) != null
                && list[0].getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter a = list[0].getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        View source = null;
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // isLastChild is true only for the final child of each group, as the expandable
                // list itself would pass it.
                View row = a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list[0]);
                List<String> t = texts(row, new ArrayList<String>());
                shown.addAll(t);
                // The source row is the one that holds both the name 跑步日记 and the (自媒体) type
                // label.
                if (t.contains("跑步日记") && t.contains("(自媒体)")) {
                    source = row;
                }
            }
        }
        // The results must show the source's type label and its subscriber count, plus the article
        // 自媒体精选：晨跑装备. They must not show 家常味道, which does not match 跑.
        assertTrue(shown.toString(), shown.contains("(自媒体)") && shown.contains("150人订阅"));
        assertTrue(shown.toString(), shown.contains("自媒体精选：晨跑装备"));
        assertTrue(shown.toString(), !shown.contains("家常味道"));

        // following the source from its result row tells the server
        final int uploads = StubServer.hits(StartTest.API, "/sub/commit");
        source.findViewById(R.id.search_result_template_01_isadd).performClick();
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") > uploads);
        // Searching again reloads the results, and waiting for the second /search hit ensures the
        // fresh answer is the one being checked.
        search.findViewById(R.id.search_activity_search).performClick();
        StartTest.waitFor("the second search", () -> StubServer.hits(StartTest.API, "/search") == 2);
        // The first row labelled (自媒体) decides the result: its subscribe button must now read 已订阅,
        // and any other text keeps the poll going.
        StartTest.waitFor("the source followed", () -> {
            ExpandableListView l = (ExpandableListView) root.findViewById(R.id.search_result_list);
            ExpandableListAdapter b = l.getExpandableListAdapter();
            for (int g = 0; g < b.getGroupCount(); g++) {
                for (int c = 0; c < b.getChildrenCount(g); c++) {
                    View row = b.getChildView(g, c, false, null, l);
                    if (texts(row, new ArrayList<String>()).contains("(自媒体)")) {
                        return ((TextView) row.findViewById(R.id.search_result_template_01_isadd)).getText().toString()
                                .equals("已订阅");
                    }
                }
            }
            return false;
        });

        // a keyword finds topics too
        ((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText("早起");
        search.findViewById(R.id.search_activity_search).performClick();
        // 早起 must find both titles in the rows of any group.
        StartTest.waitFor("the topic and the article found", () -> {
            ExpandableListView l = (ExpandableListView) root.findViewById(R.id.search_result_list);
            ExpandableListAdapter b = l.getExpandableListAdapter();
            List<String> found = new ArrayList<>();
            for (int g = 0; g < b.getGroupCount(); g++) {
                for (int c = 0; c < b.getChildrenCount(g); c++) {
                    texts(b.getChildView(g, c, c == b.getChildrenCount(g) - 1, null, l), found);
                }
            }
            return found.contains("早起的小习惯") && found.contains("秋季养生：早睡早起");
        });
    }

    @Test public void brandFoundBySearchOpensItsPage() throws Exception {
        TabHome home = FeedJobsTest.home();
        home.findViewById(R.id.activity_tab_search).performClick();
        SearchActivity search = FeedJobsTest.open(FeedJobsTest.started(home));
        ((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText("跑者");
        search.findViewById(R.id.search_activity_search).performClick();
        final View root = search.getWindow().getDecorView();
        StartTest.waitFor("the results", () -> root.findViewById(R.id.search_result_list) != null
                && ((ExpandableListView) root.findViewById(R.id.search_result_list)).getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.search_result_list);
        // The first child of the first group is the brand row for 跑者月刊, and clicking it starts
        // ResultBrandActivity.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertTrue(texts(row, new ArrayList<String>()).contains("跑者月刊"));
        row.performClick();
        ResultBrandActivity brand = FeedJobsTest.open(FeedJobsTest.started(search));
        final View page = brand.getWindow().getDecorView();
        // The brand page is ready once its list holds a single title, which must be 本期：第一次跑十公里.
        // The brand name must also appear somewhere on the page.
        StartTest.waitFor("the brand page", () -> page.findViewById(R.id.result_fragment_brand_listview) != null
                && FeedJobsTest.titles((XListView) page.findViewById(R.id.result_fragment_brand_listview)).size() == 1);
        assertEquals("本期：第一次跑十公里", FeedJobsTest.titles((XListView) page.findViewById(R.id.result_fragment_brand_listview)).get(0));
        assertTrue(texts(page, new ArrayList<String>()).contains("跑者月刊"));
    }
    @Test public void moreResultsOfOneTypeAndSubscribe() throws Exception {
        TabHome home = FeedJobsTest.home();
        home.findViewById(R.id.activity_tab_search).performClick();
        SearchActivity search = FeedJobsTest.open(FeedJobsTest.started(home));
        ((EditText) search.findViewById(R.id.search_activity_inputkeyword)).setText("跑");
        search.findViewById(R.id.search_activity_search).performClick();
        final View root = search.getWindow().getDecorView();
        StartTest.waitFor("the results", () -> root.findViewById(R.id.search_result_list) != null
                && ((ExpandableListView) root.findViewById(R.id.search_result_list)).getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.search_result_list);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        View more = null;
        // The group header whose texts include 相关频道 supplies the more link, and that link must be
        // visible.
        for (int g = 0; g < a.getGroupCount(); g++) {
            View header = a.getGroupView(g, true, null, list);
            if (texts(header, new ArrayList<String>()).contains("相关频道")) {
                more = header.findViewById(R.id.search_result_title_more);
            }
        }
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        MoreSearchResultActivity all = FeedJobsTest.open(FeedJobsTest.started(search));
        ListView rows = (ListView) all.findViewById(R.id.search_more_result_listview);
        // The more page lists all three channels that match 跑, in the order the server returned
        // them.
        List<String> names = rows(rows, R.id.search_result_template_01_title);
        assertEquals("[跑步日记, 晨跑小组, 跑者月刊]", names.toString());
        final int uploads = StubServer.hits(StartTest.API, "/sub/commit");
        // The second row, 晨跑小组, is subscribed, and then that same row view is checked. So the
        // button's label must change in place to 已订阅 once the upload has gone out.
        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.search_result_template_01_isadd).performClick();
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") > uploads);
        assertEquals("已订阅", ((TextView) row.findViewById(R.id.search_result_template_01_isadd)).getText().toString());
    }
}
