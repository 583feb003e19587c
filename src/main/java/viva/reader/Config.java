/*
 * Keeps app-wide settings and in-memory UI state, most of it saved in one private
 * SharedPreferences file through a single shared editor whose setters commit at once. Screen
 * metrics, login tokens, red-dot flags, font size and theme live there. Font size and theme are
 * first copied over from the older article-settings file the first time they are read. Other
 * methods read the signed-in user from the user DAO or content provider to choose a header image
 * or login status, decide whether to launch the update screen, and show or dismiss one reusable
 * progress dialog. Callers reach the shared instance through VivaApplication.config.
 */
package viva.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagzineContent;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.XmlUtil;
import viva.reader.widget.Dialog_Progress;

public class Config {

    /**
     * Context given to the constructor; used to open the preference file and create the Tencent
     * client, so it should outlive this object.
     */
    private Context context;
    public static boolean USER_LOGOUT = false;
    public static final String PREF_ARTICLE_SETTING = "pref_article_setting";
    public static final String KEY_TEXTSIZE = "textsize";
    public static final String FLAG_CLEAN_KEEP = "clean_keep";
    public static final String KEY_THEME_OLD = "theme";

    public static final String SHOW_SHARE_BTN = "showShareBtn";
    /**
     * Backing store for almost every getter below; all keys share one file, so key strings must
     * not clash across features.
     */
    private SharedPreferences sp;
    /**
     * One editor made in the constructor and reused by every setter; each setter calls commit()
     * itself, so writes are synchronous and any staged values left on the editor go out with the
     * next commit.
     */
    private SharedPreferences.Editor edit;

    public String AppIcon = "http://e.hiphotos.baidu.com/shitu/pic/item/4034970a304e251f61d16df8a086c9177f3e5388.jpg";
    //用户头像
    public String HeadIcon = "http://static.media-cdn.example/spider/do_not_delete/icon/0524miao90.png";

    private Tencent mTencent = null;
    public static boolean isExit = false;
    public static boolean redDotKeep;

    /**
     * Set to true again in the constructor; nothing in this class reads it.
     */
    public boolean isReceiveGiftPackage = true;
    /**
     * 用于存放截取的照片数据
     */
    public ArrayList<PhotoInfo> photoList;
    /**
     * The constructor creates these lists, so they start empty and are never null right after
     * construction.
     */
    public ArrayList<String> mPhotoPathList;
    public ArrayList<Subscription> mSearchResultList;
    public ArrayList<TopicItem> mTopicSearchResultList;

    /**
     * 广播监听
     */
    public static final String NEED_SHOW = "need_show";
    public static final String UPDATE_ACTION = "update_launcher_action";
    public static final String PINGBACK_BROADCAST_FINAL = "viva.reader.pingback_broadcast_final";
    public static final String INTERNEST_BROADCAST_FINAL = "viva.reader.internest_broadcast_final";
    public static final String MAG_BROADCAST_FINAL = "viva.reader.mag_broadcast_final";
    public static final String MINE_ITEM_BROADCAST_FINAL = "viva.reader.mine_item_broadcast_final";
    public static final String DISCOVER_BROADCAST_FINAL = "viva.reader.discover_broadcast_final";
    public static final String MINE_BROADCAST_FINAL = "viva.reader.mine_broadcast_final";//退出登录后更新mine界面
    public static final String THREE_VIEW_HEADER_BROADCAST_FINAL = "viva.reader.three_view_header_broadcast_final";
    public static final String LOGIN_CHANGED_BROADCAST_FINAL = "viva.reader.login_changed_action_final";

    /**
     * Public and not final, so any caller can change this map key at run time.
     */
    public static String selfMapKey = "self_media";
    /**
     * 非法正则，只适合粗略过滤
     */
    public static final String REQ = "^[a-z]|"
            + "[A-Z]|"
            + "[0-9]|"
            + "[\u2e80-\u9fff]|"
            + "…|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|"
            + "[（]|"
            + "[——]|"
            + "[）]|"
            + "[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";

    /**
     * intent跳转
     */
    public static final String FROM_WHERE = "from_where";
    public static final String FROM_ME = "from_me";
    /**
     * Request code callers pass when starting activities for a result; the number itself carries
     * no meaning here.
     */
    public static final int REQUEST_CODE = 12306;
    public static final int MYCOLLECTION_FRAGMENT = 1;
    public static final int SIGNE_FRAGMENT = 2;
    public static final int PROPERTYSHOP_FRAGMENT = 3;
    public static final int FEEDBACK_FRAGMENT = 4;
    public static final int SETTING_FRAGMENT = 5;
    public static final int FEEDBACK_FRAGMENT_ALL = 6;

