/*
 * Robolectric tests that drive the article screens (collecting, reporting, user lists, polls,
 * browsing history, my comments and hot articles) against a stub server. Each test starts from the
 * process state that StartTest.newProcess sets up. It opens screens through the app's own entry
 * points or intents, then polls with StartTest.waitFor until the stub server's stored records
 * (ArticleApi.query) or the window's texts show the expected result. The shared helpers come from
 * ArticleJobsTest and StartTest: next picks up the activity just started, texts and shows read the
 * view tree, and loadPage waits for an article page to load.
 */
package viva.reader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrowsingHistoryActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MyCommentActivity;
import viva.reader.db.DAOFactory;
import viva.reader.db.HotArticleDaoSqlImpl;
import viva.reader.fragment.me.HotArticleFragment;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.activity.VoteActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.XListView;
import viva.stubserver.ArticleApi;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Article jobs: collect, report, user list, vote, history, my comments, hot articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsJobsTest {
    /**
     * One stub server serves the whole class; it is started before the first test and stopped
     * after the last, so every test's HTTP traffic reaches the same instance.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Runs before every test, so a test begins from the state newProcess sets up rather than the
     * one the previous test left behind.
     */
    @Before public void newProcess() {
        new StartTest().newProcess();
    }

    /**
     * The server keys per-user records such as collections by this login id, so it is passed as a
     * string to ArticleApi.query.
     */
    static String uid() {
        return String.valueOf(Login.getLoginId(RuntimeEnvironment.getApplication()));
    }

    @Test public void starCollectsTheArticleAndTakesItBack() throws Exception {
        final ArticleActivity article = ArticleJobsTest.startOnArticle("101003");
        article.findViewById(R.id.collect).performClick();
        // The first click must leave exactly one record, "1-101003", for this user; the same view
        // then acts as a toggle.
        StartTest.waitFor("the collection on the server",
                () -> ArticleApi.query("collects", uid()).equals(Collections.singletonList("1-101003")));
        article.findViewById(R.id.collect).performClick();
        // A second click on the same view must empty the user's collection list on the server.
        StartTest.waitFor("the removal on the server", () -> ArticleApi.query("collects", uid()).isEmpty());
    }

    @Test public void reportNeedsAReasonThenGoesToTheServer() throws Exception {
        StartTest.launch();
        // as the report menu of a comment in the comment list opens it
        Bundle bundle = new Bundle();
        bundle.putString("report_comment_id", "c9001");
        bundle.putString("report_second_comment_id", "");
        ReportActivity.invoke(RuntimeEnvironment.getApplication(), bundle, "101001");
        final ReportActivity report = ArticleJobsTest.next(ReportActivity.class);
        report.findViewById(R.id.report_submit).performClick();
        // With no reason chosen, submitting only shows the reason error toast, and the activity
        // stays open.
        assertEquals(report.getString(R.string.report_reason_error), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        report.findViewById(R.id.report_fraud_rb).performClick();
        // After the fraud option is picked, the same submit finishes the activity and sends the
        // report.
        report.findViewById(R.id.report_submit).performClick();
        assertTrue(report.isFinishing());
        // The report store is queried with an empty key, and it must hold exactly this one entry.
        StartTest.waitFor("the report on the server", () -> ArticleApi.query("reports", "").equals(Collections.singletonList("2:c9001::2")));
    }

    /** The names a user list of type and objid shows once it shows name. */
    static java.util.List<String> listed(int type, String objId, final String name) throws Exception {
        // Opens the list for the given type and object id, then waits until name shows. The texts
        // are read after that wait, so the result holds every text the window shows at that
        // moment.
        UserListActivity.invoke(RuntimeEnvironment.getApplication(), type, objId);
        final UserListActivity users = ArticleJobsTest.next(UserListActivity.class);
        StartTest.waitFor(name + " in list " + type, () -> ArticleJobsTest.texts(users.getWindow().getDecorView()).contains(name));
        return ArticleJobsTest.texts(users.getWindow().getDecorView());
    }

    @Test public void likersFollowersAndRecommendersAreListed() throws Exception {
        StartTest.launch();
        // as the liker row of a comment or a post, the follower row of a topic and a search row's recommenders open it
        listed(UserListActivity.TYPE_LIKE, "c9001", "慢跑爱好者");
        listed(UserListActivity.TYPE_LIKE, "6001", "晨读者");
        listed(UserListActivity.TYPE_FOLLOW, "4001", "晨读者");
        // A recommendation list of type user for article 101001 shows 慢跑爱好者 as well as 晨读者.
        assertTrue(listed(UserListActivity.TYPE_USER_RECOMMENDATION, "101001", "晨读者").contains("慢跑爱好者"));
        // once the user follows 晨读者, he is a friend who recommends it
        assertEquals(0, new HttpHelper().follow(1, 10001).getCode());
        // After the follow, the article-recommendation list for the same article is loaded and
        // must leave out 慢跑爱好者.
        assertFalse(listed(UserListActivity.TYPE_ARTICLE_RECOMMENDATION, "101001", "晨读者").contains("慢跑爱好者"));
    }

    @Test public void pollIsAnsweredAndShowsItsResults() throws Exception {
        StartTest.launch();
        TopicItem item = new TopicItem();
        item.setUrl("v1");
        item.setAction(15);
        // An item with action 15 and url v1 makes onFocusClick open VoteActivity for poll v1.
        TopicItemClickUtil.onFocusClick(item, RuntimeEnvironment.getApplication(), 0, false, "");
        final VoteActivity vote = ArticleJobsTest.next(VoteActivity.class);
        StartTest.waitFor("the poll", () -> ArticleJobsTest.texts(vote.getWindow().getDecorView()).contains("午休"));
        android.view.View option = null;
        // The loop does not break, so if several TextViews read 午休, the last one found is used; if
        // none does, option stays null and the walk below fails.
        for (android.widget.TextView t : StartTest.views(vote.getWindow().getDecorView(), android.widget.TextView.class,
                new java.util.ArrayList<android.widget.TextView>())) {
            if ("午休".equals(t.getText().toString())) {
                option = t;
            }
        }
        // The option's text may not be clickable itself, so this climbs parents until it reaches a
        // view with a click listener; the cast assumes such an ancestor exists below the window
        // root.
        while (!option.hasOnClickListeners()) {
            option = (android.view.View) option.getParent();
        }
        option.performClick();
        vote.findViewById(R.id.vote_submit).performClick();
        // The results are shown only after submit; the test waits for "1 (25%)", which matches 1
        // vote of 4 (1/4 = 25%), and then requires a text "4" as well.
        StartTest.waitFor("the results", () -> ArticleJobsTest.shows(vote.getWindow().getDecorView(), "1 (25%)"));
        assertTrue(ArticleJobsTest.texts(vote.getWindow().getDecorView()).contains("4"));
    }

    @Test public void historyListsTheReadArticlesReopensThemAndClears() throws Exception {
        ArticleJobsTest.startOnArticle("101001");
        // Article 101002 is opened after 101001, so it is the newer history entry.
        ArticleJobsTest.loadPage(ArticleJobsTest.openArticle(RuntimeEnvironment.getApplication(), "101002"), "101002");
        BrowsingHistoryActivity.invoke(RuntimeEnvironment.getApplication());
        final BrowsingHistoryActivity history = ArticleJobsTest.next(BrowsingHistoryActivity.class);
        StartTest.waitFor("the history", () -> ArticleJobsTest.texts(history.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("一周家常菜谱", "清晨散步的十个好处")));
        // newest first; each reopens
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        // With newest first, position 1 must reopen 101002 and position 2 must reopen 101001.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ArticleJobsTest.loadPage(ArticleJobsTest.next(ArticleActivity.class), "101002");
        list.performItemClick(list.getChildAt(2), 2, 0);
        ArticleJobsTest.loadPage(ArticleJobsTest.next(ArticleActivity.class), "101001");

        // Clear all asks for confirmation first; only the agree button in that dialog clears
        // anything.
        history.findViewById(R.id.history_clear_all).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.agree_button).performClick();
        assertTrue(history.findViewById(R.id.history_null_view).isShown());
        // Both the on-screen empty view and the stored history returned by FileUtil must show the
        // clear.
        assertTrue(viva.reader.util.FileUtil.instance().getHistory().isEmpty());
    }

    @Test public void myCommentsListTheCommentAndOpenTheArticle() throws Exception {
        final viva.reader.activity.CommentActivity comments = ArticleJobsTest.openComments(ArticleJobsTest.startOnArticle("101004"));
        ((android.widget.EditText) comments.findViewById(R.id.comment_menu_edit)).setText("慢下来读书。");
        comments.findViewById(R.id.comment_menu_commit).performClick();
        // The comment must reach the server before MyCommentActivity is opened, or the list could
        // load without it.
        StartTest.waitFor("the comment on the server", () -> ArticleJobsTest.serverComments("101004").contains("慢下来读书。"));

        // nothing in the app starts it: as a caller would
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class));
        final MyCommentActivity mine = ArticleJobsTest.next(MyCommentActivity.class);
        StartTest.waitFor("my comment", () -> ArticleJobsTest.texts(mine.getWindow().getDecorView()).contains("慢下来读书。"));
        // findViewById returns the first row with this id; in this test that row is the comment
        // just posted, and clicking it opens its article.
        mine.findViewById(R.id.mycomment_linearlayout).performClick();
        ArticleJobsTest.loadPage(ArticleJobsTest.next(ArticleActivity.class), "101004");
    }

    @Test public void hotArticlesAreFetchedKeptAndCleared() throws Exception {
        StartTest.launch();
        // no screen hosts it: the Me screen whose header and clear button it uses
        Intent me = new Intent(RuntimeEnvironment.getApplication(), MeHandleFragmentActivity.class);
        final MeHandleFragmentActivity host = org.robolectric.Robolectric.buildActivity(MeHandleFragmentActivity.class, me).setup().get();
        // commitNow attaches the fragment at once, so its list and the host's clear button exist
        // before the lookups below.
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_me_setting_framelayout, new HotArticleFragment()).commitNow();
        final int uid = Login.getLoginId(host);
        // The fragment stores the three fetched hot articles for this login id; the count is read
        // from the SQL DAO to prove they were kept, not only shown.
        StartTest.waitFor("the hot articles kept", () -> ((HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao()).queryCount(uid) == 3);
        final XListView list = (XListView) host.findViewById(R.id.listview);
        StartTest.waitFor("the hot articles in the list", () -> StartTest.feedTitles(list).equals(
                Arrays.asList("清晨散步的十个好处", "一周家常菜谱", "城市公园秋景")));
        assertTrue(ArticleJobsTest.texts(host.getWindow().getDecorView()).contains("一周家常菜谱"));

        // 20 older articles kept from before (the newest a video in template 108): a refresh shows
        // 20 rows, load-more the 3 after them; a long press on the last row but one deletes that
        // article alone
        HotArticleFragment hot = (HotArticleFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_me_setting_framelayout);
        // The loop writes articles 901 to 920 with times 1 to 20; only k = 20, the newest, gets
        // template 108 and stypeid 4, and all the others get 103 and 1.
        for (int k = 1; k <= 20; k++) {
            TopicItem item = new TopicItem();
            item.setId(900 + k);
            item.setTitle("旧文" + k);
            item.setTime(k);
            TopicBlock block = new TopicBlock();
            block.setId(900 + k);
            block.setTemplate(k == 20 ? 108 : 103);
            item.setStypeid(k == 20 ? 4 : 1);
            block.setTopicItems(new ArrayList<>(Collections.singletonList(item)));
            DAOFactory.getHotArticleDao().addHotArticle(block, host);
        }
        hot.onRefresh(list);
        StartTest.waitFor("the first page", () -> StartTest.feedTitles(list).size() == 20);
        // The three fetched articles fill rows 0 to 2 after the headers, so row 3 holds 旧文20, the
        // newest old one and the video row.
        int video = list.getHeaderViewsCount() + 3;
        assertEquals(View.VISIBLE, list.getAdapter().getView(video, null, list).findViewById(R.id.template108_video_imageview).getVisibility());
        // Load more adds the three rows after the first page of 20, giving 23.
        hot.onLoadMore(list);
        StartTest.waitFor("the next page", () -> StartTest.feedTitles(list).size() == 23);
        // Rows 3 to 22 hold 旧文20 down to 旧文1, so row 21 is 旧文2 (20 − (21 − 3) = 2), the last row
        // but one.
        int row = list.getHeaderViewsCount() + 21;
        // The listener is called directly with a null view, so it must work from the position and
        // id alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getItemIdAtPosition(row));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_msg).performClick();
        // Only the pressed article is removed: 23 rows become 22, and 旧文2 is the one missing.
        assertEquals(22, StartTest.feedTitles(list).size());
        assertFalse(StartTest.feedTitles(list).contains("旧文2"));

        // The test waits because the clear button is not necessarily shown yet once the list is
        // filled.
        StartTest.waitFor("the clear button", () -> host.findViewById(R.id.bt_clear).isShown());
        host.findViewById(R.id.bt_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear_confirm).performClick();
        StartTest.waitFor("the empty list", () -> StartTest.feedTitles(list).isEmpty());
        // The clear must empty both the list and this user's stored hot articles in the DAO.
        assertEquals(0, ((HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao()).queryCount(uid));
    }
}
