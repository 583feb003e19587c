/*
 * Opens the downloads screen, records the caller in the "from" extra (null from the one-argument
 * invoke), and shows DownloadContentFragment filling the content area.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.fragment.download.DownloadContentFragment;

/**
 * My downloads (离线下载): hosts DownloadContentFragment.
 */
public class DownloadActivity extends BaseFragmentActivity {

    public static void invoke(Context context) {
        invoke(context, null);
    }

    /**
     * from names the screen that opened it (extra "from").
     */
    public static void invoke(Context context, String from) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; otherwise two fragments would stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DownloadContentFragment()).commit();
        }
    }
}
