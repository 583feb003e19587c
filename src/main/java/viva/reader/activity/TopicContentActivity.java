/*
 * Shows one topic: a header whose WebView renders the topic article above a follow strip, then a
 * paged list of comments switchable between a newest tab and a hottest tab, with a bottom comment
 * bar for posting comments and replies. When online, onCreate starts HttpGzCount, and setGzCount
 * then loads the page URL and the first comment page through HttpDataTask. When offline it reads
 * the ArticleMessage cached by finish instead. Worker threads for posting, following and copying
 * report back to mHandler through a Bundle "actionName", so lists, counters and the bar change
 * only on the main thread. mNewList and mHotList keep each tab's items while dataList mirrors the
 * visible tab. mGrade together with modelItem, commentList, mPosition and mCommentPosition decides
 * what a submitted comment replies to.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.ArticleMessage;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.meta.topicfeed.TopicFollowInfoModel;
import viva.reader.meta.topicfeed.TopicGetContentModel;
import viva.reader.meta.topicfeed.TopicUserModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileSerialzableUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.topic.CustomTopicWebView;
import viva.reader.widget.topic.TopicArticleAskCommentFragmentLinearLayout;
import viva.reader.widget.topic.TopicArticleCommentFragmentLinerLayout;

/**
 * The activity is its own click listener for the header, popup menu and error views. Its scroll
 * callbacks drive comment paging, and it receives theme changes from the article settings panel.
 */
public class TopicContentActivity extends BaseFragmentActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener, ArticleSettingFragment.OnBackGroundChangedListener
{

	/**
	 * Built in initWebView, placed inside the header's webview frame, then blanked and destroyed
	 * in onDestroy.
	 */
	private CustomTopicWebView mWebView;

	private WebSettings setting;
	/**
	 * The page can reach this handler two ways: the "Android" JavaScript interface on API 17 and
	 * up, or the marker URLs caught in shouldOverrideUrlLoading.
	 */
	ArticleJsHandler articleJsHandler;

	private RelativeLayout mBottomBarContainer;
	private FrameLayout activity_topic_article_commentbar,
			activity_topic_article_content_webview, activity_topic_article_content_guanzhu;
	private LinearLayout activity_topic_article_hotandnew_bar;
	 private LinearLayout fragment_topic_article_guanzhu_button_linearlayout,loadingLayout;
	private ImageView fragment_topic_article_guanzhu_img,activity_topic_article_listItemLongLineStyle;
	private TextView fragment_topic_article_guanzhu_button,activity_topic_article_text,activity_topic_article_hint_text,activity_topic_article_new_text,activity_topic_article_hot_text,popTextView;
	
	/** 话题文章列表---默认TOPIC_CONTENT_IMAGE */
	public static final int TOPIC_CONTENT_IMAGE = 0;
	private static final String TOPIC_CONTENT_TYPE = "topic_content_type";
	private ViewGroup progress_container;
	private ShareMenuFragment shareMenuFragment;
	private TextView netReflushText;
	private View mProgressView,hotErrorView,newErrorView;
	private ImageView netConnectionFailedImg;

	private XListView activity_topic_article_xlistview;
	/**
	 * getView and setup code compare the launch "type" against these. UNASK_TOPIC_COMMENT selects
	 * the question-and-answer row layout, hides the new/hot bar, adds list dividers and skips
	 * inserting a local row after a post.
	 */
	public  static final int ASK_TOPIC_COMMENT = 16;
	public static final int UNASK_TOPIC_COMMENT = 17;

	/**
	 * dataList backs the adapter and is always refilled from whichever of mNewList or mHotList is
	 * shown. Because each tab keeps its own list, switching tabs redraws from memory without a new
	 * request.
	 */
	private List<CommentListNewModelItem> dataList = new ArrayList<CommentListNewModelItem>();
	private List<CommentListNewModelItem> mNewList = new ArrayList<CommentListNewModelItem>();
	private List<CommentListNewModelItem>mHotList = new ArrayList<CommentListNewModelItem>();
	private ListViewAdapter adapter;
	/**
	 * start and end are sent to getCommentList as the two paging values. start is reset to 0 on a
	 * tab switch and set to the tab's list size on load-more, while end stays 20.
	 */
	private Integer start = 0;
	private Integer end = 20;
	/**
	 * Set when a load-more starts. It is cleared only when a non-empty page arrives or a tab is
	 * clicked, so a second scroll to the bottom cannot start an overlapping request.
	 */
	boolean isLoading = false;

	/**
	 * True while the newest tab is visible. The handler uses it to pick which tab list receives a
	 * locally added reply.
	 */
	boolean mIsNewData = true;
	/**
	 * True only while a refresh of the newest tab is in flight, not a load-more. A tab click
	 * checks it to decide whether to show the loading footer instead of an empty or error footer.
	 */
	boolean isLoadingNew = false;
	private CircularImage imgOne, imgTwo, imgThree;
	private TextView gzTextCount;
	/**
	 * Passed unchanged to the server. The new tab sets 4 and the hot tab sets 5, and
	 * onScrollStateChanged picks the tab to page from this value. 6 is what the first load and the
	 * error-retry send.
	 */
	private int mCommentType =6;
	/**
	 * Records whether the last fetch for each tab succeeded. An empty tab then shows the "no
	 * comments" footer on success and the retry footer on failure.
	 */
	boolean mNewCode = false,mHotCode = false;
	/**
	 * Blocks a second follow or unfollow tap while a request runs. The "follow" branch of mHandler
	 * clears it whatever the result.
	 */
	private boolean isFollowing = false;
	/**
	 * Stays -1 until the first newest-tab refresh copies the server total. Each successful post
	 * adds one, and finish returns it to the caller.
	 */
	private int commentCount = -1;
	/**
	 * commentList, modelItem, mPosition, mCommentPosition and mNickName describe the reply target.
	 * The row listeners, copyUserComment and the all-comments fragment listener fill them, and
	 * both the submit path and mHandler read them.
	 */
	private List<CommentList> commentList = null;
	private CommentListNewModelItem modelItem = null;
	private int mPosition = -1,mCommentPosition = -1;
	private String mNickName = "";
	/**
	 * Non-null only while the all-comments fragment is shown. This changes what Back does, what
	 * grade the bar falls back to, and where a posted reply is sent.
	 */
	private TopicArticleAllComment fragment = null;

	/**
	 * Loading dialog opened by comitComment. The "comment" branch of mHandler closes it before
	 * reading the result.
	 */
	DialogFragment dialog = null;

