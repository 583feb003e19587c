/*
 * Hosts the personal-centre screen: it places MeFragmentNew in me_framelayout and reacts to
 * refresh codes sent through InterfaceFactory.meReflushInterface. On creation it also submits the
 * collected-article list and points SqlLiteUtil.MAG_TABLE_NAME at a table named after the login
 * id. When VivaApplication.isFromSettingFragment is set, it also opens MeHandleFragmentActivity on
 * top. Activity results are forwarded to the fragment, and back navigation toggles the TabHome
 * sliding layout when AppUtil.back returns true.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.MeReflushInterface;
import viva.reader.meta.Login;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;

/**
 * 页面功能说明：
 * 我中心最外层
 */
public class MeActivityNew extends BaseFragmentActivity implements ArticleSettingFragment.OnThemeChangedListener {

    public static final String TAG = "viva.reader.activity.MeActivityNew";
    MeFragmentNew meFragmentNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero transition resources turn off the enter animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.new_activity_me);
        meFragmentNew = new MeFragmentNew();
        //判断是否从设置页面过来，如果是，再打开 MeHandleFragmentActivity
        if(VivaApplication.isFromSettingFragment){
            AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout, getSupportFragmentManager(), meFragmentNew, false);
            // Index 5 makes MeHandleFragmentActivity show its theme-setting page.
            MeHandleFragmentActivity.invoke(this,5);
        }else{
            AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout,getSupportFragmentManager(), meFragmentNew, false);
        }

        {
            //提交收藏文章列表
            ArticleActivity.commitCollectList(this);
        }
        {
            // The table name is built from the login id, so an id of 42 gives "viva_mag_42" and
            // the name changes with the logged-in account.
            SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(this);
        }
        //提供刷新me页面
        InterfaceFactory.meReflushInterface.setEvent(new MeReflushInterface.ReflushMeUI() {
            @Override
            public void reflushMe(int num) {
                // Code 1002 acts like a back press; 1003 either rebuilds the fragment after a
                // logout or refreshes the existing one.
                switch (num) {
                    case 1002:
                        backEvent();
                        break;
                    case 1003:
                        if (Config.USER_LOGOUT) { // 注销帐号
                            boolean fragMentNum = AppUtil.back(getSupportFragmentManager());
                            // The logout flag is reset only when the back step returns true;
                            // otherwise Config.USER_LOGOUT stays set and the next 1003 tries the
                            // rebuild again.
                            if (fragMentNum) {
                                //回退后重新加载该页面
                                meFragmentNew = new MeFragmentNew();
                                AppUtil.replaceFrament_NoAnimation(R.id.me_framelayout,
                                        getSupportFragmentManager(),
                                        meFragmentNew, false);
                                //重置注销
                                Config.USER_LOGOUT = false;
                            }

                        } else {

                            //刷新me栏
                            if (meFragmentNew != null)
                                meFragmentNew.invokeResume();
                        }
                        break;
                }
            }
        });

    }

    @Override  // 页面消失
    protected void onStop() {
        // Closes the task prompt dialog whenever the page stops.
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (meFragmentNew != null) {
            //（1）登陆 页面返回所调用方法
            meFragmentNew.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void finish() {
        // Every call to finish reports result code 200 to the caller.
        setResult(200);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; back only toggles the TabHome sliding layout
        // when AppUtil.back returns true.
        if (AppUtil.back(getSupportFragmentManager())) {
            TabHome.tabHomeInstance.showOrHideSlidingLayout();
        }
    }

    /**
     * 返回-回刷UI事件
     */
    public void backEvent() {
        boolean fragMentNum = AppUtil.back(getSupportFragmentManager());
        if (fragMentNum) {
            TabHome.tabHomeInstance.showOrHideSlidingLayout();
        }
    }

    /**
     * 显示提示信息(提示文字)
     *
     * @param resourceId R.string 资源定义的int类型的文字
     */
    public void showTipMessage(int resourceId) {
        String tipMsg = getResources().getString(resourceId);
        // The text is sent through tipHandler, which is bound to the looper of the thread that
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
    public void onThemeChanged(boolean isNight) {
        // Stores the night-mode choice on the shared config before calling restartSelf(5).
        setTheme(isNight ? R.style.AppTheme_Night : R.style.AppTheme);
        VivaApplication.config.setNightMode(isNight);
        restartSelf(5);
    }

}
