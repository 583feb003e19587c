/*
 * Robolectric tests drive the community screens against a stub server that is started once for the
 * class, and check both what the screens show and what the server reports afterwards. Each test
 * starts from the static state that TopicJobsTest's reset leaves, builds the activities itself and
 * clicks their views. Each test polls with StartTest.waitFor until the background requests have
 * landed. userPage reads a user's page straight from the server, so a follow or a background
 * change is checked at its source. magshows mounts a feed that the page's pager leaves out, and
 * Tabs hosts the community activity, which needs a tab host.
 */
package viva.reader;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.CommunityMagShowFragement;
import viva.reader.fragment.community.CommunityPostsFragment;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.home.CommunityActivity;
import viva.reader.home.TopicActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The community tab and following from the ranking; a user's home page and following them; changing the own page's background;
 * a community post with its comments, a comment on it and a reply; a user's magshow feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CommunityJobsTest {
    /**
     * Runs once before the first test of the class, and the matching stop runs after the last one,
     * so every test in the class talks to the same running server.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Borrows TopicJobsTest's reset so that each test here begins from the same static app state
     * as the topic tests.
     */
    @Before public void newProcess() {
        new TopicJobsTest().newProcess();
    }

    /** What the server tells the app's user about the user uid's page. */
    static JsonObject userPage(int uid) throws Exception {
        // The query carries the app's own public parameters, so the answer is the current app
        // user's view of user uid. For example, after that user follows 10001, its "friends" field
        // reads 1.
        URL url = new URL(HttpHelper.URL_OTHER_INFO + HttpReq.buildPublicParams(RuntimeEnvironment.getApplication(), null, false)
                + "&communityuid=" + uid);
        // Reads the body as UTF-8 JSON and returns its "data" object. If "data" is absent this is
        // null, and a caller's get(...) then throws.
        return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
    }

    /**
     * Gives the resource id that Robolectric recorded when the drawable was created, or 0 for an
     * empty view. A wait can then compare the view against an R.drawable id.
     */
    static int imageRes(ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the page from a topic row's author name, then follows and unfollows, checking both the
     * icon and the server's friends count.
     */
    @Test public void authorNameOpensTheirPageWhichFollowsThem() throws Exception {
        final TopicActivity topics = TopicJobsTest.openTopics();
        TopicJobsTest.loggedIn();
        // Topics load in the background, so row(...) returns null until this post's row exists.
        StartTest.waitFor("the topics", () -> TopicJobsTest.row(topics, "周末去哪儿走走") != null);
        TopicJobsTest.row(topics, "周末去哪儿走走").findViewById(R.id.topic_name).performClick();
        // The click only records the start, so the intent is taken from the shadow and the
        // activity is built from it by hand, which keeps its extras.
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(TaCommunityActivity.class.getName(), open.getComponent().getClassName());

        final TaCommunityActivity page = Robolectric.buildActivity(TaCommunityActivity.class, open).setup().get();
        final TextView name = (TextView) page.findViewById(R.id.me_layout_new_user_name);
        StartTest.waitFor("the user's profile", () -> "晨读者".equals(name.getText().toString()));
        assertEquals("Ta的主页", ((TextView) page.findViewById(R.id.community_back)).getText().toString());

        final ImageView follow = (ImageView) page.findViewById(R.id.community_layout_attention);
        // After the follow request succeeds the icon switches to the unfollow drawable, and the
        // server then counts one friend for 10001. The second click reverses both.
        follow.performClick();
        StartTest.waitFor("the follow", () -> imageRes(follow) == R.drawable.vcomm_unfollow);
        assertEquals(1, userPage(10001).get("friends").getAsInt());
        follow.performClick();
        StartTest.waitFor("the unfollow", () -> imageRes(follow) == R.drawable.vcomm_follow);
        assertEquals(0, userPage(10001).get("friends").getAsInt());
    }

    @Test public void ownPageTakesARecommendedBackground() throws Exception {
        TopicJobsTest.home();
        TopicJobsTest.loggedIn();
        int me = Login.getLoginId(RuntimeEnvironment.getApplication());
        // Passing the logged-in id as "id" makes the page treat itself as the user's own, which
        // the title check confirms.
        final TaCommunityActivity page = Robolectric.buildActivity(TaCommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaCommunityActivity.class).putExtra("id", me)).setup().get();
        assertEquals("我的主页", ((TextView) page.findViewById(R.id.community_back)).getText().toString());

        // Tapping the header opens the chooser dialog, and its recommended option loads the
        // pictures into the page's grid.
        page.findViewById(R.id.vcomm_header_bg_iv).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.me_person_change_image_tuijian).performClick();
        StartTest.waitFor("the recommended pictures", () -> {
            GridView grid = (GridView) page.findViewById(R.id.community_gridView);
            // Both counts must reach 3. The adapter count alone would not prove that child views
            // were laid out, and getChildAt(2) below needs them.
            return grid != null && grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3;
        });
        GridView grid = (GridView) page.findViewById(R.id.community_gridView);
        // Picks the third picture. The wait then passes only once the server stores that picture's
        // address as the user's background.
        grid.getChildAt(2).findViewById(R.id.vcomm_bg_image_iv).performClick();
        StartTest.waitFor("the new background", () -> "http://static.example/img/feed_a.png".equals(userPage(me).get("background").getAsString()));
    }

    /** The tab host the old community tab was made for (TabHome no longer has the tab). */
    public static class Tabs extends TabActivity {
        /**
         * Adds a single tab whose content is CommunityActivity, so after setup getCurrentActivity
         * returns that activity.
         */
        @Override protected void onCreate(Bundle state) {
            super.onCreate(state);
            getTabHost().addTab(getTabHost().newTabSpec("community").setIndicator("community")
                    .setContent(new Intent(this, CommunityActivity.class)));
            // Robolectric's activities keep no parent of their own: give the tab its host
            shadowOf(getCurrentActivity()).setParent(this);
        }
    }

    /** Nothing starts the old community tab any more: it opens in a tab host. */
    @Test public void communityShowsTheSquareAndFollowsAMaster() throws Exception {
        TopicJobsTest.home();
        TopicJobsTest.loggedIn();
        // Setting up the host creates the community activity inside its one tab, and that activity
        // is taken from the host.
        CommunityActivity community = (CommunityActivity) Robolectric.buildActivity(Tabs.class).setup().get().getCurrentActivity();
        // The private fragment fields are read by name through reflection, so renaming them in
        // CommunityActivity breaks this test.
        final CommunityPostsFragment square = ReflectionHelpers.getField(community, "communitySquareFragement");
        // Waits for the square's list to hold exactly one post; the stub server serves that many.
        StartTest.waitFor("the square's posts", () -> square.allsa.size() == 1);
        assertEquals("今天读完了一本好书。", square.allsa.get(0).getCommentObject().getContent());

        // V达人: the ranking lists the phone users; a row's button follows the user
        Fragment masters = ReflectionHelpers.getField(community, "mMasterFragement");
        final ListView list = (ListView) masters.getView().findViewById(R.id.community_homepage_ListView);
        // A one-element array, because the lambda below cannot assign a local variable.
        final View[] button = new View[1];
        StartTest.waitFor("the ranking", () -> {
            for (TextView t : StartTest.views(list, TextView.class, new ArrayList<TextView>())) {
                if ("晨读者".equals(t.getText().toString())) {
                    // Climbs from the matching name's TextView through its parents until some
                    // ancestor contains the follow button, stopping at the list itself. Only the
                    // first button found is kept.
                    for (View row = t; button[0] == null && row != list; row = (View) row.getParent()) {
                        button[0] = row.findViewById(R.id.master_guanzhu);
                    }
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
        // The click's request is confirmed on the server, not on the row's icon.
        StartTest.waitFor("the follow", () -> userPage(10001).get("friends").getAsInt() == 1);
    }

    /**
     * A user's page keeps a magshow feed that its pager does not show: it is put on the page as
     * the pager puts the page's other feeds (userType 0 own page, 1 another's), for the page's user.
     */
    static CommunityMagShowFragement magshows(int uid) throws Exception {
        // The logged-in id decides which userType the feed gets.
        int me = Login.getLoginId(RuntimeEnvironment.getApplication());
        TaCommunityActivity page = Robolectric.buildActivity(TaCommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaCommunityActivity.class).putExtra("id", uid)).setup().get();
        CommunityMagShowFragement magshows = ReflectionHelpers.getField(page, "communityMagShowFragement");
        Bundle args = new Bundle();
        // 0 when uid is the app user's own id, 1 for anyone else, as the comment above spells out.
        args.putInt("userType", uid == me ? 0 : 1);
        args.putInt("uid", uid);
        // The arguments are set before the transaction, while the fragment is not yet added.
        magshows.setArguments(args);
        // commitNow runs the transaction at once, so the fragment is attached and its view exists
        // when this returns.
        page.getSupportFragmentManager().beginTransaction().add(R.id.community_framelayout, magshows).commitNow();
        return magshows;
    }

    @Test public void magshowFeedListsTheUsersMagshows() throws Exception {
        TopicJobsTest.home();
        final CommunityMagShowFragement magshows = magshows(10001);
        // Waits for the one magshow the server lists for 10001, then checks its title and author
        // nickname.
        StartTest.waitFor("the magshows", () -> magshows.allsa.size() == 1);
        assertEquals("秋天的公园", magshows.allsa.get(0).getCommentObject().getObjectTitle());
        assertEquals("晨读者", magshows.allsa.get(0).getCommunityUser().getNickName());
    }

    /** A message about a post opens it by its id, as the message list does. */
    @Test public void postOpensWithItsComments() throws Exception {
        TopicJobsTest.home();
        // COMMENTID is passed as a string and ISFROMMESSAGE is true, matching how a message opens
        // the post.
        final CommunityCommentFragement post = Robolectric.buildActivity(CommunityCommentFragement.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityCommentFragement.class)
                        .putExtra("ISFROMMESSAGE", true).putExtra("ISFROMANSWER", false).putExtra("COMMENTID", "6001")).setup().get();
        StartTest.waitFor("the post and its comment", () -> {
            List<String> shown = new ArrayList<>();
            // Gathers the text of every TextView in the window.
            for (TextView t : StartTest.views(post.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                shown.add(t.getText().toString());
            }
            // The post's text must be some view's whole text. The comment only has to appear
            // somewhere in the joined list, so it may sit inside a longer text.
            return shown.contains("今天读完了一本好书。") && shown.toString().contains("是哪一本？");
        });
        // Closes this screen before the same post is opened again from the square.
        post.finish();

        // from the square, as its 查看N条评论 row opens it: the comments, then one on the post and a reply to one
        CommunityActivity community = (CommunityActivity) Robolectric.buildActivity(Tabs.class).setup().get().getCurrentActivity();
        final CommunityPostsFragment square = ReflectionHelpers.getField(community, "communitySquareFragement");
        StartTest.waitFor("the square's posts", () -> square.allsa.size() == 1);
        // The square field must hold a CommunitySquareFragement at runtime, or this cast throws a
        // ClassCastException.
        CommunityCommentFragement.invoke((CommunitySquareFragement) square, community, 1, 0, square.allsa.get(0));
        final CommunityCommentFragement open = ArticleJobsTest.next(CommunityCommentFragement.class);
        StartTest.waitFor("the comment", () -> ArticleJobsTest.shows(open.getWindow().getDecorView(), "是哪一本？"));
        // its like counts on the page and on the server
        open.findViewById(R.id.community_hot).performClick();
        StartTest.waitFor("the like counted", () -> ArticleJobsTest.shows(open.getWindow().getDecorView(), "2 V星人留爪"));
        assertEquals(2, new HttpHelper().getCommentDetail("6001").getData().getLikeInfo().getLikeCount());
        ((EditText) open.findViewById(R.id.comment_menu_edit)).setText("是《瓦尔登湖》吗？");
        open.findViewById(R.id.comment_menu_commit).performClick();
        StartTest.waitFor("the comment on the post", () -> ArticleJobsTest.api("/comment/replies?id=6001").toString().contains("是《瓦尔登湖》吗？"));
        // Clicks every comment row that shows the earlier comment; that opens the dialog whose
        // reply option is used next.
        for (View row : StartTest.views(open.getWindow().getDecorView(), View.class, new ArrayList<View>())) {
            if (row.getId() == R.id.community_square_tacomment_layout && ArticleJobsTest.shows(row, "是哪一本？")) {
                row.performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.communitycommentreplyTextView).performClick();
        ((EditText) open.findViewById(R.id.comment_menu_edit)).setText("书名在评论里。");
        open.findViewById(R.id.comment_menu_commit).performClick();
        // Finds the new reply among the post's comments. It passes only if the reply names the
        // original commenter as the one replied to, and it stops at the first text match.
        StartTest.waitFor("the reply to 晨读者 on the server", () -> {
            for (CommentList c : new HttpHelper().getComments("6001").getData().getCommentList()) {
                if ("书名在评论里。".equals(c.getCommentContent())) {
                    return "晨读者".equals(c.getReplyName());
                }
            }
            return false;
        });
    }
}
