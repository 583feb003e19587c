/*
 * Shows one article in a WebView and handles everything around it: reading the launch extras
 * written by the static invoke methods, loading the page, the comment bar, collecting, sharing,
 * video, theme changes and font changes. When online, the page is either loaded straight from a
 * given file URL or fetched by HttpTask, whose onSucceed builds the page URL in loadUrl. When
 * offline, noNetWorkOpenArticle replays an ArticleMessage that finish serialized on an earlier
 * visit. The content state starts at LOADING and becomes FINISH when postHan handles its message,
 * or ERROR in onError. Most user actions pass through isContentLoaded, which lets them run only at
 * FINISH. Static fields (mOrgItem, SOURCE, PUSH_SOURCE, pushMessage) carry state between the
 * launching screen and this one, and finish writes results back into mOrgItem before sending its
 * pingbacks.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerView;
import com.solnorix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleMoreFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.Login;
import viva.reader.meta.PushMessageModel;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.ArticleMessage;
import viva.reader.meta.article.CommentListModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.NewsMeta;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileSerialzableUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.MD5;
import viva.reader.util.NetHelper;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TouchObserver;
import viva.reader.util.VideoHelper;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.CustomArticleScrollView;
import viva.reader.widget.CustomArticleWebView;
import viva.reader.widget.CustomScrollView;
import viva.reader.widget.ToastUtils;

/**
 * 阅读内容界面
 *
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ArticleActivity extends BaseFragmentActivity implements
		View.OnClickListener, CustomScrollView.OnScrollChangedListener,
		TouchObserver.TouchMoveEvent, android.view.View.OnTouchListener, Handler.Callback, ArticleSettingFragment.OnBackGroundChangedListener
{
	public static final String TAG = "ArticleActivity";
	// Intent extra keys written by the invoke methods and read back in onCreate. KEY_TOPIC_ITEM
	// carries only the item's id as text; the item object itself travels through the static
	// mOrgItem.
	public static final String KEY_ARTICLE_ID = "article_id";
	public static final String KEY_ARTICLE_TYPE = "article_type";
	public static final String KEY_ARTICLE_SECTION_ID = "article_sectionid";
	public static final String KEY_ARTICLE_FILEURL = "article_fileurl";
	public static final String KEY_TOPIC_ITEM = "topic_item";
	public static final String KEY_ARTICLE_ISARTIFICIAL ="article_isArtificial";
	public static final String KEY_ARTICLE_RESOURCE="article_resource";
	public static final String KEY_ARTICLE_TAGID="article_tagid";
    public static final String KEY_ARTICLE_TAGTYPE = "article_tagtype";
	public static final String KEY_ARTICLE_VIDEO_ISFROME_FEED = "video_fromfeed";
	public static final String KEY_ARTICLE_VIVAVIDEO = "article_vivavideo";
	public static final String KEY_ARTICLE_VIVAVIDEO_ISPLAY = "vivavideo_isplay";

	// mContentState holds one of these values. FINISH is set only by postHan's handler, ERROR only
	// by onError, and LOADING again by the retry branch of onClick. isContentLoaded treats LOADED
	// the same as LOADING.
	public static final int CONTENT_STATE_LOADING = 1;
	public static final int CONTENT_STATE_LOADED = 2;
	public static final int CONTENT_STATE_ERROR = 3;
	public static final int CONTENT_STATE_FINISH = 4;

	// finish reports PUSH_SOURCE for key e59 unless it is still "-1", in which case it reports
	// SOURCE. The push pingbacks fire only when PUSH_SOURCE is "2" and pushMessage is set. Both
	// strings are reset to "-1" at the end of finish.
	public static String PUSH_SOURCE = "-1";
	public static String SOURCE = "-1";
	public static PushMessageModel pushMessage;

    // Convenience overload that passes no topic item and an empty file URL, so the page is fetched
    // through HttpTask rather than loaded from a file.
    public static void  invoke(Context context, String articleId,int type, boolean isArtificial,String source,String tagid,String tagType)
    {
        invoke(context,articleId,type,isArtificial,source,tagid,null,"",tagType);
    }

	// A type of 10 marks the launch as coming from self-media, which later selects the self-media
	// pingbacks and the comment flag. When the caller is a ReflashListActivity, its section id is
	// passed along; that id later decides which read task is counted and the last flag given to
	// ArticleMoreFragment. The item is kept in the static mOrgItem so that quitArticleActivity can
	// update it in place when this screen closes.
	public static void invoke(Context context, String articleId, int type, boolean isArtificial,
							  String source,String tagid,TopicItem item, String fileUrl,String tagType) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		intent.putExtra(KEY_ARTICLE_TYPE, type);
		intent.putExtra(KEY_ARTICLE_ISARTIFICIAL, isArtificial);
		intent.putExtra(KEY_ARTICLE_RESOURCE, source);
		intent.putExtra(KEY_ARTICLE_TAGID, tagid);
		intent.putExtra(KEY_ARTICLE_TAGTYPE, tagType);
		intent.putExtra(KEY_ARTICLE_FILEURL, fileUrl);
		if(type == 10)
		{
			intent.putExtra("fromWeMedia", true);
		}
		else
		{
			intent.putExtra("fromWeMedia",false);
		}
		if (context instanceof ReflashListActivity) {
			ReflashListActivity reflashListActivity = (ReflashListActivity) context;

			intent.putExtra(KEY_ARTICLE_SECTION_ID, reflashListActivity.getSectionId());
		}
		if(item != null)
		{
			intent.putExtra(KEY_TOPIC_ITEM, item.getId()+"");
			ArticleActivity.mOrgItem = item;
		}
		context.startActivity(intent);
	}

	// Video launch path. It adds the VivaVideo and the play and feed flags, but sets neither
	// fromWeMedia nor the section id, so onCreate reads them as false and null.
	public static void invoke(Context context, String articleId, int type,
			boolean isArtificial, String source, String tagid,
			VivaVideo vivaVideo,String fileUrl,boolean isStartPlay,TopicItem item, boolean isFromFeed,String tagType) {
		Intent intent = new Intent(context, ArticleActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		intent.putExtra(KEY_ARTICLE_TYPE, type);
		intent.putExtra(KEY_ARTICLE_ISARTIFICIAL, isArtificial);
		intent.putExtra(KEY_ARTICLE_RESOURCE, source);
		intent.putExtra(KEY_ARTICLE_TAGID, tagid);
		intent.putExtra(KEY_ARTICLE_TAGTYPE, tagType);
		intent.putExtra(KEY_ARTICLE_FILEURL, fileUrl);
		intent.putExtra(KEY_ARTICLE_VIVAVIDEO, vivaVideo);
		intent.putExtra(KEY_ARTICLE_VIVAVIDEO_ISPLAY, isStartPlay);
		intent.putExtra(KEY_ARTICLE_VIDEO_ISFROME_FEED, isFromFeed);
		if(item != null)
		{
			intent.putExtra(KEY_TOPIC_ITEM, item.getId()+"");
			ArticleActivity.mOrgItem = item;
		}
		context.startActivity(intent);
	}
	// Background index last applied for night mode (mBlackLoction) and for day mode
	// (mWhitLoction). onResume compares each with the value in SharedPreferences and calls
	// changeBackGround only when they differ.
	private int mBlackLoction;
	private int mWhitLoction;
	// Off-screen WebView created on first use by loadWebViewGone and attached to
	// content_webview_gone; onDestroy blanks it and detaches it.
	private WebView mWebViewGone;
	private CustomArticleWebView mWebView;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private ViewGroup mProgressBarContainer;
	private TextView mMenuBack;
	private TextView mMenuShare;
	private TextView mMenuSetting;
	private CollectMenu mMenuCollect;
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private TextView mGoldNum;
	private TextView mExpNum;
	private ViewGroup mTopBarContainer;

	private ViewGroup mCommentBarContainer;
	private ArticleCommentBar mArticleCommentBar;

	private int mContentState = CONTENT_STATE_LOADING;
	// Enter time is reset in every onStart and the leave time is taken in finish, so
	// getTimeDuration measures from the last time the screen became visible.
	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	private String mArticleId;
	private int mArticleType;
	private NewsModel mNewsModel;
	private View mProgressView;
	private TouchObserver touchObserver;
	private boolean isArtificial;
	private RelativeLayout article_activity;
	private CustomArticleScrollView mScrollView;
	LinearLayout top_muenu;
	private TextsizeChangedReceiver mTextsizeChangedReceiver;
	private CommentListModel mCommentListModel;
	private Handler handler;
	private Window mWindow;
	private boolean mIsPlaying;
	private VivaVideo mVivaVideo;
	private String mArticleFileUrl;
	// Set only when the app was not already running at creation. Together with isFromPush, it
	// makes finish open InterestPageFragmentActivity, so leaving a cold-started push article lands
	// on a home screen.
	private  String fromAction;
	// Written on HttpTask's worker thread and on startThread's thread, and read on the UI thread
	// in onSucceed and getBoolean.
	private boolean isCollected;
	// Id of the launching topic item as text. quitArticleActivity compares it with mOrgItem's id
	// before writing any results back.
	private String mChangeItem;
	private static TopicItem mOrgItem;
	// Snapshot gathered during the visit: the final page URL (set by loadUrl), the NewsModel (set
	// by onSucceed) and the comment count (set by setCommentCount). finish serializes it per
	// article so noNetWorkOpenArticle can reopen the page offline.
	private ArticleMessage model =new ArticleMessage();
	private FrameLayout content_webview_gone;
	private int topWebViewContentTop=0;
	private VivaPlayerView mVivaPlayerView;
	private String tagid="";
	private String tagType="";
	private boolean isFromWeMedia;
	private IntentFilter mStatusIntentFilter=new IntentFilter("broadcast.action.textsize.changed");
	private boolean isFromFeed;
	private String source;
	// Passed unchanged to CommentActivity by intentToComment.
	public CommentListNewModel newModel=new CommentListNewModel();
	private HttpTask mHttpTask = null;
	// intentToComment refuses to open the comment page until this is true. This class only reads
	// it; the field is public so other code can set it.
	public Boolean mHotFinish = false;

	// Order matters here. fromAction is decided before anything else, and the transition is set
	// before super.onCreate. init must run before any load, because loadUrl, getData and
	// noNetWorkOpenArticle all use the views it finds. reportRead is sent whichever load branch
	// runs, including offline.
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!VivaApplication.isRunning)
		{
			fromAction = "viva.intent.action.odp_view";
		}
		// The enter animation is applied before super.onCreate so it takes effect for this launch.
		overridePendingTransition(R.anim.page_forward_in,
				R.anim.page_forward_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_new);
		// The screen size lets TouchObserver classify swipes. It calls back leftToRight, which
		// closes the screen.
		touchObserver = new TouchObserver(DeviceUtil.getScreenWidth(this),
				DeviceUtil.getScreenHeight(this));
		Intent intent = getIntent();
		if (intent != null) {
			mSectionId = intent.getStringExtra(KEY_ARTICLE_SECTION_ID);
			mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
			mArticleType = intent.getIntExtra(KEY_ARTICLE_TYPE, 0);
			mArticleFileUrl = intent.getStringExtra(KEY_ARTICLE_FILEURL);
			// This flag is set only by senders outside this class; it is sent to getNews and also
			// drives the cold-start handling in finish.
			isFromPush = intent.getBooleanExtra("content_open_from_push", false);
			mChangeItem = intent.getStringExtra(KEY_TOPIC_ITEM);
			isArtificial = intent.getBooleanExtra(KEY_ARTICLE_ISARTIFICIAL, false);
			source = intent.getStringExtra(KEY_ARTICLE_RESOURCE);
			isFromWeMedia = intent.getBooleanExtra("fromWeMedia",false);
			tagid = intent.getStringExtra(KEY_ARTICLE_TAGID);
			tagType = intent.getStringExtra(KEY_ARTICLE_TAGTYPE);
			isFromFeed = intent.getBooleanExtra(KEY_ARTICLE_VIDEO_ISFROME_FEED, false);
			mVivaVideo = (VivaVideo) intent.getSerializableExtra(KEY_ARTICLE_VIVAVIDEO);
			mIsPlaying = intent.getBooleanExtra(KEY_ARTICLE_VIVAVIDEO_ISPLAY, false);
		}

		// 广播接受分享回调
		IntentFilter intentFilter = new IntentFilter("share_ani_action");
		// The share-animation receiver is registered application-wide, while the text-size
		// receiver is registered through LocalBroadcastManager. onDestroy unregisters each through
		// the same mechanism it was registered with.
		mAniReceiver = new ArticleAnimationReceiver();
		registerReceiver(mAniReceiver, intentFilter);
		mTextsizeChangedReceiver = new TextsizeChangedReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);

		init();
		if (NetworkUtil.isNetConnected(this))
		{
			// With a file URL, the page loads directly and HttpTask is skipped at this point, so
			// mNewsModel stays null until something else fills it.
			if (!StringUtil.isEmpty(mArticleFileUrl)) {
				mWebView.setmArticleFileUrl(mArticleFileUrl);
				loadUrl(mArticleFileUrl);

			} else {
				getData(false);
			}
		} else {
			noNetWorkOpenArticle();
		}
		HttpHelper helper = new HttpHelper();
		helper.reportRead(mArticleId, String.valueOf(mArticleType));
	}

	// Passing false always starts a new HttpTask and overwrites the previous reference without
	// cancelling it. Passing true cancels the current task, if one exists and is not already
	// cancelled, and then drops the reference. finish calls it with true.
	private void getData(boolean cancel) {
		if (!cancel) {
			mHttpTask = new HttpTask();
			AppUtil.startTask(mHttpTask );
		} else {
			if (mHttpTask == null || mHttpTask.isCancelled()) {
				return;
			}
			mHttpTask.cancel(true);
			mHttpTask = null;
		}

	}

	// Offline path. It needs a cached ArticleMessage with a non-empty URL; otherwise it shows the
	// error view. The stored URL already carries the font and theme parameters it had when saved.
	// startThread resolves the collect button state off the UI thread. A cached comment count of 0
	// is treated as absent and leaves the bar unchanged.
	private void noNetWorkOpenArticle()
	{
		ArticleMessage articleMessage = filedeserialize(mArticleId);
		if (articleMessage!=null) {
			if (!TextUtils.isEmpty(articleMessage.getArticlUrl()))
			{
                startThread();
				mNewsModel = articleMessage.getModelMessage();
				mWebView.setNewsModel(mNewsModel);
				mWebView.loadUrl(articleMessage.getArticlUrl());
				if (articleMessage.getmCommentCount()!=0) {
					mArticleCommentBar.setCount(articleMessage.getmCommentCount());
				}
			}
			else
			{
				onError();
			}
		}
		else
		{
			onError();
		}
	}
	
	// Rebuilds the comment bar from scratch each time, so any earlier bar and its listener are
	// dropped. Committing a comment is blocked until the content state is FINISH. Tapping the
	// count opens the comment list without a refresh; that path is gated inside intentToComment.
	private void setCommentBar(boolean isNight,int location,int commentNum,String textColor) {


		mCommentBarContainer = (ViewGroup) findViewById(R.id.comment_bar_container);
		mCommentBarContainer.removeAllViews();
		mArticleCommentBar = (ArticleCommentBar) getLayoutInflater().inflate(
				R.layout.article_comment_menu, null, false);

		mCommentBarContainer.addView(mArticleCommentBar);
		mArticleCommentBar.setData(isNight,location,mArticleId, commentNum, ArticleActivity.this,textColor);
		mArticleCommentBar
				.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
					public void setCommentOnClickListener(int viewId) {
						if (viewId == R.id.comment_menu_commit)

                        {
							if (!isContentLoaded(ArticleActivity.this,
									mContentState))
							{
								return;
							}
							clickCommit();

                        }
						else if (viewId == R.id.comment_menu_commit_num_l) {
							intentToComment(false);
							mArticleCommentBar.HideInputManager();
						}
					}
				});
	}

	public void showScrollView() {
		if (mScrollView != null)
			mScrollView.setVisibility(View.VISIBLE);
	}
	public void setAricleBackGround(){
		if(article_activity!=null){
			article_activity.setBackgroundColor(Color
					.parseColor(CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this)));
		}
	}
	// The 300 ms delay goes through handler, so onDestroy's removeCallbacksAndMessages drops it if
	// the screen is torn down first.
	public void hidemProgressBarContainer()

	{
		if(mProgressBarContainer != null)
		{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressBarContainer.setVisibility(View.GONE);
				}
			},300);
		
		}
	}

	public void setmContentState(int mContentState)
	{
		this.mContentState = mContentState;
	}
	public int getmContetnState()
	{
		return this.mContentState;
	}
	// Set in finish. HttpTask checks it both before fetching and before delivering, so a fetch
	// that finishes after the screen closed does nothing.
	private boolean isFinish = false;
	/** 此Activity 是否执行完finish的方法了**/
	public boolean isFinish()
	{
		return this.isFinish;
	}
	// Public entry point for a fresh fetch. Each call starts a new HttpTask.
	public void startTask()
	{
		getData(false);
	}
	// Acts only while the spinner is still visible, so repeated calls do nothing. It restores the
	// menu buttons that onError hides.
	public void hidemProgressView() {
		if (mProgressView.isShown()) {

			mProgressBarContainer.removeAllViews();
			mProgressView.setVisibility(View.GONE);
			mMenuCollect.setVisibility(View.VISIBLE);
			mMenuShare.setVisibility(View.VISIBLE);
			mMenuSetting.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);

		}

	}
	// Both branches queue message 8 on postHan, either 800 ms later or at once. That message moves
	// the content to FINISH.
	public void sendMessage(boolean time) {
		if (time) {
			postHan.sendEmptyMessageDelayed(8, 800);
		} else {
			postHan.sendEmptyMessageDelayed(8, 0);
		}
	}
	// The handler does not check msg.what, so every message it receives runs the full finish
	// sequence. That sequence counts the read task, marks the content FINISH, optionally preloads
	// priurl, and installs ArticleMoreFragment. It dereferences mNewsModel, so it expects
	// onSucceed or the offline path to have set it.
	Handler postHan = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// With a section id, the read is counted against that section's task; otherwise the
			// general read task is counted. The gold animation plays only when countTask returns
			// false.
			if (!TextUtils.isEmpty(mSectionId))
			{
				if (!isFinishing())
				{
					if (!CommonUtils.getCommonInstance().countTask(ArticleActivity.this, CommonUtils.TaskType.task_section_read, mSectionId)) {
						// 加金币显示动画
						showArticleAnimation(CommonUtils.CommonAction.common_read);
					}
				}
			}
			else
			{
				if (!isFinishing())
				{
					if (!CommonUtils.getCommonInstance().countTask(ArticleActivity.this, CommonUtils.TaskType.task_read)) {
						// 加金币显示动画
						showArticleAnimation(CommonUtils.CommonAction.common_read);
					}
				}
			}
            // FINISH is set only after the task counting, and from then on isContentLoaded lets
            // commenting, collecting, sharing and settings through.
            mContentState = CONTENT_STATE_FINISH;
			setPadding();
			// The priurl is loaded into the hidden WebView only on wifi, and only when it contains
			// one of the daoName entries. Each matching entry calls loadWebViewGone again, and
			// the same hidden WebView is reused.
			if (!TextUtils.isEmpty(mNewsModel.getPriurl())) {
				if (VivaApplication.daoName != null
						&& NetHelper.getNetType(ArticleActivity.this).equals(
								"wifi")) {
					for (int i = 0; i < VivaApplication.daoName.size(); i++) {
						if (mNewsModel.getPriurl().contains(
								VivaApplication.daoName.get(i))) {
							loadWebViewGone(mNewsModel.getPriurl());
						}
					}
				}
			}

			// The tag type defaults to 1 here. For example, tagType "3" gives 3, and null or ""
			// gives 1. Text that is not a number makes parseInt throw; the catch below then skips
			// installing the fragment.
			try {
				int iTagType = 1;
				if(!TextUtils.isEmpty(tagType)){
					iTagType = (Integer.parseInt(tagType));
				}
				if (TextUtils.isEmpty(mSectionId)){

					mArticleMoreFragment = ArticleMoreFragment.newInstance(
							mNewsModel, false, TAG, mNewsModel
									.getNewsMeta().getTitle(),source,tagid,iTagType,false);
				}
				else {

					mArticleMoreFragment = ArticleMoreFragment.newInstance(
						mNewsModel, false, TAG, mNewsModel
								.getNewsMeta().getTitle(),source,tagid,iTagType,true);
				}
				// commitAllowingStateLoss lets the replace go through even if the delayed message
				// arrives after the activity state has been saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_more, mArticleMoreFragment).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	// Keeps the collect state across a re-inflate. It starts from the previous CollectMenu's state
	// and is overridden by mOrgItem's follow flag (1 means collected) whenever a launching item
	// exists. The views are looked up again only after the new layout has been inflated into the
	// container.
	private void setTopMenu() {
		mTopBarContainer = (ViewGroup)findViewById(R.id.top_bar_container);
		boolean isCollected = false;
		if (mMenuCollect != null)
		{
			isCollected = mMenuCollect.isCollected();
		}
		if (null != mOrgItem)
		{
			isCollected = mOrgItem.getIsFollowed() == 1;
		}
		mTopBarContainer.removeAllViews();
		getLayoutInflater().inflate(R.layout.article_bottom_menu_new, mTopBarContainer,true);
		mMenuCollect = (CollectMenu)findViewById(R.id.collect);
		top_muenu=(LinearLayout)findViewById(R.id.article_top_menu);
		mMenuCollect.setCollected(isCollected, true);
		mMenuShare = (TextView)findViewById(R.id.share);
		mMenuBack=(TextView)findViewById(R.id.back);
		mMenuSetting=(TextView)findViewById(R.id.setting);
		mMenuBack.setOnClickListener(this);
		mMenuSetting.setOnClickListener(this);
		mMenuShare.setOnClickListener(this);
		mMenuCollect.setEnabled(true);
		mMenuCollect.setOnClickListener(this);
		showTopBar();
	}

	// Clamped at zero. For example, enter 1000 and leave 4500 give 3500; leave 0 with enter 1000
	// gives 0 rather than -1000.
	public long getTimeDuration() {
		long pageRemainTimeMillis = pageLeaveTimeMillis - pageEnterTimeMillis;
		if (pageRemainTimeMillis < 0){
			pageRemainTimeMillis = 0;
		}
		return pageRemainTimeMillis;
	}


	@Override
	protected void onStart() {
		super.onStart();
		pageEnterTimeMillis = System.currentTimeMillis();
	}

	// While the detail player is full screen, Back shrinks it through zoomIn instead of closing
	// the page.
	@Override
	public void onBackPressed() {
		if (VideoHelper.isDetailPageFullScreen && mVivaPlayerView != null) {
			mVivaPlayerView.zoomIn();
		} else {
			super.onBackPressed();
		}
	}

	// Every resume while online starts a new HttpCountTask and overwrites mCountTask, so the
	// comment count refreshes after returning from the comment page. Only the background index for
	// the current mode is compared, so a change made elsewhere is re-applied only when it differs
	// from what this screen last applied.
	@Override
	protected void onResume() {
		super.onResume();
		if(mVivaVideo != null) {
			VivaPlayerInstance.onViewResume();
		}
		if (NetworkUtil.isNetConnected(this))
		{
			mCountTask = new HttpCountTask();
			AppUtil.startTask(mCountTask );
		}
		
		if(VivaApplication.config.isNightMode()){
			int blackLoction = SharedPreferencesUtil.getBlackBackgound(this);
			if(mBlackLoction != blackLoction){
				changeBackGround(VivaApplication.config.isNightMode(), blackLoction);
			}
		}else{
			int whitLoction = SharedPreferencesUtil.getWhiteBackgound(this);
			if(mWhitLoction != whitLoction){
				changeBackGround(VivaApplication.config.isNightMode(), whitLoction);
			}
		}
		if (mAniGold != null) {
			mAniGold.clearAnimation();
			mAniGold.setVisibility(View.INVISIBLE);
		}
		if (mAniExp != null) {
			mAniExp.clearAnimation();
			mAniExp.setVisibility(View.INVISIBLE);
		}
	}
	
	// Landscape is treated as full-screen video: the system UI and all bars are hidden. Portrait
	// clears both full-screen flags and shows the bars again. The progress container is hidden in
	// both cases.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isDetailPageFullScreen = true;
			VideoHelper.hideSystemUi(this, null);
			mTopBarContainer.setVisibility(View.GONE);
			mArticleCommentBar.setVisibility(View.GONE);
			mProgressBarContainer.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			VideoHelper.isDetailPageFullScreen = false;
			mTopBarContainer.setVisibility(View.VISIBLE);
			mArticleCommentBar.setVisibility(View.VISIBLE);
			mProgressBarContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mVivaVideo != null) {
			VivaPlayerInstance.onViewPause();
		}
	}
	
	@Override
	protected void onStop() {
		if (mAniGold != null) {
			mAniGold.clearAnimation();
			mAniGold.setVisibility(View.INVISIBLE);
		}
		if (mAniExp != null) {
			mAniExp.clearAnimation();
			mAniExp.setVisibility(View.INVISIBLE);
		}
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
        // 停止视频播放
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mWebView != null) {
					mWebView.loadUrl("javascript:stopAllVideos()");
				}
			}
		});


		super.onStop();
	}
	// Order matters. The tasks are cancelled and isFinish is set before any pending HttpTask
	// result can arrive. quitArticleActivity writes back to mOrgItem and then clears it.
	// pageLeaveTimeMillis is taken before getTimeDuration feeds the pingbacks. SOURCE and
	// PUSH_SOURCE are reset only at the very end, after every pingback has read them.
	@Override
	public void finish() {
		super.finish();
		if(mVivaVideo != null) {
			VivaPlayerInstance.onViewDestroy();
		}
		getData(true);
		if (mCountTask != null)
		{
			mCountTask.cancel(true);
		}
        isFinish = true;
		quitArticleActivity();
        pageLeaveTimeMillis = System.currentTimeMillis();
		// Both flags are cleared before the home screen is launched, so a second call to finish
		// does not launch it again.
		if (isFromPush && !TextUtils.isEmpty(fromAction))
		{ // 来自推送且 进入app的第一个activity
			fromAction = null;
			isFromPush = false;
			InterestPageFragmentActivity.invokeFromOdp(this);
		}
		if(VivaApplication.config.isFromH5Link && !VivaApplication.isTabHomeRunning)
		{
			InterestPageFragmentActivity.invokeFromHtml(this);
		}
		VivaApplication.config.isFromH5Link = false;
		CommentActivity.clearUserInput(this);
		mArticleCommentBar.clearText();
		// Serialization is posted rather than run inline. fileSerializable writes only when no
		// file exists yet for this article, so the first saved snapshot is the one kept.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				fileSerializable(model, mArticleId);
			}
		});

        //阅读文章pingback
		if(mNewsModel != null){
			PingBackBean pingBackBean = new PingBackBean("00021006", "", "", "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			pingBackExtra.setMap("e52", mArticleId);
			pingBackExtra.setMap("e53", source);//稿件来源
			// For example, PUSH_SOURCE "-1" with SOURCE "3" reports "3", while PUSH_SOURCE "2"
			// reports "2" whatever SOURCE holds.
			pingBackExtra.setMap("e59", PUSH_SOURCE.equals("-1") ? SOURCE : PUSH_SOURCE);//连接来源
			pingBackExtra.setMap("e62",String.valueOf(mNewsModel.getHot()));
			pingBackExtra.setMap("e63",isArtificial?"1":"0");//是否人工推荐
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean,this);
		}

		//退出自媒体文章阅读
		if(isFromWeMedia){
			PingBackBean weMediaRead = new PingBackBean("00021015","","","");
			PingBackExtra weMediaReadExtra = new PingBackExtra();
			// tagid is normalised to "" so the e42 value is never null.
			if(TextUtils.isEmpty(tagid)){
				tagid="";
			}
			weMediaReadExtra.setMap("e42",tagid);
			weMediaReadExtra.setMap("e43", mArticleId);
			weMediaReadExtra.setMap("e28",""+getTimeDuration());
			weMediaRead.setJsonBeanExtra(weMediaReadExtra);
			PingBackUtil.JsonToString(weMediaRead,this);
		}
		// 退出阅读文章记录阅读时差
		if(pushMessage != null && PUSH_SOURCE.equals("2")){
			PingBackBean pingBackBean = new PingBackBean("00021010", "", "", "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			pingBackExtra.setMap("e65", String.valueOf(pushMessage.getId()));
			pingBackExtra.setMap("e44", pushMessage.getTitle());
			pingBackExtra.setMap("e28", "" + getTimeDuration());
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean, ArticleActivity.this);
		}
		// 阅读文章的PushMessage
		if(pushMessage != null && PUSH_SOURCE.equals("2")){
			PingBackBean pingBackBean = new PingBackBean("00021011", "", "", "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			pingBackExtra.setMap("e65", String.valueOf(pushMessage.getId()));
			pingBackExtra.setMap("e44", pushMessage.getTitle());
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean, ArticleActivity.this);
		}

		// Type 4 sends the video-detail event with id and duration; every other type sends only
		// the plain quit event.
		if (mArticleType == 4) {
			PingBackBean videoDetail = new PingBackBean("00070001","","01197","");
			PingBackExtra videoDetailExtra = new PingBackExtra();
			videoDetailExtra.setMap("e43",mArticleId);
			videoDetailExtra.setMap("e28",""+getTimeDuration());
			videoDetail.setJsonBeanExtra(videoDetailExtra);
			PingBackUtil.JsonToString(videoDetail,ArticleActivity.this);
		}else{
			PingBackBean pingBackQuit = new PingBackBean("011210002","","01121","");
			PingBackUtil.JsonToString(pingBackQuit,ArticleActivity.this);
		}
		SOURCE = "-1";
		PUSH_SOURCE = "-1";
	}

	
	// Runs MyCollectionFragment.submitCollect on a background task with the given context.
	public static void commitCollectList(final Context mContext) {
		

		AppUtil.startTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				MyCollectionFragment.submitCollect(mContext);
				return null;
			}
		});
	}
	// Each WebView is blanked and stopped before it is dropped. Clearing both handlers removes the
	// delayed runnables posted by loadUrl (500 ms), changeBackGround (200 ms) and
	// hidemProgressBarContainer (300 ms), which would otherwise touch views after destruction. For
	// example, the loadUrl runnable dereferences mWebView, which is null after the first block.
	@Override
	protected void onDestroy()
	{
		if(mWebView != null)
		{
			mWebView.loadUrl("about:blank");
			mWebView.stopLoading();
			mWebView.freeMemory();
			mWebView = null;
		}
		if(mWebViewGone != null)
		{
			mWebViewGone.loadUrl("about:blank");
			mWebViewGone.stopLoading();
			mWebViewGone.freeMemory();
			content_webview_gone.removeView(mWebViewGone);
			mWebViewGone = null;
		}
		super.onDestroy();

		unregisterReceiver(mAniReceiver);
		if(mVivaVideo != null) {
			VivaPlayerInstance.onViewDestroy();
		}
		if(content_webview_gone!=null){
			content_webview_gone.removeView(mWebViewGone);
		}
		if (null != mCommentBarContainer) {
			mCommentBarContainer.removeAllViews();
		}

		if (null != mTopBarContainer) {
			mTopBarContainer.removeAllViews();
		}
		
		if (null != mProgressBarContainer) {
			mProgressBarContainer.removeAllViews();
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		postHan.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTextsizeChangedReceiver);
	}
	// Records a history entry, then builds a VivaVideo from the meta data when none was passed in
	// but the article has a video id, and calls initVideo for it. The meta type must be numeric
	// text for parseInt. If a file URL was given, the page is already loading, so message 8 is
	// sent immediately, but only while the scroll view is shown; otherwise loadUrl loads the meta
	// URL.
	private void onSucceed(NewsModel model) {
		TopicItem item = new TopicItem();
		item.setUrl(model.getNewsMeta().getId());
		item.setTitle(model.getNewsMeta().getTitle());
		item.setAction(101);
		item.setStypeid(Integer.parseInt(model.getNewsMeta().getType()));
		item.setExt(tagid);
		if(mVivaVideo!=null){
			item.setChannels(mVivaVideo.videoSource);
			item.setImg(mVivaVideo.videoCoverUrl);
			item.setBlockid(mVivaVideo.videoDuration);
		}
		FileUtil.instance().saveHistory(item);
		if (mVivaVideo == null) {
			NewsMeta newsMeta = model.getNewsMeta();
			if (!TextUtils.isEmpty(newsMeta.getVideo_id())) {
				mVivaVideo = new VivaVideo();
				mVivaVideo.videoCoverUrl = newsMeta.getImg();
				mVivaVideo.videoDuration = String.valueOf(newsMeta.getVideo_duration());
				mVivaVideo.videoSource = newsMeta.getVideo_id();
				mVivaVideo.videoTitle = newsMeta.getTitle();
				initVideo();
			}
		}
		// When the article is not collected, the menu is reset only for non-video articles, so a
		// video article keeps whatever state setTopMenu gave it.
		if (isCollected) {
			mMenuCollect.setCollected(true, true);
		}else if(mVivaVideo==null){
			mMenuCollect.setCollected(false, true);
		}
		mWebView.setNewsModel(model);
		mNewsModel = model;
		if (StringUtil.isEmpty(mArticleFileUrl)) {
			loadUrl(mNewsModel.getNewsMeta().getUrl());
		}
		else
		{
			if (mScrollView.isShown())
			{
				postHan.sendEmptyMessageDelayed(8, 0);
			}
		}
		
		this.model.setModelMessage(mNewsModel);
	}

	// Appends width, version, font size and theme. The "?" check runs on the whole builder. For
	// example, URL U on a 1080-pixel-wide screen with font 16 in day mode becomes U +
	// ".w=540&installversion=V" + "?changeFontSize#16" + "&changeWhite&changeBackground" + color,
	// because none of the earlier parts added a "?". The WebView load waits 500 ms on postHan, but
	// the finished URL is stored in model at once for offline reuse.
	private void loadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			onError();
			return;
		}
		final StringBuilder builder = new StringBuilder(url);
		builder.append(".w=" + DeviceUtil.getScreenWidth(this)/2);
		builder.append("&installversion=");
		builder.append(VivaApplication.sVersion);
		int fontSize = VivaApplication.config
				.getDefaultFontSize(this);
		if(builder.toString().contains("?"))
		{
			builder.append("&changeFontSize" + "#" + fontSize);
		}
		else
		{
			builder.append("?changeFontSize" + "#" + fontSize);
		}

		// 添加到白天或者黑色模式参数
		if(VivaApplication.config.isNightMode())
		{
			builder.append("&changeBlack"+"&changeBackground"+CommonUtils.getArticleThemeBackGroundColor(this));
		}
		else
		{
			builder.append("&changeWhite"+"&changeBackground"+CommonUtils.getArticleThemeBackGroundColor(this));
		}
		postHan.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl(builder.toString());
			}
		}, 500);
		model.setArticlUrl(builder.toString());
	}

	private void showTopBar() {
		mTopBarContainer.setVisibility(View.VISIBLE);
	}
	// Idempotent: a second call while already in ERROR returns immediately, so the error view is
	// never added twice. The container is pushed below the top bar, plus 80 dp when a video player
	// occupies the top. The menu buttons hidden here come back in hidemProgressView. The error
	// image and text route taps to onClick's retry branch.
	public void onError() {
		if(mContentState == CONTENT_STATE_ERROR)
		{
			return;
		}
        mContentState = CONTENT_STATE_ERROR;
		mProgressBarContainer.removeAllViews();
		if (mProgressView.isShown()) {
			mProgressView.setVisibility(View.GONE);
		}
		if(!mProgressBarContainer.isShown()){
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}
		mWebView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int topBarHeight = (int) getResources().getDimension(R.dimen.new_me_layout_new_header_experience);
		if(mVivaVideo != null){
			params.setMargins(0, topBarHeight+(int)(AndroidUtil.dip2px(this, 80)), 0, 0);
		}else{
			params.setMargins(0, topBarHeight, 0, 0);
		}

		mProgressBarContainer.setLayoutParams(params);

		mMenuCollect.setVisibility(View.GONE);
		mMenuShare.setVisibility(View.GONE);
		mMenuSetting.setVisibility(View.GONE);

		View errorView = getLayoutInflater().inflate(
				R.layout.net_connection_failed, mProgressBarContainer, false);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) errorView
				.getLayoutParams();
		p.setMargins(0, (int) (43.3 * VivaApplication.config.getDensity()), 0,
				0);
		errorView.setLayoutParams(p);
		netConnectionFailedImg = (ImageView) errorView
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) errorView
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mProgressBarContainer.addView(errorView);
	}
	
	// Text that is empty or only whitespace shows a toast and sends nothing. Otherwise the comment
	// is posted on CommitTask, and the pingback id depends on whether the article came from
	// self-media.
	private void clickCommit() {
		String commentText = mArticleCommentBar.getContent();
		if (TextUtils.isEmpty(commentText.trim()) || null == commentText) {
			ToastUtils.instance().showTextToast(
					R.string.input_comment_articlecotent);
			return;
		}

		CommitTask task = new CommitTask(commentText);
		AppUtil.startTask(task);
		PingBackBean pingBackBean; 
		if(isFromWeMedia){
			pingBackBean	= new PingBackBean("011730003", "", "01169", "");
		}else{
			pingBackBean	= new PingBackBean("011730001", "", "01121", "");
		}
		PingBackUtil.JsonToString(pingBackBean,this);
	}



	// Written on CommitTask's worker thread and read in onPostExecute after it.
	String mNickName = "";

	// Shows a loading dialog, looks up the logged-in user's nickname from the user table, and
	// posts the comment. Article type 6 is rewritten to 1 in the field itself, so later calls also
	// see 1. On success it clears the input and opens the comment list with refresh set to true.
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		String commentContent;
		long commitTime;
		DialogFragment dialog;
		public CommitTask(final String commentContent) {
			this.commentContent = commentContent;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			String nickName = null;

			Cursor cursor = null;
			try {
				cursor = getContentResolver()
						.query(VivaDBContract.USER_URI,
								null,
								"user_id =?",
								new String[] { "" + Login.getLoginId(VivaApplication.getAppContext())},
								null);
				if (cursor != null && cursor.moveToFirst()) {
					nickName = cursor.getString(cursor
							.getColumnIndex("nickname"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			mNickName = nickName;
			if (mArticleType == 6){
				mArticleType = 1;
			}
			HttpHelper helper = new HttpHelper();
			return helper.commitComment(mArticleId,
					String.valueOf(mArticleType), mNickName,
					commentContent, mNewsModel.getNewsMeta().getTitle(), "",
					"", source, 1, tagid, 0, "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// A null result or non-zero code counts as failure. Code -1605 shows the commentbanned
			// message and -1611 shows the commentcannot message; both clear the input and hide the
			// keyboard. Any other failure shows the generic failure message and keeps the text for
			// another try.
			if (result == null || result.getCode() != 0) {
				if(result != null && result.getCode() == -1605){
					mArticleCommentBar.HideInputManager();
					mArticleCommentBar.clearText();
					if (getApplicationContext()!=null) {
						ToastUtils.instance().showTextToast(R.string.commentbanned);
					}
				}else if (result != null && result.getCode() == -1611){
					mArticleCommentBar.HideInputManager();
					mArticleCommentBar.clearText();
					if (getApplicationContext()!=null) {
						ToastUtils.instance().showTextToast(R.string.commentcannot);
					}
				}
				else {
					if (getApplicationContext()!=null) {
						ToastUtils.instance().showTextToast(R.string.commentfail); // 评论失败
					}
				}
				return;
			}
			mArticleCommentBar.HideInputManager();
			mArticleCommentBar.clearText();
			CommentListModel.CommentItem commentItem = new CommentListModel.CommentItem();
			commentItem.setUid(result.getData());
			commentItem.setNickname(mNickName);
			commentItem.setContent(commentContent);
			commentItem.setCreatedAt(commitTime);
			if (mCommentListModel == null) {
				mCommentListModel = new CommentListModel();
			}
			if (addComment == null) {
				addComment = new CommentListModel();
			}

			intentToComment(true);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Retry resets the state to LOADING, swaps the error view for the spinner, and reloads the
		// same way onCreate does. When still offline, only a toast appears and the state stays
		// ERROR.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(this)){
				mContentState = CONTENT_STATE_LOADING;
				mProgressBarContainer.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(mArticleFileUrl))
				{
					loadUrl(mArticleFileUrl);
				}
				else
				{
					getData(false);
				}
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;

		case R.id.back:
			mArticleCommentBar.HideInputManager();
			finish();
			break;
		// The collect state is read after collect() has toggled it, so commonCollect and e81 are 0
		// when the article is now collected and 1 when it is not. Only a collected result shows
		// the +1 gold and experience animation.
		case R.id.collect:
			mArticleCommentBar.HideInputManager();
			int commonCollect = 1;
			collect();
			if (mMenuCollect.isCollected()) {
				mGoldNum.setText("+1");
				mExpNum.setText("+1");
				showArticleAnimation(CommonUtils.CommonAction.common_collect);
				commonCollect = 0;
			}
			if(isFromWeMedia){
				PingBackBean collect = new PingBackBean("00021016", "", "", "");
				PingBackExtra collectExtra = new PingBackExtra();
				collectExtra.setMap("e42",TextUtils.isEmpty(tagid)?"":tagid);
				collectExtra.setMap("e43", mArticleId);
				if (null!=mMenuCollect&&mMenuCollect.isCollected()){
					collectExtra.setMap("e81",""+0);
				}
				else {
					collectExtra.setMap("e81",""+1);
				}
				collect.setJsonBeanExtra(collectExtra);
				PingBackUtil.JsonToString(collect,ArticleActivity.this);
			}else if(mArticleType == 4){
				PingBackBean pingBackBean = new PingBackBean("00070003","","01197","");
				PingBackExtra pingBackExtra = new PingBackExtra();
				pingBackExtra.setMap("e43", mArticleId);
				pingBackExtra.setMap("e81", ""+commonCollect);
				pingBackBean.setJsonBeanExtra(pingBackExtra);
				PingBackUtil.JsonToString(pingBackBean,this);
			}else{
				if (mMenuCollect.isCollected()){
					PingBackBean pingBackCollect = new PingBackBean("011210006","","01121","");
					PingBackUtil.JsonToString(pingBackCollect,ArticleActivity.this);
				}
			}
			break;
		case R.id.button_heat:
			mArticleCommentBar.HideInputManager();
			heat();
			break;
		// The settings panel opens only at FINISH; the pingback is sent only in that case.
		case R.id.setting:
			mArticleCommentBar.HideInputManager();
			if (isContentLoaded(ArticleActivity.this,
					mContentState))
			{
				PingBackBean pingBackSetting = new PingBackBean("011210001","","01121","");
				PingBackUtil.JsonToString(pingBackSetting,ArticleActivity.this);
				ArticleSettingFragment.showSettingPanel(true,
						getSupportFragmentManager(), ArticleActivity.this,
						TAG);
			}

			break;
		// share performs its own content-state check, but the share pingback below is sent on
		// every tap.
		case R.id.share:
			share(false,0);
			PingBackBean pingBackShare = new PingBackBean("011210007","","01121","01122");
			PingBackUtil.JsonToString(pingBackShare,ArticleActivity.this);
			break;
			
		default:
			break;
		}
	}
	// Blocked until the content is FINISH and mHotFinish is set. Type 6 is mapped to 1 before
	// CommentActivity is opened. isRefrash is passed through so that the comment list reloads
	// after a successful post.
	public void intentToComment(Boolean isRefrash) {
		if (!isContentLoaded(ArticleActivity.this, mContentState))
		{
			return;
		}
		if(!mHotFinish){
			ToastUtils.instance().showTextToast(R.string.wait_loading_content);
			return;
		}
		if (mArticleType == 6){
			mArticleType = 1;
		}
		CommentActivity.invoke(this,mNewsModel.getNewsMeta().getId(),String.valueOf(mArticleType),mNewsModel.getNewsMeta().getTitle(),"","",source,isRefrash,tagid,newModel,1,isFromWeMedia,null);
		PingBackBean pingBackBean = new PingBackBean("011210005","","01121","01124");
		PingBackUtil.JsonToString(pingBackBean,ArticleActivity.this);
	}

	// Only CONTENT_STATE_FINISH returns true. LOADED and LOADING show the wait message, ERROR
	// shows the content-error message, and any other value returns false silently.
	public static boolean isContentLoaded(Context context, int contentState) {
		switch (contentState) {
		case CONTENT_STATE_LOADED:
		case CONTENT_STATE_LOADING:
			ToastUtils.instance().showTextToast(R.string.wait_loading_content);
			break;
		case CONTENT_STATE_ERROR:
			ToastUtils.instance().showTextToast(R.string.content_error);
			break;

		case CONTENT_STATE_FINISH:
			return true;

		default:
			break;
		}
		return false;
	}

	// Requests the opposite of the menu's current state, so each tap toggles collected on or off
	// for this article's id and type.
	private void collect() {

		if (!isContentLoaded(this, mContentState)) {
			return;
		}
		NewsMeta newsMeta = mNewsModel.getNewsMeta();

		CommonUtils.handleCollect(this, mMenuCollect, !mMenuCollect.isCollected(),
				newsMeta.getId(), newsMeta.getType(),
				getSupportFragmentManager(), true, 1,tagid);

	}
	private void heat() {

	}
	// When the page exposes a share image URL, the picture is downloaded first and the share opens
	// after it; otherwise sharing opens at once with no picture.
	public void share(boolean fromThreeButton,int iShare) {
		mArticleCommentBar.HideInputManager();
		if (!isContentLoaded(ArticleActivity.this, mContentState)) {
			return;
		}
		String imageUrl = mWebView.getShareUrl();
		if (!TextUtils.isEmpty(imageUrl)) {
			AppUtil.startTask(new LoadSharePicTask(this,fromThreeButton,iShare), imageUrl);
		} else {
			intentToShare(null, null, fromThreeButton,iShare);
		}
	}
	// Cancelling the loading dialog cancels the download. The share is skipped when the activity
	// is already finishing by the time the download returns.
	private class LoadSharePicTask extends AsyncTask<String, Void, String> {

    	LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
    	private String imageUrl;
		private boolean isFromThreeButton;
		private int id;
		private Context mContext;
		public LoadSharePicTask(Context context,boolean fromThreeButton, int id) {
			this.id = id;
			this.isFromThreeButton = fromThreeButton;
			mContext = context;
		}
		
		@Override
		protected void onPreExecute()
		{
			dia.show(getSupportFragmentManager(), "share_loading");
			dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {
					
					@Override
					public void onOnCancel() 
					{
						LoadSharePicTask.this.cancel(true);
					}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			imageUrl = params[0];

			HttpHelper helper = new HttpHelper();
			String picPath = helper.getArticlePic(params[0], true);
			return picPath;
		}

		@Override
		protected void onPostExecute(String picPath) {
			if(null != dia)
			{
				dia.dismissAllowingStateLoss1();
			}
			if (((Activity)mContext).isFinishing()) {
				return;
			}
			intentToShare(picPath, imageUrl, isFromThreeButton,id);
		}
	}
    
	// For a type-4 video with a cover, the cover bitmap is saved under the MD5 of the article id
	// in the image folder, and it replaces the shared image and picture path. The link is built as
	// meta URL + ".share&installversion=V&type=T&action=101", then "&vvideoId=S" when a video
	// exists, plus "&duration=N" when a launching item exists, and finally "&share=true". When
	// fromThreeButton is true, the share goes straight to the channel given by id; otherwise the
	// share menu opens.
	private void intentToShare(String picPath , String imageUrl ,boolean fromThreeButton,int id) {
		String title = mWebView.getTitle() != null ? mWebView.getTitle() : "";
		ShareModel shareModel = new ShareModel(1);
		if (mArticleType == 4) {
			if (!TextUtils.isEmpty(mVivaVideo.videoCoverUrl)) {
				Bitmap videoShareImg = BitmapUtil.getVideoShareImg(mVivaVideo.videoCoverUrl);
				if (videoShareImg != null) {
					String md5 = MD5.md5(String.valueOf(mNewsModel.getNewsMeta().getId()));
					File file = new File(FileUtil.instance().getImgDir(), md5);

					byte[] bytes = BitmapUtil.bitmap2Bytes(videoShareImg);
					try {
						FileUtil.saveFile(file, bytes, 0, bytes.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		shareModel.setId(mNewsModel.getNewsMeta().getId());
		shareModel.setType(mNewsModel.getNewsMeta().getType());
		shareModel.title = title;
		shareModel.content = AppConfig.getCurrentShareContent();
		shareModel.picPath = picPath == null ? "" : picPath;
		if(mNewsModel.getNewsMeta().getMagType() == 1){
			shareModel.link = mNewsModel.getNewsMeta().getUrl()
					+ ".share&installversion=" + VivaApplication.sVersion;
		}else{
			shareModel.link = mNewsModel.getNewsMeta().getUrl()
					+ ".share&installversion=" + VivaApplication.sVersion;
		}

		shareModel.link += "&type=" + mNewsModel.getNewsMeta().getType() + "&action=101";
		if (mVivaVideo != null) {
			if (mOrgItem != null) {
				shareModel.link += "&vvideoId="
						+ mVivaVideo.videoSource + "&duration=" + mOrgItem.getSubCount();
			} else {
				shareModel.link += "&vvideoId=" + mVivaVideo.videoSource;
			}
		}
		shareModel.link+="&share=true";
		if(imageUrl != null)
		{
			shareModel.imageUrl = imageUrl;
		}
		if(mArticleType == 4&&!TextUtils.isEmpty(mVivaVideo.videoCoverUrl)){
			shareModel.imageUrl = mVivaVideo.videoCoverUrl;
			shareModel.picPath = CommonUtils.getViodePic(String.valueOf(mNewsModel.getNewsMeta().getId()));
		}
		if(fromThreeButton){
			CommonUtils.share(shareModel, ArticleActivity.this, id);
		}else{
			ShareMenuFragment.newInstance(shareModel, TAG, isFromWeMedia, tagid, mArticleId).show(getSupportFragmentManager());
		}
	}
	// Last known comment count. changeBackGround redraws the bar with it, and quitArticleActivity
	// writes it back into mOrgItem.
	private int countn;
	// Any touch hides the keyboard. The gesture is then handed to TouchObserver, which reports
	// swipes through the TouchMoveEvent callbacks below.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mArticleCommentBar.HideInputManager();
		if (touchObserver != null)
		{
			return touchObserver.ontouchEvent(event, this);
		}
		return false;
	}

	// Scroll positions are forwarded only after ArticleMoreFragment has been installed.
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

		if (mArticleMoreFragment != null) {
			mArticleMoreFragment.onScrollChanged(l, t, oldl, oldt);
		}
	}
	// The comment and top bars slide out with animations. showFlower below is the exact reverse.
	void hideFlower()
	{
		mCommentBarContainer.setVisibility(View.GONE);
		mCommentBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
		mTopBarContainer.setVisibility(View.GONE);
		mTopBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
	}
	void showFlower()
	{
		mCommentBarContainer.setVisibility(View.VISIBLE);
		mCommentBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
		mTopBarContainer.setVisibility(View.VISIBLE);
		mTopBarContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
	}
	/** 接受分享进入的广播接受受 **/
	private ArticleAnimationReceiver mAniReceiver;
	/** 接受分享进入的广播接受受 **/
	public class ArticleAnimationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("share_ani_action".equals(action)) {
				mGoldNum.setText("+3");
				mExpNum.setText("+3");
				showArticleAnimation(CommonUtils.CommonAction.common_share);
			}
		}
	}
	// The first call creates and attaches the off-screen WebView; later calls reuse it. JavaScript
	// is on, and from API 21 mixed content is always allowed.
	private void loadWebViewGone(String url){
		if (mWebViewGone == null) {
			mWebViewGone = new WebView(this);
			content_webview_gone.addView(mWebViewGone);
		}
		if(mWebViewGone!=null){
			WebSettings settings = mWebViewGone.getSettings();
			settings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= 21) {
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			
			// Setting a plain WebViewClient keeps navigations inside the hidden WebView rather
			// than handing them to another app.
			mWebViewGone.setWebViewClient(new WebViewClient());
			mWebViewGone.setWebChromeClient(new WebChromeClient());
			mWebViewGone.loadUrl(url);
		}		
	}
	public ArticleMoreFragment mArticleMoreFragment;
	private String mSectionId;
	private boolean isFromPush;
	// Order matters. handler must exist before anything posts to it, and setTopMenu must run
	// before top_muenu is coloured. initVideo needs mScrollView and mProgressBarContainer, which
	// are found above, and it runs before initWebView. The comment bar is built for the current
	// mode with its stored background index and a count of 0, which HttpCountTask updates later.
	private void init()
	{
		handler = new Handler(this);
		setTopMenu();


		mScrollView = (CustomArticleScrollView) findViewById(R.id.scroll_view);
		mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_container);
		content_webview_gone = (FrameLayout) findViewById(R.id.fragment_content_gone);
		mAniGold = (LinearLayout) findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout) findViewById(R.id.me_bottom_animation_experence);
		mGoldNum = (TextView) findViewById(R.id.me_layout_ani_gold_number);
		mExpNum = (TextView) findViewById(R.id.me_layout_ani_exp_number);

		mProgressView = findViewById(R.id.sign_progressbar);
		article_activity = (RelativeLayout) findViewById(R.id.article_activity);
		
		boolean isNightMode = VivaApplication.config.isNightMode();
		
		if(isNightMode){
			// 黑色模式
			mBlackLoction =  SharedPreferencesUtil.getBlackBackgound(this);
			
			setCommentBar(isNightMode, mBlackLoction,0,CommonUtils.getArticleMenuThemeBackGroundColor(this));
			
		}else{
			mWhitLoction = SharedPreferencesUtil.getWhiteBackgound(this);
			setCommentBar(isNightMode, mWhitLoction,0,CommonUtils.getArticleMenuThemeBackGroundColor(this));
		}


		initVideo();
		initWebView();

			top_muenu.setBackgroundColor(Color
					.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(ArticleActivity.this)));

			mWebView.setBackgroundColor(Color
					.parseColor(CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this)));
		
		mScrollView.setOnTouchListener(this);
		mScrollView.setLongClickable(true);
	}
	// The JavaScript handler gets the article id and source at this point, so both must already
	// have been read from the intent.
	private void initWebView() {
		mWebView = (CustomArticleWebView) findViewById(R.id.fragment_content);
		ArticleJsHandler jsHandler = new ArticleJsHandler(this);
		jsHandler.setmArticleId(mArticleId);
		jsHandler.setSource(source);
		mWebView.setArticleJsHandler(jsHandler);
		mWebView.setOnTouchListener(this);
	}
	// Does nothing without a video. The player is 200 dp tall, placed 45 dp from the top, so the
	// scroll view and progress container start at 245 dp (45 + 200). It is also called from
	// onSucceed when the video is discovered only after fetching.
	private void initVideo() {
		if (mVivaVideo != null) {
			mWindow = getWindow();
			mVivaPlayerView = (VivaPlayerView) findViewById(R.id.article_playerview);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,Utils.dip2px(this, 200));
			p.topMargin = Utils.dip2px(this, 45);
			mVivaPlayerView.setLayoutParams(p);
			mVivaPlayerView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			p2.topMargin = Utils.dip2px(this, 245);
			mScrollView.setLayoutParams(p2);
			mProgressBarContainer.setLayoutParams(p2);
			VivaPlayerView currentPlayerView = VivaPlayerInstance.mCurrentPlayerView;
			VideoHelper.VideoDetailPagePlay(mVivaPlayerView, mVivaVideo,this,
					currentPlayerView, mWindow, mIsPlaying, isFromFeed);
		}

	}



	// A left-to-right swipe closes the page with the reverse slide animation.
	@Override
	public void leftToRight() {
		finish();
		overridePendingTransition(R.anim.page_left_in, R.anim.page_right_out);
	}

	// The other swipe directions and touch-scroll changes are accepted but do nothing.
	@Override
	public void topToBottom() {

	}
	@Override
	public void bottomToTop() {

	}

	@Override
	public void rightToLeft() {

	}

	@Override
	public void onTouchScrollChanged(int l, int t, int oldl, int oldt) {

	}

	private HttpCountTask mCountTask = null;
	// Fetches the current comment count. If the request fails or returns no count, it falls back
	// to the cached ArticleMessage's count, where 0 is treated as absent. Both ends return early
	// once the activity is finishing.
	class HttpCountTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			if (isFinishing()) {
				return null;
			}
			HttpHelper helper = new HttpHelper();
			Result<CommentListNewModel> result = helper.getCommentList(mArticleId, String.valueOf(mArticleType), "1", "1", 3);
			return result;
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			if (isFinishing()) {
				return;
			}
			if (result != null && result.getData() != null  && (Integer)result.getData().getCommentCount() != null) {
				int number = result.getData().getCommentCount();
				setCommentCount(number);
			}else{
				ArticleMessage articleMessage = filedeserialize(mArticleId);
				if (articleMessage != null && articleMessage.getmCommentCount() != 0) {
					setCommentCount(articleMessage.getmCommentCount());
				}
			}

		}
	}

	// When the article id is in the collection list, it counts as collected unless the un-collect
	// table also holds it. When the id is absent from the list, isCollected keeps its previous
	// value. A null tagid is replaced with "" before getNews is called.
	class HttpTask extends AsyncTask<Void, Void, Result<NewsModel>> {
		@Override
		protected Result<NewsModel> doInBackground(Void... params) {
			if (isFinish) {
				return null;
			}
			HttpHelper helper = new HttpHelper();
			List<String> list = CollectionUtil.checkIsCollection(ArticleActivity.this);
			if (list != null && list.contains(mArticleId)) {
				// 已在收藏列表中，但可能被取消收藏
				if (DAOFactory.getUnCollectDAO().selectUnCollect(mArticleId)) {
					isCollected = false;
				} else {
					isCollected = true;
				}
			}
			if (tagid == null) {
				tagid = "";
			}
			return helper.getNews(mArticleId, String.valueOf(mArticleType), tagid, isFromPush);
		}

		@Override
		protected void onPostExecute(Result<NewsModel> result) {
			if (isFinish) {
				return;
			}
			// A missing result shows the error view unless the state is already LOADED.
			if (result != null && result.getData() != null) {
				onSucceed(result.getData());
			} else if (mContentState != CONTENT_STATE_LOADED) {
				onError();
			}
		}
	}

	// Keeps the three copies of the count in step: the field used for redraws, the offline
	// snapshot, and the bar.
	public void setCommentCount(int number) {
		countn = number;
		model.setmCommentCount(number);
		mArticleCommentBar.setCount(number);
	}
	private CommentListModel addComment = new CommentListModel();
	private void setPadding() {
	}
	
	// The cache file for article id A is "A.txt" in the temporary-article folder. Callers treat a
	// null result as no cached copy.
	private ArticleMessage filedeserialize(
			String aid) {
		File file = null;
		file = new File(FileUtil.instance().getTempArticle(), aid+".txt");

		ArticleMessage message = FileSerialzableUtil
				.deserialize(file);
		return message;
	}

	// Writes only when the file does not exist yet, so later visits never replace the first
	// snapshot.
	private void fileSerializable(
			ArticleMessage listModel, String aid) {
		File file = new File(FileUtil.instance().getTempArticle(), aid+".txt");
		if (!file.exists()) {
			FileSerialzableUtil.serialize(file, listModel);
		}
	}

	// Can only turn isCollected on; an id missing from the list leaves the field as it was.
	private boolean getBoolean() {

		List<String> list = CollectionUtil.checkIsCollection(this);
		if (list != null && list.contains(mArticleId)) {
			isCollected = true;
		}

		return isCollected;
	}
	// Runs the collection lookup off the UI thread and reports back through handler. Message 1
	// means collected and message 2 means not collected; handleMessage applies them.
	private void startThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = getBoolean();
				if (result) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	// Returning false lets the Handler's own handleMessage also run after this callback.
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mMenuCollect.setCollected(true, true);
			break;
		case 2:
			mMenuCollect.setCollected(false, true);
			break;
		}
		return false;
	}
	public String getArticleId(){
		return mArticleId;
	}
	public String getArticleType(){
		return String.valueOf(mArticleType);
	}
	// Stores the index for the chosen mode. After 200 ms it pushes the theme colour into the page
	// through JavaScript and recolours the top menu, the root layout and the comment bar. The
	// bar's count is redrawn from countn.
	private void changeBackGround(final boolean isNight,int location)
	{
		if (isNight) {
			mBlackLoction=location;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:changeBackground('"
							+ CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this) + "')");
					top_muenu.setBackgroundColor(Color
							.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(ArticleActivity.this)));
					article_activity.setBackgroundColor(Color
							.parseColor(CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this)));
					mArticleCommentBar.setBackGround(isNight,mBlackLoction, CommonUtils.getArticleMenuThemeBackGroundColor(ArticleActivity.this));
					mArticleCommentBar.setCommentCount(countn,isNight);
					mArticleCommentBar.setLocation(mBlackLoction);
				}
			}, 200);
		} else {
			mWhitLoction=location;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:changeBackground('"
							+ CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this) + "')");
					top_muenu.setBackgroundColor(Color
							.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(ArticleActivity.this)));
					article_activity.setBackgroundColor(Color
							.parseColor(CommonUtils.getArticleThemeBackGroundColor(ArticleActivity.this)));
					mArticleCommentBar.setBackGround(isNight,mWhitLoction, CommonUtils.getArticleMenuThemeBackGroundColor(ArticleActivity.this));
					mArticleCommentBar.setCommentCount(countn,isNight);
					mArticleCommentBar.setLocation(mWhitLoction);
				}
			}, 200);
		}

	}
	// Applies the new background, then rebuilds ArticleMoreFragment, carrying over the old
	// fragment's saved instance state when there is one. The tag type defaults to 0 here, against
	// 1 in postHan. This path uses commit(), and any exception (for example from parseInt or a
	// null mNewsModel) is caught and printed.
	@Override
	public void onBackGroundChange(boolean isNight,int location)
	{
		changeBackGround(isNight,location);
		Fragment.SavedState state = null;
		try {
			if (null != mArticleMoreFragment) {
				state = getSupportFragmentManager()
						.saveFragmentInstanceState(mArticleMoreFragment);
			}
			int iTagType = 0;
			if(!TextUtils.isEmpty(tagType)){
				iTagType = Integer.parseInt(tagType);
			}
			if (TextUtils.isEmpty(mSectionId)){
				mArticleMoreFragment = ArticleMoreFragment.newInstance(
						mNewsModel, false, TAG, mNewsModel
								.getNewsMeta().getTitle(),source,tagid,iTagType,false);
			}
			else {
				mArticleMoreFragment = ArticleMoreFragment.newInstance(
					mNewsModel, false, TAG, mNewsModel
							.getNewsMeta().getTitle(),source,tagid,iTagType,true);
			}

			if (null != state) {
				mArticleMoreFragment.setInitialSavedState(state);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_more, mArticleMoreFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Returns whatever aniCommonAction reports for the action, using the gold and experience views
	// found in init.
	public boolean showArticleAnimation(CommonUtils.CommonAction action)
	{
		return CommonUtils.getCommonInstance().aniCommonAction(this,action,mAniGold,mAniExp);
	}
	/* 退出时的操作 */
	public void quitArticleActivity() {
		if (null==mArticleMoreFragment){
			return;
		}
		if (null != mChangeItem && null != mOrgItem) {
			if (mChangeItem.equals("" + mOrgItem.getId())) {
				mOrgItem.setHot(mArticleMoreFragment.getHeatNumber());
				mOrgItem.setCommentCount(countn);
				if (mMenuCollect.isCollected()) {
					mOrgItem.setIsFollowed(1);
				} else {
					mOrgItem.setIsFollowed(0);
				}
			}
			mOrgItem = null;
			if(isFromWeMedia){
				SelfMediaActivity.setArticleFlag(true);
			}
		}
	}
	// A missing "textsize" extra falls back to 9. The JavaScript font change is posted to handler
	// and skipped once mWebView has been cleared.
	private class TextsizeChangedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final int fontType = intent.getIntExtra("textsize", 9);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl("javascript:changeFontSize("
								+ fontType + ")");
					}

				}
			});
		}
	}
}
