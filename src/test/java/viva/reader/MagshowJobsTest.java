/*
 * Drives the magshow screens end to end under Robolectric against StubServer: the list of one's
 * own magshows, changing a magshow's visibility and deleting it, viewing one, making and
 * publishing a new one from device photos, and what a visitor gets. Before each test the process
 * state is reset and the server restarted, so every test starts from the server's data files.
 * homeLoggedIn writes the phone account straight into preferences and the user table, then builds
 * home. Screens are reached by reading the intent the previous activity started and building that
 * activity from it, and each step waits with StartTest.waitFor until the screen and the server's
 * own answer (serverList, hit counts) agree.
 */
package viva.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import viva.reader.activity.MagShowCreateActivity;
import viva.reader.activity.MagShowFinishActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.activity.MagshowPhotoActivity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagzineShowActivity;
import viva.reader.activity.TabHome;
import viva.reader.db.DAOFactory;
import viva.reader.meta.me.UserInfoModel;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My magshows; making and publishing one; viewing one. */
@RunWith(RobolectricTestRunner.class)
public class MagshowJobsTest {
    /** The seeded phone account of data/users.json, which owns the magshow of data/magshow.json. */
    static final int UID = 10001;
    /**
     * Session id paired with UID: homeLoggedIn stores both, and serverList and the permission call
     * send both, so the server sees the same session as the app.
     */
    static final String SID = "s10001-seed";

    @BeforeClass public static void server() {
        // The per-test restart in newProcess stops this instance before starting a fresh one;
        // stopServer shuts down whichever instance runs after the last test.
        StubServer.start();
    }

    @AfterClass public static void stopServer() {
        StubServer.stop();
    }

    /** A new process and a server holding only its data files. */
    @Before public void newProcess() {
        // Process state is reset before the restart, and the restart drops whatever an earlier
        // test changed on the server, such as visibility, deletions and new magshows.
        new StartTest().newProcess();
        StubServer.stop();
        StubServer.start();
    }

    /** The app started and home, with the reader logged in by phone. */
    static TabHome homeLoggedIn() throws Exception {
        // The login is written before TabHome is built, so anything home reads during setup
        // already finds the phone account instead of a visitor.
        Intent home = StartTest.leaveGuide(StartTest.launch());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("lastId", UID).putString("lastSessionId", SID).commit();
        UserInfoModel user = new UserInfoModel();
        user.setId(UID);
        user.setUser_type(4);
        user.setNickName("晨读者");
        user.setSid(SID);
        // The user table gets a row with the same id and sid as the preferences, so the
        // preferences and the table name one user.
        DAOFactory.getUserDAO().addOrUpdateUser(user);
        return Robolectric.buildActivity(TabHome.class, home).setup().get();
    }

    /** My magshows as the server keeps them. */
    static JsonArray serverList() throws Exception {
        // Reads the server directly rather than the app's list. start=0&end=20 asks for the first
        // page; index 0 holds the magshow the list shows first, and makeAndPublishAMagshow expects
        // its new one at index 1.
        URL url = new URL("http://" + StartTest.API + "/magshow/mine?uid=" + UID + "&sid=" + SID + "&start=0&end=20");
        return JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("maglist");
    }

    /**
     * Collects the text of every TextView under root, in the order StartTest.views walks them, so
     * a title can be found without knowing which view holds it.
     */
    static List<String> texts(View root) {
        List<String> shown = new ArrayList<>();
        for (TextView t : StartTest.views(root, TextView.class, new ArrayList<TextView>())) {
            shown.add(t.getText().toString());
        }
        return shown;
    }

    /** The Me grid's 我的杂志秀 (SourceData) opens the list through MagzineShowActivity.invoke. */
    static MagzineShowActivity myMagshows(TabHome home) throws Exception {
        // invoke only asks home to start the list; Robolectric records the intent instead of
        // starting it, so the test checks the target class and builds the screen from that same
        // intent.
        MagzineShowActivity.invoke(home);
        Intent open = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(MagzineShowActivity.class.getName(), open.getComponent().getClassName());
        final MagzineShowActivity list = Robolectric.buildActivity(MagzineShowActivity.class, open).setup().get();
        // Waiting for this title means the list request has answered and rows are laid out, which
        // row() relies on.
        StartTest.waitFor("my magshows", () -> texts(list.getWindow().getDecorView()).contains("海边一日"));
        return list;
    }

