package viva.reader.activity;

import android.content.Context;
import android.content.Intent;

/**
 * User help (使用说明): the help page in the app's web screen.
 */
public class HelperActivity extends WebActivity {
    private static final String URL_HELP = "http://api.reader.example/help";

    public static void invoke(Context context) {
        Intent intent = new Intent(context, HelperActivity.class);
        intent.putExtra(KEY_URL, URL_HELP);
        intent.putExtra("title", "使用说明");
        context.startActivity(intent);
    }
}
