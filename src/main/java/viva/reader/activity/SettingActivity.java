package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.R;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.util.AppUtil;

/**
 * Settings screen: the "me" page host showing SettingFragment; its rows open their pages in the
 * same container.
 */
public class SettingActivity extends MeHandleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
                    getSupportFragmentManager(), new SettingFragment(), false);
        }
    }

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}
