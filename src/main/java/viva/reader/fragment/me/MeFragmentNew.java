/*
 * Drives the personal-center screen. On creation it inflates the layout, builds the tile row from
 * SourceData and paints cached profile fields from the user content provider into a MeUserInfo. It
 * then calls onResume, which reloads the user row, runs the login-type branch and starts either a
 * full profile request or a lighter coins-and-experience request. Network callbacks write results
 * back to the provider and post resetUserInfo to the main looper, which re-reads the row and
 * redraws counters, headwear and the experience ring. Avatar changes run pick, crop, decode and
 * rotate, then multipart upload; nickname changes run from a dialog to a GET request.
 */
package viva.reader.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrowsingHistoryActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.MeActivityNew;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.MeLayoutNewAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.SourceData;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.ToastUtils;

/**
 * Implements OnClickListener so one onClick switch serves the header, sign-in, reminder, download,
 * collection, history, theme toggle and settings views registered in init.
 */
public class MeFragmentNew extends BaseFragment implements OnClickListener {
    /**
     * Also handed to DownloadActivity as the caller tag and used as the log tag.
     */
    public static String TAG = "viva.reader.fragment.me.MeFragmentNew";
    LinearLayout signLayout;
    LinearLayout collection;
    LinearLayout historyLayout;
    ToggleButton changeThem;
    TextView meGoldNum;
    TextView meSignNum;
    ImageView userReminds;
    ImageView user_header;
    TextView user_name;
    CircleProgressBar user_experience;
    CircleProgressBar user_inner_circle;
    LinearLayout setting;
    ImageView miter_upper;
    ImageView miter_middle;
    LinearLayout meAniGold;
    LinearLayout meAniExp;

    private View layout;
    MeLayoutNewAdapter adapter;
    /**
     * Row of the logged-in user from the user DAO. It is reloaded in init, onResume and getUrl,
     * and its user_type selects the login branch; types 2 to 5 count as logged in (see isLogin).
     */
    UserInfoModel userInfo;
    /**
     * Set when a tile click is accepted and cleared by tExit 500 ms later, so clicks in between
     * are dropped by the handler.
     */
    boolean isClicked = false;
    /**
     * Timer created in onCreateView and cancelled in onDestroy; its single background thread runs
     * the task that clears isClicked.
     */
    Timer tExit = null;

    /**
     * Created on the thread that builds the fragment, so its messages and posted Runnables run on
     * that thread's looper. Message 175 rebuilds the tile row and message 0xff00 forwards a tile
     * click carrying its SourceDataBean.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 175) {
                // Message 175 rebuilds the tiles only once init has found the container.
                if (itemsViewContainer != null) {
                    initMeItemsView();
                }
            } else if (msg.what == 0xff00 && !isClicked) {
                // 500ms 内忽略重复点击
                isClicked = true;
                // The reset runs on the Timer thread, not the looper. Example: a tap at 0 ms is
                // handled, a second tap at 300 ms is ignored, and a tap at 600 ms is handled
                // again.
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 500);
                SourceDataBean itemData = (SourceDataBean) msg.obj;
                // The handler, activity and fragment manager are handed to SourceData, which
                // decides what each tile opens.
                data.ItemClickedRep(handler, getActivity(), itemData, getFragmentManager());
            }
        }
    };

    /**
     * Row that holds one inflated view per tile; initMeItemsView clears and refills it.
     */
    LinearLayout itemsViewContainer;
    /**
     * Tile list and click dispatcher; its entries drive both the rendered tiles and
     * ItemClickedRep.
     */
    SourceData data;
    /**
     * First child of the tile container, captured once in init.
     */
    View view;
    /**
     * Night-mode colors used only by the nickname dialog; nightNicknameBG also colors the prompt
     * dialog title.
     */
    private static final String nightTextColor = "#f7f7f7";
    private static final String nightNicknameBG = "#444444";
    private static final String nightBtnBG = "#4e4e4e";

    /**
     * Badge on the tile whose id is 6. It is assigned while building tiles and toggled again by
     * RefreshReceiver.
     */
    private ImageView redImageView;

    private Context mAppContext;
    /**
     * Shared profile state filled from the provider, from parsed JSON and from the coins request.
     * Every UI refresh reads from it, and onCreateView replaces it with a new instance.
     */
    private MeUserInfo mMeInfo;
    /**
     * Static flag consumed by onResume. When set, the next resume makes the full profile request
     * instead of getExpGold and clears it. init sets it, and so do the login redirects in onClick.
     */
    public static boolean isGetUserInfo=false;

    /**
     * Static, so the visitor-limit prompt shows at most once per process, across fragment
     * instances.
     */
    private static boolean isShowVisitorPrompt = true;
    /**
     * Static experience value from before the latest refresh. infoAnimation runs the ring
     * animation only when it differs from the current experience.
     */
    private static int mOldExp = 0;

    private Tencent mTencent;
    private Dialog mPromptDialog, mNameDialog;
    private EditText mNameEdit;

    /**
     * Divided by 6 to give the pivot of the tile press animation, and logged in init.
     */
    int width;

    /**
     * Action RefreshReceiver listens for. Any received intent carrying ME_REFRESH_ALL = 1 triggers
     * getUserInfo.
     */
    public static final String ME_REFRESH_ACTION = "me_refresh_action";
    public static final String ME_REFRESH_ALL = "me_refresh_all";

    /**
     * Registered on the host activity in onCreateView. onDestroyView unregisters it and nulls it,
     * so a later destroy does not unregister it twice.
     */
    private RefreshReceiver mReceiver;
    
    /**
     * Host cast in onCreateView; the network callbacks show their error tips through it.
     */
    private MeActivityNew meActivity;

    /**
     * Null when the host activity does not implement the listener; checkedChanged then only clears
     * the setting-fragment flag.
     */
    private ArticleSettingFragment.OnThemeChangedListener mOnThemeChangedListener;

    /**
     * Snapshot of night mode taken in init; the theme toggle branch in onClick reads it to decide
     * which way to switch.
     */
    private boolean isNightModel;

