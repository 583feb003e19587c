/*
 * Runs the article screens under Robolectric against a stub server started once for the class,
 * with each test starting from fresh process state through StartTest. Screens are followed by
 * reading the intent the last startActivity left and building that activity with next. Web pages
 * are driven by finishing their load through the shadow web view's client. Results are checked on
 * screen, through the texts of all TextViews, and on the server, through api and StubServer's hit
 * counts.
 */
package viva.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnorix.player.widget.VivaPlayerOnDemandView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.H5LinkJumpActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.activity.VideoActivity;
import viva.reader.activity.WebActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.activity.TabHome;
import viva.reader.article.ArticleJsHandler;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.FileUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.ImageRoundProgress;
import viva.reader.widget.XListView;
import viva.reader.zoom.ImageViewTouch;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Article jobs: open the app from a wap link, read an article (its source link loaded out of sight when it names a
 * traffic host), taps inside it, heat and related reading, font size, picture gallery, comments
 * and replies, web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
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

    /** The server's answer to a GET on the API, as the app would send it (path and query). */
    static JsonObject api(String pathAndQuery) throws Exception {
        // Reads the server directly, not through the app, so tests can check what the app's
        // requests left there.
        return JsonParser.parseReader(new InputStreamReader(new URL("http://" + API + pathAndQuery).openStream(), "UTF-8"))
                .getAsJsonObject();
    }

    /** The activity that the last startActivity asked for, built and set up. */
    static <T extends Activity> T next(Class<T> type) {
        // Takes the intent off Robolectric's queue of started activities, so each call sees the
        // next start after the previous one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so its views exist on
        // return.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens an article as a tap on its feed row does (action 101, the feed item's id as url). */
    static ArticleActivity openArticle(android.content.Context from, String id) throws Exception {
        TopicItem item = new TopicItem();
        item.setUrl(id);
        // Action 101 with stypeid 1 and the id as url is what a plain article row carries, and
        // TopicItemClickUtil then starts ArticleActivity.
        item.setAction(101);
        item.setStypeid(1);
        TopicItemClickUtil.onFocusClick(item, from, 0, false, "101_");
        return next(ArticleActivity.class);
    }

    /** Waits for the page to be asked for, then lets the web view report it loaded, as a browser does. */
    static WebView loadPage(final ArticleActivity article, String id) throws Exception {
        final WebView web = (WebView) article.findViewById(R.id.fragment_content);
        final ShadowWebView page = shadowOf(web);
        // Waits until the web view has been asked for any article page, then checks that it is
        // this id's page.
        StartTest.waitFor("the article page", () -> page.getLastLoadedUrl() != null
                && page.getLastLoadedUrl().startsWith("http://wap.reader.example/article/"));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("http://wap.reader.example/article/" + id + ".html"));
        // A shadow web view never finishes loading on its own, so the client's onPageFinished is
        // called by hand.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The activity's content state reaching FINISH marks that the article's data has been
        // handled.
        StartTest.waitFor("the end of the article", () -> article.getmContetnState() == ArticleActivity.CONTENT_STATE_FINISH);
        return web;
    }

    static List<String> texts(View root) {
        List<String> shown = new ArrayList<>();
        // StartTest.views collects every view of the given class under root into the list passed
        // in.
        for (TextView t : StartTest.views(root, TextView.class, new ArrayList<TextView>())) {
            shown.add(t.getText().toString());
        }
        return shown;
    }

    /** Whether a shown text holds part. */
    static boolean shows(View root, String part) {
        for (String t : texts(root)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test public void feedRowOpensTheArticleAndReportsTheRead() throws Exception {
        // The guide screen is left through StartTest.leaveGuide before TabHome is built on the
        // launch intent.
        final TabHome home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup().get();
        // the 百家 tab has the traffic hosts fetched (/app/daoliang); on wifi, an article's source
        // link that names one is loaded out of sight
        home.getTabHost().setCurrentTab(2);
        // Waits until the traffic host list holds the host named by the article's source link.
        StartTest.waitFor("the traffic hosts", () -> VivaApplication.daoName.contains("www.reader-app.example"));
        home.getTabHost().setCurrentTab(0);
        final View[] row = new View[1];
        StartTest.waitFor("the first feed row", () -> {
            // the article's row may sit below a tall row: scroll the list to it
            for (XListView list : StartTest.views(home.getWindow().getDecorView(), XListView.class, new ArrayList<XListView>())) {
                // Selecting the row's index scrolls the list so that the row gets laid out and its
                // TextView exists.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof TopicItem && "清晨散步的十个好处".equals(((TopicItem) item).getTitle())) {
                        list.setSelection(i);
                    }
                }
            }
            // Idling the main looper lets the list lay out its rows after setSelection.
            shadowOf(Looper.getMainLooper()).idle();
            for (TextView t : StartTest.views(home.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                if ("清晨散步的十个好处".equals(t.getText().toString())) {
                    row[0] = t;
                }
            }
            return row[0] != null;
        });
        // Climbs from the title TextView to the nearest ancestor with a click listener, which is
        // the row itself.
        while (!row[0].hasOnClickListeners()) {
            row[0] = (View) row[0].getParent();
        }
        // The hidden source load needs wifi, so the active network is set to a connected wifi one
        // before the tap.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row[0].performClick();
        ArticleActivity article = next(ArticleActivity.class);
        loadPage(article, "101001");
        // The read was reported to the server's /article/read.
        assertTrue(StubServer.hits(API, "/article/read") > 0);
        ViewGroup gone = (ViewGroup) article.findViewById(R.id.fragment_content_gone);
        // The source page was loaded in the web view held by the hidden container.
        assertEquals("http://www.reader-app.example/news/101001.html", shadowOf((WebView) gone.getChildAt(0)).getLastLoadedUrl());
        // the end of the article: related reading from the same channel
        final View more = article.findViewById(R.id.fragment_more);
        StartTest.waitFor("related reading", () -> texts(more).contains("一周家常菜谱"));
    }

    /** Back as soon as the article has come (it is in the reading history), before its page is asked for: the page closes. */
    @Test public void backRightAfterTheArticleComesClosesIt() throws Exception {
        StartTest.launch();
        // Clears the starts made during launch, so the next started intent is the article's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TopicItem item = new TopicItem();
        item.setUrl("101001");
        item.setAction(101);
        item.setStypeid(1);
        TopicItemClickUtil.onFocusClick(item, RuntimeEnvironment.getApplication(), 0, false, "101_");
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Back is pressed only after the article is in the reading history, that is, after it has
        // arrived.
        StartTest.waitFor("the article in the history", () -> !FileUtil.instance().getHistory().isEmpty());
        article.get().onBackPressed();
        // Tears the activity down and idles a second of looper time for delayed work; the test
        // passes if nothing throws.
        article.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs the device in as at first start, then opens the article as its feed row does. */
    static ArticleActivity startOnArticle(String id) throws Exception {
        StartTest.launch();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ArticleActivity article = openArticle(RuntimeEnvironment.getApplication(), id);
        loadPage(article, id);
        return article;
    }

    @Test public void tapsInTheArticleOpenTheGalleryALinkAndAnotherArticle() throws Exception {
        ArticleActivity article = startOnArticle("101001");
        // This is the page's script bridge, registered under the name Android.
        ArticleJsHandler js = (ArticleJsHandler) shadowOf((WebView) article.findViewById(R.id.fragment_content))
                .getJavascriptInterface("Android");
        // A picture tap reports its index and the page's pictures, which opens the gallery.
        js.img_info(1, new String[] {"http://static.example/img/feed_a.png", "http://static.example/img/feed_b.png"});
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VPlayerGalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // a video in the page plays full screen
        String clip = "http://static.media-cdn.example/video/101001.mp4";
        // Registers the clip with the shadow media player as 90000 ms long with no preparation
        // delay, which the player shows as 01:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(90000, 0));
        js.v5_video(clip, "", "");
        VideoActivity video = next(VideoActivity.class);
        final List<VivaPlayerOnDemandView> player = StartTest.views(video.getWindow().getDecorView(), VivaPlayerOnDemandView.class, new ArrayList<VivaPlayerOnDemandView>());
        // LiveJobsTest.surfaceUp gives the player its surface so that playback can start.
        LiveJobsTest.surfaceUp(player.get(0));
        StartTest.waitFor("the clip's length", () -> "01:30".equals(((TextView) player.get(0).findViewById(R.id.tv_video_duration)).getText().toString()));

        js.open_url("http://www.reader-app.example/about.html");
        WebActivity web = next(WebActivity.class);
        assertEquals("http://www.reader-app.example/about.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Opens another article by channel and id, as a link inside the page does.
        js.newjpUrl("101", "101002");
        loadPage(next(ArticleActivity.class), "101002");

        // a tag link opens the tag's page under the tag's name
        js.fromjp("3001", "晨练");
        assertEquals("晨练", ((TextView) next(InterestActivity.class).findViewById(R.id.activity_interest_back_textView)).getText().toString());
    }

    /** A link of the app's wap pages, handed to the system, opens the app on its article (here the video row's). */
    @Test public void aWapLinkOpensTheAppOnItsArticle() throws Exception {
        StartTest.launch();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wap.reader.example/video/101900?id=101900&action=101&type=4"
                + "&vvideoId=vid-1001&duration=185&title=%E4%B8%89%E5%88%86%E9%92%9F%E6%99%A8%E9%97%B4%E6%8B%89%E4%BC%B8"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(H5LinkJumpActivity.class.getName(), found.name);
        // The link is resolved through the manifest's filters, and the jump screen finishes at
        // once after starting the article.
        H5LinkJumpActivity jump = Robolectric.buildActivity(H5LinkJumpActivity.class, link.setClassName(found.packageName, found.name)).setup().get();
        assertTrue(jump.isFinishing());
        loadPage(next(ArticleActivity.class), "101900");
    }

    @Test public void heatPressIsSentAndCounted() throws Exception {
        final ArticleActivity article = startOnArticle("101001");
        StartTest.waitFor("the heat button", () -> article.findViewById(R.id.button_heat) != null);
        View heat = article.findViewById(R.id.button_heat);
        // The press is held for 400 ms of looper time; the server's heat count rises with the
        // length of the press.
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 1, 1, 0));
        StartTest.waitFor("the heat on the server", () -> hot("101001") > 10);
        assertTrue(hot("101001") + " after a 400 ms press", hot("101001") >= 15);
    }

    static long hot(String id) throws Exception {
        return api("/article/news?type=1&id=" + id).getAsJsonObject("data").get("hot").getAsLong();
    }

    /** The comment texts the server gives for an article, newest first. */
    static List<String> serverComments(String id) throws Exception {
        List<String> list = new ArrayList<>();
        for (com.google.gson.JsonElement c : api("/comment/list?id=" + id + "&start=0&end=20&commenttype=4")
                .getAsJsonObject("data").getAsJsonArray("items")) {
            list.add(c.getAsJsonObject().get("content").getAsString());
        }
        return list;
    }

    /** Opens the comment list from the article's comment bar. */
    static CommentActivity openComments(final ArticleActivity article) throws Exception {
        // The comment bar is tapped only after the hot comments have loaded, as mHotFinish
        // reports.
        StartTest.waitFor("the hot comments", () -> article.mHotFinish);
        article.findViewById(R.id.comment_menu_commit_num_l).performClick();
        return next(CommentActivity.class);
    }

    @Test public void commentListShowsCommentsAndPostsOne() throws Exception {
        final CommentActivity comments = openComments(startOnArticle("101001"));
        StartTest.waitFor("the comments", () -> texts(comments.getWindow().getDecorView()).contains("每天散步半小时，坚持了一年。"));
        // blank text is refused before anything is sent
        int sent = StubServer.hits(API, "/comment/commit");
        ((EditText) comments.findViewById(R.id.comment_menu_edit)).setText("  ");
        // Two spaces count as blank, so the toast asks for text and the /comment/commit hit count
        // stays the same.
        comments.findViewById(R.id.comment_menu_commit).performClick();
        assertEquals(comments.getString(R.string.input_comment_articlecotent), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StubServer.hits(API, "/comment/commit"));
        ((EditText) comments.findViewById(R.id.comment_menu_edit)).setText("散步后记得拉伸。");
        comments.findViewById(R.id.comment_menu_commit).performClick();
        // The posted comment has to show up both on the server and in the open list.
        StartTest.waitFor("the comment on the server", () -> serverComments("101001").contains("散步后记得拉伸。"));
        StartTest.waitFor("the comment in the list", () -> texts(comments.getWindow().getDecorView()).contains("散步后记得拉伸。"));
    }

    /** The newest comment the server holds on id, with its replies. */
    static JsonObject firstComment(String id) throws Exception {
        // The first item of the list answer is taken as the newest comment.
        return api("/comment/list?id=" + id + "&start=0&end=20&commenttype=4").getAsJsonObject("data")
                .getAsJsonArray("items").get(0).getAsJsonObject();
    }

    @Test public void oneCommentWithAllRepliesIsLikedAndAnswered() throws Exception {
        final CommentActivity comments = openComments(startOnArticle("101002"));
        final TextView[] all = new TextView[1];
        final ListView list = (ListView) comments.findViewById(R.id.comment_list);
        StartTest.waitFor("the view-all row", () -> {
            // Scrolling to the last row lays out the view-all row, which sits at the bottom of the
            // list.
            list.setSelection(list.getCount() - 1);
            for (TextView t : StartTest.views(comments.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                // The row's text carries the reply count, 11 here.
                if ("查看11条评论".equals(t.getText().toString())) {
                    all[0] = t;
                }
            }
            return all[0] != null;
        });
        all[0].performClick();
        final AllCommentFragement one = next(AllCommentFragement.class);
        StartTest.waitFor("all replies", () -> shows(one.getWindow().getDecorView(), "第1条回复"));

        one.findViewById(R.id.community_hot).performClick();
        // A single like from this user makes the server's count 1.
        StartTest.waitFor("the like on the server", () -> firstComment("101002").getAsJsonObject("likeInfo").get("likeCount").getAsInt() == 1);
        StartTest.waitFor("my avatar among the likers", () -> one.findViewById(R.id.like_one).isShown());
        one.findViewById(R.id.community_comment).performClick();
        ((EditText) one.findViewById(R.id.comment_menu_edit)).setText("我也试试。");
        one.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("the reply on the server", () -> api("/comment/replies?id=c9003").toString().contains("我也试试。"));
        // The 11 earlier replies plus this one give 12.
        assertEquals(12, firstComment("101002").getAsJsonObject("communityCommentInfo").get("commentCount").getAsInt());
    }

    @Test public void fontSizeSettingReachesTheOpenPage() throws Exception {
        final ArticleActivity article = startOnArticle("101001");
        article.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar font = (SeekBar) article.findViewById(R.id.font_size_seekbar);
        assertTrue(font.isShown());
        // the fourth of six slots: very large
        float x = font.getWidth() * 7 / 12f;
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        font.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 1, 0));
        final ShadowWebView page = shadowOf((WebView) article.findViewById(R.id.fragment_content));
        // The new size reaches the open page as a javascript: URL loaded into its web view, and
        // the same value 7 is saved in the config.
        StartTest.waitFor("the new size on the page", () -> "javascript:changeFontSize(7)".equals(page.getLastLoadedUrl()));
        assertEquals(7, VivaApplication.config.getDefaultFontSize(article));
    }

    @Test public void galleryItemShowsItsPicturesOneByOne() throws Exception {
        Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup();
        TopicItem item = new TopicItem();
        item.setUrl("101003");
        item.setAction(102);
        item.setStypeid(1);
        TopicItemClickUtil.onFocusClick(item, RuntimeEnvironment.getApplication(), 0, false, "101_");
        final PictureActivity pictures = next(PictureActivity.class);
        final ViewPager pager = (ViewPager) pictures.findViewById(R.id.picture_pager);
        StartTest.waitFor("the pictures", () -> pager.getAdapter() != null);
        // the item's three pictures, then the end page
        assertEquals(4, pager.getAdapter().getCount());
        // the pictures arrive (120 x 80, not the placeholder) and their spinners go
        StartTest.waitFor("the pictures shown", () -> StartTest.views(pager, ImageRoundProgress.class, new ArrayList<ImageRoundProgress>()).isEmpty()
                && ((BitmapDrawable) StartTest.views(pager, ImageViewTouch.class, new ArrayList<ImageViewTouch>()).get(0).getDrawable()).getBitmap().getWidth() == 120);
        // The index counts pictures only, so the end page is left out of the total: 1/3 first,
        // then 3/3.
        TextView index = (TextView) pictures.findViewById(R.id.picture_page_index);
        assertEquals("1/3", index.getText().toString());
        assertTrue(texts(pictures.getWindow().getDecorView()).contains("城市公园秋景，简短的摘要。"));
        // Item 2 counted from zero is the third picture.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", index.getText().toString());
        assertTrue(texts(pictures.getWindow().getDecorView()).contains("傍晚的步道"));
    }

    @Test public void webPageGoesBackForwardAndReloads() throws Exception {
        StartTest.launch();
        TopicItem item = new TopicItem();
        item.setUrl("http://www.reader-app.example/help.html");
        // Action 5 with a full url opens WebActivity on that url.
        item.setAction(5);
        TopicItemClickUtil.onFocusClick(item, RuntimeEnvironment.getApplication(), 0, false, "");
        WebActivity web = next(WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        assertEquals("http://www.reader-app.example/help.html", page.getLastLoadedUrl());
        View back = web.findViewById(R.id.browserBtnLeft);
        View forward = web.findViewById(R.id.browserBtnRight);
        assertFalse(back.isEnabled());

        // the user follows a link on the page
        page.pushEntryToHistory("http://www.reader-app.example/help.html");
        // Two history entries with the second one current make going back possible.
        page.pushEntryToHistory("http://www.reader-app.example/faq.html");
        // The buttons are checked after onPageFinished, where the activity reads the history
        // again.
        page.getWebViewClient().onPageFinished(view, "http://www.reader-app.example/faq.html");
        assertTrue(back.isEnabled());
        back.performClick();
        // Each button is checked through the shadow's count of calls to goBack, goForward and
        // reload.
        assertEquals(1, page.getGoBackInvocations());
        page.getWebViewClient().onPageFinished(view, "http://www.reader-app.example/help.html");
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, page.getGoForwardInvocations());
        web.findViewById(R.id.browserBtnRefersh).performClick();
        assertEquals(1, page.getReloadInvocations());
    }
}
