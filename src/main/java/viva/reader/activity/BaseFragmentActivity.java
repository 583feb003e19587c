/*
 * Base activity that applies the day or night theme and, when that setting changes, relaunches
 * TabHome with this activity's saved state carried in the intent, restoring it on the next
 * onResume. A broadcast receiver and onResume share the static onPauseTime to time how long the
 * app was away (home key, screen off) and open AdHotActivity once the gap exceeds GetAd's
 * open-data interval. onStart and onStop stamp the enter and leave times that feed the enter and
 * leave pingback records. QQ login and share results from onActivityResult go to a Tencent
 * listener that sends the pending share.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnorix.player.utils.VivaPlayerInstance;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.home.CommunityActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.util.Log;

public class BaseFragmentActivity extends AppCompatActivity{
    /**
     * Intent extra key, prefixed with the class name, under which restartSelf stores the
     * saved-instance bundle for onResume and getSavedState to read back.
     */
    private static final String KEY_SAVED_STATE = BaseFragmentActivity.class.getName()+ ".savedState";
    public final int moveDistance = 20;
    public final int dividend=10;
    public final int maxXEdg=140;
    /**
     * Timer and task from the latest closeState call; both are read and cleared under this
     * activity's monitor.
     */
    Timer timer = null;
    /**
     * Cleared by the closeState task 200 ms after it is scheduled; nothing in this class sets it
     * to true.
     */
    public boolean radioGroupClicked = false;
    TimerTask timerTask = null;
    /**
     * Theme the activity was built with; onResume compares it with the current config to detect a
     * switch.
     */
    private boolean mIsNightTheme;
    public String pageID;
    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;
    /**
     * Static, so it is shared by every activity instance: when the app went away via the home key
     * or screen off, with 0 meaning nothing is pending.
     */
    public static long onPauseTime = 0;

    protected RxPermissions mRxPermissions;
    public void setNightTheme(boolean isNight){
        mIsNightTheme = isNight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mRxPermissions = new RxPermissions(this);
        mIsNightTheme = VivaApplication.config.isNightMode();
        // Set before super.onCreate and before any subclass inflates views, so those views use the
        // chosen theme.
        setTheme(mIsNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);//关屏
        filter.addAction(Intent.ACTION_SCREEN_ON);//该广播是在屏幕真正亮起来之后才发送的
        filter.addAction(Intent.ACTION_USER_PRESENT);//解屏后销毁键盘锁
        // Registered once per instance and unregistered in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, filter);
        VivaApplication.isRunning = true;
    }

    @Override
    protected void onResume() {
        // Both branches reset onPauseTime, so one absence is measured only once; an ad opens only
        // when the gap is longer than the interval, e.g. 10 minutes away against a 5-minute
        // interval.
        if(onPauseTime>0){
            if(System.currentTimeMillis()-onPauseTime > GetAd.instance().getOpenDataInterval()){
                onPauseTime = 0;
                AdHotActivity.invoke(BaseFragmentActivity.this);
            }else{
                onPauseTime = 0;
            }
        }
        // Cleared so later unlock broadcasts in the receiver can open the ad again.
        isKeyHome = false;
        super.onResume();
        VivaApplication.config.isBackground = false;
        boolean isNight = VivaApplication.config.isNightMode();
        if (isNight != mIsNightTheme) {
            mIsNightTheme = isNight;
            // The component class name picks the code passed to restartSelf; an empty name or any
            // other class passes -1.
            String tag = getIntent().getComponent().getClassName();
            if (!TextUtils.isEmpty(tag)){
                if (tag.equals(CommunityActivity.TAG)) {
                    restartSelf(5);
                } else if (tag.equals(SelfMediaActivity.TAG)){
                    restartSelf(3);
                } else if(tag.equals(MagazineActivity.TAG)){
                    restartSelf(2);
                } else if(tag.equals(InterestPageFragmentActivity.TAG)){
                    restartSelf(1);
                }else{
                    restartSelf(-1);
                }
            }
            else{
                restartSelf(-1);
            }
            // Returning skips state restore and the enter pingback, because restartSelf has
            // already launched TabHome in this activity's place.
            return;
        } else {
            Intent intent = getIntent();
            Bundle savedState = intent.getBundleExtra(KEY_SAVED_STATE);
            if (savedState != null) {
                onRestoreInstanceState(savedState);
                // Removed after restoring so the same bundle is applied once and getSavedState
                // then returns null.
                intent.removeExtra(KEY_SAVED_STATE);
            }
        }
        //统计Activity进入数据
        pingBackEnterRecord();
        //非法时间纠正
        if (VivaApplication.lastLeaveTime > 0) {
            // A leave time less than 3 seconds old is cleared instead of being counted.
            if (System.currentTimeMillis() - VivaApplication.lastLeaveTime < 3 * 1000) {
                VivaApplication.lastLeaveTime = 0;
            }
        }
    }

    /**
     * Each call makes a new Timer whose task, after 200 ms, resets radioGroupClicked and disposes
     * that timer; the identity checks keep an older task from clearing the fields of a newer call.
     */
    public synchronized void closeState() {
        try {
            final Timer ownTimer = new Timer();
            timer = ownTimer;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (BaseFragmentActivity.this) {
                        radioGroupClicked = false;
                        cancel();
                        if (timerTask == this) {
                            timerTask = null;
                        }
                        ownTimer.cancel();
                        ownTimer.purge();
                        if (timer == ownTimer) {
                            timer = null;
                        }
                    }
                }
            };

            timer.schedule(timerTask, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lastLeaveTime is overwritten only when unset or less than 20 minutes old, so a stamp
        // older than 20 minutes is kept: leave at T, pause again at T+25 min, and T stays.
        if((VivaApplication.lastLeaveTime==0)||(System.currentTimeMillis() - VivaApplication.lastLeaveTime < 20 * 60 * 1000)){
            VivaApplication.lastLeaveTime = System.currentTimeMillis();
        }
    }

    public void restartSelf(int condition) {
        VivaApplication.themeChanged = true;
        // The current tab index and themeChanged flag are stored in VivaApplication for TabHome.
        VivaApplication.tabIndex = TabHome.getTabIndex();
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        // Reuses and alters this activity's own intent, so its existing extras travel to TabHome
        // together with the saved state.
        Intent intent = getIntent();
        intent.putExtra(KEY_SAVED_STATE, bundle);
        intent.setClass(VivaApplication.getAppContext(), TabHome.class);
        // CLEAR_TOP together with NEW_TASK brings TabHome forward and clears activities above it
        // in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public Bundle getSavedState() {
        return getIntent().getBundleExtra(KEY_SAVED_STATE);
    }

    /**
     * Handles Tencent SDK results; onComplete acts only while Config.isFromShare is set and clears
     * it first, so one login result triggers at most one share.
     */
    IUiListener iUiListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            Log.w("info","onError");
        }

        @Override
        public void onComplete(Object response) {
            if (Config.isFromShare) {
                Config.isFromShare = false;
                AuthorizeModel model = new AuthorizeModel();
                try {
                    // A missing openid, access_token or expires_in key throws JSONException, which
                    // is caught, and no share is sent.
                    JSONObject jsonObject = (JSONObject) response;
                    model.setShare_id(jsonObject.getString("openid"));
                    model.setToken(jsonObject.getString("access_token"));
                    model.setTime(jsonObject.getLong("expires_in"));
                    model.setType(3);
                    if(model.getType()==3){
                        if(VivaApplication.config.shareModel == null){
                            return;
                        }
                        // shareType 3 goes to TencentShare and 5 to QqFriendShare; 2 and any other
                        // value go to QqZoneShare.
                        int shareType = VivaApplication.config.shareModel.getQqShareType();
                        if(shareType == 3){
                            TencentShare share = new TencentShare(VivaApplication.config.shareModel , BaseFragmentActivity.this);
                            share.share();
                        } else if(shareType == 5){
                            QqFriendShare share = new QqFriendShare(BaseFragmentActivity.this,VivaApplication.config.shareModel);
                            share.share();
                        } else if(shareType == 2){
                            QqZoneShare share = new QqZoneShare(BaseFragmentActivity.this,VivaApplication.config.shareModel);
                            share.share();
                        } else{
                            QqZoneShare share = new QqZoneShare(BaseFragmentActivity.this,VivaApplication.config.shareModel);
                            share.share();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel() {
            Log.w("info","onCancel");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录与分享的回调请求码
        if(requestCode == 11101 ||
                requestCode == 10102 ||
                requestCode == 10104 ||
                requestCode == 10103){
            Tencent.onActivityResultData(requestCode,resultCode,data,iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clamped at zero: if onStop has not yet run, pageLeaveTimeMillis is 0 or an earlier stamp,
     * giving a negative difference that returns 0.
     */
    public long getPageTimeDuration(){
        long mills = pageLeaveTimeMillis - pageEnterTimeMillis;
        if(mills<0){
            mills = 0;
        }
        return mills;
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The leave time is stamped before pingBackLeaveRecord so the duration it reports covers
        // this visit.
        pageLeaveTimeMillis = System.currentTimeMillis();
        //页面离开Pingback
        pingBackLeaveRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHomeKeyEventReceiver != null) {
            // Nulled afterwards so a repeated onDestroy skips unregistering.
            unregisterReceiver(mHomeKeyEventReceiver);
            mHomeKeyEventReceiver = null;
        }
    }

    /**
     * Set when the home key sends the app away; it blocks the unlock ad until onResume clears it,
     * leaving home-key exits to onResume.
     */
    private boolean isKeyHome = false;

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG= "recentapps";
        String SYSTEM_SCREEN_OFF = "screen_off";
        String SYSTEM_SCREEN_ON = "screen_on";
        String SYSTEM_USER_PRESENT = "user_present";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reasons carried by CLOSE_SYSTEM_DIALOGS are checked in the same way as the plain
            // screen and unlock actions below.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
                    //表示按了home键,程序到了后台
                    isKeyHome = true;
                    VivaPlayerInstance.onEnterHome();
                    // Home always overwrites onPauseTime, while screen off only fills it when
                    // unset, keeping the earlier start of the absence.
                    onPauseTime = System.currentTimeMillis();
                }else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
                    //表示长按home键,显示最近使用的程序列表

                }else if(TextUtils.equals(reason, SYSTEM_SCREEN_OFF)){
                    if(onPauseTime == 0){
                        onPauseTime = System.currentTimeMillis();
                    }
                }else if(TextUtils.equals(reason, SYSTEM_SCREEN_ON)){
                    //亮屏时不处理
                }else if(TextUtils.equals(reason, SYSTEM_USER_PRESENT)){
                    // On unlock the ad opens only after a non-home absence longer than the
                    // interval; either way onPauseTime is reset.
                    if(onPauseTime>0&&!isKeyHome){
                        if(System.currentTimeMillis()-onPauseTime > GetAd.instance().getOpenDataInterval()){
                            onPauseTime = 0;
                            AdHotActivity.invoke(BaseFragmentActivity.this);
                        }else{
                            onPauseTime = 0;
                        }
                    }
                }
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                // Keeps an earlier home-key stamp instead of replacing it with the screen-off
                // time.
                if(onPauseTime == 0){
                    onPauseTime = System.currentTimeMillis();
                }
            }else if(action.equals(Intent.ACTION_SCREEN_ON)){
                //亮屏时不处理
            }else if(action.equals(Intent.ACTION_USER_PRESENT)){
                // Same check as the unlock reason above, for the USER_PRESENT broadcast itself.
                if(onPauseTime>0&&!isKeyHome){
                    if(System.currentTimeMillis()-onPauseTime > GetAd.instance().getOpenDataInterval()){
                        onPauseTime = 0;
                        AdHotActivity.invoke(BaseFragmentActivity.this);
                    }else{
                        onPauseTime = 0;
                    }
                }
            }
        }
    };

    /**
     * Activity 页面进入Pingback
     */
    private void pingBackEnterRecord() {
        //兴趣设置页面单独处理
        if (this instanceof InterestPageFragmentActivity) {
            // When opened from the settings fragment, the interest page keeps whatever pageID it
            // already has.
            if (!VivaApplication.isFromSettingFragment) {
                pageID = "01107";
            }
        }else if (this instanceof VPlayerActivity){
            //播放页不在此处设置pageID
        }
        else if (this instanceof PictureActivity){
            pageID = "01125";
        }else if (this instanceof UserLoginActivityNew){
            pageID = "01101";
        }else if(this instanceof DiscoverDetailActivity){
            pageID = "01150";
        }else if(this instanceof SubscriptionActivity){
            pageID = "01151";
        }
        // Subclasses not listed here, including VPlayerActivity, keep their own pageID; a null
        // pageID sends no record.
        if (pageID != null){
            PingBackBean bean = new PingBackBean("00030001", "", pageID, "");
            PingBackUtil.JsonToString(bean, BaseFragmentActivity.this);
        }
    }

    /**
     * Activity 页面离开Pingback
     */
    private void pingBackLeaveRecord() {
        //兴趣设置页面单独处理
        if (this instanceof InterestPageFragmentActivity) {
            if (!VivaApplication.isFromSettingFragment) {
                pageID = "01107";
            }else{
                // The settings flag is cleared on leave, so the next entry to the interest page
                // uses the fixed pageID.
                VivaApplication.isFromSettingFragment = false;
            }
        }
        if (pageID != null) {
            PingBackBean bean = new PingBackBean("00030002", "", pageID, "");
            // The visit duration from getPageTimeDuration is put in a PingBackExtra under e28.
            new PingBackExtra().setMap("e28", getPageTimeDuration() + "");
            PingBackUtil.JsonToString(bean, BaseFragmentActivity.this);
        }
    }
}