    private final int VIBRATE_DURATION = 500;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A failed cast leaves the listener null instead of crashing attach, so the fragment also
        // works in hosts without theme support.
        try{
            mOnThemeChangedListener = (ArticleSettingFragment.OnThemeChangedListener) activity;
        }catch(ClassCastException e){
            mOnThemeChangedListener = null;
        }
    }

    /**
     * Resolves the display name: the provider's nickname column wins, else defaultName. The UI
     * work is posted to the handler. If the user model says a gift pack is pending, that branch
     * only clears the flag locally and in the provider, stamps the update time, calls
     * AskDoctorNativeModule.sendUserInfo and sets the gift state, without touching the avatar or
     * name. Otherwise the avatar is loaded from mMeInfo.mImgUrl, not from the image argument.
     */
    private void hideLoginWarnImag(final String image, final Bundle bundle, final String defaultName) {
        Cursor cursor =null;
        String nickname=null;

        try {
            // The login id is turned into a string for the selection argument. A missing row or a
            // query failure leaves nickname null.
            String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",new String[]{userId}, null);
            if(null!=cursor&&cursor.moveToFirst()){
                nickname=cursor.getString(cursor.getColumnIndex("nickname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null!=cursor) {
                cursor.close();
            }
        }
        // Example: a null nickname column with defaultName taken from user_name shows the
        // user_name; a stored nickname always takes precedence.
        final String name=nickname==null? defaultName :nickname;

        // Posting defers the UI update until after the current message, so it runs after the
        // caller returns.
        handler.post(new Runnable() {
            public void run() {
                if(userInfo.isHasGiftPacks()){
                    userInfo.setHasGiftPacks(false);
                    String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
                    ContentValues values=new ContentValues();
                    // Stored as the string "0" in is_receive_gift for this user's row only.
                    values.put("is_receive_gift","0");
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI,values,"user_id =?",new String[]{userId});
                    SharedPreferencesUtil.setUserInfoUpdateTime(getActivity());
                    AskDoctorNativeModule.sendUserInfo();
                    VivaApplication.config.setGiftState();
                }else{
                    isLoggedIn(image, bundle, name);
                }
            }

            public void isLoggedIn(String s, Bundle bundle, String s1) {
                loadHeadIcon(mMeInfo.mImgUrl,bundle);
                setName(s1);
            }
        });
    }

    /**
     * Re-reads the current user's row into mMeInfo (avatar URL, coins, experience, signed days),
     * then redraws the header, name, counters and ring. resetUserInfo calls it first, so every
     * refresh starts from the provider's values.
     */
    private void hideGift() {
        Cursor cursor =null;

        String nickname=null;
        String name=null;
        try {
            String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{userId}, null);
            if(null!=cursor&&cursor.moveToFirst()){
                nickname=cursor.getString(cursor.getColumnIndex("nickname"));
                mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
                name=cursor.getString(cursor.getColumnIndex("user_name"));
                mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
                mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
                // sig_days is read as a string and parsed, and null maps to 0. A non-numeric value
                // throws and is caught below, keeping the fields already set.
                String signedDays=cursor.getString(cursor.getColumnIndex("sig_days"));
                if(null!=signedDays){
                    mMeInfo.mSignin=Integer.parseInt(signedDays);
                }else{
                    mMeInfo.mSignin=0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null!=cursor) {
                cursor.close();
            }
        }
        // nickname beats user_name. If both are null, setName leaves the current label unchanged.
        name=nickname==null? name:nickname;
        
        mMeInfo.mNickname = name;

        loadHeadIcon(mMeInfo.mImgUrl,null);
        // Tells other screens that the header image may have changed.
        VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
        setName(name);
        meGoldNum.setText(mMeInfo.mCurrency+"");
        meSignNum.setText(mMeInfo.mSignin+"");
        
        // The second argument is false for user types above 1 and true otherwise. onResume,
        // infoAnimation and getPersonInfoFromDb use the same rule.
        if (userInfo.getUser_type()>1) {
            user_experience.setCircleProgress(mMeInfo.mExperence, false);
        } else {
            user_experience.setCircleProgress(mMeInfo.mExperence, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so each view creation
        // registers exactly one receiver.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread, and a reset task still pending from a recent click is
        // discarded.
        if (tExit != null) {
            tExit.cancel();
            tExit = null;
        }
    }

    /**
     * Chooses the avatar. A logged-in type (above 1) with an empty mMeInfo.mImgUrl gets the
     * logged-in default image. A non-empty URL is downloaded into user_header, with that default
     * as placeholder and the bundle passed through. Visitors or a null userInfo get the logged-out
     * default. The picture comes from mMeInfo.mImgUrl rather than from the url argument.
     */
    private void loadHeadIcon(String url,Bundle bundle)
    {
        String user_image;
        if(null != userInfo && userInfo.getUser_type()>1)
        {
            user_image = mMeInfo.mImgUrl;
            if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
                user_header.setImageResource(R.drawable.me_default_img_login);
                return;
            } else {
                VivaGeneralUtil.downloadImageStet(mAppContext, user_header, user_image, R.drawable.me_default_img_login, true, 0, bundle);
            }
        }
        else
        {
            user_header.setImageResource(R.drawable.me_default_img_unlogin);
        }
    }

    /**
     * Empty or null names are ignored, so an existing label is kept. Otherwise all whitespace is
     * stripped, e.g. "my name " shows as "myname".
     */
    private void setName( String name){
        if(!TextUtils.isEmpty(name)){
            user_name.setVisibility(View.VISIBLE);
            user_name.setText(name.replaceAll("\\s",""));
        }
    }

    /**
     * Order matters: meActivity, tExit and a fresh mMeInfo must exist before init, because init
     * calls getPersonInfoFromDb and onResume, which read them. The receiver listens for both the
     * refresh action and the mine-item broadcast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        meActivity = (MeActivityNew)getActivity();
        // 刷新定时器
        tExit = new Timer();
        // Any dialog references kept from a previous view are dropped.
        mPromptDialog = null;
        mNameDialog = null;
        mMeInfo = new MeUserInfo();

        IntentFilter itf = new IntentFilter(ME_REFRESH_ACTION);
        itf.addAction("viva.reader.mine_item_broadcast_final");
        mReceiver = new RefreshReceiver();
        getActivity().registerReceiver(mReceiver,itf);
        return init();
    }

    /**
     * Inflates the screen, wires every click target to onClick and renders the tiles. It then
     * loads the user and the cached profile and calls onResume directly, so the first network
     * request goes out before the system resume. isGetUserInfo is set just before that call, so it
     * makes the full profile request.
     */
    private View init() {

        isNightModel = VivaApplication.config.isNightMode();

        Log.d("info", "\twidth=" + width + "\theight=" + VivaApplication.config.getHeight() + "\t density=" + VivaApplication.config.getDensity() + "\tdensityDpi" + VivaApplication.config.getDensityDpi());

        VPlayerActivity.PUSH_SOURCE = "-1";
        ArticleActivity.PUSH_SOURCE = "-1";

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 我的界面最外部的布局
        layout = inflater.inflate(R.layout.new_fragment_me, null);
        user_header = (ImageView) layout.findViewById(R.id.me_layout_new_header_image_def);
        layout.findViewById(R.id.me_user_head_zone).setOnClickListener(this);
        layout.findViewById(R.id.me_layout_new_download).setOnClickListener(this);
        user_experience = (CircleProgressBar) layout.findViewById(R.id.me_layout_new_header_experience);
        user_inner_circle=(CircleProgressBar) layout.findViewById(R.id.me_layout_black_circle);
        user_inner_circle.setSignleColor(true, 0x333333);
        meAniGold = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_gold);
        meAniExp = (LinearLayout) layout.findViewById(R.id.me_bottom_animation_experence);
        meSignNum = (TextView) layout.findViewById(R.id.me_layout_sign_bg);
        signLayout = (LinearLayout) layout.findViewById(R.id.me_layout_new_sign_in);
        userReminds= (ImageView) layout.findViewById(R.id.me_layout_reminds);
        userReminds.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        meGoldNum = (TextView) layout.findViewById(R.id.me_layout_new_gold_number);
        miter_upper= (ImageView) layout.findViewById(R.id.me_layout_new_header_upper_miter);
        miter_middle = (ImageView) layout.findViewById(R.id.me_layout_new_header_middle_milter);

        user_name = (TextView) layout.findViewById(R.id.me_layout_new_user_name);

        setting = (LinearLayout) layout.findViewById(R.id.me_layout_new_top_right_setting_layout_setting);
        changeThem = (ToggleButton) layout.findViewById(R.id.me_layout_new_top_right_setting_layout_changeThem);

        // The toggle mirrors the stored mode. Its click is handled in onClick, not by a
        // checked-change listener.
        if (isNightModel) {
            changeThem.setChecked(true);
        } else {
            changeThem.setChecked(false);
        }

        collection = (LinearLayout) layout.findViewById(R.id.me_layout_new_collection);
        itemsViewContainer = (LinearLayout) layout.findViewById(R.id.new_me_fragment_gv_p_layout);
        // item项 的内部数据
        data = new SourceData();
        // 刷新UI
        initMeItemsView();
        // Taken after initMeItemsView, so it is the first tile actually added (the first whose id
        // is not 1), or null if none were added.
        view = itemsViewContainer.getChildAt(0);

        // 浏览历史
        historyLayout = (LinearLayout) layout.findViewById(R.id.me_layout_new_history);
        historyLayout.setOnClickListener(this);

        user_header.setOnClickListener(this);
        collection.setOnClickListener(this);
        setting.setOnClickListener(this);
        changeThem.setOnClickListener(this);
        user_name.setOnClickListener(this);

        //init
        mAppContext = VivaApplication.getAppContext();
        // Must come before getPersonInfoFromDb and onResume, since loadHeadIcon, isLogin and the
        // ring style read userInfo.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        getPersonInfoFromDb();
        isGetUserInfo=true;
        // A direct call. The framework calls onResume again later, so its body must tolerate
        // running twice.
        onResume();

        return layout;
    }

    /**
     * Clears the container and inflates one view per SourceData entry, choosing the icon by id 1
     * to 6; other ids keep only their text. Each view sends its clicks to the handler as message
     * 0xff00 with its bean and plays a short scale-up. The entry with id 1 is configured but never
     * added, so it does not appear.
     */
    private void initMeItemsView(){
        itemsViewContainer.removeAllViews();
        // 刷新UI
        int size = data.getData().size();
        
        for(int i = 0;i < size;i++) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.new_me_fragment_gv_item, null);
            ImageView itemImage = (ImageView) itemView.findViewById(R.id.new_me_fragment_item_img);
            TextView itemText = (TextView) itemView.findViewById(R.id.new_me_fragment_item_tv);

            final SourceDataBean itemData = data.getData().get(i);

            switch (itemData.id) {
                case 1://vmag
                    itemImage.setBackgroundResource(R.drawable.me_grid_magshow);

                    break;
                case 2:// 新手任务
                    itemImage.setBackgroundResource(R.drawable.me_grid_day_task);

                    break;
                case 3://积分商城
                    itemImage.setBackgroundResource(R.drawable.me_grid_property_shop);
                    break;
                case 4:
                    itemImage.setBackgroundResource(R.drawable.me_grid_lucky_turnplate);
                    break;
                case 5:
                    itemImage.setBackgroundResource(R.drawable.me_grid_v_shop_day);
                    break;
                case 6:
                    // Tile 6 also carries the red badge, shown when config.getNeedShow() is true.
                    // Its view is kept in redImageView so RefreshReceiver can toggle it later, and
                    // this tile swaps the thin divider for the 2dp one.
                    boolean needShow = VivaApplication.config.getNeedShow();

                    redImageView = (ImageView) itemView.findViewById(R.id.me_fragment_have_new_message);

                    if (needShow) {
                        redImageView.setVisibility(View.VISIBLE);
                    } else {
                        redImageView.setVisibility(View.GONE);
                    }
                    itemImage.setBackgroundResource(R.drawable.me_grid_excellent_activity);
                    
                    itemView.findViewById(R.id.me_divider).setVisibility(View.GONE);
                    itemView.findViewById(R.id.me_divider_2dp).setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
            itemText.setText(itemData.name);

            // Final copy so the anonymous listener can animate this item.
            final View finalItemView = itemView;
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The click goes through the handler so that the 500 ms debounce in
                    // handleMessage applies.
                    Message msg = handler.obtainMessage();
                    msg.what = 0xff00;
                    msg.obj = itemData;
                    handler.sendMessage(msg);
                    AnimationSet am = new AnimationSet(true);
                    // Scales from 97% to 100% over 100 ms around pivot (width/6, width/6).
                    // Fill-after is false, so the view ends at its normal size.
                    am.addAnimation(new ScaleAnimation(0.97f, 1.0f, 0.97f, 1.0f, width/6, width / 6));
                    am.setDuration(100);
                    am.setFillAfter(false);
                    finalItemView.startAnimation(am);
                }
            });
            if(itemData.id != 1) {
                itemsViewContainer.addView(itemView);
            }
        }
    }

    // 初始化登陆方式
    private void initLoginMethod() {
        // Types 3, 2, 4 and 5 load avatar and name from the user row through their own helper and
        // show the name view; any other type only shows the name view. A null user returns early.
        if (userInfo == null) {
            return;
        }
        int type = userInfo.getUser_type();
        if (3 == type) {
            showLoginState();
            // Type 3 may fall back to an SDK request when the stored image or name is missing.
            getQQImage();
        } else if (2 == type) {
            showLoginState();
            getSinaImage();
        } else if (4 == type) {
            getPhoneImage();
            showLoginState();
        } else if (5 == type) {
            getWXImage();
            showLoginState();
        } else {
            showLoginState();
        }
    }

    /**
     * Only makes the name visible; setName sets the text.
     */
    private void showLoginState() {
        if (user_name != null) {
            user_name.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the tiles only when the layout exists but the container or the data is missing.
        if(layout != null && (null == itemsViewContainer|| null == data)){
            refreshGV();
        }

        VivaLog.d(TAG, "onResume()");
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
        CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
        // Assumes the DAO returns a user: toString here and getUser_type below dereference it.
        Log.d("info", "name==" + userInfo.toString());
        VivaApplication.isFromMeFavorite = false;
        initLoginMethod();

        if (isGetUserInfo){
            // Cleared before the request, so a second resume does not repeat the full fetch.
            isGetUserInfo=false;
            getUserInfo();
        } else {
            getExpGold();
        }

        // set signed statue
        if (true == mMeInfo.mIsSigned) {
            meSignNum.setBackgroundResource(R.drawable.me_signed_bg);
        } else {
            meSignNum.setBackgroundResource(R.drawable.me_sign_bg);
        }

        // set experence view
        if (userInfo.getUser_type() > 1) {
            user_experience.setCircleProgress(mMeInfo.mExperence, false);
        } else {
            user_experience.setCircleProgress(mMeInfo.mExperence, true);
        }
        // For visitors (type 1) with a pending gift pack, the receive-gift config flag is reset to
        // false.
        if (userInfo.getUser_type() == 1) {
            if (userInfo.isHasGiftPacks()) {
                VivaApplication.config.isReceiveGiftPackage = false;
            }

        }
        resetUserInfo();
        super.onResume();
    }

    // 渲染list item
    public void refreshGV() {
        initMeItemsView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.me_layout_new_header_image:
            case R.id.me_layout_new_header_image_def:
            case R.id.me_layout_new_user_name:
            case R.id.me_user_head_zone:
                // Logged in: opens TaCommunityActivity with the login id when online, else shows a
                // toast, and sends the pingback either way. Logged out: sets isGetUserInfo so the
                // next resume after login makes the full profile request, then calls loginMethod.
                if (true == isLogin()) {
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        Intent intent = new Intent(getActivity(), TaCommunityActivity.class);
                        intent.putExtra("id", Login.getLoginId(VivaApplication.getAppContext()));
                        getActivity().startActivity(intent);
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                    PingBackUtil.JsonToString(new PingBackBean("011090016", "", "01109", "01167"), getActivity());
                } else {
                    isGetUserInfo = true;
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), getActivity());
                    loginMethod();
                }
                break;

            case R.id.me_layout_reminds:
                PingBackUtil.JsonToString(new PingBackBean("011950003", "", "01195", "01195"), getActivity());
                // Clears the stored system-message count before opening the messages screen in
                // mode 2.
                VivaApplication.config.setSysMsgCount(0);
                MessagesActivity.invoke(getActivity(),null, 2);
                break;

            case R.id.me_layout_new_sign_in:

                // 判断网络
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // 登陆
                if (!isLogin()) {
                    isGetUserInfo = true;
                    // 埋点 登录
                    PingBackUtil.JsonToString(new PingBackBean("011090003", "", "01109", "01101"), getActivity());
                    loginMethod();
                } else {
                    // Logged-in users reach the sign-in page as mode 2 of
                    // MeHandleFragmentActivity; collection uses mode 1.
                    MeHandleFragmentActivity.invoke(getActivity(), 2);
                }
                break;

            case R.id.me_layout_new_download:
                //离线下载
                VivaApplication.config.count = 1;
                //  埋点 离线下载
                PingBackUtil.JsonToString(new PingBackBean("011090006", "", "01109", "01117"),getActivity());
                DownloadActivity.invoke(getActivity(), TAG);
                break;

            case R.id.me_layout_new_collection:
                //收藏
                MeHandleFragmentActivity.invoke(getActivity(), 1);

                break;

            case R.id.me_layout_new_history:
                //浏览历史
                BrowsingHistoryActivity.invoke(getActivity());
                break;
            case R.id.me_layout_new_top_right_setting_layout_changeThem:
                VivaApplication.config.count = 1;
                // Switches away from the mode captured in init. Going from night to day sends mode
                // 0 to the ad module; going from day to night sends mode 1.
                if(isNightModel) {
                    //  埋点 日间切换
                    PingBackUtil.JsonToString(new PingBackBean("011580001", "", "01158", ""),getActivity());
                    checkedChanged(false);
                    GetAd.instance().setAdScreenMode(0);
                } else {
                    // 埋点 夜间切换
                    PingBackUtil.JsonToString(new PingBackBean("011580002", "", "01158", ""),getActivity());
                    checkedChanged(true);
                    GetAd.instance().setAdScreenMode(1);
                }

                break;
            case R.id.me_layout_new_top_right_setting_layout_setting:
                VivaApplication.config.count = 1;
                // 埋点 设置
                PingBackUtil.JsonToString(new PingBackBean("011090002", "", "01109", "01110"),getActivity());
                SettingActivity.invoke(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the target mode to the host listener when one exists, and always clears
     * VivaApplication.isFromSettingFragment.
     */
    private void checkedChanged(boolean state) {
        if(mOnThemeChangedListener != null){
            mOnThemeChangedListener.onThemeChanged(state);
        }

        VivaApplication.isFromSettingFragment = false;
    }

    /**
     * Turns a gallery result into a Uri. FileUtil.getPath resolves the content Uri to a path. If
     * that file exists, the method returns a FileProvider Uri on Nougat and later, where file Uris
     * cannot be shared with other apps, or a plain file Uri before that. Null data or a missing
     * file gives null.
     */
    public static Uri getUriFromAlbumResultIntent(Context context,Intent data){
        if(data==null){
            return null;
        }
        String picPath= FileUtil.getPath(context,data.getData());
        File picFile = new File(picPath);
        if(picFile.exists()){
            return AppUtil.hasNougat()?FileProvider.getUriForFile(context,"lifetime.reader.fileprovider",picFile):Uri.fromFile(picFile);
        }else{
            return null;
        }
    }

    /**
     * Reads the fixed temp file that the crop step writes to, and returns null if no such file
     * exists.
     */
    public static Uri getUriFromCameraOrCropResultIntent(Context context){
        File picFile =getPicTempFile();
        if(picFile.exists()){
            return AppUtil.hasNougat()?FileProvider.getUriForFile(context,"lifetime.reader.fileprovider",picFile):Uri.fromFile(picFile);
        }else{
            return null;
        }
    }

    /**
     * Request codes for the gallery pick and the crop activity, matched in onActivityResult.
     */
    private final int ME_CAPTURE_IMAGE = 2;
    private final int ME_IMAGE_CROP = 3;

    //个人中心修改头像尺寸
    private final int ME_CAPTURE_SIZE = 150;

    /**
     * Decodes in two passes. The first reads only the bounds to learn the size. The second decodes
     * the pixels with the inSampleSize from calculateInSampleSize, reopening the stream because
     * the first pass consumed it. A zero target size, a null Uri or a missing file returns null,
     * and each stream is closed in its own finally.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri fileUri, int reqWidth, int reqHeight) {
        if(reqWidth==0||reqHeight==0){
            Log.w("TAG","大概是忘记设置目标宽高了吧！");
            return null;
        }
        if(fileUri !=null){
            // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                InputStream in = context.getContentResolver().openInputStream(fileUri);
                try {
                    BitmapFactory.decodeStream(in,null,options);
                } finally {
                    closeStream(in);
                }
                // 调用上面定义的方法计算inSampleSize值
                Log.w("TAG", "width:" + reqWidth);
                Log.w("TAG", "height:" + reqHeight);
                // Example: a 3000x2000 source with 700x700 requested gives inSampleSize 2, so
                // about 1500x1000 is decoded.
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                Log.w("TAG", "inSampleSize:" + options.inSampleSize);
                // 使用获取到的inSampleSize值再次解析图片
                options.inJustDecodeBounds = false;
                in = context.getContentResolver().openInputStream(fileUri);
                try {
                    return BitmapFactory.decodeStream(in,null,options);
                } finally {
                    closeStream(in);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at 1 and grows only when both sides exceed the target. It then doubles while half of
     * each side, divided by the current factor, still covers its target, so the result is always a
     * power of two. Example: 4000x3000 to 700x700 halves to 2000x1500; factor 2 leaves 1000 and
     * 750, so it moves on to 4; 500 is then below 700, so 4 is returned. A source at or below the
     * target on either side returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = width  / 2;
            int heightRatio = height  / 2;
            while(widthRatio/inSampleSize >= reqWidth&&heightRatio/inSampleSize >= reqHeight){
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a rotated copy and recycles the input. A null bm returns null. If createBitmap runs
     * out of memory, the original is returned and not recycled. When createBitmap hands back the
     * source itself, the identity check keeps it from being recycled.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (bm == null) {
            return null;
        }
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != null && bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 获取图片角度(在相机图片不被旋转的情况下)
     */
    public static int getBitmapDegree(String path) {
        // Maps EXIF orientation to 90, 180 or 270. Normal, mirrored or unknown orientations, and
        // unreadable files, give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取相片拍摄角度
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Shared temp path in the "lifetimes" folder on external storage, with the folder created on
     * demand. The crop intent writes here and the crop result is read back from here, so both must
     * use this method.
     */
    public static File getPicTempFile(){
        File rootFile = new File(Environment.getExternalStorageDirectory(), "lifetimes");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return new File(rootFile,"pic_tmp.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 20, for any request, swaps in a ContributeFragment. With RESULT_OK, a
        // gallery pick starts a square crop of ME_CAPTURE_SIZE pixels. A crop result is decoded at
        // up to 700x700, rotated by its EXIF angle, compressed to PNG and uploaded. The crop
        // branch still requires a non-null result intent, though it reads the image from the temp
        // file.
        if(resultCode==20)
        {
            ContributeFragment contributeFragment = ContributeFragment.newInstance();
            AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(), contributeFragment, true);
        }
        else if (resultCode== Activity.RESULT_OK) {
            switch (requestCode) {
                case ME_CAPTURE_IMAGE:
                    if (data != null) {
                        Uri photoUri = getUriFromAlbumResultIntent(getActivity(),data);
                        startImageCrop(photoUri, ME_CAPTURE_SIZE);
                    }
                    break;
                case ME_IMAGE_CROP:
                    if (data != null) {
                        Uri photoUri = getUriFromCameraOrCropResultIntent(getActivity());
                        // The EXIF angle is read from the path that TaCommunityActivity reports
                        // for the crop output.
                        String imgPath = TaCommunityActivity.getPathFromCameraOrCropResultIntent();
                        Bitmap bitmap=decodeSampledBitmapFromUri(getActivity(),photoUri,700,700);
                        bitmap=rotateBitmapByDegree(bitmap,getBitmapDegree(imgPath));
                        byte[] byteData = null;
                        ByteArrayOutputStream output = null;
                        try {
                            if (bitmap != null) {
                                output = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 100 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                                byteData = output.toByteArray();
                                uploadImage(byteData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Type 5 only: when the user row has both an image and a name, they go to hideLoginWarnImag
     * with a round flag in the bundle for the image loader.
     */
    private void getWXImage() {
        if (userInfo.getUser_type() == 5) {
            String userLogo = userInfo.getUser_image();
            String userName = userInfo.getUser_name();
            if (userLogo != null && userName != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("round", true);
                hideLoginWarnImag(userLogo, bundle, userName);
            }
        }
    }

    /**
     * Same as getWXImage, for type 4.
     */
    private void getPhoneImage() {
        if (userInfo.getUser_type() == 4) {
            String userLogo = userInfo.getUser_image();
            String userName = userInfo.getUser_name();
            if (userLogo != null && userName != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("round", true);
                hideLoginWarnImag(userLogo, bundle, userName);
            }
        }

    }

    /**
     * Restores the SDK session from the stored open id, token and expiry before deciding. With a
     * stored image and name, the local path is used. Otherwise getQQImageFromServer asks the SDK
     * for them, which needs the session set just here.
     */
    private void getQQImage() {
        if (userInfo.getUser_type() == 3) {
            // 获取存在本地的qq信息
            mTencent = VivaApplication.config.getTencent();
            mTencent.setOpenId(userInfo.getShare_id());
            // The expiry is passed as a string because setAccessToken takes one.
            mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));

            String userLogo = userInfo.getUser_image();
            String userName = userInfo.getUser_name();
            if (userLogo != null && userName != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("round", true);
                hideLoginWarnImag(userLogo, bundle, userName);
            } else {
                getQQImageFromServer();
            }
        }

    }

    /**
     * Called only from the type 2 branch, so it does not check the type itself; like the others,
     * it needs both image and name.
     */
    private void getSinaImage() {
        String sinaUserLogo = userInfo.getUser_image();
        String sinaUserName = userInfo.getUser_name();
        if (sinaUserLogo != null && sinaUserName != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("round", true);
            hideLoginWarnImag(sinaUserLogo, bundle, sinaUserName);
        }
    }

    // 登录方法
    private void loginMethod() {
        // Opens the login screen only when the user is not logged in and is online. Offline, it
        // shows a toast; already logged in, it does nothing.
        if (!isLogin()) {
            if (NetworkUtil.isNetConnected(getActivity())) {
                UserLoginActivityNew.invoke(getActivity());
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        }
    }

    // type 为 2、3、4、5 时视为已登录
    private boolean isLogin() {
        // Gives true exactly for user types 2, 3, 4 and 5. Type 1, any other value and a null user
        // count as visitors. The local isLogin is always true, so it does not change the result.
        if (userInfo == null) {
            return false;
        }
        int type = userInfo.getUser_type();
        boolean isLogin = true;
        return  (2 == type || 3 == type || 4 == type||5==type) && isLogin ? true : false;

    }
    private String getUrl(){
        // Builds the profile URL: the base endpoint, the public parameters, then thirdname as the
        // UTF-8 URL-encoded user_name, or empty. It reloads userInfo as a side effect, so later
        // callbacks see the fresh row. Example: a user name "a b" is appended as &thirdname=a+b.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
        StringBuilder urlSB=new StringBuilder();
        urlSB.append(HttpHelper.URL_NEW_USER_INFO);
        urlSB.append(HttpReq.buildPublicParams(mAppContext, null, false));
        if(null !=userInfo && !TextUtils.isEmpty(userInfo.getUser_name())){
            try {
                urlSB.append("&thirdname="+ URLEncoder.encode(userInfo.getUser_name(),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return urlSB.toString();
            }
        }else{
            urlSB.append("&thirdname=");
        }
        return urlSB.toString();
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        // Full profile fetch. On HTTP 200 with a body, it saves the old experience for the ring
        // animation and parses the JSON into mMeInfo. It pushes the third-party avatar to the
        // server if the server had none, and re-reads the user to check the badge rule. It then
        // posts resetUserInfo to the main looper for the UI work.
        String url = getUrl();
        Log.d("info", "请求个人信息getUserInfo---url" + url);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {

                if (response.getResponseCode() == 200) {
                    byte[] buff = response.getBytes();
                    if (buff != null && buff.length > 0) {
                        String content = new String(buff);
                        Log.d("请求个人信息info", "getUserInfo_content" + content);
                        // Taken before parsing, so infoAnimation can compare the old and new
                        // experience.
                        mOldExp = mMeInfo.mExperence;
                        JsonDataParser.parsePersonInfo(content, mMeInfo);

                        if (TextUtils.isEmpty(mMeInfo.mImgUrl) && !TextUtils.isEmpty(userInfo.getUser_image())) {
                            uploadImageByUrl(userInfo.getUser_image());
                        }

                        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));

                        if(userInfo != null){
                            String popularize = userInfo.getPopularize();

                            // Badge rule: a non-empty popularize value triggers setNeedShow and
                            // the mine-item broadcast when nothing is stored yet or the stored
                            // value differs. An equal value leaves the badge as it is.
                            if(!TextUtils.isEmpty(popularize)){
                                String oldUrl = VivaApplication.config.getMeItemState(userInfo);

                                if(TextUtils.isEmpty(oldUrl)){

                                    VivaApplication.config.setNeedShow(userInfo, true);
                                    VivaApplication.getInstance().sendMineItemBroadCast();

                                }else{

                                    if(!popularize.equals(oldUrl)){
                                        VivaApplication.config.setNeedShow(userInfo, true);
                                        VivaApplication.getInstance().sendMineItemBroadCast();
                                    }
                                }
                            }
                        }

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                resetUserInfo();
                            }
                        });
                    }
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(mAppContext, request);
    }

    // 从qq服务器获取信息
    private void getQQImageFromServer() {
        // Requires a valid session and an open id. On completion, a response with figureurl yields
        // figureurl_qq_2 and nickname, which are written to the user row. If no row was updated
        // (count 0), a new type 3 user row is created with the current sid. Errors, cancels and
        // responses without figureurl are ignored, and the screen is not redrawn here.
        if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        String userLogo;
                        String userName;
                        if (jsonObject.has("figureurl")) {
                            userLogo = jsonObject.getString("figureurl_qq_2");
                            userName = jsonObject.getString("nickname");
                        } else {
                            return;
                        }

                        int resut = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), userLogo, userName);
                        if (resut == 0) {
                            UserInfoModel userN = new UserInfoModel();
                            userN.setId(Login.getLoginId(VivaApplication.getAppContext()));
                            userN.setUser_image(userLogo);
                            userN.setUser_name(userName);
                            userN.setUser_type(3);
                            userN.setSid(VivaApplication.getUser(VivaApplication.getAppContext()).getSid());
                            DAOFactory.getUserDAO().addOrUpdateUser(userN);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(UiError error) {

                }

                @Override
                public void onCancel() {

                }
            };
            UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }

    }

    /**
     * Shows a two-option dialog as wide as the screen minus 10 px, themed for night mode. "Change
     * image" closes it and starts the gallery pick. "Change nickname" opens a second dialog
     * prefilled with the current name, which strips typed spaces, clears with the cancel icon and
     * submits non-empty text through submitNickname.
     */
    private void changeImageAndNickname() {
        mPromptDialog = new Dialog(getActivity(), R.style.person_info_dialog);
        mPromptDialog.setContentView(R.layout.me_person_change_dialog);

        /* 设置弹出框宽度 */
        WindowManager.LayoutParams layoutParams = mPromptDialog.getWindow().getAttributes();
        layoutParams.width = VivaApplication.config.getWidth() - 10;
        mPromptDialog.getWindow().setAttributes(layoutParams);

        // 夜间模式
        if (VivaApplication.config.isNightMode()) {
            // 夜间模式
            LinearLayout person_info_layout = (LinearLayout) mPromptDialog.findViewById(R.id.me_person_info);
            person_info_layout.setBackgroundResource(R.drawable.me_round_corner_night);
            // title
            TextView info_title = (TextView) mPromptDialog.findViewById(R.id.me_person_info_title);
            info_title.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
            info_title.setBackgroundColor(Color.parseColor(nightNicknameBG));
            // 修改头像
            TextView change_image = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image);
            change_image.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
            change_image.setBackgroundResource(R.drawable.me_person_info_night);
            // 修改昵称
            TextView change_nick_name = (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname);
            change_nick_name.setTextColor(getActivity().getResources().getColor(R.color.color_f3f3f3));
            change_nick_name.setBackgroundResource(R.drawable.me_person_info_night);
        }

        mPromptDialog.findViewById(R.id.me_person_change_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPromptDialog != null) {
                    mPromptDialog.dismiss();
                    mPromptDialog = null;
                }
                getImage();
            }
        });

        mPromptDialog.findViewById(R.id.me_person_change_nickname).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed 100 ms later, after the name dialog below has been shown
                // in this same click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPromptDialog != null) {
                            mPromptDialog.dismiss();
                            mPromptDialog = null;
                        }
                    }
                }, 100);

                mNameDialog = new Dialog(getActivity(), R.style.person_info_dialog);
                mNameDialog.setContentView(R.layout.me_person_modify_name);
                mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
                String name = user_name.getText().toString();
                mNameEdit.requestFocus();
                mNameEdit.setText(name);
                mNameEdit.setSelection(name.length());
                // selectAll overrides the cursor placed at the end, so typing replaces the whole
                // old name.
                mNameEdit.selectAll();
                
                // 删除输入位置或末尾的空格
                mNameEdit.addTextChangedListener(new TextWatcher() {
					
                	// Start index of the last edit, recorded in onTextChanged for afterTextChanged
                	// to use.
                	private int inner = 0;
                	
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						inner = start;
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
                        // Removes a space at the edit position, or at the end when the edit is at
                        // or past the last character. Example: typing a space into "ab" after the
                        // "a" gives "a b" with inner 1, so index 1 is removed and "ab" returns. A
                        // space typed at the end gives inner 2, so the last character is checked
                        // and removed. The deletion fires the watcher again, but it then checks a
                        // non-space character.
                        if(s.length() >0){
                            if(inner<s.length()-1){
                                if (s.charAt(inner) == ' '){
                                    s.delete(inner,inner+1);
                                }
                            }else{
                                int last = s.length()-1;
                                if (s.charAt(last) == ' ')
                                    s.delete(last,last+1);
                            }
                        }
					}
				});

                ImageView cancelImageView = (ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
                cancelImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the field only; the dialog stays open.
                        mNameEdit.setText("");
                    }
                });

                // 夜间模式
                if (true == VivaApplication.config.isNightMode()) {
                    // 夜间模式
                    // 外框
                    mNameDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
                    // 昵称
                    TextView me_person_name_title = (TextView) mNameDialog.findViewById(R.id.me_person_name_title);
                    me_person_name_title.setTextColor(Color.parseColor(nightTextColor));
                    // 昵称名字
                    mNameEdit.setTextColor(Color.parseColor(nightTextColor));
                    mNameEdit.setBackgroundColor(Color.parseColor(nightNicknameBG));
                    // 取消
                    TextView me_nickname_cancel = (TextView) mNameDialog.findViewById(R.id.me_nickname_cancel);
                    me_nickname_cancel.setBackgroundColor(Color.parseColor(nightBtnBG));
                    // 保存
                    TextView me_nickname_save = (TextView) mNameDialog.findViewById(R.id.me_nickname_save);
                    me_nickname_save.setBackgroundColor(Color.parseColor(nightBtnBG));

                    cancelImageView.setImageResource(R.drawable.me_input_cancel_night);
                }

                /* 设置弹出框宽度 */
                WindowManager.LayoutParams layoutParams = mNameDialog.getWindow().getAttributes();
                layoutParams.width = VivaApplication.config.getWidth() - 10;
                mNameDialog.getWindow().setAttributes(layoutParams);

                mNameDialog.findViewById(R.id.me_nickname_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNameDialog != null) {
                            mNameDialog.dismiss();
                            mNameDialog = null;
                        }
                    }
                });
                mNameDialog.findViewById(R.id.me_nickname_save).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = mNameEdit.getText().toString();

                        // Only empty text is rejected here. Length, same-name and banned cases
                        // come back from the server as codes.
                        if (name != null && name.length() > 0) {
                            if (mNameDialog != null) {
                                mNameDialog.dismiss();
                                mNameDialog = null;
                            }
                            submitNickname(name);
                        } else {
                            // 弹出 输入不能为空
                            ToastUtils.instance().showTextToast(
                                    mAppContext.getResources().getString(R.string.me_nickname_empty));
                        }
                    }
                });
                mNameDialog.show();

                // The keyboard is requested 200 ms after show, once the dialog is on screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mNameEdit.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        imm.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
                    }
                }, 200);

            }
        });

        mPromptDialog.show();
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to size x size. The result is written as JPEG to
     * getPicTempFile rather than returned in the intent, and it comes back as ME_IMAGE_CROP. The
     * read and write grants let the cropper open the input Uri.
     */
    private void startImageCrop(Uri uri,int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The output is a file Uri on every version, matching the temp file that the crop result
        // reader expects.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getPicTempFile()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, ME_IMAGE_CROP);

    }

    /**
     * Opens the gallery picker for images, with the result coming back as ME_CAPTURE_IMAGE. The
     * URI grant flags are added only on Marshmallow and later.
     */
    private void getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        if (AppUtil.hasMarshmallow()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ME_CAPTURE_IMAGE);

    }

    /**
     * Posts the PNG bytes as multipart form data built by getHeadOfBody. A non-200 status, an
     * empty body, a non-zero code or an empty headIcon shows the image error tip. On success it
     * stores headIcon in mMeInfo and the provider, notifies listeners and caches the uploaded
     * bytes under an MD5-named file. It then redraws the avatar on the main looper and shows the
     * task dialog when taskInfo.status is 1.
     */
    private void uploadImage(final byte[] byteData) {
        String url = HttpHelper.URL_CHANGE_IMAGE + HttpReq.buildPublicParams(getActivity(), null, false);
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.POST);
        request.addHeader("ENCTYPE", "multipart/form-data");
        // The boundary declared here must match the one getHeadOfBody writes between parts.
        request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
        request.setBody(getHeadOfBody(byteData));

        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() != 200) {
                    meActivity.showTipMessage(R.string.me_net_image_error);
                    return;
                }
                byte[] data = response.getBytes();
                if (data == null || data.length <= 0) {
                    meActivity.showTipMessage(R.string.me_net_image_error);
                    return;
                }
                String body = new String(data);
                try {
                    JSONObject json = new JSONObject(body);
                    if (!"0".equals(json.getString("code"))) {
                        meActivity.showTipMessage(R.string.me_net_image_error);
                        return;
                    }

                    // Cache folder "viva5" on external storage, with a "stet" subfolder that holds
                    // images named by the MD5 of their URL.
                    File dir = new File(Environment.getExternalStorageDirectory(), "viva5");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File imagePath = new File(dir, "stet");
                    String imgPath = imagePath.getAbsolutePath();

                    JSONObject dataJson = json.getJSONObject("data");

                    String headUrl = dataJson.getString("headIcon");
                    if (TextUtils.isEmpty(headUrl)) {
                        meActivity.showTipMessage(R.string.me_net_image_error);
                        return;
                    }
                    // 缓存图片
                    String md5Name = MD5Util.getMD5(headUrl);
                    
                    // Set before the provider update, so the posted loadHeadIcon reads the new
                    // URL.
                    mMeInfo.mImgUrl = headUrl;

                    // 刷新数据库
                    ContentValues values = new ContentValues();
                    values.put("user_image", headUrl);

                    String userId = Login.getLoginId(mAppContext)+"";
                    mAppContext.getContentResolver().update(VivaDBContract.USER_URI,values, "user_id =?",new String[] {userId});
                    SharedPreferencesUtil.setUserInfoUpdateTime(mAppContext);
                    AskDoctorNativeModule.sendUserInfo();
                    FileUtils.writeBytesToFile(new File(imgPath, md5Name), byteData);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {

                            loadHeadIcon(mMeInfo.mImgUrl,null);
                            VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
                        }
                    });

                    // taskInfo is optional. Only status 1 shows the set-image task dialog, posted
                    // to the main looper because this callback handles UI through posts.
                    if(dataJson.has("taskInfo")){
                        JSONObject taskJson = dataJson.getJSONObject("taskInfo");
                        int status = taskJson.getInt("status");
                        if(status == 1){

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    CommonUtils.getCommonInstance().showTaskDialog(getActivity(),getActivity().getResources().getString(R.string.task_set_image_tips));
                                }
                            });
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        VivaGeneralUtil.sendHttpRequest(getActivity(), request);

    }

    // 第三方上传图片
    private void uploadImageByUrl(final String url) {
        // Asks the server to adopt a third-party avatar by URL, sent as the url parameter of a
        // body-less POST. The URL is URL-encoded, or sent raw if encoding fails. The response is
        // not used; the new avatar appears only when a later profile refresh reads it.
        String encodedUrl = url;
        try {
            encodedUrl = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String hostUrl = HttpHelper.URL_CHANGE_IMAGE + HttpReq.buildPublicParams(getActivity(), null, false) + "&url=" + encodedUrl;
        VivaHttpRequest request = new VivaHttpRequest(hostUrl, VivaHttpRequest.POST);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] data = response.getBytes();
                    if (data != null && data.length > 0) {
                    	return;
                    }
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    // 提交昵称
    private void submitNickname(final String name) {
        // Sends the nickname URL-encoded as a GET parameter. Code 0 stores data.nickName, the
        // server's version rather than the typed text, in mMeInfo and the provider, sets the label
        // on the main looper and may show the task dialog. Codes -6602, -6603 and -6604 map to the
        // length, same-name and banned tips. Any other code, a non-200 status or an empty body
        // shows the generic error.
        StringBuilder urlSB=new StringBuilder();
        urlSB.append(HttpHelper.URL_CHANGE_NICKNAME);
        urlSB.append(HttpReq.buildPublicParams(getActivity(), null, false));
        try {
            urlSB.append("&nickname=" + URLEncoder.encode(name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = urlSB.toString();
        final VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() != 200) {
                    meActivity.showTipMessage(R.string.me_net_nickname_error);
                    return;
                }
                byte[] data = response.getBytes();
                if (data == null || data.length <= 0) {
                    meActivity.showTipMessage(R.string.me_net_nickname_error);
                    return;
                }
                String body = new String(data);
                VivaLog.d(TAG, "body: " + body);
                try {
                    JSONObject json = new JSONObject(body);
                    String code = json.getString("code");
                    if ("0".equals(code)) {
                        JSONObject dataJson = json.getJSONObject("data");
                        String nickName = dataJson.getString("nickName");
                        // 刷新数据库
                        ContentValues values = new ContentValues();
                        mMeInfo.mNickname = nickName;
                        values.put("nickname", nickName);

                        String userId = Login.getLoginId(mAppContext)+"";
                        mAppContext.getContentResolver().update(VivaDBContract.USER_URI,values, "user_id =?",new String[] {userId});
                        SharedPreferencesUtil.setUserInfoUpdateTime(mAppContext);
                        AskDoctorNativeModule.sendUserInfo();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {

                                setName(mMeInfo.mNickname);
                            }
                        });
                        if(dataJson.has("taskInfo")){
                            JSONObject taskJson = dataJson.getJSONObject("taskInfo");
                            int status = taskJson.getInt("status");
                            if(status == 1){

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        CommonUtils.getCommonInstance().showTaskDialog(getActivity(),getActivity().getResources().getString(R.string.task_change_nickname_tips));
                                    }
                                });
                            }
                        }
                    } else if ("-6602".equals(code)) {
                        meActivity.showTipMessage(R.string.me_nickname_length_exceed);
                    } else if ("-6603".equals(code)) {
                        meActivity.showTipMessage(R.string.me_nicknmae_same);
                    } else if ("-6604".equals(code)) {
                        meActivity.showTipMessage(R.string.me_nickname_ban);
                    } else {
                        meActivity.showTipMessage(R.string.me_net_nickname_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        VivaGeneralUtil.sendHttpRequest(getActivity(), request);
    }

    /**
     * Builds the multipart body by hand: text parts platform, channelno, installversion and uid,
     * then the image as the file part ok.png. Each part opens with --***** and CRLF, and --*****--
     * closes the whole body. writeBytes keeps only the low byte of each char, which these ASCII
     * values survive. Errors are printed, and whatever was written so far is returned.
     */
    private byte[] getHeadOfBody(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = null;
        try {
            o = new DataOutputStream(out);

            o.writeBytes("--" + "*****" + "\r\n");
            o.writeBytes("Content-Disposition: form-data; name=\"platform\"" + "\r\n");
            o.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            o.writeBytes("\r\n");
            o.writeBytes("android");
            o.writeBytes("\r\n");

            o.writeBytes("--" + "*****" + "\r\n");
            o.writeBytes("Content-Disposition: form-data; name=\"channelno\"" + "\r\n");
            o.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            o.writeBytes("\r\n");
            o.writeBytes("12dddd");
            o.writeBytes("\r\n");

            o.writeBytes("--" + "*****" + "\r\n");
            o.writeBytes("Content-Disposition: form-data; name=\"installversion\"" + "\r\n");
            o.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            o.writeBytes("\r\n");
            o.writeBytes("5.5");
            o.writeBytes("\r\n");

            o.writeBytes("--" + "*****" + "\r\n");
            o.writeBytes("Content-Disposition: form-data; name=\"uid\"" + "\r\n");
            o.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            o.writeBytes("\r\n");
            o.writeBytes(Login.getLoginId(getActivity()) + "");
            o.writeBytes("\r\n");

            o.writeBytes("--" + "*****" + "\r\n");
            o.writeBytes("Content-Disposition: form-data; name=ok;filename=ok.png" + "\r\n");
            o.writeBytes("\r\n");
            // The raw image bytes go through write, not writeBytes, so they pass unchanged.
            o.write(bytes);
            o.writeBytes("\r\n");

            o.writeBytes("--" + "*****" + "--" + "\r\n");

            o.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }


    /**
     * @category 更新经验
     */
    private void infoAnimation() {
        // Redraws the coins and the ring, and animates the ring only when experience changed since
        // mOldExp. Ring style: types below 2 pass true, all others pass false.
        meGoldNum.setText(mMeInfo.mCurrency + "");

        if (userInfo.getUser_type() < 2) {
            user_experience.setCircleProgress(mMeInfo.mExperence, true);
        } else {
            user_experience.setCircleProgress(mMeInfo.mExperence, false);
        }

        if (mOldExp != mMeInfo.mExperence) {
            user_experience.startAngleAnimation(true);
        }
    }

    // 刷新数据
    private void resetUserInfo() {
        // Central repaint. hideGift reloads the profile numbers from the provider, then the sign
        // state and the two headwear images are updated. A CURRENCY_EXPERENCE broadcast carries
        // coins, the signed flag and experience, and infoAnimation finishes the ring. It touches
        // views, so callers on other threads post it to the main looper.
        hideGift();
        meGoldNum.setText(mMeInfo.mCurrency + "");
        meSignNum.setText(mMeInfo.mSignin + "");
        
        if (true == mMeInfo.mIsSigned) {
            meSignNum.setBackgroundResource(R.drawable.me_signed_bg);
        } else {
            meSignNum.setBackgroundResource(R.drawable.me_sign_bg);
        }
        // INVISIBLE keeps the slot's space when no headwear URL is set, so the header layout does
        // not shift.
        if(!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)){
            miter_upper.setVisibility(View.VISIBLE);
            VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0,null);
        }else{
            miter_upper.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)){
            miter_middle.setVisibility(View.VISIBLE);
            VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0,null);
        }else{
            miter_middle.setVisibility(View.INVISIBLE);
        }


        Intent intent = new Intent();
        intent.setAction("CURRENCY_EXPERENCE");
        intent.putExtra("CURRENCY", mMeInfo.mCurrency);
        intent.putExtra("SIGNED", mMeInfo.mIsSigned);
        intent.putExtra("EXPERENCE", mMeInfo.mExperence);
        VivaApplication.getInstance().sendBroadcast(intent);
        infoAnimation();
    }

    /*
     * 获取金币和经验
     */
    public void getExpGold() {
        // Light refresh of coins, experience, level and signed days. On code 0 it records the old
        // experience and updates mMeInfo. It shows the visitor-limit tip when needed, writes the
        // numbers to the provider and posts resetUserInfo, which reads them back from there. Other
        // codes, JSON errors or empty bodies leave the screen unchanged.
        String hostUrl = HttpHelper.URL_EXP_GOLD + HttpReq.buildPublicParams(getActivity(), null, false);
        VivaHttpRequest request = new VivaHttpRequest(hostUrl, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
                if (response.getResponseCode() == 200) {
                    byte[] bytes = response.getBytes();
                    String body = bytes == null ? null : new String(bytes);
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String code = jsonObject.getString("code");

                            if ("0".equals(code)) {
                                mOldExp = mMeInfo.mExperence;
                                JSONObject jsData = jsonObject.getJSONObject("data");
                                mMeInfo.mCurrency = jsData.getInt("currency");
                                mMeInfo.mExperence = jsData.getInt("experience");
                                mMeInfo.mLevel = jsData.getInt("lvl");
                                mMeInfo.mSignin = jsData.getInt("signin");
                                int lmimit = jsData.getInt("isLimited");
                                
                                // Example: user type 1 with isLimited 1 on the first call shows
                                // the tip and clears the static flag; later calls skip it, even in
                                // new fragment instances.
                                if (userInfo.getUser_type() < 2 && lmimit == 1 && isShowVisitorPrompt) {
                                    meActivity.showTipMessage(R.string.me_visitor_range_prompt);
                                    isShowVisitorPrompt = false;
                                }

                                // 刷新数据库
                                ContentValues values = new ContentValues();
                                values.put("currency", mMeInfo.mCurrency);
                                values.put("exp_scores", mMeInfo.mExperence);
                                values.put("lvl", mMeInfo.mLevel);
                                values.put("sig_days", mMeInfo.mSignin);
                                
                                String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
                                mAppContext.getContentResolver().update(VivaDBContract.USER_URI,values, "user_id =?",new String[] {userId});
                                SharedPreferencesUtil.setUserInfoUpdateTime(getActivity());
                                AskDoctorNativeModule.sendUserInfo();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        resetUserInfo();
                                    }
                                });

                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    /**
     * @category 从数据库获取个人信息
     */
    private void getPersonInfoFromDb() {
        // First paint from the provider, before any network call. It fills headwear, avatar, name,
        // coins, experience, type, the signed flag and signed days into mMeInfo and draws them.
        // mOldExp is set to the loaded experience, so the first refresh animates only on a real
        // change.
        Cursor cursor = null;
        String nickname=null;
        String username=null;
        try {
            String userId = Login.getLoginId(VivaApplication.getAppContext())+"";
            cursor = getActivity().getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",new String[]{userId}, null);
                if(null!=cursor&&cursor.moveToFirst()){
                    mMeInfo.mUpper.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_up_id"));
                    mMeInfo.mUpper.mName = cursor.getString(cursor.getColumnIndex("miter_up_name"));
                    mMeInfo.mUpper.mType = cursor.getInt(cursor.getColumnIndex("miter_up_type"));
                    mMeInfo.mUpper.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_up_url"));

                    mMeInfo.mMiddle.mPropertyId = cursor.getString(cursor.getColumnIndex("miter_middle_id"));
                    mMeInfo.mMiddle.mName = cursor.getString(cursor.getColumnIndex("miter_middle_name"));
                    mMeInfo.mMiddle.mType = cursor.getInt(cursor.getColumnIndex("miter_middle_type"));
                    mMeInfo.mMiddle.mImageUrl = cursor.getString(cursor.getColumnIndex("miter_middle_url"));

                    mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
                    nickname=cursor.getString(cursor.getColumnIndex("nickname"));
                    username=cursor.getString(cursor.getColumnIndex("user_name"));
                    mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
                    mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
                    mMeInfo.mType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    String signedDays=cursor.getString(cursor.getColumnIndex("sig_days"));

                    // The signed column counts as signed only when it is 1; any other value means
                    // not signed.
                    int isSign = cursor.getInt(cursor.getColumnIndex("signed"));
                    if(isSign == 1){
                        mMeInfo.mIsSigned = true;
                    }else{
                        mMeInfo.mIsSigned = false;
                    }
                    if(null!= signedDays){
                        mMeInfo.mSignin=Integer.parseInt(signedDays);
                    }else{
                        mMeInfo.mSignin = 0;
                    }

                    // Coins and experience at 0 or below are shown as 1; e.g. a stored currency of
                    // 0 displays as 1.
                    if (mMeInfo.mCurrency <= 0) {
                        mMeInfo.mCurrency = 1;
                    }
                    if (mMeInfo.mExperence <= 0) {
                        mMeInfo.mExperence = 1;
                    }
                    mMeInfo.mNickname = nickname==null?username : nickname;
                    setName(mMeInfo.mNickname);
                    meGoldNum.setText(mMeInfo.mCurrency + "");
                    meSignNum.setText(mMeInfo.mSignin+"");
                    mOldExp = mMeInfo.mExperence;
                    // Uses the type column from this row rather than userInfo, with the same
                    // above-1 rule for the ring style.
                    if (mMeInfo.mType > 1) {
                        user_experience.setCircleProgress(mMeInfo.mExperence, false);
                    } else {
                        user_experience.setCircleProgress(mMeInfo.mExperence, true);
                    }
                    if(!TextUtils.isEmpty(mMeInfo.mImgUrl)){
                        loadHeadIcon(mMeInfo.mImgUrl,null);
                    }
                    if(!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)){
                        miter_upper.setVisibility(View.VISIBLE);
                        VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0,null);
                    }else{
                        miter_upper.setVisibility(View.INVISIBLE);
                    }
                    if(!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)){
                        miter_middle.setVisibility(View.VISIBLE);
                        VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0,null);
                    }else{
                        miter_middle.setVisibility(View.INVISIBLE);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(null!=cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Handles two cases independently, and both can apply to one intent. The mine-item broadcast
     * toggles the red badge on tile 6 from config.getNeedShow(). Any received intent with
     * ME_REFRESH_ALL equal to 1 starts a full profile request.
     */
    public class RefreshReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action) && action.equals("viva.reader.mine_item_broadcast_final")){
                if(itemsViewContainer != null){
                    // Only recreates data when it is missing; the tiles are not rebuilt here.
                    if(null == data){
                        data = new SourceData();
                    }
                    // Relies on redImageView having been set, which happens only when a tile with
                    // id 6 was built.
                    if(VivaApplication.config.getNeedShow()){
                        redImageView.setVisibility(View.VISIBLE);
                    }else{
                        redImageView.setVisibility(View.GONE);
                    }
                }
            }
            
            if(intent.getIntExtra(ME_REFRESH_ALL, 0) == 1) {
                // Resetting the extra changes only this delivered Intent object.
                intent.putExtra(ME_REFRESH_ALL, 0);
                getUserInfo();
            }
            
        }
    }

    /**
     * Lets the host run the onResume refresh path on demand.
     */
    public void invokeResume(){
        onResume();
    }
}
