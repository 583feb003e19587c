package viva.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterio.onairlibrary.OAMediaPlayer;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.player.widget.VivaPlayerClipVideoView;
import com.solnorix.player.widget.VivaPlayerFilmVideoView;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFootBannerView;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.AdHotActivity;
import viva.reader.activity.ArticleActivity;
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

/** Inline feed video, video with its ads, splash ad, hot-start ad, home interstitial, feed ad, an ad opens its target. */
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

    /** A later start shows the open ad's picture; skip leads home. */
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

    /** Back on the home screen after the open ad's heat_second (300 s) away, the hot-start ad shows, then closes. */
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

    /** A 今日 video row plays inline, goes full screen and back to its place in the list. */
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
        // the player starts with the pre-roll, which zooms as the film does
        final List<VivaPlayerAbstractVideoView> player = new ArrayList<>();
        StartTest.waitFor("the player", () -> !StartTest.views(inline, VivaPlayerAbstractVideoView.class, player).isEmpty());
        int height = inline.getLayoutParams().height;
        player.get(0).findViewById(R.id.layout_zoom).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, inline.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, today.getRequestedOrientation());
        player.get(0).findViewById(R.id.layout_zoom).performClick();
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

    /** Waits for the channel's feed ad (plan 503) in the 今日 list; returns its row. */
    static int feedAd(final XListView list) throws Exception {
        final int[] at = {-1};
        StartTest.waitFor("the feed ad", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof TopicItem && ((TopicItem) item).getAdData() != null && ((TopicItem) item).getAdData().planId == 503) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The list that holds the row. */
    static XListView listOf(View row) {
        android.view.ViewParent up = row.getParent();
        while (!(up instanceof XListView)) {
            up = up.getParent();
        }
        return (XListView) up;
    }

    @Test public void todayFeedMixesInTheChannelsFeedAd() throws Exception {
        feedAd(listOf(videoRow()));
    }

    /** Waits for a shown view of the type under root. */
    static <T extends View> T shown(final View root, final Class<T> type, String what) throws Exception {
        final List<T> found = new ArrayList<>();
        StartTest.waitFor(what, () -> !StartTest.views(root, type, found).isEmpty());
        return found.get(0);
    }

    /** A video row opens its article, whose player plays the pre-roll (跳过 after its wait), the film and the post-roll. */
    @Test public void aVideoArticlePlaysThePreRollTheFilmAndThePostRoll() throws Exception {
        // the files at the CDN: the pre-roll 15 s, the film (vid-1001 as the video service gives it) 3:05, the post-roll 8 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.media-cdn.example/video/ad-tea.mp4"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.media-cdn.example/video/vid-1001.mp4?ctype=sd"), new ShadowMediaPlayer.MediaInfo(185000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.media-cdn.example/video/ad-next.mp4"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Template152View row = videoRow();
        row.performClick();
        ArticleActivity article = FeedJobsTest.open(FeedJobsTest.started((Activity) row.getContext()));
        View player = article.findViewById(R.id.article_playerview);
        VivaPlayerClipVideoView pre = shown(player, VivaPlayerClipVideoView.class, "the pre-roll");
        LiveJobsTest.surfaceUp(pre);
        final TextView skip = (TextView) pre.findViewById(R.id.tv_skip);
        final TextView left = (TextView) pre.findViewById(R.id.tv_count_down);
        StartTest.waitFor("the pre-roll's countdown", () -> left.getText().length() > 0);
        assertEquals("跳过", skip.getText().toString());
        assertFalse(skip.isEnabled());
        StartTest.waitFor("跳过 after 5 s", () -> skip.isEnabled());
        skip.performClick();
        // the pre-roll ends at once, 10 s before its end
        assertTrue(StartTest.views(player, VivaPlayerClipVideoView.class, new ArrayList<VivaPlayerClipVideoView>()).isEmpty());
        VivaPlayerFilmVideoView film = shown(player, VivaPlayerFilmVideoView.class, "the film");
        LiveJobsTest.surfaceUp(film);
        final TextView length = (TextView) film.findViewById(R.id.tv_video_duration);
        StartTest.waitFor("the film's length", () -> "03:05".equals(length.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
        VivaPlayerClipVideoView post = shown(player, VivaPlayerClipVideoView.class, "the post-roll");
        assertEquals("关闭", ((TextView) post.findViewById(R.id.tv_skip)).getText().toString());
        LiveJobsTest.surfaceUp(post);
        final TextView postLeft = (TextView) post.findViewById(R.id.tv_count_down);
        StartTest.waitFor("the post-roll's countdown", () -> postLeft.getText().length() > 0);
        assertTrue(postLeft.getText() + " left", postLeft.getText().toString().matches("[1-8]秒"));
    }

    /** A finger's tap on the view. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What the last tap started, as the system was asked to. */
    static Intent opened() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The 今日 focus and feed ads open their own targets and report the click; an article's foot ad dials its number. */
    @Test public void tappedAdsOpenTheirTargets() throws Exception {
        final XListView list = listOf(videoRow());
        int feedAd = feedAd(list);
        final int clicks = StubServer.hits("ads.example", "/click");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the focus ad (plan 502) is the banner's second picture
        Gallery banner = shown(list, Gallery.class, "the banner");
        banner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        banner.performItemClick(banner.getSelectedView(), 1, banner.getSelectedItemId());
        assertEquals(Uri.parse("http://www.reader-app.example/subscribe"), opened().getData());
        StartTest.waitFor("the focus ad's click report", () -> StubServer.hits("ads.example", "/click") == clicks + 1);

        list.setSelection(feedAd);
        tap(shown(list, AdFeedView.class, "the feed ad's row"));
        assertEquals(Uri.parse("http://www.reader-app.example/bookmarks"), opened().getData());
        StartTest.waitFor("the feed ad's click report", () -> StubServer.hits("ads.example", "/click") == clicks + 2);

        ArticleActivity article = ArticleJobsTest.openArticle(list.getContext(), "101001");
        ArticleJobsTest.loadPage(article, "101001");
        tap(shown(article.getWindow().getDecorView(), AdFootBannerView.class, "the foot ad"));
        Intent call = opened();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:4006001234"), call.getData());
        StartTest.waitFor("the foot ad's click report", () -> StubServer.hits("ads.example", "/click") == clicks + 3);
    }
}
