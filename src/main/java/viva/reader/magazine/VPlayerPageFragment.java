/*
 * Hosts one page of a paged reader: a WebView shows the page's HTML, and below it a scroll area
 * holds related items, a heat counter with an optional ad view, and a short comment list. The
 * hosting activity is picked up by casts in onAttach, and onLoadFinished later supplies the page
 * address, which is loaded with the current font size, view mode and background color appended.
 * Font and background changes arrive as local broadcasts registered in onCreate, and each is
 * pushed into the page as a posted javascript: call. A heat press runs a Timer that sends message
 * 4 on every tick and message 3 on release to the fragment's own Handler, which animates the
 * count, sends it to the server through HeatTask and picks a toast. HttpTask loads the comment
 * list and reports the count back to the activity.
 */
package viva.reader.magazine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryMeta;
import viva.reader.meta.article.NewsMeta;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.CustomWebView;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * The listener interfaces are served by this fragment itself: scroll events drive the one-time
 * heat animation, and handleMessage receives the tick and release messages that heat presses post
 * through mVplayerHandler.
 */
public class VPlayerPageFragment extends VPlayerBaseFragment implements OnPageLoadFinishedListener, View.OnClickListener,
        ArticleSettingFragment.OnBackGroundChangedListener, CustomScrollView.OnScrollChangedListener,
        AdapterView.OnItemClickListener, Handler.Callback {
    private static final String TAG = "viva.reader.magazine.VPlayerPageFragment";
    private View mLayout;
    private CustomWebView mWebView;
    private WebSettings settings;
    private JsInterface mJsInterface;
    private RelativeLayout mHeat_Container;
    private LinearLayout mPopularize_Container;
    private LinearLayout mRelative_Mag_Linear;
    private LinearLayout mRelative_Mag_Linearlayout;
    private LinearLayout mSource_Uri_Container_Mag;
    private LinearLayout mVplayerLinearlayout;
    private RelativeLayout mLabel_Relative_Realtivealyout;
    private ViewGroup mProgressBarContainer;//gifView

    /**
     * Null unless the hosting activity implements ChangerPage; set in onAttach and cleared in
     * onDetach, so each use checks it for null first.
     */
    private ChangerPage changer;

    private CustomScrollView mScrollview;

    /**
     * Day background colors, indexed by the stored white-background choice; each entry is also
     * passed into the page's changeBackground script. Indexes 0 to 3 are valid, and the black
     * array must keep the same length so that a day index and a night index cover the same range.
     */
    private String[] white = {"#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4"};

    /**
     * Night counterparts of the day colors, indexed by the stored black-background choice.
     */
    private String[] black = {"#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39"};
    /**
     * Font size sent to the page: onLoadFinished overwrites it from the app config, and
     * TextsizeChangedReceiver overwrites it from the broadcast extra.
     */
    private int fontSize = 9;
    private RelativeLayout scrollContentView;
    private BackgroundChangedReceiver mBackgroundChangedReceiver;
    private TextsizeChangedReceiver mTextsizeChangedReceiver;
    /**
     * Kept in a field so that onKeyDown can ask it whether a full-screen custom view is showing
     * and close that view.
     */
    private UnbelievableChromeClient chromeClient = new UnbelievableChromeClient();

    private HeatButton mVplayerHeatButton;
    private ViewGroup mVplayerRelativeContainer;
    private LinearLayout mVplayerCon_Linear_New;
    private Handler mVplayerHandler;
    private HeatNumberView mVplayerHeatLabel;

    /**
     * 网页内容加载状态
     */
    private int mContentState = 1;
    /**
     * Padding in pixels that onPageFinished applies to the top of the page body; onCreateView
     * computes it from a dimension resource.
     */
    private int topWebViewContentTop = 0;


    /**
     * Gives out the load state: 1 until loading ends, 3 after an empty address or a load error, 4
     * once the page has finished loading.
     */
    @Override
    public int getContentState() {
        return mContentState;
    }

    private ImageDownloader imgDowner = null;

    /**
     * Chooses the toast image after a heat release: 0 before the first toast, 1 afterwards, so the
     * first toast and later toasts use different images.
     */
    private int mToastState;
    private Toast toast;
    private TextView toastNum;
    private TextView toastNumD;
    /**
     * Sound pool for the heat tick sound; it is created only when related-article data was passed
     * in, and every use checks it for null.
     */
    private SoundPool sp;
    private int music;
    private LinearLayout bottom_left_share;
    private LinearLayout bottom_center_share;
    private LinearLayout bottom_right_share;

    private Zine mZine;

    /**
     * Inflater and toastView are created on the first toast and then reused, so each toast only
     * changes which of the three images is visible.
     */
    LayoutInflater toastInflater;
    /**
     * Set when the activity's own task animation was shown for a heat release; while it is set,
     * the next toast is skipped and the flag is cleared.
     */
    private boolean taskTipShow = false;
    View toastView;//土司图片
    private int mPageNum = -1; // 0为封面页，1为目录页，大于等于2的为文章首页
    private int mPosition = 0;// 浏览的时候，第一页为0，第二页为1，依此类推,与mPageNum不同。
    private int mPageCount = 0;
    /**
     * Page type from the arguments; onCreateView compares it with 1, 4 and 7 to disable the up
     * button, stretch the WebView or hide the extra sections.
     */
    private int mType = 0;
    private boolean mReadLine;
    private RelativeLayout rlHeatContainer;//热度图图片
    private ArticleMoreMetaInterface mArticleMoreMeta;

    /**
     * Fills the two-column grid of related galleries. Clicks are handled by a listener set on each
     * cell in getView, not by the grid's item-click callback, which does nothing here.
     */
    class GridAdapter extends BaseAdapter {
        List<GalleryMeta> relativeGallery;
        LayoutInflater inflater;
        private int w;
        private int h;

        @SuppressWarnings("deprecation")
        public GridAdapter(List<GalleryMeta> relatives) {
            relativeGallery = relatives;
            inflater = (LayoutInflater) getActivity().getSystemService(VPlayerActivity.LAYOUT_INFLATER_SERVICE);
            h = (int) (105 * getActivity().getResources().getDisplayMetrics().density);
            w = (getActivity().getResources().getDisplayMetrics().widthPixels - 2 * ((int) (25 * getActivity().getResources().getDisplayMetrics().density)) - ((int) (10 * getActivity().getResources().getDisplayMetrics().density))) / 2;
        }

        @Override
        public int getCount() {
            return relativeGallery.size();
        }

        @Override
        public Object getItem(int position) {
            return relativeGallery.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call without reusing convertView; the cell size is
            // passed to the image downloader in a Bundle under "width" and "height".
            View view = inflater.inflate(R.layout.article_relative_pic_item, parent, false);
            ImageView img = (ImageView) view.findViewById(R.id.imageview);
            TextView text = (TextView) view.findViewById(R.id.title);

            text.setText(relativeGallery.get(position).getTitle());
            Bundle bundle = new Bundle();
            bundle.putInt("width", w);
            bundle.putInt("height", h);
            imgDowner.download(relativeGallery.get(position).getCover(), img, bundle, getActivity());
            view.setOnClickListener(getOnGalleryClickListener(relativeGallery.get(position), position));
            return view;
        }
    }

    /**
     * True until setUserVisibleHint(true) has set the heat values; while it is true, onResume sets
     * them instead.
     */
    private boolean isComeOne = true;
    private int heatCount;
    private int resId;
    private String musicPath = "";
    /**
     * The flag for an ad image in the heat area; nothing shown here reads it.
     */
    private boolean isADImage = false;//广点通广告图片

    /**
     * Packs every page setting into the argument Bundle so that onCreate can read them back after
     * the fragment is recreated. The meta object is stored as a Serializable.
     */
    public static VPlayerPageFragment newInstance(int pageNum, int pageCount, int pageType, boolean readLine, ArticleMoreMetaInterface vplayerRelativeMeta, int position, boolean isFromZQ) {
        VPlayerPageFragment fragment = new VPlayerPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("vplayerRelativeMeta", vplayerRelativeMeta);
        args.putInt("pageNum", pageNum);
        args.putInt("pageCount", pageCount);
        args.putInt("pageType", pageType);
        args.putBoolean("readline", readLine);
        args.putInt("position", position);
        args.putBoolean("isFromZQ", isFromZQ);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each cast is tried on its own, so an activity that implements only some of these types still
     * leaves the other references null rather than failing the attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            changer = (ChangerPage) activity;
        } catch (ClassCastException e) {
            changer = null;
        }

        try {
            mJsInterface = (JsInterface) activity;
        } catch (ClassCastException e) {
            mJsInterface = null;
        }

        // The broad catch turns a host that is not VPlayerActivity into a null mPlayerActivity;
        // the touch forwarding and scale choice later check for that null.
        try {
            mPlayerActivity = (VPlayerActivity) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mJsInterface = null;
        changer = null;
        mPlayerActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing arguments leave the defaults: page number -1, page count 0, position 0, and no
        // related meta.
        Bundle mBundle = getArguments();

        if (mBundle != null) {
            mPageNum = mBundle.getInt("pageNum", -1);
            mPageCount = mBundle.getInt("pageCount", 0);
            mType = mBundle.getInt("pageType");
            mPosition = mBundle.getInt("position", 0);
            mReadLine = mBundle.getBoolean("readline");
            mArticleMoreMeta = (ArticleMoreMetaInterface) mBundle.getSerializable("vplayerRelativeMeta");
            isFromZQ = mBundle.getBoolean("isFromZQ");
        }

        imgDowner = ImageDownloader.instance();

        mTextsizeChangedReceiver = new TextsizeChangedReceiver();
        mBackgroundChangedReceiver = new BackgroundChangedReceiver();
        // Both receivers are registered here and unregistered in onDestroy, so they outlive a
        // destroyed view; they guard against a null mWebView before use.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBackgroundChangedReceiver, mBackgroundIntentFilter);

        // Starts each new fragment with zero comments and an empty model, which the activity can
        // read through getTotalComment and getListNewModel before the fetch returns.
        mTotalComents = 0;
        listNewModel = new CommentListNewModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receivers and any runnables or messages still queued on the handler, so no
        // posted javascript: call runs after destruction.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTextsizeChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBackgroundChangedReceiver);
        if (mVplayerHandler != null)
            mVplayerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mLayout = inflater.inflate(R.layout.fragment_vplayer_page_new, container, false);

        // The Handler is bound to the main looper and calls back into handleMessage; pauseVideo,
        // the receivers and the heat timer all post through it.
        mVplayerHandler = new Handler(this);
        mWebView = (CustomWebView) mLayout.findViewById(R.id.page_webview);
        mProgressBarContainer = (ViewGroup) mLayout.findViewById(R.id.progress_container);
        scrollContentView = (RelativeLayout) mLayout.findViewById(R.id.vp_page_scrollview_content);
        mScrollview = (CustomScrollView) mLayout.findViewById(R.id.vplayer_scroll_view);
        mScrollview.setOnScrollChangedListener(this);
        // initWebView must run after mWebView is found and before initBottomView, because
        // initBottomView hands mVplayerHandler to the heat button and the later visibility code
        // relies on the views it finds.
        initWebView();
        initBottomView();
        // Type 1 disables the previous button; otherwise the last position (mPageCount - 1)
        // disables the next button. For a type 1 page, the next button is never disabled by this
        // check.
        if (mType == 1) {
            mLayout.findViewById(R.id.vplayer_up).setEnabled(false);
        } else if (mPosition == mPageCount - 1) {
            mLayout.findViewById(R.id.vplayer_down).setEnabled(false);

        }
        // With mReadLine set, the extra sections are hidden only for the cover (page 0) or type 7.
        // Without it they are always hidden. In both cases, the contents page (page 1) or type 4
        // makes the WebView fill the parent.
        if (mReadLine) {//判断是否是推荐阅读的内容
            if (mPageNum == 0 || mType == 7) {
                mPopularize_Container.setVisibility(View.GONE);
                mRelative_Mag_Linear.setVisibility(View.GONE);
                mRelative_Mag_Linearlayout.setVisibility(View.GONE);
                mSource_Uri_Container_Mag.setVisibility(View.GONE);
                mVplayerCon_Linear_New.setVisibility(View.GONE);//相关阅读
                mVplayerRelativeContainer.setVisibility(View.GONE);//相关阅读下的容器
                mHeat_Container.setVisibility(View.GONE);//热度的容器
                mLabel_Relative_Realtivealyout.setVisibility(View.GONE);//热度容器离下部的距离
                mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);//切割线
            }
            if (mPageNum == 1 || mType == 4) {
                mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        } else {
            mPopularize_Container.setVisibility(View.GONE);
            mRelative_Mag_Linear.setVisibility(View.GONE);
            mRelative_Mag_Linearlayout.setVisibility(View.GONE);
            mSource_Uri_Container_Mag.setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);//相关阅读
            mVplayerRelativeContainer.setVisibility(View.GONE);//相关阅读下的容器
            mHeat_Container.setVisibility(View.GONE);//热度的容器
            mLabel_Relative_Realtivealyout.setVisibility(View.GONE);//热度容器离下部的距离
            mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);//切割线
            if (mPageNum == 1 || mType == 4) {
                mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }
        DisplayMetrics metric = getResources().getDisplayMetrics();

        // Scales the banner height: pixels are divided by (density - 0.5) and truncated. For
        // example, 100 px at density 2.0 gives 100 / 1.5 = 66 px of top padding in the page.
        topWebViewContentTop = getResources().getDimensionPixelSize(R.dimen.top_ad_baner_height);
        topWebViewContentTop = (int) (topWebViewContentTop / (metric.density - 0.5));
        // Related items, touch forwarding to the activity and the sound pool are all set up only
        // when related meta was passed in; without it the heat area has no sound.
        if (mArticleMoreMeta != null) {
            showRelative(true);
            if (mPlayerActivity != null) {
                mVplayerRelativeContainer.setOnTouchListener(mPlayerActivity);
                mLayout.setOnTouchListener(mPlayerActivity);
                mVplayerHeatButton.setOnTouchListener(mPlayerActivity);
            }
            if (VivaApplication.config.isNightMode()) {
                resId = R.drawable.night_default_loading_internest;
            } else {
                resId = R.drawable.day_default_loading_internest;
            }
            // 初始化音频池
            sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            // musicPath starts empty, so unless it is set the bundled raw sound is loaded; the
            // returned sound id is kept in music for play and stop.
            if (TextUtils.isEmpty(musicPath)) {
                music = sp.load(getActivity(), R.raw.hott, 1); // 加载音频
            } else {
                music = sp.load(musicPath, 1);
            }
        }
        /** 获取数据 */
        mArticleId = null;
        // The article id is looked up only for read-line pages after the cover (mPageNum > 0)
        // inside VPlayerActivity; HttpTask returns null at once when the id is still null.
        mArticleType = null;
        if (mReadLine) {// 显示相关评论和广点通广告,目录页，文章首页。
            if (getActivity() != null && getActivity() instanceof VPlayerActivity && mPageNum > 0) {
                mArticleId = ((VPlayerActivity) getActivity()).getArticleId(mPageNum);
                mArticleType = ((VPlayerActivity) getActivity()).getArticleType();
                AppUtil.startTask(new HttpTask(), new Void[0]);
            }
        }
        /*** 广点通显示的热度图图片 ***/
        addSdkHeatView();
        return mLayout;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the heat values only when setUserVisibleHint(true) has not already done so. A
        // negative stored heat shows as 0, and the user's default heat count from the DAO is the
        // base value.
        if (isComeOne) {
            if (mArticleMoreMeta == null) {
                return;
            }
            int hot = mArticleMoreMeta.getHot();
            hot = hot < 0 ? 0 : hot;
            int baseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
            mVplayerHeatButton.setHot(hot, baseHot);
            mVplayerHeatLabel.setTotalNumber(hot);
        }
        // Asks the activity to refresh its comment count and model from this page, then redraws
        // the adapter if comments were already loaded.
        if (mReadLine) {
            if (getActivity() != null) {
                ((VPlayerActivity) getActivity()).setCommentCount();
                ((VPlayerActivity) getActivity()).setCommentListNewModel();
            }
            if (mCommentAdapter != null) {
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }
    //更新网页的内容

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Sets up the WebView once per view: JavaScript on, window opening allowed, scroll bars
        // off and a transparent background, so the layout background shows through.
        settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Only the cover of an old-format magazine gets a wide viewport with a fixed initial
        // scale. Density 3.0 uses 225. Densities 1.5, 2.5 and 4.0 use 175 for one model and 100
        // otherwise. Density 2.0 uses 150 for another model and 100 otherwise. Any other density
        // keeps the default scale.
        if (mPlayerActivity != null && mPlayerActivity.isOldMagazine() && mPageNum == 0) {
            settings.setUseWideViewPort(true);
            if (VivaApplication.config.getDensity() == 2.5) {
                if (Build.MODEL.equals("vivo Xplay3S")) {
                    mWebView.setInitialScale(175);
                } else {
                    mWebView.setInitialScale(100);
                }
            } else if (VivaApplication.config.getDensity() == 4.0) {
                if (Build.MODEL.equals("vivo Xplay3S")) {
                    mWebView.setInitialScale(175);
                } else {
                    mWebView.setInitialScale(100);
                }
            } else if (VivaApplication.config.getDensity() == 1.5) {//低
                if (Build.MODEL.equals("vivo Xplay3S")) {
                    mWebView.setInitialScale(175);
                } else {
                    mWebView.setInitialScale(100);
                }
            } else if (VivaApplication.config.getDensity() == 3.0) {//高
                mWebView.setInitialScale(225);
            } else if (VivaApplication.config.getDensity() == 2.0) {//中
                if (Build.MODEL.equals("LG-D855")) {//兼容低配的设备型号，可以在这个地方进行添加
                    mWebView.setInitialScale(150);
                } else {
                    mWebView.setInitialScale(100);
                }
            }
        }

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(0);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(chromeClient);
        // The host's bridge is exposed to the page as "Android" only from API 17 up; on older
        // versions onProgressChanged injects link functions that navigate to special URLs, which
        // shouldOverrideUrlLoading then routes to the same JsInterface methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mJsInterface != null) {
                mWebView.addJavascriptInterface(mJsInterface, "Android");
            }
        }
        // Removes these named objects that some platform WebView builds register by themselves, so
        // page script cannot call them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

    }

    private void initBottomView() {
        // Finds the views below the page and wires their clicks to onClick; it must run before any
        // visibility change in onCreateView touches these fields.
        mVplayerHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
        mVplayerHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);
        mVplayerLinearlayout = (LinearLayout) mLayout.findViewById(R.id.articlemore_background);
        mVplayerCon_Linear_New = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);

        mPopularize_Container = (LinearLayout) mLayout.findViewById(R.id.popularize_container);
        mRelative_Mag_Linear = (LinearLayout) mLayout.findViewById(R.id.relative_mag_linear);
        mRelative_Mag_Linearlayout = (LinearLayout) mLayout.findViewById(R.id.relative_mag_linearlayout);
        mSource_Uri_Container_Mag = (LinearLayout) mLayout.findViewById(R.id.source_uri_container_mag);
        bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
        bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
        bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);
        mLabel_Relative_Realtivealyout = (RelativeLayout) mLayout.findViewById(R.id.label_relative_realtivealyout);
        mVplayerRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
        mHeat_Container = (RelativeLayout) mLayout.findViewById(R.id.heat_container);
        toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
        toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);
        rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);

        /** 评论模块 begin */
        llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
        commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);
        /** 评论模块 end */

        float dip = 94;
        // The three share buttons are each 94 by 34 dp, placed at the left, center and right of
        // their parent.
        float where = 34;
        int left = (int) AndroidUtil.dip2px(getActivity(), dip);
        int lead = (int) AndroidUtil.dip2px(getActivity(), where);

        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(left, lead);
        RelativeLayout.LayoutParams centerParam = new RelativeLayout.LayoutParams(left, lead);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(left, lead);
        leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        centerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottom_left_share.setLayoutParams(leftParam);
        bottom_center_share.setLayoutParams(centerParam);
        bottom_right_share.setLayoutParams(rightParam);
        // 第三方分享监听事件
        bottom_left_share.setOnClickListener(this);
        bottom_center_share.setOnClickListener(this);
        bottom_right_share.setOnClickListener(this);
        mVplayerLinearlayout.setOnClickListener(this);
        mVplayerHeatButton.setOnClickListener(this);
        mLayout.findViewById(R.id.source_uri_container).setVisibility(View.GONE);
        mLayout.findViewById(R.id.vplayer_source_uri_container).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.vplayer_up).setOnClickListener(this);
        mLayout.findViewById(R.id.vplayer_down).setOnClickListener(this);

        // The heat button posts its own messages to the fragment's handler, and handleMessage
        // processes them along with the timer messages.
        mVplayerHeatButton.setHandler(mVplayerHandler);

    }

    /**
     * 暂停相关的视频
     */
    public void pauseVideo() {
        // Posting through the handler runs the script calls on the main thread whatever thread
        // calls this; the page's stopAllVideos and viewToBack functions are called in that order.
        if (mVplayerHandler != null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        try {
                            mWebView.loadUrl("javascript:stopAllVideos();");
                            mWebView.loadUrl("javascript:viewToBack();");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * 还原相关的视频设置
     */
    public void initVideo() {
        // Calls the page's viewToFront function on the main thread; a WebView already destroyed by
        // onDestroyView is skipped by the null check.
        if (mVplayerHandler != null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        try {
                            mWebView.loadUrl("javascript:viewToFront();");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * 查询网页中的视频是否正在播放
     */
    public void isPause() {
        // Only starts the page's videoIsPlaying function; this method returns nothing, so any
        // answer must come back through the page's own channel.
        if (mVplayerHandler != null) {
            mVplayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) {
                        try {
                            mWebView.loadUrl("javascript:videoIsPlaying();");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    //弹出相关的内容的判断
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a full-screen video shown through the chrome client and consumes the
        // key; otherwise false lets the caller handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != chromeClient && chromeClient.canBack()) {
                chromeClient.goBack();
                return true;
            }
        }
        return false;
    }
    //销毁所有的资源

    @Override
    public void onDestroyView() {
        // Loads a blank page and stops loading before destroy, so page scripts and media stop. The
        // toast is canceled and the sound pool is released here because the view they belong to is
        // going away.
        super.onDestroyView();
        mLayout = null;
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (sp != null) {
            sp.stop(music);
            sp.release();
            sp = null;
        }
    }


    /**
     * 防止多次弹出
     */
    @Override
    public void onPause() {
        // Cancels a pending toast and stops the tick sound when the page leaves the screen, so
        // neither carries over to another page; the pool itself is kept for onResume.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (sp != null) {
            sp.stop(music);
        }
        super.onPause();
    }

    @Override
    public void onLoadFinished(String localUrl) {
        // Without a WebView or activity the address is dropped, and an empty address marks the
        // content state as 3 without loading anything.
        if (mWebView == null || getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(localUrl)) {
            mContentState = 3;
            return;
        }

        StringBuilder url = new StringBuilder();
        if (!URLUtil.isNetworkUrl(localUrl)) {
            url.append("file://");
        }
        url.append(localUrl);

        fontSize = VivaApplication.config.getDefaultFontSize(getActivity() == null ? VivaApplication.getAppContext() : getActivity());

        url.append("?setFontSize#" + fontSize);
        int viewMode = VivaApplication.config.isNightMode() ? 1 : 0;
        url.append("&setViewMode#" + viewMode);

        // The color string carries its own leading '#', so no separator is appended after
        // changeBackground; the index comes from the stored night or day choice.
        if (viewMode == 1) {
            int position_Night = SharedPreferencesUtil.getBlackBackgound(getActivity());
            url.append("&changeBackground" + black[position_Night]);
        } else {
            int position_Day = SharedPreferencesUtil.getWhiteBackgound(getActivity());
            url.append("&changeBackground" + white[position_Day]);
        }
        mWebView.loadUrl(url.toString());
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            // Asks the host to change page with 1 for up and 2 for down, then scrolls this page to
            // (10, 10) after 200 ms if its scroll view still exists.
            case R.id.vplayer_up:
                if (null != changer) {
                    changer.CPage(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mScrollview != null) {
                                mScrollview.scrollTo(10, 10);
                            }
                        }
                    }, 200);
                }
                break;
            case R.id.vplayer_down:
                if (null != changer) {
                    changer.CPage(2);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mScrollview != null) {
                                mScrollview.scrollTo(10, 10);
                            }
                        }
                    }, 200);
                }
                break;
            // 左下角第三方图标
            case R.id.bottom_left_share:
                // 中上角第三方图标
            case R.id.bottom_center_share:
                // 右上角第三方图标
            case R.id.bottom_right_share:
                // All three share buttons go to the same activity call, which receives the clicked
                // view id to tell them apart.
                if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
                    ((VPlayerActivity) getActivity()).intentToShare(true, id);
                }
                break;
            // Related-news rows carry their NewsMeta as the view tag, set in showRelativeNews;
            // opening it is left to forwardArticle.
            case R.id.news_relative_item_container:
                forwardArticle((NewsMeta) v.getTag());
                break;

            default:
                break;
        }

        // Every click goes on to pingback, which sends an event only for the up and down ids.
        pingback(id);
    }

    /**
     * Sends a fixed event for each of the previous and next buttons when an activity is attached;
     * any other id sends nothing.
     */
    private void pingback(int id) {
        switch (id) {
            case R.id.vplayer_up:// 上一篇
                PingBackBean bean = new PingBackBean("011300010", "",
                                                     "01129", "");
                if (getActivity() != null)
                    PingBackUtil.JsonToString(bean, getActivity());
                break;
            case R.id.vplayer_down:// 下一篇
                bean = new PingBackBean("011300011", "", "01129", "");
                if (getActivity() != null)
                    PingBackUtil.JsonToString(bean, getActivity());
                break;
            default:
                break;
        }

    }

    /**
     * Always returns an empty string.
     */
    public String getShareContent() {
        String shareContent = "";
        return shareContent;
    }

    /**
     * Gives the title of the loaded page, or an empty string once the WebView has been destroyed.
     */
    public String getShareTitle() {
        if (mWebView != null) {
            return mWebView.getTitle();
        }
        return "";
    }

    private VPlayerActivity mPlayerActivity;

    /**
     * Recolors the page through its changeBackground script and recolors the bottom area and
     * scroll content with the same color; location must be 0 to 3, the index range of both color
     * arrays.
     */
    @Override
    public void onBackGroundChange(boolean isNight, final int location) {

        if (mWebView != null && mVplayerHandler != null) {
            if (isNight) {
                mVplayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:changeBackground('" + black[location] + "')");
                    }
                });
                mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[location]));
                scrollContentView.setBackgroundColor(Color.parseColor(black[location]));
            } else {
                mVplayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:changeBackground('" + white[location] + "')");
                    }
                });

                mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[location]));
                scrollContentView.setBackgroundColor(Color.parseColor(white[location]));
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        onScrollChangedT(l, t, oldl, oldt);
    }

    /**
     * Fills the related section from the meta's category: 1 builds news rows and 2 builds a
     * gallery grid; any other category leaves the section as it is.
     */
    private void showRelative(boolean isLatest) {
        if (mArticleMoreMeta == null) {
            return;
        }
        final int cat = mArticleMoreMeta.getCategory();
        switch (cat) {
            case 1:
                showRelativeNews(isLatest);
                break;
            case 2:
                showRelativeGallery(isLatest);
                break;
            default:
                break;
        }
    }

    /**
     * Clears earlier rows, then picks the latest or hottest list. An empty list hides the label
     * and the heading container, and the loop then adds no rows.
     */
    private void showRelativeNews(boolean isLatest) {
        mVplayerRelativeContainer.removeAllViews();
        List relatives;
        if (isLatest) {
            relatives = mArticleMoreMeta.getRelativeLatest();
        } else {
            relatives = mArticleMoreMeta.getRelativeHotest();
        }
        if (relatives.size() == 0) {
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (NewsMeta item : (List<NewsMeta>) relatives) {
            View v = inflater.inflate(R.layout.article_relative_layout, mVplayerRelativeContainer, false);
            v.setTag(item);
            v.setOnClickListener(this);
            TextView tv = (TextView) v.findViewById(R.id.relative_list_item_title);
            tv.setText(item.getTitle());
            ImageView img = (ImageView) v.findViewById(R.id.relative_imageview);

            // Rows without an image hide their ImageView; others start an async download into it
            // with no size hints.
            if (StringUtil.isEmpty(item.getImg())) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                imgDowner.download(item.getImg(), img, null, getActivity());
            }
            mVplayerRelativeContainer.addView(v);
            // Touches on rows and titles are forwarded to the activity as well, in addition to the
            // click listener set above.
            if (mPlayerActivity != null) {
                v.setOnTouchListener(mPlayerActivity);
                tv.setOnTouchListener(mPlayerActivity);
            }
        }
    }

    /**
     * Builds the gallery version: a single GridView inflated from its layout and fed by
     * GridAdapter, with the same empty-list handling as the news rows.
     */
    private void showRelativeGallery(boolean isLatest) {
        mVplayerRelativeContainer.removeAllViews();
        List relatives;
        if (isLatest) {
            relatives = mArticleMoreMeta.getRelativeLatest();
        } else {
            relatives = mArticleMoreMeta.getRelativeHotest();
        }
        if (relatives.size() == 0) {
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mVplayerCon_Linear_New.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(VPlayerActivity.LAYOUT_INFLATER_SERVICE);
        GridView gv = (GridView) inflater.inflate(R.layout.article_relative_pic_layout, mVplayerRelativeContainer, false);
        gv.setOnItemClickListener(this);
        gv.setAdapter(new GridAdapter((List<GalleryMeta>) relatives));
        mVplayerRelativeContainer.addView(gv);
    }

    /**
     * Each gallery cell opens the picture screen for its item's id and type; the index parameter
     * is not used.
     */
    private View.OnClickListener getOnGalleryClickListener(final GalleryMeta relative,
                                                           final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = String.valueOf(relative.getId());

                PictureActivity.invoke(getActivity(), id, String.valueOf(relative.getType()), true, "");
            }

        };
    }

    /**
     * Opens the related article online only when it has a non-empty URL; otherwise the click does
     * nothing.
     */
    private void forwardArticle(NewsMeta relative) {
        String targetUrl = relative.getUrl();
        if (!TextUtils.isEmpty(targetUrl)) {
            VPlayerActivity.invokeOnline(getActivity(), targetUrl, relative.getId(), false);
        }
    }

    /**
     * inScreen tracks whether the heat label was on screen at the last check; indexScreen counts
     * only the first scroll event.
     */
    boolean inScreen = true;
    int indexScreen = 0;

    /**
     * ScrollView滑动事件
     *
     * @param t
     * @param oldt
     */
    public void onScrollChangedT(int l, int t, int oldl, int oldt) {
        // The first scroll event clears inScreen, so a label that was on screen from the start
        // still animates once the user scrolls.
        if (indexScreen == 0) {
            inScreen = false;
            indexScreen += 1;
        }
        // Animates the heat button and label only once per fragment (hasAnimated) and only when
        // the label's window y lies strictly between 0 and the screen height; leaving that range
        // resets inScreen.
        if (mVplayerHeatLabel != null && !hasAnimated) {
            int[] localtions = new int[2];
            mVplayerHeatLabel.getLocationInWindow(localtions);
            DisplayMetrics dms = getResources().getDisplayMetrics();
            int Height = dms.heightPixels;
            if ((localtions[1] > 0) && localtions[1] < Height) {
                if (!inScreen) {
                    // A long 1500 ms duration for this first reveal animation; heat() later sets
                    // 800 ms for press animations.
                    mVplayerHeatButton.setAnimDuration(1500);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mVplayerHeatButton.startAnimation();
                            mVplayerHeatLabel.perfromWholeAnim();
                        }
                    });
                    inScreen = true;
                    hasAnimated = true;
                }
            } else {
                inScreen = false;
            }
        }
    }

    private int mHot;

    private int mBaseHot;

    boolean hasAnimated = false;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 3: {
                    // A release with no ticks, such as a second release before any new press, ends
                    // here without any animation or server call.
                    if (heatCount == 0) {
                        return true;
                    }
                    taskTipShow = false;
                    // Tells CommonUtils an ad popup is showing only while the activity decides
                    // whether to show its own animation, and clears it right after.
                    if (isAdPopViewShow) {
                        CommonUtils.getCommonInstance().setIfAdShow(true);
                    }
                    if (getActivity() instanceof VPlayerActivity)
                        if (true == ((VPlayerActivity) getActivity()).showVplAnimation(CommonUtils.CommonAction.common_heat)) {
                            taskTipShow = true;
                        }
                    CommonUtils.getCommonInstance().setIfAdShow(false);
                    // An ad popup forces taskTipShow off, but the toast is still skipped because
                    // the toast checks also test isAdPopViewShow.
                    if (isAdPopViewShow) {//防止非阅读器中的弹出广告也能继续任务
                        taskTipShow = false;
                    }
                    // Switches from the counting label to the label that plays the closing
                    // animation; everything after this waits for that animation to end.
                    toastNum.setVisibility(View.GONE);
                    toastNumD.setVisibility(View.VISIBLE);

                    if (getActivity() != null) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                                                      R.anim.hot_num_long);
                        toastNumD.setAnimation(anim);
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toastNumD.setVisibility(View.GONE);
                                heat(heatCount);
                                if (toast != null) {
                                    toast.cancel();
                                    toast = null;
                                }
                                // A count of 100 is the cap set by the timer and shows the third
                                // image. The first release below the cap shows the plain image and
                                // sets mToastState to 1, and later releases show the second image.
                                if (heatCount == 100) {
                                    if (toastInflater == null) {
                                        toastInflater = getActivity().getLayoutInflater();
                                    }
                                    if (toastView == null) {
                                        toastView = toastInflater.inflate(R.layout.toast_font, null);
                                    }
                                    /**改成toast，弹出气泡形式对应的布局界面--开始*/
                                    ImageView toast_font_imageview_three = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
                                    ImageView toast_font_imageview_two = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
                                    ImageView toast_font_imageview = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
                                    if (toast_font_imageview_three.getVisibility() == View.GONE) {
                                        toast_font_imageview_three.setVisibility(View.VISIBLE);
                                    }
                                    if (toast_font_imageview_three.getVisibility() == View.VISIBLE) {
                                        toast_font_imageview_two.setVisibility(View.GONE);
                                        toast_font_imageview.setVisibility(View.GONE);
                                    }
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastView);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                    /**改成toast，弹出气泡形式对应的布局界面---结束*/
                                    mToastState = 1;
                                } else if (mToastState == 0) {
                                    if (toastInflater == null) {
                                        toastInflater = getActivity().getLayoutInflater();
                                    }
                                    if (toastView == null) {
                                        toastView = toastInflater.inflate(R.layout.toast_font, null);
                                    }
                                    toastView.findViewById(R.id.toast_font_imageview_three).setVisibility(View.GONE);
                                    toastView.findViewById(R.id.toast_font_imageview_two).setVisibility(View.GONE);
                                    toastView.findViewById(R.id.toast_font_imageview).setVisibility(View.VISIBLE);
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastView);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                    mToastState = 1;
                                } else if (mToastState == 1) {
                                    if (toastInflater == null) {
                                        toastInflater = getActivity().getLayoutInflater();
                                    }
                                    if (toastView == null) {
                                        toastView = toastInflater.inflate(R.layout.toast_font, null);
                                    }
                                    /**改成toast，弹出气泡形式对应的布局界面--开始*/
                                    ImageView toast_font_imageview_three = (ImageView) toastView.findViewById(R.id.toast_font_imageview_three);
                                    ImageView toast_font_imageview_two = (ImageView) toastView.findViewById(R.id.toast_font_imageview_two);
                                    ImageView toast_font_imageview = (ImageView) toastView.findViewById(R.id.toast_font_imageview);
                                    if (toast_font_imageview_two.getVisibility() == View.GONE) {
                                        toast_font_imageview_two.setVisibility(View.VISIBLE);
                                    }
                                    if (toast_font_imageview_two.getVisibility() == View.VISIBLE) {
                                        toast_font_imageview_three.setVisibility(View.GONE);
                                        toast_font_imageview.setVisibility(View.GONE);
                                    }
                                    if (!taskTipShow && !isAdPopViewShow) {
                                        toast = new Toast(getActivity());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.setView(toastView);
                                        toast.show();
                                    } else {
                                        taskTipShow = false;
                                    }
                                }
                                // Clears the per-press state so the next press starts from zero
                                // and without the ad popup flag.
                                isAdPopViewShow = false;
                                heatCount = 0;
                            }
                        });
                    }
                    break;
                }
                case 4: {
                    // Each tick shows the counter and plays the tick sound unless an ad view took
                    // the heat area; the sound stream plays once at normal rate.
                    toastNum.setVisibility(View.VISIBLE);
                    if (!isAdShow && sp != null) {//广点通广告显示了就不播放点赞声音
                        sp.play(music, 1, 1, 0, 0, 1);
                    }
                    heatCount += 1;
                    // The text size grows by one per tick from 21 up to 29, then stays at 29 for
                    // counts of 10 and more.
                    if (heatCount < 10) {
                        // 此处优化确保动画效果, 睡1毫秒
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        toastNum.setTextSize(heatCount + 20);
                    }
                    toastNum.setText(heatCount + "");
                    toastNumD.setText(heatCount + "");
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Adds the pressed count to the meta's heat so that later views of this page start from the
     * new total. The count is copied to numCount, which HeatTask reads on its worker thread.
     */
    private void heat(int heatCount) {
        if (mArticleMoreMeta == null) {
            return;
        }
        numCount = heatCount;
        int hot = mArticleMoreMeta.getHot() + heatCount;
        mArticleMoreMeta.setHot(hot);
        mVplayerHeatButton.setAnimDuration(800);
        mVplayerHeatButton.heat();
        mVplayerHeatLabel.handleHeat(heatCount);
        AppUtil.startTask(new HeatTask(), new Void[0]);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, reads the heat from meta (negative shows as 0) with the user's base
        // count and sets them on the button and label; isComeOne then stops onResume from setting
        // them again.
        if (isVisibleToUser) { //重新生成界面的时候，就不用重新的执行这里的逻辑，用来防止重启的时候热度重制的问题。
            if (mArticleMoreMeta == null) {
                return;
            }
            mHot = mArticleMoreMeta.getHot();
            mHot = mHot < 0 ? 0 : mHot;
            mBaseHot = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
            mVplayerHeatButton.setHot(mHot, mBaseHot);
            mVplayerHeatLabel.setTotalNumber(mHot);
            isComeOne = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads the first comments for mArticleId in the background; the result is applied on the main
     * thread only when the fragment is still attached.
     */
    class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            // Returns null when there is no article id, or when the fragment was detached before
            // the task ran; onPostExecute treats null like a failure.
            if (mArticleId == null || isDetached()) {
                return null;
            }
            HttpHelper helper = new HttpHelper();
            // 获取评论列表
            Result<CommentListNewModel> result = helper.getCommentList(mArticleId, mArticleType, "0", "5",
                                                                      3);
            // The paging arguments are fixed strings and a fixed mode; the call runs on the task's
            // worker thread.
            return result;
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {
            if (isDetached()) {
                return;
            }
            // Only a non-null result with code 0 counts as success; anything else goes to onError,
            // which does nothing.
            if (result != null && result.getCode() == 0) {
                onSucceed(result);
            } else {
                onError();
            }
        }
    }

    /**
     * 8秒内重复调用时返回true
     */
    private boolean isFastDoubleClick() {
        // Returns true when the last recorded call was less than 8000 ms ago; only a call that
        // returns false records its time, so a run of quick calls keeps timing from the first one.
        long time = System.currentTimeMillis();
        long timeD = time - lastShowTime;
        if (0 < timeD && timeD < 8000) {
            return true;
        }
        lastShowTime = time;
        return false;
    }

    private LinearLayout llCommentContainer;
    private ExpandableListView commentListView;
    private CommentAdapter mCommentAdapter;
    private int mTotalComents;
    private CommentListNewModel listNewModel;

    /**
     * Hides the comment box first and shows it again only when the response has at least one
     * comment.
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        if (getActivity() == null) {
            return;
        }
        llCommentContainer.setVisibility(View.GONE);
        // This local variable shadows the field of the same name; only its item list is copied
        // into the field, which the activity reads through getListNewModel.
        CommentListNewModel listNewModel = result.getData();
        if (listNewModel != null && getActivity() != null && getActivity() instanceof VPlayerActivity) {
            mTotalComents = listNewModel.getCommentCount();
            this.listNewModel.setListNewModelItems(listNewModel.getListNewModelItems());

            ((VPlayerActivity) getActivity()).mHotFinish = true;
            /**数据获取后修改评论数量*/
            ((VPlayerActivity) getActivity()).setCommentCount();
            ((VPlayerActivity) getActivity()).setCommentListNewModel();

        }
        // 网络获取评论列表的时候，如果热评 没有小于1条的情况下，控制显示或隐藏评论的列表的容器。
        if (listNewModel != null && listNewModel.getListNewModelItems().size() > 0) {
            // The adapter is built from the response's items, and tapping any group opens the full
            // comment screen instead of expanding the group.
            llCommentContainer.setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity() instanceof VPlayerActivity) {
                mCommentAdapter = new CommentAdapter(getActivity(), listNewModel.getListNewModelItems(), null);
                mCommentAdapter.setArticleFlag(true);//此时表示点赞可用

                commentListView.setAdapter(mCommentAdapter);
                commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        if (null != getActivity() && getActivity() instanceof VPlayerActivity) {
                            ((VPlayerActivity) getActivity()).intentToComment(false);
                            //新增点击加载更多埋点
                            PingBackBean bean = new PingBackBean("011300012",
                                                                 "", "01129", "");
                            PingBackUtil.JsonToString(bean, getActivity());
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Zero until a comment response arrives; onCreate resets it for each new fragment.
     */
    public int getTotalComment() {
        return mTotalComents;
    }

    public CommentListNewModel getListNewModel() {
        return listNewModel;
    }

    private void onError() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onTouchScrollChanged(int l, int t, int oldxl, int oldt) {
    }

    private String mArticleId;
    private String mArticleType;
    private TimerTask mAdTask;
    private int limit;
    private Timer mAdTimer;
    private int numCount;
    private boolean isAdShow;//是否显示广告

    /**
     * Puts an ad into the heat area when one is available: a cached hot-view ad when isFromZQ is
     * set and the cache is not empty, otherwise whatever GetAd returns. Both kinds route presses
     * to longClickStart and longClickEnd.
     */
    private void addSdkHeatView() {
        isAdShow = false;//是否显示广告的控制
        isAdPopViewShow = false;
        if (getActivity() == null) {
            return;
        }

        AdHotView m_AdHot = null;
        AdView adView = null;
        // The first entry of the cached list is always the one used; create() must run after its
        // data is set and before it is added.
        if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
            m_AdHot = new AdHotView(getActivity());
            m_AdHot.setAdData(GetAd.instance().getmHotViewList().get(0));
            m_AdHot.create();//创建广告的点赞图片弹出的界面
            /** 监听广告的点赞接口回调 */
            m_AdHot.setListener(new AdHotView.OnShowPopupListener() {

                @Override
                public void onPopupShow(View view) {
                    // A non-null popup view marks the ad popup as shown, which suppresses the heat
                    // toasts and the task animation until the next release clears the flag.
                    if (view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {

                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                @Override
                public void onClick() {
                    // A tap is a press of 50 ms: the timer's first tick has no delay and the
                    // release follows 50 ms later, so a tap normally adds a count of about one.
                    longClickStart();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        } else {
            adView = GetAd.instance().getHotView(getActivity(), "",
                   new AdHotView.OnShowPopupListener() {

                @Override
                public void onPopupShow(View view) {
                    if (view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {

                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                @Override
                public void onClick() {
                    longClickStart();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        }

        // The container stays hidden unless one of the two ad views exists; params make that view
        // fill the container.
        rlHeatContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (m_AdHot != null) {
            m_AdHot.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {
                }
            });
        } else if (adView != null) {
            adView.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData data) {
                    GetAd.instance().adShare(getActivity(), data);
                }

                @Override
                public void onJumpApp(Context context, AdData data) {
                }
            });
        }

        // When an ad view is added, the heat button is switched with setBoolean(true) and isAdShow
        // mutes the tick sound.
        if (m_AdHot != null) {
            rlHeatContainer.addView(m_AdHot, params);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mVplayerHeatButton.setBoolean(true);
            isAdShow = true;//显示广告后不在执行点赞效果
        } else if (adView != null) {
            rlHeatContainer.addView(adView, params);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mVplayerHeatButton.setBoolean(true);
            isAdShow = true;//显示广告后不在执行点赞效果
        }

    }

    private long lastShowTime;
    private boolean isFromZQ;
    private boolean isAdPopViewShow;


    /**
     * Starts a new press: cancels any running timer and resets both counters so a fresh count
     * begins at zero.
     */
    private void longClickStart() {
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        limit = 0;
        heatCount = 0;
        // The timer runs on its own thread, so ticks reach the UI only as messages to the handler.
        // The task keeps its own timer in adTimer, so it can still stop itself after mAdTimer has
        // been replaced or cleared.
        final Timer adTimer = new Timer();
        mAdTimer = adTimer;
        mAdTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 4;
                if (mVplayerHandler != null) {
                    mVplayerHandler.sendMessage(msg);
                }
                // The 100th tick raises limit to 100 and cancels the timer, so one press sends at
                // most 100 tick messages, which is the count that handleMessage checks for. At 50
                // ms per tick the cap is reached after about five seconds.
                limit++;
                if (limit > 99) {
                    adTimer.cancel();
                }
            }
        };
        mAdTimer.schedule(mAdTask, 0, 50);
    }

    /**
     * Stops the ticks and sends the release message; handleMessage ignores it when no tick
     * arrived.
     */
    private void longClickEnd() {
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        Message msg = new Message();
        msg.what = 3;
        if (mVplayerHandler != null) {
            mVplayerHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the count from heat() to the server on a worker thread; nothing is sent after detach
     * or once the WebView is gone.
     */
    private class HeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (isDetached() || mWebView == null) {
                return null;
            }
            HttpHelper helper = new HttpHelper();
            helper.heat(mArticleMoreMeta.getId(), mArticleMoreMeta.getType(), numCount + "");
            return null;
        }
    }

    /**
     * 处理网页内的链接跳转和加载状态
     */
    class WebClient extends WebViewClient {

        /**
         * Special URLs are checked in order by substring: "isplayer" pauses the video, and
         * "onpause" or "null" are swallowed. The two js- prefixes come from the functions injected
         * in onProgressChanged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("isplayer")) {

                pauseVideo();

                return true;
            } else if (url.contains("onpause")) {
                return true;
            } else if (url.contains("null")) {
                return true;
            } else if (url.contains("js-actionPopPictures")) { // 点击图片
                // The id is whatever follows the first "___"; for example
                // "js-actionPopPictures___42" splits into two parts and "42" is passed on.
                String[] args = url.split("___"); // 参数以3个_分隔开
                if (null != mJsInterface) {
                    mJsInterface.actionPopPictures(args[1]);
                }
                return true;
            } else if (url.contains("js-linkArticle")) { // 点击相关文章
                String[] args = url.split("___");
                if (null != mJsInterface) {
                    mJsInterface.actionForwardPage(args[1]);
                }
                return true;
            }

            // 判断视频类型，采用外部播放器播放
            if ((url.indexOf(".3gp") != -1 || url.indexOf(".mp4") != -1 || url.indexOf(".flv") != -1)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } else {
                WebActivity.invoke(view.getContext(), url, null);
            }
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Defines a setPadding function in the page, pushes the content down by
            // topWebViewContentTop pixels and calls the page's switchVideo. It then colors the
            // surrounding views from the stored background choice.
            if (isDetached() || mWebView == null) {
                return;
            }
            mContentState = 4;
            view.loadUrl("javascript:function setPadding(y){document.body.style.paddingTop=y+'px'}");
            view.loadUrl("javascript:setPadding(" + topWebViewContentTop + ");");
            view.loadUrl("javascript:switchVideo();");
            boolean isNight = VivaApplication.config.isNightMode();
            if (mWebView != null) {
                if (isNight) {
                    int position_Night = SharedPreferencesUtil.getBlackBackgound(getActivity());
                    mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[position_Night]));
                    scrollContentView.setBackgroundColor(Color.parseColor(black[position_Night]));
                } else {
                    int position_Day = SharedPreferencesUtil.getWhiteBackgound(getActivity());
                    mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[position_Day]));
                    scrollContentView.setBackgroundColor(Color.parseColor(white[position_Day]));
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error marks the content state as 3, the same as an empty address in
            // onLoadFinished.
            mContentState = 3;
        }
    }

    /**
     * Shows page video full screen by hiding the reader root and adding the video view to the
     * window content; canBack is true while such a view is showing.
     */
    private class UnbelievableChromeClient extends WebChromeClient {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        public boolean canBack() {
            return myView != null;
        }

        public void goBack() {
            onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 percent the loading animation is hidden after one second. Below API 17 the
            // link functions are also defined here, because the JavaScript bridge is added only
            // from that version up.
            if (newProgress >= 100) {
                new Handler() {
                    public void handleMessage(Message msg) {
                        // 数据加载完后隐藏加载动画
                        mProgressBarContainer.setVisibility(View.GONE);

                    }
                }.sendEmptyMessageDelayed(1, 1000);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    final String js = "javascript:function popArticleImage(pictureId){var url = 'js-actionPopPictures___'+pictureId;document.location = url;}";
                    view.loadUrl(js);
                    // 文章内关联文章
                    final String js2 = "javascript:function linkArticle(id){var url = 'js-linkArticle___'+id;document.location = url;}";
                    view.loadUrl(js2);
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a callback is still held closes the old video and
            // returns without showing the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            // 全屏播放：隐藏阅读器根布局，把视频视图铺满内容区
            FrameLayout content = (FrameLayout) mLayout.getRootView().findViewById(android.R.id.content);
            ((ViewGroup) content.findViewById(R.id.vp_root)).setVisibility(View.GONE);
            // The video view is stretched to fill the content frame with a black background; it
            // and its callback are kept so that onHideCustomView and canBack can find them.
            view.setBackgroundColor(Color.BLACK);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(params);
            content.addView(view);
            myView = view;
            myCallback = callback;
            chromeClient = this;
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a view is showing; otherwise it tells the page the video was
            // hidden, removes the view and brings the reader root back.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                FrameLayout content = (FrameLayout) mLayout.getRootView().findViewById(android.R.id.content);
                ViewGroup root = (ViewGroup) content.findViewById(R.id.vp_root);
                content.removeView(myView);
                root.setVisibility(View.VISIBLE);
                myView = null;
            }
        }
    }

    /**
     * Action strings that the two receivers are registered for in onCreate; a sender must use
     * exactly these actions.
     */
    private IntentFilter mStatusIntentFilter = new IntentFilter("broadcast.action.textsize.changed");
    private IntentFilter mBackgroundIntentFilter = new IntentFilter("broadcast.action.backgroud.changed");

    // 背景更改接收器
    private class BackgroundChangedReceiver extends BroadcastReceiver {

        /**
         * Reads the current mode and the stored index on each broadcast, then recolors the page
         * and the bottom area with the array color, while the scroll content gets the day or night
         * color resource.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean isNight = VivaApplication.config.isNightMode();
            if (mWebView != null && mVplayerHandler != null) {

                if (isNight) {
                    final int location_night = SharedPreferencesUtil.getBlackBackgound(getActivity());
                    mVplayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:changeBackground('" + black[location_night] + "')");
                        }
                    });

                    mVplayerLinearlayout.setBackgroundColor(Color.parseColor(black[location_night]));
                } else {
                    final int location_day = SharedPreferencesUtil.getWhiteBackgound(getActivity());
                    mVplayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:changeBackground('" + white[location_day] + "')");
                        }
                    });
                    mVplayerLinearlayout.setBackgroundColor(Color.parseColor(white[location_day]));
                }
                if (!isNight) {//白天
                    scrollContentView.setBackgroundColor(getResources().getColor(R.color.day_014));
                } else {
                    scrollContentView.setBackgroundColor(getResources().getColor(R.color.night_014));
                }
            }
        }
    }

    /**
     * 更改字体大小刷新
     */
    private class TextsizeChangedReceiver extends BroadcastReceiver {

        /**
         * A broadcast without the "textsize" extra sets the font size to 0; the value is then sent
         * to the page's setFontSize function on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            fontSize = intent.getIntExtra("textsize", 0);
            if (mVplayerHandler != null) {
                mVplayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:setFontSize('" + fontSize + "')");
                        }
                    }
                });
            }
        }
    }

}
