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

import viva.reader.activity.WBShareActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.guidance.GuidanceGiftFragment;
import viva.reader.widget.Template152View;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J99 the share panel and its report, J100 WeChat, J101 QQ, J102 Weibo, J103 Tencent Weibo, J104 copy link and email. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    @BeforeClass public static void server() {
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    @Before public void newProcess() {
        ReflectionHelpers.setStaticField(GuidanceGiftFragment.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ShareMenuFragment.class, "fragment", null);
        OAMediaPlayer.clearAll();
    }

    /** Taps share on the video row; returns its screen once the panel shows. */
    static Activity panel(Template152View row) {
        row.findViewById(R.id.template152_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity host = (Activity) row.getContext();
        assertTrue(host.findViewById(R.id.wx).isShown());
        return host;
    }

    static void tap(Activity host, int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void copyLinkPutsTheLinkOnTheClipboardAndReportsTheShare() throws Exception {
        Template152View row = VideoAdsJobsTest.videoRow();
        Activity host = panel(row);
        tap(host, R.id.copy_line);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http://wap.reader.example/video/101900.share"));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertNull(host.findViewById(R.id.wx));
        StartTest.waitFor("the share report", () -> StubServer.hits(StartTest.API, "/article/share") == 1);
    }

    @Test public void eachTargetWithoutItsAppTellsTheUser() throws Exception {
        Template152View row = VideoAdsJobsTest.videoRow();
        // WeChat is not installed: its download page opens
        Activity host = panel(row);
        tap(host, R.id.wx);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://weixin.qq.com/m", String.valueOf(web.getData()));
        // QQ and Qzone: the share fails
        host = panel(row);
        tap(host, R.id.qq_friend);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Tencent Weibo asks for a QQ login first, which is cancelled
        host = panel(row);
        tap(host, R.id.tencent_weibo);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        // Weibo opens its share screen
        host = panel(row);
        tap(host, R.id.sina_weibo);
        Intent wb = shadowOf(host).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), wb.getComponent().getClassName());
        // email goes to a mail app
        host = panel(row);
        tap(host, R.id.email);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("三分钟晨间拉伸", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
