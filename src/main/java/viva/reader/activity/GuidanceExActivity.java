/*
 * Shows the launch screen. On the first run it shows the guidance pages, and on later runs it
 * shows a timed start ad, then moves on to the home tabs. onCreate sets up the ad SDK and goes
 * fullscreen. showNext then sets isShowAd, before the permission request whose callback reads it.
 * After permissions are granted, startActive runs initCrash and, on later runs, showStartAd. The
 * ad flow shares mHandler, runnable, mDelayMillis and clickedAdView with onResume, which goes home
 * when the user comes back after clicking the ad. Every route to home passes through updateLogic
 * first, and updateLogic may open UpdateActivity instead.
 */
package viva.reader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.solnorix.listeners.OnGetDataListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdView;

import java.io.File;

import rx.functions.Action1;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.AlarmService;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.guidance.GuidanceFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.LoginTask;
import viva.reader.store.VivaSQLiteOpenHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * 引导页面 Activity
 */
public class GuidanceExActivity extends BaseFragmentActivity{
    /**
     * This flag is never read.
     */
    private static final boolean isFPTPF = false;
    /**
     * Name of the preferences file that updateLogic reads, which keeps one counter per update
     * version for type-0 updates.
     */
    public static final String PREFERENCE_NAME_UPDATE = "update_preference";
    private GuidanceFragment guidanceOneFragment;
    public static final String TAG = "GuidanceExActivity";
    /**
     * Name of the preferences file whose "shortcut" key holds the version code for which the
     * desktop shortcut was last created, or 0 before the first creation.
     */
    public static final String first_tip = "first_time_start";
    /**
     * Path of the VMAGDATABASE file. It is empty until initCrash fills it, and initTask passes it
     * to LoginTask.
     */
    private String db4xName = "";
    /**
     * Read from config on each onResume and saved through setFirstNightMode just before leaving
     * for home.
     */
    boolean mIsNightTheme;

    /**
     * Value of the "toview" extra, read in onResume and forwarded to TabHome.invoke. It stays null
     * when the extra is absent.
     */
    private String isChangdu = null;

    public static final String PARAM_TOVIEW = "toview";
    public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
    /**
     * True once the guidance pages have been shown before. It then picks the start ad over the
     * guidance pages, and on a permission denial it sends the user straight to home.
     */
    private boolean isShowAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // startActive calls initAdSdk again after the permissions are granted.
        GetAd.instance().initAdSdk();
        GetAd.instance().initMediaPlayer();
        // requestWindowFeature must come before any setContentView call, and showNext, which runs
        // below, may set the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        //防止重复启动
        if (VivaApplication.config.isAppRunning(this)) {
            finish();
            return;
        }
        
        // Runs before the permission request so that isShowAd is already decided when the
        // permission callback reads it.
        showNext();

