/*
 * Runs a login screen that signs the user in by phone number plus SMS code, or through QQ, Sina or
 * WeChat authorization. Each path ends in changeLogin, which runs HttpTask against
 * HttpHelper.login with an AuthorizeModel whose type selects the follow-up: 4 phone, 3 QQ, 5
 * WeChat, and 2 for the Sina branch. On a successful response, success stores the returned user,
 * saves avatar and nickname into the local user table, sets result 20 and finishes; HttpTask may
 * then forward to a url passed in through invoke. A Handler runs the UI changes posted by the HTTP
 * callback, the code-countdown Timer thread and WeChat linking, and the Timer and Handler share
 * count and needCancelTimer. The static WX_CODE carries a WeChat authorization code into onResume,
 * which starts the WeChat half of the flow.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solnorix.listeners.OnAppShareListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.VIVAMethod;
import viva.reader.ad.AdShareActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

/**
 * The activity is its own click and focus listener, so onClick and onFocusChange choose what to do
 * by view id.
 */
public class UserLoginActivityNew extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {
    public static String TAG = UserLoginActivityNew.class.getName();


    private EditText input_phone_number;//输入手机号码
    private ImageView phone_number_del;//删除手机号码
    private ImageView mark_del;//删除验证码
    private TextView line1;
    private TextView line2;
    private EditText input_mark;//输入验证码
    private LinearLayout get_check_mark;//获取验证码
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_getCode;
    private Button login_btn;//登录
    private LinearLayout sina_layout;//新浪
    private LinearLayout qq_layout;//qq
    private LinearLayout weixin_layout;//微信
    /**
     * Message what for one countdown tick; startTimer's task sends it once per second after
     * decrementing count.
     */
    private static final int timer_del = 1;
    /**
     * Set by the handler once count reaches 0, so later Timer ticks return without decrementing or
     * posting; startTimer clears it when a new countdown begins.
     */
    private boolean needCancelTimer;//是否取消计时器
    private Timer time;
    /**
     * Codes 2 to 6 let the background HTTP callback ask the handler to toast or show the loading
     * dialog on the main thread; 11 and 12 are handled as literal cases.
     */
    private static final int inputMarkError = 2;
    private static final int showResultMsg = 3;
    private static final int getMarkErrorReget = 4;
    private static final int markErrorReget = 5;
    private static final int showLoginLoading = 6;
    private boolean isNightModel;
    String phoneNumber;
    /**
     * Intent extra key under which the Sina auth activity returns its AuthorizeModel to
     * onActivityResult.
     */
    public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";
    /**
     * Request code for the Sina auth activity; onActivityResult reads KEY_AUTHORIZE_MODEL only for
     * this code.
     */
    public static final int REQUEST_CODE_SINA = 1;
    /**
     * Static, so a WeChat code stored here from outside the activity is still there when onResume
     * reads it; handler case 11 sets it to null and onDestroy to empty, and TextUtils.isEmpty
     * treats both as no code.
     */
    public static String WX_CODE = "";
    private UserInfo mInfo;
    private Tencent mTencent;
    /**
     * Login token read from the current user's row in request and sent as the token of the phone
     * AuthorizeModel; stays empty when no row is found.
     */
    String token = "";
    /**
     * Seconds left before a new SMS code can be requested; written by the Timer thread and read by
     * the handler.
     */
    private int count=60;//计数
    private Button right;
    /**
     * Saves the reds state under the login id in use before login, so success can restore it under
     * the new id; the caller's onActivityResult sees request code 88 with result 20 after success.
     */
    public static void invoke(Activity activity) {
        SharedPreferencesUtil.saveRedsState(activity, "" + Login.getLoginId(VivaApplication.getAppContext()));
        activity.startActivityForResult(new Intent(activity, UserLoginActivityNew.class), 88);
    }

    /**
     * Same as the first invoke, but also passes a url and action, which onCreate reads and
     * HttpTask hands to openInLink after a successful login.
     */
    public static void invoke(Activity activity, String url, int action) {
        SharedPreferencesUtil.saveRedsState(activity, "" + Login.getLoginId(VivaApplication.getAppContext()));
        Intent intent = new Intent(activity, UserLoginActivityNew.class);
        intent.putExtra("url", url);
        intent.putExtra("action", action);
        activity.startActivityForResult(intent, 88);
    }

