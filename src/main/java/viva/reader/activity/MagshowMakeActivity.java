/*
 * Drives the editing step of a magazine show. It reads up to seven selected photos from the
 * launching intent and, for styles 1 to 4, builds a five-page ViewPager: a cover fragment, three
 * style-dependent template pages, and a final template page. A bottom strip of photo thumbnails
 * stays in step with those pages, and thumbnail taps, typed text and deletions are pushed to every
 * page fragment as update or delete events, while the fragments call back into hideLocalImage,
 * stopViewPagerScroll and the input helpers. On the last page the Next button saves each
 * fragment's data into the shared magazine content on VivaApplication.config and checks the
 * per-template missing-photo flags kept in SharedPreferencesUtil. It then asks for a visibility
 * setting, zips the content as XML and posts it as multipart form data, and myHandler turns the
 * HTTP result into either the finish screen or a failure toast.
 */
package viva.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.adapter.MagshowMakeAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagshowCover;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.fragment.magshow.MagshowCoverFragment;
import viva.reader.fragment.magshow.template.MagContentDelEvent;
import viva.reader.fragment.magshow.template.MagContentUpdateEvent;
import viva.reader.fragment.magshow.template.MagshowTemp01;
import viva.reader.fragment.magshow.template.MagshowTemp02;
import viva.reader.fragment.magshow.template.MagshowTemp03;
import viva.reader.fragment.magshow.template.MagshowTemp04;
import viva.reader.fragment.magshow.template.MagshowTemp05;
import viva.reader.fragment.magshow.template.MagshowTemp06;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.UploadCallback;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.NoScrollViewPager;
import viva.reader.widget.ToastUtils;

/**
 * @描述 完成编辑制作杂志秀
 */