        initPermissions();
    }

    /**
     * The callback gets one Boolean for the whole request. A grant continues in startActive. A
     * denial shows a toast, and then goes home only on later runs; on the first run the guidance
     * pages stay on screen.
     */
    private void initPermissions() {
        mRxPermissions
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            startActive();
                        }else{
                            ToastUtils.instance().showTextToast("请开启相关权限");
                            if(isShowAd){
                                showHomeNoFirst();
                            }
                        }
                    }
                });
    }

    /**
     * Called only after a grant. It runs initCrash, which onResume also calls, and shows the start
     * ad only when the guidance pages are skipped.
     */
    public void startActive() {
        GetAd.instance().initAdSdk();
        initCrash();
        if(isShowAd){
            showStartAd();
        }
    }

    /**
     * Resolves the database path into db4xName. When online, it starts the login task and the
     * alarm check. When offline, it only sets the static magazine table name from the login id;
     * for example, login id 0 gives "viva_mag_0".
     */
    private void initCrash() {
        File cache = getDatabasePath("VMAGDATABASE");
        db4xName = cache.getPath();
        Log.d("", "db4xName = "+ db4xName);
        if(NetworkUtil.isNetConnected(GuidanceExActivity.this)){
            initTask();
            AlarmService.checkStart(getApplicationContext());
        }else{
            //断网时按当前登录用户设置杂志表名
            SqlLiteUtil.MAG_TABLE_NAME  = "viva_mag_"+ Login.getLoginId(this);
        }
    }

    /**
     * Starts this activity from any context, with the caller's tag in the "comeFrom" extra.
     */
    public static void invoke(Context context, String comeFrom) {
        Intent intent = new Intent();
        intent.putExtra("comeFrom",comeFrom);
        intent.setClass(context, GuidanceExActivity.class);
        context.startActivity(intent);
    }

    private void initTask(){
        // Passes an empty string and db4xName to LoginTask, so initCrash must have set the path
        // before this runs.
        AppUtil.startTask(new LoginTask(this),new String[]{"",db4xName});
    }


    /**
     * 跳转到首页
     */
    public void showHome(View view) {
        // If updateLogic opens the update screen, it has already started home and finished, so
        // nothing below runs.
        if(updateLogic()) return;
        PingBackBean pingBackBean = new PingBackBean("011000007","","01100","01107");
        PingBackUtil.JsonToString(pingBackBean, this);
        SharedPreferencesUtil.setFirstNightMode(this, mIsNightTheme);

        // cached becomes true only when getDBFrom4X can open a database at the path. That database
        // is closed right away, and only the flag reaches TabHome.invoke.
        boolean cached = false;
        File cache = getDatabasePath("VMAGDATABASE");
        if (cache != null) {
            String path = cache.getPath();
            if(path != null){
                SQLiteDatabase db = SqlLiteUtil.instance().getDBFrom4X(path);
                if(db != null){
                    cached = true;
                    SqlLiteUtil.instance().closeDB(db);
                }
            }
        }
        // Finishing after the launch keeps the back button from returning to this screen.
        TabHome.invoke(this, cached, isChangdu, -1,-1);
        finish();
    }
    /**
     * 跳转到首页
     */
    public void showHomeNoFirst() {
        // Same route as showHome, but it sends no pingback and always passes cached as false. The
        // ad flow and a permission denial use this route.
        if(updateLogic()) return;
        SharedPreferencesUtil.setFirstNightMode(this, mIsNightTheme);
        boolean cached = false;
        TabHome.invoke(this, cached, isChangdu, -1,-1);
        finish();
    }

    private void createShortCut() {
        // Compares the stored version code with the installed one. For example, stored 0 adds the
        // shortcut. Stored 120 with installed 125 removes both shortcut forms and adds a new one.
        // Stored 125 with installed 125 does nothing.
        SharedPreferences sp = getSharedPreferences(first_tip, MODE_PRIVATE);
        int shortcut = sp.getInt("shortcut", 0);
        int curVersionCode = 0;
        try {
            curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (shortcut == 0) {//第一次启动
            addShortcut();
            // Recording the current version code makes later launches of the same version skip
            // shortcut creation.
            sp.edit().putInt("shortcut", curVersionCode).commit();
        } else if (shortcut < curVersionCode) {//覆盖安装
            delShortcut_old();
            delShortcut();
            addShortcut();
            sp.edit().putInt("shortcut", curVersionCode).commit();
        }
    }

    /**
     * 添加桌面快捷方式
     */
    private void addShortcut() {
        //创建快捷方式的intent广播
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        String shortcutName = getString(R.string.app_name);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        //不允许重复创建
        addShortcut.putExtra("duplicate", false);
        // 点击快捷图片，应该运行的程序主入口
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The shortcut targets this class with MAIN and LAUNCHER, so tapping it opens this launch
        // screen.
        intent.setClassName(this, this.getClass().getName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //在新任务中启动，必要时重置任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // The launcher that receives this install broadcast is what creates the icon, and the
        // "duplicate" extra set to false asks it not to add a second one.
        sendBroadcast(addShortcut);
    }

    /**
     * 删除桌面快捷方式
     */
    private void delShortcut() {

        //删除快捷方式的intent广播
        Intent delShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Repeats the name and target intent that addShortcut builds, so that the launcher can
        // match the shortcut it should remove.
        String shortcutName = getString(R.string.app_name);
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // 快捷方式对应的启动入口
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, this.getClass().getName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(delShortcut);
    }

    /**
     * 删除桌面快捷方式
     */
    private void delShortcut_old() {
        //删除快捷方式的intent广播
        Intent delShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        //快捷方式的标题
        String shortcutName = getString(R.string.app_name);
        // Unlike delShortcut, the broadcast sent here carries only the shortcut name.
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, this.getClass().getName());
        sendBroadcast(delShortcut);
    }

    /**
     * This Handler is created with the activity, so its delayed tasks run on the main thread.
     * removeCallbacks must use this same handler to cancel runnable.
     */
    private Handler mHandler = new Handler();
    /**
     * How long the start ad stays up before runnable fires: 4000 ms by default, and never more
     * than 4000 after the clamp in showStartAd.
     */
    private int mDelayMillis = 4000;



    /**
     * Swaps in the splash layout. When there is no ad manager or no ad data, it shows the bottom
     * layout and goes home after 900 ms. Otherwise it places the ad view and schedules runnable.
     */
    public void showStartAd() {
        setContentView(R.layout.fragment_splash);
        AdManager manager = GetAd.instance().getAdManager();

        if(manager != null){
            manager.getOpenView(GuidanceExActivity.this, new OnGetDataListener() {
                @Override
                public void onGetData(AdData adData) {

                    if(adData == null){
                        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showHomeNoFirst();
                            }
                        }, 900);
                    }else{
                        FrameLayout splashView = (FrameLayout) findViewById(R.id.splash_half);
                        boolean isShowIndex = false;
                        AdOpenView adOpenView = new AdOpenView(GuidanceExActivity.this);
                        adOpenView.setAdData(adData);
                        adOpenView.create();
                        // A half-screen ad leaves bottom_layout visible underneath. A full-screen
                        // ad hides it.
                        isShowIndex = adOpenView.isHalfOpenTheme();
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        if(isShowIndex){
                            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                            // 遮挡主页面的触摸事件
                            findViewById(R.id.bottom_layout).setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // Returning true consumes every touch, so the partly visible
                                    // page under a half-screen ad cannot be tapped.
                                    return true;
                                }
                            });
                        }else{
                            // 全屏隐藏主页面
                            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                        }

                        adOpenView.setCustomerClickListener(new AdView.OnCustomerClickListener() {
                            @Override
                            public void onCustomerClick(AdData adData) {
                                // forwardAdDetail reports whether it opened the ad's detail. When
                                // it did, the timer is cancelled so home does not open over the
                                // detail page, and onResume goes home when the user comes back.
                                boolean isDirect = GetAd.instance().forwardAdDetail(GuidanceExActivity.this,
                                        adData,
                                        new OnShareListener() {
                                            @Override
                                            public void onShare(AdData adData) {
                                                GetAd.instance().adShare(GuidanceExActivity.this,
                                                        adData);
                                            }

                                            @Override
                                            public void onJumpApp(Context context,
                                                                  AdData adData) {
                                            }
                                        });
                                if(isDirect){
                                    clickedAdView = true;
                                    mHandler.removeCallbacks(runnable);

                                }else{
                                    clickedAdView = false;
                                }
                            }
                        });

                        // The ad's skip action cancels the pending timer before going home, so
                        // showHomeNoFirst does not run twice.
                        adOpenView.setJumpListener(new AdOpenView.OnJumpListener() {
                            @Override
                            public void onJump() {
                                mHandler.removeCallbacks(runnable);
                                showHomeNoFirst();
                            }
                        });

                        splashView.addView(adOpenView , layoutParams);

                        // The ad's own duration in seconds replaces the default. For example, 3
                        // gives 3000 ms, and 10 gives 10000, which the clamp below cuts to 4000. A
                        // value of 0 or less keeps the current value.
                        if(adOpenView.getAdData() != null && adOpenView.getAdData().second > 0){
                            mDelayMillis = adOpenView.getAdData().second * 1000;
                        }

                        if(mDelayMillis>4000){
                            mDelayMillis = 4000;
                        }

                        mHandler.postDelayed(runnable, mDelayMillis);
                    }
                }
            });
        }else{
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHomeNoFirst();
                }
            }, 900);
        }
    }

    /**
     * Runs when the ad time is up. It goes home only if the ad was not clicked and the app is in
     * the foreground. Otherwise it sets clickedAdView, so that the next onResume goes home
     * instead; for example, this happens when the user pressed Home during the ad.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!clickedAdView && !VivaApplication.config.isBackground){
                showHomeNoFirst();
            }else{
                clickedAdView = true;
            }
        }
    };
    private boolean clickedAdView = false;

    /**
     * On later runs it only sets isShowAd, and showStartAd sets the content view later. On the
     * first run it shows the guidance layout with its fragment.
     */
    private void showNext() {
            if(VivaApplication.config.isNotFirst(this)){ //如果引导页已经显示过
                isShowAd = true;
            }else{
                setContentView(R.layout.activity_guidance_ex);
                // A nonzero login id means the user is logged in. The children of the first
                // subscription set are then passed to the fragment, and null is passed in every
                // other case.
                if(Login.getLoginId(this) != 0){//登录状态过滤已订阅分类
                    if(VivaApplication.getUser(this).getSubscriptionSet() != null &&
                            VivaApplication.getUser(this).getSubscriptionSet().size()>0){
                        guidanceOneFragment = GuidanceFragment.newInstance(VivaApplication.getUser(this).getSubscriptionSet().get(0).getChildren());
                    }else{
                        guidanceOneFragment = GuidanceFragment.newInstance(null);
                    }
                }else{
                    guidanceOneFragment = GuidanceFragment.newInstance(null);
                }

                // The fragment goes into R.id.guidance, the same container that onBackPressed
                // looks up.
                AppUtil.replaceFrament(R.id.guidance, getSupportFragmentManager(), guidanceOneFragment, false);
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One-time database upgrade. The preference defaults to true, and it is cleared before the
        // delayed upgradeData call, so later resumes do not run the upgrade again.
        boolean db_upgrade = PreferenceManager.getDefaultSharedPreferences(
                this).getBoolean("viva_db_upgrade", true);
        int version = VivaSQLiteOpenHelper.getOldVersion();
        VivaLog.d(TAG,"db_upgrade: "+db_upgrade+" version:"+version);
        if(version<1 && db_upgrade){
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("viva_db_upgrade", false).commit();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    SqlLiteUtil.instance()
                            .upgradeData();
                }
            }, 500);
        }

        mIsNightTheme = VivaApplication.config.isNightMode();
        Intent i = getIntent();
        if(i != null){
            isChangdu = i.getStringExtra(GuidanceExActivity.PARAM_TOVIEW);
        }

        CommonUtils.UpLoadMessage(1);
        CommonUtils.UpLoadMessage(2);

        // Runs on every resume, in addition to the call from startActive.
        initCrash();
        createShortCut();
        Intent intent = new Intent(this,ChangeSkinService.class);
        startService(intent);

        // The user is back from an ad detail page or resumed after the timer fired in the
        // background, so go home now and reset the flag.
        if(clickedAdView){
            showHomeNoFirst();
            clickedAdView = false;
        }

        // Refreshes the guidance list whenever the screen comes back into view.
        if(guidanceOneFragment != null && guidanceOneFragment.guidanceAdapter != null){
            guidanceOneFragment.guidanceAdapter.nodifyAdapter();
        }
        // Push-SDK resume, paired with the onPause call below. Both are skipped on Mi phones.
        if(!VivaApplication.isMiPhone()){
            JPushInterface.onResume(this);
        }

        SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!VivaApplication.isMiPhone()){
            JPushInterface.onPause(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes while the guidance fragment is visible. During the start ad it does
        // nothing, because super.onBackPressed is never called.
        GuidanceFragment fragment = (GuidanceFragment)getSupportFragmentManager().findFragmentById(R.id.guidance);
        if(fragment != null && fragment.isVisible()){
            finish();
        }
    }
    @Override
    public void finish() {
        // Every exit, including the duplicate-launch exit in onCreate and the one in updateLogic,
        // passes through here. When online, the user's subscriptions are committed, and the
        // running flag is always cleared.
        if(NetworkUtil.isNetConnected(this)){
            Login.commitUserSubWithTask();
        }
        VivaApplication.isRunning = false;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result goes to showHome, whatever its request and result codes.
        showHome(null);
    }

    /**
     * Returns true only after it has started TabHome and UpdateActivity and finished this screen.
     * It returns false when the update screen is already showing, when there is no update, when a
     * type-0 update's counter is above 2, or when the data type is not 1 or 2.
     */
    private boolean updateLogic(){
        if(UpdateActivity.isShowing) return false;
        UpdateInfoModel updateInfo = VivaApplication.getUser(this).getUpdateInfoModel();
        if(updateInfo != null && updateInfo.isUpd()){
            if(updateInfo.getType()==0){
                SharedPreferences mSharedPreferences = getSharedPreferences(PREFERENCE_NAME_UPDATE, 8);
                // Clearing the file whenever it lacks the current version's key drops the counters
                // of older versions. For example, a stored counter of 3 returns false, while 2
                // continues to the data-type check.
                if(!mSharedPreferences.contains(updateInfo.getVersion())){
                    mSharedPreferences.edit().clear().commit();
                }
                int value = mSharedPreferences.getInt(updateInfo.getVersion(), 0);
                if(value>2) return false;
            }
            if(updateInfo.getDataType() == 2
                    || updateInfo.getDataType() == 1){
                // Home is started before the update screen so that it sits underneath it.
                TabHome.invoke(this, true, null,-1,-1);
                Intent intent = new Intent(this,UpdateActivity.class);
                intent.putExtra("from_me", false);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("updatemodel", updateInfo);
                intent.putExtras(bundle1);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