    /**
     * Starts empty, but onCreate overwrites it with getStringExtra, which gives null when
     * invoke(Activity) was used; every later check goes through TextUtils.isEmpty, which accepts
     * null.
     */
    private String url = "";
    private int action;
    /**
     * One-shot guard for openInLink: cleared when a link is opened so a second success does not
     * open it again, and set back to true by onCreate and finish.
     */
    private boolean isTrue=true;
    /**
     * Runs every UI change requested from off the main thread; timer ticks, HTTP callback messages
     * and WeChat results all arrive here as Message.what values.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint({"HandlerLeak", "NewApi"})
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // With count starting at 60, the first tick decrements it to 59 and shows "59"
                // while keeping the get-code button disabled; the sixtieth tick leaves count at 0
                // and takes the else branch.
                case timer_del:
                    if (count > 0) {
                        get_check_mark.setClickable(false);
                        get_check_mark.setEnabled(false);
                        showReMins();
                        tv_left.setText(""+count);
                        if (Build.VERSION.SDK_INT >= 16) {
                            if (isNightModel) {
                                get_check_mark.setBackground(getResources().getDrawable(R.drawable.login_get_mark_sel_day));
                            } else {
                                get_check_mark.setBackground(getResources().getDrawable(R.drawable.login_get_mark_sel_night));
                            }
                        } else {
                            if (isNightModel) {
                                get_check_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_get_mark_sel_day));
                            } else {
                                get_check_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_get_mark_sel_night));
                            }
                        }
                    } else {
                        // Re-enables the button, restores the get-code label and its selector, and
                        // flags the Timer to go idle; the Timer itself is cancelled only by the
                        // next startTimer or by onDestroy.
                        count = 0;
                        needCancelTimer = true;
                       get_check_mark.setClickable(true);
                        get_check_mark.setEnabled(true);
                        showGetCodeLayout();
                        if (Build.VERSION.SDK_INT >= 16) {
                            get_check_mark.setBackground(getResources().getDrawable(R.drawable.login_getmark_selector));
                        } else {
                            get_check_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_getmark_selector));
                        }
                    }
                    break;
                case inputMarkError:
                    show(R.string.input_mark_error);
                    break;
                case showResultMsg:
                    String str = (String) msg.obj;
                    show(str);
                    break;
                case getMarkErrorReget:
                    show(R.string.get_mark_error_please_click_reget);
                    break;
                case markErrorReget:
                    show(R.string.mark_error_please_click_reget);
                    break;
                case showLoginLoading:
                    VivaApplication.config.showDialogP(R.string.login_loading, UserLoginActivityNew.this);
                    break;
                // Carries a WXUtil.WXUserInfo in obj; a non-null one becomes a type-5 login
                // through setWxImg.
                case 11:
                    WXUtil.WXUserInfo userInfo = (WXUtil.WXUserInfo) msg.obj;
                    if (userInfo != null) {
                        setWxImg(userInfo);
                        VivaLog.d("info", "用户信息" + userInfo.toString());
                    }
                    // Cleared whatever the outcome, so the next onResume does not link the same
                    // code again.
                    WX_CODE = null;
                    break;
                // Only closes the loading dialog, leaving the screen open.
                case 12:
                    VivaApplication.config.dismissDialogP();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so the countdown drawables and underline colors follow the mode
        // active when the screen opened.
        isNightModel = VivaApplication.config.isNightMode();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            // action defaults to 0 when absent, which sends openInLink down its non-114 branch.
            action =intent.getIntExtra("action",0);
            isTrue =true;
        }
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty WX_CODE means a WeChat code is waiting; the loading dialog opens first, and
        // WXUtil.linkedWX is given the handler, whose case 11 turns a returned profile into a
        // login.
        if (!TextUtils.isEmpty(WX_CODE)) {
            handler.sendEmptyMessage(showLoginLoading);
            VivaLog.d("info", "--onResume--证明验证微信登录获取code成功");
            WXUtil.linkedWX(WX_CODE, handler, false);
        } else {
            VivaLog.d("info", "--onResume--证明验证微信登录获取code失败");
        }

    }

    private void initView() {
        // Disables the enter transition; finish does the same for the exit.
        overridePendingTransition(0,0);
        setContentView(R.layout.new_fragment_me_login);
        right = (Button) findViewById(R.id.new_fragment_me_login_me_back);
        findViewById(R.id.new_fragment_me_login_me_back).setOnClickListener(this);
        right.setText("登录");
        // The shared Tencent instance from app config serves both the QQ login in initQQ and the
        // profile lookup in setQQImage.
        mTencent = VivaApplication.config.getTencent();
        input_phone_number = (EditText) findViewById(R.id.new_fragment_me_login_input_phone_number_et);
        phone_number_del = (ImageView) findViewById(R.id.new_fragment_me_login_input_phone_number_right_del);
        // Both clear icons start hidden; the text watchers and focus handlers show them only when
        // their field has text.
        phone_number_del.setVisibility(View.GONE);
        mark_del = (ImageView) findViewById(R.id.new_fragment_me_login_input_mark_right_del);
        mark_del.setVisibility(View.GONE);
        line1 = (TextView) findViewById(R.id.new_fragment_me_login_line1);
        get_check_mark = (LinearLayout) findViewById(R.id.new_fragment_me_login_get_check_mark_btn);
        tv_left = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_left);
        tv_right = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_right);
        tv_getCode = (TextView) findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);
        input_mark = (EditText) findViewById(R.id.new_fragment_me_login_input_check_mark);
        line2 = (TextView) findViewById(R.id.new_fragment_me_login_line2);
        login_btn = (Button) findViewById(R.id.new_fragment_me_login_btn);
        sina_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_sina_layout);
        qq_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_qq_layout);
        weixin_layout = (LinearLayout) findViewById(R.id.new_fragment_me_login_weixin_layout);
    }

    /**
     * Switches the get-code button to its idle label; showReMins is the countdown counterpart,
     * which shows the seconds in tv_left next to tv_right.
     */
    private void showGetCodeLayout() {
        tv_left.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
        tv_getCode.setVisibility(View.VISIBLE);
    }

