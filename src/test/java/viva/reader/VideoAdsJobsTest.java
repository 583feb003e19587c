package viva.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evterio.onairlibrary.OAMediaPlayer;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.widget.VivaPlayerFilmVideoView;
import com.solnorix.view.AdOpenView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.AdHotActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.activity.TabHome;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.Template152View;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** J90 inline feed video, J94 splash ad, J95 hot-start ad, J96 home interstitial, J97 feed ad, J98 ad detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process: what the guide, the share panel, the player and the file store (its folder) keep statically. */
    @Before public void newProcess() {
        new StartTest().newProcess();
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

    /** Waits for the open ad on the splash layout of screen to show its picture. */
    static AdOpenView openAd(final Activity screen) throws Exception {
        final List<AdOpenView> ads = new ArrayList<>();
        StartTest.waitFor("the open ad's picture", () -> {
            ads.clear();
            StartTest.views(screen.findViewById(R.id.splash_half), AdOpenView.class, ads);
            return !ads.isEmpty() && ((ImageView) ((ViewGroup) ads.get(0).findViewById(R.id.layout_content)).getChildAt(0)).getDrawable() != null;
        });
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());
        return ads.get(0);
    }

    /** J94: a later start shows the open ad's picture; skip leads home. */
    @Test public void aLaterStartShowsTheSplashAd() throws Exception {
        // the first start ends on the home screen
        Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GuidanceExActivity again = Robolectric.buildActivity(GuidanceExActivity.class).setup().get();
        openAd(again).findViewById(R.id.tv_skip).performClick();
        assertTrue(again.isFinishing());
        assertEquals(TabHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** J95: back on the home screen after the open ad's heat_second (300 s) away, the hot-start ad shows, then closes. */
    @Test public void comingBackFromTheBackgroundShowsTheHotAd() throws Exception {
        ActivityController<TabHome> home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // the app times the absence on the wall clock: move the home-key moment 301 s back
        BaseFragmentActivity.onPauseTime -= 301000;
        home.restart().start().resume();
        Intent hot = FeedJobsTest.started(home.get().getCurrentActivity());
        assertEquals(AdHotActivity.class.getName(), hot.getComponent().getClassName());
        final AdHotActivity ad = Robolectric.buildActivity(AdHotActivity.class, hot).setup().get();
        openAd(ad);
        assertFalse(ad.isFinishing());
        // the ad's own 3 s
        StartTest.waitFor("the ad to close", () -> ad.isFinishing());
    }

    /** J90: a 今日 video row plays inline, goes full screen and back to its place in the list. */
    @Test public void aVideoRowPlaysInlineThenFullScreenAndBack() throws Exception {
        Template152View row = videoRow();
        final Activity today = (Activity) row.getContext();
        row.findViewById(R.id.iv_start).performClick();
        // the player's place in the row's channel page (the pager holds the next channel's page too)
        View page = row;
        while (page.findViewById(R.id.channel_layout_video) == null) {
            page = (View) page.getParent();
        }
        final View inline = page.findViewById(R.id.channel_layout_video);
        final List<VivaPlayerFilmVideoView> film = new ArrayList<>();
        StartTest.waitFor("the film player", () -> !StartTest.views(inline, VivaPlayerFilmVideoView.class, film).isEmpty());
        int height = inline.getLayoutParams().height;
        film.get(0).findViewById(R.id.layout_zoom).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, inline.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, today.getRequestedOrientation());
        film.get(0).findViewById(R.id.layout_zoom).performClick();
        assertEquals(height, inline.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, today.getRequestedOrientation());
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
