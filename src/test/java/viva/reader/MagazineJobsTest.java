package viva.reader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CustomViewPager;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area magazine: J37 read online (both formats). */
@RunWith(RobolectricTestRunner.class)
public class MagazineJobsTest {
    static final String API = StartTest.API;

    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        new StartTest().newProcess();
    }

    static <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens an issue as a tap on a feed row of action 0 does (the issue id as url). */
    static VPlayerActivity openIssue(Activity from, String magId) {
        TopicItem item = new TopicItem();
        item.setUrl(magId);
        item.setAction(0);
        TopicItemClickUtil.onFocusClick(item, from, 0, false, "101_");
        return next(VPlayerActivity.class);
    }

    /** The page file each web view of the reader was given (later javascript calls replace the last url). */
    static final Map<WebView, String> loaded = new HashMap<>();

    /** The text of the page the reader shows at its current position, once its web view loaded it. */
    static String shownPage(final VPlayerActivity reader) throws Exception {
        final CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.viewpager);
        final String[] url = new String[1];
        StartTest.waitFor("the page", () -> {
            if (pager == null || pager.getAdapter() == null) {
                return false;
            }
            SparseArray<Fragment> pages = ReflectionHelpers.getField(pager.getAdapter(), "mPages");
            for (int i = 0; i < pages.size(); i++) {
                View v = pages.valueAt(i).getView();
                WebView web = v == null ? null : (WebView) v.findViewById(R.id.page_webview);
                String last = web == null ? null : shadowOf(web).getLastLoadedUrl();
                if (last != null && last.startsWith("file://")) {
                    loaded.put(web, last);
                }
                if (pages.keyAt(i) == pager.getCurrentItem()) {
                    url[0] = loaded.get(web);
                }
            }
            return url[0] != null;
        });
        String path = url[0].substring("file://".length(), url[0].indexOf('?'));
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test public void feedRowOpensAnIssueOfEitherFormatAndItsCatalog() throws Exception {
        TabHome home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup().get();
        String[][] issues = {{"9001", "山野封面", "目录", "5"}, {"9101", "小厨房封面", "本期目录", "4"}};
        for (String[] issue : issues) {
            VPlayerActivity reader = openIssue(home.getCurrentActivity(), issue[0]);
            assertTrue(shownPage(reader).contains(issue[1]));
            CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.viewpager);
            assertEquals(Integer.parseInt(issue[3]), pager.getAdapter().getCount());
            reader.findViewById(R.id.catalog).performClick();
            assertTrue(shownPage(reader).contains(issue[2]));
        }
        assertTrue(StubServer.hits(API, "/article/read") >= 2);
    }
}
