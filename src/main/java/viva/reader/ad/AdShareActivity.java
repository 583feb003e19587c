/*
 * Opens a share menu over this screen for the ShareModel carried in the intent. The screen keeps a
 * static reference to itself so that other code can finish it once the share ends. An intent
 * without a model closes the screen at once.
 */
package viva.reader.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;

/**
 * 分享广告或广告网页：透明页面上弹出分享菜单。菜单以 comeFrom 为 null 打开，分享结束后由
 * ShareMenuFragment.destoryAdShare 关闭本页面
 */
public class AdShareActivity extends BaseFragmentActivity {

    private static final String KEY_SHARE_MODEL = "shareModel";

    /** 当前打开的页面，没有时为 null **/
    public static AdShareActivity instance;

    public static void instance(Context context, ShareModel shareModel) {
        Intent intent = new Intent(context, AdShareActivity.class);
        intent.putExtra(KEY_SHARE_MODEL, shareModel);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the null check, so even a screen that finishes at once is briefly the
        // instance until its onDestroy.
        instance = this;
        ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra(KEY_SHARE_MODEL);
        if (shareModel == null) {
            finish();
            return;
        }
        ShareMenuFragment.newInstance(shareModel, null).show(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if no newer screen has replaced it, because a second screen's
        // onCreate can run before the first one's onDestroy.
        if (instance == this) {
            instance = null;
        }
    }
}