    static View row(MagzineShowActivity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.mag_listview);
        // A ListView's children are only the visible rows, headers included. Adding the header
        // count and subtracting the first visible position turns data index i into a child index:
        // one header, i = 0 and first visible 0 give child 1.
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    @Test public void myMagshowsSetVisibilityThenDelete() throws Exception {
        final MagzineShowActivity list = myMagshows(homeLoggedIn());
        View row = row(list, 0);
        // The seeded magshow starts out visible to everyone.
        assertEquals("所有人可见", ((TextView) row.findViewById(R.id.txt_magshow_permission)).getText().toString());

        // visibility: only me
        row.findViewById(R.id.magshow_permission_container).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // The second radio button is the only-me choice; the wait below expects status 1 on the
        // server after agreeing.
        choose.findViewById(R.id.magshow_resit_photo_two_radio).performClick();
        choose.findViewById(R.id.agree_button).performClick();
        // Both must hold: the server stores status 1, and the row, looked up again because the
        // list may rebind it, shows the only-me label.
        StartTest.waitFor("the new visibility", () -> serverList().get(0).getAsJsonObject().get("status").getAsInt() == 1
                && "仅自己可见".equals(((TextView) row(list, 0).findViewById(R.id.txt_magshow_permission)).getText().toString()));

        // more -> delete -> confirm
        row(list, 0).findViewById(R.id.txt_magshow_more).performClick();
        // The more menu is a PopupWindow, not a dialog, so it is taken from the application's
        // shadow rather than from ShadowDialog.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.view_pop_magshow_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        // The default view stands for an empty list. It shows once the only magshow is gone, and
        // the server's list must be empty as well.
        StartTest.waitFor("the empty list", () -> list.findViewById(R.id.activity_magshow_default_view).isShown());
        assertEquals(0, serverList().size());
    }

