package viva.reader.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Task rules (任务说明): how tasks are done and rewarded, as the server's page tells, in the app's
 * web screen.
 */
public class TaskInfomationActivity extends WebActivity {
    private static final String URL_TASK_INFO = "http://api.reader.example/task/info";

    public static void invoke(Context context) {
        Intent intent = new Intent(context, TaskInfomationActivity.class);
        intent.putExtra(KEY_URL, URL_TASK_INFO);
        intent.putExtra("title", "任务说明");
        context.startActivity(intent);
    }
}
