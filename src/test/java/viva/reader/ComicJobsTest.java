/*
 * Robolectric tests for the comic screens against the stub server. They cover a comic list
 * filtered by group, a comic's chapter list, a chapter read page by page in a ViewPager, and the
 * chapter's end page with its heat button and next-chapter button. openChapter is the shared entry
 * point: it opens comic m1 through the feed's click handling and picks a chapter from the list.
 * Results are checked through view texts, the ViewPager's state, a stub server query, and the
 * intent Robolectric records for a started activity.
 */
package viva.reader;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import viva.reader.activity.ComicListActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comic jobs: comic and chapter lists, a chapter page by page, the chapter's end page. */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        new StartTest().newProcess();
    }

    @Test public void comicListOpensAComicWithItsChapters() throws Exception {
        StartTest.launch();
        // as the boys' button of the comic row in the feed opens it
        Intent boys = new Intent(RuntimeEnvironment.getApplication(), ComicListActivity.class).putExtra("group", 1);
        RuntimeEnvironment.getApplication().startActivity(boys);
        final ComicListActivity list = ArticleJobsTest.next(ComicListActivity.class);
        StartTest.waitFor("the comics", () -> ArticleJobsTest.texts(list.getWindow().getDecorView()).contains("山间小路(完)"));
        // the boys' comics only
        assertTrue(ArticleJobsTest.texts(list.getWindow().getDecorView()).contains("小猫日记"));
        assertTrue(!ArticleJobsTest.shows(list.getWindow().getDecorView(), "花店女孩"));
        ListView comics = (ListView) list.findViewById(R.id.comic_list);
        // Position 0 opens that comic in ComicPageActivity, which must list chapter 第2话 雨天 and
        // show 画手甲.
        comics.performItemClick(comics.getChildAt(0), 0, 0);
        final ComicPageActivity comic = ArticleJobsTest.next(ComicPageActivity.class);
        StartTest.waitFor("the chapters", () -> ArticleJobsTest.shows(comic.getWindow().getDecorView(), "第2话 雨天"));
        assertTrue(ArticleJobsTest.texts(comic.getWindow().getDecorView()).contains("画手甲"));
    }

    /** Opens chapter index of comic m1 as the feed item (action 111) and its chapter list do. */
    static ComicPictureActivity openChapter(int index) throws Exception {
        StartTest.launch();
        TopicItem item = new TopicItem();
        item.setUrl("m1");
        item.setAction(111);
        // Action 111 with url m1 makes onFocusClick open ComicPageActivity for comic m1.
        TopicItemClickUtil.onFocusClick(item, RuntimeEnvironment.getApplication(), 0, false, "");
        final ComicPageActivity comic = ArticleJobsTest.next(ComicPageActivity.class);
        final ListView chapters = (ListView) comic.findViewById(R.id.comic_chapter_list);
        // performItemClick needs a laid-out child, so the test waits until both chapter rows
        // exist; the index is used as the position and as the id.
        StartTest.waitFor("the chapters", () -> chapters.getChildCount() == 2);
        chapters.performItemClick(chapters.getChildAt(index), index, index);
        return ArticleJobsTest.next(ComicPictureActivity.class);
    }

    @Test public void chapterIsReadPageByPage() throws Exception {
        final ComicPictureActivity chapter = openChapter(0);
        final ViewPager pages = (ViewPager) chapter.findViewById(R.id.picture_pager);
        StartTest.waitFor("the pages", () -> pages.getAdapter() != null);
        // two pictures, then the end page
        assertEquals(3, pages.getAdapter().getCount());
        TextView index = (TextView) chapter.findViewById(R.id.picture_page_index);
        assertEquals("1/2", index.getText().toString());
        pages.setCurrentItem(1);
        // Idling the main looper lets the page change reach the index label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", index.getText().toString());
    }

    @Test public void endPageHeatsTheComicAndGoesToTheNextChapter() throws Exception {
        final ComicPictureActivity chapter = openChapter(0);
        final ViewPager pages = (ViewPager) chapter.findViewById(R.id.picture_pager);
        StartTest.waitFor("the pages", () -> pages.getAdapter() != null);
        // Item 2 is the end page; button_heat can be null until that page's view is built, hence
        // the null check in the wait.
        pages.setCurrentItem(2);
        StartTest.waitFor("the end page", () -> chapter.findViewById(R.id.button_heat) != null
                && chapter.findViewById(R.id.button_heat).isShown());
        View heat = chapter.findViewById(R.id.button_heat);
        // The heat button is pressed with a raw down event, then 300 ms of main-looper time pass,
        // and an up event with event time 300 ends the press.
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        heat.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 1, 1, 0));
        // The test polls the chapter endpoint for m1c1, the chapter opened at index 0, until its
        // data.hot value exceeds 5.
        StartTest.waitFor("the heat on the server", () -> ArticleJobsTest.api("/comic/chapter?comic_id=m1&chapter_id=m1c1")
                .getAsJsonObject("data").get("hot").getAsInt() > 5);

        chapter.findViewById(R.id.comic_more_backward).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded, and the next chapter's
        // id, m1c2, must travel in the chapterId extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("m1c2", next.getStringExtra("chapterId"));
    }
}
