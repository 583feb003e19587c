/*
 * Acts as the app's process-wide entry point and shared holder of state: the Android framework
 * calls attachBaseContext and then onCreate, and onCreate initializes global services only in the
 * main process and in processes whose names contain ":comic" or ":magshow". Many public static
 * fields hold data that other screens read and write directly, so their contents depend on where
 * in the app's run they are read. Static config and context are assigned early in onCreate, and
 * getMetaData, initPushService, checkPushSwitch and setMiSubscribe all depend on them. Push setup
 * and crash reporting run one second later on a posted Runnable. The remaining methods are small
 * helpers for push switching, broadcasts, user lookup, version and device checks.
 */
package viva.reader.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.solnorix.manager.AlivcLiveManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.Config;
import viva.reader.UncaughtExceptionHandler;
import viva.reader.ad.util.GetAd;
import viva.reader.db.SqlLiteUtil;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.PushSet;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.NetworkManager;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DataTools;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.util.image.VivaImageCache;

public class VivaApplication extends Application {
    public static final String APP_ID_MI = "YOUR_MI_APP_ID";
    public static final String APP_KEY_MI = "YOUR_MI_APP_KEY";
    private static final String TAG = "VivaApplication";
    public static boolean alreadyCheckPush = false;

    /**
     * Set in onCreate and returned by getInstance; it stays null in processes that skip
     * initialization.
     */
    private static VivaApplication application;
    public static Config config;
    public static String sChannel;
    public static String sPackageName;
    public static String sJPUSH_APPKEY;
    public static String sVersion;
    private static Location sLocation;
    public static ArrayList<SubscriptionSet> mData;
    /**
     * Assigned in onCreate before getMetaData and the delayed push setup run, because those read
     * this field rather than the instance.
     */
    public static Context context = null;
    /**
     * Lazily filled by getUser from the locally saved login, and replaced by setUser.
     */
    private static Login sUser;
    public static HashMap<String, String> mapName = new HashMap<String, String>();
    public static ArrayList<String> daoName = new ArrayList<String>();

    public static ArrayList<TopicBlock> listAll = new ArrayList<TopicBlock>();
    public static ArrayList<TopicBlock> listATopic = new ArrayList<TopicBlock>();
    public static boolean isFinish = false;

    public static ArrayList<Comic> listComicBoy = new ArrayList<Comic>();
    public static ArrayList<Comic> listComicGirl = new ArrayList<Comic>();
    public static ArrayList<Chapter> listChapter = new ArrayList<Chapter>();
    public static ArrayList<NewestListItem> newestList = new ArrayList<>();


    public static boolean isRunning;
    public static long lastLeaveTime = 0;   //记录上一次离开首页的时间
    public static boolean isFromSettingFragment = false;
    public static boolean isFromMeFavorite = false;
    public static boolean themeChanged = false;
    public static boolean isFromInternest = false;
    public static boolean isFromGoodApp = false;
    public static boolean isFromMagazine = false;
    public static FragmentManager fragmentManager = null;

    //TAB索引
    public static int tabIndex = -1;

    /**
     * adview ID
     */
    public static int adBannerViewId = 10002;

    public static boolean isTabHomeRunning = false;

    public static boolean buglyIsOpen = false;

    public static VivaApplication getInstance() {
        return application;
    }