	/**
	 * Created on the main thread, so every message sent by the worker threads below is handled
	 * here on the UI thread. Each message names its action in the Bundle key "actionName".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the user has left. Dropping them here keeps views from
			// being updated on a finishing activity.
			if (isFinishing()) {
				return;
			}
			final Bundle b = msg.getData();
			if (b != null) {
				String actionName = b.getString("actionName");
				if (actionName.equals("comment")) {
					if (dialog != null) {
						dialog.dismissAllowingStateLoss();
						dialog = null;
					}
					// Result code 0 is success. Two other codes get their own toasts, and any
					// other code gets the generic failure toast.
					if (msg.what == 0) {
						UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(
								Login.getLoginId(TopicContentActivity.this));
						
						// content is the text captured when the user submitted. It is null once
						// clearText has run, so it is normalised before being stored in a row.
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						// This is true for every grade except 2 and 3, so grade 1 takes the
						// top-level path and a reply (grade 2 or 3) takes the else path. For
						// example, mGrade 1 inserts a new row, while mGrade 3 appends to a row's
						// reply preview.
						if ((mGrade != 2 && mGrade != 3) || mGrade == 1) {
							// For the question-and-answer type, no row is built locally. The text
							// is cleared and only a success toast is shown.
							if (type != UNASK_TOPIC_COMMENT) {
								// The server's "data" string is the new comment's id. An empty
								// value is treated as a failed post even when the code is 0.
								String data = b.getString("data","");
								
								if(!TextUtils.isEmpty(data)){
									// Builds a row shaped like a server item from the local
									// profile, with zero likes and no replies. The comment then
									// appears at once without reloading the list.
									CommentListNewModelItem commentListModel = new CommentListNewModelItem();
									commentListModel.setId(data);
									commentListModel.setContent(content);
									commentListModel.setCreatedAt(DateUtil.getStringToDate(DateUtil
											.getCurrentTime()));
									CommunityUserModel communityUser = new CommunityUserModel();
									MeUserInfo meInfo = new MeUserInfo();
									CommonUtils.getCommonInstance().getDbUserInfo(meInfo);
									communityUser.setUid(Login.getLoginId(TopicContentActivity.this));
									communityUser.setHeadIcon(meInfo.mImgUrl);
									communityUser.setLvl(meInfo.mLevel);
									communityUser.setNickName(meInfo.mNickname);
									communityUser.setStatus(meInfo.mType);
									communityUser.setTitle(meInfo.mTitle);
									// Each profile decoration becomes a Goods entry. A type of 0
									// is stored as 2 for the middle item and as 1 for the upper
									// item, and any other type is kept unchanged.
									ArrayList<Goods> goods = new ArrayList<Goods>();
									if(meInfo.mMiddle != null) {
										Goods good = new Goods();
										good.setImg(meInfo.mMiddle.mImageUrl);
										good.setId(0);
										if(meInfo.mMiddle.mType == 0) {
											good.setType(2);
										} else {
											good.setType(meInfo.mMiddle.mType);
										}
										good.setStatus(0);
										goods.add(good);
									}
									if(meInfo.mUpper != null) {
										Goods good = new Goods();
										good.setImg(meInfo.mUpper.mImageUrl);
										good.setId(0);
										if(meInfo.mUpper.mType == 0) {
											good.setType(1);
										} else {
											good.setType(meInfo.mUpper.mType);
										}
										good.setStatus(0);
										goods.add(good);
									}
									communityUser.setGoods(goods);
									commentListModel.setCommunityUser(communityUser);
									CommunityCommentInfo communityInfo = new CommunityCommentInfo();
									communityInfo.setCommentCount(0);
									communityInfo.setCommentList(new ArrayList<CommentList>());
									commentListModel.setCommunityCommentInfo(communityInfo);
									LikeInfo likeInfo = new LikeInfo();
									likeInfo.setLikeCount(0);
									likeInfo.setLiked(false);
									likeInfo.setLikeUser(new ArrayList<>());
									commentListModel.setLikeInfo(likeInfo);
									
									// The new row goes to the head of the newest list, and
									// dataList is rebuilt from that list. The tab buttons are then
									// switched to "new", so the comment shows even if the hot tab
									// was open.
									mNewList.add(0, commentListModel);
									dataList.clear();
									dataList.addAll(mNewList);
									adapter.notifyDataSetChanged();
									clickNewOrHotButton(true);
									// clearText runs before mGrade is reset because it clears the
									// bar using the grade that was just used.
									clearText(mGrade);
									mGrade = 1;
									mArticleCommentBar.setGrade(mGrade);
									removeFootView();
									// The jump to list position 2 is delayed 100 ms so it runs
									// after the adapter change has been laid out.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											
											activity_topic_article_xlistview.setSelection(2);
										}
									}, 100);
									// Example: a total of 57 becomes 58 and the header reads
									// "（58条）". Totals of 1000000 or more are shortened by
									// CommonUtils.getCount with a "万" suffix.
									commentCount += 1;
									String commentCountStr = "";
									if (commentCount >= 1000000) {
										commentCountStr = CommonUtils.getCount(commentCount) + "万";
									} else if(commentCount<1000000){
										commentCountStr = commentCount + "";
									}
									
									activity_topic_article_hint_text.setText("（"+commentCountStr+"条）");
								}else{
									ToastUtils.instance().showTextToast(getResources().getString(R.string.commentfail));
								}
							} else {
								clearText(mGrade);
								ToastUtils.instance().showTextToast(
										getResources().getString(
												R.string.topic_ask_comit_comment_sucess));
								
							}
						} else {
							
							// A reply becomes a CommentList entry. It is pushed to the front of
							// the target row's reply preview instead of adding a new row.
							CommentList model = new CommentList();
							if (userInfoModel != null) {
								model.setUid(userInfoModel.getId());
								model.setNickName(userInfoModel.getNickName());
								model.setGrade(mGrade);
								model.setCommentContent(content);
								// A grade-3 reply also records whom it answers. The uid comes from
								// commentList at mPosition, or is 0 when no reply list was
								// captured.
								if (mGrade == 3) {
									model.setReplyName(mNickName);
									if(commentList != null) {
										model.setReplyUid(commentList.get(mPosition).getUid());
									} else {
										model.setReplyUid(0);
									}
									
								}
								// The preview updated is the row at mCommentPosition in whichever
								// tab list is visible. -1 means no row was recorded, and then the
								// preview is left unchanged.
								if(mIsNewData){
									if(mCommentPosition != -1){
										CommunityCommentInfo communityCommentInfo = mNewList.get(mCommentPosition).getCommunityCommentInfo();
										communityCommentInfo.setCommentCount(communityCommentInfo.getCommentCount()+1);
										List<CommentList> commentList = communityCommentInfo.getCommentList();
										commentList.add(0, model);
										// The preview is kept bounded. After the count is raised,
										// a value of 11 or more removes the last preview entry.
										// For example, a count of 10 becomes 11, so the new head
										// entry stays and the tail entry is dropped.
										if(communityCommentInfo.getCommentCount()>=11){
											commentList.remove(commentList.size()-1);
										}
									}
								}else{
									if(mCommentPosition != -1&&mCommentPosition<mHotList.size()){
										CommunityCommentInfo communityCommentInfo = mHotList.get(mCommentPosition).getCommunityCommentInfo();
										communityCommentInfo.setCommentCount(communityCommentInfo.getCommentCount()+1);
										List<CommentList> commentList = communityCommentInfo.getCommentList();
										commentList.add(0, model);
										if(communityCommentInfo.getCommentCount()>=11){
											commentList.remove(commentList.size()-1);
										}
									}
								}
								// While the all-comments fragment is open, the reply is passed to
								// it and the grade stays 2 for further replies there. Otherwise
								// the bar goes back to a top-level comment (grade 1).
								if(fragment != null){
									fragment.getCommentData(mGrade, model,null);
									clearText(mGrade);
									mGrade = 2;
								}else{
									clearText(mGrade);
									mGrade = 1;
									mArticleCommentBar.setGrade(mGrade);
								}
								adapter.notifyDataSetChanged();
								removeFootView();
								
								commentCount += 1;
								String commentCountStr = "";
								if (commentCount >= 1000000) {
									commentCountStr = CommonUtils.getCount(commentCount) + "万";
								} else if(commentCount<1000000){
									commentCountStr = commentCount + "";
								}
								
								activity_topic_article_hint_text.setText("（"+commentCountStr+"条）");
							}else{
								ToastUtils.instance().showTextToast(getResources().getString(R.string.commentfail));
							}
						}
					} else if (msg.what == -1605) {

						ToastUtils.instance().showTextToast(getResources().getString(R.string.commentbanned));
					} else if (msg.what == -1611) {
						ToastUtils.instance().showTextToast(getResources().getString(R.string.commentcannot));
					} else {
						
						ToastUtils.instance().showTextToast(getResources().getString(R.string.commentfail));
					}

				} else if (actionName.equals("follow")) {
					
					// Both 0 and -41204 are handled as a completed follow change. isFollow, set
					// before the request, tells which direction was sent.
					if (msg.what == 0 || msg.what == -41204) {
						
						if (model != null) {
							if (isFollow) {
								TopicFollowInfoModel followInfoModel = model.getFollowInfoModel();
								if(followInfoModel != null){
								followInfoModel.setFollow(1);
								followInfoModel.setFollowCount(model.getFollowInfoModel()
										.getFollowCount() + 1);
								// The current user's avatar is put first in the follower list, so
								// the header's first avatar slot shows them after the redraw.
								ArrayList<TopicUserModel> userModelList = followInfoModel.getUserModelList();
								if (userModelList != null) {
									TopicUserModel topicUserModel = new TopicUserModel();
									topicUserModel.setUid(Login.getLoginId(TopicContentActivity.this));
									UserInfoModel user = DAOFactory.getUserDAO().getUser(topicUserModel.getUid());
									topicUserModel.setHeadIcon(user != null ? user.getUser_image() : "");
									userModelList.add(0, topicUserModel);

								}}
								// true means redraw the follow strip only. The page and the
								// comments are not loaded again.
								setGzCount(model, true);

							} else {
								TopicFollowInfoModel followInfoModel = model.getFollowInfoModel();
								if(followInfoModel != null){
								followInfoModel.setFollow(0);

								// Unfollowing never takes the shown count below 0. For example, a
								// stored count of 0 stays 0 instead of becoming -1.
								if (followInfoModel.getFollowCount() - 1 < 0) {
									followInfoModel.setFollowCount(0);
								} else {
									followInfoModel.setFollowCount(followInfoModel
											.getFollowCount() - 1);
								}
								ArrayList<TopicUserModel> userModelList = followInfoModel
										.getUserModelList();
								if (userModelList != null) {
									if (userModelList.size() > 0) {
										// Removes the follower entries whose uid matches the
										// logged-in id, so the user's avatar disappears from the
										// strip.
										for (int i = 0; i < userModelList.size(); i++) {
											if (userModelList.get(i).getUid() == Login
													.getLoginId(TopicContentActivity.this)) {
												userModelList.remove(i);
											}
										}
									}
								}}
								setGzCount(model, true);

							}
						}

						
					}
					isFollowing = false;
				} else if (actionName.equals("copy")) {
					if (fragment == null) {
						mGrade = 1;
					} else {
						mGrade = 2;
					}
					mArticleCommentBar.setGrade(mGrade);
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Back first closes an open share menu, then closes the all-comments fragment and restores the
	 * bar. Only when neither is open does it fall through to the default, which finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(shareMenuFragment != null && shareMenuFragment.isShow ) {
				shareMenuFragment.getFragmentManager().popBackStack();
				return true;
			}
			if (fragment != null) {
				notifyDataByChange();
				AppUtil.removeFragmentById(getSupportFragmentManager(),
						R.id.activity_topic_article_allcomment);
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void invoke(Context context, Bundle extras, int content_type) {
		Intent i = new Intent(context, TopicContentActivity.class);
		if (extras != null) {
			i.putExtras(extras);
		}
		context.startActivity(i);

	}
	/**
	 * Started with request code 201. finish always sets RESULT_OK with the follow state, comment
	 * count and positions for the caller.
	 */
	public static void startForResult(Activity context, Bundle extras) {
		Intent i = new Intent(context, TopicContentActivity.class);
		if(extras!=null){
			i.putExtras(extras);
		}
		context.startActivityForResult(i,201);

	}
	/**
	 * The order here matters. The extras set "type" before the list, header and rows read it. The
	 * header must exist before the WebView and follow strip are added into its frames. message
	 * must exist before getLoadUrl and setGzCount write into it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_content);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			topicId = extras.getString("topicId");
			type = extras.getInt("type",-1);
			title = extras.getString("title","");
			fromPosition = extras.getInt("fromPosition",-1);
			clickItemPosiotn = extras.getInt("clickItemPosition",-1);
		}

		message = new ArticleMessage();
		autoLoad_activity_topic_content();
		activity_topic_article_xlistview.addHeaderView(addHeaderView());
		dataList.clear();
		adapter = new ListViewAdapter();
		activity_topic_article_xlistview.setAdapter(adapter);
		initWebView();
		addTopicGzCount();
		activity_topic_article_content_webview.removeAllViews();
		activity_topic_article_content_webview.addView(mWebView);
		// Offline, the activity uses the ArticleMessage cached under "topic_" plus the id. Its
		// saved URL is loaded, and the WebView cache mode was set for offline in initWebView. A
		// missing cache or an empty URL shows the error view.
		if(!NetworkUtil.isNetConnected(this)){
			ArticleMessage localMessage = filedeserialize("topic_"+topicId);
			if(localMessage != null ){
				if(!TextUtils.isEmpty(localMessage.getArticlUrl())){
					mWebView.loadUrl(localMessage.getArticlUrl());	
				}else{
					onError(-1);
				}
				if(localMessage.getContentModel() != null){
					// Passing false makes setGzCount load the page URL again and request the first
					// comment page. Offline, that request fails and shows the retry footer.
					setGzCount(localMessage.getContentModel(), false);
				}
				
			}else{
				onError(-1);
			}
		}else{
			getGzCount();
		}
		
		addCommentBar(activity_topic_article_commentbar);
		mBottomBarContainer = (RelativeLayout) findViewById(R.id.message_titlecontainer);
		View v = LayoutInflater.from(this).inflate(R.layout.popup_window_topic, null);
		v.findViewById(R.id.topic_pop_report).setOnClickListener(this);
		v.findViewById(R.id.setting).setOnClickListener(this);
		// The popup is focusable and touchable outside, and has a background drawable. Together
		// these let a tap outside the popup close it.
		window = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		
		mBottomBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		
		// Records this topic visit in the reading history, with the id stored as the item URL and
		// the launch type as its action.
		TopicItem tiemItem = new TopicItem();
		tiemItem.setUrl(topicId);
		tiemItem.setTitle(title);
		tiemItem.setAction(type);
		FileUtil.instance().saveHistory(tiemItem);
	}

	/**
	 * start and end are read when the call is made, so callers set start before calling. task
	 * holds only the latest request.
	 */
	private void getData(boolean isLoadMore, boolean isRefresh,
			int commentType, String topicId, boolean isNewData, int type) {

		task = new HttpDataTask(isLoadMore, isRefresh, commentType, topicId,
				isNewData, type);
		AppUtil.startTask(task, new Integer[] { start, end });
	}

	/**
	 * State 1 marks content as loading, so share, report, settings and tab clicks are gated until
	 * the page finishes.
	 */
	private void getGzCount() {
		mContentState = 1;
		AppUtil.startTask(new HttpGzCount(), new Void[0]);
	}

