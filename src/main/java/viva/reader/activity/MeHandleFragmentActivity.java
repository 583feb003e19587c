/*
 * Shows one personal-centre sub-page chosen by the "toIndexView" extra; invoke sets it and
 * onCreate passes it to toView, which puts the matching fragment into
 * activity_me_setting_framelayout. Opening the collections page or the feedback input page also
 * sends a PingBackBean. The property shop is added under the tag "property_shop", which
 * onBackPressed looks up so the shop can show its own back dialog instead of the activity closing.
 * Otherwise, the title click and the back press finish the activity when AppUtil.back returns
 * true. Theme changes are handled the same way as in MeActivityNew.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.FeedBackFragment;
import viva.reader.fragment.me.FeedBackInputFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.PropertyShopFragment;
import viva.reader.fragment.me.SigneCalendarFragment;
import viva.reader.fragment.me.SettingThemeChangeFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class MeHandleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
        ArticleSettingFragment.OnThemeChangedListener {
    /**
     * The index is read from the launch intent and defaults to 0 when absent, which toView maps to
     * no page.
     */
    private int toIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero transition resources turn off the enter animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_me_setting);
        VivaApplication.config.count = 1;
        toIndex = getIntent().getIntExtra("toIndexView", 0);
        // Tapping the title acts as a back step; see onClick.
        findViewById(R.id.me_title).setOnClickListener(this);
        toView(toIndex);
    }

    private void toView(int index) {
        // 1 is collections, 2 the sign calendar, 3 the property shop, 4 feedback input, 5 the theme
        // setting and 6 the feedback list. Any other value shows nothing.
        switch (index) {
            case 1:
                //我的收藏
                PingBackBean shoucang = new PingBackBean("011090008", "", "01109", "01119");
                PingBackUtil.JsonToString(shoucang, this);
                MyCollectionFragment myCollectionFragment = new MyCollectionFragment();
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout,
                        getSupportFragmentManager(), myCollectionFragment, false);
                break;
            case 2:
                // The sign calendar comes from SigneCalendarFragment.instance() rather than from a
                // new object.
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), SigneCalendarFragment.instance(), false);
                break;
            case 3:
                // Added rather than replaced, and tagged, so onBackPressed can find the shop
                // fragment by "property_shop".
                AppUtil.addFramentWithTag(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), PropertyShopFragment.newInstance(), false,"property_shop");
                break;
            case 4:
                //意见反馈
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), FeedBackInputFragment.newInstance(0), false);
                PingBackBean fankui = new PingBackBean("011090012", "", "01109", "01112");
                PingBackUtil.JsonToString(fankui, this);
                break;
            case 5:
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), new SettingThemeChangeFragment(), false);
                break;
            case 6:
                AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), FeedBackFragment.newInstance(false), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding the transition right after super.finish removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_title:
                // The keyboard is hidden only when the back step returns true and the activity is
                // about to close; getCurrentFocus is checked because the window token comes from
                // the focused view.
                if (AppUtil.back(getSupportFragmentManager())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static launcher: num becomes the "toIndexView" extra, so invoke(context, 5) opens the
     * theme-setting page.
     */
    public static void invoke(Context fromActivity, int num) {
        Intent intent = new Intent(fromActivity, MeHandleFragmentActivity.class);
        intent.putExtra("toIndexView", num);
        fromActivity.startActivity(intent);
    }


    /**
     * 显示提示信息(提示文字)
     *
     * @param resourceId R.string 资源定义的int类型的文字
     */
    public void showTipMessage(int resourceId) {
        String tipMsg = getResources().getString(resourceId);
        // The text goes through tipHandler, which is bound to the looper of the thread that
        // created the activity, so the toast is shown on that thread.
        Message msg = Message.obtain();
        msg.obj = tipMsg;
        tipHandler.sendMessage(msg);
    }

    /**
     * 使用Handler显示提示信息(提示消息)
     */
    private Handler tipHandler = new Handler() {
        public void handleMessage(Message msg) {
            String tipMsg = (String) msg.obj;
            ToastUtils.instance().showTextToast(tipMsg);

        }
    };

    @Override
    public void onBackPressed() {
        // While the shop fragment is attached, back is handed to its showBackDialog and the
        // activity is not closed here.
        if(getSupportFragmentManager().findFragmentByTag("property_shop")!=null){
            PropertyShopFragment shopFragment = (PropertyShopFragment) getSupportFragmentManager().findFragmentByTag("property_shop");
            shopFragment.showBackDialog();
        }else{
            if (AppUtil.back(getSupportFragmentManager())) {
                finish();
            }
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        // Applies the theme, stores the night-mode choice on the shared config, then calls
        // restartSelf(5), as MeActivityNew does.
        setTheme(isNight?R.style.AppTheme_Night:R.style.AppTheme );
        VivaApplication.config.setNightMode(isNight);
        restartSelf(5);
    }
}