    @Test public void viewAMagshowFromTheList() throws Exception {
        MagzineShowActivity list = myMagshows(homeLoggedIn());
        ListView lv = (ListView) list.findViewById(R.id.mag_listview);
        // Positions given to performItemClick count header views, so the first data row sits at
        // the header count.
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(row(list, 0), pos, lv.getItemIdAtPosition(pos));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MagshowCheckActivity.class.getName(), open.getComponent().getClassName());
        final MagshowCheckActivity check = Robolectric.buildActivity(MagshowCheckActivity.class, open).setup().get();
        // cover, the two pages of its xml, back cover
        final ViewPager pages = (ViewPager) check.findViewById(R.id.magshow_make_viewpager);
        // The pages load asynchronously, and the adapter is set only once the magshow's content
        // has arrived.
        StartTest.waitFor("the magshow's pages", () -> pages.getAdapter() != null && pages.isShown());
        // 4 = cover + two pages + back cover, and the first page's indicator reads 1/4.
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(texts(check.getWindow().getDecorView()).contains("1/4"));
        // Runs whatever is still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's pictures as MediaStore lists them: path, album, time. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so that cameraPhotos can fill it before the provider is registered and every
         * query, from any instance, reads the current rows. The clear() in cameraPhotos keeps rows
         * from piling up across tests.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection, arguments and sort order: every query returns all of
            // ROWS, in insertion order, under these three columns.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED});
            for (Object[] row : ROWS) {
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported here: insert returns null, and delete and update report zero
         * rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Eight photos in the album 相机, newest first. */
    static void cameraPhotos() throws Exception {
        // The photos go under the app's cache dir so the paths in ROWS exist on disk when the app
        // decodes them.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        Pictures.ROWS.clear();
        for (int i = 0; i < 8; i++) {
            File f = new File(dir, "p" + i + ".png");
            // Cycles through three source images by i % 3: p0 and p3 come from feed_a, p1 and p4
            // from feed_b, and so on.
            Files.copy(new File("stubs/server/data/img/feed_" + "abc".charAt(i % 3) + ".png").toPath(), f.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // DATE_MODIFIED falls by one per photo, so p0 is the newest and p7 the oldest. All
            // share one album name, so the app can list only one album.
            Pictures.ROWS.add(new Object[] {f.getPath(), "相机", 1765900000L - i});
        }
        // Registering under MediaStore.AUTHORITY routes the app's MediaStore image queries to
        // Pictures.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // an intent that names no component is a system screen's, not the app's next screen
        Intent open;
        // Drains started intents until one names a component. If none does, open ends up null, and
        // getComponent then ends the test with a NullPointerException.
        do {
            open = shadowOf(from).getNextStartedActivity();
        } while (open != null && open.getComponent() == null);
        assertEquals(type.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(type, open).setup().get();
    }

    static void idle() {
        // Advances the main looper's clock by 200 ms, running delayed posts such as toasts and
        // page changes that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test public void makeAndPublishAMagshow() throws Exception {
        cameraPhotos();
        MagzineShowActivity list = myMagshows(homeLoggedIn());
        list.findViewById(R.id.btn_top_create_newMag).performClick();

        // step 1: the first template (travel)
        final MagShowCreateActivity create = next(list, MagShowCreateActivity.class);
        final ListView templates = (ListView) create.findViewById(R.id.templist);
        // Waits until the list holds all four templates before tapping the first.
        StartTest.waitFor("the templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() == 4);
        // A null view works here: the click only hands position 0 to the list's item listener.
        templates.performItemClick(null, 0, 0);
        // step 2: the album, then its photos
        StartTest.waitFor("the albums", () -> {
            ListView albums = (ListView) create.findViewById(R.id.photo_folder_list);
            // The album list is looked up again on each poll because it may appear only after the
            // template step has moved on. Exactly one album is expected, since every photo is in
            // 相机.
            return albums != null && albums.getAdapter() != null && albums.getAdapter().getCount() == 1;
        });
        ListView albums = (ListView) create.findViewById(R.id.photo_folder_list);
        assertTrue(texts(albums).toString(), texts(albums).contains("相机"));
        albums.performItemClick(null, 0, 0);
        MagshowPhotoActivity photos = next(create, MagshowPhotoActivity.class);
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        // All eight rows of Pictures reach the grid.
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            // Tapping all eight goes one past the limit. The selection count stops at 7, and the
            // eighth tap only raises the limit toast.
            grid.performItemClick(null, i, i);
        }
        idle();
        // at most 7
        assertEquals("7", ((TextView) photos.findViewById(R.id.select_num)).getText().toString());
        assertEquals("最多选择7张图片！", ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.magshow_btn_next).performClick();

        // step 3: a title on the cover, through the 5 pages, then publish for everyone
        final MagshowMakeActivity make = next(photos, MagshowMakeActivity.class);
        // cover_title exists only once the cover page is inflated, so both it and the adapter are
        // awaited before the title is typed.
        StartTest.waitFor("the pages", () -> {
            ViewPager pages = (ViewPager) make.findViewById(R.id.magshow_make_viewpager);
            return pages.getAdapter() != null && make.findViewById(R.id.cover_title) != null;
        });
        ((TextView) make.findViewById(R.id.cover_title)).setText("山里的周末");
        // idle() after each tap lets the page change settle before the next tap; the last tap ends
        // on the dialog whose agree button publishes.
        for (int i = 0; i < 5; i++) {
            make.findViewById(R.id.btn_top_next).performClick();
            idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        StartTest.waitFor("the finish screen", () -> make.isFinishing());
        // The new magshow is read from the server, at index 1 after the seeded one, to check that
        // the cover title and the status were stored.
        JsonObject made = serverList().get(1).getAsJsonObject();
        assertEquals("山里的周末", made.get("title").getAsString());
        assertEquals(2, made.get("status").getAsInt());

        // The finish screen copies the share link, then goes back to the list, which shows it
        final MagShowFinishActivity finish = next(make, MagShowFinishActivity.class);
        assertEquals("山里的周末", ((TextView) finish.findViewById(R.id.activity_magshow_finish_title)).getText().toString());
        finish.findViewById(R.id.copy_line).performClick();
        ClipboardManager clip = (ClipboardManager) finish.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the sharePath the server recorded for the new magshow.
        assertEquals(made.get("sharePath").getAsString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        finish.findViewById(R.id.activity_magshow_finish_finish).performClick();
        final MagzineShowActivity again = next(finish, MagzineShowActivity.class);
        // The new list screen fetches again, so the new title appears only because the server now
        // holds it.
        StartTest.waitFor("the new magshow in my list", () -> texts(again.getWindow().getDecorView()).contains("山里的周末"));
        idle();
    }

    /**
     * A visitor (not logged in by phone) gets the create prompt instead of a list, and a magshow
     * its owner made private cannot be opened from the community.
     */
    @Test public void visitorsSeeNoListAndNoPrivateMagshow() throws Exception {
        // No login is written here, so the app runs as the visitor it makes for itself.
        Intent home = StartTest.leaveGuide(StartTest.launch());
        TabHome tabHome = Robolectric.buildActivity(TabHome.class, home).setup().get();
        MagzineShowActivity.invoke(tabHome);
        MagzineShowActivity list = next((Activity) tabHome, MagzineShowActivity.class);
        assertTrue(list.findViewById(R.id.activity_magshow_default_view).isShown());
        // Zero hits on /magshow/mine: the visitor's screen shows the create prompt without asking
        // the server for a list.
        assertEquals(0, StubServer.hits(StartTest.API, "/magshow/mine"));

        // As UID, sets magshow 501 to status 1 (only me) directly on the server, so the visitor
        // faces a private magshow it does not own.
        new URL("http://" + StartTest.API + "/magshow/permission?uid=" + UID + "&sid=" + SID + "&id=501&status=1").openStream().close();
        MagshowCheckActivity.invoke(tabHome, "501", "海边一日", "http://static.example/img/feed_a.png");
        final MagshowCheckActivity check = next((Activity) tabHome, MagshowCheckActivity.class);
        final TextView why = (TextView) check.findViewById(R.id.activity_magshowcheck_default_view_text);
        StartTest.waitFor("the refusal", () -> why.isShown());
        assertEquals("该杂志秀无法打开", why.getText().toString());
        // The refusal comes before any page content is loaded: the magshow's xml is never
        // requested.
        assertEquals(0, StubServer.hits(StartTest.API, "/magshow/xml/501.xml"));
    }
}
