/*
 * Robolectric tests that drive the topic screens against a stub HTTP server. Each test opens the
 * topic screen from a freshly set-up home screen and waits for rows that arrive over the network.
 * It then clicks through the screens and checks both the UI text and the server's state, through
 * HttpHelper, StubServer.hits or raw API reads. The static helpers read the page that is shown
 * either from its views (rows, row, title) or from its list adapter (models, titles). Before each
 * test the process state is reset and the server is restarted, so follows, comments and created
 * topics from one test never reach the next.
 */
package viva.reader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.LoadImgActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.home.TopicActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.meta.topicfeed.TopicListItemModel;
import viva.reader.network.HttpHelper;
import viva.reader.store.VivaDBContract;
import viva.reader.widget.XListView;
import viva.reader.widget.topic.TopicFragmentContentLineLayout;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topic feed and follow; create a topic with a picture, and its rules; topic page, follow, a comment and a reply;
 * a comment's replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TopicJobsTest {
    /**
     * Starts the stub server once before the first test so the app's requests have an endpoint;
     * newProcess restarts it before every test as well.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process, and a server that starts again from its data. */
    @Before public void newProcess() {
        // Process state is reset first; the stop and start that follow reload the server's data,
        // so for example topic 4001 again has one follower when each test begins.
        new StartTest().newProcess();
        StubServer.stop();
        StubServer.start();
    }

    /** The rows the topic screen shows, by title. */
    static List<TopicFragmentContentLineLayout> rows(TopicActivity topics) {
        // Walks the whole decor view, so it finds the rows of every page the pager has attached,
        // not only those of the current page.
        return StartTest.views(topics.getWindow().getDecorView(), TopicFragmentContentLineLayout.class,
                new ArrayList<TopicFragmentContentLineLayout>());
    }

    /** The topics in the list of the page shown. */
    static List<TopicContentModel> models(TopicActivity topics) {
        ViewPager pager = (ViewPager) topics.findViewById(R.id.topic_viewpager);
        // Reads the activity's private fragment array by reflection and indexes it by the pager's
        // current item. This relies on the array order matching the pager positions and on that
        // fragment's view already being created.
        Fragment[] pages = ReflectionHelpers.getField(topics, "mFragments");
        ListAdapter a = ((XListView) pages[pager.getCurrentItem()].getView().findViewById(R.id.topic_xlistview)).getAdapter();
        List<TopicContentModel> models = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // The adapter can hold other kinds of item; only TopicListItemModel entries carry a
            // topic and are kept.
            if (a.getItem(i) instanceof TopicListItemModel) {
                models.add(((TopicListItemModel) a.getItem(i)).getModel());
            }
        }
        return models;
    }

    /**
     * Keeps adapter order, so a test can compare the result against an exact ordered list of
     * expected titles.
     */
    static List<String> titles(TopicActivity topics) {
        List<String> titles = new ArrayList<>();
        for (TopicContentModel m : models(topics)) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /** A file the server holds, fetched into a temporary file. */
    static java.nio.file.Path download(String url) throws Exception {
        // The file already exists once createTempFile returns, which is why the copy needs
        // REPLACE_EXISTING; without it Files.copy throws FileAlreadyExistsException.
        java.nio.file.Path f = Files.createTempFile("topic", ".jpg");
        try (java.io.InputStream in = new URL(url).openStream()) {
            Files.copy(in, f, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.topic_title)).getText().toString();
    }

    /**
     * Returns null while no row has that title, which the waits below treat as "not loaded yet".
     */
    static View row(TopicActivity topics, String title) {
        for (View row : rows(topics)) {
            if (title(row).equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** Starts the app up to its home screen. */
    static TabHome home() throws Exception {
        // launch and leaveGuide together give the intent that skips the guide; setup runs create,
        // start and resume, so home's startup requests begin.
        return Robolectric.buildActivity(TabHome.class, StartTest.leaveGuide(StartTest.launch())).setup().get();
    }

    /** Nothing in the app starts the topic screen: it opens from home as its callers would open it. */
    static TopicActivity openTopics() throws Exception {
        TabHome home = home();
        // Builds the activity with home as the intent's context; Robolectric does not start it by
        // itself.
        return Robolectric.buildActivity(TopicActivity.class, new Intent(home, TopicActivity.class)).setup().get();
    }

    @Test public void feedShowsTopicsAndARowFollowsItsTopic() throws Exception {
        final TopicActivity topics = openTopics();
        // The rows load asynchronously, so the wait polls until the adapter holds all three
        // recommended topics.
        StartTest.waitFor("the recommended topics", () -> titles(topics).size() == 3);
        assertEquals("[你最近读完的一本书, 周末去哪儿走走, 早起的小习惯]", titles(topics).toString());

        final View row = row(topics, "周末去哪儿走走");
        final TextView button = (TextView) row.findViewById(R.id.fragment_topic_guanzhu_button);
        assertEquals("关注", button.getText().toString());
        // The click goes to the layout around the button, not to the TextView that shows its
        // label.
        row.findViewById(R.id.fragment_topic_guanzhu_button_linearlayout).performClick();
        StartTest.waitFor("the follow", () -> "已关注".equals(button.getText().toString()));
        assertEquals("1", ((TextView) row.findViewById(R.id.fragment_topic_guanzhu_count)).getText().toString());
        // Confirms that the follow reached the server for topic 4002, not only that the label
        // changed.
        assertEquals(1, new HttpHelper().getTopicData("4002").getData().getFollowInfoModel().getFollow());

        // an anonymous topic's name: a tap opens no author's page
        TextView name = (TextView) row(topics, "早起的小习惯").findViewById(R.id.topic_name);
        assertEquals("匿名用户", name.getText().toString());
        // A DOWN and UP pair at (1,1) forms a tap; the idle that follows runs any posted click
        // handling before the check that no author page was started.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, LiveJobsTest.started(topics, TaCommunityActivity.class));
    }

    @Test public void topicPageShowsItsFollowersAndFollowsIt() throws Exception {
        final TopicActivity topics = openTopics();
        StartTest.waitFor("the recommended topics", () -> row(topics, "早起的小习惯") != null);
        row(topics, "早起的小习惯").performClick();
        // The row starts the topic page for result; the test builds TopicContentActivity itself
        // from that intent, whose topicId says which topic opened.
        Intent open = shadowOf(topics).getNextStartedActivityForResult().intent;
        assertEquals("4001", open.getStringExtra("topicId"));
        final TopicContentActivity page = Robolectric.buildActivity(TopicContentActivity.class, open).setup().get();
        final TextView count = (TextView) page.findViewById(R.id.fragment_topic_article_zan_text);
        final TextView button = (TextView) page.findViewById(R.id.fragment_topic_article_guanzhu_button);
        // The count comes from the topic's data: one follower before the tap and two after it.
        StartTest.waitFor("the topic's data", () -> "1人关注话题".equals(count.getText().toString()));
        assertEquals("关注", button.getText().toString());

        // the topic page loads in the WebView; then the follow button works
        WebView web = ReflectionHelpers.getField(page, "mWebView");
        // Drops the query string so only the page address is compared.
        assertEquals("http://wap.reader.example/topic/page", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);
        // The test reports full load progress and idles two seconds itself; the follow tap below
        // is made only after this.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout).performClick();
        StartTest.waitFor("the follow", () -> "已关注".equals(button.getText().toString()));
        assertEquals("2人关注话题", count.getText().toString());
        assertEquals(2, new HttpHelper().getTopicData("4001").getData().getFollowInfoModel().getFollowCount());

        // a comment on the topic from the comment bar shows in its list; a reply to it from its row goes to the server
        ((EditText) page.findViewById(R.id.comment_menu_edit)).setText("六点起床跑步。");
        page.findViewById(R.id.comment_menu_commit).performClick();
        // The wait may run several times and adds the reply buttons found on each pass, so the
        // list can hold repeats; only its first entry is used.
        final List<View> reply = new ArrayList<>();
        StartTest.waitFor("the comment in the list", () -> {
            for (View v : StartTest.views(page.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
                if (v.getId() == R.id.fragment_topic_article_zan_comment_button) {
                    reply.add(v);
                }
            }
            return !reply.isEmpty() && ArticleJobsTest.shows(page.getWindow().getDecorView(), "六点起床跑步。");
        });
        // Tapping a comment's reply button before filling the bar makes the next commit a reply to
        // that comment instead of a new comment on the topic.
        reply.get(0).performClick();
        ((EditText) page.findViewById(R.id.comment_menu_edit)).setText("我也是。");
        page.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("the reply on the server", () -> ArticleJobsTest.firstComment("4001").toString().contains("我也是。"));

        // 最热 lists by likes: the liked comment, not the newest
        assertTrue(new HttpHelper().subLike("c9005").getData());
        page.findViewById(R.id.activity_topic_article_hot_text).performClick();
        StartTest.waitFor("the liked comment alone under 最热", () -> ArticleJobsTest.shows(page.getWindow().getDecorView(), "起床先喝一杯温水。")
                && !ArticleJobsTest.shows(page.getWindow().getDecorView(), "六点起床跑步。"));
    }

    /** A topic comment's 查看N条评论 opens all its replies; the comment is liked. */
    @Test public void aTopicCommentShowsAllItsReplies() throws Exception {
        final TopicActivity topics = openTopics();
        StartTest.waitFor("the recommended topics", () -> row(topics, "早起的小习惯") != null);
        row(topics, "早起的小习惯").performClick();
        final TopicContentActivity page = Robolectric.buildActivity(TopicContentActivity.class,
                shadowOf(topics).getNextStartedActivityForResult().intent).setup().get();
        // A one-element array lets the wait's lambda hand back the view it found.
        final View[] all = new View[1];
        StartTest.waitFor("the comment's 查看11条评论", () -> {
            for (TextView t : StartTest.views(page.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                if ("查看11条评论".equals(t.getText().toString())) {
                    all[0] = t;
                }
            }
            return all[0] != null;
        });
        // Climbs from the label to the nearest ancestor that has a click listener, since the
        // label's own view need not handle clicks.
        while (!all[0].hasOnClickListeners()) {
            all[0] = (View) all[0].getParent();
        }
        all[0].performClick();
        final View replies = page.findViewById(R.id.activity_topic_article_allcomment);
        StartTest.waitFor("all replies", () -> ArticleJobsTest.shows(replies, "早起第11天"));
        replies.findViewById(R.id.community_hot).performClick();
        // Reads topic 4001's comments (commenttype=4, first 20) and waits until the first one
        // reports one like.
        StartTest.waitFor("the like on the server", () -> ArticleJobsTest.api("/comment/list?id=4001&start=0&end=20&commenttype=4")
                .getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("likeInfo").get("likeCount").getAsInt() == 1);
    }

    /** The user logged in by phone: the local user row says so (type 4). */
    static void loggedIn() {
        // Sets user_type to 4 on the row of the current login id; as the doc comment says, type 4
        // marks a user logged in by phone. The "" prefix turns the id into the String that the
        // selection argument needs.
        ContentValues v = new ContentValues();
        v.put("user_type", 4);
        RuntimeEnvironment.getApplication().getContentResolver().update(VivaDBContract.USER_URI, v, "user_id =?",
                new String[] {"" + Login.getLoginId(RuntimeEnvironment.getApplication())});
    }

    @Test public void newTopicWithAPictureShowsOnTheOwnPage() throws Exception {
        final TopicActivity topics = openTopics();
        loggedIn();
        topics.findViewById(R.id.topic_create).performClick();
        final CreateTopicActivity create = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(topics).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) create.findViewById(R.id.create_topic_input_title)).setText("阳台上的花");
        ((EditText) create.findViewById(R.id.create_topic_content_inputs)).setText("春天开了三朵。");

        // the picture picker answers with one photo
        create.findViewById(R.id.create_topic_add_img).performClick();
        // Adding a picture starts LoadImgActivity for result; the test answers in its place with
        // receiveResult below.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(LoadImgActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(create.getFilesDir(), "flower.png");
        // Writes a 40 by 20 PNG and keeps its bytes, so the image the server later serves can be
        // compared byte for byte.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Answers the picker with one path in the photo_list extra.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photo_list", picked));
        // its cell shows it cropped to a circle
        GridView cells = (GridView) create.findViewById(R.id.create_topic_add_img_gv);
        // getView with a null convertView builds a fresh cell; its picture loads asynchronously,
        // so the wait polls until the placeholder drawable is replaced.
        final ImageView cell = (ImageView) cells.getAdapter().getView(0, null, cells).findViewById(R.id.item_add_image_add_view);
        final Drawable placeholder = cell.getDrawable();
        StartTest.waitFor("the picture in its cell", () -> cell.getDrawable() != placeholder);
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // The 40 by 20 photo must come out as a bitmap with equal sides.
        assertEquals(shown.getWidth(), shown.getHeight());

        create.findViewById(R.id.topic_commit_tv).performClick();
        StartTest.waitFor("the upload", () -> create.findViewById(R.id.submit_topic_succeed_rl).isShown());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // back on the topic screen, the 发布 page lists it, with the picture the server keeps
        shadowOf(topics).receiveResult(new Intent(topics, CreateTopicActivity.class), Activity.RESULT_OK, null);
        StartTest.waitFor("the own topics", () -> titles(topics).contains("阳台上的花"));
        // The newly created topic is expected first in the list, with template 145, and with an
        // image URL whose download matches the uploaded bytes.
        TopicContentModel mine = models(topics).get(0);
        assertEquals("阳台上的花", mine.getTitle());
        assertEquals(145, mine.getTemplate());
        assertArrayEquals(bytes, Files.readAllBytes(download(mine.getImg())));
    }

    /** A topic needs a title, and a user logged in by phone: else nothing is sent. */
    @Test public void newTopicNeedsATitleAndALogin() throws Exception {
        TopicActivity topics = openTopics();
        topics.findViewById(R.id.topic_create).performClick();
        CreateTopicActivity create = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(topics).getNextStartedActivityForResult().intent).setup().get();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue of
        // activities started during setup.
        while (shadowOf(create).getNextStartedActivity() != null) {
            // only what the commit starts counts
        }
        create.findViewById(R.id.topic_commit_tv).performClick();
        // With an empty title the commit only shows a toast and starts nothing.
        assertEquals("话题不能缺少标题哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(create).getNextStartedActivity());

        ((EditText) create.findViewById(R.id.create_topic_input_title)).setText("阳台上的花");
        create.findViewById(R.id.topic_commit_tv).performClick();
        // Once a title is set, a user not logged in by phone is sent to the login screen instead
        // of having the topic sent.
        assertEquals(UserLoginActivityNew.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // Idles one second so that any request the commit had queued would reach the server before
        // its hit count on /topic/create is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, StubServer.hits("api.reader.example", "/topic/create"));
    }
}