public class MagshowMakeActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Id given to the add-photo tile's ImageView in addEmptyImg, so onClick can route that tile to
     * gotoMagshowPhoto through the same switch as the layout ids; it must not equal any id handled
     * there.
     */
    private static final int IMAGEVIEW_MAKER_PLUS_ID = 101;
    /**
     * Message codes sent from the upload response callback to myHandler; each upload attempt
     * produces at most one of them.
     */
    private static final int UPLOADOK = 112;
    private static final int UPLOADFAIL = 123;
    /**
     * Broadcast action this activity listens for; LongPressReceiver, registered in onCreate,
     * answers it by taking the photo strip out of delete mode.
     */
    public static final String LONG_PRESS_MESSAGE_ACTION = "long_press_action";
    /**
     * Scroll state from the previous onPageScrollStateChanged call, used to spot a drag that ended
     * idle without settling onto another page.
     */
    private int mPreState;
    private TextView mTxtEdit;
    private TextView mTxtSelectedPicNum;
    private TextView mTxtTotalPicNum;
    private LinearLayout mPhotosShowZone;
    /**
     * Pages in ViewPager order: index 0 is the cover and the last index is temp06, with the
     * style's templates in between; handed to the adapter in initView.
     */
    private ArrayList<Fragment> mList = new ArrayList<Fragment>();
    private MagshowMakeAdapter mAdapter;
    private NoScrollViewPager mMakeViewPager;
    private Button mBtnBack;
    private TextView mBtnNext;
    private Bundle mArgs;
    private RelativeLayout rlTitleBar;
    /**
     * Page fragments. coverFragment, temp03 and temp06 are created for every style; the other
     * templates stay null unless the current style uses them, which is why most calls on them are
     * null-checked.
     */
    MagshowCoverFragment coverFragment;
    MagshowTemp06 temp06;
    MagshowTemp02 temp02;
    MagshowTemp05 temp05;
    MagshowTemp03 temp03;
    MagshowTemp04 temp04;
    MagshowTemp01 temp01;
    private KeyboardListenRelativeLayout mInputZone;
    /**
     * Index of the selected page, written in onPageSelected and carried in every
     * MagContentUpdateEvent.
     */
    private int mPageNumNeedUpdate = 0;
    private RelativeLayout mPhotosContainer;
    /**
     * Photos shown in the bottom strip, in selection order; the same list object is passed to each
     * fragment's getInstance, and deletes remove entries from it.
     */
    private List<PhotoInfo> mSelectedPhotoList = new LinkedList<PhotoInfo>();
    /**
     * True while the strip is in delete mode; initPhotosZone sets it inside its per-photo loop, so
     * a rebuild with an empty list leaves the previous value.
     */
    private Boolean mSelectedDel = false;
    /**
     * Selected-count shown in delete mode: set to the list size by getPassData when a bundle is
     * present and decremented once per delete, so zero means every photo has been removed.
     */
    private int mPrePhotoListSize = 0;
    /**
     * Style 1 to 4 picks which templates fill pages 1 and 3; page 2 is always temp03.
     */
    private int style;//杂志秀的风格
    /**
     * Filled from the upload response and passed on to the finish screen.
     */
    private String shareUrl = "";
    private long mMagTime = 0;
    private String mImgUrl;
    /**
     * Set true when the user cancels a running upload, so a later UPLOADFAIL message shows no
     * toast; reset to false before each new upload.
     */
    private Boolean isCancel = false;
    /**
     * True until uploadImage runs once; after that, uploads from the permission dialog reuse the
     * zip already produced instead of rebuilding the XML.
     */
    private boolean isFirstRequest;
    /**
     * Progress dialog and its animation, both created in showProgressDialog and stopped or
     * dismissed by myHandler and the give-up cancel path.
     */
    private AlertDialog diaProgress;
    private AnimationDrawable animationDrawable;
    private String mMagshowCoverType;
    private String mMagshowCoverId;
    /**
     * True while the photo strip is showing and the input zone is hidden; it guards the keyboard
     * listener so each show or hide switch is applied once.
     */
    private Boolean mIsHideKeyBorad = true;
    private EditText mInputContent;
    private TextView mInputEnsure;
    private TextView mCurrentLength;
    private TextView mTxtInsertPic, mTxtHasSelectedNum;
    private TextView mMaxLength;
    private RelativeLayout mFirstMakeTipsView;
    private RelativeLayout imgEmpty;
    private IntentFilter longpressFilter;
    private LongPressReceiver longPressReceiver;
    /**
     * keyboardHeight and mTop are measured in this activity instance by getKeyboardHeight;
     * keyboard and top hold the values read back from preferences.
     */
    int keyboardHeight = 0;
    int mTop = 0;
    int keyboard = 0;
    int top = 0;
    private TextView magPageNum;

    /**
     * Created while the activity is constructed, so it handles messages on the activity's thread;
     * that lets the upload callback report results that then touch views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOADOK:
                    mBtnNext.setClickable(true);
                    // 页面跳转到下一个页面
                    Intent intent = new Intent(MagshowMakeActivity.this, MagShowFinishActivity.class);
                    // The cover title is read before finish() so it can travel to the finish
                    // screen as an extra.
                    String s = coverFragment.mCoverTitle.getText().toString();
                    intent.putExtra("PERMISSION", permissionStatus);
                    intent.putExtra("SHAREURL", shareUrl);
                    intent.putExtra("MagshowCoverTitle", s);
                    intent.putExtra("MagshowCoverTime", mMagTime);
                    intent.putExtra("MagshowCoverImgUrl", mImgUrl);
                    intent.putExtra("MagshowCoverType", mMagshowCoverType);
                    intent.putExtra("MagshowCoverId", mMagshowCoverId);
                    intent.putExtra("MagshowCoverImg", coverFragment.path);
                    MagshowMakeActivity.this.startActivity(intent);
                    MagshowMakeActivity.this.finish();
                    // 清空附加实体
                    VivaApplication.config.magzineContent = null;
                    break;
                case UPLOADFAIL:
                    mBtnNext.setClickable(true);
                    if (!isCancel) {
                        ToastUtils.instance().showTextToast("生成失败");
                    }
                    break;
            }
            // Runs for both message codes, so the progress dialog always closes; it relies on
            // showProgressDialog having run, which every uploadImage caller does first.
            animationDrawable.stop();
            diaProgress.dismiss();
            super.handleMessage(msg);
        }
    };
    /**
     * Dialogs are built once on first use and then reused; later calls only show them again.
     */
    Dialog giveUpDialog;
    Dialog resiteDialog;
    /**
     * Visibility choice sent as the status query parameter in uploadImage: 2 for the first radio
     * option, 1 for the second.
     */
    private int permissionStatus;
    Dialog permissionSettingDialog, permissionSettingErroDialog;
    /**
     * Tells the give-up dialog what its confirm button does: true leaves the whole editing flow,
     * false cancels a running upload.
     */
    Boolean isfinished = true;
    /**
     * The request in flight, kept so the give-up dialog can cancel it.
     */
    VivaHttpRequest request;
    /**
     * Boundary used by getBody; getHeadOfBody writes the literal ***** separator, which matches
     * the Content-Type header set in uploadImage.
     */
    String boundary = "Boundary+*****";

    /**
     * 获取输入内容并更改当前长度
     */
    TextWatcher mInputContentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (str != null) {
                mCurrentLength.setText("" + str.length());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is read before the delayed block below because initFragmentData and the save
        // and check methods all depend on it.
        setContentView(R.layout.activity_magshow_make);
        style = SharedPreferencesUtil.getMagshowTempStyle(this);
        //让界面加载完毕后加载数据
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getPassData(null);// 获取从上一页面传递过来的数据
                initFragmentData(style);// 初始化viewpager下的五个fragment
                initView();// 设置底部悬浮的列表和键盘的监听
                setTitle();// 设置顶部标题内容
                setViewEvent();// 设置控件监听
                initPhotosZone(false);
            }
        }, 10);
        // The receiver is registered right away, not in the delayed block, and is unregistered in
        // onDestroy.
        longpressFilter = new IntentFilter();
        longpressFilter.addAction(LONG_PRESS_MESSAGE_ACTION);
        longPressReceiver = new LongPressReceiver();
        registerReceiver(longPressReceiver, longpressFilter);
    }

    /**
     * 获取从前一个页面传递过来的数据，传入的Intent为空时从启动本页面的Intent中读取
     *
     * @param mIntent
     */
    private void getPassData(Intent mIntent) {
        // A null argument means the first launch, so the starting intent is read; onNewIntent
        // passes the new intent instead.
        if (mIntent == null) {
            mArgs = getIntent().getBundleExtra("photos");
        } else {
            mArgs = mIntent.getBundleExtra("photos");
        }
        mSelectedPhotoList.clear();
        if (mArgs != null) {
            PhotoInfo mPhotoInfo;
            // Reads keys selected_photo0 to selected_photo6, so at most seven photos; missing keys
            // are skipped, so present keys 0, 2 and 5 give a list of three in that order.
            for (int i = 0; i < 7; i++) {
                mPhotoInfo = (PhotoInfo) mArgs.getSerializable("selected_photo" + i);
                if (mPhotoInfo != null) {
                    mSelectedPhotoList.add(mPhotoInfo);
                }
            }
            // Only refreshed when a bundle is present; without one the list stays empty and the
            // old count is kept.
            mPrePhotoListSize = mSelectedPhotoList.size();
        }
    }

    /**
     * 初始化viewpager下的五个fragment
     */
    private void initFragmentData(int style) {
        // These three fragments exist for every style, which is why temp03 and temp06 are used
        // later without null checks.
        coverFragment = MagshowCoverFragment.getInstance(mSelectedPhotoList);
        temp03 = MagshowTemp03.getInstance(mSelectedPhotoList);
        temp06 = MagshowTemp06.getInstance(mSelectedPhotoList);
        mList.add(coverFragment);

        // Style 1 gives temp02, temp03, temp05; style 2 gives temp01, temp03, temp04; style 3
        // gives temp01, temp03, temp05; style 4 gives temp02, temp03, temp04. Any other value adds
        // nothing here, leaving a two-page list.
        switch (style) {
            case 1:
                temp02 = MagshowTemp02.getInstance(mSelectedPhotoList);
                temp05 = MagshowTemp05.getInstance(mSelectedPhotoList);
                mList.add(temp02);
                mList.add(temp03);
                mList.add(temp05);
                break;
            case 2:
                temp01 = MagshowTemp01.getInstance(mSelectedPhotoList);
                temp04 = MagshowTemp04.getInstance(mSelectedPhotoList);
                mList.add(temp01);
                mList.add(temp03);
                mList.add(temp04);
                break;
            case 3:
                temp01 = MagshowTemp01.getInstance(mSelectedPhotoList);
                temp05 = MagshowTemp05.getInstance(mSelectedPhotoList);
                mList.add(temp01);
                mList.add(temp03);
                mList.add(temp05);
                break;
            case 4:
                temp02 = MagshowTemp02.getInstance(mSelectedPhotoList);
                temp04 = MagshowTemp04.getInstance(mSelectedPhotoList);
                mList.add(temp02);
                mList.add(temp03);
                mList.add(temp04);
                break;
        }
        // temp06 is always last, so for styles 1 to 4 it sits at index 4, the page where Next
        // becomes the generate button.
        mList.add(temp06);
    }

    private void initView() {
        // Restores keyboard and top values saved by an earlier getKeyboardHeight call.
        keyboard = SharedPreferencesUtil.getKeyboardHeight(this);
        top = SharedPreferencesUtil.getTopHeight(this);
        mBtnBack = (Button) findViewById(R.id.back);
        mBtnNext = (TextView) findViewById(R.id.btn_top_next);
        mTxtEdit = (TextView) findViewById(R.id.magshow_make_edit);
        mTxtEdit.setOnClickListener(this);
        mTxtSelectedPicNum = (TextView) findViewById(R.id.select_num);
        mTxtTotalPicNum = (TextView) findViewById(R.id.total_num);
        mTxtInsertPic = (TextView) findViewById(R.id.magshow_make_insert_pic);
        mTxtHasSelectedNum = (TextView) findViewById(R.id.position_maker);
        mPhotosShowZone = (LinearLayout) findViewById(R.id.photos_container);
        mPhotosContainer = (RelativeLayout) findViewById(R.id.photo_show_zone);
        rlTitleBar = (RelativeLayout) findViewById(R.id.titlecontainer);
        mMakeViewPager = (NoScrollViewPager) findViewById(R.id.magshow_make_viewpager);
        mMakeViewPager.setOnPageChangeListener(this);
        mMakeViewPager.setScrollable(true);
        // With five pages, a limit of 4 keeps every page fragment created, so update and delete
        // events sent to all fragments reach ones that have views.
        mMakeViewPager.setOffscreenPageLimit(4);
        mAdapter = new MagshowMakeAdapter(getSupportFragmentManager());
        mAdapter.setDataList(mList);
        mMakeViewPager.setAdapter(mAdapter);
        mInputZone = (KeyboardListenRelativeLayout) findViewById(R.id.input_zone);
        // Treats state -2 as the keyboard closing, which brings back the photo strip, and -3 as it
        // opening, which shows the input zone. mIsHideKeyBorad makes each switch happen only once,
        // and the view changes are posted so they run after this callback returns.
        mInputZone.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case -2:
                        if (mIsHideKeyBorad == false) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mInputZone.setVisibility(View.GONE);
                                    mPhotosContainer.setVisibility(View.VISIBLE);
                                    mIsHideKeyBorad = true;
                                }
                            });
                        }
                        break;
                    case -3:
                        if (mIsHideKeyBorad == true) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mInputZone.setVisibility(View.VISIBLE);
                                    mPhotosContainer.setVisibility(View.GONE);
                                    mIsHideKeyBorad = false;
                                }
                            });
                            // Measures the visible frame only on the switch to the input zone.
                            getKeyboardHeight();
                        }
                        break;
                }
            }
        });
        mCurrentLength = (TextView) mInputZone.findViewById(R.id.current_length);
        mMaxLength = (TextView) mInputZone.findViewById(R.id.max_length);
        mInputContent = (EditText) mInputZone.findViewById(R.id.input_content);
        mInputEnsure = (TextView) mInputZone.findViewById(R.id.input_ensure);
        isFirstRequest = true;
        // Night mode changes the strip background; the block below sets both the night and day
        // colours of the input zone.
        if (VivaApplication.config.isNightMode()) {
            findViewById(R.id.photo_show_zone).setBackgroundColor(Color.parseColor("#262626"));
        }
        if (VivaApplication.config.isNightMode()) {
            mInputZone.setBackgroundColor(Color.parseColor("#2B2B2B"));
            mMaxLength.setTextColor(Color.parseColor("#ffffff"));
            mInputContent.setBackgroundResource(R.drawable.comment_send_night_one);
            mInputEnsure.setTextColor(Color.parseColor("#000000"));
            mInputEnsure.setBackgroundResource(R.drawable.commit_comment_day);
        } else {
            mInputZone.setBackgroundColor(Color.parseColor("#F0F0F0"));
            mMaxLength.setTextColor(Color.parseColor("#000000"));
            mInputContent.setBackgroundResource(R.drawable.comment_send_day_one);
            mInputEnsure.setTextColor(Color.parseColor("#ffffff"));
            mInputEnsure.setBackgroundResource(R.drawable.commit_comment_day);
        }

        // The tip is made visible, then hidden again when getIsFirstCreateMagshow returns true;
        // setIsFirstCreateMagshow is called whenever the tip is shown, dismissed or scrolled past.
        mFirstMakeTipsView = (RelativeLayout) findViewById(R.id.first_enter_cover_tip);
        mFirstMakeTipsView.setVisibility(View.VISIBLE);
        if (SharedPreferencesUtil.getIsFirstCreateMagshow(this)) {
            mFirstMakeTipsView.setVisibility(View.GONE);
            mIsShown = false;
        }
        mFirstMakeTipsView.setOnClickListener(this);
        // Must run after the visibility above is decided, because it reads that visibility.
        autoHideCheckTips();
        magPageNum = (TextView) findViewById(R.id.mag_page_num);
    }

    /**
     * 记录可见区域的顶部位置和高度
     */
    private void getKeyboardHeight() {
        // Reads the window's visible frame. mTop and keyboardHeight are written only while they
        // are still zero or less, so only the first call in an activity instance stores them to
        // preferences; later calls reload the stored keyboard and top values instead.
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (mTop <= 0) {
            mTop = r.top;
            SharedPreferencesUtil.setTopHeight(MagshowMakeActivity.this, mTop);
        }
        if (keyboardHeight <= 0) {
            // This is the height of the visible area while the keyboard is open, not the
            // keyboard's own height.
            keyboardHeight = r.height();
            SharedPreferencesUtil.setKeyboardHeight(MagshowMakeActivity.this, keyboardHeight);
        } else {
            keyboard = SharedPreferencesUtil.getKeyboardHeight(this);
            top = SharedPreferencesUtil.getTopHeight(this);
        }
    }

    // 是否已经展示过
    private boolean mIsShown;

    /**
     * 自动隐藏界面展示的提示语
     */
    private void autoHideCheckTips() {
        // mIsShown follows the tip's current visibility; INVISIBLE leaves it unchanged.
        if (mFirstMakeTipsView.getVisibility() == View.VISIBLE) {
            mIsShown = true;
        } else if (mFirstMakeTipsView.getVisibility() == View.GONE) {
            mIsShown = false;
        }
        if (mIsShown) {
            // A shown tip hides itself after 5000 ms, and the shown flag is saved at once rather
            // than when it hides.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFirstMakeTipsView.setVisibility(View.GONE);
                }
            }, 5000);
            SharedPreferencesUtil.setIsFirstCreateMagshow(MagshowMakeActivity.this);
        }
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        // Page 0 is the cover and page 4 the generate page; the page-4 branch changes only the
        // Next label, so Back keeps the text it was last given.
        int currentItem = mMakeViewPager.getCurrentItem();
        if (currentItem == 0) {
            mBtnBack.setText("制作杂志秀");
            mBtnNext.setText("下一页");
        } else if (currentItem == 4) {
            mBtnNext.setText("生成");
        } else {
            mBtnBack.setText("上一页");
            mBtnNext.setText("下一页");
        }
    }

    /**
     * 设置View事件
     */
    private void setViewEvent() {
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mInputEnsure.setOnClickListener(this);
    }

    /**
     * 清空选中图片的列表视图并重新加载数据
     */
    private void initPhotosZone(Boolean isEdit) {
        // Rebuilds every thumbnail. isEdit true shows delete badges and turns off tap-to-insert;
        // false restores the taps and appends the add tile.
        mPhotosShowZone.removeAllViews();
        for (PhotoInfo info : mSelectedPhotoList) {
            final String path = info.getPath_absolute();
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magshow_selected_image, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.magshow_selected_image_icon);
            final ImageView selected_image_icon_bac = (ImageView) view.findViewById(R.id.magshow_selected_image_icon_bac);
            ImageView deselected_img = (ImageView) view.findViewById(R.id.magshow_selected_image_dele);
            if (isEdit) {
                mSelectedDel = true;
                mTxtInsertPic.setVisibility(View.INVISIBLE);
                mTxtHasSelectedNum.setVisibility(View.VISIBLE);
                mTxtSelectedPicNum.setVisibility(View.VISIBLE);
                mTxtTotalPicNum.setVisibility(View.VISIBLE);
                // In delete mode the counter shows mPrePhotoListSize, which drops by one per
                // delete.
                mTxtSelectedPicNum.setText(mPrePhotoListSize + "");
                deselected_img.setVisibility(View.VISIBLE);
                imageView.setClickable(false);
                imageView.setOnTouchListener(null);
            } else {
                mSelectedDel = false;
                mTxtInsertPic.setVisibility(View.VISIBLE);
                mTxtSelectedPicNum.setVisibility(View.GONE);
                mTxtTotalPicNum.setVisibility(View.GONE);
                mTxtHasSelectedNum.setVisibility(View.GONE);
                deselected_img.setVisibility(View.INVISIBLE);
                imageView.setClickable(true);
                // Only toggles the pressed overlay; returning false lets the click listener below
                // still fire.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                selected_image_icon_bac.setVisibility(View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                selected_image_icon_bac.setVisibility(View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_UP:
                                selected_image_icon_bac.setVisibility(View.GONE);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                selected_image_icon_bac.setVisibility(View.GONE);

                                break;
                        }
                        return false;
                    }
                });
                // Tapping a thumbnail sends a type 1 event with the photo path to every page
                // fragment.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 根据路径加载图片
                        postContentUpdateEvent(path, 1);
                    }
                });
            }

            deselected_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener keeps this row's PhotoInfo. The fragments get the delete
                    // event before the photo leaves the list, and the strip is then rebuilt still
                    // in delete mode.
                    --mPrePhotoListSize;
                    // 根据路径删除图片
                    postDeletePicEvent(info.getPath_absolute());
                    // 删除选中的照片
                    mSelectedPhotoList.remove(info);
                    initPhotosZone(true);

                    // 照片已全部删除时，已选数量显示为0
                    if (mPrePhotoListSize <= 0 && mTxtHasSelectedNum.getVisibility() == View.VISIBLE) {
                        mTxtSelectedPicNum.setText("0");
                    }
                }
            });

            // Gives the delete badge the same pressed overlay on the thumbnail; returning false
            // keeps the badge's click working.
            deselected_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            selected_image_icon_bac.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            selected_image_icon_bac.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                            selected_image_icon_bac.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            selected_image_icon_bac.setVisibility(View.GONE);
                            break;
                    }

                    return false;
                }
            });

            // Loads each thumbnail from its local absolute path at 200 by 200.
            VivaGeneralUtil.loadLocalImage(getApplicationContext(), imageView, path, 0, false, 200, 200);
            mPhotosShowZone.addView(view);
        }
        // The add tile goes after the thumbnails only in normal mode, so it cannot be tapped while
        // deleting.
        if (!isEdit)
            addEmptyImg();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored first, because later update events use it as the target page.
        mPageNumNeedUpdate = position;
        // The page counter shows a fixed total of 5, for example "3/5" on index 2.
        magPageNum.setText(((position + 1) + "/5"));
        setTitle();
        // Switching pages closes the keyboard and input zone and clears text highlights in every
        // fragment.
        hideInputMethod();
        showPhotoContainer();
        hideTextViewBg();
        // 切换页面更新数据
        if (mPageNumNeedUpdate != 2 && mPageNumNeedUpdate != 4) {
            mList.get(mPageNumNeedUpdate).onResume();
        }
    }

    /**
     * Each call is null-checked because only the templates of the current style exist.
     */
    private void hideTextViewBg() {
        if (coverFragment != null) {
            coverFragment.hideTvBg();
        }
        if (temp01 != null) {
            temp01.hideTvBg();
        }
        if (temp02 != null) {
            temp02.hideTvBg();
        }
        if (temp03 != null) {
            temp03.hideTvBg();
        }
        if (temp04 != null) {
            temp04.hideTvBg();
        }
        if (temp05 != null) {
            temp05.hideTvBg();
        }
        if (temp06 != null) {
            temp06.hideTvBg();
        }
    }

    /**
     * 当切换页面的时候，展示选择图片的容器
     */
    private void showPhotoContainer() {
        // Does nothing while the strip is already showing; otherwise it brings the strip back and
        // hides the input zone.
        if (mPhotosContainer.getVisibility() == View.GONE) {
            mPhotosContainer.setVisibility(View.VISIBLE);

            if (mInputZone != null && mInputZone.getVisibility() == View.VISIBLE) {
                mInputZone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏软件盘
     */
    private void hideInputMethod() {
        // The flag is set before the keyboard closes, so the listener's -2 branch does not run a
        // second switch; showPhotoContainer does that instead.
        mIsHideKeyBorad = true;
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll activity takes the strip out of delete mode.
        if (mTxtEdit.getText().toString().equals("完成")) {
            mTxtEdit.setText("编辑");
            initPhotosZone(false);
        }
        // 首页和末页继续滑动时的提示
        if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && mMakeViewPager.getCurrentItem() == 0) {
            ToastUtils.instance().showTextToast("已经在第一页了哦");
            SharedPreferencesUtil.setIsFirstCreateMagshow(this);
            mFirstMakeTipsView.setVisibility(View.GONE);
        }
        // The same check at the last index, mList.size() - 1, which is 4 for styles 1 to 4.
        if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && mMakeViewPager.getCurrentItem() == mList.size() - 1) {
            ToastUtils.instance().showTextToast("已经在最后一页了哦");
            SharedPreferencesUtil.setIsFirstCreateMagshow(this);
            mFirstMakeTipsView.setVisibility(View.GONE);
        }
        // Must be stored last so the next call compares against this state.
        mPreState = state;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before the switch; the back and next handlers act relative to this index.
        final int currentItem = mMakeViewPager.getCurrentItem();
        switch (id) {
            case R.id.back:
                pressBackBtn(currentItem);
                break;
            case R.id.btn_top_next:
                pressNextBtn(currentItem);
                break;
            case R.id.input_ensure:
                // Confirming the input sends a type 2 event with no path, carrying only the typed
                // text, and then closes the input zone.
                postContentUpdateEvent(null, 2);
                hideInputMethod();
                showPhotoContainer();
                break;
            case IMAGEVIEW_MAKER_PLUS_ID:
                gotoMagshowPhoto();
                break;
            case R.id.magshow_make_edit:
                // Toggles delete mode. When leaving it with no photos left, it opens the reselect
                // dialog and stays in delete mode.
                if (mSelectedDel) {
                    if (mPrePhotoListSize <= 0) {
                        showResiteDialog();
                        return;
                    }
                    mTxtEdit.setText("编辑");
                    initPhotosZone(false);
                } else {
                    mTxtEdit.setText("完成");
                    initPhotosZone(true);
                }
                break;
            // Tapping the tip dismisses it and records it as seen.
            case R.id.first_enter_cover_tip:
                mFirstMakeTipsView.setVisibility(View.GONE);
                mIsShown = false;
                SharedPreferencesUtil.setIsFirstCreateMagshow(this);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new selection arriving from the photo picker reloads the list and the strip; the page
        // fragments are not rebuilt here.
        getPassData(intent);
        initPhotosZone(false);
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        if (longPressReceiver != null) {
            unregisterReceiver(longPressReceiver);
        }
        super.onDestroy();
    }

    /**
     * Shown when the user leaves delete mode with every photo removed: the agree_button view
     * reopens the photo picker, and the no_button view returns to normal mode.
     */
    private void showResiteDialog() {
        if (resiteDialog != null) {
            if (!resiteDialog.isShowing())
                resiteDialog.show();
            return;
        }
        // The Holo no-action-bar theme is applied only on API 11 and above; older versions get the
        // default dialog.
        if (Build.VERSION.SDK_INT >= 11)
            resiteDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        else
            resiteDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        resiteDialog.setContentView(view);
        resiteDialog.setCanceledOnTouchOutside(true);
        resiteDialog.setCancelable(true);

        TextView value = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
        TextView no = (TextView) view.findViewById(R.id.agree_button);
        TextView yes = (TextView) view.findViewById(R.id.no_button);
        // The two radio rows of the shared layout are hidden; this dialog is text and two buttons.
        view.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
        view.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
        value.setText(R.string.magshow_resit_photo_values);
        if (VivaApplication.config.isNightMode()) {
            view.setBackgroundResource(R.drawable.me_round_corner_night);
            value.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            no.setBackgroundResource(R.drawable.me_person_info_night);
            yes.setBackgroundResource(R.drawable.me_person_info_night);
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMagshowPhoto();
                resiteDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtEdit.setText("编辑");
                initPhotosZone(false);
                resiteDialog.dismiss();
            }
        });
        resiteDialog.show();
    }

    /**
     * Visibility dialog shown before a normal upload. The radio rows and their labels set
     * permissionStatus to 2 or 1, and the agree_button view starts the upload.
     */
    private void showPermissionSettingDialog() {
        if (permissionSettingDialog != null) {
            if (!permissionSettingDialog.isShowing())
                permissionSettingDialog.show();
            return;
        }
        if (Build.VERSION.SDK_INT >= 11)
            permissionSettingDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        else
            permissionSettingDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        permissionSettingDialog.setContentView(view);
        permissionSettingDialog.setCanceledOnTouchOutside(false);
        permissionSettingDialog.setCancelable(true);

        TextView value = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
        TextView no = (TextView) view.findViewById(R.id.agree_button);
        TextView yes = (TextView) view.findViewById(R.id.no_button);
        final Button open = (Button) view.findViewById(R.id.magshow_resit_photo_one_radio);
        final Button open_no = (Button) view.findViewById(R.id.magshow_resit_photo_two_radio);
        final TextView open_text = (TextView) view.findViewById(R.id.magshow_resit_photo_one_text);
        final TextView open_no_text = (TextView) view.findViewById(R.id.magshow_resit_photo_two_text);
        if (VivaApplication.config.isNightMode()) {
            view.setBackgroundResource(R.drawable.me_round_corner_night);
            value.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            open_text.setTextColor(getResources().getColor(R.color.templatesubtitle_color_day));
            open_no_text.setTextColor(getResources().getColor(R.color.templatesubtitle_color_day));
            open_text.setBackgroundResource(R.color.me_person_info_night_normal);
            open_no_text.setBackgroundResource(R.color.me_person_info_night_normal);
            no.setBackgroundResource(R.drawable.me_person_info_night);
            yes.setBackgroundResource(R.drawable.me_person_info_night);
        }
        // A new dialog starts on the first option, with status 2; reshowing a built dialog keeps
        // the last choice.
        open.setSelected(true);
        open_no.setSelected(false);
        permissionStatus = 2;
        value.setText(R.string.magshow_permission_setting_values);
        open_text.setText(R.string.magshow_permission_setting_open_values);
        open_no_text.setText(R.string.magshow_permission_setting_open_no_values);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionStatus = 2;
            }
        });
        open_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionStatus = 2;
            }
        });
        open_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(false);
                open_no.setSelected(true);
                permissionStatus = 1;
            }
        });
        open_no_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(false);
                open_no.setSelected(true);
                permissionStatus = 1;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads only with a network connection; Next is disabled until myHandler
                // re-enables it with the result.
                if (NetworkUtil.isNetConnected(MagshowMakeActivity.this)) {
                    permissionSettingDialog.dismiss();
                    mBtnNext.setClickable(false);
                    isCancel = false;
                    byte[] file;
                    // The first attempt turns the shared magazine content into XML and zips it;
                    // later attempts send the zip already produced by MagshowXmlUtil.
                    if (isFirstRequest) {
                        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + Config.toXml(VivaApplication.config.getMagzineContent());
                        MagshowXmlUtil.getInstance().generateXmlZip(xml);
                        file = MagshowXmlUtil.getInstance().getFile(1);
                        // The progress dialog must exist before the upload, because myHandler
                        // stops and dismisses it.
                        showProgressDialog();
                        uploadImage(file);
                    } else {
                        file = MagshowXmlUtil.getInstance().getFile(1);
                        showProgressDialog();
                        uploadImage(file);
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
            }
        });
        // The no_button view closes the dialog without uploading.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionSettingDialog.dismiss();

            }
        });
        permissionSettingDialog.show();
    }

    /**
     * Variant used when a two-photo template is missing one photo. It has the same radio handling,
     * but its confirm always rebuilds the XML zip before uploading.
     */
    private void showPermissionSettingErroDialog() {
        if (permissionSettingErroDialog != null) {
            if (!permissionSettingErroDialog.isShowing())
                permissionSettingErroDialog.show();
            return;
        }
        if (Build.VERSION.SDK_INT >= 11)
            permissionSettingErroDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        else
            permissionSettingErroDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        permissionSettingErroDialog.setContentView(view);
        permissionSettingErroDialog.setCanceledOnTouchOutside(false);
        permissionSettingErroDialog.setCancelable(true);

        TextView value = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
        TextView no = (TextView) view.findViewById(R.id.agree_button);
        TextView yes = (TextView) view.findViewById(R.id.no_button);
        final Button open = (Button) view.findViewById(R.id.magshow_resit_photo_one_radio);
        final Button open_no = (Button) view.findViewById(R.id.magshow_resit_photo_two_radio);
        final TextView open_text = (TextView) view.findViewById(R.id.magshow_resit_photo_one_text);
        final TextView open_no_text = (TextView) view.findViewById(R.id.magshow_resit_photo_two_text);
        if (VivaApplication.config.isNightMode()) {
            view.setBackgroundResource(R.drawable.me_round_corner_night);
            value.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            open_text.setTextColor(getResources().getColor(R.color.templatesubtitle_color_day));
            open_no_text.setTextColor(getResources().getColor(R.color.templatesubtitle_color_day));
            open_text.setBackgroundResource(R.color.me_person_info_night_normal);
            open_no_text.setBackgroundResource(R.color.me_person_info_night_normal);
            no.setBackgroundResource(R.drawable.me_person_info_night);
            yes.setBackgroundResource(R.drawable.me_person_info_night);
        }
        // Starts on the first option each time the dialog is built, the same as the normal
        // permission dialog.
        permissionStatus = 2;
        open.setSelected(true);
        open_no.setSelected(false);
        value.setText(R.string.magshow_permission_setting_erro_values);
        open_text.setText(R.string.magshow_permission_setting_erro_open_values);
        open_no_text.setText(R.string.magshow_permission_setting_erro_open_no_values);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionStatus = 2;
            }
        });
        open_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionStatus = 2;
            }
        });
        open_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(false);
                open_no.setSelected(true);
                permissionStatus = 1;
            }
        });
        open_no_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(false);
                open_no.setSelected(true);
                permissionStatus = 1;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetConnected(MagshowMakeActivity.this)) {
                    permissionSettingErroDialog.dismiss();
                    mBtnNext.setClickable(false);
                    isCancel = false;
                    String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + Config.toXml(VivaApplication.config.getMagzineContent());
                    MagshowXmlUtil.getInstance().generateXmlZip(xml);
                    byte[] file = MagshowXmlUtil.getInstance().getFile(1);
                    showProgressDialog();
                    uploadImage(file);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open.setSelected(true);
                open_no.setSelected(false);
                permissionSettingErroDialog.dismiss();

            }
        });
        permissionSettingErroDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks before leaving instead of finishing. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGiveUpDialog(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Attached to the progress dialog, which is not cancelable. A back key-down opens the give-up
     * dialog in cancel-upload mode, and returning false leaves the dialog's own key handling in
     * place.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                MagshowMakeActivity.this.showGiveUpDialog(false);
            }
            return false;
        }
    };

    /**
     * isfinished is updated on every call, even when the built dialog is reused, so one dialog
     * serves both the leave and the cancel-upload modes.
     */
    private void showGiveUpDialog(Boolean f) {
        isfinished = f;
        if (giveUpDialog != null) {
            if (!giveUpDialog.isShowing()) {
                giveUpDialog.show();
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= 11)
            giveUpDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        else
            giveUpDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        giveUpDialog.setContentView(view);
        giveUpDialog.setCanceledOnTouchOutside(true);
        giveUpDialog.setCancelable(true);

        TextView value = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
        TextView no = (TextView) view.findViewById(R.id.agree_button);
        TextView yes = (TextView) view.findViewById(R.id.no_button);
        view.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
        view.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
        value.setText(R.string.magshow_give_up_values);
        if (VivaApplication.config.isNightMode()) {
            view.setBackgroundResource(R.drawable.me_round_corner_night);
            value.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            no.setBackgroundResource(R.drawable.me_person_info_night);
            yes.setBackgroundResource(R.drawable.me_person_info_night);
        }
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel-upload path: Next is re-enabled, isCancel suppresses the failure toast,
                // the request is cancelled and the progress dialog closes.
                if (!isfinished) {
                    mBtnNext.setClickable(true);
                    isCancel = true;
                    VivaGeneralUtil.cancelUploadFileRequest(MagshowMakeActivity.this, request);
                    animationDrawable.stop();
                    diaProgress.dismiss();
                } else {
                    // Leave path: finishes the photo picker if it is alive, the create screen and
                    // this activity, then clears the shared content.
                    if (MagshowPhotoActivity.instance != null) {
                        MagshowPhotoActivity.instance.finish();
                    }
                    MagShowCreateActivity.instance.finish();
                    MagshowMakeActivity.this.finish();
                    VivaApplication.config.magzineContent = null;
                }
                giveUpDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUpDialog.dismiss();
            }
        });
        giveUpDialog.show();
    }

    /**
     * 带上当前选中的图片跳转到选图页面
     */
    private void gotoMagshowPhoto() {
        // 数据初始化
        mArgs.clear();
        // Rewrites keys selected_photo0 and up in the current list order; getPassData reads the
        // same keys back. It relies on mArgs having been set from the intent by getPassData.
        for (int i = 0; i < mSelectedPhotoList.size(); i++) {
            mArgs.putSerializable("selected_photo" + i, mSelectedPhotoList.get(i));
        }
        Intent mIntent = new Intent(MagshowMakeActivity.this, MagshowPhotoActivity.class);
        mIntent.putExtra("photo_list", mArgs);
        // CLEAR_TOP returns to a picker already on the back stack instead of stacking a new one.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
    }

    /**
     * 抛出输入框的值
     */
    private void postContentUpdateEvent(String path, int type) {
        // Each event carries the input text and the current page index. The type is 1 for a
        // thumbnail tap and 2 for confirmed text, and a path is attached only when it is
        // non-empty. Every existing fragment receives the same event.
        MagContentUpdateEvent event = new MagContentUpdateEvent(mInputContent.getText().toString(), mPageNumNeedUpdate);
        event.setStyle(type);
        if (!TextUtils.isEmpty(path)) {
            event.setPhotoPath(path);
        }
        if (coverFragment != null) {
            coverFragment.updateViewContent(event);
        }
        if (temp01 != null) {
            temp01.updateViewContent(event);
        }
        if (temp02 != null) {
            temp02.updateViewContent(event);
        }
        temp03.updateViewContent(event);
        if (temp04 != null) {
            temp04.updateViewContent(event);
        }
        if (temp05 != null) {
            temp05.updateViewContent(event);
        }
        temp06.updateViewContent(event);
    }

    /**
     * 抛出删除的图片路径
     *
     * @param path
     */
    private void postDeletePicEvent(String path) {
        // Sends the deleted path to every existing fragment; temp03 and temp06 always exist, so
        // they are not checked.
        MagContentDelEvent event = new MagContentDelEvent(path);
        if (coverFragment != null) {
            coverFragment.deletePic(event);
        }
        if (temp01 != null) {
            temp01.deletePic(event);
        }
        if (temp02 != null) {
            temp02.deletePic(event);
        }
        temp03.deletePic(event);
        if (temp04 != null) {
            temp04.deletePic(event);
        }
        if (temp05 != null) {
            temp05.deletePic(event);
        }
        temp06.deletePic(event);
    }

    /**
     * 图片不足7张时在列表末尾添加"添加照片"按钮
     */
    private void addEmptyImg() {

        // The add tile appears only below the seven-photo limit: six photos show a tile, seven
        // show none.
        if (mSelectedPhotoList.size() < 7) {
            imgEmpty = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magshow_selected_image, null);
            ImageView imageView = (ImageView) imgEmpty.findViewById(R.id.magshow_selected_image_icon);
            ImageView deselected_img = (ImageView) imgEmpty.findViewById(R.id.magshow_selected_image_dele);
            deselected_img.setVisibility(View.GONE);
            //判断是否是日夜间模式
            if (VivaApplication.config.isNightMode()) {
                imageView.setImageResource(R.drawable.magshow_make_add_select_night);
                imageView.setBackground(null);
            } else {
                imageView.setImageResource(R.drawable.magshow_make_add_select_day);
                imageView.setBackground(null);
            }
            // Replaces the layout id so the tile's click reaches onClick as
            // IMAGEVIEW_MAKER_PLUS_ID.
            imageView.setId(IMAGEVIEW_MAKER_PLUS_ID);
            imageView.setOnClickListener(this);
            mPhotosShowZone.addView(imgEmpty);
        }

    }

    /**
     * 处理返回按钮操作
     *
     * @param currentItem 当前所在的页码
     */
    private void pressBackBtn(int currentItem) {
        // On any page after the cover, Back moves one page left. On the cover it leaves: this
        // activity finishes, the picker reopens with the current photos, and the shared content is
        // cleared.
        if (currentItem != 0) {
            mMakeViewPager.setCurrentItem(currentItem - 1);
        } else {
            finish();
            gotoMagshowPhoto();
            VivaApplication.config.magzineContent = null;
            hideInputMethod();
        }
    }

    /**
     * 处理下一页/生成按钮操作
     *
     * @param currentItem 当前所在的页码
     */
    private void pressNextBtn(int currentItem) {
        // Pages 0 to 3 move right; page 4 generates. Other indexes do nothing.
        switch (currentItem) {
            case 0:
            case 1:
            case 2:
            case 3:
                mMakeViewPager.setCurrentItem(currentItem + 1);
                break;
            case 4:
                // Leaves delete mode before saving, so the strip is back in normal mode.
                if (mTxtEdit.getText().toString().equals("完成")) {
                    mTxtEdit.setText("编辑");
                    initPhotosZone(false);
                }
                if (NetworkUtil.isNetConnected(MagshowMakeActivity.this)) {
                    PingBackBean pb = new PingBackBean("011750004", "", "01187", "01188");
                    PingBackUtil.JsonToString(pb, MagshowMakeActivity.this);
                    // A second tap within a second skips the save; the checks below then read the
                    // flags left by the previous save.
                    if (!isFastClick()) {
                        saveMagshowPageData();
                    }
                    // Checked in order: no photos at all gives a toast, a two-photo template
                    // missing one photo gives the error dialog, and otherwise the normal
                    // visibility dialog opens.
                    if (checkIsAllNoPic()) {
                        ToastUtils.instance().showTextToast("没有相片的杂志秀不能保存哦！");
                    } else if (checkIsLoseSinglePic()) {
                        showPermissionSettingErroDialog();
                    } else {
                        showPermissionSettingDialog();
                    }
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }

    /**
     * 保存当前页面的数据
     */
    private void saveMagshowPageData() {
        // 在每次确认的时候将原保存的list清空
        VivaApplication.config.getMagzineContent().getPagelist().getPage().clear();
        // The check calls run before the missing-photo flags below are read.
        coverFragment.checkPicPathIsNull();
        if (temp01 != null) {
            temp01.checkTemplatePhotoState();
        }
        if (temp02 != null) {
            temp02.checkTemplatePhotoState();
        }
        temp03.checkPicPathIsNull();
        if (temp04 != null) {
            temp04.checkTemplatePhotoState();
        }
        if (temp05 != null) {
            temp05.checkTemplatePhotoState();
        }
        temp06.checkPicPathIsNull();
        // Flag index matches the template number, with 0 for the cover; a set flag keeps that
        // page's saveData from running.
        boolean isDoubleLosePic0 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 0);
        boolean isDoubleLosePic1 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 1);
        boolean isDoubleLosePic2 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 2);
        boolean isDoubleLosePic3 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 3);
        boolean isDoubleLosePic4 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 4);
        boolean isDoubleLosePic5 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 5);
        boolean isDoubleLosePic6 = SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 6);
        // A template saves only when the current style uses it, it exists, and its flag is clear.
        if ((style == 2 || style == 3) && temp01 != null && !isDoubleLosePic1) {
            temp01.saveData();
        }
        if ((style == 1 || style == 4) && temp02 != null && !isDoubleLosePic2) {
            temp02.saveData();
        }
        if (temp03 != null && !isDoubleLosePic3) {
            temp03.saveData();
        }
        if ((style == 2 || style == 4) && temp04 != null && !isDoubleLosePic4) {
            temp04.saveData();
        }
        if ((style == 1 || style == 3) && temp05 != null && !isDoubleLosePic5) {
            temp05.saveData();
        }
        if (temp06 != null && !isDoubleLosePic6) {
            temp06.saveData();
        }
        // The cover saves itself unless its flag is set. In that case saveMagshowCover runs last,
        // after the template saves have filled the page list it reads.
        if (coverFragment != null) {
            if (!isDoubleLosePic0) {
                coverFragment.saveData();
            } else {
                saveMagshowCover();
            }
        }
    }

    /**
     * 判断选中的图片是否全是丢失图片
     */
    private boolean checkIsAllNoPic() {
        // True only when the cover and all four template flags for the style are set; for example,
        // style 2 checks 0, 1, 3, 4 and 6. Any other style returns false.
        boolean isAllNoPic = false;
        switch (style) {
            case 1:
                isAllNoPic = (SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 0) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 2) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 3) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 5) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 6));
                break;
            case 2:
                isAllNoPic = (SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 0) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 1) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 3) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 4) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 6));
                break;
            case 3:
                isAllNoPic = (SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 0) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 1) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 3) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 5) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 6));
                break;
            case 4:
                isAllNoPic = (SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 0) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 2) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 3) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 4) && SharedPreferencesUtil.getMagTempIsDoubleLosePic(MagshowMakeActivity.this, 6));
                break;
        }
        return isAllNoPic;
    }

    /**
     * 封面缺图时，由第一个页面对应的模版保存封面
     */
    private void saveMagshowCover() {
        // Sets a cover object built from the cover fragment, then lets the template of the first
        // saved page write the cover. An empty page list, or a template number outside 1 to 6,
        // leaves only that cover object.
        int tempStyleCover = SharedPreferencesUtil.getMagshowTempStyle(this);
        VivaApplication.config.magzineContent.setCover(new MagshowCover(coverFragment, tempStyleCover));
        List<MagshowPage> list = VivaApplication.config.magzineContent.getPagelist().getPage();
        if (list != null && list.size() > 0) {
            // The first page's template string is parsed as an int to choose the fragment.
            int i = Integer.valueOf(VivaApplication.config.magzineContent.getPagelist().getPage().get(0).getTemplate());
            switch (i) {
                case 1:
                    temp01.saveCover();
                    break;
                case 2:
                    temp02.saveCover();
                    break;
                case 3:
                    temp03.saveCover();
                    break;
                case 4:
                    temp04.saveCover();
                    break;
                case 5:
                    temp05.saveCover();
                    break;
                case 6:
                    temp06.saveCover();
                    break;
            }
        }
    }

    /**
     * 判断当前风格下的双图模版是否缺少单张图片
     */
    private boolean checkIsLoseSinglePic() {
        // Checks the single-missing-photo flags of the style's page-1 and page-3 templates; for
        // example, style 3 checks 1 and 5. Any other style returns false.
        boolean isAllNoPic = false;
        switch (style) {
            case 1:
                isAllNoPic = checkIsSingleLose(2, 5);
                break;
            case 2:
                isAllNoPic = checkIsSingleLose(1, 4);
                break;
            case 3:
                isAllNoPic = checkIsSingleLose(1, 5);
                break;
            case 4:
                isAllNoPic = checkIsSingleLose(2, 4);
                break;
        }
        return isAllNoPic;
    }

    /**
     * 两个模版中任意一个缺少单张图片时返回true
     *
     * @param index1
     * @param index2
     * @return
     */
    private boolean checkIsSingleLose(int index1, int index2) {
        return (SharedPreferencesUtil.getMagTempIsSingleLosePic(MagshowMakeActivity.this, index1) || SharedPreferencesUtil.getMagTempIsSingleLosePic(MagshowMakeActivity.this, index2));
    }

    /**
     * 模版进入文字编辑时 隐藏图片列表 展示输入框
     *
     * @param limitNum
     * @param content
     */
    public void hideLocalImage(int limitNum, String content) {
        // Called by a template when its text is edited. It leaves delete mode, swaps the strip for
        // the input zone, and opens the keyboard on the input.
        resetPhotoZone();
        mPhotosContainer.setVisibility(View.GONE);
        mInputZone.setVisibility(View.VISIBLE);
        mInputContent.requestFocus();
        // A limit below 10 gives a single-line input: 8 gives one line, 30 gives several.
        if (limitNum / 10 == 0) {
            mInputContent.setSingleLine(true);
        } else {
            mInputContent.setSingleLine(false);
        }
        AndroidUtil.showSoftInput(this, mInputContent);

        int currentLength = 0;
        if (content != null) {
            currentLength = content.length();
        }
        // The length filter is set before the text, so it applies to the prefilled content too.
        mInputContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitNum)});
        mInputContent.setText(content);
        mInputContent.setSelection(currentLength);
        // 将原内容全选
        if (currentLength > 0) {
            mInputContent.selectAll();
        }
        mInputContent.addTextChangedListener(mInputContentWatcher);
        // 添加事件拦截返回键，隐藏输入框
        mInputContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the input is visible; it closes the keyboard and
                // brings back the strip.
                if (v != null && v.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
                    hideInputMethod();
                    showPhotoContainer();
                    return true;
                }
                return false;
            }
        });
        // The counter reads current over limit; for example, content "abc" with limit 20 shows "3"
        // and "/20".
        mCurrentLength.setText("" + currentLength);
        mMaxLength.setText("/" + limitNum);
    }

    /**
     * 提供给外部类调用的方法 是否允许ViewPager的滑动事件
     *
     * @param isScrollable
     */
    public void stopViewPagerScroll(boolean isScrollable) {
        // Templates call this to stop or allow page swipes.
        mMakeViewPager.setScrollable(isScrollable);
    }

    /**
     * Registered for LONG_PRESS_MESSAGE_ACTION; each broadcast takes the strip out of delete mode.
     */
    public class LongPressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MagshowMakeActivity.this.resetPhotoZone();
        }

    }

    /**
     * 图片上传
     *
     * @param bs
     */
    private void uploadImage(byte[] bs) {
        // The visibility choice is appended as the status query parameter after the shared public
        // parameters.
        String url = HttpHelper.URL_MAGSHOW_ADDMAG
                + HttpReq.buildPublicParams(MagshowMakeActivity.this, null, false)
                + "&status=" + permissionStatus;
        request = new VivaHttpRequest(url,
                VivaHttpRequest.POST);
        // This boundary matches the ***** separators that getHeadOfBody writes.
        request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");

        byte[] body = getHeadOfBody(bs);

        request.setBody(body);
        request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
            @Override
            public void OnHttpCallback(VivaHttpResponse res) {
                int responseCode = res.getResponseCode();
                android.os.Message message = new android.os.Message();
                // 请求成功
                if (responseCode == 200) {
                    byte[] data = res.getBytes();
                    if (data != null && data.length > 0) {
                        String string = new String(data);
                        try {
                            JSONObject mJSONObject = new JSONObject(string);
                            // The response fields are read before the code is checked, and the
                            // optString and optLong calls give defaults when a key is absent.
                            shareUrl = mJSONObject.getJSONObject("data").optString("sharePath");
                            mMagTime = mJSONObject.getJSONObject("data").optLong("createAt");
                            mImgUrl = mJSONObject.getJSONObject("data").optString("logo");
                            mMagshowCoverType = mJSONObject.getJSONObject("data").optString("type");
                            mMagshowCoverId = mJSONObject.getJSONObject("data").optString("id");
                            String code = mJSONObject.getString("code");
                            // 请求成功
                            if ("0".equals(code)) {
                                message.what = UPLOADOK;
                                myHandler.sendMessage(message);
                            } else {
                                message.what = UPLOADFAIL;
                                myHandler.sendMessage(message);
                            }
                        } catch (JSONException e1) {
                            message.what = UPLOADFAIL;
                            myHandler.sendMessage(message);
                        }
                    }
                } else {
                    message.what = UPLOADFAIL;
                    myHandler.sendMessage(message);
                }
            }
        });
        // Cleared once the request is built, so any later attempt from the permission dialog
        // reuses the existing zip.
        isFirstRequest = false;
        VivaGeneralUtil.uploadFileRequest(this, request, new MagUploadCallback());
    }

    /**
     * Tracks only its own cancel flag, separate from the activity's isCancel; its other hooks do
     * nothing, and the result arrives through the OnHttpCallback set in uploadImage.
     */
    public class MagUploadCallback implements UploadCallback {
        private boolean isCancel = false;

        @Override
        public boolean getCancel() {
            return isCancel;
        }

        @Override
        public void setCancel() {
            isCancel = true;
        }

        @Override
        public void onProgressUpdate(long sent, long total) {

        }

        @Override
        public void onSucceed(Object result) {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public VivaHttpResponse getHttpResult(VivaHttpRequest request) {
            return null;
        }

        @Override
        public void onStart(long total) {
        }
    }

    /**
     * 获取只包含zip文件的body
     *
     * @param bs
     */
    private byte[] getBody(byte[] bs) {
        // Builds a body whose single part is named ok, with filename ok.zip, using the boundary
        // field. Write errors are printed and whatever bytes were written are returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(out);

            dos.writeBytes("--" + boundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"ok\"; filename=\"ok.zip\"" + "\r\n");
            dos.writeBytes("Content-Type: application/zip" + "\r\n");
            dos.writeBytes("\r\n");
            dos.write(bs);
            dos.writeBytes("\r\n");

            dos.writeBytes("--" + boundary + "--\r\n");
            dos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] body = out.toByteArray();

        return body;
    }

    /**
     * 获取包含表单字段和zip文件的body
     */
    private byte[] getHeadOfBody(byte[] file) {
        // Writes four plain-text parts (platform, channelno, installversion, uid) and then the zip
        // part named ok. Each part opens with --***** and the body ends with --*****--. Write
        // errors are printed and the bytes written so far are returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(out);
            // 平台信息
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "platform" + "\"" + "\r\n");
            dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes("android");
            dos.writeBytes("\r\n");

            //渠道
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "channelno" + "\"" + "\r\n");
            dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes("12dddd");
            dos.writeBytes("\r\n");

            //版本
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "installversion" + "\"" + "\r\n");
            dos.writeBytes("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
            dos.writeBytes("\r\n");
            dos.writeBytes("5.5");
            dos.writeBytes("\r\n");

            // 用户ID
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"" + "uid" + "\"" + "\r\n");
            dos.writeBytes("Content-Type: " + "text/plain; charset=" + "UTF-8" + "\r\n");
            dos.writeBytes("\r\n");
            // The uid field is the login id from Login turned into a string.
            dos.writeBytes("" + Login.getLoginId(this));
            dos.writeBytes("\r\n");

            // 属性值
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=" + "ok" + ";filename=" + "ok.zip" + "\r\n");
            dos.writeBytes("\r\n");

            dos.write(file);
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + "*****" + "--" + "\r\n");

            dos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();
    }

    /***
     * 显示进度框
     */
    public void showProgressDialog() {

        // Closes either permission dialog first, then creates a fresh non-cancelable progress
        // dialog on every call.
        if (permissionSettingDialog != null && permissionSettingDialog.isShowing()) {
            permissionSettingDialog.dismiss();
        }
        if (permissionSettingErroDialog != null && permissionSettingErroDialog.isShowing()) {
            permissionSettingErroDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.magshow_make_progress, null);
        diaProgress = new AlertDialog.Builder(this).create();
        diaProgress.setCancelable(false);
        // Back presses in the progress dialog go to onKeyListener, which offers to cancel the
        // upload.
        diaProgress.setOnKeyListener(onKeyListener);
        diaProgress.show();

        // The custom layout is placed on the dialog window after show().
        diaProgress.getWindow().setContentView(view);
        ImageView proressImg = (ImageView) view.findViewById(R.id.make_progress_img);
        ImageView close = (ImageView) view.findViewById(R.id.make_progress_img_close);
        proressImg.setImageResource(R.drawable.mag_make_progress);
        // Kept in a field so myHandler and the give-up cancel path can stop it.
        animationDrawable = (AnimationDrawable) proressImg.getDrawable();
        animationDrawable.start();
        // The close icon opens the give-up dialog in cancel-upload mode.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MagshowMakeActivity.this.showGiveUpDialog(false);
            }
        });
    }

    // 用来记录上一次点击的时间
    private long mLastClickTime = 0;

    /**
     * 判断是不是快速点击
     *
     * @return
     */
    public boolean isFastClick() {
        // A call counts as fast when it comes under 1000 ms after the last accepted one. Only
        // accepted calls update mLastClickTime, so calls at 0, 600 and 1200 ms give false, true,
        // false. The first call, and any with a zero or negative gap, are never fast.
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (0 < timeD && timeD < 1000 && mLastClickTime > 0) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    /**
     * 隐藏输入框
     */
    public void hideInputZone() {
        // 隐藏键盘
        if (mInputZone != null && mInputZone.getVisibility() == View.VISIBLE) {
            // Acts only while the input zone is visible; the zone is hidden before the keyboard
            // closes and the strip returns.
            mInputZone.setVisibility(View.GONE);
            hideInputMethod();
            showPhotoContainer();
        }
    }

    /**
     * 还原photozone为编辑未选中的状态
     */
    public void resetPhotoZone() {
        // Only acts in delete mode; it resets the edit label and rebuilds the strip with taps
        // enabled.
        if (mSelectedDel) {
            mTxtEdit.setText("编辑");
            initPhotosZone(false);
        }
    }

    /**
     * 关闭软键盘 展开底部图片视图
     */
    public void cancelInput() {
        // Leaves delete mode, closes the keyboard and brings back the photo strip.
        resetPhotoZone();
        hideInputMethod();
        showPhotoContainer();
    }
}