	/**
	 * Loads one page of comments. The constructor snapshots the tab and mode, so results go to the
	 * list that was requested even if the user switched tabs meanwhile.
	 */
	private class HttpDataTask extends
			AsyncTask<Integer, Integer, Result<CommentListNewModel>> {
		private boolean isLoadMore = false;
		private boolean isRefresh = false;
		private boolean isNewData = true;
		private int commentType = -1;
		private String topicId = "";
		private int type = -1;

		public HttpDataTask(boolean isLoadMore, boolean isRefresh,
				int commentType, String topicId, boolean isNewData, int type) {

			this.isLoadMore = isLoadMore;
			this.isRefresh = isRefresh;
			this.commentType = commentType;
			this.topicId = topicId;
			this.isNewData = isNewData;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// Only refreshes raise the per-tab loading flag. Load-more uses isLoading instead.
			if(isNewData){
				if(!isLoadMore){
					isLoadingNew = true;
				}
			}else{
				if(!isLoadMore){
					isLoadingHot = true;
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Integer... params) {
			if (activityIsFinish()) {
				return null;
			}
			return new HttpHelper().getCommentList(topicId + "", type + "",
					params[0] + "", params[1] + "", commentType);

		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			super.onPostExecute(result);
			if (activityIsFinish()) {
				return;
			}
			removeFootView();
			if (isNewData) {
				// Success needs a result, a data object and code 0. Anything else is handled as a
				// failure.
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					if (result.getData().getListNewModelItems() != null) {
						mNewCode = true;
						// A refresh replaces both the tab list and dataList. Only a newest-tab
						// refresh copies the server's comment total into commentCount and the
						// header.
						if (isRefresh) {
							if (dataList != null && mNewList != null) {
								commentCount = result.getData().getCommentCount();

								String commentCountStr = "";
								if (commentCount >= 1000000) {
									commentCountStr = CommonUtils.getCount(commentCount) + "万";
								} else if(commentCount<1000000){
									commentCountStr = commentCount + "";
								}
								
								activity_topic_article_hint_text.setText("（"+commentCountStr+"条）");
								mNewList.clear();
								dataList.clear();

								mNewList.addAll(result.getData().getListNewModelItems());
								dataList.addAll(result.getData().getListNewModelItems());
								adapter.notifyDataSetChanged();
							 if(type == UNASK_TOPIC_COMMENT){
								 activity_topic_article_xlistview.setPadding(0, (int)-AndroidUtil.dip2px(TopicContentActivity.this, 9), 0, (int) AndroidUtil.dip2px(TopicContentActivity.this, 52));
							 }
							 // A successful but empty refresh shows the "no comments" footer
							 // instead of the retry footer.
							 if (dataList.isEmpty()) {
								 addEmptyFootView();
							 }
							}

						}
						// Load-more appends only a non-empty page. An empty page leaves isLoading
						// set, and the setEnableLoadMore call below then turns paging off because
						// the page has fewer than 10 items.
						if (isLoadMore) {
							if (dataList != null && mNewList != null) {
								if (result.getData() != null
										&& result.getData()
												.getListNewModelItems() != null
										&& !result.getData()
												.getListNewModelItems()
												.isEmpty()) {
									mNewList.addAll(result.getData()
											.getListNewModelItems());
									dataList.addAll(result.getData()
											.getListNewModelItems());
									adapter.notifyDataSetChanged();
									
									isLoading = false;
								}
							}
						}
						// Whether more pages are offered depends on the size of the page just
						// received, not on the total list size.
						setEnableLoadMore(result.getData()
								.getListNewModelItems());
						
					}

				} else {
					// On failure the retry footer appears only when nothing is shown. Rows already
					// visible stay as they are.
					mNewCode = false;
					
						if (dataList == null || dataList.isEmpty()
								|| dataList.size() <= 0 ) {
							addNewErrorView(isNewData);
					}
				}
				isLoadingNew = false;
				
			} else {
				// Same flow for the hot tab, except that the hot tab never touches commentCount,
				// and its empty-state footer is the hot empty view.
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					mHotCode = true;
					if (result.getData().getListNewModelItems() != null) {
						if (isRefresh) {
							if (dataList != null && mHotList != null) {

								mHotList.clear();
								dataList.clear();
								mHotList.addAll(result.getData().getListNewModelItems());
								dataList.addAll(result.getData().getListNewModelItems());
								adapter.notifyDataSetChanged();
								if (dataList.isEmpty()) {
									addHotErrorView();
								}
							}

						}
						if (isLoadMore) {
							if (dataList != null && mHotList != null) {
								if (result.getData() != null
										&& result.getData()
												.getListNewModelItems() != null
										&& !result.getData()
												.getListNewModelItems()
												.isEmpty()) {
									mHotList.addAll(result.getData()
											.getListNewModelItems());
									dataList.addAll(result.getData()
											.getListNewModelItems());
									adapter.notifyDataSetChanged();
									
									isLoading = false;
								}
							}
						}
						setEnableLoadMore(result.getData()
								.getListNewModelItems());
						
					}
					

				} else {
					mHotCode = false;
					
					if (dataList == null || dataList.isEmpty()
							|| dataList.size() <= 0 ) {
						addNewErrorView(isNewData);
						
					}
				}
				isLoadingHot = false;
			}
		}

	}
	/**
	 * Binds the list and chrome views. Pull refresh and pull load are off until a page arrives. It
	 * registers the local text-size receiver, which onDestroy unregisters, and shows the
	 * full-height loading footer.
	 */
	public void autoLoad_activity_topic_content(){

		activity_topic_article_xlistview = (XListView) findViewById(R.id.activity_topic_article_xlistview);
			activity_topic_article_xlistview.setPullLoadEnable(false);
			activity_topic_article_xlistview.setPullRefreshEnable(false);
			activity_topic_article_xlistview.setOnScrollListener(this);
		if(type == UNASK_TOPIC_COMMENT){
			// For the Q&A type, a negative 9 dp top padding and 9 dp dividers in the theme color
			// separate the rows. Other types reserve 52 dp at the bottom instead.
			activity_topic_article_xlistview.setPadding(0, (int) -AndroidUtil.dip2px(this,9), 0, 0);
			activity_topic_article_xlistview.setDivider(new ColorDrawable(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)))); 
			activity_topic_article_xlistview.setDividerHeight((int) AndroidUtil.dip2px(this, 9));
		}else{
			activity_topic_article_xlistview.setPadding(0, 0, 0, (int) AndroidUtil.dip2px(this, 52));
		}
		activity_topic_article_commentbar = (FrameLayout) findViewById(R.id.activity_topic_article_commentbar);
	    progress_container = (ViewGroup) findViewById(R.id.progress_container);
	    mProgressView = findViewById(R.id.sign_progressbar);
	    findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		popTextView = (TextView) findViewById(R.id.pop_window);
		popTextView.setOnClickListener(this);
		mTextsizeChangedReceiver = new TextsizeChangedReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mTextsizeChangedReceiver, mStatusIntentFilter);
		activity_topic_article_xlistview.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		addLoadingFootView();
		}

	/**
	 * The new size is pushed into the page's own changeFontSize script. The value defaults to 9
	 * when the extra is missing, and the call is posted so it runs on the main thread.
	 */
	private class TextsizeChangedReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final int textSizeType = intent.getIntExtra(TEXTSIZE, 9);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl("javascript:changeFontSize("+textSizeType+")");
					}
				}
			});
		}
	}
	
	/**
	 * Empties both the captured text and the bar, and hides the keyboard. mHandler reads content
	 * only before this runs.
	 */
	private void clearText(int grade){
		content = null;
		mArticleCommentBar.getEditText().setText("");
		mArticleCommentBar.clearText(grade);
		mArticleCommentBar.HideInputManagerTwo();
		
	}
	/**
	 * Only one footer is shown at a time. The loading view is sized to the screen height minus 130
	 * dp so its centred spinner sits in the space under the header. Because removeFootView nulls
	 * loadingLayout, this view is re-inflated on every call.
	 */
	private void addLoadingFootView() {
		 removeFootView();
		 activity_topic_article_xlistview.mFooterView.hide();
         if (loadingLayout == null) {
        	
             loadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.loading_layout, null, false);
             AbsListView.LayoutParams l = new AbsListView.LayoutParams(
                     AbsListView.LayoutParams.MATCH_PARENT,
                     VivaApplication.config.getHeight()-(int) AndroidUtil.dip2px(TopicContentActivity.this,130));
             loadingLayout.setGravity(Gravity.CENTER);
             loadingLayout.setLayoutParams(l);

         }
         activity_topic_article_xlistview.addFooterView(loadingLayout);
     }

	/**
	 * The view is added only when it is not already present. removeFootView nulls it, so the next
	 * call inflates it again.
	 */
	private void addHotErrorView(){
		if(hotErrorView == null ){
			hotErrorView = getLayoutInflater().inflate(
					R.layout.topic_comment_empty, null,false);
			TextView te = (TextView) hotErrorView.findViewById(R.id.topic_comment_empty_text);
			te.setPadding(0, 0, 0, (int) AndroidUtil.dip2px(this, 26));
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(hotErrorView);
		}
	 
	}

	private void addEmptyFootView() {
		if (emptyFootView == null ) {
			emptyFootView = getLayoutInflater().inflate(
					R.layout.topic_comment_empty, null,false);
			TextView te = (TextView) emptyFootView.findViewById(R.id.topic_comment_empty_text);
			te.setPadding(0, 0, 0, (int) AndroidUtil.dip2px(this, 26));
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(emptyFootView);
		}
	}
	TextView  text = null,textflush = null;
	LinearLayout layout = null;
	ImageView errorImg = null;
	/**
	 * Tapping the footer hides the error visuals and shows its progress layout, then refreshes
	 * with type 6. The isNewData captured when the footer was first created decides which tab is
	 * refetched. Calling again while the footer exists only resets it to its error look.
	 */
	private void addNewErrorView(final boolean isNewData) {
		if (newErrorView == null) {
			newErrorView = getLayoutInflater().inflate(
					R.layout.net_connection_failed, null,false);
			 text = (TextView) newErrorView.findViewById(R.id.discover_net_error_network_text);
			 textflush = (TextView) newErrorView.findViewById(R.id.discover_net_error_flush_text);
			 layout = (LinearLayout) newErrorView.findViewById(R.id.sign_progressbar);
			 errorImg = (ImageView) newErrorView.findViewById(R.id.discover_net_error_image);
			 text.setTextSize(12);
			 textflush.setTextSize(12);
			textflush.setPadding(0, 0, 0, (int) AndroidUtil.dip2px(this, 26));
			 newErrorView.findViewById(R.id.discover_net_error_image).setVisibility(View.GONE);
			 newErrorView.findViewById(R.id.topic_net_error_img).setVisibility(View.VISIBLE);
			 newErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text.setVisibility(View.GONE);
					errorImg.setVisibility(View.GONE);
					newErrorView.findViewById(R.id.topic_net_error_img).setVisibility(View.GONE);
					textflush.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					mCommentType = 6;
					getData(false, true, mCommentType, topicId, isNewData, type);
				}
			});
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(newErrorView);
		} else {
			if(text!=null&&textflush!=null&&layout!=null){
				text.setVisibility(View.VISIBLE);
				textflush.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
			}
		}

	}

	private View emptyFootView;
	private PopupWindow window;
	/**
	 * The header starts with the new tab selected, shown as disabled with white text, and a zero
	 * count. Q&A topics hide the tab bar and use a different title.
	 */
	private View addHeaderView() {
		View locationView = LayoutInflater.from(this).inflate(
				R.layout.fragment_topic_article_header, null,false);
		activity_topic_article_content_webview = (FrameLayout) locationView
				.findViewById(R.id.activity_topic_article_content_webview);

		activity_topic_article_content_guanzhu = (FrameLayout) locationView
				.findViewById(R.id.activity_topic_article_content_guanzhu);
		activity_topic_article_listItemLongLineStyle = (ImageView) locationView.findViewById(R.id.activity_topic_article_listItemLongLineStyle);
		activity_topic_article_text = (TextView) locationView.findViewById(R.id.activity_topic_article_text);
		activity_topic_article_hint_text = (TextView) locationView.findViewById(R.id.activity_topic_article_hint_text);
		activity_topic_article_new_text = (TextView) locationView.findViewById(R.id.activity_topic_article_new_text);
		activity_topic_article_new_text.setEnabled(false);
		activity_topic_article_hot_text = (TextView) locationView.findViewById(R.id.activity_topic_article_hot_text);
		activity_topic_article_hot_text.setEnabled(true);
		activity_topic_article_hotandnew_bar = (LinearLayout) locationView.findViewById(R.id.activity_topic_article_hotandnew_bar);
		if(type == UNASK_TOPIC_COMMENT){
			activity_topic_article_hotandnew_bar.setVisibility(View.GONE);
			activity_topic_article_text.setText("全部问答");
		}else{
			activity_topic_article_text.setText("全部评论");
		}
		activity_topic_article_hint_text.setText("（0条）");
		activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_new_text);
		activity_topic_article_hint_text.setTextColor(Color.parseColor("#aaaaaa"));
		activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
		activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));
		activity_topic_article_new_text.setOnClickListener(this);
		activity_topic_article_hot_text.setOnClickListener(this);
		activity_topic_article_content_guanzhu.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		return locationView;
	}
	
	/**
	 * Elapsed ms between onStart and finish. For example, an enter time of 1000 and a leave time
	 * of 6000 give 5000. A negative result, such as a missing enter time, becomes 0.
	 */
	public long getTimeDuration(){
		long duration = pageLeaveTimeMillis - pageEnterTimeMillis;
		if (duration < 0){
			duration = 0; //未知异常，设置为0
		}
		return duration;
	}
	
	
	/**
	 * Page-to-app calls use the "Android" JavaScript interface only on API 17 and up. Older
	 * devices rely on the marker URLs and the scripts from ArticleJsHandler. Three built-in
	 * interface names are removed on API 11 and up.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		mWebView = new CustomTopicWebView(this);
		setting = mWebView.getSettings();
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(layoutParams);
		mWebView.setWebViewClient(new TopicCustomWebClient());
		mWebView.setWebChromeClient(new TopicCustomWebChromeClient());
		articleJsHandler = new ArticleJsHandler(this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(articleJsHandler, "Android");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
		mWebView.setOnTouchListener(this);
		// Below API 19 images are held back while loading. onPageFinished turns them on once the
		// page is complete.
		if (Build.VERSION.SDK_INT >= 19) {//Android 4.4以上需要修改该属性
			setting.setLoadsImagesAutomatically(true);
		} else {
			setting.setLoadsImagesAutomatically(false);
		}
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		// The cache mode is chosen once, from connectivity at creation. Offline, cached pages are
		// used before the network.
		if (NetworkUtil.isNetConnected(this))
		{
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else
		{
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDomStorageEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		setting.setDatabasePath(cacheDirPath);
		setting.setAppCachePath(cacheDirPath);
		setting.setAllowFileAccess(true);
		
	}

	/**
	 * Appends uid, id, app version, font size, day/night mode and background color as query
	 * values. The same string is stored in message so the offline path can reload it. Returns null
	 * when the topic has no article URL.
	 */
	private String getLoadUrl(String url,String id){
		StringBuilder sb = null;
		
		if (!TextUtils.isEmpty(url))
		{
			sb = new StringBuilder(url);
			sb.append("?uid=");
			sb.append(Login.getLoginId(this));
			sb.append("&id=");
			sb.append(id);
			sb.append("&installversion=");
			sb.append(VivaApplication.sVersion);
			sb.append("&fstyle=");
			sb.append(VivaApplication.config.getDefaultFontSize(this));

			sb.append("&mstyle=");
			sb.append(VivaApplication.config.isNightMode() ? "changeBlack" : "changeWhite");
			sb.append("&background=");
			sb.append(CommonUtils.getArticleThemeBackGroundColor(this));
		}
		if (sb != null) {
			if(message!=null){
				message.setArticlUrl(sb.toString());
			}
			return sb.toString();
			
		}
		return null;
		
		
	}
	/**
	 * Topic data from the latest setGzCount, or null before the first response. Sharing,
	 * following, link handling and finish all check it.
	 */
	private TopicGetContentModel model;
	private int createdId = -1;
	/**
	 * Builds the follow strip inside the header frame. The like and comment buttons are hidden,
	 * and the avatars, count and follow button all report to onClick.
	 */
	private void addTopicGzCount(){
		activity_topic_article_content_guanzhu.removeAllViews();

		RelativeLayout locationView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.fragment_topic_article_zan, null,false);
		imgOne = (CircularImage) locationView.findViewById(R.id.fragment_topic_article_zan_imgone);
		imgTwo = (CircularImage) locationView.findViewById(R.id.fragment_topic_article_zan_imgtwo);
		imgThree = (CircularImage) locationView.findViewById(R.id.fragment_topic_article_zan_imgthree);
		gzTextCount = (TextView) locationView.findViewById(R.id.fragment_topic_article_zan_text);
		imgOne.setOnClickListener(this);
		imgTwo.setOnClickListener(this);
		imgThree.setOnClickListener(this);
		gzTextCount.setOnClickListener(this);
		fragment_topic_article_guanzhu_button_linearlayout = (LinearLayout) locationView.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout);
		fragment_topic_article_guanzhu_img = (ImageView) locationView.findViewById(R.id.fragment_topic_article_guanzhu_img);
		fragment_topic_article_guanzhu_button = (TextView) locationView.findViewById(R.id.fragment_topic_article_guanzhu_button);
		gzTextCount.setTextSize(12);
		locationView.findViewById(R.id.fragment_topic_article_zan_button).setVisibility(View.GONE);
		locationView.findViewById(R.id.fragment_topic_article_zan_comment_button).setVisibility(View.GONE);
		fragment_topic_article_guanzhu_button_linearlayout.setVisibility(View.VISIBLE);
		fragment_topic_article_guanzhu_button_linearlayout.setOnClickListener(this);
		
		activity_topic_article_content_guanzhu.addView(locationView);
	}
	
	/**
	 * Topic status 3 shows the error view with the topic-status message and stops. isNeedLoad
	 * false also loads the article URL and requests the first comment page, while true only
	 * redraws the follow strip.
	 */
	private void setGzCount(TopicGetContentModel topicGetContentModel,boolean isNeedLoad) {
		if(topicGetContentModel.getStatus() == 3){
			onError(topicGetContentModel.getStatus());
			return ;
		}
		model = topicGetContentModel;
		createdId = topicGetContentModel.getCreatorUid();
		if(message!=null){
			message.setContentModel(topicGetContentModel);
		}
		if(!isNeedLoad){
			mContentState = 1;
			String loadUrl = getLoadUrl(topicGetContentModel.getTopicArticleUrl(), topicId);
			if(!TextUtils.isEmpty(loadUrl)){
				mWebView.loadUrl(loadUrl);
				getData(false, true, mCommentType, topicId, mIsNewData, type);
			}else{
				onError(-1);
			}
		}
		
		// At most three avatar slots are used. Index i makes slots 0 through i visible, so two
		// followers give two visible avatars and five give three. Only the logged-in user's own
		// entry downloads a real head icon, and the others show the logged-out default.
		TopicFollowInfoModel followInfoModel = topicGetContentModel.getFollowInfoModel();
		if(followInfoModel != null){
			ArrayList<TopicUserModel> userModelList = followInfoModel.getUserModelList();
			if (userModelList != null && !userModelList.isEmpty()) {
				for (int i = 0; i < userModelList.size(); i++) {
					TopicUserModel topicUserModel = userModelList.get(i);
					if (topicUserModel != null) {
						int model = 0;
						if (topicUserModel.getUid() == Login
								.getLoginId(TopicContentActivity.this)
								&& VivaApplication.config.isLogin()) {
							model = 1;
						}
						if (TextUtils.isEmpty(topicUserModel.getHeadIcon() ))
						{
							topicUserModel.setHeadIcon("");
						}
						switch (i) {
						case 0:
							if (model != 0) {

								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgOne, topicUserModel.getHeadIcon()
										.toString(), R.drawable.me_default_img_login, true, 0,
										null);
							} else {

								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgOne, "", R.drawable.me_default_img_unlogin, true, 0, null);
							}

							imgOne.setVisibility(View.VISIBLE);
							imgTwo.setVisibility(View.GONE);
							imgThree.setVisibility(View.GONE);
							break;
						case 1:
							if (model != 0) {

								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgTwo, topicUserModel.getHeadIcon()
										.toString(), R.drawable.me_default_img_login, true, 0,
										null);

							} else {

								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgTwo, "", R.drawable.me_default_img_unlogin, true, 0, null);
							}

							imgOne.setVisibility(View.VISIBLE);
							imgTwo.setVisibility(View.VISIBLE);
							imgThree.setVisibility(View.GONE);
							break;
						case 2:
							if (model != 0) {
								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgThree, topicUserModel.getHeadIcon()
										.toString(), R.drawable.me_default_img_login, true, 0,
										null);
							} else {

								VivaGeneralUtil.downloadImageStet(TopicContentActivity.this, imgThree, "", R.drawable.me_default_img_unlogin, true, 0, null);
							}
							imgOne.setVisibility(View.VISIBLE);
							imgTwo.setVisibility(View.VISIBLE);
							imgThree.setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
				}

			}else{
				// With no followers, the creator sees the whole strip hidden. Anyone else sees the
				// avatars hidden but the follow button kept.
				if(createdId == Login.getLoginId(TopicContentActivity.this)){
					activity_topic_article_listItemLongLineStyle.setVisibility(View.GONE);
					activity_topic_article_content_guanzhu.setVisibility(View.GONE);
					return;
				}else{
					if(imgOne.isShown()){
						imgOne.setVisibility(View.GONE);
					}
					if(imgTwo.isShown()){
						imgTwo.setVisibility(View.GONE);
					}
					if(imgThree.isShown()){
						imgThree.setVisibility(View.GONE);
					}
				}
			}
			// The creator never gets a follow button. Other users see the followed or follow
			// label, with colors picked by night mode.
			if(createdId == Login.getLoginId(TopicContentActivity.this)){
				fragment_topic_article_guanzhu_button_linearlayout.setVisibility(View.GONE);
			}else{
				if (followInfoModel.getFollow() == 1) {
					fragment_topic_article_guanzhu_button.setText("已关注");
					if(VivaApplication.config.isNightMode()){
						fragment_topic_article_guanzhu_button.setTextColor(Color.parseColor("#464646"));
					}else{
						fragment_topic_article_guanzhu_button.setTextColor(Color.parseColor("#cccccc"));
					}
					fragment_topic_article_guanzhu_img.setVisibility(View.GONE);
					
				} else {
					fragment_topic_article_guanzhu_button.setText("关注");
					if(VivaApplication.config.isNightMode()){
						fragment_topic_article_guanzhu_button.setTextColor(Color.parseColor("#fd6b6c"));
					}else{
						fragment_topic_article_guanzhu_button.setTextColor(Color.parseColor("#ff6c6c"));
					}
					fragment_topic_article_guanzhu_img.setVisibility(View.VISIBLE);
				}
				
			}
			
			// Example: 2500 followers shows "2500人关注话题". 1000000 or more is shortened by
			// CommonUtils.getCount with the "万" suffix, and 0 hides the text.
			if(followInfoModel.getFollowCount()>0){
				String  goldCommentStr = "";
				if(followInfoModel.getFollowCount()>=1000000){
					goldCommentStr = CommonUtils.getCount(followInfoModel.getFollowCount())+"万";
				}else{
					goldCommentStr = followInfoModel.getFollowCount()+"";
				}
				
				gzTextCount.setVisibility(View.VISIBLE);
				gzTextCount.setText(goldCommentStr+"人关注话题");
			}else{
				gzTextCount.setVisibility(View.GONE);
			}
		}else{
			if(createdId == Login.getLoginId(TopicContentActivity.this)){
				activity_topic_article_listItemLongLineStyle.setVisibility(View.GONE);
				activity_topic_article_content_guanzhu.setVisibility(View.GONE);
				return;
			}
		
		}
	}

	private ArticleCommentBar mArticleCommentBar;
	/**
	 * Inflates the bar and themes it with the stored night or day background. It also installs the
	 * submit listener, which picks the comment target from mGrade and the captured reply state.
	 */
	private void addCommentBar(FrameLayout layout) {
		layout.removeAllViews();
		mArticleCommentBar = (ArticleCommentBar) LayoutInflater.from(this)
				.inflate(R.layout.article_comment_menu, null,false);
			layout.addView(mArticleCommentBar);

			boolean isNightMode = VivaApplication.config.isNightMode();
			if (isNightMode) {
				mArticleCommentBar
						.setTopicData(isNightMode, SharedPreferencesUtil
								.getBlackBackgound(this), this, mGrade,fragment,CommonUtils.getArticleMenuThemeBackGroundColor(this));
			} else {

				mArticleCommentBar
						.setTopicData(isNightMode, SharedPreferencesUtil
								.getWhiteBackgound(this), this, mGrade,fragment,CommonUtils.getArticleMenuThemeBackGroundColor(this));
			}
			mArticleCommentBar
					.setCommentOnClickListener(new ArticleCommentBar.CommentOnClickListener() {
						@Override
						public void setCommentOnClickListener(int resId) {
							if(mArticleCommentBar==null){
								return;
							}
							// The trimmed text is kept in content because mHandler needs it after
							// the network round trip to build the local row.
							content = mArticleCommentBar.getContent().trim();

							if (!TextUtils.isEmpty(content)) {
								if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
									ToastUtils.instance().showTextToast(
											getResources().getString(R.string.commit_comment_fail));
									return;
								}
								if (R.id.comment_menu_commit == resId) {

									// No stored user record for the current uid means the submit
									// is silently skipped.
									UserInfoModel userModel = DAOFactory.getUserDAO()
											.getUser(VivaApplication.getUser(TopicContentActivity.this).getUid());
									if (userModel == null) {
										return;
									}

									// Grade 2 with a target row replies to that row. Grade 3 with
									// a row and reply list answers the sub-comment at mPosition.
									// Anything else is forced back to grade 1 and posted on the
									// topic itself with its title.
									if (mGrade == 2 
											&& modelItem != null && !TextUtils.isEmpty(modelItem.getId())) {
										comitComment(modelItem.getId(), type + "",
												userModel.getNickName(), content, "",
												"", "", "", mGrade, "", 0, "", "");
									} else if(mGrade == 3 && modelItem != null && commentList != null  && !TextUtils.isEmpty(modelItem.getId())){
										CommentList comment = commentList.get(mPosition);
										comitComment(modelItem.getId(), type + "",
												userModel.getNickName(), content, "",
												"", "", "", mGrade, "", comment.getUid(), comment.getNickName(), comment.getCommunityCommentId());
									}else {
										mGrade = 1;
										mArticleCommentBar.setGrade(mGrade);
										comitComment(topicId + "", type + "",
												userModel.getNickName(), content, "",
												"", title, "", mGrade, "", 0, "", "");
									}
									PingBackUtil.JsonToString(new PingBackBean("011730007", "", "01193", ""), TopicContentActivity.this);
								}

							} else {
								ToastUtils.instance().showTextToast(getResources().getString(R.string.input_comment_articlecotent));

							}
						}
					});
		}
	
	/**
	 * Builds the bar on first use when it has not been created yet.
	 */
	public ArticleCommentBar getmArticleCommentBar() {
		if (mArticleCommentBar == null) {
			addCommentBar(activity_topic_article_commentbar);
		}
		return mArticleCommentBar;
	}
		

	

	/**
	 * Text of the comment being submitted. It is set on submit, read by mHandler and nulled by
	 * clearText.
	 */
	String content = null;

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (dataList == null)
			{
				return 0;
			}
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position at or past the end, for example position 5 of a 5-item
			// list.
			if (dataList!=null&&position + 1 <= dataList.size()) {
				return dataList.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(type == UNASK_TOPIC_COMMENT){
				return getAskCommentView(convertView, type, dataList.size(),
						activity_topic_article_xlistview,mArticleCommentBar,
						getItem(position),position,createdId);
			}else{
				return getCommentView(convertView, type, dataList.size(),
						activity_topic_article_xlistview,mArticleCommentBar,
						getItem(position),position,createdId);
			}
			

		}

	}

	/**
	 * Two row layouts share the list, so a recycled view is reused only when its root id matches
	 * this layout. setPosition stores the row index in the item, and copyUserComment later reads
	 * it as mCommentPosition.
	 */
	private View getAskCommentView(View convertView, final int type,
			final int dataSize, final XListView xListView,final ArticleCommentBar articleCommentBar, final Object itemModel,final int position,final int createdId) {
		View MyView = null;
		if (convertView != null && convertView.getId() == R.id.fragment_topic_article_ask_comment_linearlayout) {
			MyView = convertView;
		} else {
			MyView = LayoutInflater.from(this).inflate(
					R.layout.fragment_topic_article_ask_comment, null,false);
		}
		MyView.setTranslationX(AndroidUtil.dip2px(this, 15));
			CommentListNewModelItem model = (CommentListNewModelItem) itemModel;
			if(model != null){
				
				model.setPosition(position);
			}
			((TopicFragmentData) MyView).getData(model, articleCommentBar,
					xListView, dataSize, type, false,createdId,0);
			
			((TopicArticleAskCommentFragmentLinearLayout)MyView).setonAskCommentButtonListener(new TopicArticleCommentFragmentLinerLayout.onCommentButtonListener() {
				public void CommentButtonListener(int grade,
						CommentListNewModelItem model, int positionTwo,LinearLayout commentLayout,int position,String nickName,int commentPosition) {
					// The grade argument carries the tapped view's id, or 1. Tapping reply records
					// the target row, sub-comment index and grade from positionTwo, then opens the
					// keyboard with a "reply to" hint.
					if (R.id.fragment_topic_article_zan_comment_button == grade) {
						mCommentPosition = commentPosition;
						mPosition = position;
						mGrade = positionTwo;
						modelItem = model;
						mNickName = nickName;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
								commentList = model.getCommunityCommentInfo().getCommentList();
							}
						}
						mArticleCommentBar.setUid(modelItem.getId());
						mArticleCommentBar.setGrade(mGrade);
						mArticleCommentBar.showSoftInput();
						mArticleCommentBar.getEditText().setHint("回复"+mNickName+":");
					}else if(R.id.community_square_tacomment_layout == grade){
						mCommentPosition = commentPosition;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
								commentList = model.getCommunityCommentInfo().getCommentList();
								copyUserComment(commentList.get(position).getCommentContent(),mArticleCommentBar,nickName, commentList.get(position).getUid(), positionTwo, position, commentList,model);
							}
						}
					}else if(R.id.fragment_topic_article_ask_comment_content == grade){
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
						commentList = model.getCommunityCommentInfo().getCommentList();
							}
						}
						mCommentPosition = commentPosition;
						copyUserComment(model.getContent(),mArticleCommentBar,nickName, model.getCommunityUser().getUid(), positionTwo, position, commentList,model);
					}else if(R.id.fragment_topic_article_ask_comment_content_da == grade){
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
						commentList = model.getCommunityCommentInfo().getCommentList();
							}
						}
						mCommentPosition = commentPosition;
						CommentReplyCommentVo commentVo = model.getCommentVo();
						copyUserComment(commentVo.getCommentContent(),mArticleCommentBar,nickName, commentVo.getUid(), positionTwo, position, commentList,model);
					}else if(1 == grade){
						mCommentPosition = commentPosition;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null && model.getCommunityCommentInfo().getCommentList().size() > 0) {
								commentList = model.getCommunityCommentInfo().getCommentList();
								modelItem = model;
								fragment = new TopicArticleAllComment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("modelItem", model);
								bundle.putInt("topicType", type);
								fragment.setArguments(bundle);
								AppUtil.replaceFrament_NoAnimation(
										R.id.activity_topic_article_allcomment,
										getSupportFragmentManager(), fragment,false);
								fragment.setAllCommentListener(new TopicArticleAllComment.AllCommentListener() {

									@Override
									public void setComment(int resId,
											CommentListNewModelItem model,
											int position,String nickName) {
										if (R.id.community_comment == resId) {
											mGrade = position;
											modelItem = model;
											mNickName = nickName;
											if (model.getCommunityCommentInfo() != null) {
												if (model.getCommunityCommentInfo()
														.getCommentList() != null) {
													commentList = model
															.getCommunityCommentInfo()
															.getCommentList();
												}
											}
											mArticleCommentBar.setGrade(mGrade);
											mArticleCommentBar.showSoftInput();
											mArticleCommentBar.getEditText().setHint("回复"+mNickName+":");
										}
									}
								});
								mArticleCommentBar.setFragment(fragment);
								mGrade = 2;
								mArticleCommentBar.setGrade(mGrade);
								if(VivaApplication.config.isNightMode()){
									mArticleCommentBar.setBackGround(true, 0,"#2B2B2B");
								}else{
									mArticleCommentBar.setBackGround(false, 0, "#F0F0F0");
								}
								
								mArticleCommentBar.setLocation(0);
							
						}}
					}
					
				}
			});
				
		return MyView;
	}

	/**
	 * Same as the Q&A row, but this layout also receives the topic's anonymity flag. The flag is
	 * read from model, so rows are only drawn after setGzCount has stored it.
	 */
	private View getCommentView(View convertView, final int type,
			final int dataSize, final XListView xListView,final ArticleCommentBar articleCommentBar, final Object itemModel,final int position,final int createdId) {
		View MyView = null;
		if (convertView != null && convertView.getId() == R.id.fragment_topic_article_comment_linearlayout) {
			MyView = convertView;
		} else {
			MyView = LayoutInflater.from(this).inflate(
					R.layout.fragment_topic_article_comment, null,false);
		}
			CommentListNewModelItem model = (CommentListNewModelItem) itemModel;
			if(model != null){
				model.setPosition(position);
			}
			((TopicFragmentData) MyView).getData(model, mArticleCommentBar,
					activity_topic_article_xlistview, dataList.size(), type, false,createdId,TopicContentActivity.this.model.getIsAnonymous());
			
			((TopicArticleCommentFragmentLinerLayout)MyView).setonCommentButtonListener(new TopicArticleCommentFragmentLinerLayout.onCommentButtonListener() {
				
				@Override
				public void CommentButtonListener(int grade,
						CommentListNewModelItem model, int positionTwo,LinearLayout commentLayout,int position,String nickName,int commentPosition) {
					if (R.id.fragment_topic_article_zan_comment_button == grade) {
						mCommentPosition = commentPosition;
						mPosition = position;
						mGrade = positionTwo;
						modelItem = model;
						mNickName = nickName;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
								commentList = model.getCommunityCommentInfo().getCommentList();
							}
						}
						mArticleCommentBar.setUid(modelItem.getId());
						mArticleCommentBar.setGrade(mGrade);
						mArticleCommentBar.showSoftInput();
						mArticleCommentBar.getEditText().setHint("回复"+mNickName+":");
					}else if(R.id.community_square_tacomment_layout == grade){
						mCommentPosition = commentPosition;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null && model.getCommunityCommentInfo().getCommentList().size() > 0) {
								commentList = model.getCommunityCommentInfo().getCommentList();
								copyUserComment(commentList.get(position).getCommentContent(),mArticleCommentBar,nickName, commentList.get(position).getUid(), positionTwo, position, commentList,model);
							}
						}
					}else if(R.id.fragment_topic_article_comment_content == grade){
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null ) {
								commentList = model.getCommunityCommentInfo().getCommentList();
							}
						}
						mCommentPosition = commentPosition;
						copyUserComment(model.getContent(),mArticleCommentBar,nickName, model.getCommunityUser().getUid(), positionTwo, position, commentList,model);
					}else if(1 == grade){
						mCommentPosition = commentPosition;
						if(model.getCommunityCommentInfo() != null) {
							if(model.getCommunityCommentInfo().getCommentList() != null&& model.getCommunityCommentInfo().getCommentList().size() > 0) {
								commentList = model.getCommunityCommentInfo().getCommentList();
								modelItem = model;
								fragment = new TopicArticleAllComment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("modelItem", model);
								bundle.putInt("topicType", type);
								// Unlike the Q&A version, the fragment also gets the creator id
								// and the anonymity flag.
								bundle.putInt("creadId", createdId);
								bundle.putInt("IsAnonymous", TopicContentActivity.this.model.getIsAnonymous());
								fragment.setArguments(bundle);
								AppUtil.replaceFrament_NoAnimation(
										R.id.activity_topic_article_allcomment,
										getSupportFragmentManager(), fragment,false);
								mArticleCommentBar.setFragment(fragment);
								fragment.setAllCommentListener(new TopicArticleAllComment.AllCommentListener() {
									
									@Override
									public void setComment(int resId,
											CommentListNewModelItem model,
											int position,String nickName) {
										if (R.id.community_comment == resId) {
											mGrade = position;
											modelItem = model;
											mNickName = nickName;
									if(model.getCommunityCommentInfo() != null ) {
										if(model.getCommunityCommentInfo().getCommentList() != null) {
											commentList = model.getCommunityCommentInfo().getCommentList();
										}
									}
											
											mArticleCommentBar.setGrade(mGrade);
											mArticleCommentBar.showSoftInput();
											mArticleCommentBar.getEditText().setHint("回复"+mNickName+":");
										}
									}
								});
								mGrade = 2;
								mArticleCommentBar.setGrade(mGrade);
								if(VivaApplication.config.isNightMode()){
									mArticleCommentBar.setBackGround(true, 0,"#2B2B2B");
								}else{
									mArticleCommentBar.setBackGround(false, 0, "#F0F0F0");
								}
								
								mArticleCommentBar.setLocation(0);
								}
						}
					}

				}
			});
		return MyView;
	}
	
	/**
	 * Shows a loading dialog, posts on a new thread, and sends the server code as msg.what and the
	 * returned data string under "data". The "comment" branch of mHandler does all UI work.
	 */
	private void comitComment(final String id, final String type,
			final String nickName, final String content, final String magId,
			final String pageNo, final String title, final String sname,
			final int grade , final String tagID, int reply_uid, String reply_name, String reply_id) {
		
		dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		Runnable r = new Runnable() {
			public void run() {
				viva.reader.network.Result<String> result = new HttpHelper()
						.commitComment(id, type, nickName, content, title,
								magId, pageNo, sname, grade, tagID, reply_uid, reply_name, reply_id);
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				b.putString("actionName", "comment");
				b.putString("data",result.getData());
				msg.setData(b);
				msg.what = result.getCode();
				mHandler.sendMessage(msg);
			}
		};
		new Thread(r).start();
	}

	/**
	 * Closes any earlier dialog, then records the chosen comment as the reply target. The bar gets
	 * the ids it needs: the sub-comment uid inside the fragment, or the row id plus the
	 * sub-comment uid for grade 3. Reply and report are hidden for the user's own comments.
	 */
	public void copyUserComment(final String content,final  ArticleCommentBar mArticleCommentBar,final String nickName,
			final int UID, final int grade,final int position, List<CommentList> commentList,final CommentListNewModelItem modelItem) {
		if(mPromptDialog!=null){
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
		this.mPosition = position;
		this.mGrade = grade;
		this.mNickName = nickName;
		this.commentList = commentList;
		this.modelItem = modelItem;
		mCommentPosition = modelItem.getPosition();
		if(fragment!=null){
			mArticleCommentBar.setFragmentThreeCommentUid(commentList.get(position).getUid()+"");
		}else{
			if(modelItem != null ){
				if(grade == 2){
					mArticleCommentBar.setUid(modelItem.getId());
				}else if(grade == 3){
					mArticleCommentBar.setUid(modelItem.getId());
					mArticleCommentBar.setThreeCommentUid(commentList.get(position).getUid()+"");
				}
			}
		}
		
		mArticleCommentBar.setGrade(grade);
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		// The dialog spans the screen width minus 10 pixels.
		params.width = VivaApplication.config.getWidth()-10;
		mPromptDialog.getWindow().setAttributes(params);
		TextView communitycommentreplyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView communitycommentcopyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView); 
		TextView communitycommentreportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if(UID == Login.getLoginId(this)){
			communitycommentreplyTextView.setVisibility(View.GONE);
			communitycommentreportTextView.setVisibility(View.GONE);
		}
		if(VivaApplication.config.isNightMode()){
			communitycommentreplyTextView.setTextColor(this.getResources().getColor(R.color.color_f3f3f3));
			communitycommentreplyTextView.setBackgroundResource(R.drawable.me_person_info_night);
			communitycommentcopyTextView.setTextColor(this.getResources().getColor(R.color.color_f3f3f3));
			communitycommentcopyTextView.setBackgroundResource(R.drawable.me_person_info_night);
			communitycommentreportTextView.setTextColor(this.getResources().getColor(R.color.color_f3f3f3));
			communitycommentreportTextView.setBackgroundResource(R.drawable.me_person_info_night);
		}
		communitycommentcopyTextView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
		
				
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				
				// API 11 and up use ClipData, and older versions use the legacy text clipboard.
				// Either way a "copy" message follows so mHandler resets the bar's grade.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("simple text",
							content);
					cmb.setPrimaryClip(clip);
				}else{
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(content);
				}
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				b.putString("actionName", "copy");
				msg.what = 0;
				msg.setData(b);
				mHandler.sendMessage(msg);
				ToastUtils.instance().showTextToast(TopicContentActivity.this,R.string.copy_line);
			}
		});
		communitycommentreplyTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// Reply opens input only when the recorded position still falls inside the reply
				// list captured for this row.
				if(mArticleCommentBar!=null && modelItem!=null&&TopicContentActivity.this.commentList!=null && position<TopicContentActivity.this.commentList.size()){
					mArticleCommentBar.setGrade(grade);
					mArticleCommentBar.showInput();
					mArticleCommentBar.getEditText().setHint("回复"+nickName+":");
					
				}
			}
		});
		communitycommentreportTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if(modelItem!=null){
				Bundle bundle = new Bundle();
				// A grade-2 report sends the row id only. A grade-3 report also sends the
				// sub-comment's community id when the position is in range.
				if(grade == 2){
					bundle.putString("report_comment_id", modelItem.getId());
				}else if(grade == 3 && TopicContentActivity.this.commentList != null && position < TopicContentActivity.this.commentList.size() ){
					bundle.putString("report_comment_id", modelItem.getId());
					bundle.putString("report_second_comment_id", TopicContentActivity.this.commentList.get(position).getCommunityCommentId());
				}
				ReportActivity.invoke(TopicContentActivity.this, bundle,"" + topicId);
				}
			}
		});
		mPromptDialog.show();

	}
	
	/**
	 * Intent extra key read by TextsizeChangedReceiver.
	 */
	private static final String TEXTSIZE = "textsize";
	
	private Dialog mPromptDialog;
	private IntentFilter mStatusIntentFilter = new IntentFilter("broadcast.action.textsize.changed");
	private  TextsizeChangedReceiver mTextsizeChangedReceiver;
	/**
	 * Content state used to gate share, report, settings, tabs and follow. It is 1 while loading,
	 * 2 when the page finishes, 3 after an error, and 4 at start and after the page scripts are
	 * injected. onError skips work when it is already 3.
	 */
	private int mContentState = 4;

	/**
	 * What the comment bar submits: 1 is a comment on the topic, 2 a reply to a row, and 3 a reply
	 * to one of its sub-comments.
	 */
	private int mGrade = 1;
	
	/**
	 * Start of the visit used by getTimeDuration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		pageEnterTimeMillis = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The WebView is blanked, detached from the header frame and then destroyed, in that order.
	 * Removing all handler callbacks stops queued results and delayed scripts from touching
	 * destroyed views.
	 */
	@Override
	protected void onDestroy() {
		if (dataList != null) {
			dataList.clear();
		}
		if(mHotList!=null){
			mHotList.clear();
		}
		if (mHotList != null){
			mHotList.clear();
		}
		if (mArticleCommentBar != null && mArticleCommentBar.getEditText() != null) {
			mArticleCommentBar.clearText();
			mArticleCommentBar.clearTopicAllFragmetText();
		}
		if (mWebView != null) {
			mWebView.loadUrl("about:blank");
		}
		if (activity_topic_article_content_webview != null) {
			activity_topic_article_content_webview.removeAllViews();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		if (mTextsizeChangedReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTextsizeChangedReceiver);
		}
		if (activity_topic_article_commentbar != null) {
			activity_topic_article_commentbar.removeAllViews();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	int clickItemPosiotn = -1, fromPosition = -1;
	private boolean isFollow;

	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	String topicId = "";
	int type = -1;
	HttpDataTask task ;
	public static final String TAG = "TopicContentActivity";
	String title = "";
	/**
	 * Returns the follow flag and count, the comment count and the caller's positions as the
	 * result. It caches message for offline reopening and reports the topic id and visit length.
	 * It opens the interest page when the screen was reached from a web link while the home tab is
	 * not running.
	 */
	@Override
	public void finish() {
	
		Intent intent = new Intent();
		if(model!=null && model.getFollowInfoModel()!=null){
			intent.putExtra("isFollow", model.getFollowInfoModel().getFollow());
			intent.putExtra("followCount", model.getFollowInfoModel().getFollowCount());
		}
		intent.putExtra("fromPosition", fromPosition);
			intent.putExtra("commenCount", commentCount);
			intent.putExtra("clickItemPosiotn", clickItemPosiotn);
		setResult(RESULT_OK, intent);
		pageLeaveTimeMillis = System.currentTimeMillis();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String fileName = "topic_"+(TopicContentActivity.this.topicId);
				fileSerializable(message, fileName);
			}
		});
		super.finish();
		PingBackBean bean = new PingBackBean("00060002","","","");
		PingBackExtra extra = new PingBackExtra();
		if(TextUtils.isEmpty(topicId)){
			topicId="";
		}
		if ((VivaApplication.config.isFromH5Link && !VivaApplication.isTabHomeRunning)) {
			InterestPageFragmentActivity.invokeFromHtml(this);
		}
		VivaApplication.config.isFromH5Link = false;
		extra.setMap("e86", topicId);
		extra.setMap("e28",getTimeDuration()+"");
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, this);	
	}
	
	/**
	 * Any touch above the comment field's top edge on screen drops focus and hides the keyboard.
	 * It then resets the grade: 2 inside the fragment, otherwise 1 with the bar updated.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mArticleCommentBar != null) {
			EditText mEditText = mArticleCommentBar.getEditText();
			if (mEditText != null) {
				try {
					int[] location = new int[2];
					mEditText.getLocationOnScreen(location);
					int top = location[1];
					if (ev.getY()<top) {
						mEditText.clearFocus();
						mArticleCommentBar.HideInputManager();
						if(fragment!=null){
							mGrade = 2;
						}else{
							mGrade = 1;
							mArticleCommentBar.setGrade(mGrade);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private ArticleMessage message = null;
	public interface commentData{
		public void getCommentData(int position,CommentList model,CommentListNewModelItem itemModel );
	}
	/**
	 * The file is named by the given key plus ".txt" in the temp article folder. It is written
	 * only when absent, so the first saved copy of a topic is kept.
	 */
	private void fileSerializable(ArticleMessage topicMessage,String topicId){
        File file = new File(FileUtil.instance().getTempArticle(), topicId + ".txt");
		if(!file.exists()){
        FileSerialzableUtil.serialize(file, topicMessage);
		}
    }
    
    private ArticleMessage filedeserialize(String topicId){
        ArticleMessage commentMessage = null;
        File file = new File(FileUtil.instance().getTempArticle(),topicId + ".txt");
        commentMessage = FileSerialzableUtil.deserialize(file);
        return commentMessage;
    }
    
    
    /**
     * Does nothing until content is loaded. With a topic image, the picture is downloaded first
     * and sharing continues in LoadSharePicTask; otherwise sharing goes on without a picture.
     */
    private void share() {
			if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
	            return;
	        }
			if (model != null ) {
				if(!TextUtils.isEmpty(model.getImg())){
					LoadSharePicTask shareTask = new LoadSharePicTask(this);
					AppUtil.startTask(shareTask, new String[] { model.getImg()});	
				}else{
					intentToShare(null,null);
				}
			}else{
				intentToShare(null,null);
				
			}
	}

    /**
     * The page's own title is the share title. The topic text is cut to 30 characters, so a
     * 45-character text keeps its first 30. Without topic text the app's default share text is
     * used, and a missing link becomes "".
     */
    private void intentToShare(String imgPath,String imgUrl) {
    	String pageTitle = mWebView.getTitle();
		if(pageTitle==null){
			pageTitle = "";
		}
    	ShareModel share = new ShareModel(1);
        share.setId(""+topicId);
        share.setType(""+type);
        share.title = pageTitle;
		if(model!=null && !TextUtils.isEmpty(model.getContent())){
			if(model.getContent().length()>30){
				share.content = model.getContent().substring(0, 30).toString();
			}else{
				share.content = model.getContent();
			}	
		}else{
			share.content = AppConfig.getCurrentShareContent();
		}
        if(imgPath==null){
        	imgPath = "";
        }
         share.picPath = imgPath;
         String currentUrl = model == null ? null : model.getTopicArticleUrl();
        share.link = getShareUrl(topicId, currentUrl, share.title)==null?"":getShareUrl(topicId, currentUrl, share.title);
        if (imgUrl != null) {
        	share.imageUrl = imgUrl;
        }
       
        shareMenuFragment = ShareMenuFragment.newInstance(share, TAG, false, "", "" +topicId);
        shareMenuFragment.show(getSupportFragmentManager());
        
    }
    /**
     * Like getLoadUrl, but with topicid and fixed action and type values. The result has every
     * "detail" replaced by "share", and null is returned when there is no URL.
     */
    private String getShareUrl(String topicId,String url,String title){
		StringBuilder sb = null;
		if (!TextUtils.isEmpty(url))
		{
			sb = new StringBuilder(url);
			sb.append("?uid=");
			sb.append(Login.getLoginId(this));
			sb.append("&topicid=");
			sb.append(topicId);
			sb.append("&action=");
			sb.append(112);
			sb.append("&type=");
			sb.append(1);
			sb.append("&installversion=");
			sb.append(VivaApplication.sVersion);
			sb.append("&fstyle=");
			sb.append(VivaApplication.config.getDefaultFontSize(this));

			sb.append("&mstyle=");
			sb.append(VivaApplication.config.isNightMode() ? "changeBlack" : "changeWhite");
			sb.append("&background=");
			sb.append(CommonUtils.getArticleThemeBackGroundColor(this));
		}
		if (sb != null) {
			return sb.toString().replace("detail", "share");
		}
		return null;
	}
	/**
	 * Shows a cancelable loading dialog while the image downloads. A cancel stops the task, and
	 * the result is discarded if the activity is finishing.
	 */
	private class LoadSharePicTask extends AsyncTask<String, Void, String>{
		
		private Context mContext;
		LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
		private String imgUrl;
		public LoadSharePicTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show(getSupportFragmentManager(), "share_loading");
			loadingDialog.setOnCancel(new LoadingDialogFragment.LoadingCancel() {
				@Override
				public void onOnCancel() {
					cancel(true);
				}
			});
		}
		
		@Override
		protected String doInBackground(String... params) {
			imgUrl = params[0];
			String url = params[0];
			
			return new HttpHelper().getArticlePic(url, true);
			
		}

		@Override
		protected void onPostExecute (String imgPath){
			if (loadingDialog != null) {
				loadingDialog.dismissAllowingStateLoss1();
			}
			if (((Activity) mContext).isFinishing()) {
				return;
			}
			intentToShare(imgPath, imgUrl);
		}
	}
	/**
	 * Fetches topic data. On success setGzCount loads the page and the first comment page; any
	 * failure shows the full-screen error view.
	 */
	private class HttpGzCount extends AsyncTask<Void, Void, Result<TopicGetContentModel>> {

		@Override
		protected Result<TopicGetContentModel> doInBackground(Void... params) {
			if (activityIsFinish()) {
				return null;
			}
			return new HttpHelper().getTopicData(topicId);
		}

		@Override
		protected void onPostExecute (Result<TopicGetContentModel> gzCount){
			super.onPostExecute(gzCount);
			if (activityIsFinish()) {
				return;
			}
			if (gzCount != null && gzCount.getCode() ==0 && gzCount.getData()!=null) {

				setGzCount(gzCount.getData(),false);
			} else {
				onError(-1);
				
			}
		}
	}
	/**
	 * Builds the error view only once per error state. The list is hidden and a failure view is
	 * placed below the top bar with a 100 dp margin. Error 3 shows the topic-status message with
	 * no retry, and other errors wire the image and text to the retry case in onClick.
	 */
	private void onError(int errorNo){
		if(mContentState == 3){
			return ;
		}
		mContentState = 3;
		progress_container.removeAllViews();
		if(mProgressView.isShown()){
			mProgressView.setVisibility(View.GONE);
		}
		if(!progress_container.isShown()){
			progress_container.setVisibility(View.VISIBLE);
		}
		activity_topic_article_xlistview.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_bar_height), 0, 0);
		progress_container.setLayoutParams(layoutParams);
		View v = getLayoutInflater().inflate(R.layout.net_connection_failed, progress_container,false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int)(100* VivaApplication.config.getDensity()), 0, 0);
		v.setLayoutParams(params);
		netConnectionFailedImg = (ImageView)v.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)v.findViewById(R.id.discover_net_error_flush_text);
		if(errorNo == 3){
			((TextView)v.findViewById(R.id.discover_net_error_network_text)).setText(getResources().getString(R.string.topic_status_error));
			netConnectionFailedImg.setEnabled(false);
			netReflushText.setVisibility(View.GONE);
		}else{
			netReflushText.setVisibility(View.VISIBLE);
			netConnectionFailedImg.setOnClickListener(this);
			netReflushText.setOnClickListener(this);
		}
		progress_container.addView(v);
		progress_container.setVisibility(View.VISIBLE);
	}
	
	private boolean activityIsFinish() {
		if (isFinishing()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * The selected tab is shown disabled with white text, and the bar background marks which side
	 * is active.
	 */
	private void clickNewOrHotButton(boolean isNew){
		if(isNew){
			activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
			activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));
			activity_topic_article_new_text.setEnabled(false);
			activity_topic_article_hot_text.setEnabled(true);
			activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_new_text);
		}else{
			activity_topic_article_new_text.setTextColor(Color.parseColor("#888888"));
			activity_topic_article_hot_text.setTextColor(Color.parseColor("#ffffff"));
			activity_topic_article_new_text.setEnabled(true);
			activity_topic_article_hot_text.setEnabled(false);
			activity_topic_article_hotandnew_bar.setBackgroundResource(R.drawable.topic_hot_text);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.share:
			share();
			break;
		// The popup toggles. When opened, it is anchored at the right edge of the bottom container
		// and offset upward by the window's height value.
		case R.id.pop_window:
			if(window!=null&& window.isShowing()){
				window.dismiss();
			}else{
				if(window!=null){
					int [] location= new int[2];
					mBottomBarContainer.getLocationOnScreen(location);
					window.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + mBottomBarContainer.getWidth(), location[1] - window.getHeight());
				}
			}
			break;
		case R.id.topic_pop_report:
			if(window!=null&& window.isShowing()){
				window.dismiss();
			}
			if (!ArticleActivity.isContentLoaded(TopicContentActivity.this,mContentState)) {
	    		return;
			}
			ReportActivity.invoke(this, null,"" + topicId);
			break;
		case R.id.setting:
			if (ArticleActivity.isContentLoaded(TopicContentActivity.this,mContentState)) {
				
				ArticleSettingFragment.showSettingPanel(true,
						getSupportFragmentManager(),this,ArticleActivity.TAG);
			}
			if(window!=null&& window.isShowing()){
				window.dismiss();
			}
			break;
		// Retry hides the error view, shows the spinner and refetches the topic data, but only
		// when the device is online.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if(NetworkUtil.isNetConnected(this)){
			progress_container.setVisibility(View.GONE);
			netReflushText.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			getGzCount();
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		// Requires a network connection, loaded content, no follow request in flight and topic
		// data. The current flag picks the direction: 0 sends follow (1) and 1 sends unfollow (0).
		// The analytics event records the flag as it was before the change.
		case R.id.fragment_topic_article_guanzhu_button_linearlayout:
			if(!NetworkUtil.isNetConnected(this)){
				ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
				return;
			}
			if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
				return;
			}
			if (isFollowing) {
				return;
			}
			if (model != null) {

				isFollowing = true;
				if (model.getFollowInfoModel().getFollow() == 0) {

					isFollow = true;
					
					PingBackBean bean = new PingBackBean("00060003","01193","01193","");
					PingBackExtra extra = new PingBackExtra();
					extra.setMap("e86",topicId);
					extra.setMap("e87",""+model.getFollowInfoModel().getFollow());
					bean.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(bean, this);
					
					Runnable splashAD = new Runnable() {
						public void run() {
							viva.reader.network.Result<Void> result = new HttpHelper()
									.topicFollow(model.getTopicId(), 1);
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							b.putString("actionName", "follow");
							msg.what = result.getCode();
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					};
					new Thread(splashAD).start();
				} else if (model.getFollowInfoModel().getFollow() == 1) {
					isFollow = false;
					PingBackBean bean = new PingBackBean("00060003","01193","01193","");
					PingBackExtra extra = new PingBackExtra();
					extra.setMap("e86",topicId);
					extra.setMap("e87",""+model.getFollowInfoModel().getFollow());
					bean.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(bean, this);
					Runnable splashAD = new Runnable() {
						public void run() {
							viva.reader.network.Result<Void> result = new HttpHelper()
									.topicFollow(model.getTopicId(), 0);
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							b.putString("actionName", "follow");
							msg.what = result.getCode();
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					};
					new Thread(splashAD).start();
					
				}
				
			}
			break;
		case R.id.fragment_topic_article_zan_imgone:
		case R.id.fragment_topic_article_zan_imgtwo:
		case R.id.fragment_topic_article_zan_imgthree:
		case R.id.fragment_topic_article_zan_text:
			UserListActivity.invoke(TopicContentActivity.this, UserListActivity.TYPE_FOLLOW,""+topicId);
			break;
		// Shows the cached hot list, or the loading footer while a hot refresh is in flight. The
		// first click fetches hot comments with type 5. An empty list shows the empty or retry
		// footer depending on mHotCode, and paging is turned back on when more than 20 rows are
		// shown.
		case R.id.activity_topic_article_hot_text:
			if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
				return;
			}
			activity_topic_article_new_text.setEnabled(true);
			activity_topic_article_hot_text.setEnabled(false);
			mIsNewData = false;
			isLoading = false;
			removeFootView();
			if (!isLoadingHot ) {
				
				if (mHotList != null) {
					dataList.clear();
					dataList.addAll(mHotList);
					adapter.notifyDataSetChanged();
					if(!isFristHotClick){
					if (mHotList.isEmpty()) {	
						if(mHotCode){
							addHotErrorView();
						}else{
							addNewErrorView(mIsNewData);
						}
					} 
					}
					
				}
			}else{
				dataList.clear();
				dataList.addAll(mHotList);
				adapter.notifyDataSetChanged();
				addLoadingFootView();
			}
			start = 0;
			mCommentType = 5;
			clickNewOrHotButton(mIsNewData);
			if (isFristHotClick) {
					addLoadingFootView();
					getData(false, true, mCommentType, topicId, false, type);
					isFristHotClick = false;
			}
			if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
				isEnableLoad = true;
				activity_topic_article_xlistview.setPullLoadEnable(true);
				activity_topic_article_xlistview.setShowFooter(true);
			}
			break;
		// Same as the hot tab but with the newest list and type 4. The newest list is never
		// fetched on click, because the first load already filled it.
		case R.id.activity_topic_article_new_text:
			if (!ArticleActivity.isContentLoaded(TopicContentActivity.this, mContentState)) {
				return;
			}
			activity_topic_article_new_text.setEnabled(false);
			activity_topic_article_hot_text.setEnabled(true);
			mIsNewData = true;
			removeFootView();
			if ( !isLoadingNew) {
				if (mNewList != null) {
					dataList.clear();
					dataList.addAll(mNewList);
					adapter.notifyDataSetChanged();
					if(mNewList.isEmpty() ){
						if(mNewCode){
							addEmptyFootView();
						}else{
							addNewErrorView(mIsNewData);
						}
					}
				}
			}else{
				dataList.clear();
				dataList.addAll(mNewList);
				adapter.notifyDataSetChanged();
				addLoadingFootView();
			}
			start = 0;
			mCommentType = 4;
			isLoading = false;
			clickNewOrHotButton(mIsNewData);
			if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
				isEnableLoad = true;
				activity_topic_article_xlistview.setPullLoadEnable(true);
				activity_topic_article_xlistview.setShowFooter(true);
			}
			break;
		default:
			break;
		}

	}
	boolean isLoadingHot;
	/**
	 * Hot comments are fetched lazily, on the first click of the hot tab only.
	 */
	boolean isFristHotClick = true;
	/**
	 * Removes all four footer kinds and nulls them, so each add method inflates a fresh view next
	 * time.
	 */
	private void removeFootView(){
		if(newErrorView!=null){
			activity_topic_article_xlistview.removeFooterView(newErrorView);
			newErrorView = null;
		}
		if(emptyFootView != null){
			activity_topic_article_xlistview.removeFooterView(emptyFootView);
			emptyFootView = null;
		}
		if(hotErrorView!=null){
			activity_topic_article_xlistview.removeFooterView(hotErrorView);
			hotErrorView = null;
		}
		if (loadingLayout != null) {
			activity_topic_article_xlistview.removeFooterView(loadingLayout);
			loadingLayout = null;
		}
	}
	boolean isEnableLoad = true;
	/**
	 * A page of 10 or more items shows the "load more" footer and turns paging on. For example, a
	 * page of 8 hides the footer and turns paging off.
	 */
	private void setEnableLoadMore(List<CommentListNewModelItem> list) {
		
			activity_topic_article_xlistview.mFooterView.show();
			if (list != null && !list.isEmpty()
		&& list.size() >= 10) {
				activity_topic_article_xlistview.mFooterView.setVisibility(View.VISIBLE);
				((TextView) activity_topic_article_xlistview.mFooterView
						.findViewById(viva.reader.R.id.xlistview_footer_text))
						.setText(R.string.loadmoretext);
				((CircularProgress) activity_topic_article_xlistview.mFooterView
						.findViewById(viva.reader.R.id.xlistview_footer_progress))
						.setVisibility(View.GONE);
				
				activity_topic_article_xlistview.mFooterView.invalidate();
				isEnableLoad = true;
				activity_topic_article_xlistview.setPullLoadEnable(true);
			} else {
				
				activity_topic_article_xlistview.setPullLoadEnable(false);
				activity_topic_article_xlistview.setShowFooter(false);
				isEnableLoad = false;
			}}

	private int lastVisibleItem = 0;
	/**
	 * Returns false so the WebView still gets every touch normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	/**
	 * A load-more starts when scrolling stops on the last rows, paging is on, the list has items
	 * and no load is running. The footer switches to its loading text and spinner first.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItem >= adapter.getCount() - 1 && isEnableLoad
				&& adapter != null && adapter.getCount() > 0 && !isLoading) {
			if (activity_topic_article_xlistview.mFooterView != null) {
				((TextView) activity_topic_article_xlistview.mFooterView
						.findViewById(viva.reader.R.id.xlistview_footer_text))
						.setText(R.string.dataloading);

				((CircularProgress) activity_topic_article_xlistview.mFooterView
						.findViewById(viva.reader.R.id.xlistview_footer_progress))
						.setVisibility(View.VISIBLE);
				activity_topic_article_xlistview.mFooterView.invalidate();

			}
			isLoading = true;

			
			if (mIsNewData) {
				if(mNewList != null){
				// Paging resumes after the items already held. For example, 20 items request from
				// 20. A single item is bumped to 2.
				start = mNewList.size();
				if(start == 1){
					start = 2;
				}
				mCommentType = 4;
				}
			} else {
				if(mHotList != null){
				start = mHotList.size();
				if(start == 1){
					start = 2;
				}
				}
			}
			// 4 pages the newest tab and 5 the hot tab. Any other value requests nothing.
			if (mCommentType == 4){
				getData(true, false, mCommentType, topicId, true, type);
			}else if(mCommentType == 5){
				getData(true, false, mCommentType, topicId, false, type);
				
			}

		}
	}
	/**
	 * Called when Back closes the all-comments fragment. It refreshes the rows with replies added
	 * there, drops the fragment, returns the bar to grade 1 and restores its stored theme
	 * background.
	 */
	public void notifyDataByChange(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if(fragment!=null){
			fragment.onDetach();
		}
		fragment = null;
        mArticleCommentBar.setFragment(fragment);
		mGrade = 1;
        mArticleCommentBar.setGrade(mGrade);
		if(VivaApplication.config.isNightMode()){
			int blackBackgound =  SharedPreferencesUtil.getBlackBackgound(this);
			mArticleCommentBar.setBackGround(true,blackBackgound,CommonUtils.getArticleMenuThemeBackGroundColor(this));
			mArticleCommentBar.setLocation(blackBackgound);
		}else{
			int whiteBackgound = SharedPreferencesUtil.getWhiteBackgound(this);
			mArticleCommentBar.setBackGround(false, whiteBackgound,CommonUtils.getArticleMenuThemeBackGroundColor(this));
			mArticleCommentBar.setLocation(whiteBackgound);
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// A list position that counts header rows. For example, first 5 with 8 visible gives 12.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
	private class TopicCustomWebClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mContentState = 1;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		/**
		 * The error view is shown and the state is forced to 3, so the onPageFinished that follows
		 * cannot mark the content loaded.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.stopLoading();
			view.clearView();
			onError(-1);
			mContentState = 3;
		}

		/**
		 * After an error nothing is marked loaded. Otherwise the state becomes 2, the spinner is
		 * removed and held-back images are enabled.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (activityIsFinish())
			{
				return;
			}
			if(mContentState == 3){
				return ;
			}
			mContentState = 2;
			if(mProgressView.isShown()){
				progress_container.removeAllViews();
				mProgressView.setVisibility(View.GONE);
			}
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			super.onPageFinished(view, url);
		}

		/**
		 * The page signals the app with URLs containing a marker and "____"-separated arguments.
		 * For example, "js-openurl____X" calls open_url with "X" and stops. The like, jumpUser and
		 * newjpUrl markers fall through to the host check. Links to another host open in an
		 * external viewer, and all others load in place.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.contains("js-imgInfo")) {
				if (articleJsHandler != null) {
					String[] strings = url.split("____");
					articleJsHandler.img_info(Integer.parseInt(strings[1]), strings[2].split(","));
				}
				return true;
			}
			if (url.contains("js-onurl")) {
				if (articleJsHandler != null) {
					String[] strings = url.split("____");
					articleJsHandler.onurl(strings[1]);
				}
				return true;
			}
			if (url.contains("js-openurl")) {
				if (articleJsHandler != null) {
					String[] strings = url.split("____");
					articleJsHandler.open_url(strings[1]);
				}
				return true;
			}
			if (url.contains("js-video")) {
				if (articleJsHandler != null) {
					String[] strings = url.split("____");
					articleJsHandler.v5_video(strings[1], strings[2], strings[3]);
				}
				return true;
			}
			if (url.contains("js-like")){
				if(articleJsHandler != null){
					articleJsHandler.like(topicId);
				}
			} else if(url.contains("js-jumpUser")) {
				if(articleJsHandler != null) {
					articleJsHandler.jumpUser( createdId);
				}
			} else if(url.contains("js-newjpUrl")) {
				if(articleJsHandler != null) {
					String [] part = url.split("____");
					articleJsHandler.newjpUrl(part[1],part[2]);
				}
			}
			String host = Uri.parse(url).getHost();
			String pageUrl = model == null ? null : model.getTopicArticleUrl();
			if (host != null && !TextUtils.isEmpty(pageUrl) && !host.equals(Uri.parse(pageUrl).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Watches load progress. Going offline shows the error view. Above 95 the page title is
	 * checked for error pages. The first time 100 is reached, the list is shown and the page
	 * scripts are injected once per client.
	 */
	private class TopicCustomWebChromeClient extends WebChromeClient{
		boolean isLoadFinish = false;
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (activityIsFinish())
			{
				return;
			}
			if(!NetworkUtil.isNetConnected(TopicContentActivity.this)){
				view.stopLoading();
				view.clearView();
				onError(-1);
				return ;
			}
			
			if (newProgress > 95){
				// An empty title, or one containing either error marker, is treated as a failed
				// load.
				if (TextUtils.isEmpty(view.getTitle()) || view.getTitle().contains("找不到网页") || view.getTitle().contains("Error")) {
					view.stopLoading();
					view.clearView();
					onError(-1);
					return ;
				}
				progress_container.setVisibility(View.GONE);
			}
			
			if (newProgress >= 100 && !isLoadFinish){
				isLoadFinish = true;
					if (TextUtils.isEmpty(view.getTitle()) || view.getTitle().contains("找不到网页") || view.getTitle().contains("Error")) {
						view.stopLoading();
						view.clearView();
						onError(-1);
						return ;
					}
					if(!activity_topic_article_xlistview.isShown()){
						activity_topic_article_xlistview.setVisibility(View.VISIBLE);
					}
					progress_container.setVisibility(View.GONE);
				
				// One second after completion the state becomes 4. Page functions are bound to the
				// "Android" interface on API 17 and up, or to ArticleJsHandler's scripts on older
				// versions. The theme background is applied 200 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mContentState = 4;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
							mWebView.loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
							mWebView.loadUrl("javascript:function openurl(url){Android.open_url(url);}");
							mWebView.loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
							mWebView.loadUrl("javascript:function jumpUser(){Android.jumpUser("+createdId+")};");
							mWebView.loadUrl("javascript:function newjpUrl(action,id){Android.newjpUrl(action, id);}");
							mWebView.loadUrl("javascript:function onurl(url){Android.onurl(url);}");
							mWebView.loadUrl("javascript:function like(){Android.like("+topicId+");}");
						} else {
							if (articleJsHandler != null) {
								mWebView.loadUrl(articleJsHandler.setVideo());
								mWebView.loadUrl(articleJsHandler.setOpenUrl());
								mWebView.loadUrl(articleJsHandler.setImgInfo());
								mWebView.loadUrl(articleJsHandler.setOnurl());
							}
						}
						mWebView.loadUrl("javascript:function setViewMode(mode) {" + "switch (mode) {"
								+ "case '1':" + "changeBlack();" + "break;" + "case '0':" + "default:" + "changeWhite();"
								+ "break;" + "}}");
						mWebView.loadUrl("javascript:function changeFont(size) {changeFontSize(size);}");
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mWebView.loadUrl("javascript:changeBackground('"+CommonUtils.getArticleThemeBackGroundColor(TopicContentActivity.this)+"')");
								
							}
						}, 200);
						
					}
				}, 1000);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Reapplies the theme color to the page after 200 ms, and to the follow strip, the bar, the
	 * bottom container, the list and each visible row. Q&A topics also get their dividers
	 * recolored.
	 */
	@Override
	public void onBackGroundChange(boolean isNightMode, int location) {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			 mWebView.loadUrl("javascript:changeBackground('"+CommonUtils.getArticleThemeBackGroundColor(TopicContentActivity.this)+"')");
			}
		}, 200);
		activity_topic_article_content_guanzhu.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
		mArticleCommentBar.setBackGround(isNightMode, location,CommonUtils.getArticleMenuThemeBackGroundColor(this));
		mArticleCommentBar.setLocation(location);
		mBottomBarContainer.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(this)));
		if (activity_topic_article_xlistview != null) {
			activity_topic_article_xlistview.setBackgroundColor(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)));
			if(activity_topic_article_xlistview.getChildCount()>0){
				for (int i = 0; i < activity_topic_article_xlistview.getChildCount(); i++) {
					 View v = activity_topic_article_xlistview.getChildAt(i);
					 if (v != null && v instanceof TopicArticleCommentFragmentLinerLayout) {
						 ((TopicArticleCommentFragmentLinerLayout)v).setBackGround();
					}else if(v != null && v instanceof TopicArticleAskCommentFragmentLinearLayout) {
						((TopicArticleAskCommentFragmentLinearLayout)v).setBackGround();
					}
				}
			}
		}
		if(type == UNASK_TOPIC_COMMENT){
			activity_topic_article_xlistview.setDivider(new ColorDrawable(Color.parseColor(CommonUtils.getArticleThemeBackGroundColor(this)))); 
			activity_topic_article_xlistview.setDividerHeight((int) AndroidUtil.dip2px(this, 9));
		}
	}

	
}