    /**
     * 图片
     */
    public static final String PHOTO_LIST = "photo_list";
    public static final String CITY_CACHE_DATA="viva_city_cache_data";
    public  static  final  String CITY_ADD_IN_SYN="city_add_in_syn";
    public static final String USER_HEADER_CHANGED = "user_header_is_changed";
    public static final String MAX_PICK_COUNT = "max_pick_num";

    /**
     * These equal the values of View.VISIBLE and View.GONE, so they can be passed straight to
     * setVisibility.
     */
    public static final int VISIBLE = 0;
    public static final int GONE = 8;

    public int count = 0;
    public boolean isDownloaderPage = false;

    /**
     * 定义入口
     */
    public int toWhereIndexTag = -1;
    /**
     * Plain mutable flag shared through the app-wide instance; this class only stores it.
     */
    public boolean isTrade = false;

    /**
     * 入口的定义
     */
    public final static int FROM_OTHER = 1000;
    /**
     * Entry-source codes stored in toWhereIndexTag and similar fields; the IS_FROM_* values run 1
     * to 5, plus 10 for media and -1 for other.
     */
    public final static int FROM_HOT_MEDIA = 1001;
    public final static int IS_FROM_OTHER = -1;
    public final static int IS_TO_OTHER = -1;
    public final static int IS_FROM_INTERNEST = 1;
    public final static int IS_FROM_MAG = 2;
    public final static int IS_FROM_DISCOVER = 3;
    public final static int IS_FROM_TOPIC = 4;
    public final static int IS_FROM_COMMUNITY = 5;
    public final static int IS_MEDIA = 10;

    /**
     * 用于给me界面跳转
     */
    public boolean jumpDownInterest = false;
    public boolean jumpDownSelfMedia = false;
    /**
     * Both jump flags are always set and cleared together, so the me screen sees them as one
     * state.
     */
    public void setJumpTrue() {
        this.jumpDownInterest = true;
        this.jumpDownSelfMedia = true;
    }
    public void setJumpFalse() {
        this.jumpDownInterest = false;
        this.jumpDownSelfMedia = false;
    }

    /**
     * Server result codes for task rewards, kept negative so they cannot be mistaken for counts.
     */
    public static final int TASK_NOT_FINISH = -7204; // 任务未完成

    public static final int TASK_GET_REWARD_ERR = -7203; // 领取任务失败

    /**
     * 查询wx token
     */
    public static final int WX_CHECK_TOKEN_ERR = 404;
    public static final int WX_CHECK_TOKEN_OK = 200;
    /**
     * 通过code查询token
     */
    public static final int WX_GET_OPENID_FINISH = 13;
    public static final int WX_PARSE_USERINFO_FINISH = 11;
    public static final int WX_PARSE_USERINFO_ERRO = 12;
    public  static  final  int SLIDING_LAYOUT_EVENT_TAG = 1002;
    public  static  final  int SLIDING_LAYOUT_RESUME_EVENT_TAG = 1003;

    public static final String OPEN_FROM_PUSH = "content_open_from_push";
    public boolean isAdShare = false;
    public boolean isBackground = false;

    public int initSDKCount = 0;

