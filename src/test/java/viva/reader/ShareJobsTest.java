/*
 * Robolectric tests open the share panel from a video row and from an article, then check what
 * each target does: the copied link and its toast, a mail intent, and one request to the
 * StubServer's share report path per share. Before each test, StartTest's resets run, then the
 * share menu's static fragment and OAMediaPlayer's players are cleared, since Robolectric keeps
 * static fields between tests. panel and tap idle the main looper after each click so posted work
 * finishes before anything is asserted. Report counts are measured against a baseline taken at the
 * start of each test rather than against zero.
 */
package viva.reader;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evterio.onairlibrary.OAMediaPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.activity.ArticleActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.widget.Template152View;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share panel and its report, WeChat, QQ, Weibo, Tencent Weibo, copy link and email. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The server runs once for the whole class, before any test launches the app, and stops after
     * the last one.
     */
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        new StartTest().newProcess();
        // StartTest's newProcess does not cover the share menu's kept fragment, so it is cleared
        // here.
        ReflectionHelpers.setStaticField(ShareMenuFragment.class, "fragment", null);
        OAMediaPlayer.clearAll();
    }

    /** Taps share on the video row; returns its screen once the panel shows. */
    static Activity panel(Template152View row) {
        row.findViewById(R.id.template152_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity host = (Activity) row.getContext();
        // The panel only counts as open once its WeChat button is shown; otherwise the test fails
        // here.
        assertTrue(host.findViewById(R.id.wx).isShown());
        return host;
    }

    static void tap(Activity host, int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int reports() {
        // This is the number of requests the StubServer saw on the API host's share report path.
        return StubServer.hits(StartTest.API, "/article/share");
    }

    @Test public void copyLinkAndEmailShareAndReport() throws Exception {
        final int before = reports();
        Template152View row = VideoAdsJobsTest.videoRow();
        Activity host = panel(row);
        tap(host, R.id.copy_line);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the copied text is checked, so anything appended after the video's
        // share URL is allowed.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://wap.reader.example/video/101900.share"));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // Once a target is chosen, the panel's views are removed. That is why the email step opens
        // the panel again.
        assertNull(host.findViewById(R.id.wx));
        // The report arrives through the looper, so it is polled for; the first share raises the
        // count from before to before + 1.
        StartTest.waitFor("the share report", () -> reports() == before + 1);
        // email goes to a mail app
        host = panel(row);
        tap(host, R.id.email);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("三分钟晨间拉伸", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_TEXT));
        // With the email share, two reports have been made since the baseline.
        StartTest.waitFor("the share report", () -> reports() == before + 2);
    }

    /** The article goes to each target through the app's own share class, whose success is reported. */
    @Test public void eachTargetSharesTheArticleAndReportsIt() throws Exception {
        final int before = reports();
        final ArticleActivity article = ArticleJobsTest.startOnArticle("101001");
        int[] targets = {R.id.wx, R.id.wx_friend, R.id.qq_friend, R.id.qq_zone, R.id.sina_weibo, R.id.tencent_weibo};
        for (int i = 0; i < targets.length; i++) {
            article.findViewById(R.id.share).performClick();
            StartTest.waitFor("the panel", () -> article.findViewById(R.id.wx) != null && article.findViewById(R.id.wx).isShown());
            tap(article, targets[i]);
            // WeChat answers through the app's wxapi entry screen, Weibo shares in WBShareActivity
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                MeJobsTest.open(next);
            }
            // This is a final copy for the lambda: with i = 2, the third target, the count must
            // reach before + 3.
            final int shares = before + i + 1;
            StartTest.waitFor("the share report", () -> reports() == shares);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }
}
