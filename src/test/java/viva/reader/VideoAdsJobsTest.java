package viva.reader;

import android.app.Activity;
import android.content.Intent;

import android.net.Uri;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evterio.onairlibrary.OAMediaPlayer;
import com.solnorix.player.utils.VivaPlayerConfigUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.TabHome;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.Template152View;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** J96 home interstitial, J97 feed ad, J98 ad detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process: what the guide, the share panel and the player keep statically. */
    @Before public void newProcess() {
        ReflectionHelpers.setStaticField(GuidanceGiftFragment.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ShareMenuFragment.class, "fragment", null);
        OAMediaPlayer.clearAll();
        VivaPlayerConfigUtil.mInitOnAirSDKSuccess = false;
    }

    /** Starts the app, goes home and waits for the video row of the 今日 feed. */
    static Template152View videoRow() throws Exception {
        Intent home = StartTest.leaveGuide(StartTest.launch());
        final TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();
        final Template152View[] row = new Template152View[1];
        StartTest.waitFor("the video row", () -> {
            List<Template152View> rows = StartTest.views(tabHome.getWindow().getDecorView(), Template152View.class, new ArrayList<Template152View>());
            row[0] = rows.isEmpty() ? null : rows.get(0);
            return row[0] != null;
        });
        return row[0];
    }

    @Test public void homeInterstitialOpensTheAdsPage() throws Exception {
        Intent home = StartTest.leaveGuide(StartTest.launch());
        Robolectric.buildActivity(TabHome.class, home).setup();
        StartTest.waitFor("the interstitial", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.getContentView() instanceof ImageView);
        window.getContentView().performClick();
        assertFalse(window.isShowing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://www.reader-app.example/inter"), page.getData());
    }

    @Test public void todayFeedMixesInTheChannelsFeedAd() throws Exception {
        android.view.ViewParent up = videoRow().getParent();
        while (!(up instanceof XListView)) {
            up = up.getParent();
        }
        final XListView list = (XListView) up;
        StartTest.waitFor("the feed ad", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof TopicItem && ((TopicItem) item).getAdData() != null && ((TopicItem) item).getAdData().planId == 503) {
                    return true;
                }
            }
            return false;
        });
    }
}
