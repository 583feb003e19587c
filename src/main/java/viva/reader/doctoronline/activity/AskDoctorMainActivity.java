/*
 * Hosts a React Native screen inside a fragment activity. onCreate reads the logged-in user from
 * the database, builds a ReactInstanceManager that loads the prebuilt JS bundle from assets, and
 * starts the "AskDoctor" component with user and app details as its initial props. The manager is
 * also published through AskDoctorNativeModule's static field so native code can push events to
 * JS, and it is unpublished in onDestroy. Pause, resume and destroy are forwarded to the manager.
 * Back presses go to JS first and fall back to back(), which pops fragments or needs a second
 * press within two seconds to close.
 */
package viva.reader.doctoronline.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.doctoronline.customer_react_package.CustomerReactPackage;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtils;

/**
 * PackageName : viva.reader.doctoronline.activity
 */

public class AskDoctorMainActivity extends BaseFragmentActivity implements DefaultHardwareBackBtnHandler{

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    /**
     * Filled by getCurrentUser; stays null if the database lookup throws.
     */
    private UserInfoModel mUserInfo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_doctor);
        mReactRootView=(ReactRootView)findViewById(R.id.rrv_main);
        // Must run before the props bundle is built, because every user prop below is read from
        // mUserInfo.
        getCurrentUser();
        // With developer support off, the JS is loaded from the named asset bundle rather than
        // from a dev server.
        mReactInstanceManager= ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")  //index.android.bundle为编译好的JavaScript文件
                .setJSMainModuleName("ask-doctor/index.android") //指定我的译文件的首页
                .addPackage(new MainReactPackage())
                .addPackage(new CustomerReactPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        //将数据传入RN
        Bundle params=new Bundle();
        params.putString(AskDoctorNativeModule.USER_ID,String.valueOf(mUserInfo.getId()));
        // The display name falls back to the nickname when user_name is null or empty; the avatar
        // falls back to an empty string.
        params.putString(AskDoctorNativeModule.USER_NAME,StringUtils.isNullOrEmpty(mUserInfo.getUser_name())?mUserInfo.getNickName():mUserInfo.getUser_name());
        params.putString(AskDoctorNativeModule.USER_AVATAR,StringUtils.isNullOrEmpty(mUserInfo.getUser_image())?"":mUserInfo.getUser_image());
        params.putString(AskDoctorNativeModule.USER_TYPE,String.valueOf(mUserInfo.getUser_type()));
        params.putString(AskDoctorNativeModule.INSTALL_VERSION, VivaApplication.sVersion);
        params.putString(AskDoctorNativeModule.API_VERSION, AppConfig.getCurrentApiVersion());
        params.putString(AskDoctorNativeModule.APPID, AppConfig.getCurrentAppId());
        params.putString(AskDoctorNativeModule.APPNAME, AppConfig.getCurrentAppName());
        // The stored user-info update time is sent as a string so JS can later compare it with
        // getUserInfoUpdateTime.
        params.putString(AskDoctorNativeModule.USER_INFO_CHANGE_TIME,String.valueOf(SharedPreferencesUtil.getUserInfoUpdateTime(this)));

        // The component name must match the one the JS bundle registers, and params become the
        // root component's initial props.
        mReactRootView.startReactApplication(mReactInstanceManager, "AskDoctor",params);  //AskDoctor是我的AppKey
        // This is published only after start so sendUserInfo can reach this instance. sendUserInfo
        // still returns early until the React context exists.
        AskDoctorNativeModule.mReactInstanceManager=mReactInstanceManager;
    }

    /**
     * Any exception is printed and swallowed, leaving mUserInfo unchanged.
     */
    private void getCurrentUser(){
        try {
            mUserInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * React calls this when JS does not handle a hardware back press forwarded from onBackPressed.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
            back();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            // The static reference is cleared only while it still points to this activity's
            // manager. A newer screen may have replaced it, and clearing it then would cut
            // sendUserInfo off from that live instance.
            if (AskDoctorNativeModule.mReactInstanceManager == mReactInstanceManager) {
                AskDoctorNativeModule.mReactInstanceManager = null;
            }
            mReactInstanceManager.destroy();
        }
    }
    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // JS gets the press first; if JS does not consume it, React calls
            // invokeDefaultOnBackPressed, which runs back().
            mReactInstanceManager.onBackPressed();
        }
        else
        {
            back();
        }
    }

    /**
     * last timestamp for invoke onBackPressed
     */
    private long mLastBackInvokeTime;
    /**
     * With fragments on the back stack, the top one is popped. Otherwise the first press shows a
     * toast and records the time, and a second press under 2000 ms later finishes. Example: press
     * at 10000 toasts; press at 11500 gives 1500 < 2000 and finishes; a press at 12500 instead
     * gives 2500, so it toasts again and resets the time. The field starts at 0, so the very first
     * press always toasts.
     */
    private void back(){
        FragmentManager fm = getSupportFragmentManager();
        int backStackEntry=fm.getBackStackEntryCount();
        if(backStackEntry>0){
            // Pops by the top entry's id, inclusively, so exactly that top transaction is undone.
            fm.popBackStack(fm.getBackStackEntryAt(backStackEntry-1).getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else if(System.currentTimeMillis()-mLastBackInvokeTime<2000){
            finish();
        }else{
            mLastBackInvokeTime=System.currentTimeMillis();
            Toast.makeText(this, R.string.quit_message,  Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed here only while a manager exists; otherwise it goes to the
        // normal handling.
        if (keyCode == KeyEvent.KEYCODE_MENU&&mReactInstanceManager!=null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


}
