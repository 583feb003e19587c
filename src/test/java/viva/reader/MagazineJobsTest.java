package viva.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import viva.reader.activity.BrandActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.XListView;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Magazine jobs: read online (both formats), offline at the bookmark, a page's like, related issues and comments, page pictures full screen, download, brand page, a brand's issues, my subscriptions (new issues and all). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MagazineJobsTest.PageWebView.class)
public class MagazineJobsTest {
    /**
     * Shared with StartTest so that StubServer.hits counts requests under the same base as the app
     * uses.
     */
    static final String API = StartTest.API;

    /**
     * Started once for the whole class; the per-test reset in newProcess is what keeps tests
     * independent of each other's subscriptions, likes and comments.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process, and a server that starts again from its data (the device's visitor follows no magazine). */
    @Before public void newProcess() {
        // Reuses TopicJobsTest's reset so both test classes begin from the same state; the
        // TopicJobsTest instance exists only for this call.
        new TopicJobsTest().newProcess();
    }

    /**
     * Takes the next activity intent the application recorded, fails unless it targets the given
     * class, then builds that activity through create, start and resume with setup so its views
     * exist. Each call consumes one recorded intent, so any earlier unread activity start is what
     * gets checked.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens an issue as a tap on a feed row of action 0 does (the issue id as url). */
    static VPlayerActivity openIssue(Activity from, String magId) {
        // Action 0 with the issue id as url is routed to the reader; if the click starts any other
        // activity, next fails on the class name.
        TopicItem item = new TopicItem();
        item.setUrl(magId);
        item.setAction(0);
        TopicItemClickUtil.onFocusClick(item, from, 0, false, "101_");
        return next(VPlayerActivity.class);
    }

    /** A web view that keeps the last page file it was given (the reader's javascript calls come after). */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static so helpers can read it without the shadow instance; a WeakHashMap lets entries of
         * discarded web views be collected, and put replaces earlier urls, so each view maps to
         * its latest page.
         */
        static final Map<WebView, String> pages = new WeakHashMap<>();
        @RealObject WebView web;