    private void showReMins() {
        tv_left.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        tv_getCode.setVisibility(View.GONE);
    }
    private void initListener() {
        //手机号码输入监听
        input_phone_number.addTextChangedListener(new TextWatcher() {
            // All three callbacks recompute the clear icon; beforeTextChanged sees the old text,
            // so the final state is set by onTextChanged and afterTextChanged.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideDelImg();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                showOrHideDelImg();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                showOrHideDelImg();
            }
        });
//验证码输入监听
        input_mark.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideMarkDelImg();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                showOrHideMarkDelImg();
            }
            @Override
            public void afterTextChanged(Editable editable) {
                showOrHideMarkDelImg();
            }
        });
//设置输入账号和验证码获得焦点的监听方法
        input_phone_number.setOnFocusChangeListener(this);
        // Focus changes move the red underline to the field being edited through onFocusChange.
        input_mark.setOnFocusChangeListener(this);
//设置输入账号和验证码的监听事件
        input_phone_number.setOnClickListener(this);
        // Tapping a field that already has focus raises no focus change, so the click handlers
        // apply the same highlight again.
        input_mark.setOnClickListener(this);
//设置两个删除的点击事件
        phone_number_del.setOnClickListener(this);
        mark_del.setOnClickListener(this);
//        设置获取验证码和登录按钮得点击事件
        get_check_mark.setOnClickListener(this);
        login_btn.setOnClickListener(this);
//        设置获取验证码的点击事件
        get_check_mark.setOnClickListener(this);
        //其他登录获得点击事件
        sina_layout.setOnClickListener(this);
        qq_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
    }
