/*
 * Native module that JS reaches as "AskDoctorNativeModule". JS can toggle the home tab, fetch the
 * current user and its update time through promises, and open native pages described by a uri. The
 * string constants are the keys used both in the activity's initial props and in the maps built
 * here, so JS reads the same field names from either source. The static mReactInstanceManager is
 * set and cleared by AskDoctorMainActivity. It lets sendUserInfo, a static call needing no module
 * instance, emit a "senduserinfo" event into the running JS. Failures are printed; promise methods
 * reject, and the others simply return.
 */
package viva.reader.doctoronline.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.solnorix.player.model.VivaVideo;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;
import viva.reader.db.DAOFactory;
import viva.reader.liveroom.LiveDetailActivity;
import viva.reader.liveroom.bean.LiveInfoModel;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtils;

/**
 * PackageName : viva.reader.doctoronline.modules
 * 微问诊——原生模块
 * 功能：
 * 1. 显示隐藏tab导航栏
 * 2. 提供用户信息
 * 3. 缓存数据读取
 * 4. 页面跳转
 */
@SuppressWarnings("SpellCheckingInspection")
public class AskDoctorNativeModule extends ReactContextBaseJavaModule {

    /**
     * These keys are shared with JS, so renaming one changes the field name JS must read.
     */
    public final static String USER_ID="userid";
    public final static String USER_NAME="username";
    public final static String USER_AVATAR="useravatar";
    public final static String USER_TYPE="usertype";
    public final static String INSTALL_VERSION="installversion";
    public final static String API_VERSION="apiversion";
    public final static String APPNAME="appname";
    public final static String APPID="appid";
    public final static String USER_INFO_CHANGE_TIME="userinfochangetime";
    public final static String SEND_USER_INFO_KEY="senduserinfo";
    /**
     * Static and shared with AskDoctorMainActivity, which writes it in onCreate and nulls it in
     * onDestroy.
     */
    public static ReactInstanceManager mReactInstanceManager=null;

    public AskDoctorNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

        /**
     * hide home's tab
     */
    @ReactMethod
    public void hideHomeTab() {
        // Delegates to TabHome; @ReactMethod calls arrive on the React native-modules thread, not
        // the main thread.
        TabHome.hideInUiThread();
    }

    /**
     * show home's tab
     */
    @ReactMethod
    public void showHomeTab() {
        TabHome.showInUiThread();
    }

