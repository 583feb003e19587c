/*
 * Launches one activity under Robolectric with native graphics, lets the StubServer's answers
 * arrive, prints the shown view tree and saves the screen as a PNG. show takes the manifest's
 * launcher activity or the class named in screen.activity. If the launcher at once starts another
 * activity and no class was named, that next activity is built and shown instead. dump walks the
 * decor view depth first, printing one indented line per shown view.
 */
package viva.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import viva.stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: mvn -q test -Dtest=ShowFirstScreen prints the launcher screen and writes
 * target/screen-&lt;Activity&gt;.png; -Dscreen.activity=FQCN starts another activity instead. The
 * stand-in server (stubs/server) answers the app's calls; -Dscreen.wait=MS (default 3000) is how
 * long their answers may take before the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFirstScreen {
    @BeforeClass public static void server() {
        StubServer.start(); // before the app's onCreate, which already calls it
    }

    @Test public void show() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in manifest", launch);
        // When screen.activity is set, it overrides the launcher's class. The intent is then
        // retargeted so the built activity receives it.
        String name = System.getProperty("screen.activity", launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        launch.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity shown = activity;
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Components are followed only when none was named and the intent is explicit; an intent
        // without a component is left alone.
        if (next != null && next.getComponent() != null && System.getProperty("screen.activity") == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(nextCls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // let the server's answers arrive: run the main looper (and its clock) for screen.wait ms
        for (long end = System.currentTimeMillis() + Long.getLong("screen.wait", 3000); System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("=== " + shown.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px) ===");
        dump(root, 0);

        // createBitmap rejects a zero width or height, so an unlaid-out root still gives a 1x1
        // image.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory and named by the shown activity's simple
        // class name.
        File out = new File("target/screen-" + shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }

    private static void dump(View v, int depth) {
        // Returning here also skips every child of a hidden view.
        if (!v.isShown()) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // The lookup can throw for ids that are not resource entries; the name is then left
            // out.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