//显示删除手机图标
    public void showOrHideDelImg() {
        // Visibility depends only on whether the phone field is empty, not on whether the number
        // is valid.
        if (TextUtils.isEmpty(input_phone_number.getText().toString())) {
            phone_number_del.setVisibility(View.GONE);
        } else {
            phone_number_del.setVisibility(View.VISIBLE);
        }
    }
    //显示删除验证码图标
    public void showOrHideMarkDelImg() {
        if (TextUtils.isEmpty(input_mark.getText().toString())) {
            mark_del.setVisibility(View.GONE);
        } else {
            mark_del.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//            手机登录
            case R.id.new_fragment_me_login_btn:
                // The press animation plays even when offline; the network check then stops the
                // login with a toast.
                addAnim(login_btn);
                if (!NetworkUtil.isNetConnected(this)) {
                    show(R.string.network_not_available);
                    return;
                }
                pingBack("l1");
                // false means a real login: request checks both the number and the code, then
                // posts the login request.
                request(false);
                break;
            case R.id.new_fragment_me_login_get_check_mark_btn:
                addAnim(get_check_mark);
                if (!NetworkUtil.isNetConnected(this)) {
                    show(R.string.network_not_available);
                    return;
                }
                // The progress dialog opens before request(true), because request closes it on
                // every validation failure and on the HTTP result.
                VivaApplication.config.showDialogP(R.string.get_phone_mark_code, this);
                request(true);
                break;
            case R.id.new_fragment_me_login_input_check_mark:
                requestInputMark();
                break;
            case R.id.new_fragment_me_login_input_mark_right_del:
                input_mark.setText("");
                break;
            case R.id.new_fragment_me_login_input_phone_number_et:
                requestInputPhone();
                break;
            case R.id.new_fragment_me_login_input_phone_number_right_del:
                input_phone_number.setText("");
                break;
            case R.id.new_fragment_me_login_me_back:
                // Logs the back action and closes without setting a result, so the caller does not
                // receive result 20.
                PingBackUtil.JsonToString(new PingBackBean("011010003", "", "01109", ""), this);
                finish();
                break;
//            qq跟新浪登录
            case R.id.new_fragment_me_login_qq_layout:
                addAnim(qq_layout);
                if (!NetworkUtil.isNetConnected(this)) {
                    show(R.string.network_not_available);
                    return;
                }
                pingBack("l3");
                // Before QQ login, the magazine timestamps and a stored int are zeroed, the
                // app-wide mapName and listATopic are cleared, and a new magazine fetch starts;
                // the Sina path does the same.
                SharedPreferencesUtil.setMagazineTime(this, 0L);
                SharedPreferencesUtil.setTabMagazineTime(this, 0L);
                SharedPreferencesUtil.setInt(this, 0);
                VivaApplication.mapName.clear();
                VivaApplication.listATopic.clear();
                // The QQ result comes back through onActivityResult, which forwards it to
                // iUiListener.
                initQQ();
                VIVAMethod.instance().getNewMag(this);
                break;
            case R.id.new_fragment_me_login_sina_layout:
                addAnim(sina_layout);
                if (!NetworkUtil.isNetConnected(this)) {
                    show(R.string.network_not_available);
                    return;
                }
                pingBack("l2");
                SharedPreferencesUtil.setMagazineTime(this, 0L);
                SharedPreferencesUtil.setTabMagazineTime(this, 0L);
                SharedPreferencesUtil.setInt(this, 0);
                VivaApplication.mapName.clear();
                VivaApplication.listATopic.clear();
                // The Sina auth activity returns its model through onActivityResult under
                // REQUEST_CODE_SINA.
                startActivityForResult(new Intent(UserLoginActivityNew.this, WBAuthActivity.class), REQUEST_CODE_SINA);
                VIVAMethod.instance().getNewMag(this);
                break;
//             微信登录
            case R.id.new_fragment_me_login_weixin_layout:
                addAnim(weixin_layout);
                if (!NetworkUtil.isNetConnected(this)) {
                    show(R.string.network_not_available);
                    return;
                }
                pingBack("l4");
                // A web page opens and the method stops only when WeChat is neither installed nor
                // reports API support; in every other case the auth request is sent.
                IWXAPI api = WXUtil.getWechatAPI(this);
                if (!api.isWXAppInstalled()) {
                    if (!api.isWXAppSupportAPI()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://weixin.qq.com/m"));
                        startActivity(intent);
                        return;
                    }
                }
                // Asks for the snsapi_userinfo scope with a fixed state string; onResume later
                // picks the code up from WX_CODE.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "7a27e1c94de0bf985acd70aa2b50988c";
                api.sendReq(req);
                VivaApplication.mapName.clear();
                VivaApplication.listATopic.clear();
                break;


        }
    }
    /**
     * Sends one click event carrying the login channel in the e73 extra: "l1" phone, "l2" Sina,
     * "l3" QQ, "l4" WeChat, as passed in onClick.
     */
    public void pingBack(String a73){
        PingBackBean bean=new PingBackBean("00040001","","01159","");
        PingBackExtra pingBackExtra=new PingBackExtra();
        pingBackExtra.setMap("e73",a73);
        bean.setJsonBeanExtra(pingBackExtra);
        PingBackUtil.JsonToString(bean,this);
    }
    //验证码获得焦点
    private void requestInputMark() {
        // Highlights the code field: the phone underline turns the neutral color for the current
        // mode, the code underline turns red, and only the code field's clear icon may show.
        phone_number_del.setVisibility(View.GONE);//手机删除框隐藏
        if (input_mark.getText().toString().length() > 0) {
            mark_del.setVisibility(View.VISIBLE);//如果验证码输入框文字大于0显示删除框
        }
        if (isNightModel) {
            line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
        line2.setBackgroundColor(Color.parseColor("#F03737"));
    }
    //手机号码获得焦点
    private void requestInputPhone() {
        // Mirror of requestInputMark for the phone field.
        mark_del.setVisibility(View.GONE);
        if (input_phone_number.getText().toString().length() > 0) {
            phone_number_del.setVisibility(View.VISIBLE);
        }
        if (isNightModel) {
            line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
        line1.setBackgroundColor(Color.parseColor("#F03737"));
    }
//手机图标隐藏
    private void requestLoginBtn() {
        // Gives both fields the unfocused look: both clear icons hidden and both underlines
        // neutral.
        phone_number_del.setVisibility(View.GONE);
        mark_del.setVisibility(View.GONE);
        if (isNightModel) {
            line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
            line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
        } else {
            line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
            line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
        }
    }
//输入框得到焦点的监听事件
    @Override
    public void onFocusChange(View view, boolean b) {
        // The focus flag b is ignored, so losing focus applies the same highlight as gaining it,
        // and the final look depends on which callback runs last.
        switch (view.getId()) {
            case R.id.new_fragment_me_login_input_phone_number_et:
                requestInputPhone();
                break;
            case R.id.new_fragment_me_login_input_check_mark:
                requestInputMark();
                break;
        }
    }
//手机号码是否正确
    public boolean checkInputPhoneNumber() {
        // CheckPhoneNumberUtils.checkNumber returns an error text for a bad number and an empty
        // one for a good number; a good number also resets the field styling.
        String str = CheckPhoneNumberUtils.checkNumber(input_phone_number.getText().toString());
        if (!TextUtils.isEmpty(str)) {
            return false;
        } else {
            requestLoginBtn();
        }
        return true;
    }

    private void initQQ() {
        // Starts QQ authorization with scope "all"; the result reaches iUiListener through
        // onActivityResult.
        mTencent.login(this, "all", iUiListener);
    }

    /**
     * Fetches the QQ nickname and avatar for a user the server has just accepted as type 3; called
     * from success.
     */
    private void setQQImage(AuthorizeModel model) {
        mTencent.setOpenId(model.getShare_id());
        // The expiry is passed as the string form of the expires_in value that iUiListener stored
        // in the model.
        mTencent.setAccessToken(model.getToken(), String.valueOf(model.getTime()));
        if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onComplete(Object response) {
                    // The dialog is closed and the activity finishes on every path, including JSON
                    // errors; the profile is saved only when the response has figureurl.
                    try {
                        VivaApplication.config.dismissDialogP();
                        JSONObject obj = ((JSONObject) response);
                        if (obj.has("figureurl")) {
                            String url = obj.getString("figureurl_qq_2");
                            String name = obj.getString("nickname");
                            // When updateUserInfo returns 0, meaning no row was updated, a full
                            // user row with type 3 and the current sid is added instead.
                            if (DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(UserLoginActivityNew.this), url, name) == 0) {
                                UserInfoModel model = new UserInfoModel();
                                model.setId(Login.getLoginId(UserLoginActivityNew.this));
                                model.setUser_image(url);
                                model.setUser_name(name);
                                model.setUser_type(3);
                                model.setSid(VivaApplication.getUser(UserLoginActivityNew.this).getSid());
                                DAOFactory.getUserDAO().addOrUpdateUser(model);
                            }
                            ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
                        }
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        finish();
                    }
                }

                @Override
                public void onError(UiError error) {
                    finish();
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * Receives the QQ login result; only onComplete acts, so a cancel or an error leaves the
     * screen open with nothing changed.
     */
    IUiListener iUiListener = new IUiListener() {

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onComplete(Object response) {
            AuthorizeModel model = new AuthorizeModel();
            try {
                JSONObject obj = (JSONObject) response;
                // Any absent key throws JSONException, which is logged and ends this login
                // attempt.
                model.setShare_id(obj.getString("openid"));
                model.setToken(obj.getString("access_token"));
                model.setTime(obj.getLong("expires_in"));
                model.setType(3);
                changeLogin(model, UserLoginActivityNew.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Copies the WeChat profile, including refresh token, nickname and avatar, into a type-5
     * model, so HttpTask can store them in the user row without a separate profile fetch.
     */
    private void setWxImg(WXUtil.WXUserInfo wxUserInfo) {
        AuthorizeModel model = new AuthorizeModel();
        model.setShare_id(wxUserInfo.openid);
        model.setToken(wxUserInfo.access_token);
        model.setTime(wxUserInfo.expires_in);
        model.setRefreshToke(wxUserInfo.refresh_token);
        model.setName(wxUserInfo.nickName);
        model.setImage(wxUserInfo.headImgUrl);
        model.setType(5);
        changeLogin(model, this);
    }

    /**
     * The Sina profile fetch does network and database work, so it runs in GetSinaImageTask
     * instead of on the main thread.
     */
    private void setSinaImage(AuthorizeModel model) {
        new GetSinaImageTask().execute(model);
    }

    class GetSinaImageTask extends AsyncTask<AuthorizeModel, Void, Void> {

        @Override
        protected Void doInBackground(AuthorizeModel... params) {
            // Fetches the name and avatar for the model; on a null result the local user row is
            // left untouched.
            AuthorizeModel model = new HttpHelper().getSinaImage(params[0]).getData();
            if (model != null) {
                // Same update-or-insert rule as the QQ path, with user type 2.
                if (DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(UserLoginActivityNew.this), model.getImage(), model.getName()) == 0) {
                    UserInfoModel userInfoModel = new UserInfoModel();
                    userInfoModel.setId(Login.getLoginId(UserLoginActivityNew.this));
                    userInfoModel.setUser_image(model.getImage());
                    userInfoModel.setUser_name(model.getName());
                    userInfoModel.setUser_type(2);
                    userInfoModel.setSid(VivaApplication.getUser(UserLoginActivityNew.this).getSid());
                    DAOFactory.getUserDAO().addOrUpdateUser(userInfoModel);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
            finish();
        }
    }

    /**
     * Runs the server login for one AuthorizeModel; context is used only for the fail and success
     * toasts.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<Login>> {
        private AuthorizeModel authorizeModel;
        private Context context;

        public HttpTask(Context context, AuthorizeModel model) {
            authorizeModel = model;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // WeChat logins (type 5) skip this because onResume already opened the loading dialog.
            if (authorizeModel.getType() != 5) {
                handler.sendEmptyMessage(showLoginLoading);
            }
        }

        @Override
        protected Result<Login> doInBackground(Void... p) {
            // Commits the subscription cache before the login request, so it is written before the
            // user changes.
            Login.commitUserSubCache(UserLoginActivityNew.this);
            return new HttpHelper().login(authorizeModel, true);
        }

        @Override
        protected void onPostExecute(Result<Login> result) {
            // Any non-zero code counts as failure: a toast appears, the dialog closes and the
            // screen stays open for a retry.
            if (result.getCode() != 0) {
                fail(context);
            } else {
                success(result, context, authorizeModel);
                // For QQ, Sina and WeChat, the third-party credentials are written into the new
                // user's row after success has stored the user.
                if (authorizeModel.getType() == 3 || authorizeModel.getType() == 2 || authorizeModel.getType() == 5) {
                    ContentValues values = new ContentValues();
                    values.put("share_id", authorizeModel.getShare_id());
                    values.put("user_assesstoken", authorizeModel.getToken());
                    values.put("user_expires_in", authorizeModel.getTime());
                    values.put("user_type", authorizeModel.getType());
                    // Optional fields are added only when present, so an empty value never
                    // overwrites what the row already holds.
                    if (!TextUtils.isEmpty(authorizeModel.getRefreshToke())) {
                        values.put("refresh_token", authorizeModel.getRefreshToke());
                    }
                    if (!TextUtils.isEmpty(authorizeModel.getName())) {
                        values.put("user_name", authorizeModel.getName());
                    }
                    if (!TextUtils.isEmpty(authorizeModel.getImage())) {
                        values.put("user_image", authorizeModel.getImage());
                    }
                    VivaApplication.getAppContext().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{"" + Login.getLoginId(UserLoginActivityNew.this)});

                    // Marks the profile as updated and pushes the user info to
                    // AskDoctorNativeModule.
                    SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getInstance().getApplicationContext());
                    AskDoctorNativeModule.sendUserInfo();
                }
                // Runs after success, which may already have called finish, so the link opens over
                // the closing screen.
                if(!TextUtils.isEmpty(url)){
                    openInLink();
                }
            }
        }

    }

    /**
     * Every login channel ends here; AppUtil.startTask runs the task with no arguments.
     */
    public void changeLogin(AuthorizeModel model, Context context) {
        AppUtil.startTask(new HttpTask(context, model), new Void[0]);
    }

    /**
     * Leaves the screen open so the user can try again.
     */
    private void fail(Context context) {
        ToastUtils.instance().showTextToast(context, R.string.me_login_fail);
        VivaApplication.config.dismissDialogP();
    }

    /**
     * Stores the returned Login as the current user, announces the change, and reads the fresh row
     * back from the user DAO to choose the follow-up steps.
     */
    private void success(Result<Login> result, Context context, AuthorizeModel model) {
        setChangedLogin();
        VivaApplication.setUser(result.getData());
        UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
        // When the row has gift packs, an award request is sent with the user's login token and
        // type.
        if (user.isHasGiftPacks()) {
            receiveGift(user.getLoginToken(), user.getUser_type() + "");
        }
        // Result 20 with the starting intent is what invoke's caller receives on success.
        setResult(20, this.getIntent());
        // QQ and Sina are chosen by the model's type, phone and WeChat by the stored user's type;
        // each branch finishes the screen, either directly or after its profile fetch.
        if (model.getType() == 3) {
            setQQImage(model);
        } else if (model.getType() == 2) {
            setSinaImage(model);
        } else if (user.getUser_type() == 4) {
            setPhoneImage(user);
        } else if (user.getUser_type() == 5) {
            ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
            finish();
        }
        if (TabHome.tabHomeInstance != null) {
            TabHome.tabHomeInstance.resetHeart();
        }
        // After every successful login, interest onboarding is flagged as first open and the
        // system, community and topic message counters are zeroed.
        SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
        VivaApplication.config.setSysMsgCount(0);
        VivaApplication.config.setCommunityMsgCount(0);
        VivaApplication.config.setTopicMsgCount(0);

        // Restores the reds state that invoke saved, this time keyed by the new login id, then
        // broadcasts the header change.
        SharedPreferencesUtil.restoreRedsState(this, "" + Login.getLoginId(VivaApplication.getAppContext()));
        VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
    }

    /**
     * A phone login's stored row already holds name and avatar, so this only makes sure a full row
     * of type 4 exists, then toasts and finishes.
     */
    private void setPhoneImage(UserInfoModel user) {
        String url = user.getUser_image();
        String name = user.getUser_name();
        if (DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(this), url, name) == 0) {
            UserInfoModel model = new UserInfoModel();
            model.setId(Login.getLoginId(this));
            model.setUser_image(url);
            model.setUser_name(name);
            model.setUser_type(4);
            model.setSid(VivaApplication.getUser(this).getSid());
            DAOFactory.getUserDAO().addOrUpdateUser(model);
        }
        ToastUtils.instance().showTextToast(R.string.me_login_viva_success, 1);
        finish();
    }

    @Override
    public void finish() {
        isTrue =true;
        VivaApplication.config.dismissDialogP();
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to the Tencent SDK, which delivers the QQ
        // result to iUiListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        if (requestCode == REQUEST_CODE_SINA) {
            // A null intent shows nothing; an intent without a model shows the auth-failed toast.
            if (null != data) {
                AuthorizeModel model = (AuthorizeModel) data.getSerializableExtra(KEY_AUTHORIZE_MODEL);
                if (model != null) {
                    changeLogin(model, UserLoginActivityNew.this);
                } else {
                    ToastUtils.instance().showTextToast(this, R.string.me_auth_fail);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared WeChat code and stops the countdown Timer, so it no longer posts to
        // this activity's handler.
        WX_CODE = "";
        ToastUtils.instance().cancelToast();
        if (time != null) {
            time.cancel();
            time.purge();
            time = null;
        }
        VivaApplication.config.dismissDialogP();
        super.onDestroy();
    }

    /*使用动画*/
    public void addAnim(View view) {
        // Scales from 97% to full size around the view's center, given in pixels: a 200 by 80 view
        // pivots at (100, 40), and integer division drops the half pixel for odd sizes.
        int wp = view.getWidth();
        int hp = view.getHeight();//获取宽高
        AnimationSet animationSet = null;//动画集合
        ScaleAnimation scaleAnimation = null;//缩放动画
        animationSet = new AnimationSet(true);
        //x尺寸值从0.97放大至1
        float fromX = (float) 0.97;//开始x尺寸值
        float toX = (float) 1;//结束x尺寸值
        float fromY = (float) 0.97;//开始y尺寸值
        float toY = (float) 1;//结束y尺寸值
        scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, wp / 2, hp / 2);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(300);
        // The view returns to its normal scale after the 300 ms run.
        animationSet.setFillAfter(false);
        view.startAnimation(animationSet);
    }


    private void request(boolean onlyGetCode) {
        // Kept in a field so the HTTP callback can use it as the share_id of the phone login.
        phoneNumber = input_phone_number.getText().toString();
        String checkMark = input_mark.getText().toString();
        final boolean isGetCode = onlyGetCode;
        int uid = Login.getLoginId(this);
        Cursor cursor = null;
        try {
            // Reads the login token for the current login id before validation; a query failure is
            // logged and token keeps its previous value.
            cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[]{"" + uid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                token = cursor.getString(cursor.getColumnIndex("login_token"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // A non-empty error text is toasted through the handler, and the dialog opened by onClick
        // is closed.
        final String errorMsg = CheckPhoneNumberUtils.checkNumber(input_phone_number.getText().toString());
        if (!TextUtils.isEmpty(errorMsg)) {
            Message msg = handler.obtainMessage();
            msg.what = showResultMsg;
            msg.obj = errorMsg;
            handler.sendMessage(msg);
            VivaApplication.config.dismissDialogP();
            return;
        } else if (TextUtils.isEmpty(checkMark) && !isGetCode) {
            handler.sendEmptyMessage(inputMarkError);
            VivaApplication.config.dismissDialogP();
            return;
        } else {
            StringBuilder url = new StringBuilder();
            // The two requests differ in endpoint and in the addPhoneParams arguments: the code
            // request passes true and no code, the login passes false and the typed code.
            if (isGetCode) {
                url.append(HttpHelper.URL_GET_PHONE_CODE);
                url.append(HttpReq.addPhoneParams(this, true, true, phoneNumber, null, null));
            } else {
                url.append(HttpHelper.URL_GET_PHONE_LOGIN);
                url.append(HttpReq.addPhoneParams(this, false, true, phoneNumber, checkMark, null));
            }

            String mRequestUrl = url.toString();
            VivaHttpRequest request = new VivaHttpRequest(mRequestUrl, VivaHttpRequest.GET);
            request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

                @Override
                public void OnHttpCallback(VivaHttpResponse response) {
                    // A non-200 status only closes the dialog; a 200 with an empty body changes
                    // nothing.
                    if (response.getResponseCode() == 200) {
                        byte[] data = response.getBytes();
                        if (data != null && data.length > 0) {
                            String json = new String(data);
                            VivaLog.d(TAG, "data: " + json);
                            if (isGetCode) {
                                VivaApplication.config.dismissDialogP();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.getInt("code");
                                    // -6304 toasts the retry message; any other code, including
                                    // success, starts the 60-second countdown, and a body that is
                                    // not JSON does neither.
                                    if (code == -6304) {
                                        handler.sendEmptyMessage(getMarkErrorReget);
                                    } else {
                                        startTimer();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // mathCheckMarkResult returns 0 when the code was accepted; only
                                // then does a type-4 login with the phone number and the stored
                                // token go to changeLogin.
                                int result = CheckPhoneNumberUtils.mathCheckMarkResult(UserLoginActivityNew.this, json);
                                if (result == 0) {
                                    AuthorizeModel authorizeModel = new AuthorizeModel();
                                    authorizeModel.setType(4);
                                    authorizeModel.setShare_id(phoneNumber);
                                    authorizeModel.setToken(token);
                                    changeLogin(authorizeModel, UserLoginActivityNew.this);
                                } else {
                                    handler.sendEmptyMessage(markErrorReget);
                                    VivaApplication.config.dismissDialogP();
                                }
                            }
                        }
                    } else {
                        VivaApplication.config.dismissDialogP();
                    }
                }
            });
            VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
        }

    }

    private void show(String msg) {
        // Both overloads toast through the application context rather than the activity.
        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), msg);
    }
    private void show(int msg) {
        ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), msg);
    }




    /**
     * Requests the login award for the new user, adding the visitor id as letteryuid when a
     * visitor row exists; the response is ignored.
     */
    private void receiveGift(String token, String userType) {
        UserInfoModel visitor = DAOFactory.getUserDAO().getVistor();
        StringBuilder url = new StringBuilder();
        url.append(HttpHelper.URL_AWARD);
        url.append(HttpReq.buildPublicParams(this, null, false));
        if (visitor != null) {
            url.append("&letteryuid=" + visitor.getId());
        }
        url.append("&token=").append(token);
        url.append("&type=").append(userType);
        url.append("&receivetype=0");
        url.append("&awardtype=1");
        String mRequestUrl = url.toString();
        VivaHttpRequest request = new VivaHttpRequest(mRequestUrl, VivaHttpRequest.GET);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

            @Override
            public void OnHttpCallback(VivaHttpResponse response) {
            }
        });
        VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }

    private void setChangedLogin() {
        // Sets MeFragmentNew.isGetUserInfo and broadcasts the login change.
        MeFragmentNew.isGetUserInfo = true;
        VivaApplication.getInstance().loginChangedBroadCast();
    }
    /**
     * 开启计时器
     */
    private  void startTimer(){
              // A running countdown is cancelled first, so two Timers never decrement count
              // together.
              if (time!=null){
                  count=0;
                  time.cancel();
                  time.purge();
                  time=null;
              }
              time = new Timer();
              needCancelTimer = false;
              count=60;
              // Fires at once and then every 1000 ms; each tick decrements count and then posts
              // timer_del, so the handler shows 59 first.
              time.schedule(new TimerTask() {
                  @Override
                  public void run() {
                      if (needCancelTimer) {
                          return;
                      }
                      count--;
                      handler.sendEmptyMessage(timer_del);
                  }
              }, 0, 1000);
          }

    /**
     * Adds installversion and uid to the passed url and opens it at most once while isTrue stays
     * false.
     */
    private void openInLink(){
        // With action 114, only http or https links open, as a plain view intent with
        // FLAG_ACTIVITY_CLEAR_TOP; any other url uses up the guard without opening anything.
        if(action == 114){
            if(!TextUtils.isEmpty(url)){
                if(isTrue){
                    isTrue =false;
                    if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)){
                        // The separator depends on an existing query: "a?b=1" becomes
                        // "a?b=1&installversion=...&uid=...", while "a" gets
                        // "?installversion=...".
                        Uri uri = Uri.parse(new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&uid=").append(Login.getLoginId(this)).toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            }
        }else{
            if(!TextUtils.isEmpty(url)&&isTrue){
                isTrue =false;
                StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("installversion=").append(VivaApplication.sVersion).append("&uid=").append(Login.getLoginId(this));
                // Other actions go through GetAd.forwardAdDetailFromApp, where
                // CommonUtils.showShareBtn(url) decides the share button and a share opens
                // AdShareActivity.
                GetAd.instance().forwardAdDetailFromApp(this, builder.toString(), new OnAppShareListener() {
                    @Override
                    public void onShare(String shareTitle, String shareImage, String shareBrief) {
                        // Each empty share field falls back to a default: the current share
                        // content, the app icon, or a fixed title; the link is the url without the
                        // added parameters.
                        ShareModel model = new ShareModel(1);
                        if(!TextUtils.isEmpty(shareBrief)){
                            model.content = shareBrief;
                        }else{
                            model.content = AppConfig.getCurrentShareContent();
                        }
                        if(!TextUtils.isEmpty(shareImage)){
                            model.imageUrl = shareImage;
                        }else{
                            model.imageUrl = VivaApplication.config.AppIcon;
                        }
                        if(!TextUtils.isEmpty(shareTitle)){
                            model.title = shareTitle;
                        }else{
                            model.title = "来自生命时报的分享";
                        }
                        model.link = url;
                        AdShareActivity.instance(UserLoginActivityNew.this, model);
                    }
                },false, CommonUtils.showShareBtn(url));
            }
        }
    }

}
