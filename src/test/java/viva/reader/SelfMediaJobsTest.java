package viva.reader;

import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.TabHome;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.home.SelfMediaActivity;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J54 the 百家 tab; J51 its discover page; J53 subscribing one source from a row. */
@RunWith(RobolectricTestRunner.class)
public class SelfMediaJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        ReflectionHelpers.setStaticField(GuidanceGiftFragment.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ShareMenuFragment.class, "fragment", null);
    }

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
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    @Test public void selfMediaTabShowsChannelsDiscoverAndSubscribes() throws Exception {
        TabHome home = FeedJobsTest.home();
        home.getTabWidget().getChildTabViewAt(2).performClick();
        final SelfMediaActivity media = (SelfMediaActivity) home.getCurrentActivity();
        final RadioGroup bar = (RadioGroup) media.findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
        StartTest.waitFor("the 百家 channels", () -> labels(bar).size() == 3);
        assertEquals("[自媒体, 发现, 家常味道]", labels(bar).toString());
        final View root = home.getWindow().getDecorView();
        StartTest.waitFor("the 自媒体 feed", () -> {
            for (XListView list : StartTest.views(root, XListView.class, new ArrayList<XListView>())) {
                if (FeedJobsTest.titles(list).toString().equals("[自媒体精选：周末做什么, 自媒体精选：晨跑装备]")) {
                    return true;
                }
            }
            return false;
        });

        final View page = media.getWindow().getDecorView();
        // the discover page lists the categories and the sources of the first one
        bar.getChildAt(1).performClick();
        StartTest.waitFor("the discover page", () -> page.findViewById(R.id.media_dis_list_fg) != null
                && rows((ListView) page.findViewById(R.id.media_dis_list_fg), R.id.media_dis_name_tv).size() == 2);
        assertEquals("[美食, 运动]", rows((ListView) page.findViewById(R.id.media_dis_category_fg), R.id.category_text_tv).toString());
        ListView sources = (ListView) page.findViewById(R.id.media_dis_list_fg);
        assertEquals("[家常味道, 旧物新用]", rows(sources, R.id.media_dis_name_tv).toString());
        View followed = sources.getAdapter().getView(0, null, sources);
        assertTrue(((CheckBox) followed.findViewById(R.id.media_dis_book_cb)).isChecked());

        // following a source from its row tells the server and adds it to the bar
        View row = sources.getAdapter().getView(1, null, sources);
        CheckBox follow = (CheckBox) row.findViewById(R.id.media_dis_book_cb);
        assertTrue(!follow.isChecked());
        follow.performClick();
        assertTrue(follow.isChecked());
        StartTest.waitFor("the subscription upload", () -> StubServer.hits(StartTest.API, "/sub/commit") == 1);
        StartTest.waitFor("the new channel", () -> labels(bar).contains("旧物新用"));
    }
}
