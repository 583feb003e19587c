/*
 * Hosts a paged magazine reader. onCreate reads the launch extras and starts VMagInitTask, which
 * in the background prepares a per-magazine cache directory, loads ads, magazine details,
 * collected ids and a news model, and builds a Zine. onSucceed then runs on the UI thread and
 * wires a PageMapping, the ZineAdapter and the bottom menus. Each page selection decides which
 * menus and comment bar show and which article id the collect, share and comment actions target.
 * Pages call back through the JsInterface methods, which post page jumps through the shared
 * handler. finish writes a result, bookmark, history and pingbacks, then resets the static source
 * fields that the invoke helpers set.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.magazine.ChangerPage;
import viva.reader.magazine.JsInterface;
import viva.reader.magazine.PageMapping;
import viva.reader.magazine.TaskThread;
import viva.reader.magazine.VmagHelper;
import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineAdapter;
import viva.reader.magazine.ZineException;
import viva.reader.magazine.newmag.NewZine;
import viva.reader.magazine.oldmag.FileVMagReader;
import viva.reader.magazine.oldmag.HttpVMagReader;
import viva.reader.magazine.oldmag.OldZine;
import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.meta.AdModel;
import viva.reader.meta.Login;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomViewPager;
import viva.reader.widget.ToastUtils;

public class VPlayerActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        JsInterface, ArticleSettingFragment.OnThemeChangedListener, ChangerPage, View.OnTouchListener {
    /**
     * Plays the share reward animation when a global "share_ani_action" broadcast arrives.
     * onCreate registers it with registerReceiver and onDestroy unregisters it, so it acts only
     * while this activity exists.
     */
    public class VPlayAnimationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both labels are set to +3 before the animation starts, so the animation shows the
            // share amount.
            if ("share_ani_action".equals(intent.getAction())) {
                mGoldNum.setText("+3");
                mExpNum.setText("+3");
                showMagAnimation(CommonUtils.CommonAction.common_share);
            }

        }
    }

    /**
     * Reacts to the local background-changed broadcast by rereading night mode, and the stored
     * background index for that mode, into isNight and location. It then recolors the bars.
     */
    private class BackgroundChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isNight = VivaApplication.config.isNightMode();
            if (isNight) {
                location = SharedPreferencesUtil
                        .getBlackBackgound(VPlayerActivity.this);
            } else {
                location = SharedPreferencesUtil
                        .getWhiteBackgound(VPlayerActivity.this);
            }
            // Only online reading creates the comment bar, so only then is the new background
            // pushed to it; offline, only mTopBar is recolored.
            if (mReadOnline) {
                if (isNight) {
                    bar.setBackGround(isNight, location,
                            CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this));
                } else {
                    bar.setBackGround(isNight, location,
                            CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this));
                }
                bar.setLocation(location);
                mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));
            } else {
                mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(VPlayerActivity.this)));
            }
        }
    }

    /**
     * Created on the UI thread during field setup, so the comment-posting worker thread in
     * CommitComment can hand results back here to touch views. It also runs the UiThreadRunnable
     * jumps posted by the JavaScript callbacks and by CPage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Comment results only concern online reading, where bar exists; offline, bar is never
            // created, so returning here keeps bar untouched.
            if (!mReadOnline) {
                return;
            }
            switch (msg.what) {
                // A successful post hides the keyboard, clears the input and opens the comment
                // screen with isIntent true.
                case SUCCESS:
                    bar.HideInputManager();
                    bar.clearText();
                    intentToComment(true);
                    break;
                // 1 is the generic failure sent for a null result or any code not handled below.
                case 1:
                    ToastUtils.instance().showTextToast(R.string.commentfail);
                    break;
                case RESULT_CODE_BANNED:
                    bar.HideInputManager();
                    bar.clearText();
                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                    break;
                case RESULT_CODE_CANNOT:
                    bar.HideInputManager();
                    bar.clearText();
                    ToastUtils.instance().showTextToast(R.string.commentcannot);
                    break;
            }
        }

    };

    private CustomViewPager mViewPager;
    /**
     * Created in onSucceed and null until background loading succeeds. onPause, onKeyDown,
     * setCommentListNewModel and setCommentCount check it for null.
     */
    public ZineAdapter mAdapter;
    private Zine mZine;

    private TextView mMenuSetting;
    private TextView mMenuCatalog;
    private TextView mMenuMore;
    private TextView mMenuDownload;
    private TextView mMenuBack;

    /**
     * Filled by VMagInitTask only when the ad lookup returns at least one entry. Otherwise it
     * stays null and is passed as null into PageMapping and ZineAdapter.
     */
    private AdModel mAdModel;
    /**
     * Either passed in the launch intent or, when only an id was given, fetched by VMagInitTask.
     * Most menu actions read its id, type and vmagtype.
     */
    private MagazineItem mMagezineItem;
    private PageMapping mPageMapping;

    /**
     * True for reading over HTTP and false for a downloaded file. It picks the reader type,
     * decides whether the cache is wiped, and decides whether the comment bar and the full menu
     * exist.
     */
    private boolean mReadOnline;
    /**
     * Per-magazine directory under the vmag directory, named by the magazine id. It is assigned on
     * the background thread before initZine uses it.
     */
    private File mCacheRoot;

    private String mVMagLocalPath;

    public static final String TAG = "VPlayerActivity";
    /**
     * Intent extra keys written by the invoke helpers and genIntent and read back in onCreate.
     */
    public static final String KEY_TAGID = "tagid";
    public static final String KEY_VMAG_ID = "vmag_id";
    public static final String KEY_MAGAZINE_PATH = "magazine_path";
    public static final String KEY_MAGAZINE_ITEM = "magazine_item";
    public static final String KEY_PAGE_NUM = "page_num";
    public static final String KEY_ONLINE = "online";
    /**
     * Values of msg.what sent to handler. The two negative ones equal the server result codes, so
     * CommitComment can pass them through unchanged.
     */
    private static final int SUCCESS = 0;
    private static final int RESULT_CODE_BANNED = -1605;
    private static final int RESULT_CODE_CANNOT = -1611;
    LinearLayout mTopBar;
    LinearLayout mAniGold;
    LinearLayout mAniExp;
    private TextView mGoldNum;
    private TextView mExpNum;
    /**
     * Page number requested at launch. 0 starts at the first position, and the value also selects
     * pageID in onCreate.
     */
    private int mStartPageNum;
    private static final int BIGGER = 1;
    /**
     * Article id that the last action looked at. Most actions overwrite it from the current page
     * before use, and HttpCountTask reads whatever it holds when it runs.
     */
    private String articleId;
    private ArticleCommentBar bar;
    private ViewGroup comment_bar_container;
    /**
     * Last comment count fetched or reported. It is reused to fill the bar when there is no
     * network.
     */
    private int countn;
    private NewsModel mNewsModel;

    private BackgroundChangedReceiver mBackgroundChangedReceiver;

    /**
     * Set before super.onCreate when the application was not already running. finish combines it
     * with isFromPush to open the interest page on exit.
     */
    private String fromAction;
    private boolean isFromPush;
    private boolean isFromZQ;

    private boolean isNight;
    private VPlayAnimationReceiver mAniReceiver;

    /**
     * Popup holding the collect and setting entries of the online bar. The more button toggles it,
     * and a settings or collect tap closes it.
     */
    private PopupWindow window;
    private ViewGroup mBottomBarContainer;

    private CollectMenu mMenuCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!VivaApplication.isRunning) {
            fromAction = "viva.intent.action.odp_view";
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vplayer);

        Intent data = getIntent();
        // Defaults to online when the extra is missing; genIntent and the invoke helpers always
        // set it.
        mReadOnline = data.getBooleanExtra(KEY_ONLINE, true);
        isFromSelfMedia = data.getBooleanExtra("from_where", false);
        isFromPush = data.getBooleanExtra("content_open_from_push", false);
        isFromZQ = data.getBooleanExtra("isFromZQ", isFromZQ);
        String magId;
        // An online launch may carry a full MagazineItem or just an id. An offline launch must
        // carry the item, because magId is read from it directly.
        if (mReadOnline) {

            mMagezineItem = (MagazineItem) data.getSerializableExtra(KEY_MAGAZINE_ITEM);
            if (mMagezineItem == null) {
                magId = data.getStringExtra(KEY_VMAG_ID);
            } else {
                magId = mMagezineItem.getId();
            }
            mtagid = data.getStringExtra(KEY_TAGID);
        } else {
            mVMagLocalPath = data.getStringExtra(KEY_MAGAZINE_PATH);
            mMagezineItem = (MagazineItem) data.getSerializableExtra(KEY_MAGAZINE_ITEM);
            magId = mMagezineItem.getId();
        }

        mStartPageNum = data.getIntExtra(KEY_PAGE_NUM, 0);
        // A start page of 0 and any other start page get different page ids.
        pageID = mStartPageNum == 0 ? "01132"
                : "01129";
        // Loading runs in the background and all view setup waits for onPostExecute. Until then
        // mViewPager, mPageMapping, mAdapter and bar remain null.
        AppUtil.startTask(new VMagInitTask(), magId);
        IntentFilter filter = new IntentFilter("share_ani_action");
        IntentFilter bgFilter = new IntentFilter("broadcast.action.backgroud.changed");
        mAniReceiver = new VPlayAnimationReceiver();
        mBackgroundChangedReceiver = new BackgroundChangedReceiver();
        // The background receiver goes through LocalBroadcastManager and the animation receiver is
        // registered globally. onDestroy must unregister each through the same mechanism.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackgroundChangedReceiver, bgFilter);
        registerReceiver(mAniReceiver, filter);
    }


    private String mtagid;

    /**
     * Places an empty .nomedia file in the cache root. Android's media scanner skips directories
     * holding one, so cached magazine images stay out of media listings. A creation failure is
     * only logged.
     */
    private void createFile() {
        File file = new File(mCacheRoot, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Chooses an HTTP or a file reader by mReadOnline, records the screen width and density, and
     * builds a NewZine for VX2 magazines or an OldZine otherwise. mMagezineItem and mCacheRoot
     * must already be set.
     */
    private void initZine() {
        VMagReader reader;
        if (mReadOnline) {
            reader = new HttpVMagReader(mMagezineItem.getUrl());
        } else {
            reader = new FileVMagReader(new File(mVMagLocalPath));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Zine.DisplayInfo di = new Zine.DisplayInfo();
        di.widthPixels = dm.widthPixels;
        // The density is truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1.
        di.density = (int) dm.density;

        if (mMagezineItem.getVmagtype() == MAG_TYPE_VX2) {// X2\u7c7b\u578b
            mZine = new NewZine(reader, mCacheRoot, di);
        } else {
            mZine = new OldZine(reader, mCacheRoot, di);
        }

    }

    private TextView mTvPageNum, mTvPageCount;
    private View mViewBottom;
    private View mViewTop;
    private ViewGroup mTitleBarContainer;
    private LinearLayout mNumPage;

    /**
     * currentPage holds the last selected pager position, not a page number. onClick, finish and
     * the comment bar use it to choose the cover or inner page id, and CPage steps it.
     */
    int prePosition = -1;
    int currentPage = 0;
    int countPage = 0;
    private boolean isFromSelfMedia = false;// \u662f\u5426\u662f\u4ece\u81ea\u5a92\u4f53\u8fdb\u5165

    /**
     * Runs on the UI thread after a successful load. It builds the page mapping from the zine and
     * the optional ads, themes the page-number overlay, inflates the online or offline bottom bar,
     * and then creates the adapter. The adapter receives the TaskThread, articleId and mNewsModel
     * gathered in the background. The pager is positioned only after the adapter is attached.
     */
    private void onSucceed() {
        mPageMapping = new PageMapping(mZine, mAdModel);
        countPage = mPageMapping.getMagPageCount();
        TaskThread taskThread = new TaskThread(
                mPageMapping, mZine);
        mNumPage = (LinearLayout) findViewById(R.id.article_pagenum);
        mNumPage.setVisibility(View.VISIBLE);
        // 178 of 255 leaves the overlay about 70 percent opaque.
        mNumPage.getBackground().setAlpha(178);
        mTvPageNum = (TextView) mNumPage.findViewById(R.id.txt_pagenum);
        mTvPageCount = (TextView) mNumPage.findViewById(R.id.txt_pagecount);
        mViewTop = findViewById(R.id.vplayer_top_view);
        mViewBottom = findViewById(R.id.vplayer_bottom_view);
        isNight = VivaApplication.config.isNightMode();
        if (isNight) {
            mViewTop.setBackgroundColor(Color.parseColor("#505050"));
            mTvPageNum.setTextColor(Color.parseColor("#828282"));
            mTvPageCount.setTextColor(Color.parseColor("#828282"));
            // Only online reading keeps the bottom view; offline it is hidden in either theme.
            if (mReadOnline) {
                mViewBottom.setBackgroundColor(Color.parseColor("#505050"));
            } else {
                mViewBottom.setVisibility(View.GONE);
            }
            location = SharedPreferencesUtil
                    .getBlackBackgound(VPlayerActivity.this);
        } else {
            mViewTop.setBackgroundColor(Color.parseColor("#a8a8a8"));
            mTvPageNum.setTextColor(Color.parseColor("#ffffff"));
            mTvPageCount.setTextColor(Color.parseColor("#ffffff"));
            if (mReadOnline) {
                mViewBottom.setBackgroundColor(Color.parseColor("#a8a8a8"));
            } else {
                mViewBottom.setVisibility(View.GONE);
            }
            location = SharedPreferencesUtil
                    .getWhiteBackgound(VPlayerActivity.this);
        }
        mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
        mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
        mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
        mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

        mBottomBarContainer = (ViewGroup) findViewById(R.id.bottom_bar_container);
        // setCommentBar reads isNight and location, so it must run after they are set above.
        if (mReadOnline) {
            setBottomMenu();
            setCommentBar();
        } else {
            setOldBottom();
        }
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(this);
        // Created only now because it needs the fragment manager, the pager and every value loaded
        // in the background.
        mAdapter = new ZineAdapter(getSupportFragmentManager(), this,
                taskThread, mViewPager, mZine, mAdModel, mMagezineItem,
                articleId, mReadOnline, mNewsModel, isFromZQ);

        mViewPager.setAdapter(mAdapter);
        // Converts the requested page number into a pager position. The two need not match,
        // because the mapping also holds catalog and ad positions.
        int startPos = mPageMapping.mapPositionByPageNum(mStartPageNum);
        mViewPager.setCurrentItem(startPos);
        if (mReadOnline) {
            showMagAnimation(CommonUtils.CommonAction.common_read);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. 10 dp at density 1.5 gives
     * 15.5, stored as 15; 3 dp at density 2.5 gives 8.0, stored as 8.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Article ids known to be collected. They are seeded in the background from the collection
     * list and updated by collect(), and each page selection reads them to set the collect icon.
     */
    private ArrayList<String> mCollectedIds = new ArrayList<>();
    /**
     * Index of the chosen background for the current theme, read from preferences.
     */
    private int location = 0;
    /**
     * Set only when the magazine details are fetched by id. When it is non-empty, intentToShare
     * uses it as the share title for cover and back-cover pages.
     */
    private String brandName = "";

    private TextView mMenuShare;

    /**
     * Rebuilds the online bottom bar. It inflates the layout into the container, creates the popup
     * that holds collect and settings, and wires click listeners to this activity. The collected
     * flag is read before removeAllViews and copied onto the new CollectMenu, so a theme rebuild
     * keeps it.
     */
    private void setBottomMenu() {
        boolean collect = mMenuCollect != null ?
                mMenuCollect.isCollected() : false;
        mBottomBarContainer.removeAllViews();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.article_bottom_menu_new_change, mBottomBarContainer, true);

        View more_settings_layout = inflator.inflate(R.layout.fragment_more_setting, null);
        window = new PopupWindow(more_settings_layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A non-null background lets the popup close on an outside touch.
        window.setBackgroundDrawable(new BitmapDrawable());
        mTopBar = (LinearLayout) findViewById(R.id.article_bottom_linearlayout);
        mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        mMenuCollect = (CollectMenu) more_settings_layout.findViewById(R.id.collect);
        mMenuCollect.setCollected(collect, false);
        mMenuShare = (TextView) findViewById(R.id.share);
        mMenuDownload = (TextView) findViewById(R.id.download);
        mMenuMore = (TextView) findViewById(R.id.more);
        mMenuMore.setOnClickListener(this);
        mMenuSetting = (TextView) more_settings_layout.findViewById(R.id.setting);
        mMenuCatalog = (TextView) findViewById(R.id.catalog);
        mMenuBack = (TextView) findViewById(R.id.back);

        if (!mReadOnline) {
            mMenuDownload.setEnabled(false);
            mMenuDownload.setSelected(true);
        }

        mMenuCollect.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuDownload.setOnClickListener(this);
        mMenuSetting.setOnClickListener(this);
        mMenuCatalog.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);
    }

    /**
     * Offline bar with only settings, catalog and back. Share, collect, download and more are
     * never assigned here, which is why the offline branches of the page handlers touch only
     * mNumPage, mMenuCatalog and mMenuSetting.
     */
    private void setOldBottom() {
        boolean collected = mMenuCollect != null
                ? mMenuCollect.isCollected() : false;
        mBottomBarContainer.removeAllViews();
        mBottomBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.article_bottom_menu_new_change_oldzine, mBottomBarContainer, true);
        mTopBar = (LinearLayout) findViewById(R.id.old_article_bottom_linearlayout);
        mTopBar.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
        mMenuSetting = (TextView) findViewById(R.id.setting);
        mMenuCatalog = (TextView) findViewById(R.id.old_catalog);
        mMenuBack = (TextView) findViewById(R.id.old_back);

        mMenuSetting.setOnClickListener(this);
        mMenuCatalog.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);
    }

    /**
     * Inflates a fresh ArticleCommentBar into its container and passes it the theme, background,
     * current article id and this activity. Its click callback either posts the typed comment or
     * opens the comment list, then sends a pingback tagged with the page id.
     */
    private void setCommentBar() {
        comment_bar_container = (ViewGroup) findViewById(R.id.vp_comment_bar_container);
        comment_bar_container.removeAllViews();
        bar = (ArticleCommentBar) getLayoutInflater().inflate(R.layout.article_comment_menu, null, false);
        comment_bar_container.addView(bar);
        if (isNight) {
            bar.setData(isNight, location, articleId, 0, this, CommonUtils.getArticleMenuThemeBackGroundColor(this));
        } else {
            bar.setData(isNight, location, articleId, 0, this, CommonUtils.getArticleMenuThemeBackGroundColor(this));
        }
        bar.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
            @Override
            public void setCommentOnClickListener(int i) {
                // Position 0 uses the cover page id and any other position the inner page id;
                // onClick and finish follow the same rule.
                String pageId = currentPage == 0 ? "01132"
                        : "01129";
                String actionId = null;
                if (i == R.id.comment_menu_commit) {
                    CommitComment();
                    actionId = "011730004";
                } else if (i == R.id.comment_menu_commit_num_l) {
                    intentToComment(false);
                    actionId = "011300005";
                }
                PingBackUtil.JsonToString(new PingBackBean(actionId, "", pageId, ""), VPlayerActivity.this);
            }
        });
    }

    /**
     * Values compared with MagazineItem.getVmagtype(). Here only MAG_TYPE_VX2 changes behaviour:
     * it selects NewZine, copies X2 assets and picks the X2 share link.
     */
    public static final int MAG_TYPE_UNKOWN = 0;
    public static final int MAG_TYPE_VMAG = 1;
    public static final int MAG_TYPE_VX2 = 2;


    public static final String FromWhere = "from_where";


    /**
     * Parses an id-and-page string. "123:5" gives magazine id 123 and page 5, while "123" or
     * "123:x" keeps page 0 because a missing or unparsable number is ignored. An empty url shows a
     * toast and returns null. The source tag is set to 2, which callers may overwrite.
     */
    public static Intent genIntent(Context context, String url, String tagId) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.instance().showTextToast("url error");
            return null;
        }
        String[] temp = url.split(":");
        String magId = temp[0];
        int pageNum = 0;
        if (temp.length > 1) {
            try {
                pageNum = Integer.parseInt(temp[1]);
            } catch (Exception e) {

            }
        }
        Intent intent = new Intent(context, VPlayerActivity.class);
        intent.putExtra(KEY_ONLINE, true);
        intent.putExtra(KEY_VMAG_ID, magId);
        intent.putExtra(KEY_PAGE_NUM, pageNum);
        intent.putExtra(KEY_TAGID, tagId);
        // CLEAR_TOP removes any activities above an existing instance of this reader in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SOURCE = "2";
        return intent;
    }

    /**
     * Static source tags shared across launches. The invoke helpers set SOURCE, while PUSH_SOURCE
     * and pushMessage are only read and reset here. finish reports PUSH_SOURCE when it is not "-1"
     * and SOURCE otherwise, then resets all three.
     */
    public static String SOURCE = "-1";
    public static PushMessageModel pushMessage;
    public static String PUSH_SOURCE = "-1";

    /**
     * Starts online reading from an id string, for a result with request code 3. SOURCE ends as
     * "0" because it is set after genIntent sets "2". A SelfMediaActivity caller adds from_where,
     * which onCreate reads into isFromSelfMedia.
     */
    public static void invokeOnline(Activity activity, String url, String tagId, boolean isFromZQ) {
        Intent intent = genIntent(activity, url, tagId);
        if (intent == null) {
            return;
        }
        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra("isFromZQ", isFromZQ);
        activity.startActivityForResult(intent, 3);
        SOURCE = "0";
    }

    /**
     * Online launch with a full MagazineItem, so VMagInitTask skips the detail request and
     * brandName stays empty.
     */
    public static void invokeOnline(Activity activity, MagazineItem magazineItem) {

        Intent intent = new Intent(activity, VPlayerActivity.class);
        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra(KEY_ONLINE, true);
        intent.putExtra(KEY_MAGAZINE_ITEM, magazineItem);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 3);
        SOURCE = "0";
    }

    /**
     * Offline launch from a downloaded file. The item is required because onCreate reads the id
     * from it.
     */
    public static void invokeLocal(Activity activity, MagazineItem magazineItem, String vmagLocalPath, int pageNum) {
        SOURCE = "1";
        Intent intent = new Intent(activity, VPlayerActivity.class);

        if (activity instanceof SelfMediaActivity) {
            intent.putExtra(FromWhere, true);
        }
        intent.putExtra(KEY_ONLINE, false);
        intent.putExtra(KEY_MAGAZINE_ITEM, magazineItem);
        intent.putExtra(KEY_MAGAZINE_PATH, vmagLocalPath);
        intent.putExtra(KEY_PAGE_NUM, pageNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Loads everything the reader needs off the UI thread while a loading dialog shows. The
     * Boolean result says whether onSucceed may run. On false, errorMsg is shown instead: the
     * default network message, the server message, or the zine-init message.
     */
    private class VMagInitTask extends AsyncTask<String, Void, Boolean> {
        private String errorMsg = "网络连接失败，请稍后再试";
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
            dia.show(getSupportFragmentManager(), "mag_loading");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String magId = params[0];

            // Online reading always starts from an empty cache: an existing directory is deleted
            // and recreated. Offline reading keeps an existing directory and only creates it when
            // missing.
            mCacheRoot = new File(FileUtil.instance().getVmagDir(), magId);
            if (!mCacheRoot.exists()) {
                mCacheRoot.mkdirs();
                createFile();
            } else if (mReadOnline) {
                FileUtil.deleteFileTree(mCacheRoot);
                mCacheRoot.mkdirs();
                createFile();
            }

            // Ads are fetched whenever reading online with a connection. Magazine details are
            // requested only when no item came with the intent, and a nonzero result code aborts
            // with the server message.
            if (NetworkUtil.isNetConnected(VPlayerActivity.this) && mReadOnline) {// \u7f51\u7edc\u73af\u5883\u83b7\u53d6\u6742\u5fd7\u5730\u5740
                if (mMagezineItem != null) {
                    List<AdData> adData = GetAd.instance().getMagData(
                            VPlayerActivity.this, magId);
                    if (adData != null && adData.size() > 0) {
                        mAdModel = new AdModel(adData);
                    }
                } else {
                    List<AdData> adData = GetAd.instance().getMagData(
                            VPlayerActivity.this, magId);
                    if (adData != null && adData.size() > 0) {
                        mAdModel = new AdModel(adData);
                    }
                    Result<MagazineItem> result = new HttpHelper()
                            .getMagDetail(magId, null);
                    if (result.getCode() != 0) {
                        errorMsg = result.getMsg();
                        return false;
                    }
                    mMagezineItem = result.getData();
                    brandName = mMagezineItem.getBrandname();
                }
            }

            // Reached with a null item only after an id-only online launch without a connection,
            // where no details could be fetched.
            if (mMagezineItem == null) {
                return false;
            }

            int filetype = mMagezineItem.getVmagtype();
            if (filetype == MAG_TYPE_VX2) {
                // VX2 magazines get helper assets copied into the cache root before the zine is
                // built and initialized.
                VmagHelper.copyX2Assets(mCacheRoot);
            }

            initZine();
            try {
                // A ZineException aborts the load with its own message instead of the network one.
                mZine.onInit();
            } catch (ZineException e) {
                errorMsg = "\u6742\u5fd7\u521d\u59cb\u5316\u51fa\u9519";
                return false;
            }
            // Collection state is rebuilt only when reading online with a connection. Each page i
            // from 1 to pageCount forms the key magId:i, for example "88:3" for page 3. A key
            // found in the collection list but not in the uncollect table adds the article id of
            // page index i-1 once. articleId is left holding the last match.
            if (NetworkUtil.isNetConnected(VPlayerActivity.this) && mReadOnline) {
                List<String> idList = CollectionUtil
                        .checkIsCollection(VPlayerActivity.this);
                if (idList == null)
                    idList = new ArrayList<String>();

                int pageCount = mZine.getPageCount();
                for (int i = 1; i <= pageCount; i++) {
                    String pageIndex = magId + ":" + i;
                    if (idList.contains(pageIndex)
                            && !DAOFactory.getUnCollectDAO().selectUnCollect(
                            pageIndex)) {
                        articleId = mZine.getArticleId(i - 1);
                        if (!mCollectedIds.contains(articleId)) {
                            mCollectedIds.add(articleId);
                        }
                    }
                }

                // The news model is kept only when the request succeeds with data; otherwise
                // mNewsModel stays null when handed to the adapter.
                Result<NewsModel> magazineResult = new HttpHelper()
                        .getMagazineModel(mMagezineItem.getId());
                if (magazineResult != null && magazineResult.getData() != null
                        && magazineResult.getCode() == 0) {
                    mNewsModel = magazineResult.getData();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dia != null)
                dia.dismissAllowingStateLoss1();
            if (result) {
                onSucceed();
                // A read is reported to the server only after a successful online load with a
                // connection.
                if (NetworkUtil.isNetConnected(VPlayerActivity.this) && mReadOnline) {
                    int type = mMagezineItem.getType();
                    String magazineid = mMagezineItem.getId();
                    new HttpHelper().reportRead(magazineid, String.valueOf(type));
                }
            } else {
                ToastUtils.instance().showTextToast(errorMsg);
            }
        }

    }

    /**
     * Time between the latest onStart and finish, clamped to 0 so a start time later than the
     * leave time never yields a negative value. For example, start at 1000 ms and leave at 6500 ms
     * gives 5500.
     */
    public long getTimeDuration() {
        long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
        return duration < 0 ? 0 : duration;
    }

    private long pageEnterTimeMillis;
    private long pageLeaveTimeMillis;

    /**
     * Before closing, reports where the reader stopped, but only if loading succeeded. The result
     * (code 101), a per-user bookmark, an online history entry and the pingbacks all use the page
     * number worked out below, and the static source tags are then reset.
     */
    @Override
    public void finish() {
        pageLeaveTimeMillis = System.currentTimeMillis();
        // A push launch made while the app was not running opens the interest page on exit. Both
        // flags are cleared first, so this happens once.
        if (isFromPush && !TextUtils.isEmpty(fromAction)) {
            isFromPush = false;
            fromAction = null;
            InterestPageFragmentActivity.invokeFromOdp(this);
        }
        CommentActivity.clearUserInput(this);
        // The zine, pager and mapping are set only in onSucceed, so after a failed load this whole
        // block is skipped.
        if (mMagezineItem != null && mZine != null && mViewPager != null
                && mPageMapping != null) {
            Intent intent = new Intent();
            intent.putExtra("id", mMagezineItem.getId());
            int current = mViewPager.getCurrentItem();
            // The saved page is 0 on the first position and otherwise the 1-based page from the
            // mapping. It is reset to 0 once it reaches count-1: with 30 pages and 1 catalog page,
            // count is 31, so page 30 or later saves 0.
            int count = mZine.getPageCount() + mZine.getCatalogCount();
            int pageNum = 0;
            if (current == 0) {
                pageNum = 0;
            } else {
                pageNum = mPageMapping.getPageIndexFromPosition(current) + 1;
            }
            if (pageNum >= count - 1) {
                pageNum = 0;
            }
            intent.putExtra("page_num", pageNum);
            intent.putExtra("page_count", count);
            setResult(101, intent);
            // The bookmark is keyed by the logged-in user's id as found through the user DAO.
            SharedPreferencesUtil.setBookmark(VPlayerActivity.this,
                    DAOFactory.getUserDAO().getUser(Login.getLoginId(VPlayerActivity.this)).getId(),
                    mMagezineItem.getId(), pageNum);

            if (mReadOnline) {
                TopicItem topicItem = new TopicItem();
                // History entries use the same "id:page" form that genIntent parses, for example
                // "123:5".
                topicItem.setUrl(mMagezineItem.getId() + ":" + pageNum);
                topicItem.setTitle("<<" + mMagezineItem.getBrandname() + ">>"
                        + mAdapter.getShareTitle());
                topicItem.setAction(0);
                FileUtil.instance().saveHistory(topicItem);
            }

            // Recomputes the article for the final position; position 0 maps to page index 0.
            articleId = mZine.getArticleId(current == 0 ? 0 : mPageMapping.getPageIndexFromPosition(current));
            if (isFromSelfMedia) {
                PingBackBean selfPingBackBean = new PingBackBean(
                        "00021015", "", "", "");
                PingBackExtra extraeL = new PingBackExtra();
                extraeL.setMap("e42",
                        !TextUtils.isEmpty(mMagezineItem.getId()) ? mMagezineItem
                                .getId() : "");
                extraeL.setMap("e43", articleId);
                extraeL.setMap("e28", getTimeDuration() + "");
                selfPingBackBean.setJsonBeanExtra(extraeL);
                PingBackUtil.JsonToString(selfPingBackBean, this);
            } else {
                PingBackBean pingBackBean = new PingBackBean(
                        "00021002", "", "", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e42", mMagezineItem.getId());
                extra.setMap("e43", articleId);
                extra.setMap("e28", getTimeDuration() + "");
                extra.setMap("e55",
                        PUSH_SOURCE.equals("-1") ? SOURCE
                                : PUSH_SOURCE);
                pingBackBean.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(pingBackBean, this);
            }
            if (pushMessage != null && PUSH_SOURCE.equals("2")) {
                PingBackBean pushPingBackBean = new PingBackBean(
                        "00021010", "", "", "");
                PingBackExtra pushExtraEntity = new PingBackExtra();
                pushExtraEntity.setMap("e65", String.valueOf(pushMessage.getId()));
                pushExtraEntity.setMap("e44", pushMessage.getTitle());
                pushExtraEntity.setMap("e28", getTimeDuration() + "");
                pushPingBackBean.setJsonBeanExtra(pushExtraEntity);
                PingBackUtil.JsonToString(pushPingBackBean, this);
            }
            SOURCE = "-1";
            PUSH_SOURCE = "-1";
            pushMessage = null;
        }
        super.finish();
        // The page-leave pingback is sent even when loading failed, chosen by whether the last
        // selected position was 0.
        PingBackUtil.JsonToString(currentPage == 0 ? new PingBackBean(
                "011330002", "",
                "01132", "") : new PingBackBean(
                "011300001", "",
                "01129", ""), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the start of the viewing time that getTimeDuration measures.
        pageEnterTimeMillis = System.currentTimeMillis();
    }

    /**
     * Handles every menu button. The back buttons finish without a pingback. The others act and
     * then send one pingback; the self-media variant carries status, which is 1 only after an
     * uncollect.
     */
    @Override
    public void onClick(View v) {
        String pageId = currentPage == 0 ? "01132"
                : "01129";
        String actionId = null;
        int status = 0;
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.old_back:
                finish();
                return;
            // The online settings entry lives in the popup, so the popup is closed once the panel
            // opens.
            case R.id.setting:
                showSettingPanel(true);
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                actionId = "011300002";
                break;
            case R.id.catalog:
            case R.id.old_catalog:
                // Jumps straight to the mapping's catalog position without animation.
                int index = mPageMapping.getCatalogIndex();
                mViewPager.setCurrentItem(index, false);
                actionId = "011300003";
                break;
            case R.id.share:
            case R.id.old_share:
                intentToShare(false, 0);
                actionId = "011300007";
                break;
            case R.id.collect:
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                // collect() toggles the state first, so isCollected below reads the new state, and
                // only a fresh collect plays the +1 reward animation.
                collect();
                actionId = "011300006";
                if (mMenuCollect.isCollected()) {
                    mGoldNum.setText("+1");
                    mExpNum.setText("+1");
                    showMagAnimation(CommonUtils.CommonAction.common_collect);
                } else {
                    status = 1;
                }
                break;
            // Records a download pingback for this magazine and hands the item to the download
            // service.
            case R.id.download:
                PingBackBean downloadPingback = new PingBackBean(
                        "00021001", "", "", "");
                PingBackExtra extra = new PingBackExtra();
                extra.setMap("e42", mMagezineItem.getId());
                extra.setMap("e54", "3");
                downloadPingback.setJsonBeanExtra(extra);
                PingBackUtil.JsonToString(downloadPingback, this);
                DownloadService.startDownload(this, mMagezineItem);
                actionId = "011300008";
                break;
            // Toggles the popup. Its content is measured unconstrained to learn its natural
            // height. It is then placed with its left edge at the bar's right edge and its bottom
            // at the bar's top: for a bar at x 0, y 1800, width 1080 and a 300 px popup, it goes
            // to 1080, 1500.
            case R.id.more:
                if (window != null && window.isShowing()) {
                    window.dismiss();
                } else {
                    if (window != null) {
                        int[] location = new int[2];
                        mBottomBarContainer.getLocationOnScreen(location);
                        int xOffeset = location[0] + mBottomBarContainer.getWidth();
                        window.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int yOffeset = location[1] - window.getContentView().getMeasuredHeight();
                        window.showAtLocation(v, Gravity.NO_GRAVITY, xOffeset, yOffeset);
                    }
                }
                break;

        }
        if (isFromSelfMedia) {
            PingBackBean selfPingBackBean = new PingBackBean(
                    "00021016", "", "", "");
            PingBackExtra extraSelf = new PingBackExtra();
            extraSelf.setMap("e42",
                    !TextUtils.isEmpty(mtagid) ? mtagid : !TextUtils.isEmpty(mMagezineItem.getId()) ? mMagezineItem
                            .getId() : "");
            extraSelf.setMap("e43", articleId);
            if (mMenuCollect != null && mMenuCollect.isCollected()) {
                extraSelf.setMap("e81", status + "");
            } else {
                extraSelf.setMap("e81", status + "");
            }
            selfPingBackBean.setJsonBeanExtra(extraSelf);
            PingBackUtil.JsonToString(selfPingBackBean, this);
        } else {
            PingBackUtil
                    .JsonToString(new PingBackBean(actionId, "", pageId, ""), this);
        }
    }

    @Override
    protected void onResume() {
        // mPageMapping is null until loading succeeds, so the first resume skips the count
        // refresh.
        if (mPageMapping != null) {
            int pageType = mPageMapping.getPageType(currentPage);
            // no comment count on catalog (1) and ad (7) pages
            if (pageType != 1 && pageType != 7
                    && mReadOnline) {
                getCommentCount();
            }
        }

        // Hides any reward animation left over from before the pause.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }

        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * Opens the comment screen for the article on the current page. It does nothing until the page
     * content is loaded, and only shows a wait toast while mHotFinish is false. isIntent is passed
     * through; the handler passes true after a successful post.
     */
    public void intentToComment(boolean isIntent) {
        int currentPosition = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(currentPosition))) {
            return;
        }
        if (!mHotFinish) {
            ToastUtils.instance().showTextToast(R.string.wait_loading_content);
            return;
        }
        // currentIndex is 1-based for display, and the article lookup subtracts one again.
        int currentIndex = mPageMapping.getPageIndexFromPosition(currentPosition) + 1;
        articleId = mZine.getArticleId(currentIndex - 1);

        String type = String.valueOf(mMagezineItem.getType());
        // Magazine type 6 is sent to the comment screen as "2".
        if (Integer.parseInt(type) == 6) {
            type = "2";
        }
        // The title joins the brand name with the share title, or with a page label built from
        // currentIndex when there is no share title, and appends the caption unless vmagtype is 3.
        if (TextUtils.isEmpty(mAdapter.getShareTitle())) {
            if (mMagezineItem.getVmagtype() == 3) {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + "\u7b2c" + currentIndex + "\u9875", mMagezineItem.getId() + "", currentIndex + "", "", isIntent, "", newModel, 3,
                        isFromSelfMedia, null);
            } else {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + "\u7b2c" + currentIndex + "\u9875" + "-"
                        + mMagezineItem.getCatpion(), mMagezineItem.getId() + "", currentIndex + "", "", isIntent, "", newModel, 3,
                        isFromSelfMedia, null);
            }
        } else {
            if (mMagezineItem.getVmagtype() == 3) {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + mAdapter.getShareTitle(), mMagezineItem.getId() + "", currentIndex + "", "", isIntent, "", newModel, 3,
                        isFromSelfMedia, null);
            } else {
                CommentActivity.invoke(this, articleId, type, mMagezineItem.getBrandname() + "-" + mAdapter.getShareTitle() + "-" + mMagezineItem.getCatpion(), mMagezineItem.getId() + "", currentIndex + "", "", isIntent, "", newModel, 3,
                        isFromSelfMedia, null);
            }
        }
    }

    /**
     * type and dbName are working values for CommitComment. newModel is handed to CommentActivity
     * and replaced through setCommentListNewModel, and mHotFinish gates intentToComment.
     */
    String type = "";
    public CommentListNewModel newModel = new CommentListNewModel();
    String dbName = null;
    public Boolean mHotFinish = false;

    /**
     * Posts the typed comment for the current page. A blank input only shows a toast. Otherwise
     * the article, type and the user's nickname are resolved on the UI thread, the request is sent
     * on a new thread, and the outcome reaches handler as msg.what.
     */
    private void CommitComment() {
        final String content = bar.getContent();
        if (TextUtils.isEmpty(content.trim()) || content == null) {
            ToastUtils.instance().showTextToast(
                    R.string.input_comment_articlecotent);
        } else {
            final int currentPosition = mViewPager.getCurrentItem();
            if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(currentPosition))) {
                return;
            }
            final int currentIndex = mPageMapping.getPageIndexFromPosition(currentPosition) + 1;
            articleId = mZine.getArticleId(currentIndex - 1);
            type = String.valueOf(mMagezineItem.getType());

            // look up the nickname of the logged-in user
            Cursor User = null;
            try {
                String user_id = Login.getLoginId(VivaApplication
                        .getAppContext()) + "";
                User = getContentResolver().query(VivaDBContract.USER_URI,
                        null, "user_id =?", new String[]{user_id}, null);
                // If no row matches, dbName keeps its previous value, which is null on first use.
                if (User != null) {
                    if (User.moveToFirst()) {
                        dbName = User.getString(User
                                .getColumnIndex("nickname"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so a failed lookup still releases it.
                if (User != null) {
                    User.close();
                }
            }
            // Magazine type 6 is posted as "2", matching intentToComment.
            if (Integer.parseInt(type) == 6) {
                type = "2";
            }
            final String shareTitle = mAdapter.getShareTitle();
            // content, currentIndex and shareTitle are captured as final locals. articleId, type
            // and dbName are copied from the activity fields when the runnable is created.
            new Thread(new Runnable() {
                private final String articleId = VPlayerActivity.this.articleId;
                private final String type = VPlayerActivity.this.type;
                private final String dbName = VPlayerActivity.this.dbName;

                @Override
                public void run() {
                    Result result;
                    // The title follows the same four cases as in intentToComment: share title or
                    // page label, with the caption unless vmagtype is 3.
                    if (TextUtils.isEmpty(shareTitle)) {
                        if (mMagezineItem.getVmagtype() == 3) {
                            result = new HttpHelper().commitComment(articleId,
                                    type, dbName, content,
                                    mMagezineItem.getBrandname() + "-" + "\u7b2c"
                                            + currentIndex + "\u9875", mMagezineItem.getId() + "",
                                    currentIndex + "", "", 1, null, 0, "", "");
                        } else {
                            result = new HttpHelper().commitComment(articleId,
                                    type, dbName, content,
                                    mMagezineItem.getBrandname() + "-" + "\u7b2c"
                                            + currentIndex + "\u9875" + "-"
                                            + mMagezineItem.getCatpion(), mMagezineItem.getId() + "",
                                    currentIndex + "", "", 1, null, 0, "", "");
                        }

                    } else {
                        if (mMagezineItem.getVmagtype() == 3) {
                            result = new HttpHelper().commitComment(articleId,
                                    type, dbName, content,
                                    mMagezineItem.getBrandname() + "-" + shareTitle, mMagezineItem.getId() + "",
                                    currentIndex + "", "", 1, null, 0, "", "");
                        } else {
                            result = new HttpHelper().commitComment(articleId,
                                    type, dbName, content,
                                    mMagezineItem.getBrandname() + "-" + shareTitle + "-" + mMagezineItem.getCatpion(), mMagezineItem.getId() + "",
                                    currentIndex + "", "", 1, null, 0, "", "");
                        }
                    }

                    // A null result or any unrecognised code falls through to 1, the generic
                    // failure toast.
                    Message msg = Message.obtain();
                    if (result != null &&
                            result.getCode() == 0) {
                        msg.what = SUCCESS;
                        handler.sendMessage(msg);
                    } else if (result != null &&
                            result.getCode() == RESULT_CODE_BANNED) {
                        msg.what = RESULT_CODE_BANNED;
                        handler.sendMessage(msg);
                    } else if (result != null &&
                            result.getCode() == RESULT_CODE_CANNOT) {
                        msg.what = RESULT_CODE_CANNOT;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }).start();

        }
    }

    /**
     * Toggles collection of the current article. The saved key points at the article's first page,
     * 1-based: an article starting at page index 4 of magazine 88 is stored as "88:5".
     */
    private void collect() {
        int currentPosition = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(currentPosition))) {
            return;
        }
        int pageNum = mPageMapping.getPageIndexFromPosition(currentPosition);
        articleId = mZine.getArticleId(pageNum);
        int start = mZine.getArticleFirstPageNum(articleId);
        String type = String.valueOf(mMagezineItem.getType());
        String readerId = mMagezineItem.getId() + ":" + (start + 1);
        boolean isCollected = mMenuCollect.isCollected();
        boolean collect = CommonUtils.handleCollect(this,
                mMenuCollect, !isCollected, readerId, type,
                getSupportFragmentManager(), false, 0, "");
        PingBackBean pingBackBean = new PingBackBean(
                "00021004", "", "", "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e42", mMagezineItem.getId());
        extra.setMap("e43", articleId);
        // The pingback label is chosen from the state before the toggle.
        extra.setMap("e44", isCollected ? "\u5df2\u6536\u85cf" : "\u53d6\u6d88\u6536\u85cf");
        pingBackBean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(pingBackBean, this);
        // mCollectedIds changes only when handleCollect reports success. The id is removed if the
        // article was collected and added if it was not.
        if (collect) {
            if (isCollected) {
                if (mCollectedIds.contains(articleId)) {
                    mCollectedIds.remove(articleId);
                }
            } else {
                if (!mCollectedIds.contains(articleId)) {
                    mCollectedIds.add(articleId);
                }
            }
        }
    }

    /**
     * Builds a ShareModel for the current article. With isShare true it shares directly through
     * the given channel; otherwise it opens the share menu. Nothing happens until the content is
     * loaded and loading has succeeded.
     */
    public void intentToShare(boolean isShare, int type) {
        int currentPosition = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(currentPosition))) {
            return;
        }
        if (mMagezineItem == null || mZine == null || mPageMapping == null) {
            return;
        }
        ShareModel shareModel = new ShareModel(1);
        int currentPageIndex = mPageMapping.getPageIndexFromPosition(currentPosition);
        articleId = mZine.getArticleId(currentPageIndex);
        shareModel.setId(articleId);
        shareModel.setType(String.valueOf(mMagezineItem.getType()));
        int pageType = mPageMapping.getPageType(currentPosition);
        if (TextUtils.isEmpty(brandName)) {
            shareModel.title = mAdapter.getShareTitle();
        } else {
            // Cover and back-cover pages (types 3 and 4) use brandName when it is set; every other
            // case uses the adapter's share title.
            if (pageType == 3 || pageType == 4) {
                shareModel.title = brandName;
            } else
                shareModel.title = mAdapter.getShareTitle();
        }
        shareModel.content = AppConfig.getCurrentShareContent();
        shareModel.picPath = mAdapter.getSharePicPath();
        shareModel.link = genShareUrl();
        String id = "";
        if (!TextUtils.isEmpty(mMagezineItem.getId())) {
            id = mMagezineItem.getId();
        }
        if (isShare) {
            CommonUtils.share(shareModel, this, type);
        } else {
            ShareMenuFragment.newInstance(shareModel, TAG, isFromSelfMedia, id, articleId)
                    .show(getSupportFragmentManager());
        }
    }

    /**
     * \u5206\u4eab\u51fd\u6570
     *
     * @return String
     */
    private String genShareUrl() {
        // Builds the web link for the current page. X2 magazines use the 1-based page index. Other
        // magazines shift the index down by one when the id parses to a number above 107: id 120
        // at page index 5 links page 5, while id 100 at index 5 links page 6. A non-numeric id
        // gets no shift.
        String url;
        int currentPageIndex = mPageMapping.getPageIndexFromPosition(mViewPager
                .getCurrentItem());
        if (mMagezineItem.getVmagtype() == MAG_TYPE_VX2) {// X2
            // Only the X2 branch also updates articleId.
            articleId = mZine.getArticleId(currentPageIndex);
            url = "http://wap.reader.example/x1-wap/newMag.jsp?magid="
                    + mMagezineItem.getId()
                    + "&pagenum=" + (currentPageIndex + 1);
        } else {
            // 107\u671f\u4e4b\u540e\u5206\u4eab\u7684url\u66f4\u6539
            int magNum;
            try {
                magNum = Integer.parseInt(mMagezineItem.getId());
                if (magNum > 107) {
                    --currentPageIndex;
                }
            } catch (NumberFormatException e) {
                magNum = -1;
            }
            url = "http://wap.reader.example/u.ashx?i=fenxiang;"
                    + mMagezineItem.getId() + ";" + (currentPageIndex + 1);
        }
        return url;
    }

    /**
     * Opens or closes the settings fragment; it is blocked until the page content is loaded.
     */
    private void showSettingPanel(boolean isShow) {
        int currentPosition = mViewPager.getCurrentItem();
        if (!ArticleActivity.isContentLoaded(this, mAdapter.getContentState(currentPosition))) {
            return;
        }
        ArticleSettingFragment.showSettingPanel(isShow,
                getSupportFragmentManager(), this, TAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the adapter pause its pages; the adapter is null before loading succeeds.
        if (mAdapter != null) {
            mAdapter.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        // Stops the reward animations and closes any task prompt dialog before the activity is
        // hidden.
        if (mAniGold != null) {
            mAniGold.clearAnimation();
            mAniGold.setVisibility(View.INVISIBLE);
        }
        if (mAniExp != null) {
            mAniExp.clearAnimation();
            mAniExp.setVisibility(View.INVISIBLE);
        }
        CommonUtils.getCommonInstance().closeTaskPromptDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers through the mechanism each was registered with, and drops
        // pending result messages and posted page jumps so none run after destruction.
        unregisterReceiver(mAniReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackgroundChangedReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mBottomBarContainer != null) {
            mBottomBarContainer.removeAllViews();
        }
        if (comment_bar_container != null) {
            comment_bar_container.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page's fragment gets the key first. Only keys it does not consume reach the
        // default handling.
        if (mAdapter != null
                && mAdapter.notifyKeyDown(mViewPager.getCurrentItem(),
                keyCode, event)) {
            Log.d(TAG, "consumed");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Jumps the pager to a fixed position without animation. It is posted through handler because
     * JavaScript-interface methods run on a WebView background thread, and CPage uses it too.
     */
    class UiThreadRunnable implements Runnable {
        private int mPosition;

        public UiThreadRunnable(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            mViewPager.setCurrentItem(mPosition, false);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Called for each selection, and replayed by onThemeChanged to reapply state to rebuilt
        // views.
        currentPage = position;
        // Position 0 passes 0 to the label; other positions pass the 1-based page index, so the
        // first inner page shows "1/".
        if (position == 0) {
            initPageNumLabel(position, countPage);
        } else {
            initPageNumLabel(
                    mPageMapping.getPageIndexFromPosition(position) + 1,
                    countPage);
        }

        mAdapter.onPageSelected(position);

        if (mReadOnline) {
            // A page change discards any half-typed comment and hides the keyboard.
            bar.HideInputManager();
            bar.clearText();
        }
        // Cover, back-cover and article pages also refresh the comment count; catalog and ad pages
        // hide the menus.
        int pageType = mPageMapping.getPageType(position);
        // page types: 1 catalog, 2 article, 3 cover, 4 back cover, 7 ad
        switch (pageType) {
            case 1:
                onCatalogPageSelected();
                break;
            case 3:
                onCoverPageSelected(position);
                pageSelectCommentCount();
                break;
            case 4:
                onBackcoverPageSelected(position);
                pageSelectCommentCount();
                break;
            case 7:
                onAdPageSelected();
                break;
            case 2:

                onArticlePageSelected(position);
                pageSelectCommentCount();
                break;
        }
        String pageId = position == 0 ? "01132" : "01129";
        PingBackBean pingBackBean = new PingBackBean("011300009", "", pageId, "");
        PingBackExtra extra = new PingBackExtra();
        extra.setMap("e42", mMagezineItem.getId());
        pingBackBean.setJsonBeanExtra(extra);
        PingBackUtil.JsonToString(pingBackBean, this);
    }

    /**
     * Fetches the count when connected; otherwise shows the last known count.
     */
    private void pageSelectCommentCount() {
        if (mReadOnline) {
            if (NetworkUtil.isNetConnected(this)) {
                getCommentCount();
            } else {
                bar.setCount(countn);
            }
        }
    }

    /**
     * Catalog pages hide the page number, the comment bar and most menu items; offline, the
     * catalog and settings entries are hidden.
     */
    private void onCatalogPageSelected() {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.GONE);
            mNumPage.setVisibility(View.GONE);
            mViewBottom.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuShare.setVisibility(View.GONE);
            mMenuCollect.setVisibility(View.GONE);
            mMenuDownload.setVisibility(View.GONE);
            mMenuMore.setVisibility(View.GONE);
        } else {
            mNumPage.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Cover pages show the full online menu and set the collect icon from mCollectedIds for the
     * cover's article.
     */
    private void onCoverPageSelected(int position) {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the cover handler, for the back cover.
     */
    private void onBackcoverPageSelected(int position) {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    private void onArticlePageSelected(int position) {
        if (mReadOnline) {
            // Article pages also re-enable collect and share.
            mMenuCollect.setEnabled(true);
            mMenuShare.setEnabled(true);
            comment_bar_container.setVisibility(View.VISIBLE);
            mNumPage.setVisibility(View.VISIBLE);
            mViewBottom.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuShare.setVisibility(View.VISIBLE);
            mMenuCollect.setVisibility(View.VISIBLE);
            mMenuDownload.setVisibility(View.VISIBLE);
            mMenuMore.setVisibility(View.VISIBLE);
            int pageIndex = mPageMapping.getPageIndexFromPosition(position);
            articleId = mZine.getArticleId(pageIndex);
            if (mCollectedIds.contains(articleId)) {
                mMenuCollect.setCollected(true, false);
            } else {
                mMenuCollect.setCollected(false, false);
            }
        } else {
            mNumPage.setVisibility(View.VISIBLE);
            mMenuCatalog.setVisibility(View.VISIBLE);
            mMenuSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ad pages hide the same views as the catalog.
     */
    private void onAdPageSelected() {
        if (mReadOnline) {
            comment_bar_container.setVisibility(View.GONE);
            mNumPage.setVisibility(View.GONE);
            mViewBottom.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuShare.setVisibility(View.GONE);
            mMenuCollect.setVisibility(View.GONE);
            mMenuDownload.setVisibility(View.GONE);
            mMenuMore.setVisibility(View.GONE);
        } else {
            mNumPage.setVisibility(View.GONE);
            mMenuCatalog.setVisibility(View.GONE);
            mMenuSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the comment list for articleId as read when the task runs, and shows its count.
     */
    class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            return new HttpHelper().getCommentList(articleId, "2", "1", "1", 3);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            // A failed request or missing data shows 0 and stores it in countn.
            int count = result != null &&
                    result.getData() != null ? result.getData().getCommentCount() : 0;
            countn = count;
            bar.setCount(countn);
        }

    }

    /**
     * Starts a count request only when connected; otherwise the bar keeps its current count.
     */
    private void getCommentCount() {
        if (NetworkUtil.isNetConnected(VPlayerActivity.this)) {
            AppUtil.startTask(new HttpCountTask());
        }
    }

    /**
     * Called from page JavaScript to jump to a named page. The zine gives a 0-based index and the
     * mapping takes a 1-based page number, so index 4 becomes page 5 and then a pager position.
     * The jump is posted to the main thread.
     */
    @Override
    @JavascriptInterface
    public void actionForwardPage(String targetPageKey) {
        PingBackUtil.JsonToString(new PingBackBean("011330001", "", "01132", "")
                , this);
        int page = mZine.getPageIndex(targetPageKey);
        int position = mPageMapping.mapPositionByPageNum(page + 1);
        UiThreadRunnable runnable = new UiThreadRunnable(position);
        handler.post(runnable);
    }

    @Override
    @JavascriptInterface
    public void actionPopPictures(String lowImagePath) {
        PingBackUtil.JsonToString(new PingBackBean("011300004", "", "01129", "")
                , this);

        // Opens the gallery at the tapped image. The relative path is resolved against the zine
        // workspace and looked up in the filtered image list; index 0 is used when it is not
        // found.
        String imagePath = mZine.getWorkSpace().getAbsolutePath() + File.separator + lowImagePath;
        String[] paths = VmagHelper.getFilterArticleImages(imagePath);

        int index = 0;
        for (int pos = 0; pos < paths.length; pos++) {
            if (paths[pos].equals(imagePath)) {
                index = pos;
                break;
            }
        }
        Intent intent = new Intent(VPlayerActivity.this, VPlayerGalleryActivity.class);
        intent.putExtra("cur_item", index);
        intent.putExtra("image_paths", paths);
        intent.putExtra("share_title", mAdapter.getShareTitle());
        intent.putExtra("share_link", genShareUrl());
        startActivity(intent);
    }

    @Override
    public void call(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phoneNumber)));
    }

    /**
     * Requires loading to have succeeded, since mPageMapping is null before onSucceed.
     */
    public int getPageCount() {
        return mPageMapping.getItemCount();
    }


    /**
     * Writes "n/" and the total into two labels, ignoring a negative position or a non-positive
     * total: 5 and 40 show "5/" and "40".
     */
    private void initPageNumLabel(int position, int count) {
        if (position < 0 || count <= 0) {
            return;
        }
        mTvPageNum.setText(position + "" + "/");
        mTvPageCount.setText(count + "");
    }

    public PageMapping getPageMapping() {
        return mPageMapping;
    }

    public boolean isOldMagazine() {
        // Returns false before the zine exists; otherwise returns the zine's answer.
        if (mZine == null) {
            return false;
        }
        return mZine.getCatalogPagesName();
    }

    /**
     * Also stores the result in articleId, so later actions that read the field see this page.
     */
    public String getArticleId(int pageIndex) {
        if (mZine == null) {
            return null;
        }
        articleId = mZine.getArticleId(pageIndex);
        return articleId;
    }

    public void setCommentListNewModel() {
        // Copies the adapter's comment model for CommentActivity, and sets it to null when the
        // adapter is not yet created.
        newModel = mAdapter == null ? null : mAdapter.getCommentListNewModels();
    }

    /**
     * Takes the count from the current fragment instead of a network request.
     */
    public void setCommentCount() {
        if (mAdapter == null) {
            return;
        }
        countn = mAdapter.getCommentCountOfCurFragment();
        bar.setCount(countn);
    }

    public String getArticleType() {
        return "2";
    }

    /**
     * Reapplies the theme. It rebuilds the bottom bar for the new colors, refreshes or restores
     * the comment count, switches the activity theme, pops the back stack and closes the settings
     * panel. Replaying onPageSelected then gives the new views the visibility and collect state of
     * the current page.
     */
    @Override
    public void onThemeChanged(boolean isNight) {
        setNightTheme(isNight);

        if (mReadOnline) {
            setBottomMenu();
            if (NetworkUtil.isNetConnected(this)) {
                getCommentCount();
            } else {
                bar.setCount(countn);
            }
        } else {
            setOldBottom();
        }
        if (isNight) {
            setTheme(R.style.AppTheme_Night);
        } else {
            setTheme(R.style.AppTheme);
        }

        getSupportFragmentManager().popBackStack();
        showSettingPanel(false);
        onPageSelected(currentPage);
    }

    /**
     * Plays the gold and experience animation for the given action over the two animation layouts.
     */
    private void showMagAnimation(CommonUtils.CommonAction common_read) {
        CommonUtils.getCommonInstance().aniCommonAction(this, common_read, mAniGold, mAniExp);
    }

    /**
     * Index 1 steps back one position and index 2 forward one, changing currentPage before posting
     * the jump. Index 3 only hides the keyboard. Online, a page step also clears any saved comment
     * input.
     */
    @Override
    public void CPage(int index) {
        if (index == 1) {// 向左滑动，显示当前的page -1页
            UiThreadRunnable runnable = new UiThreadRunnable(--currentPage);
            handler.post(runnable);
            if (mReadOnline) {
                CommentActivity.clearUserInput(this);
            }
        } else if (index == 2) {// 向右滑动，显示当前的page +1页
            UiThreadRunnable runnable = new UiThreadRunnable(++currentPage);
            handler.post(runnable);
            if (mReadOnline) {
                CommentActivity.clearUserInput(this);
            }
        } else if (index == 3) {
            if (mReadOnline) {
                bar.HideInputManager();
            }
        }
    }

    /**
     * A touch above the comment input's top edge hides the keyboard before the event is dispatched
     * as usual. With the input's top at y 1700, a touch at 900 hides it and a touch at 1750 does
     * not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bar != null && mReadOnline) {
            EditText editText = bar.getEditText();
            if (editText != null) {
                try {
                    int[] location = new int[2];
                    editText.getLocationOnScreen(location);
                    int Yearner = location[1];
                    if (ev.getY() < Yearner) {
                        bar.HideInputManager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same as showMagAnimation, but returns the result of aniCommonAction.
     */
    public boolean showVplAnimation(CommonUtils.CommonAction action) {
        return CommonUtils.getCommonInstance().aniCommonAction(this, action, mAniGold, mAniExp);
    }
}