    @ReactMethod
    public void getUserInfoUpdateTime(Promise promise){
        try{
            // Read fresh on each call and returned as a string under the "userinfochangetime" key.
            long updateTime=SharedPreferencesUtil.getUserInfoUpdateTime(getReactApplicationContext());
            WritableMap map= Arguments.createMap();
            map.putString(USER_INFO_CHANGE_TIME,String.valueOf(updateTime));
            promise.resolve(map);
        }
        catch (Exception e){
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * userinfo——userid,usertype,useravatar,username
     * @param promise
     */
    @ReactMethod
    public void getUserInfo(Promise promise){
        try{
            // The user is looked up again on each call. A throwing lookup or a null user makes the
            // getters throw, which the catch turns into a rejected promise.
            UserInfoModel mUserInfo=DAOFactory.getUserDAO().getUser(Login.getLoginId(getReactApplicationContext()));
            WritableMap map=Arguments.createMap();
            map.putString(USER_ID,String.valueOf(mUserInfo.getId()));
            // An empty name yields "" here, while onCreate and sendUserInfo fall back to the
            // nickname.
            map.putString(USER_NAME,StringUtils.isNullOrEmpty(mUserInfo.getUser_name())?"":mUserInfo.getUser_name());
            map.putString(USER_AVATAR,StringUtils.isNullOrEmpty(mUserInfo.getUser_image())?"":mUserInfo.getUser_image());
            map.putString(USER_TYPE,String.valueOf(mUserInfo.getUser_type()));
            promise.resolve(map);
        }catch (Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }

    public static void sendUserInfo(){
        // Returns silently when no activity has published a manager or its React context is not
        // yet created.
        if(mReactInstanceManager==null||mReactInstanceManager.getCurrentReactContext()==null)
            return;
        try {
            ReactContext context=mReactInstanceManager.getCurrentReactContext();
            UserInfoModel mUserInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            WritableMap map = Arguments.createMap();
            map.putString(USER_ID, String.valueOf(mUserInfo.getId()));
            map.putString(USER_NAME, StringUtils.isNullOrEmpty(mUserInfo.getUser_name()) ? mUserInfo.getNickName() : mUserInfo.getUser_name());
            map.putString(USER_AVATAR, StringUtils.isNullOrEmpty(mUserInfo.getUser_image()) ? "" : mUserInfo.getUser_image());
            map.putString(USER_TYPE, String.valueOf(mUserInfo.getUser_type()));
            // JS listeners subscribed to "senduserinfo" through the device event emitter receive
            // this map.
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(SEND_USER_INFO_KEY,map);
        }
        catch(Exception ex){
           ex.printStackTrace();
        }
    }

    /**
     * Opens the page named by the uri's authority:
     * article?id=xxx&tagId=xxx&tagType=xxx
     * topic?id=xxx&title=xxx
     * video?id=xxx&tagId=xxx&tagType=xxx&coverUrl=xxx&duration=xxx&title=xxx&videoSource=xxx
     * onair?id=xxx&type=xxx
     * @param url
     */
    @ReactMethod
    public void openTarget(String url){
        // Null or empty input opens nothing.
        if(StringUtils.isNullOrEmpty(url))
            return;
        try {
            Uri uri=Uri.parse(url);
            String authority=uri.getAuthority();
            if(!StringUtils.isNullOrEmpty(authority)){
                if(authority.equals("article")){//文章
                    String articleId=uri.getQueryParameter("id");
                    String tags=uri.getQueryParameter("tagId");
                    String type=uri.getQueryParameter("tagType");
                    if(!StringUtils.isNullOrEmpty(articleId)){
                        Intent intent = new Intent(getReactApplicationContext(),ArticleActivity.class);
                        intent.putExtra("article_id", articleId);
                        intent.putExtra("article_isArtificial", false);
                        // The static PUSH_SOURCE is set before the activity starts.
                        ArticleActivity.PUSH_SOURCE = "3";
                        if (!StringUtils.isNullOrEmpty(tags)) {
                            intent.putExtra("article_tagid", tags);
                        }
                        // A non-numeric tagType makes parseInt throw, so the catch is reached and
                        // no activity starts.
                        if (!StringUtils.isNullOrEmpty(type))
                            intent.putExtra("article_type", Integer.parseInt(type));
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getReactApplicationContext().startActivity(intent);
                    }

                }
                else if(authority.equals("topic")){//话题
                    // No check is made here, so a missing id or title is passed on as null.
                    String topicId=uri.getQueryParameter("id");
                    String name=uri.getQueryParameter("title");
                    Intent intent = new Intent(getReactApplicationContext(),ReflashListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("requestid", topicId);
                    bundle.putInt("requesttype", 104);
                    bundle.putBoolean("isfromodp",false);
                    bundle.putString("title", name);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getReactApplicationContext().startActivity(intent);
                }
                else if(authority.equals("video")){
                    String videoId=uri.getQueryParameter("id");
                    String tags=uri.getQueryParameter("tagId");
                    String type=uri.getQueryParameter("tagType");
                    String coverUrl=uri.getQueryParameter("coverUrl");
                    String duration=uri.getQueryParameter("duration");
                    String name=uri.getQueryParameter("title");
                    String videoSource=uri.getQueryParameter("videoSource");
                    // Long.valueOf throws when duration is missing or non-numeric, which aborts
                    // the whole video branch into the catch.
                    String parseDuration= DateUtil.parserTimeLongToHMS(Long.valueOf(duration));
                    VivaVideo video= new VivaVideo(videoSource,coverUrl,parseDuration,name);
                    Intent intent = new Intent(getReactApplicationContext(),ArticleActivity.class);
                    intent.putExtra("article_id", videoId);
                    intent.putExtra("article_type", 4);
                    intent.putExtra("article_isArtificial", false);
                    intent.putExtra("article_resource", "3");
                    intent.putExtra("article_tagid", tags);
                    intent.putExtra("article_tagtype", type);
                    // The video object travels as an intent extra next to the article id.
                    intent.putExtra("article_vivavideo", video);
                    intent.putExtra("vivavideo_isplay", false);
                    intent.putExtra("video_fromfeed",true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getReactApplicationContext().startActivity(intent);
                }
                else if(authority.equals("onair")){//直播
                    String liveId=uri.getQueryParameter("id");
                    String liveType=uri.getQueryParameter("type");
                    Intent intent = new Intent(getReactApplicationContext(),LiveDetailActivity.class);
                    LiveInfoModel liveInfoModel=new LiveInfoModel();
                    liveInfoModel.liveId=liveId;
                    // These values are fixed and do not come from the uri; only the id and type
                    // are read from it.
                    liveInfoModel.type="18";
                    // A missing or non-numeric type throws here, so LiveDetailActivity is not
                    // started.
                    liveInfoModel.liveType=Integer.valueOf(liveType);
                    liveInfoModel.tagId="163";
                    intent.putExtra("liveInfoModel",liveInfoModel);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getReactApplicationContext().startActivity(intent);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public String getName() {
        // JS looks the module up by this exact name.
        return "AskDoctorNativeModule";
    }
}
