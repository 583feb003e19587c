/*
 * Runs the changdu page on top of InterestActivity and lets the user switch a saved reminder time
 * on or off. The on/off flag and the chosen hour and minute live in the viva_setting.xml
 * preferences. initRightButton reads them to pick the button icon, the time dialog writes them
 * before calling AlarmService.checkStart, and the stop path clears them before
 * AlarmService.checkStop. The static flags isChangdu and isTrue are shared outside the instance.
 * When the page was opened by an intent whose action is AlarmService.changDu while TabHome.isView
 * is false, leaving it opens the interest page through invokeFromOdp and sets isTrue for the next
 * onCreate.
 */
package viva.reader.changdu;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.widget.ToastUtils;

public class ChangduActivity extends InterestActivity {
    public static final int DIALOG_TIME_SELECT = 10;
    private ImageView mOrder;
    private TimePicker tPicker;
    /**
     * Read by the dialog's Set handler; creatTimeDialog clears it before building the dialog, so
     * Set proceeds only while it is false.
     */
    private boolean mIsDialogCancle = true;
    private View mHintView;
    /**
     * Action of the launching intent; compared with AlarmService.changDu to tell the alarm launch
     * apart, and null for a plain launch.
     */
    private String from = null;
    /**
     * Set true in initView and reset to false by back, finish and onDestroy.
     */
    public static boolean isChangdu = false;
    /**
     * Set just before this activity finishes itself on the alarm path; the next onCreate consumes
     * it.
     */
    public static boolean isTrue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        from = getIntent().getAction();
        // A leftover isTrue is cleared once, and a launch with no action asks to finish. finish
        // only marks the activity for closing, so the setup below still runs.
        if (isTrue){
            isTrue = false;
            if (from == null){
                finish();
            }
        }
        super.onCreate(savedInstanceState);
        // initView must come before initRightButton, because setRightButton draws on mOrder, which
        // initView assigns.
        initView();
        initRightButton();
        checkFirstEnter();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses the first-run hint if it is visible and does nothing else.
        if (mHintView != null && mHintView.getVisibility() == View.VISIBLE) {
            mHintView.setVisibility(View.GONE);
        } else {
            isChangdu = false;
            // Alarm launch while TabHome is not showing: open the interest page, mark TabHome as
            // showing and set isTrue before finishing. super.onBackPressed still runs afterwards.
            if (!TabHome.isView && from != null && from.equals(AlarmService.changDu)) {
                InterestPageFragmentActivity.invokeFromOdp(this);
                TabHome.isView = true;
                isTrue = true;
                finish();
            }
            super.onBackPressed();
        }
    }

    public void initView() {
        isChangdu = true;
        findViewById(R.id.activity_interest_order_textView).setVisibility(View.GONE);
        mOrder = (ImageView) findViewById(R.id.activity_interest_order_imageView);
        mOrder.setVisibility(View.VISIBLE);

        mOrder.setOnClickListener(this);

        Button backButton = (Button) findViewById(R.id.activity_interest_back_textView);
        backButton.setOnClickListener(this);
        backButton.setText(R.string.changdu_title);
    }

    /**
     * 初始化按钮
     */
    public void initRightButton() {
        // Missing key reads as false, so the icon starts in the off state.
        SharedPreferences sharedPreferences = getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
        boolean startCD = sharedPreferences.getBoolean("changdu_settime", false);
        setRightButton(startCD);
    }

    /**
     * 检查是否第一次进入常读，是则显示提示
     */
    private void checkFirstEnter() {
        SharedPreferences sharedPreferences = getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
        // Defaults to true, so the hint shows on the first visit; the flag is then written false
        // with commit, which writes synchronously.
        boolean isFirst = sharedPreferences.getBoolean("changdu_first_enter", true);
        if (isFirst) {
            mHintView = findViewById(R.id.changdu_hint);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setOnClickListener(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("changdu_first_enter", false);
            editor.commit();
        }
    }

    /**
     * On always uses the on selector; off picks the white selector in night mode and the black one
     * otherwise.
     */
    private void setRightButton(boolean isStart) {
        if (isStart) {
            mOrder.setImageResource(R.drawable.changdu_settime_on_selector);
        }

        if (VivaApplication.config.isNightMode()) {
            if (!isStart) {
                mOrder.setImageResource(R.drawable.changdu_settime_off_white_selector);
            }
        } else {
            if (!isStart) {
                mOrder.setImageResource(R.drawable.changdu_settime_off_black_selector);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same alarm-path handling as onBackPressed; after the break, super.onClick also
            // receives the click.
            case R.id.activity_interest_back_textView:
				isChangdu = false;
                if (!TabHome.isView && from != null && from.equals(AlarmService.changDu)) {
                    InterestPageFragmentActivity.invokeFromOdp(this);
                    TabHome.isView = true;
                    isTrue = true;
                    finish();
                }
                break;
            case R.id.activity_interest_order_imageView:
                checkStartOrStopChangdu();
                // Returns instead of breaking, so super.onClick never sees the order button.
                return;
            case R.id.changdu_hint:
                mHintView.setVisibility(View.GONE);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void finish() {
        // Clears isChangdu on every finish, including the calls from onCreate and the back
        // handlers.
        isChangdu = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isChangdu = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Replaces the exit animation only for the alarm launch while TabHome is not showing.
        if (!TabHome.isView && from != null && from.equals(AlarmService.changDu)) {
            overridePendingTransition(R.anim.page_right_out_mi, R.anim.page_right_out_mi);
        }
        super.onPause();
    }

    private void checkStartOrStopChangdu() {
        SharedPreferences sharedPreferences = getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
        boolean startCD = sharedPreferences.getBoolean("changdu_settime", false);
        // Toggle: with no saved time the picker opens. Otherwise it cancels notification id 1,
        // redraws the icon as off, shows a toast, removes the three saved keys and tells
        // AlarmService to stop.
        if (!startCD) {
            creatTimeDialog();
        } else {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);

            setRightButton(false);
            ToastUtils.instance().showTextToast(R.string.changdu_timesetcancel_hint, Toast.LENGTH_LONG);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("changdu_settime");
            editor.remove("changdu_settime_hour");
            editor.remove("changdu_settime_minite");
            editor.commit();

            AlarmService.checkStop(this);
        }
    }

    public static void invoke(Context context) {
        context.startActivity(getStartIntent(context));
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, ChangduActivity.class);
        // NEW_TASK is set in both branches, which lets invoke start the page from a non-activity
        // context. CLEAR_TOP is added only while TabHome is not showing.
        if (!TabHome.isView) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("subid", -3);
        bundle.putInt("subtype", 13);
        bundle.putInt("userid", -1);
        bundle.putInt("action", 109);
        bundle.putString("url", "");
        intent.putExtras(bundle);
        return intent;
    }

    public void creatTimeDialog() {
        // Cleared before the dialog is built so the Set handler below goes ahead.
        mIsDialogCancle = false;

        String strCancel = getResources().getString(R.string.cancel);
        String strSet = getResources().getString(R.string.changdu_timeset_button_set);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.changdu_timeset_title);

        tPicker = new TimePicker(this);
        tPicker.setIs24HourView(true);
        builder.setView(tPicker);

        // Prefills the picker with the current local time, e.g. at 21:05 the picker shows 21:05 in
        // 24-hour form.
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minite = mCalendar.get(Calendar.MINUTE);

        tPicker.setCurrentHour(hour);
        tPicker.setCurrentMinute(minite);

        builder.setPositiveButton(strSet, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mIsDialogCancle) {
                    return;
                }
                // Set: draw the icon as on, save the flag and the picked hour and minute, then
                // start AlarmService with the application context, which outlives this activity.
                setRightButton(true);
                SharedPreferences.Editor editor = getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit();
                editor.putBoolean("changdu_settime", true);
                editor.putInt("changdu_settime_hour", tPicker.getCurrentHour());
                editor.putInt("changdu_settime_minite", tPicker.getCurrentMinute());
                editor.commit();

                AlarmService.checkStart(getApplicationContext());

                ToastUtils.instance().showTextToast(R.string.changdu_timeset_hint, Toast.LENGTH_LONG);
            }
        });
        // Cancel has no listener, so dismissing leaves the saved state untouched.
        builder.setNegativeButton(strCancel, null);
        AlertDialog dialog = builder.create();

        dialog.show();
    }
}