        @Implementation
        protected void loadUrl(String url) {
            // Only local files are recorded, because shownPage reads the path from disk; other
            // urls pass through unrecorded.
            if (url.startsWith("file://")) {
                pages.put(web, url);
            }
            // The superclass call keeps the shadow's own bookkeeping, such as getLastLoadedUrl,
            // which the like test relies on.
            super.loadUrl(url);
        }
    }

    /** The view of the page the reader shows at its current position, or null. */
    static View pageView(VPlayerActivity reader) {
        // Returns null until the pager and its adapter exist, which lets shownPage keep polling
        // instead of failing.
        CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.viewpager);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        // The adapter's private mPages maps pager positions to their fragments and is read by
        // reflection; a position without a fragment, or a fragment without a view yet, gives null.
        SparseArray<Fragment> pages = ReflectionHelpers.getField(pager.getAdapter(), "mPages");
        Fragment page = pages.get(pager.getCurrentItem());
        return page == null ? null : page.getView();
    }

    /** The text of the page the reader shows at its current position, once its web view loaded it. */
    static String shownPage(final VPlayerActivity reader) throws Exception {
        // A one-element array carries the url out of the lambda, since a captured local must be
        // effectively final.
        final String[] url = new String[1];
        StartTest.waitFor("the page", () -> {
            View v = pageView(reader);
            url[0] = v == null ? null : PageWebView.pages.get(v.findViewById(R.id.page_webview));
            return url[0] != null;
        });
        String path = url[0].substring("file://".length(), url[0].indexOf('?'));
        // Decoded as UTF-8 so the Chinese captions the tests look for compare as text.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test public void feedRowOpensAnIssueOfEitherFormatAndItsCatalog() throws Exception {
        Activity home = home();
        // Each row holds the issue id, a text on the first page, a text on the catalog page, and
        // the page count the pager must report.
        String[][] issues = {{"9001", "山野封面", "目录", "5"}, {"9101", "小厨房封面", "本期目录", "4"}};
        for (String[] issue : issues) {
            VPlayerActivity reader = openIssue(home, issue[0]);
            assertTrue(shownPage(reader).contains(issue[1]));
            CustomViewPager pager = (CustomViewPager) reader.findViewById(R.id.viewpager);
            assertEquals(Integer.parseInt(issue[3]), pager.getAdapter().getCount());
            // The catalog button moves the pager to another position, so the following shownPage
            // looks up the page fragment at the new current item.
            reader.findViewById(R.id.catalog).performClick();
            assertTrue(shownPage(reader).contains(issue[2]));
        }
        // At least one article read request per issue opened; >= leaves room for extra reads.
        assertTrue(StubServer.hits(API, "/article/read") >= 2);
    }

    /** Home, as the app opens it at first start. */
    static Activity home() throws Exception {
        // The launch intent is taken past the first-run guide; TabHome hosts tab activities, and
        // the one currently shown is returned as the starting point for taps.
        return Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup().get().getCurrentActivity();
    }

    static boolean shows(Activity a, String text) {
        // Searches every TextView under the window's decor view, by substring.
        return shows(a.getWindow().getDecorView(), text);
    }

    /** The names of the magazines the server holds as followed by the app's user ("all" group; no data for none). */
    static List<String> followed() {
        // Asks the server through HttpHelper rather than the UI, so it reflects what was actually
        // submitted; when the response has no data the list is empty.
        List<String> names = new ArrayList<>();
        Sub_Model subs = new HttpHelper().getSubModel().getData();
        for (SubAll s : subs == null ? new ArrayList<SubAll>() : subs.getSubDataAll().getAllList()) {
            names.add(s.getName());
        }
        return names;
    }

    /** The captions of the issue rows an issue list holds, as the rows show them. */
    static List<String> issueRows(ExpandableListView list) {
        // Each child row of the expandable list is a ViewGroup with several issue cells side by
        // side, and every cell's caption is collected in group, child, cell order. Rows are built
        // with a null convertView, so they come from the adapter's data rather than from what is
        // laid out; a null adapter gives an empty list.
        List<String> captions = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                ViewGroup row = (ViewGroup) a.getChildView(g, c, false, null, list);
                for (int i = 0; i < row.getChildCount(); i++) {
                    captions.add(((TextView) row.getChildAt(i).findViewById(R.id.magazine_list_item_catpion)).getText().toString());
                }
            }
        }
        return captions;
    }

    @Test public void feedRowOpensTheBrandPageWithItsIssuesAndSubscribes() throws Exception {
        // The controller is kept so home can be paused, stopped and destroyed at the end, which is
        // what sends the subscription.
        ActivityController<TabHome> home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup();
        TopicItem item = new TopicItem();
        item.setUrl("501");
        // Action 13 with the brand id as url is routed to BrandActivity, which next then checks.
        item.setAction(13);
        TopicItemClickUtil.onFocusClick(item, home.get().getCurrentActivity(), 0, false, "101_");
        final BrandActivity brand = next(BrandActivity.class);
        final ExpandableListView issues = (ExpandableListView) brand.findViewById(R.id.activity_magazines_listview_brand);
        // equals compares list order, so the issue rows must come newest first.
        StartTest.waitFor("the brand, its topic list and its issues", () -> shows(brand, "山野") && shows(brand, "山野：秋天的林间小路")
                && issueRows(issues).equals(Arrays.asList("2026年第2期", "2026年第1期")));
        // After the subscribe button the brand screen must show "321".
        brand.findViewById(R.id.template_zhuanti_header_order_btn).performClick();
        assertTrue(shows(brand, "321"));
        // the app keeps the subscription on the device and sends it when home closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of main-looper time the server must still not list the brand, showing the
        // send waits for home to close.
        assertTrue(!followed().contains("山野"));
        // Destroying home is the step that sends; the server is then polled until the brand
        // appears.
        home.pause().stop().destroy();
        StartTest.waitFor("the subscription on the server", () -> followed().contains("山野"));
    }

    @Test public void brandIssueListOpensTheIssueTapped() throws Exception {
        // Starts the brand's issue list for brand 501 from home; next then builds the activity
        // that was started.
        BrandListActivity.invoke(home(), 501, "山野");
        final BrandListActivity list = next(BrandListActivity.class);
        final ExpandableListView issues = (ExpandableListView) list.findViewById(R.id.activity_magazines_listview);
        StartTest.waitFor("the issues", () -> shows(list, "2026年第1期") && shows(list, "2026年第2期"));
        View cover = null;
        // Keeps the first cover image in view traversal order; if the list held none, cover would
        // stay null and performClick would throw.
        for (View v : StartTest.views(issues, View.class, new ArrayList<View>())) {
            if (v.getId() == R.id.magazine_list_item_cover_img && cover == null) {
                cover = v;
            }
        }
        cover.performClick();
        // Read from the list activity's shadow instead of next, so the reader is not built; only
        // its class and the issue id extra are checked.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(VPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9002", open.getStringExtra(VPlayerActivity.KEY_VMAG_ID));
    }

    @Test public void mySubscriptionsListTheFollowedMagazineWithItsNewIssue() throws Exception {
        TabHome home = Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup().get();
        // the shortcuts row of the user's own channel opens My subscriptions
        FeedJobsTest.mineCard(home);
        final View root = home.getWindow().getDecorView();
        final View[] shortcut = new View[1];
        // The shortcuts row is the feed item whose block template is TEMPLATE_20000. setSelection
        // scrolls it into view and idling the main looper lays it out; the poll repeats until that
        // row is laid out with its subscribe layout.
        StartTest.waitFor("the shortcuts row", () -> {
            for (XListView list : StartTest.views(root, XListView.class, new ArrayList<XListView>())) {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof TopicBlock && ((TopicBlock) row).getTemplate() == TopicBlock.TEMPLATE_20000) {
                        list.setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                        // A list's child index is the adapter position minus the first visible
                        // position: position 5 with first visible 3 gives child 2; a row still off
                        // screen gives null.
                        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                        shortcut[0] = shown == null ? null : shown.findViewById(R.id.template20000_subscribe_layout);
                    }
                }
            }
            return shortcut[0] != null;
        });
        shortcut[0].performClick();
        // After the reset the visitor follows nothing, so the first opening must show the
        // no-subscription note.
        final SubscriptionActivity none = next(SubscriptionActivity.class);
        StartTest.waitFor("the note for no magazine followed", () -> none.findViewById(R.id.me_sub_text_nosub).isShown());
        none.finish();
        // Follows magazine 502 directly through the API, outside the UI, so the second opening of
        // the screen has one followed magazine to list.
        Subscription sub = new Subscription();
        sub.setId(502);
        sub.setType(2);
        sub.setIssubscribed(true);
        // getData being true means the server accepted the subscription.
        assertTrue(new HttpHelper().submitSub(sub).getData());
        // The same shortcut view on home is tapped again; home was never closed, so it still
        // starts a new SubscriptionActivity.
        shortcut[0].performClick();
        final SubscriptionActivity subs = next(SubscriptionActivity.class);
        StartTest.waitFor("the new issue", () -> shows(subs, "小厨房") && shows(subs, "2026年第1期"));
        // Index 1 of the activity's private fragments array is read by reflection as the fragment
        // behind the all tab.
        subs.findViewById(R.id.me_sub_text_all).performClick();
        final Fragment all = ((Fragment[]) ReflectionHelpers.getField(subs, "fragments"))[1];
        StartTest.waitFor("all followed magazines", () -> all.getView() != null && shows(all.getView(), "小厨房"));
        // left in the background and its process ended, the screen comes back from its state as the system kept it
        Bundle state = new Bundle();
        // The state is saved through the instrumentation, then written to a Parcel and read back,
        // so only what survives parcelling reaches the new activity, as after a process death.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(subs, state);
        Parcel kept = Parcel.obtain();
        kept.writeBundle(state);
        // Rewinds the parcel so readBundle starts at the bundle just written.
        kept.setDataPosition(0);
        // Reuses the original intent and passes the restored bundle to setup, so onCreate sees
        // saved state.
        final SubscriptionActivity back = Robolectric.buildActivity(SubscriptionActivity.class, subs.getIntent())
                .setup(kept.readBundle(SubscriptionActivity.class.getClassLoader())).get();
        StartTest.waitFor("the followed magazine again", () -> shows(back, "小厨房"));
    }

    /** Runs the download the app asked DownloadService for, until the issue is on the device. */
    static void runDownload(final String magId) throws Exception {
        // Started services are queued; any that are not DownloadService are skipped, and the
        // assertion fails once the queue is empty without one.
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no download was started", start);
        } while (!DownloadService.class.getName().equals(start.getComponent().getClassName()));
        // Runs the service by hand with flags 0 and start id 1; the issue counts as downloaded
        // only when the DAO record reaches STATUS_DONE.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        StartTest.waitFor("the download", () -> {
            Download d = DAOFactory.getDownloadDAO().getDownload(magId);
            return d != null && d.getStatus() == Download.STATUS_DONE;
        });
    }

    /** The cover of the issue's row in My downloads. */
    static View downloadRow(final DownloadActivity downloads, final String title) throws Exception {
        // A row is found by its title TextView matching exactly; its cover image is looked up
        // under the same parent, and the last matching row wins.
        final ExpandableListView list = (ExpandableListView) downloads.findViewById(R.id.download_list);
        final View[] cover = new View[1];
        StartTest.waitFor("the issue in my downloads", () -> {
            for (TextView t : StartTest.views(list, TextView.class, new ArrayList<TextView>())) {
                if (t.getId() == R.id.download_item_title && t.getText().toString().equals(title)) {
                    cover[0] = ((View) t.getParent()).findViewById(R.id.download_item_cover_img);
                }
            }
            return cover[0] != null;
        });
        return cover[0];
    }

    static boolean shows(View root, String text) {
        // Matches by substring, so "山野" is also found inside "山野：秋天的林间小路".
        for (TextView t : StartTest.views(root, TextView.class, new ArrayList<TextView>())) {
            if (t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test public void readerDownloadsTheIssueIntoMyDownloads() throws Exception {
        Activity home = home();
        VPlayerActivity reader = openIssue(home, "9101");
        // Waits until the first page is shown before the download button is pressed.
        shownPage(reader);
        // Clears earlier service starts so runDownload's queue begins with the download click.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        reader.findViewById(R.id.download).performClick();
        runDownload("9101");
        File dir = DownloadService.getDownloadDir("9101");
        // Each entry must be a file in the issue's download folder; the entry is the assertion
        // message, so a failure names the missing file.
        for (String entry : new String[] {"x2.json", "a1/1.html", "a2/1.html", "a3/1.html", "a3/2.html"}) {
            assertTrue(entry, new File(dir, entry).isFile());
        }
        DownloadActivity.invoke(home);
        downloadRow(next(DownloadActivity.class), "小厨房");
    }

    @Test public void downloadedIssueOpensOfflineAtTheBookmark() throws Exception {
        Activity home = home();
        // read online up to the third page, then leave: the reader keeps the page as bookmark
        ActivityController<VPlayerActivity> online = Robolectric.buildActivity(VPlayerActivity.class,
                VPlayerActivity.genIntent(home, "9001", "")).setup();
        shownPage(online.get());
        ((CustomViewPager) online.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        assertTrue(shownPage(online.get()).contains("林间小路"));
        // The reader is finished and taken through its whole teardown, so it keeps the bookmark as
        // on leaving.
        online.get().finish();
        online.pause().stop().destroy();
        // The download is started directly through DownloadService rather than from the reader's
        // button; runDownload then finds that service start.
        DownloadService.startDownload(home, "9001", 0);
        runDownload("9001");

        DownloadActivity.invoke(home);
        DownloadActivity downloads = next(DownloadActivity.class);
        downloadRow(downloads, "山野").performClick();
        // asked whether to go on where the reading stopped: yes
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the dialog fragment be added; it is found by its "alert" tag.
        AlertDialogFragment ask = (AlertDialogFragment) downloads.getSupportFragmentManager().findFragmentByTag("alert");
        ask.getDialog().findViewById(R.id.dialog_button_right).performClick();
        VPlayerActivity offline = next(VPlayerActivity.class);
        // The default true makes a missing extra fail, so the reader must be told explicitly it is
        // offline.
        assertTrue(!offline.getIntent().getBooleanExtra(VPlayerActivity.KEY_ONLINE, true));
        assertTrue(shownPage(offline).contains("林间小路"));
    }

    @Test public void readerPageIsLikedShowsRelatedIssuesAndTakesACommentAndAReply() throws Exception {
        final VPlayerActivity reader = Robolectric.buildActivity(VPlayerActivity.class, VPlayerActivity.genIntent(home(), "9002:3", "")).setup().get();
        assertTrue(shownPage(reader).contains("林间小路"));
        final View page = pageView(reader);
        WebView web = (WebView) page.findViewById(R.id.page_webview);
        // Calls the reader's WebViewClient.onPageFinished directly with the last url loaded, so
        // the reader runs what it does once a page has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        StartTest.waitFor("the brand's other issue", () -> shows(page, "山野 2026年第1期"));
        // the first page of article a1 lists a1's comments and the bar counts them
        StartTest.waitFor("the page's comments", () -> shows(page.findViewById(R.id.article_comment_container_ll), "这条小路我也走过。"));
        assertEquals("1", ((TextView) reader.findViewById(R.id.comment_menu_commit_num)).getText().toString());
        View heat = page.findViewById(R.id.button_heat);
        // A press held for 400 ms of main-looper time on the heat button, then released; the
        // server's hot count for issue 9002 must then rise above 0.
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 1, 1, 0));
        StartTest.waitFor("the like on the server", () -> ArticleJobsTest.api("/article/magazine?magid=9002").getAsJsonObject("data").get("hot").getAsInt() > 0);

        // a comment on the page (article a1) from the comment bar, then a reply to it in the list
        ((EditText) reader.findViewById(R.id.comment_menu_edit)).setText("林间小路真美。");
        // The comment bar sends the text as a comment on article a1; success is read back from the
        // server.
        reader.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("the comment on the server", () -> ArticleJobsTest.serverComments("a1").contains("林间小路真美。"));
        // The comment count area opens CommentActivity, which next builds.
        reader.findViewById(R.id.comment_menu_commit_num_l).performClick();
        final CommentActivity comments = next(CommentActivity.class);
        StartTest.waitFor("the comment in the list", () -> shows(comments.getWindow().getDecorView(), "林间小路真美。"));
        // The first ImageView with the community_comment id is tapped, so the text sent next from
        // this screen goes as a reply.
        StartTest.views(comments.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>()).stream()
                .filter(v -> v.getId() == R.id.community_comment).findFirst().get().performClick();
        ((EditText) comments.findViewById(R.id.comment_menu_edit)).setText("下期见。");
        comments.findViewById(R.id.comment_menu_commit).performClick();
        // commenttype=4 with ids 0 to 20 lists a1's comments, where the reply text must appear.
        StartTest.waitFor("the reply on the server", () -> ArticleJobsTest.api("/comment/list?id=a1&start=0&end=20&commenttype=4").toString().contains("下期见。"));
    }

    @Test public void pageImageOpensFullScreenAndSavesToTheGallery() throws Exception {
        VPlayerActivity reader = Robolectric.buildActivity(VPlayerActivity.class, VPlayerActivity.genIntent(home(), "9001", "")).setup().get();
        // The first page's html must reference the picture before it can be asked for.
        assertTrue(shownPage(reader).contains("img/p0.png"));
        // the cover's script asks the reader for the pictures of its article when one is tapped
        reader.actionPopPictures("img/p0.png");
        final VPlayerGalleryActivity gallery = next(VPlayerGalleryActivity.class);
        // "1 / 1": one picture, shown first.
        assertEquals("1 / 1", ((TextView) gallery.findViewById(R.id.page_index_textview)).getText().toString());
        // The saved name is the MD5 of the picture's absolute path under the magazine folder plus
        // ".jpg"; checking it is absent first makes the later isFile prove the save button wrote
        // it.
        String image = new File(FileUtil.instance().getVmagDir(), "9001/img/p0.png").getAbsolutePath();
        final File saved = new File(FileUtil.instance().getSavePhotoDir(), MD5.md5(image) + ".jpg");
        assertTrue(!saved.exists());
        gallery.findViewById(R.id.save).performClick();
        StartTest.waitFor("the picture in the gallery folder", saved::isFile);
    }
}