    /**
     * 判断该版本是否第一次
     */
    public boolean isNotFirst(Context context){
        // Returns true only when the default preferences hold isFirst=false and the version code
        // stored under isShowguild is at least the current one. Example: current code 30, stored
        // 30 and isFirst=false gives true; a stored 29 gives false.
        SharedPreferences preferences = context.getSharedPreferences( "guild", context.MODE_PRIVATE);
        boolean isFirst = true;
        if (VivaApplication.getVersionCode(context) > preferences.getInt("isShowguild", 0)) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        return (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirst", true)) && !isFirst ;
    }
    /**
     * Set elsewhere; updateLogic reads it from the app-wide instance, not this object, to avoid
     * opening the update screen twice.
     */
    public boolean showUpdate = false;
    /**
     * Returns true only when it starts UpdateActivity. It returns false while that screen is open,
     * when the user has no update info or the info says no update, when a type-0 prompt has
     * already been counted more than twice, or when the data type is neither 1 nor 2.
     */
    public boolean updateLogic(Context context ){
        if(UpdateActivity.isShowing){
            return false;
        }
        UpdateInfoModel updateInfo = VivaApplication.getUser(context).getUpdateInfoModel();
        if(updateInfo == null || updateInfo.isUpd()==false){
            return  false;
        }

        // Type 0 prompts are limited by a per-version count in their own preference file.
        if(updateInfo.getType() == 0){
            SharedPreferences sp = context.getSharedPreferences("update_preference", 8);
            // A missing key means a new version; clearing the file drops the counts of older
            // versions, so only the current version's count is kept.
            if(!sp.contains(updateInfo.getVersion())){
                sp.edit().clear().commit();
            }
            int showtime=0;
            showtime=sp.getInt(updateInfo.getVersion(), 0);
            // Counts 0 to 2 still allow the prompt, so a stored 3 or more stops it here.
            if(showtime>2){
                return false;
            }
        }
        if(updateInfo.getDataType() ==2 || updateInfo.getDataType() ==1){
            // Reads the flag on VivaApplication.config rather than this.showUpdate, so the check
            // is tied to the shared instance.
            if(VivaApplication.config.showUpdate){
                return  false;
            }

            // The model travels as a Serializable under "updatemodel", and from_me=false tells the
            // screen it was not opened from the me page.
            Intent intent = new Intent(context, UpdateActivity.class);
            intent.putExtra("from_me",false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("updatemodel", updateInfo);
            intent.putExtras(bundle);
            context.startActivity(intent);


            return  true;

        }
        return false;

    }

    /**
     * Boolean objects, not primitives, so unboxing them would fail if a caller set them to null.
     */
    public Boolean isFromMaszineShow = true;
    public Boolean isFeedLive4GShow = true;

    /**
     * File names that saveLoginInfo2File and deleteFile take as their fileName argument.
     */
    public String fileNameServer = "subInfo.txt";
    /**
     * 记录从本地服务器读取文件
     */
    public String fileNameDB = "subInfoDB.txt";

    /**
     * 记录微信登录url包含errCode的情况
     */
    public String fileNameWX_err = "WX_err.txt";
    /**
     * 记录微信登录url包含code的情况
     */
    public String fileNameWX_ok = "WX_ok.txt";
    /**
     * 记录微信登录url包含code的情况
     */
    public String fileNameWX_finish = "WX_finish.txt";

    /**
     * Log file name for failures while parsing WeChat user info.
     */
    public String fileNameWX_parse_err = "WX_finish_parse_err.txt";

    /**
     * 进度提示框
     */
    Dialog_Progress.Builder dialog;
    /**
     * Holds share data between screens; this class never reads it.
     */
    public ShareModel shareModel;
    public String mSearchKeyWord;

    /**
     * Static, so the flag is shared by every Config instance and resets only when the process
     * restarts.
     */
    public static boolean isFromShare = false;

    public static final int CONNECT_ERR_404 = 404;
    public static final int CONNECT_OK = 200;

    public static final String INTERNEST_KEY = "internest_key";
    public static final String MAG_KEY = "mag_broadcast_key";
    public static final String DISCOVER_KEY = "discover_key";

    public static final String MINE_KEY = "mine_key";

    public static final String isNeedShow = "isNeedShowThreeViewRedPoint";
    /**
     * 255 shifted left by 8 is 65280, which keeps this tag apart from the small message codes
     * above.
     */
    public  static  final  int CLICK_ME_ITEM = 255 << 8;


    /**
     * Created lazily by getMagzineContent, so read it through that method rather than directly.
     */
    public MagzineContent magzineContent;

    public boolean isFromH5Link = false;

    /**
     * Opens the preference file, creates the single editor every setter reuses, and fills the list
     * fields with empty lists.
     */
    public Config(Context context) {
        this.context = context;
        sp = this.context.getSharedPreferences("save_red_point_or_others_config", this.context.MODE_PRIVATE);
        edit = sp.edit();
        isReceiveGiftPackage = true;
        photoList = new ArrayList<PhotoInfo>();
        mPhotoPathList = new ArrayList<String>();
        mSearchResultList = new ArrayList<Subscription>();
        mTopicSearchResultList = new ArrayList<TopicItem>();

        // headDataShow already starts as true; this repeats it for each new instance.
        headDataShow = true;

    }

    /**
     * Despite the name, this returns the time stored by setErrorBackCount, or 0 if none was saved.
     */
    public long  getErrorBackCount() {
        return  sp.getLong("error_back_to_server_count" , 0);
    }

    /**
     * 存储轮询错误之后回到前台的时间
     * @param time
     */
    public void  setErrorBackCount(long time) {
        edit.putLong("error_back_to_server_count" , time);
        edit.commit();
    }

    /**
     * 获取宽
     *
     * @return
     */
    public int getWidth() {
        // Returns 0 until setWidth has stored a positive value; the height, density and densityDpi
        // getters below work the same way.
        return sp.getInt("window_width", 0);
    }

    /**
     * 设置宽
     *
     * @param width
     */
    public void setWidth(int width) {
        // Zero or negative widths are ignored, so a bad measurement cannot overwrite a good saved
        // value.
        if (width > 0) {
            edit.putInt("window_width", width);
            edit.commit();
        }
    }

    /**
     * 获取高度
     *
     * @return
     */
    public int getHeight() {
        return sp.getInt("window_height", 0);
    }

    /**
     * 设置高度
     *
     * @param height
     */
    public void setHeight(int height) {
        if (height > 0) {
            edit.putInt("window_height", height);
            edit.commit();
        }
    }

    //管理是否点击了管理界面三个图标
    private HashMap<Integer, Boolean> mem = new HashMap<Integer, Boolean>();

    /**
     * Empties the in-memory click map; afterwards getAllMemKey returns false for every position.
     */
    public void clearMap() {
        if (mem != null) {
            Iterator iter = mem.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer key = (Integer) entry.getKey();
                mem.put(key, false);
            }
            mem.clear();
        }
    }

    /**
     * Only in memory, so these click flags are lost when the process ends.
     */
    public void setMemKey(int pos, boolean isClick) {
        mem.put(pos, isClick);
    }

    /**
     * A position that was never set reads as false, not null.
     */
    public boolean getAllMemKey(int pos) {
        return mem.containsKey(pos) ? mem.get(pos) : false;
    }


    /**
     * 设置密度
     *
     * @param density
     */
    public void setDensity(float density) {
        // Ignores non-positive values, like setWidth and setHeight.
        if (density > 0) {
            edit.putFloat("window_density", density);
            edit.commit();
        }
    }

    /**
     * 获取密度
     *
     * @return
     */
    public float getDensity() {
        return sp.getFloat("window_density", 0);
    }

    /**
     * 设置像素
     *
     * @param densityDpi
     */
    public void setDensityDpi(int densityDpi) {
        if (densityDpi > 0) {
            edit.putInt("window_densityDpi", densityDpi);
            edit.commit();
        }
    }

    /**
     * 获取像素
     *
     * @return
     */
    public int getDensityDpi() {
        return sp.getInt("window_densityDpi", 0);
    }


    /**
     * 初始化qq登录
     */
    public Tencent getTencent() {
        // Created on the first call and cached, so every later caller gets the same client bound
        // to the constructor's context.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        return mTencent;
    }

    /**
     * 设置me界面列表数据
     *
     * @param msg
     */
    public void setMeLayoutItemArr(String msg) {
        edit.putString("me_layout_item_array", msg);
        edit.commit();
    }

    /**
     * 获取me列表数据
     *
     * @return
     */
    public String getMeLayoutItemArr() {
        return sp.getString("me_layout_item_array", "");
    }


    /**
     * 微信 tokend
     *
     * @param msg
     */
    public void setWxAccessToken(String msg) {
        // Empty tokens are ignored, so an empty result cannot erase a stored token; setWxOpenId
        // uses the same guard.
        if (!TextUtils.isEmpty(msg)) {
            edit.putString("wx_access_token", msg);
            edit.commit();
        }
    }

    /**
     * 获取微信的token
     *
     * @return
     */
    public String getWxAccessToken() {
        return sp.getString("wx_access_token", "");
    }

    /**
     * 设置微信唯一标识
     *
     * @param s
     */
    public void setWxOpenId(String s) {
        if (!TextUtils.isEmpty(s)) {
            edit.putString("wx_openid", s);
            edit.commit();
        }
    }

    /**
     * 获取微信唯一标识
     *
     * @return
     */
    public String getWxOpenId() {
        return sp.getString("wx_openid", "");
    }

    /**
     * 设置用户领取礼包的状态
     */
    public void setGiftState() {
        edit.putBoolean("client_is_get_gift", true);
        edit.commit();
    }

    public boolean getGiftState() {
        return sp.getBoolean("client_is_get_gift", false);
    }
    /**
     * 保存的字体大小和存储新的存储字体大小共存
     */
    public static final String APP_SHARED_MERGE_TEXT_SIZE_COUNT = "app_shared_merge_text_size_count";
    /**
     * The first call copies the font size from the old article-settings file (default
     * TEXTSIZE_LARGE, 2) into this file and sets the merge marker, so later calls read only this
     * file. Example: an old value of 3 is returned and stored, and the next call gets 3 from
     * getFontSize.
     */
    public int getDefaultFontSize(Context context) {
        int fontSize = 2;//默认字号
        // A marker of 0 means the merge has not happened yet.
        if(sp.getInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT,0) == 0){
            try {
                // This local preference object hides the sp field inside the try block, so the
                // read comes from the old file.
                SharedPreferences sp = context.getSharedPreferences(PREF_ARTICLE_SETTING, Context.MODE_PRIVATE);
                fontSize = sp.getInt(KEY_TEXTSIZE, TEXTSIZE_LARGE);
            } catch (Exception e) {
                Log.w("config", e.getMessage());
            }
            // Storing the value also sets the merge marker through setFontSize, so the old file is
            // read only once.
            setFontSize(fontSize);//合并后先往sp中存一次值
            return fontSize ;
        }else{
            return getFontSize();
        }
    }
    /**
     * Every write sets the merge marker first, so a size set before any read also stops the
     * old-file copy.
     */
    public void setFontSize(int fontSize) {
        setMergeTextSizeCount();
        edit.putInt(KEY_TEXTSIZE,fontSize).commit();
    }
    /**
     * Private; callers go through getDefaultFontSize so the one-time merge always runs first.
     */
    private int getFontSize() {
        return sp.getInt(KEY_TEXTSIZE ,TEXTSIZE_LARGE);
    }