    /**
     * Moves the subscriptions whose interest key matches an entry in interestList to the front, in
     * interestList order, and keeps a leading type -1 item pinned first. Example: interests
     * ["b","a"], list [F(type -1), A, B, C] gives newList [B, A], temp [C], then [B, A, C], then
     * [F, B, A, C]. Interests with no match are skipped, and the caller's list is not modified
     * because the loops work on a copy.
     */
    public static ArrayList<Subscription> updateCustomSubscriptions(ArrayList<String> interestList, ArrayList<Subscription> list) {
        ArrayList<Subscription> newList = new ArrayList<Subscription>();
        ArrayList<Subscription> tempList = new ArrayList<Subscription>();
        tempList.addAll(list);
        Subscription featureStory = null;
        // Only index 0 is checked, so a type -1 item elsewhere is sorted like any other entry.
        if (tempList.size() > 0 && tempList.get(0).getType() == -1) {
            featureStory = tempList.remove(0);
        }
        for (int i = 0; i < interestList.size(); i++) {
            for (int j = 0; j < tempList.size(); j++) {
                String s = interestList.get(i);
                if (DataTools.getInterestKey(tempList.get(j)).equals(s)) {
                    newList.add(tempList.get(j));
                    // Removing the match from tempList keeps it from being appended again by
                    // addAll, and lets a repeated interest key match the next subscription with
                    // that key.
                    tempList.remove(tempList.get(j));
                    break;
                }
            }
        }
        newList.addAll(tempList);

        if (featureStory != null)
            newList.add(0, featureStory);

        return newList;
    }

    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * Cancels a pending location request; once onLocationChanged has already removed the listener
     * and cleared locationManager, this does nothing.
     */
    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    /**
     * Requests a single location fix: the listener stores the first fix in sLocation and then
     * unregisters itself, so getsLocation returns null until a fix arrives. The network provider
     * is preferred, GPS is used only when network is off, and no request is made when both are
     * disabled.
     */
    public void setLocation() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                sLocation = location;
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            //网络定位
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Zero minimum time and distance deliver the first available update at once; the
                // listener stops all later ones.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            //GPS 定位
            else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Decides which processes get the global setup below; any other process of the app skips
        // all of it.
        final String processName = AndroidUtil.getProcessName(this);
        if (processName.equals(getPackageName()) || processName.contains(":comic") || processName.contains(":magshow")) {
            if (Build.VERSION.SDK_INT >= 24) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .build());
            }
            new InterfaceFactory();
            application = this;
            // Config and context must exist before the image cache, getMetaData and the delayed
            // Runnable, which all read the static fields.
            config = new Config(this);
            context = this.getApplicationContext();
            VivaImageCache.initFeitonImageCache(VivaApplication.this);
            // Location is requested only in the main process, not in the ":comic" or ":magshow"
            // ones.
            if (processName.equals(getPackageName())) {
                setLocation();
            }
            // Must run before initPushService, which tags push registration with sChannel.
            getMetaData();
            super.onCreate();

            // Both operands are the same literal, so this block runs in every build.
            if ("release_edition".equals("release_edition")) {
                Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this.getApplicationContext()));
                VivaLog.setDebug(false);
            }
            // Handler() binds to the thread running onCreate, so this Runnable runs on that thread
            // about 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (processName.equals(getPackageName())) {
                        //获取头像缓存信息
                        config.loadHeadIcon(context, null);
                        VivaApplication.config.collectDeviceInfo();
                    }
                    initPushService();
                    initBugLy();
                    // Names the magazine table per login id, so each account's records go to a
                    // separate table.
                    SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(VivaApplication.getInstance());
                }
            }, 1000);
            NetworkManager.getInstance(context, null, null);

            //初始化广告SDK
            GetAd.instance().initAdSdk();
            GetAd.instance().initMediaPlayer();

            //加载阿里云直播模块
            AlivcLiveManager alivcLiveManager = AlivcLiveManager.getInstance(getApplicationContext());
            alivcLiveManager.loadAlivcJni();
        }
    }

    public String tagModel;
    public Subscription mTagModel = null;
    public Subscription mInterestTagModel = null;
    public int topicIndex = -1;
    public Subscription mSelfMediaTagModel = null;
    public Subscription mVideoTagModel = null;
    public int mHotReaderTag = 1;
    public boolean isFirstStartHomePage = false;
    public boolean isReConnect = false;
    public boolean isShowNetChangeDialog = true;

    /**
     * 接入bugly
     */
    private void initBugLy() {
        buglyIsOpen = true;
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * Reads the push switch from "viva_setting.xml" (enabled when unset) and acts only when
     * shouldInit confirms the main process. On devices isMiPhone accepts, the MI client is
     * registered or unregistered, and JPush is initialized and then stopped. On other devices
     * JPush is initialized, tagged with the channel, and stopped or resumed to match the setting.
     */
    public void initPushService() {
        SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
        boolean isPushOpen = sp.getBoolean("key_push_able", true);
        if (shouldInit()) {
            if (isMiPhone()) {
                if (isPushOpen == true) {//默认开通Push
                    registerMiPush();
                } else if (isPushOpen == false) {
                    MiPushClient.unregisterPush(context);
                }
                JPushInterface.init(context);
                JPushInterface.stopPush(context);
            } else {
                JPushInterface.setDebugMode(false);
                JPushInterface.init(this);
                PushSet.getInstance().setTags(context, sChannel);
                if (!isPushOpen) {
                    JPushInterface.stopPush(context);
                } else {
                    JPushInterface.resumePush(context);
                }
            }
            // Set only when the main-process check passed, so it stays false in other processes.
            alreadyCheckPush = true;
        }

    }

    public void registerMiPush() {
        MiPushClient.registerPush(this, APP_ID_MI, APP_KEY_MI); // 初始化push推送服务
        setMiSubscribe(sChannel);
    }

    /**
     * Leaves the device subscribed to exactly the given channel topic. Example: topics ["a","ch"]
     * with channel "ch" unsubscribes "a" and skips subscribe; with no topics at all it subscribes
     * to "ch".
     */
    private void setMiSubscribe(String channel) {
        List<String> myTopics = MiPushClient.getAllTopic(context);
        boolean flag = false;
        if (myTopics != null && myTopics.size() > 0) {
            for (String topic : myTopics) {
                if (topic.equals(channel)) {
                    flag = true;
                } else {
                    MiPushClient.unsubscribe(context, topic, null);
                }
            }
        }
        if (flag == false) {
            MiPushClient.subscribe(context, channel, null);
        }
    }

    /**
     * Only pauses or resumes MI push; on other devices the switch is applied by initPushService
     * instead. Requires context to be set, so it must run after onCreate.
     */
    public static void checkPushSwitch() {
        SharedPreferences sp = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
        boolean isPushOpen = sp.getBoolean("key_push_able", true);
        if (isMiPhone()) {
            if (isPushOpen) {//默认开通Push
                MiPushClient.resumePush(context, null);
            } else {
                MiPushClient.pausePush(context, null);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because attachBaseContext runs before onCreate, so classes in the
        // secondary dex files can load before they are needed.
        MultiDex.install(base);//分包
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        // Returns 0 when the package cannot be found.
        return 0;
    }


    /**
     * Loads the user from the local file on first call and caches it; after setUser(null) the next
     * call reloads from the file.
     */
    public static Login getUser(Context context) {
        if (sUser == null) {
            sUser = createLoginFromLocalData(context);
        }
        return sUser;
    }

    public static void setUser(Login loginUser) {
        sUser = loginUser;
    }

    private static Login createLoginFromLocalData(Context context) {
        // Assigns the static field itself as well as returning it, so getUser's assignment stores
        // the same object.
        sUser = Login.createLoginFromFile(context);
        return sUser;
    }

    /**
     * Reads CHANNEL and JPUSH_APPKEY from manifest meta-data. With no meta-data bundle the channel
     * becomes "Error001" and the key stays null; a missing key inside a bundle leaves that field
     * null.
     */
    private void getMetaData() {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                sChannel = bundle.getString("CHANNEL");
                sJPUSH_APPKEY = bundle.getString("JPUSH_APPKEY");
            } else {
                sChannel = "Error001";
            }
            sPackageName = context.getPackageName();
            sVersion = getPackageManager().getPackageInfo(sPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure sVersion stays unset while channel and package name get fallback
            // values.
            sChannel = "Error001";
            sPackageName = "viva.lifetime";
            Log.w(TAG, e.getMessage());
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Location getsLocation() {
        return sLocation;
    }

    /**
     * 获取App版本号
     */
    public String getAppVerison() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            return versionName;
        } catch (Exception e) {
        }
        // Any failure, not only an unknown package, yields null, so callers must handle a null
        // version.
        return null;
    }

    /**
     * Sends an action-only broadcast carrying the "need_show" flag; receivers registered for the
     * given action decide what to display.
     */
    public void sendMineBroadCast(boolean show, String action){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("need_show", show);
        VivaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Notifies the item view, stores the "mine_key" tab flag in config, then tells the tab to show
     * its red point. The boolean overload below sends the same two broadcasts but does not store
     * the flag.
     */
    public void sendMineItemBroadCast() {
        Intent intent = new Intent();
        intent.setAction("viva.reader.mine_item_broadcast_final");
        VivaApplication.getInstance().sendBroadcast(intent);

        config.setTabIsNeedShow("mine_key",true);//tab红点通知
        VivaApplication.getInstance().sendMineBroadCast(true,"viva.reader.mine_broadcast_final");
    }

    public void sendThreeViewHeaderRedPointBroadCast(boolean isShow){
        Intent intent = new Intent();
        intent.setAction("viva.reader.three_view_header_broadcast_final");
        intent.putExtra("isNeedShowThreeViewRedPoint", isShow);
        VivaApplication.getInstance().sendBroadcast(intent);
    }

    public void sendMineItemBroadCast(boolean show) {
        Intent intent = new Intent();
        intent.setAction("viva.reader.mine_item_broadcast_final");
        VivaApplication.getInstance().sendBroadcast(intent);
        VivaApplication.getInstance().sendMineBroadCast(show, "viva.reader.mine_broadcast_final");
    }
    /**
     * 通知修改个人头像
     */
    public void sendUserHeaderChangedBroadCast() {
        // After the broadcast, records the profile update time and pushes the new user info to
        // AskDoctorNativeModule, so both stay in step with the header change.
        Intent headerChangeIntent = new Intent();
        headerChangeIntent.setAction("user_header_is_changed");
        VivaApplication.getInstance().sendBroadcast(headerChangeIntent);
        SharedPreferencesUtil.setUserInfoUpdateTime(getApplicationContext());
        AskDoctorNativeModule.sendUserInfo();
    }

    public void sendMineBroadCast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        VivaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 判断是否为小米手机
     */
    public static boolean isMiPhone() {
        // startsWith is case-sensitive: a model "HM 1S" matches, while a model starting with "Mi"
        // matches only if DISPLAY starts with "MIUI".
        boolean isMiphone = (Build.MODEL.startsWith("MI")
                || Build.MODEL.startsWith("HM")
                || Build.DISPLAY.startsWith("MIUI"));
        return isMiphone;
    }

    /**
     * 只允许在主进程中初始化推送
     */
    private boolean shouldInit() {
        // Returns true only when a running process with this pid carries the bare package name, so
        // named sub-processes such as ":comic" get false and skip push setup.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送登录状态改变广播
     */
    public void loginChangedBroadCast() {
        Intent intent = new Intent();
        intent.setAction("viva.reader.login_changed_action_final");
        VivaApplication.getInstance().sendBroadcast(intent);
    }
}
