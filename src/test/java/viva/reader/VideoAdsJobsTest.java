package viva.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evterio.onairlibrary.OAMediaPlayer;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.view.AdOpenView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.TabHome;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.util.VideoHelper;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.Template152View;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** J90 a feed video row (J92 the player, J93 the video service's source), J94 splash ad, J96 home interstitial, J97 feed ad, J98 ad detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsJobsTest {
    static final String VIDEO = "api.video-service.example";
    static final String SDK = "/companyId/appCode/1461/serviceCode/v1/video/sdk";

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
        VideoHelper.isFeedFullScreen = false;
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

    static List<SurfaceView> surfaces(View root, List<SurfaceView> found) {
        if (root instanceof SurfaceView) {
            found.add((SurfaceView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            surfaces(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /** A later launch (the guide was seen): the splash screen asks the ad service for its open ad. */
    static GuidanceExActivity splash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        app.getSharedPreferences("guild", Context.MODE_PRIVATE).edit().putInt("isShowguild", Integer.MAX_VALUE).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final GuidanceExActivity guide = Robolectric.buildActivity(GuidanceExActivity.class, launch).setup().get();
        StartTest.waitFor("the open ad", () -> !StartTest.views(guide.getWindow().getDecorView(), AdOpenView.class, new ArrayList<AdOpenView>()).isEmpty());
        return guide;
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