    /**
     *
     * APP_SHARED_MERGE_TEXT_SIZE_COUNT大于0代表进行过存储操作，直接取sp.getInt（KEY_TEXTSIZE,value） ,否则执行保存新sp中字符
     */
    private void setMergeTextSizeCount(){
        edit.putInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT, 1).commit();
    }
    /**
     * Font-size values stored under KEY_TEXTSIZE; 2 is both the default and the value used before
     * any merge.
     */
    public static final int TEXTSIZE_SMALL = 1;
    public static final int TEXTSIZE_LARGE = 2;
    public static final int TEXTSIZE_HUGE = 3;


    /**
     * A second group of size codes; nothing in this class maps them onto the 1 to 3 values above.
     */
    public static final int TEXTSIZE_SURPASS = 8;
    public static final int TEXTSIZE_VERY = 7;
    public static final int TEXTSIZE_MEDIUM = 9;

    /**
     * 判断是否是夜间模式
     *
     * @return
     */
    public static final String APP_SHARED_MERGE_THEME_COUNT = "app_shared_merge_theme_count";//保存主题合并时的数字
    /**
     * Same one-time merge as getDefaultFontSize: while the theme marker is 0 it reads the old file
     * (default day mode), stores the value with setNightMode and returns it; after that it reads
     * this file.
     */
    public boolean isNightMode() {
        boolean nightMode = false;
        // A marker of 0 means the theme has not yet been copied from the old file.
        if(sp.getInt(APP_SHARED_MERGE_THEME_COUNT , 0) == 0){
            try {
                SharedPreferences sp = context.getSharedPreferences(PREF_ARTICLE_SETTING, Context.MODE_PRIVATE);
                nightMode = sp.getBoolean(KEY_THEME_OLD, false);
            } catch (Exception e) {
                Log.w("config", e.getMessage());
            }
            // Saving here sets the theme marker, so the next call takes the isNightModeNew branch.
            setNightMode(nightMode);//合并后先往sp种存一次值
            return nightMode ;
        }else{
            return isNightModeNew() ;
        }
    }
    //在sp中记录主题已合并
    private void setMergeThemeCount(){
        edit.putInt(APP_SHARED_MERGE_THEME_COUNT, 1).commit();
    }
    /**
     * Uses the same key name as the old file, but reads this class's own file.
     */
    private  boolean isNightModeNew(){
        return sp.getBoolean(KEY_THEME_OLD, false);
    }
    /**
     * 主题，现在两种
     *
     * @param nightMode
     */
    public void setNightMode(boolean nightMode) {
        setMergeThemeCount() ;
        edit.putBoolean(KEY_THEME_OLD, nightMode);
        edit.commit();
    }

    //记录点击了哪一个tab 0-内购，1-市场，2-发现，3-我的
    public void setTabIsNeedShow(String key , boolean isShow) {
        edit.putBoolean(key, isShow);
        edit.commit();
    }

    public boolean getTabIsNeedShow(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Maps tab positions 0 to 3 onto their red-dot keys; any other position writes nothing.
     */
    public void saveTabState(int position, boolean isShow) {
        if (position == 0) {//内购
            setTabIsNeedShow(INTERNEST_KEY, isShow);
        } else if (position == 1) {//市场
            setTabIsNeedShow(MAG_KEY, isShow);
        } else if (position == 2) {//发现
            setTabIsNeedShow(DISCOVER_KEY, isShow);
        } else if (position == 3) {//我的
            setTabIsNeedShow(MINE_KEY, isShow);
        }
    }

    /**
     * Keys the promotion text by user id followed by "popularize"; returns false and stores
     * nothing when the user has no promotion text.
     */
    public boolean saveMeItemState(UserInfoModel userinfo) {
        if (!TextUtils.isEmpty(userinfo.getPopularize())) {
            String uniqueId = userinfo.getId() + "";
            edit.putString(uniqueId + "popularize", userinfo.getPopularize());
            edit.commit();
            return true;
        }
        return false;
    }

    public String getMeItemState(UserInfoModel userinfo) {
        String uniqueId = userinfo.getId() + "";
        return sp.getString(uniqueId + "popularize", "");
    }

    /**
     * Only passes on getNeedShow, so it reads the flag for whichever user is logged in now.
     */
    public boolean mathMeTabRedPointNeedShow() {
        if (getNeedShow()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes only when the user has promotion text, so a user without it keeps the default false
     * from getNeedShow.
     */
    public void setNeedShow(UserInfoModel userinfo, boolean needShow) {
        if (!TextUtils.isEmpty(userinfo.getPopularize())) {
            String uniqueId = userinfo.getId() + "";
            edit.putBoolean(uniqueId + "needShow", needShow);
            edit.commit();
        }
    }

    /**
     * Looks up the current user through the DAO and reads the flag keyed by that user's id plus
     * "needShow"; it assumes the DAO returns a user.
     */
    public boolean getNeedShow() {
        UserInfoModel userinfo = DAOFactory.getUserDAO().getUser(Login
                .getLoginId(VivaApplication.getAppContext()));
        return sp.getBoolean(userinfo.getId() + "needShow", false);
    }

    /**
     * 保存用户类型
     */
    public void setUserType(int type) {
        edit.putInt("userinfo_type", type);
        edit.commit();
    }

    /**
     * Defaults to 0 when setUserType has never been called.
     */
    public int getUserType() {
        return sp.getInt("userinfo_type", 0);
    }



    /**
     * 保存最后一次登录的id
     *
     * @param id
     */
    public void setPreLoginId(int id) {
        // Stores the int id as a long, so reading it back needs getPreLoginId, not getInt.
        edit.putLong("pre_login_id", id);
        edit.commit();
    }

    public long getPreLoginId() {
        return sp.getLong("pre_login_id", 0);
    }

    /**
     * 获取当前登录用户的头像
     */
    public void loadHeadIcon(Context context, ImageView v) {

        // With no context there is nothing to query through, so nothing is loaded.
        if (context == null) {
            return;
        }

        MeUserInfo model = new MeUserInfo();
        Cursor cursor = null;
        try {

            // Gets the avatar URL from the user provider row whose user_id equals the current
            // login id; if the query fails or finds no row, the URL stays unset.
            long loginId = Login.getLoginId(VivaApplication.getAppContext());
            String mMeProfitFliter = "user_id =?";
            cursor = context.getContentResolver().query(VivaDBContract.USER_URI, null, mMeProfitFliter, new String[]{"" + loginId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                model.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // With no target view the image goes into a new ImageView that is never attached anywhere,
        // and only when a URL exists.
        if (v == null) {
            Bundle options = new Bundle();
            options.putBoolean("round", true);
            if(TextUtils.isEmpty(model.mImgUrl))return;
            VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), new ImageView(context), model.mImgUrl, R.drawable.me_default_img_unlogin, true, 0, options);
        } else {
            UserInfoModel mUserInfoModel = DAOFactory.getUserDAO().getUser(Login
                    .getLoginId(context));
            // User types above 1 count as logged in here, while isLogin only accepts types 2 to 5.
            if (mUserInfoModel != null && mUserInfoModel.getUser_type() > 1) {
                if(TextUtils.isEmpty(model.mImgUrl)){
                    v.setImageResource(R.drawable.me_default_img_login);
                    return;
                }
                Bundle options = new Bundle();
                options.putBoolean("round", true);
                VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), v, model.mImgUrl, R.drawable.me_default_img_login, true, 0, options);
            } else {
                //注销会走这里
                v.setImageResource(R.drawable.me_default_img_unlogin);
            }
        }
    }

    /**
     * Reports a login only for user types 2, 3, 4 or 5; a missing user or any other type gives
     * false.
     */
    public boolean isLogin() {
        UserInfoModel mUserInfoModel = DAOFactory.getUserDAO().getUser(Login
                .getLoginId(VivaApplication.getAppContext()));
        if (mUserInfoModel == null) {
            return false;
        }
        int userType = mUserInfoModel.getUser_type();

        if (userType == 2 || userType == 3 || userType== 4 || userType== 5) {
            return true;
        }
        return false;
    }

    /**
     * 获取list header的高度
     *
     * @return
     */
    public int getListHeaderHeight() {
        // Uses the height saved on the shared VivaApplication.config instance, so it returns 0
        // until a positive height has been stored there.
        double headerHeight = VivaApplication.config.getHeight() ;

        // The header is 35.3% of the screen height, rounded. Example: 1920 × 0.353 = 677.76, which
        // gives 678.
        return (int) Math.round(headerHeight * 0.353) ;
    }

    /**
     * 为fragtment热点推荐设置listview头部高度
     *
     * @param v
     */
    public void setLayoutParams(RelativeLayout v) {
        // FrameLayout params, so the view's parent must be a FrameLayout for these params to
        // apply.
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getListHeaderHeight());
        v.setLayoutParams(mLayoutParams);
    }

    /**
     * 用于相关交互界面
     *
     * @param v
     */
    public void setNullLayoutHeight(View v) {
        // AbsListView params, so this fits views used as list headers or rows.
        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getListHeaderHeight());
        v.setLayoutParams(mLayoutParams);
    }

    /**
     * 评论条目的红点
     *
     * @return
     */
    public static final String COMMUNITY_NOTIFY = "community_notify";

    public void setCommunityRedState(boolean mState) {
        edit.putBoolean("community_red_point_state", mState);
        edit.commit();
    }

    /**
     * Defaults to true, so the community red dot shows until something stores false.
     */
    public boolean getCommunityRedState() {
        return sp.getBoolean("community_red_point_state", true);
    }

    /**
     * 现居地
     */
    private final String CURRENT_CITY_NAME = "current_city_name";

    /**
     * Empty city names are ignored, so a failed location lookup keeps the last saved city.
     */
    public void setCurrentCity(String mCity) {
        if (!TextUtils.isEmpty(mCity)) {
            edit.putString(CURRENT_CITY_NAME, mCity).commit();
        }
    }

    public String getCurrentCity() {
        return sp.getString(CURRENT_CITY_NAME, "");
    }

    /**
     * 按specialIndex升序排序
     *
     * @param mSubList
     */
    public void sort(ArrayList<Subscription> mSubList) {
        // Sorts the given list in place, smallest specialIndex first; Collections.sort is stable,
        // so equal indexes keep their order.
        Collections.sort(mSubList, new MyCompair());
    }

    /**
     * 实现Comparator,并覆盖Comparator中的compare方法
     */
    class MyCompair implements Comparator {
        /**
         * Raw Comparator; any element that is not a Subscription will throw ClassCastException
         * here.
         */
        @Override
        public int compare(Object o1, Object o2) {
            // A null element compares equal to everything instead of throwing.
            if (o1 == null || o2 == null) {
                return 0;
            }
            Subscription s1 = (Subscription) o1;
            Subscription s2 = (Subscription) o2;
            if (s1 == null || s2 == null) {
                return 0;
            }
            // Compares rather than subtracts, so large or negative indexes cannot overflow.
            // Example: 3 against 5 gives -1.
            int result = s1.getSpecialIndex() > s2.getSpecialIndex() ? 1 : (s1.getSpecialIndex() < s2.getSpecialIndex() ? -1 : 0);
            return result;
        }

    }

    /**
     * 应用是否在前台启动
     *
     * @param mContext
     */
    public boolean isAppRunning(Context mContext) {

        // Checks up to 100 running tasks for one whose top and base activity both belong to this
        // package and that holds more than one activity.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            //如果包含viva，就返回true
            if (info.topActivity.getPackageName().equals("viva.reader") && info.baseActivity.getPackageName().equals("viva.reader") && info.numActivities > 1)
                return true;
        }
        return false;

    }

    //删除文件
    public void deleteFile(String fileName) throws IOException{
        // Builds the same external-storage path that saveLoginInfo2File writes to, then deletes
        // the named file there.
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard, "viva5/liuhao");
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.createNewFile();
        }
        file.delete();
    }

    //写入文件
    public String saveLoginInfo2File(String msg, String fileName) {
        try {
            // 获得sdcard文件夹
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The directory is created on demand, so the first write works on a fresh device.
                File sdCard = Environment.getExternalStorageDirectory();

                File dir = new File(sdCard, "viva5/liuhao");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 打开或创建文件
                File file = new File(dir, fileName);
                if (file.exists()) {
                    file.createNewFile();
                }
                // Millisecond timestamp so that entries written close together can still be told
                // apart.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis()));
                String message = null;
                String s1 = "\n\n\n\n\n";
                // Five blank lines, then the time, then the message, so entries stand apart in the
                // log.
                message = s1 + time + "\n" + msg;
                // Append mode, so every call adds to the file instead of replacing it.
                FileOutputStream outputStream = new FileOutputStream(file, true);
                try {
                    outputStream.write(message.getBytes());
                } finally {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returns null on every path; callers learn nothing about success from the result.
        return null;
    }

    public MagzineContent getMagzineContent() {
        // Lazily creates an empty content object, so callers never get null here.
        if (magzineContent == null) {
            magzineContent = new MagzineContent();
        }
        return magzineContent;
    }

    public void setWXCode(String s) {
        if(TextUtils.isEmpty(s)) return;
        edit.putString("wx_app_code", s);
        edit.commit();
    }

    public String getWXCode() {
        // Falls back to the login activity's WX_CODE constant when no code has been saved; empty
        // codes are never stored.
        return sp.getString("wx_app_code", UserLoginActivityNew.WX_CODE);
    }

    /**
     * Static helper that passes the object straight to XmlUtil.
     */
    public static String toXml(MagzineContent mod) {
        return XmlUtil.toXml(mod);
    }

    public void setLastTime(long mTime) {
        // A zero time is ignored, so getLastTime only returns 0 when nothing was ever stored.
        if (mTime == 0) return;
        edit.putLong("pull_server_save_last_time", mTime);
        edit.commit();
    }

    public long getLastTime() {
        return sp.getLong("pull_server_save_last_time", 0);
    }
    /**
     * 抽象消息类处理
     */
    private int sysMsgCount = 0;
    /**
     * Message counts live only in memory and are set by callers after each fetch.
     */
    private int communityMsgCount = 0;
    private int topicMsgCount = 0;

    public void setSysMsgCount(int count) {
        this.sysMsgCount = count;
    }

    public void setCommunityMsgCount(int count) {
        this.communityMsgCount = count;
    }

    public void setTopicMsgCount(int count) {
        this.topicMsgCount = count;
    }

    public int getSysMsgCount() {
        return this.sysMsgCount;
    }

    public int getCommunityMsgCount() {
        return this.communityMsgCount;
    }

    public int getTopicMsgCount() {
        return this.topicMsgCount;
    }

    /***
     * 三级页面显示显示与消失状态
     */
    private boolean headDataShow = true;
    public void setHeadDotState(boolean state) {
        headDataShow = state ;
    }

    public boolean getHeadDotState() {
        return headDataShow;
    }
    /**
     * True when any of the three counts is above zero; negative counts are treated like zero.
     */
    public boolean isShowRedPoint() {
        if (sysMsgCount > 0 || communityMsgCount > 0 || topicMsgCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断三级页面是否适配的手机
     */
    public Map<String, String> infos = new HashMap<String, String>();
    /**
     * The Build field names collectDeviceInfo copies and devicesNeedRecevierTouchEvent checks, in
     * the same order.
     */
    private String[] devicesInfo = new String[]{"BRAND", "MANUFACTURER", "PRODUCT", "DEVICE"};

    public void collectDeviceInfo() {
        // Walks Build's declared fields by reflection; a field that cannot be read is logged and
        // skipped, so the map may hold fewer than four entries.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (!TextUtils.isEmpty(field.getName())) {
                    if (field.getName().equals(devicesInfo[0]) || field.getName().equals(devicesInfo[1]) || field.getName().equals(devicesInfo[2]) || field.getName().equals(devicesInfo[3])) {
                        // Static fields, so get(null) reads them without an instance.
                        infos.put(field.getName(), "" + field.get(null).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 判断当前设备是否需要接收触摸事件
     *
     * @return
     */
    private final String DEVICES = "Sony";

    /**
     * Returns true when any collected Build value exactly equals DEVICES; the match is case
     * sensitive.
     */
    public boolean devicesNeedRecevierTouchEvent() {
        if (infos != null) {
            // collectDeviceInfo must run first; until then the map is empty and the answer is
            // false.
            if (infos.isEmpty()) {
                return false;
            }
            for (int index = 0; index < devicesInfo.length; index++) {
                String key = devicesInfo[index];
                if (infos.containsKey(key)) {
                    String des = infos.get(key);
                    if (!TextUtils.isEmpty(des)) {
                        if (des.equals(DEVICES)) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * Handler message codes; 175 and 250 are plain numbers used to tell messages apart.
     */
    public static final int HIDE_MINE_RED_POINT = 175;

    /**
     * 展示
     */
    public static final int SHOW_PROGRESS = 250;

    /**
     * Only one progress dialog exists at a time: the old one is dismissed before the new one is
     * built, and the builder is kept so dismissDialogP can close it.
     */
    public void showDialogP(int stringId, Context context) {
        //如果dialog存在就将其dismiss
        if (dialog != null) {
            dialog.dismiss();
        }
        // With no context the application context is used, and then show() may throw; the try
        // below catches that.
        if (context == null) {
            context = VivaApplication.getInstance().getApplicationContext();
        }

        // Showing a dialog on a finishing activity would fail, so this returns early; the old
        // dialog has already been dismissed by then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        dialog = new Dialog_Progress.Builder(context);
        dialog.setMessage(VivaApplication.getAppContext().getString(stringId));
        // Errors from show() are only printed, so the caller is never told whether the dialog
        // appeared.
        try {
            dialog.create().show();
        }catch (Exception  e) {
            e.printStackTrace ();
        }
    }

    /**
     * Same steps as the string-resource overload, but the message text is passed in directly.
     */
    public void showDialogP(String msg, Context context) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (context == null) {
            context = VivaApplication.getInstance().getApplicationContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog_Progress.Builder(context);
        dialog.setMessage(msg);
        try {
            dialog.create().show();
        }catch (Exception  e) {
            e.printStackTrace ();
        }
    }

    /**
     * Dismisses the last dialog but keeps the builder, so a later showDialogP call dismisses it a
     * second time before building a new one.
     */
    public void dismissDialogP() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
