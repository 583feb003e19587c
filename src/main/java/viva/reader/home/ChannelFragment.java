/*
 * Shows one channel's feed in an XListView: cached blocks are read from a file first, and an
 * HttpTask then fetches a TopicInfo in the background and merges it on the main thread through
 * setShowData, setBlockList and addAdData. mShowData and the TopicInfoListAdapter are kept in step
 * by hand, so every insert or removal on one is paired with a matching appendData, remove or reset
 * call on the other. Once a merge is done, the list is written back to the cache. mSubTime carries
 * the server cursors between requests: pull refresh sends the newest time and load more sends the
 * oldest. The same class also places an inline video player over the list, pages the hot-reader
 * list locally with a 1-hour or 24-hour tag, and for channel 143 adds a personal header with
 * sign-in and share.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;
import com.solnorix.player.widget.VivaPlayerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MyPersonalityActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.json.SignResponseMessage;
import viva.reader.json.SignResponseParse;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.UserPersonalInfo;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleButton;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.IListener.CircleClickListener;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Acts as list listener, scroll listener and click handler for the error view and the personal
 * header, and is passed to TopicInfoListAdapter as its host so the adapter can call back into
 * play, closePlayer and forwardDetail.
 */
public class ChannelFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {
	public static final String TAG = "ChannelFragment";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached here because getMyInfo sizes the header background from it, and that header can
		// be built before any layout pass has run.
		screenWidth = VivaApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Registered in onCreateView for two actions and unregistered in onDetach. A header-change
	 * action reloads the avatar, and a currency action pushes new currency, experience and signed
	 * state into the personal header.
	 */
	public class CurrencyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("user_header_is_changed")){
				VivaApplication.config.loadHeadIcon(getActivity(), icon);
			}else{
				if(intent.getAction().equals("CURRENCY_EXPERENCE")){
					// The header views are only created by getMyInfo, which runs for channel 143.
					// A null view here means no header exists, and the broadcast is ignored.
					if(tempate_mine_currency != null){
						int currency = intent.getIntExtra("CURRENCY", 0);
						int experence = intent.getIntExtra("EXPERENCE", 0);
						Boolean signed = intent.getBooleanExtra("SIGNED", false);
						if (signed) {
							tempate_mine_smile.setEnabled(false);
						} else {
							tempate_mine_smile.setEnabled(true);
						}
						userPersonalInfo.setCurrency(currency);
						userPersonalInfo.setExp(experence);
						tempate_mine_currency.setText(currency + "");
						// Uses the same rule as resetUserInfo and getPersonInfoFromDb: status 1 or
						// lower draws the fixed value 114 with the flag set, and any higher status
						// draws the experience value.
						if (userPersonalInfo.getStatus() <= 1) {
							bar.setSignleColor(114, true);
						} else {
							bar.setSignleColor(experence, false);
						}
					}
				}
			}
		}
	}

	public static final String KEY_TAGMODEL = "subscription";
	public static final String KEY_MAG = "mag";
	/**
	 * setBlockList compares these against the server status it receives as stype. Status 1 puts
	 * de-duplicated new blocks at the top (or appends them on load more), and status 0 replaces
	 * the whole list.
	 */
	public static final int STYPE_ADD_TOHEADER = 1;// 头部顶入 (新消息)
	public static final int STYPE_ADD_TO_POSITION = 2;// 根据插入位置插入 定位消息(新主题)
	public static final int STYPE_REPLACEALL = 0;// 替换所有

	private XListView mRefreshListView; // 列表展示
	/**
	 * Updated on every onScroll call. onScrollStateChanged compares it with the adapter count to
	 * tell when the user has reached the bottom and load more should start.
	 */
	int lastVisibleItem = 0;
	boolean isScrollingDown = false;
	/**
	 * Taken from each server TopicInfo or read from the cache, and written back as the first long
	 * in the cache blob by writeTopicFile.
	 */
	private long timestamp = 0;

	/**
	 * The fragment's own copy of the blocks in display order. Ad positions, de-duplication and
	 * header placement are all computed against it, so it must match what the adapter holds.
	 */
	private ArrayList<TopicBlock> mShowData = new ArrayList<TopicBlock>();
	private ArrayList<AdData> adDataList = new ArrayList<AdData>(); // 当前频道获取到的广告数据
	/**
	 * Tracks every ad block inserted into the list, including ones found in the cache, so
	 * removeAdData can strip them before a fresh set of ads is placed.
	 */
	private ArrayList<TopicBlock> adDataListRemove = new ArrayList<TopicBlock>(); // 所有在Adapter中添加的广告block基类，用以删除操作
	ArrayList<TopicBlock> temp;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private LinearLayout mHotReaderContainer;		//热读榜页面header区域
	private ImageView hotTag1;
	private ImageView hotTag24;

	private Subscription mTempTagModel;
	/**
	 * Holds the newest, oldest and interval times reported by the server. doInBackground updates
	 * it, and it is cached under the cache key with the suffix "_subTime".
	 */
	private SubTime mSubTime = new SubTime();
	private TextView mPopMessage;
	/**
	 * Message codes for mPopTipHandler: one shows the count of new items, the other hides the tip
	 * again.
	 */
	private final int MESSAGE_VISIABLE_POP_TIP = 100034;
	private final int MESSAGE_TIP_GONE = 100035;
	private Handler mPopTipHandler;
	
	private HttpTask task;
	CurrencyBroadCast currencyBroadCast;
	private ImageView tempate_mine_bac;
	
	/**
	 * Exclusive end index into totalHotReaderData of what has already been shown. It is reset to 0
	 * on refresh and on retry.
	 */
	private int hotReaderLastIndex;
	private ArrayList<TopicBlock> totalHotReaderData;		//热读榜中全部的数据

	/**
	 * First-page size for the hot-reader list. setBlockList subtracts the number of fetched ads
	 * from it, so 3 ads leave room for 22 blocks.
	 */
	private static final int DEFAULT_HOT_READER_DATA_PER = 25;		
	private static final long DEFAULT_HOT_TAG_HINT_TIME = 4000L;	//热读榜标签提示动画的淡出延迟
	
	/**
	 * Together with mLastLoadTime this throttles loadData. It starts false and is set true after
	 * 15 s since the last load, or by onPostExecute.
	 */
	private boolean mIsLoadAble = false;
	/**
	 * Gate for onRefresh so fast repeated pulls start only one task. onPreExecute clears it;
	 * onPostExecute, refreshR and onResume set it again.
	 */
	private boolean mIsRefersh = false;
	private long mLastLoadTime = 0;
	/**
	 * List position of the item whose video is playing, or -1 when nothing plays. onScroll uses it
	 * to close the player once that row leaves the screen.
	 */
	private int mCurrentPosition = -1;
	private VivaPlayerFeedView mVivaPlayerFeedView;
	private VivaPlayerView mVivaPlayerView;
	private LinearLayout mVideoLayout;
	public boolean isFristResume = true;
	private int currHotTag = 1;	//当前热读榜标签，1为1小时，2为24小时
	private Handler mHandler = new Handler();
	/**
	 * Ensures the personal header is added to the list only once, even though success can run many
	 * times.
	 */
	private Boolean isAddMyInfo = false;
	private Window mWindow;
	/**
	 * Geometry of the inline player, recorded in play, updated in onScroll, and passed to
	 * VideoHelper for relayout and for forwardDetail.
	 */
	private int mWidth; // 视频播放宽度
	private int mHeight; // 视频播放高度
	private int mXPosition; // 视频X 坐标
	private int mYPosition; // 视频Y 坐标 
	int statusBarHeight;// 状态栏高度
	/**
	 * Read lazily from the host activity's getHight in onScroll and subtracted from the feed
	 * view's screen y, together with statusBarHeight.
	 */
	int topHeight; // 状态栏高度加顶部标题高度
	private UserPersonalInfo userPersonalInfo ;
	public static final String PREFERENCE_ISLOADED_FROM_SERVER = "LOAD_FROM_SERVER_PREFERENCE";
	public static final String KEY_TIMELINE_MODE = "key_timeline_mode";
	public static final String KEY_TIMELINE_LIST = "key_timeline_list";
	public static final String KEY_INITLOAD_STATUS = "initLoadStatus";
	public static final int KEY_INITLOAD_STATUS_PULL = 0;
	public static final int KEY_INITLOAD_STATUS_ALL = 1;
	public static final String KEY_ISLOADDATA = "isLoadData";

	private RelativeLayout tempate_mine_smiled_lay;
	private TextView tempate_mine_lv;
	private TextView icon_name;
	private TextView tempate_mine_currency;
	private TextView tempate_mine_like;
	private ImageView tempate_mine_smile;
	private ImageView tempate_mine_share;
	private CircleButton tempate_mine_mine;
	private CircularImage icon;
	private CircleProgressBar bar;
	private CircleProgressBar bar2;
	private ImageView tempate_mine_changduhao;
	private int music;
	private SoundPool sp;
	private int screenWidth;
	List<String> tempate_mine_mine_list = new ArrayList<>();
	/**
	 * Set when a load more starts from onScrollStateChanged and cleared in onPostExecute or by
	 * local hot-reader paging. It stops a second load more from starting while one is running.
	 */
	private boolean isLoadingMore;

	/**
	 * Builds the views, reads the channel model from the arguments, shows the cached list through
	 * initLocalFile, and then starts the first network load. The cache read must come before
	 * pullrefresh because it restores mSubTime, whose newest time the refresh sends.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "add channelFragment");
		RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.fragment_channel, null);
		userPersonalInfo = new UserPersonalInfo() ;
		mRefreshListView = (XListView) contentView.findViewById(R.id.fragment_homepage_maincontains_refreshlistview);
		mRefreshListView.setXListViewListener(this);
		mRefreshListView.setOnScrollListener(this);
		// Load more stays off until success decides whether this channel and its data size allow
		// it.
		mRefreshListView.setPullLoadEnable(false);
		netFailedLayout = (LinearLayout) contentView.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) contentView.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) contentView.findViewById(R.id.discover_net_error_flush_text);
		// 网络状态提示图
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		progressBar = (CircularProgress) contentView.findViewById(R.id.channel_page_progressbar);
		loadInfoTv = (TextView) contentView.findViewById(R.id.channel_page_loadinfo);
		tempate_mine_smiled_lay = (RelativeLayout) contentView.findViewById(R.id.tempate_mine_smiled_lay);
		// 新内容数量提示
		mPopMessage = (TextView) contentView.findViewById(R.id.fragment_channel_pop_tips);

		mHotReaderContainer = (LinearLayout) contentView.findViewById(R.id.fragment_hot_reader_tag_container);
		hotTag1 = (ImageView) contentView.findViewById(R.id.hot_reader_tag_1_iv);
		hotTag24 = (ImageView) contentView.findViewById(R.id.hot_reader_tag_24_iv);
		// The last hot-reader tag chosen is kept on the application object, so reopening the
		// channel shows the same tag.
		currHotTag = VivaApplication.getInstance().mHotReaderTag;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTempTagModel = (Subscription) bundle.getSerializable(KEY_TAGMODEL);
		}
		// The video container and the window are only needed for channels with a model.
		// getstatusBarHeight reads mWindow, so the window must be set first.
		if(null!=mTempTagModel){
			mVideoLayout = (LinearLayout)contentView.findViewById(R.id.channel_layout_video);
			 // Channels of type 4 get a transparent 10 dp gap between rows instead of the default
			 // divider.
			 if(mTempTagModel.getType() == 4){
				 int divider=(int) AndroidUtil.dip2px(getActivity(), 10);
            	 mRefreshListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
            	 mRefreshListView.setDividerHeight(divider);
             }
			 mWindow = getActivity().getWindow();
			 statusBarHeight = getstatusBarHeight();
		}
		
		// Channel -2 never shows the footer; in onLoadMore it opens TabHome instead of paging.
		if (mTempTagModel != null && mTempTagModel.getId() == -2) {
			mRefreshListView.setShowFooter(false);
		}

		//设置热读榜切换标签情况
		if (mTempTagModel != null && mTempTagModel.getId() == -5) {
			// Only the hot-reader channel (-5) shows the 1h/24h tag bar. If the remembered tag is
			// 2, the images are swapped after a 100 ms post so that 24h appears focused and 1h
			// uses its day or night normal image.
			mHotReaderContainer.setVisibility(View.VISIBLE);
			if(currHotTag == 2){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						hotTag24.setImageResource(R.drawable.hot_reader_24_focused);
						if (VivaApplication.config.isNightMode()) {
							hotTag1.setImageResource(R.drawable.hot_reader_1_nomal_night);
						} else {
							hotTag1.setImageResource(R.drawable.hot_reader_1_nomal_day);
						}
					}
				}, 100);
			}
			hotTag1.setOnClickListener(new HotTagClickListener());
			hotTag24.setOnClickListener(new HotTagClickListener());
		} else {
			mHotReaderContainer.setVisibility(View.GONE);
		}
		// 初始化本地文件显示
		if (mTempTagModel != null) {
			// initLocalFileSetShow also creates the adapter (from the cache or empty), so later
			// appendData calls from the network merge always have a target.
			initLocalFile();
		}

		// Created on the main thread so setBlockList can post to it. VISIABLE shows the count in
		// arg1 (for example 3 gives the formatted count text, 0 gives the no-new-content text),
		// and TIP_GONE, sent 2500 ms later, hides it.
		mPopTipHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_VISIABLE_POP_TIP) {
					if (mPopMessage != null && getActivity() != null) {
						mPopMessage.setVisibility(View.VISIBLE);
						int num = msg.arg1;
						String message = num > 0 ? String.format(getActivity().getResources().getString(R.string.channel_tip_count_text), num) : getActivity()
								.getResources().getString(R.string.channel_tip_none_text);
						mPopMessage.setText(message);
					}
				} else if (msg.what == MESSAGE_TIP_GONE) {
					if (mPopMessage != null) {
						mPopMessage.setVisibility(View.GONE);
					}
				}
				super.handleMessage(msg);
			}
		};

		// Without arguments the fragment loads with a pull refresh. If KEY_INITLOAD_STATUS is set
		// to anything but 0, it goes through the throttled loadData instead.
		boolean isLoadData = true;
		if (bundle != null) {
			isLoadData = bundle.getBoolean(KEY_ISLOADDATA, true);
		}
		if (isLoadData) {
			int loadStatus = KEY_INITLOAD_STATUS_PULL;
			if (bundle != null) {
				loadStatus = bundle.getInt(KEY_INITLOAD_STATUS, 0);
			}
			/* 当状态为拉取数据模式时进行下拉刷新，否则进行数据加载 */
			if (loadStatus == KEY_INITLOAD_STATUS_PULL) {
				pullrefresh();
			} else {
				loadData();
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
        
		// Registered on the host activity, so onDetach has to unregister it while getActivity is
		// still non-null.
		IntentFilter filter = new IntentFilter();  
		filter.addAction("CURRENCY_EXPERENCE");  
		filter.addAction("user_header_is_changed");  
		currencyBroadCast = new CurrencyBroadCast();
		getActivity().registerReceiver(currencyBroadCast, filter);
		return contentView;
	}

	/**
	 * Fetches the user's level, currency, experience and counts for the personal header. The
	 * callback fills userPersonalInfo and posts resetUserInfo to the main looper, because the
	 * views may only be touched there.
	 */
	public void getExpGold(){
		   
        String url5=HttpHelper.URL_USERPERSONALINFO + HttpReq.buildPublicParams(getActivity(), null, false);
        VivaHttpRequest request = new VivaHttpRequest(url5, VivaHttpRequest.GET);
        	request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
    			@Override
    			public void OnHttpCallback(VivaHttpResponse pResponse) {
    				switch (pResponse.getResponseCode()) {
    				case 200:
    					String pRespones = new String(pResponse.getBytes());
    					if (!TextUtils.isEmpty(pRespones)) {
    						try {
    							JSONObject root = new JSONObject(pRespones);
    							// Only code "0" is accepted. A missing field throws JSONException,
    							// which skips the UI refresh and leaves only the fields read
    							// before it updated.
    							if ("0".equals(root.getString("code"))) {
    								JSONObject reward = root.getJSONObject("data");
    								userPersonalInfo.setUid(reward.getInt("uid"));
    								userPersonalInfo.setHeadIcon(reward.getString("headIcon"));
    								userPersonalInfo.setTitle(reward.getString("title"));
    								userPersonalInfo.setLvl(reward.getInt("lvl"));
    								userPersonalInfo.setCurrency(reward.getInt("currency"));
    								userPersonalInfo.setExp(reward.getInt("exp"));
    								userPersonalInfo.setStatus(reward.getInt("status"));
    								userPersonalInfo.setFriendsCount(reward.getInt("friendsCount"));
    								userPersonalInfo.setFansCount(reward.getInt("fansCount"));
    								userPersonalInfo.setCommentCount(reward.getInt("commentCount"));
    								userPersonalInfo.setLikeCount(reward.getInt("likeCount"));
    								userPersonalInfo.setIsSignin(reward.getInt("isSignin"));
    								userPersonalInfo.setTagName(reward.getString("tagName"));
    								userPersonalInfo.setFeedShareUrl(reward.getString("feedShareUrl"));
    								new Handler(Looper.getMainLooper()).post(new Runnable() {

										@Override
										public void run() {
											resetUserInfo();
											
										}
    									
    								});
    								
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    					break;
    				default:
    					break;
    				}
    			}
    		});
    		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
    }
	
	/**
	 * Cache key for this channel. For example, id 12 and type 3 give "topicinfo_12_3", and the
	 * cursors are stored under "topicinfo_12_3_subTime".
	 */
	private String getCacheFileId(Subscription mTempTagModel) {
		return "topicinfo_" + mTempTagModel.getId() + "_" + mTempTagModel.getType();
	}

	/**
	 * Merges one server response into mShowData and the adapter. A status-0 response outside load
	 * more clears both first. Topic 30004 is rebuilt whole and handed to resetData. Every other
	 * topic goes through setBlockList and then has its header, comic, ad and banner blocks
	 * inserted in that order, so the banner, added last at index 0, ends up first.
	 */
	private void setShowData(TopicInfo topic, boolean isReturnLocalData, String filename, boolean isLoadMore) {
		if (topic.getStatus() == 0 && !isLoadMore) {
			mShowData.clear();
			if (mAdapter != null) {
				mAdapter.clearData();
				mAdapter.notifyDataSetChanged();
			}
		}
		timestamp = topic.getTimestamp();
		// For this topic id, the list is rebuilt directly: banner, then blocks on a full response,
		// or blocks appended when a status-1 response arrives during load more.
		if (topic.getId() == 30004) {
			if (null != topic && null != topic.getBannerBlock() && topic.getStatus() == 0 && !isLoadMore) {
				if (null != topic.getBannerBlock().getTopicItems() && topic.getBannerBlock().getTopicItems().size() > 0) {
					mShowData.add(0, topic.getBannerBlock());
				}
			}
			if (null != topic && null != topic.getTopicBlockList() && topic.getStatus() == 0 && !isLoadMore) {
				if (topic.getTopicBlockList().size() > 0) {
					ArrayList<TopicBlock> topicBlockList = topic.getTopicBlockList();
					if (!topicBlockList.isEmpty()) {
						mShowData.addAll(topicBlockList);
					}
				}
			}
			if (null != topic && null != topic.getTopicBlockList() && topic.getStatus() == 1 && isLoadMore) {
				if (topic.getTopicBlockList().size() > 0) {
					ArrayList<TopicBlock> topicBlockList = topic.getTopicBlockList();
					if (!topicBlockList.isEmpty()) {
						mShowData.addAll(topicBlockList);
					}
				}
			}
			// The first comic block goes to index 1, right after the banner added above. Channels
			// 3 and 48 skip it.
			if (null != topic && null != topic.getComicData() && topic.getComicData().size() > 0 && topic.getStatus() == 0 && !isLoadMore) {
				if(mTempTagModel.getId() != 3 && mTempTagModel.getId() != 48){
					TopicBlock topicBlock = topic.getComicData().get(0);
					mShowData.add(1, topicBlock);
				}
			}
			mAdapter.resetData(mShowData);
			mAdapter.notifyDataSetChanged();
		} else {
			// Adds, prepends or replaces blocks according to the status; only after that are the
			// extra blocks below placed relative to the result.
			setBlockList(topic.getTopicBlockList(), topic.getStatus(), isLoadMore);
			// On a full response, the first header block goes to the top of mShowData while the
			// adapter receives the header list at index 0.
			if (null != topic && null != topic.getHeaderList() && topic.getHeaderList().size() > 0 && topic.getStatus() == 0 && !isLoadMore) {
				TopicBlock item = topic.getHeaderList().get(0);
				mShowData.add(0, item);
				mAdapter.appendData(topic.getHeaderList(), 0);
				mAdapter.notifyDataSetChanged();
			}
			// Comic data on any non-load-more response is put at the very top; the branches below
			// only run when there is none.
			if (null != topic && null != topic.getComicData() && topic.getComicData().size() > 0 && !isLoadMore) {
				TopicBlock item = topic.getComicData().get(0);
				mShowData.add(0, item);
				mAdapter.appendData(topic.getComicData(), 0);
				mAdapter.notifyDataSetChanged();
			} else if (topic.getStatus() == 1 && (mTempTagModel.getId() == 48 || mTempTagModel.getId() == 144)) {
				// 将已有的漫画块移到列表头部
				for (int i = 0; i < mShowData.size(); i++) {
					TopicBlock mTopicBlock1 = mShowData.get(i);
					// On a status-1 response, the first block with template 20002 or 20003 is
					// moved forward. It goes to index 1 if the banner has items or index 0 already
					// holds a template-101 block, and to index 0 otherwise; the adapter receives
					// the new comic data at the same index.
					if (mTopicBlock1.getTemplate() == 20002 || mTopicBlock1.getTemplate() == 20003) {
						if (topic.getBannerBlock().getTopicItems().size() > 0) {
							mShowData.add(1, mShowData.remove(i));
							mAdapter.appendData(topic.getComicData(), 1);
						} else {
							if (mShowData.get(0).getTemplate() == 101) {
								mAdapter.appendData(topic.getComicData(), 1);									
								mShowData.add(1, mShowData.remove(i));
							} else {
								mAdapter.appendData(topic.getComicData(), 0);
								mShowData.add(0, mShowData.remove(i));
							}

						}

						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (topic.getStatus() == 1) {
				for (int i = 0; i < mShowData.size(); i++) {
					TopicBlock mTopicBlock1 = mShowData.get(i);
					if (mTopicBlock1.getTemplate() == 20005) {
						if (topic.getBannerBlock().getTopicItems().size() > 0) {
							mShowData.add(1, mShowData.remove(i));
							mAdapter.appendData(topic.getComicData(), 1);
						} else {
							if (mShowData.get(0).getTemplate() == 101) {
								mAdapter.appendData(topic.getComicData(), 1);									
								mShowData.add(1, mShowData.remove(i));
							} else {
								mAdapter.appendData(topic.getComicData(), 0);
								mShowData.add(0, mShowData.remove(i));
							}
						}
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			// Ads are placed after the content merge, so their positions count the final content
			// blocks. On a full response the banner is inserted afterwards, which pushes a head ad
			// at index 0 down to index 1.
			addAdData(mTempTagModel, adDataList, isLoadMore, topic);
			// 把banner放到第一个位置，并插入轮播图广告
			if (null != topic && null != topic.getBannerBlock() && topic.getStatus() == 0 && !isLoadMore && null != topic.getBannerBlock().getTopicItems() && mTempTagModel.getId() != 143) {
				// An empty banner is given template 101. Later insert logic looks for a 101 block
				// at index 0, but this one is only shown if focus ads fill it.
				if (topic.getBannerBlock().getTopicItems().size() == 0) {
					topic.getBannerBlock().setTemplate(101);
				}
				ArrayList<TopicBlock> list = new ArrayList<TopicBlock>();
				// Channel 144 gets no focus ads in the banner.
				if (adDataList != null && adDataList.size() > 0 && mTempTagModel.getId() != 144) {
					for (int i = 0; i < adDataList.size(); i++) {
						AdData mAdData = adDataList.get(i);
						if (mAdData != null && mAdData.type.equals("T_FOCUS")) {
							TopicItem item = new TopicItem();
							item.setAdData(adDataList.get(i));
							item.setTemplate(101);
							// The ad position is 1-based and clamped to the end. With 2 banner
							// items, position 2 inserts at index 1, and position 5 appends at
							// index 2.
							int position = mAdData.position - 1;
							if (topic.getBannerBlock().getTopicItems().size() < position) {
								topic.getBannerBlock().getTopicItems().add(topic.getBannerBlock().getTopicItems().size(), item);
							} else {
								topic.getBannerBlock().getTopicItems().add(position, item);
							}
						}
					}
				}

				// The banner is shown only if it holds items after the ads are added, and it goes
				// to index 0 in both lists.
				if (topic.getBannerBlock().getTopicItems().size() > 0) {
					{
						list.add(topic.getBannerBlock());
						mAdapter.appendData(list, 0);
						mShowData.add(0, topic.getBannerBlock());
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		// The cache is only written while the current task is alive, so a task cancelled by the
		// refresh timeout does not overwrite the saved list.
		if (task != null && !task.isCancelled()) {
			writeTopicFile(filename, mShowData, timestamp, mSubTime);
		}
	}

	/**
	 * Inserts HEAD_NAME and BIZ_DIRECT ads from the model into the feed. It returns early for
	 * channels -3/13, -4/-1, -2, -4, 144, type 10, empty data or load more. A status-1 or null
	 * topic first strips the previously inserted ads; on status 0 the list was already cleared in
	 * setShowData.
	 */
	private synchronized void addAdData(Subscription mTempTagModel, ArrayList<AdData> model, boolean isLoadMoreFlag,TopicInfo topic) {
		if (mTempTagModel.getType() == 13
				&& mTempTagModel.getId() == -3 
				|| mTempTagModel.getType() == -1
				&& mTempTagModel.getId() == -4
				) {
			return;
		}
		if (model == null) {
			return;
		}
		if (mShowData.size() <= 0) {
			return;
		}
		if (isLoadMoreFlag) {
			return;
		}
		if (mTempTagModel.getId() == -2 || mTempTagModel.getId() == -4 || mTempTagModel.getType() == 10 || mTempTagModel.getId() == 144) {
			return;
		}
		if(topic == null){
			removeAdData(mShowData);
		}else{
			if (topic != null && topic.getStatus() == 1) {
				removeAdData(mShowData);
			}
		}
		{
			// Counts BIZ_DIRECT entries seen, placed or not, to cap feed ads at five.
			int bizDirectIndext = 0;
			for (int i = 0; i < model.size(); i++) {
				AdData mAdData = model.get(i);
				// A head ad becomes a one-item block with template 10002 and is tracked for later
				// removal.
				if (mAdData != null && mAdData.type.equals("HEAD_NAME")) {
					ArrayList<TopicBlock> list = new ArrayList<TopicBlock>();
					TopicBlock mTopicBlock = new TopicBlock();
					TopicItem mTopicItem = new TopicItem();
					mTopicItem.setAdData(mAdData);
					mTopicItem.setTemplate(10002);
					ArrayList<TopicItem> items = new ArrayList<TopicItem>();
					items.add(mTopicItem);
					mTopicBlock.setTopicItems(items);
					mTopicBlock.setTemplate(10002);
					list.add(mTopicBlock);
					adDataListRemove.add(mTopicBlock);
					// On status 1 it goes right after a banner with items or a leading
					// template-101 block, and at the top otherwise. On status 0 it goes to index
					// 0, and the banner inserted later sits above it. On a null topic, only the
					// leading 101 block is checked.
					if (topic != null && topic.getStatus() == 1) {
						if (topic.getBannerBlock().getTopicItems().size() > 0) {
							mAdapter.appendData(list, 1);
							mShowData.add(1, mTopicBlock);
						} else {
							if (mShowData.get(0).getTemplate() == 101) {
								mAdapter.appendData(list, 1);		
								mShowData.add(1, mTopicBlock);
							} else {
								mAdapter.appendData(list, 0);		
								mShowData.add(0, mTopicBlock);
							}
						}
					} else {
						if (topic != null && topic.getStatus() == 0) {
							mAdapter.appendData(list, 0);		
							mShowData.add(0, mTopicBlock);
						} else if (topic == null) {
							if (mShowData.get(0).getTemplate() == 101) {
								mAdapter.appendData(list, 1);		
								mShowData.add(1, mTopicBlock);
							} else {
								mAdapter.appendData(list, 0);		
								mShowData.add(0, mTopicBlock);
							}
						}

					}
					mAdapter.notifyDataSetChanged();

				} else if (mAdData != null && mAdData.type.equals("BIZ_DIRECT")) {
					// 信息流广告最多插入5条
					if (bizDirectIndext > 4) {
						// The sixth BIZ_DIRECT entry ends the whole method, so no later entry of
						// any type in the model is placed.
						return;
					}
					ArrayList<TopicBlock> list = new ArrayList<TopicBlock>();
					TopicBlock mTopicBlock = new TopicBlock();
					TopicItem mTopicItem = new TopicItem();
					mTopicItem.setAdData(mAdData);
					mTopicItem.setTemplate(10001);
					ArrayList<TopicItem> items = new ArrayList<TopicItem>();
					items.add(mTopicItem);
					mTopicBlock.setTopicItems(items);
					mTopicBlock.setTemplate(10001);
					list.add(mTopicBlock);
					adDataListRemove.add(mTopicBlock);

					// If the list is at least as long as the ad position, the ad is slotted in by
					// counting content blocks. If the list is exactly one short, the ad is
					// appended at the end. Otherwise it is not placed but still counts toward the
					// five.
					if (mShowData.size() >= mAdData.position) {
						addPositionData(mAdData, list, mTopicBlock, true);
					} else if (mShowData.size() == mAdData.position - 1) {
						addPositionData(mAdData, list, mTopicBlock, false);						
					}
					bizDirectIndext++;
				}
			}
		}
	}

	/**
	 * Finds the index for a feed ad by counting only content blocks; the listed banner, header,
	 * comic and ad templates are skipped. With isFlag true the ad takes the slot of the
	 * position-th content block, and with false it is appended once position minus 1 content
	 * blocks are found.
	 */
	private void addPositionData(AdData mAdData, ArrayList<TopicBlock> list, TopicBlock topicBlock, boolean isFlag) {
		int adIndext = 0;
		int size = mShowData.size();
		if(isFlag){
			
			for (int i = 0; i < size; i++) {
				TopicBlock islistTopicBlock = mShowData.get(i);
				// 头部类模板不计入广告位置
				if (islistTopicBlock.getTemplate() != 20001 && islistTopicBlock.getTemplate() != 20002 && islistTopicBlock.getTemplate() != 101 && islistTopicBlock.getTemplate() != 121 && islistTopicBlock.getTemplate() != 10002 && islistTopicBlock.getTemplate() != 20003 && islistTopicBlock.getTemplate() != 20005) {
					// Example: for [banner 101, A, B, C] and position 2, the count reaches 2 at B
					// (index 2), so the ad goes between A and B. If too few content blocks exist,
					// nothing is inserted.
					adIndext++;
				}
				if (adIndext == mAdData.position) {
					mAdapter.appendData(list, i);
					mShowData.add(i, topicBlock);
					mAdapter.notifyDataSetChanged();
					break;
				}  
			}
			
		}else {
			
			// The loop bound is the size taken before insertion, and it breaks right after
			// inserting, so one call adds at most one block.
			for (int i = 0; i < size; i++) {
				TopicBlock islistTopicBlock = mShowData.get(i);
				if (islistTopicBlock.getTemplate() != 20001 && islistTopicBlock.getTemplate() != 20002 && islistTopicBlock.getTemplate() != 101 && islistTopicBlock.getTemplate() != 121 && islistTopicBlock.getTemplate() != 10002 && islistTopicBlock.getTemplate() != 20003 && islistTopicBlock.getTemplate() != 20005) {
					adIndext++;
				}
				// Example: 3 content blocks and position 4 reach a count of 3 at the last block,
				// and the ad is appended after it.
				if (adIndext == mAdData.position - 1) {
					mAdapter.appendData(list, mShowData.size());	
					mShowData.add(mShowData.size(), topicBlock);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			
		}
		
	}

	/**
	 * Removes every tracked ad's items from the adapter and each tracked block from mShowData,
	 * matching by equals, and then empties the tracker so each ad is removed only once.
	 */
	private void removeAdData(ArrayList<TopicBlock> showData) {
		for (int i = 0; i < adDataListRemove.size(); i++) {
			TopicBlock mTopicBlock = adDataListRemove.get(i);
			if (mAdapter != null) {
				ArrayList<TopicItem> items = mTopicBlock.getTopicItems();
				if (items != null && !items.isEmpty()) {
					for (int j = 0; j < items.size(); j++) {
						mAdapter.removeTopicAdData(items.get(j));
					}
				}
			}
			mShowData.remove(mTopicBlock);
		}
		adDataListRemove.clear();
	}

	/** 读本地文件 **/
	public void initLocalFile() {
		// readTopicFile also restores timestamp and mSubTime as a side effect, so the pull refresh
		// that follows asks only for content newer than the cached list.
		mShowData = readTopicFile(getCacheFileId(mTempTagModel));
		initLocalFileSetShow();
	}

	/** 显示本地文件内容及进行适配 **/
	public void initLocalFileSetShow() {
		// Cached ad blocks (templates 10001 and 10002) are registered for removal so fresh ads can
		// replace them. success(true) then builds the adapter from the cache. With no cache, an
		// empty adapter is installed and load more is switched off.
		if (mShowData != null) {
			for (int i = 0; i < mShowData.size(); i++) {

				TopicBlock mTopicBlock1 = mShowData.get(i);
				if (mTopicBlock1.getTemplate() == 10001 || mTopicBlock1.getTemplate() == 10002) {
					adDataListRemove.add(mTopicBlock1);
				}
			}
			success(true);
		} else {
			if (getActivity() == null) {
				return;
			}			
			mShowData = new ArrayList<TopicBlock>();
			mAdapter = new TopicInfoListAdapter(getActivity(), this, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), true);
			mRefreshListView.setAdapter(mAdapter);
			mRefreshListView.setPullLoadEnable(false);
		}
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Serializes two blobs: the list blob holds the timestamp as a long followed by the block
	 * list, and the second holds the SubTime. readTopicFile reads them back in the same order. An
	 * IOException is only printed, and whatever bytes were written are still saved.
	 */
	private void writeTopicFile(String key, ArrayList<TopicBlock> topicInfolist, long timestamp, SubTime mSubTime) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		ByteArrayOutputStream byteArrayOutputStream1 = null;

		byteArrayOutputStream = new ByteArrayOutputStream();
		byteArrayOutputStream1 = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			ObjectOutputStream objectOutputStream1 = new ObjectOutputStream(byteArrayOutputStream1);
			// The long has to come before the list because readTopicFile reads readLong first.
			objectOutputStream.writeLong(timestamp);
			objectOutputStream.writeObject(topicInfolist);
			objectOutputStream.flush();
			objectOutputStream.close();
			objectOutputStream1.writeObject(mSubTime);
			objectOutputStream1.flush();
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both blobs are stored through FileUtil under the channel key; the cursors use the key
		// plus "_subTime".
		FileUtil.instance().saveXml(key, byteArrayOutputStream.toByteArray());// 保存topic列表
		FileUtil.instance().saveXml(key + "_subTime", byteArrayOutputStream1.toByteArray());// 保存时间戳
	}

	/**
	 * Returns the cached block list, or null when nothing is stored or deserialization fails. As a
	 * side effect it overwrites timestamp and, if the second blob exists, mSubTime.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<TopicBlock> readTopicFile(String key) {
		Log.d(TAG, "readTopicFile=" + key);
		byte[] datas = FileUtil.instance().getXml(key);// 获取topic列表
		byte[] datas1 = FileUtil.instance().getXml(key + "_subTime");// 获取时间戳
		// With no list blob, the cursor blob is not read either, and mSubTime stays at its fresh
		// default.
		if (datas == null) {
			return null;
		}
		ObjectInputStream objectinputstream;
		try {
			objectinputstream = new ObjectInputStream(new ByteArrayInputStream(datas));
			timestamp = objectinputstream.readLong();
			ArrayList<TopicBlock> topic = (ArrayList<TopicBlock>) objectinputstream.readObject();
			// The cursor blob is optional; without it the list still loads and mSubTime is left
			// unchanged.
			if (datas1 != null) {
				objectinputstream = new ObjectInputStream(new ByteArrayInputStream(datas1));
				mSubTime = (SubTime) objectinputstream.readObject();
				objectinputstream.close();
			}
			objectinputstream.close();
			return topic;
		} catch (IOException e) {
			Log.w(TAG, e.toString());
		} catch (ClassNotFoundException e) {
			Log.w(TAG, e.toString());
		}
		return null;
	}

	/**
	 * Pull refresh sends the newest cursor, so only newer content is requested; before any data
	 * has arrived the cursor is 0. It is passed as a first load, so getAdData still fetches ads.
	 */
	public void pullrefresh() {
		if (mTempTagModel != null) {
			load(false, 0, mSubTime.getNewtime(), false, true);
		}
	}

	/**
	 * Like pullrefresh, but always sends 0 as the newest time, which requests the latest page
	 * without a cursor.
	 */
	public void init() {
		load(false, 0, 0, false, true);
	}

	/**
	 * Reports whether real content is shown. A list whose second block has id 144 or template 138
	 * counts as empty. On a true result it also merges self-media subscriptions into the list as a
	 * side effect.
	 */
	public boolean isHasData(int subScriptionType) {
		if (mAdapter == null || mShowData == null || mShowData.size() == 0) {
			return false;
		}
		// The size check above guarantees an index 1 exists before it is read.
		if (mShowData != null && mShowData.size() > 1 && mShowData.get(1) != null
				&& (mShowData.get(1).getId() == 144 || mShowData.get(1).getTemplate() == 138)) {
			return false;
		}
		setZiMeiTiData();
		return true;
	}

	/**
	 * For channel 144, only when hosted by InterestPageFragmentActivity or SelfMediaActivity:
	 * blocks with template 151 are matched to the user's self-media subscriptions by item url
	 * equal to the subscription id. Unsubscribed ones lose their block, subscribed ones already
	 * shown are left alone, and subscribed ones not yet shown get a new block.
	 */
	private void setZiMeiTiData() {
		// 自媒体的订阅，需要根据第一页的数据的订阅情况，动态的添加订阅信息
		if (mTempTagModel.getId() == 144) {
			if (getActivity() != null && (getActivity() instanceof InterestPageFragmentActivity || getActivity() instanceof SelfMediaActivity)) {
				if (mShowData != null && mShowData.size() > 0) {
					// Example: subscription 7 subscribed and shown, 9 unsubscribed and shown, 12
					// subscribed and not shown. The block for 9 is removed, 7 is kept, and a new
					// block for 12 is inserted.
					ArrayList<Subscription> list = VivaApplication.getUser(getActivity()).getmSelfScriptions();
					ArrayList<Subscription> listNew = new ArrayList<>();
					ArrayList<Object> remove = new ArrayList<>();
					int removeIndex = 0;
					if (list != null && !list.isEmpty()) {
						listNew.addAll(list);
						// The returned list is emptied after copying, so the merge works from
						// listNew only.
						list.clear();
						for (TopicBlock topicBlock : mShowData) {
							// removeIndex records the first 151 block found; an index of 0 is
							// treated as not found and becomes 1 further down.
							if (topicBlock.getTemplate() == 151) {
								if (removeIndex == 0) {
									removeIndex = mShowData.indexOf(topicBlock);
								}
								ArrayList<TopicItem> items = topicBlock.getTopicItems();
								if (items != null) {
									for (TopicItem item : items) {
										String url = item.getUrl();
										for (Subscription subScript1 : listNew) {
											String id = String.valueOf(subScript1.getId());
											if (url.equals(id)) {
												if (!subScript1.isIssubscribed()) {
													remove.add(subScript1);
													remove.add(topicBlock);
												} else {
													remove.add(subScript1);
												}
											}
										}
									}
								}
							}
						}
						// The remove list mixes both types: subscriptions are dropped from
						// listNew, and blocks are removed from mShowData and from the adapter.
						for (Object subscript : remove) {
							if (subscript instanceof Subscription) {
								listNew.remove(subscript);
							} else if (subscript instanceof TopicBlock) {
								if (mShowData.contains(subscript)) {
									int index1 = mShowData.indexOf(subscript);
									mShowData.remove(index1);
								}
								mAdapter.removeSelfData((TopicBlock) subscript);
								mAdapter.notifyDataSetChanged();
							}

						}

						// The index is computed before the removals above, so new blocks land
						// where the first matched block used to be, or at 1.
						if (removeIndex == 0) {
							removeIndex = 1;
						}
						// Each new block is inserted at the same index, so the added blocks end up
						// in reverse of listNew's order.
						for (Subscription subScription : listNew) {

							if (subScription.isIssubscribed()) {
								ArrayList<TopicBlock> listmBlocks = new ArrayList<>();
								ArrayList<TopicItem> listItems = new ArrayList<>();
								TopicBlock block = new TopicBlock();
								TopicItem item = new TopicItem();
								item.setUrl(subScription.getId() + "");
								item.setAction(107);
								item.setTitle(subScription.getName());
								item.setImg(subScription.getLogo());
								item.setSubtitle(subScription.getDesc());
								item.setStypeid(10);
								item.setTemplate(151);
								listItems.add(item);
								block.setTemplate(151);
								block.setTopicItems(listItems);
								listmBlocks.add(block);
								// Action 107 and stype 10 set up the item built above to match the
								// 151 blocks the server sends.
								mShowData.add(removeIndex, block);
								mAdapter.appendData(listmBlocks, removeIndex);
								mAdapter.notifyDataSetChanged();
							}

						}
						remove.clear();
						listNew.clear();
					}
				}

			}
		}
	}

	/**
	 * For hot-reader load more, the next slice is paged out of totalHotReaderData locally with no
	 * request. Every other case starts an HttpTask, whose doInBackground expects the Subscription
	 * as its first parameter.
	 */
	private void load(boolean isPullLoading, long oldt, long newt, boolean isLoadmore, boolean isFirst) {
		if (mTempTagModel != null && mTempTagModel.getId() == -5 && isLoadmore) {
			// 热读榜本地分页，每次追加20条
			if(totalHotReaderData != null && hotReaderLastIndex < totalHotReaderData.size()){
				// Pages 20 blocks at a time, clamped to the total. With 60 blocks and lastIndex
				// 25, this shows 25 to 45, then 45 to 60; the call after that removes the footer.
				int minIndex = hotReaderLastIndex;
				hotReaderLastIndex += 20;
				hotReaderLastIndex = hotReaderLastIndex > totalHotReaderData.size() ? totalHotReaderData.size() : hotReaderLastIndex;
				List<TopicBlock> appendTopicBlocks = totalHotReaderData.subList(minIndex, hotReaderLastIndex);
				mAdapter.appendData(appendTopicBlocks, false);
				mShowData.addAll(appendTopicBlocks);
				mAdapter.notifyDataSetChanged();
			}else{
				// Nothing is left to page, so the footer is removed; the flag below is cleared in
				// both branches because no task will clear it.
				mRefreshListView.removeFooterView(mRefreshListView.mFooterView);
			}
			isLoadingMore = false;
		} else {
			// Replacing task means refreshR, onDetach and the cache-write check all act on the
			// newest task only.
			task = new HttpTask(mTempTagModel, isPullLoading, oldt, newt, isLoadmore, isFirst);
			AppUtil.startTask(task, mTempTagModel);
		}
	}

	/**
	 * Throttled full reload, with no cursor and ads fetched.
	 */
	public void loadData() {
		long now = System.currentTimeMillis();
		// mIsLoadAble starts false. The first call finds mLastLoadTime at 0, so both rules pass
		// and it loads.
		if((now - mLastLoadTime) > 15 * 1000 && !mIsLoadAble){
			mIsLoadAble = true;
		}
		// Once loads are allowed, calls must be at least 5 s apart. A call 3 s after the last one
		// only shows the overflow toast.
		if ((now - mLastLoadTime) >= 5 * 1000 && mIsLoadAble) {
			mLastLoadTime = now;
			load(false, 0, 0, false, true);
		} else {
			ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
		}
	}

	/**
	 * Decides footer and load-more state from the channel and data size, then, when isSuccess is
	 * true, replaces the adapter with a new one built over mShowData. With isSuccess false the
	 * existing adapter is kept and only notified.
	 */
	private void success(boolean isSuccess) {
		if (getActivity() != null) {
			// 当没有数据的时候，不展示底部加载更多的入口
			if (mShowData.isEmpty()) {
				// An empty list, the featured channel (-4/-1), a hot-reader list of 100 or more,
				// and channel 144 all turn load more off; any other case turns it on.
				mRefreshListView.setPullLoadEnable(false);
				mRefreshListView.setShowFooter(false);
			} else if (mTempTagModel.getId() == -4 && mTempTagModel.getType() == -1) {
				// 精选频道，只展示一页
				mRefreshListView.setPullLoadEnable(false);
				mRefreshListView.setShowFooter(false);
			} else if (mTempTagModel.getId() == -5 && mShowData.size() >= 100 || mTempTagModel.getId() == 144) {
				// 热读榜满100条或自媒体频道时不再加载更多
				mRefreshListView.setPullLoadEnable(false);
				mRefreshListView.setShowFooter(false);
			} else {
				mRefreshListView.setPullLoadEnable(true);
			}
			// A new adapter is built on each successful call, so setBlockList may replace the
			// mShowData reference without updating the old adapter.
			if (isSuccess) {
				// Type-10 channels pass false as the last adapter argument; all others pass true.
				if (mTempTagModel.getType() == 10) {
					mAdapter = new TopicInfoListAdapter(getActivity(), this, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), false);
				} else {
					// 记录自媒体各频道的未读更新数
					if (mTempTagModel.getId() == 144) {
						// Per block, the stored update count is compared with the server's.
						// Example: stored 10, server 13, unread 2. The difference is 3, so unread
						// becomes 5 and the stored count becomes 13.
						int loginId = Login.getLoginId(getActivity());
						for (TopicBlock topicBlock : mShowData) {
							// 根据updateCount来判断后面小红点是否展示
								int updateCount = SharedPreferencesUtil.getUpdateCount(getActivity(), String.valueOf(loginId), "" + topicBlock.getId());
								// A negative difference also changes the unread count; only a
								// difference of exactly 0 leaves it unchanged.
								int cou = topicBlock.getUpdateCount() - updateCount;
								int nocount = SharedPreferencesUtil.getChangDuHaoNotReadCount(getActivity(), String.valueOf(loginId), "" + topicBlock.getId());
								
								if(cou != 0){
									updateCount = nocount+cou;
									SharedPreferencesUtil.setChangDuHaoNotReadCount(getActivity(), String.valueOf(loginId),
											"" + topicBlock.getId(), updateCount);
									
								}
							
							SharedPreferencesUtil.setUpdateCount(getActivity(), String.valueOf(loginId), "" + topicBlock.getId(), topicBlock.getUpdateCount());
						}
					}
					// The adapter key is the channel's id and type, for example "12_3".
					mAdapter = new TopicInfoListAdapter(getActivity(), this, mShowData, mTempTagModel.getId() + "_" + mTempTagModel.getType(), true);
				}
				setUserInfoHeader();
				mRefreshListView.setAdapter(mAdapter);
				// Fewer than 20 rows also hides the footer, even for channels that allow load
				// more.
				if (mShowData.size() < 20) {
					mRefreshListView.setPullLoadEnable(false);// 页面数量小于20的时候，不展示底部的加载更多，避免用户一直处于转圈过程中
					mRefreshListView.setShowFooter(false);
				}
			} else {
				// On a partial update the header is still refreshed, so channel 143 requests its
				// personal data after every merge.
				setUserInfoHeader();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For channel 143 only: the header view is added once, while getExpGold runs on every call so
	 * the numbers stay current.
	 */
	private void setUserInfoHeader() {
		// 我的频道添加个人信息头部
		if (mTempTagModel.getId() == 143  &&  !isAddMyInfo) {
			// getMyInfo sets isAddMyInfo itself, so later calls skip this.
			mRefreshListView.addHeaderView(getMyInfo());
		}
		// 获取用户经验与金币信息
		if (mTempTagModel.getId() == 143 )  {
			getExpGold();
		}	
	}

	/**
	 * Applies the server's block list by channel and status. The featured channel is reassembled
	 * in tag order. The hot reader caches everything and shows only the first page. Other channels
	 * prepend or append de-duplicated blocks on status 1, or swap in the whole list on status 0. A
	 * null list changes nothing.
	 */
	private void setBlockList(ArrayList<TopicBlock> topicBlockList, int stype, boolean isLoadmore) {
		if (topicBlockList != null) {
			// 精选频道
			if (mTempTagModel != null && mTempTagModel.getId() == -4 && mTempTagModel.getType() == -1) {
				// setJingXuanDataList replaces mShowData and resets the adapter.
				setJingXuanDataList(topicBlockList);
			} 
			// 热读榜要实现本地分页功能，如果是网络加载数据，要拆分数据
			else if (mTempTagModel != null && mTempTagModel.getId() == -5 && !isLoadmore) {
				// The full list is kept for local paging. Clearing and refilling it means each
				// refresh restarts paging from the new data.
				if(totalHotReaderData == null){
					totalHotReaderData = new ArrayList<TopicBlock>();
				}else{
					totalHotReaderData.clear();
				}
				totalHotReaderData.addAll(topicBlockList);
				// Room is left for ads on the first page. Example: 40 blocks and 3 ads give 22
				// shown with lastIndex 22; without ads, 25.
				if(adDataList != null && adDataList.size() > 0){
					int remain = DEFAULT_HOT_READER_DATA_PER - adDataList.size();
					hotReaderLastIndex = topicBlockList.size() > remain ?  remain : topicBlockList.size();
				}else{
					hotReaderLastIndex = topicBlockList.size() > DEFAULT_HOT_READER_DATA_PER ? DEFAULT_HOT_READER_DATA_PER : topicBlockList.size();
				}
				mShowData.addAll(totalHotReaderData.subList(0, hotReaderLastIndex));
				mAdapter.appendData(totalHotReaderData.subList(0, hotReaderLastIndex), false);
			}
			else {
				// Status 1: new blocks whose item ids already appear in the list are dropped
				// first, so refreshes never duplicate an item.
				if (stype == STYPE_ADD_TOHEADER) {
					ArrayList<TopicBlock> ArrayList = removeSame(topicBlockList);// 去重判断
					// On load more the blocks go to the end, and the method returns without
					// showing the new-item tip.
					if (isLoadmore) {
						mAdapter.appendData(ArrayList, false);
						mShowData.addAll(ArrayList);
						mAdapter.notifyDataSetChanged();
						return;
					} else {
						// Otherwise they go to the top, after a leading template-101 block if
						// there is one.
						if (mShowData.size() > 0) {
							if (mShowData.get(0).getTemplate() == 101) {
								mAdapter.appendData(ArrayList, 1);
								mShowData.addAll(1, ArrayList);
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter.appendData(ArrayList, 0);
								mShowData.addAll(0, ArrayList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							mAdapter.appendData(ArrayList, 0);
							mShowData.addAll(0, ArrayList);
							mAdapter.notifyDataSetChanged();
						}
					}
					// The tip shows how many blocks survived de-duplication, including 0, and is
					// hidden 2.5 s later; channel -2 never shows it.
					if (mPopTipHandler != null && ArrayList != null && mTempTagModel.getId() != -2) {
						Message msg = new Message();
						msg.arg1 = ArrayList.size();
						msg.what = MESSAGE_VISIABLE_POP_TIP;
						mPopTipHandler.sendMessage(msg);
						mPopTipHandler.sendEmptyMessageDelayed(MESSAGE_TIP_GONE, 2500);
					}
				} else if (stype == STYPE_REPLACEALL && !isLoadmore) {
					// Status 0 swaps the reference without touching the adapter. onPostExecute
					// then calls success with isSuccess true for full responses, which rebuilds
					// the adapter over the new list. A status-0 response during load more changes
					// nothing here.
					mShowData = topicBlockList;
				}
			}
		}
	}

	// 精选频道按标签顺序组装数据
	private void setJingXuanDataList(ArrayList<TopicBlock> topicBlockList) {
		// Order of the result: block -4 first, then one block per tag of the host's tag list
		// (skipping -5 and -4, and skipping blocks without items), then block -6 last. Blocks not
		// matched by any of these are dropped.
		ArrayList<TopicBlock> list = new ArrayList<>();
		TopicBlock topicBlock = checkServerDataWithId(topicBlockList, -4);
		if (topicBlock != null) {
			list.add(topicBlock);
		}
		 // Outside InterestPageFragmentActivity only blocks -4 and -6 can appear, because the tag
		 // list comes from that activity.
		 if (getActivity() instanceof InterestPageFragmentActivity) {
			ArrayList<Subscription> tagModel = ((InterestPageFragmentActivity) getActivity()).mTagModeList;
			if (tagModel != null && tagModel.size() > 0) {
				for (Subscription sub : tagModel) {
					if (sub.getId() == -5) {
						continue;
					}
					if (sub.getId() == -4) {
						continue;
					}
					TopicBlock subBlock = checkServerDataWithId(topicBlockList, sub.getId());
					if (subBlock != null && subBlock.getTopicItems().size() > 0) {
						list.add(subBlock);
					}
				}
			}

			}
		// Block -6 is only added when it has items, unlike block -4, which is added whenever its
		// item list is non-null.
		TopicBlock topicBlock1 = checkServerDataWithId(topicBlockList, -6);
		if (topicBlock1 != null && topicBlock1.getTopicItems().size() > 0) {
			list.add(topicBlock1);
		}
		// Both the fragment list and the adapter get the rebuilt list.
		mShowData = list;
		if (mAdapter != null) {
			mAdapter.resetData(list);
		}
	}

	/**
	 * Returns the first block with the given id whose item list is non-null, or null.
	 */
	private TopicBlock checkServerDataWithId(ArrayList<TopicBlock> topicBlockList, int id) {
		for (TopicBlock block : topicBlockList) {
			if (block != null && block.getTopicItems() != null && block.getId() == id) {
				return block;
			}
		}
		return null;
	}

	/**
	 * 去重判断
	 */
	private ArrayList<TopicBlock> removeSame(ArrayList<TopicBlock> topicBlockList) {
		// Mutates and returns the incoming list, dropping every block that shares a nonzero item
		// id with any block already shown. Example: shown ids {5, 8} and an incoming block with
		// {8, 9} drops the block; items with id 0 never count as duplicates.
		Iterator<TopicBlock> itera = topicBlockList.iterator();
		if (null != mShowData && mShowData.size() > 0) {
			while (itera.hasNext()) {
				TopicBlock block = itera.next();
				boolean isHave = false;
				// The labelled breaks stop scanning as soon as one matching item is found.
				to: for (int i = 0; i < mShowData.size(); i++) {
					TopicBlock have = mShowData.get(i);
					boolean needRemove = false;
					tt: for (TopicItem item : have.getTopicItems()) {
						if (item.getId() != 0) {
							for (TopicItem item1 : block.getTopicItems()) {
								if (item.getId() != 0 && item.getId() == item1.getId()) {
									isHave = true;
									needRemove = true;
									break tt;
								}
							}
						}
					}
					if (needRemove) {
						break to;
					}
				}
				// Removal goes through the iterator because the list is being traversed.
				if (isHave) {
					itera.remove();
					block = null;
				}
			}
		}
		return topicBlockList;
	}

	/**
	 * Only toasts when offline and something is already on screen; an empty screen is handled in
	 * onPostExecute by showing the error layout.
	 */
	private void failt() {
		// Called 800 ms after a failed task, so the toast follows the end of the refresh
		// animation.
		if (!NetworkUtil.isNetConnected(getActivity())) {
			if (mShowData != null  && mShowData.size() > 0) {
				ToastUtils.instance().showTextToast(getActivity(),R.string.network_disable);
			} 
		}
	}

	public void onRefresh(XListView view) {
		hotReaderLastIndex = 0;
		// 当快速下拉刷新，原有逻辑hander会多次执行任务
		if (mIsRefersh) {
			// Starts at most one refresh task at a time. The cursor is the newest time, and
			// isFirst is false, so getAdData skips ads when that cursor is still 0.
			mIsRefersh = false;
			task = new HttpTask(mTempTagModel, true, 0, mSubTime.getNewtime(), false, false);
			AppUtil.startTask(task, mTempTagModel);
			// Timeout: if no result arrives in 60 s, refreshR stops the animation and cancels the
			// task; onPostExecute removes this callback on success.
			mHandler.postDelayed(refreshR, 60 * 1000);
		}

		// The ping back is sent on every pull, even when no task was started.
		PingBackBean PingBackBean = new PingBackBean("011070008", "", "01107", "01107");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("tagid", String.valueOf(mTempTagModel.getId()));
		extra.setMap("e44", mTempTagModel.getName());
		PingBackBean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(PingBackBean, getActivity());
	}

	public void onLoadMore(XListView view) {
		if (mTempTagModel != null) {
			// No paging happens here; scrolling to the end triggers it in onScrollStateChanged.
			// Channel -2 instead opens TabHome.
			if(mTempTagModel.getId() == -2){
				TabHome.invoke(getActivity(), false,null, 3, -1);
			}
			// The tag id is reported as "id_type", for example "12_3".
			PingBackBean PingBackBean = new PingBackBean("011070009", "", "01107", "01107");
			PingBackExtra extra = new PingBackExtra();
			extra.setMap("tagid", String.valueOf(mTempTagModel.getId() + "_" + mTempTagModel.getType()));
			PingBackBean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(PingBackBean, getActivity());
		}
	}

	/**
	 * Refresh timeout: re-enables pull refresh and cancels the running task. With task cancelled,
	 * setShowData and onPostExecute skip the cache write for it.
	 */
	private Runnable refreshR = new Runnable() {
		public void run() {
			mRefreshListView.stopRefresh();
			mIsRefersh = true;
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
		}
	};

	/**
	 * Releases everything tied to the fragment: the task, the timeout, the hot-tag timer, the
	 * sound pool, the banner timer, the ads, the receiver and the player. The receiver is
	 * unregistered before super.onDetach while the activity is still reachable.
	 */
	@Override
	public void onDetach() {
		// Cancelling keeps a late result from touching views after detach.
		if (task != null) {
			task.cancel(true);
		}
		mHandler.removeCallbacks(refreshR);
		if (hotTagTimer != null) {
			hotTagTimer.cancel();
			hotTagTimer = null;
		}
		if (sp != null) {
			sp.release();
			sp = null;
		}
		if (mAdapter != null) {
			mAdapter.cancelBannerTimer();
		}
		if (adDataList != null) {
			adDataList.clear();
		}
		if(currencyBroadCast != null){
			getActivity().unregisterReceiver(currencyBroadCast);
		}
		// Tells the shared player instance that its view is going away.
		VivaPlayerInstance.onViewDestroy();
		super.onDetach();
	}

	/**
	 * Tracks the last visible row for load-more detection, stops the adapter's feed ad once it is
	 * off screen, and in video-capable hosts keeps the overlay player aligned with its feed row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 and 6 visible rows give lastVisibleItem 15.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		if (mAdapter != null && mAdapter.getAdFeedView() != null) {
			if (!mAdapter.getAdFeedView().isShown()) {
				mAdapter.getAdFeedView().stop();
				mAdapter.destoryFeedView();
			}
		}
		// Only these three host activities carry the overlay player; other hosts skip the tracking
		// below.
		if ((getActivity() != null && getActivity() instanceof AudiovisualActivity) || getActivity() instanceof InterestPageFragmentActivity || getActivity() instanceof InterestActivity) {
			// Tracking stops while nothing plays or while the feed video is full screen in
			// landscape.
			if (mCurrentPosition == -1 || VideoHelper.isFeedFullScreen) {
				return;
			}
			if (mVivaPlayerFeedView == null) {
				return;
			}

			int[] location = new int[2];
			mVivaPlayerFeedView.getLocationOnScreen(location); // 获取控件坐标[x,y]
			// A 0 result means the window had no frame yet when onCreateView ran, so it is read
			// again here.
			if (statusBarHeight == 0) {
				statusBarHeight = getstatusBarHeight();
			}
			if(topHeight == 0){
				if(getActivity() instanceof AudiovisualActivity){
					topHeight =((AudiovisualActivity) getActivity()).getHight();
				}else{
					if(getActivity() instanceof InterestPageFragmentActivity){
						topHeight = ((InterestPageFragmentActivity) getActivity()).getHight();
					}else{
						if(getActivity() instanceof InterestActivity){
							topHeight = ((InterestActivity) getActivity()).getHight();
						}
					}
				}
			}
			// The overlay sits in a layout under the status bar and title, so screen y is
			// converted. Example: feed view at 900, status bar 60, title 150 gives 690.
			mYPosition = location[1] - statusBarHeight - topHeight;
			reLayoutPlayerView(mWidth, mHeight, mYPosition, mXPosition);
			// The player closes as soon as its row is outside the visible range.
			if (mTempTagModel.getId() != 143) {
				if (mCurrentPosition < firstVisibleItem || mCurrentPosition > lastVisibleItem) {
					closePlayer();
				}
			} else {
				// Channel 143 compares both bounds one lower, matching the personal header view
				// added to that list.
				if (mCurrentPosition < firstVisibleItem - 1 || mCurrentPosition > lastVisibleItem - 1) {
					closePlayer();
				}
			}
		}
	}

	/**
	 * Starts load more when scrolling stops at the last row, except for channels -2 and -4. A full
	 * hot-reader list (100 or more) and channel 144 lose the footer instead.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((mTempTagModel != null) && mTempTagModel.getId() != -2 && mTempTagModel.getId() != -4) {
			if (mTempTagModel.getId() == -5 && mShowData.size() >= 100 || mTempTagModel.getId() == 144) {
				mRefreshListView.removeFooterView(mRefreshListView.mFooterView);
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem >= mAdapter.getCount() - 1 && mAdapter != null) {
				// isLoadingMore blocks a second load until onPostExecute, or local paging, clears
				// it.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					// The player is closed before paging because onPostExecute will rebuild the
					// rows.
					if (!isLoadingMore) {
						if ((getActivity() != null && getActivity() instanceof AudiovisualActivity) || getActivity() instanceof InterestPageFragmentActivity || getActivity() instanceof InterestActivity) {
							closePlayer();
						}
						if (mRefreshListView.mFooterView != null) {
							TextView dataLoading = (TextView) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_text);
							dataLoading.setText(R.string.dataloading);
							CircularProgress progress = (CircularProgress) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
							progress.setVisibility(View.VISIBLE);
							mRefreshListView.mFooterView.invalidate();
						}
						// Set before load so local hot-reader paging, which clears it
						// synchronously, leaves it false.
						isLoadingMore = true;
						// Uses the oldest cursor so the server returns older content; isFirst is
						// false, and getAdData skips ads on load more anyway.
						load(false, mSubTime.getOldtime(), 0, true, false);
					}
				}
			}
		}
	}

	/**
	 * Re-enables pull refresh, restarts the banner only if this channel is the selected tab, and
	 * resumes the shared player.
	 */
	public void onResume() {
		super.onResume();
		mIsRefersh = true;
		// isCurrentShow keeps hidden channels in a pager from running their banner.
		if (mAdapter != null && isCurrentShow()) {
			mAdapter.startBanner();
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		VideoHelper.isADFullScreen = false;
		VivaPlayerInstance.onViewResume();
		// For channel 163, the mobile-data warning is shown once, and only while the application
		// flag is still set; it clears the flag.
		if(VivaApplication.config.isFeedLive4GShow && mTempTagModel.getId() == 163){
			if(NetHelper.getNetType(getActivity()).equals("mobile")){
				VivaApplication.config.isFeedLive4GShow = false;
				ToastUtils.instance().showTextToast(getActivity(), "正在使用移动数据网络");
			}
		}
	} 

	/**
	 * Stops the banner, pauses the player, and stops the feed ad video.
	 */
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.stopBanner();
		}
		VivaPlayerInstance.onViewPause();
		stopVideo();
	}

	/**
	 * A feed ad that is full screen keeps playing; otherwise it is stopped and its view destroyed.
	 */
	public void stopVideo() {
		if (mAdapter != null && mAdapter.getAdFeedView() != null && (!VideoHelper.isADFullScreen)) {
			mAdapter.getAdFeedView().stop();
			mAdapter.destoryFeedView();
		}
	}

	/**
	 * 当第一次加载数据或者下拉刷新数据的时候调用
	 * <p>
	 * 如果不是首次加载且最新时间为0，则不加载
	 * 
	 * @param localTopic
	 */
	private void getAdData(boolean isLoadmore, boolean isFirst, Subscription mSubscription, viva.reader.network.Result<TopicInfo> localTopic) {
		// Runs on the task's background thread before the response is checked. Load more never
		// fetches ads. A refresh whose newest cursor is still 0 and is not a first load is skipped
		// too.
		if (!isLoadmore) {
			if (mSubTime.getNewtime() == 0 && !isFirst) {
				return;
			}
			List<AdData> focuses = null;
			// Focus ads are only requested for status-0 responses, the only ones for which
			// setShowData rebuilds the banner.
			if (localTopic != null && localTopic.getData() != null && localTopic.getData().getStatus() == 0 ) {
				focuses = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), mSubscription.getType() + "." + mSubscription.getId(), "T_FOCUS");
			}
		
			List<AdData> headNames = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), mSubscription.getType() + "." + mSubscription.getId(), "HEAD_NAME");
			List<AdData> bizDirect = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), mSubscription.getType() + "." + mSubscription.getId(), "BIZ_DIRECT");

			// If all three lookups return null, adDataList keeps the ads from the previous load.
			if (focuses != null || bizDirect != null 
			|| headNames != null
					) {
				final ArrayList<AdData> newAdDataList = new ArrayList<AdData>();
				if (focuses != null) { // 轮播图获取
					newAdDataList.addAll(focuses);
				}
				if(headNames != null){ // 头部名字获取
					newAdDataList.addAll(headNames);
				}
				if (bizDirect != null) { // 信息流获取
					newAdDataList.addAll(bizDirect);
				}
				// The list is assigned on the main thread. It is posted before doInBackground
				// returns, so it is queued ahead of onPostExecute, which reads it through
				// addAdData.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adDataList = newAdDataList;
					}
				});
			}
		}
	}

	private void saveLoadPreference(int type, int id) {
		SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCE_ISLOADED_FROM_SERVER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
		// Marks the channel as loaded from the server under the key "type_id", for example "3_12".
		editor.putBoolean(String.valueOf(type) + "_" + String.valueOf(id), true);
		editor.commit();
	}
	
	/**
	 * Called when the selected tab changes: starts the banner if this channel is now shown and
	 * stops it otherwise. The first time the hot-reader tab is shown, it also plays the tag-bar
	 * hint.
	 */
	public void onParentTagChanged() {
		if (mAdapter == null) {
			return;
		}
		// Nothing happens before an adapter exists, so the hint can still play on a later switch.
		if (isCurrentShow()) {
			mAdapter.startBanner();
			//再次进入热读榜页面的时候，执行热读榜页面的闪烁操作
			if(mTempTagModel != null && mTempTagModel.getId() == -5 && isFristResume){
				// The flag is cleared before the animation so the hint plays only once per
				// fragment.
				isFristResume = false;
				initHotTagAnim();
			}
		} else {
			mAdapter.stopBanner();
		}
	}

	/**
	 * False only when the host is InterestPageFragmentActivity with a selected tag whose type or
	 * id differs; every other host, or a missing model, counts as shown.
	 */
	public boolean isCurrentShow() {
		if (mTempTagModel != null && getActivity() instanceof InterestPageFragmentActivity) {
			Subscription currentTag = ((InterestPageFragmentActivity) getActivity()).getTagModel();
			if (currentTag != null) {
				return (currentTag.getType() == mTempTagModel.getType()) && (currentTag.getId() == mTempTagModel.getId());
			}
		}
		return true;
	}

	public interface OnChannelChangedListener {
		public void onChannelChanged(int id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	/**
	 * 热读榜页面标签变更之后，pingBack上传并重新加载数据
	 * @param tagType 热读榜页面标签ID
	 */
	private void reloadHotReadData(int tagType){
		// Saves the chosen tag on the application so onCreateView restores it, reports it with a
		// 1-hour or 24-hour label, and then pull-refreshes. doInBackground discards any response
		// whose type does not match currHotTag.
		PingBackBean mPingBackBean = new PingBackBean("011070012", "", "01107", "01107");
		PingBackExtra mIntentExtras = new PingBackExtra();
		if(mTempTagModel != null){
			if(tagType == 1){
				VivaApplication.getInstance().mHotReaderTag = 1;	//修改切换之后的标签ID
				mIntentExtras.setMap("e44","1小时");
			}else if(tagType == 2){
				VivaApplication.getInstance().mHotReaderTag = 2;
				mIntentExtras.setMap("e44","24小时");
			}
		}
		mPingBackBean.setJsonBeanExtra(mIntentExtras);
		PingBackUtil.JsonToString(mPingBackBean, getActivity());
		Log.i("PingBack", "011070012热读界面标签切换: " + mIntentExtras.getExtras().get("e44"));
		//重新加载页面数据
		pullrefresh();
	}
	
	/**
	 * Timer for the delayed fade of the hot-tag bar; it is replaced on each hint and cancelled in
	 * onDetach.
	 */
	private Timer hotTagTimer;
	/**
	 * 热读榜页面特有的标签按钮闪烁
	 */
	private void initHotTagAnim(){
		// A previous timer is cancelled, so repeated taps restart the 4 s delay instead of
		// stacking fades.
		if(hotTagTimer != null){
			hotTagTimer.cancel();
			hotTagTimer = null;
		}
		// A 1 ms animation from 0.3 to 1 with fill-after brings the bar to full opacity at once.
		AlphaAnimation anim = new AlphaAnimation(0.3f, 1f);
		anim.setDuration(1);
		anim.setFillAfter(true);
		mHotReaderContainer.startAnimation(anim);
		// The Timer runs on its own thread, so the fade to 0.3 over 500 ms is posted through
		// mHandler to the main thread.
		hotTagTimer = new Timer();
		hotTagTimer.schedule(new TimerTask() {	//延迟后将标签区域淡出
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
						anim.setDuration(500);
						anim.setFillAfter(true);
						mHotReaderContainer.startAnimation(anim);
					}
				});
			}
		}, DEFAULT_HOT_TAG_HINT_TIME);
	}
	
	/**
	 * Landscape sets the full-screen flag that makes onScroll stop repositioning the player and
	 * hides the system UI around the video; portrait clears the flag.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isFeedFullScreen = true;
			VideoHelper.hideSystemUi(getActivity(), mVideoLayout);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
		}

	}
	
  @Override
  public void onXScrolling(View view) {
    
  }
  // 跳转到文章详情页面
  public void forwardDetail(int stype, TopicItem item) {
	// The current player geometry is passed along so the detail page can continue from the
	// on-screen player.
	VideoHelper.forwardDetail(stype, mTempTagModel, item, getActivity(), mVideoLayout, mVivaPlayerView, mWindow, mWidth, mHeight, mYPosition, mXPosition);
	 
  }
  
  /**
   * Starts inline playback for a feed row. A tap on the row already playing only refreshes the
   * stored feed view. Any other row closes the current player, records the new geometry, and hands
   * the player view to VideoHelper.
   */
  public void play(VivaPlayerFeedView bottomFeedView,int position,int xPosition,int yPosition,int width,int height,VivaVideo item) {
		mVivaPlayerFeedView = bottomFeedView;
		// The feed view is stored before this check, so onScroll tracks the newest view for that
		// row.
		if(mCurrentPosition == position){
			return;
		} 
		// closePlayer resets mCurrentPosition, which is then set to the new row.
		closePlayer();
		mCurrentPosition = position;
		mWidth = width;
		mHeight = height;
		mXPosition = xPosition;
		mYPosition = yPosition;
		// One VivaPlayerView is created per fragment, on first play, and reused for later rows.
		if(mVideoLayout.getChildCount() == 0){
			mVivaPlayerView = new VivaPlayerView(getActivity());
			mVideoLayout.addView(mVivaPlayerView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mVideoLayout.setEnabled(false);
		}
		// Registered on the shared instance so the onViewResume, onViewPause and onViewDestroy
		// calls reach this view.
		VivaPlayerInstance.mCurrentPlayerView = mVivaPlayerView;
		VideoHelper.play(mYPosition,mXPosition,mWidth,mHeight,item,mVivaPlayerView,getActivity(),mVideoLayout,mWindow, mTempTagModel.getId());
  }
  
  public void closePlayer(){
	  // -1 makes onScroll stop tracking until play is called again.
	  mCurrentPosition = -1;
	  VideoHelper.closePlayer(getActivity(), mWindow, mVideoLayout, mVivaPlayerView);
  }
  /**
   * 使用视频列表的posion
   * */
  public int getmCurrentPosition() {
	  return mCurrentPosition;
  }
  
  /**
   * 使用视频列表的posion
   * */
  public void setmCurrentPosition(int mCurrentPosition) {
	  this.mCurrentPosition = mCurrentPosition;
  }
  
  /**
   * Returns the top of the window's visible frame, the status bar height; it returns 0 before the
   * first layout, which onScroll checks for.
   */
  private int getstatusBarHeight(){
	  Rect frame = new Rect();
	  mWindow.getDecorView().getWindowVisibleDisplayFrame(frame);
	  return frame.top;
  }
  
  private void reLayoutPlayerView(int width,int height,int top,int left) {
	VideoHelper.reLayoutPlayerView(width, height, top, left,mVideoLayout);
  }
  
  public void zoomIn() {
	if (mVivaPlayerView != null) {
		mVivaPlayerView.zoomIn();
	}
  }
  
  /**
   * Click handling for the error view and the personal header; the menu items are handled by the
   * CircleClickListener in getMyInfo.
   */
  @Override
  public void onClick(View v) {
	  switch (v.getId()) {
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			if (getActivity() != null) {
				if (NetworkUtil.isNetConnected(getActivity())) {
					// Retry: resets hot-reader paging, starts a pull task from the newest cursor,
					// and shows the loading spinner in place of the error layout.
					hotReaderLastIndex = 0;
					task = new HttpTask(mTempTagModel, true, 0, mSubTime.getNewtime(), false, false);
					AppUtil.startTask(task, mTempTagModel);
					netFailedLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setVisibility(View.VISIBLE);
					loadInfoTv.setText(R.string.homepage_loading);
				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
			}
			break;
		// The changduhao button only prompts for login when logged out; getMyInfo hides it.
		case R.id.tempate_mine_changduhao:
			if (!NetworkUtil.isNetConnected(getActivity())) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				return;
			}
			if (!VivaApplication.config.isLogin()) {
				UserLoginActivityNew.invoke(getActivity());
			}			
			break;
		// Opens the community page for the logged-in id without requiring login.
		case R.id.tempate_mine_icon:
			//点击首页头像的 ping back
			PingBackUtil.JsonToString(new PingBackBean("011070020", "", "01107", "01167"), getActivity());
			//免登录 查看用户数据
			Intent targetActivity = new Intent(getActivity(), TaCommunityActivity.class);
			targetActivity.putExtra("id",Login.getLoginId(VivaApplication.getAppContext()));
			getActivity().startActivity(targetActivity);
			break;	
		case R.id.tempate_mine_share:
			//分享的 ping back
			PingBackUtil.JsonToString(new PingBackBean("011070021", "", "01107", "01167"), getActivity());
			// The share url comes from getExpGold; until that answer arrives, a wait toast is
			// shown instead.
			if(StringUtil.isEmpty(userPersonalInfo.getFeedShareUrl())){
				ToastUtils.instance().showTextToast(R.string.wait_loading_content);
			}else{
				intentToShare();
			}
			break;
		case R.id.tempate_mine_smile:
			if (!NetworkUtil.isNetConnected(getActivity())) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				return;
			}
			//点击签到的 ping back
			PingBackUtil.JsonToString(new PingBackBean("011070022", "", "01107", "01167"), getActivity());
			// Signing in requires a login; otherwise the login screen opens.
			if (VivaApplication.config.isLogin()) {
				signHttpRequest();
			} else {
				UserLoginActivityNew.invoke(getActivity());				
			}
			break;
			
		default:
			break;
		}
  }
  
  //首页分享
	private void intentToShare() {
		// Builds a share for this channel: the title uses the channel name, or the user's nickname
		// when the name is empty; the image is the user's picture or the configured head icon.
		UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity()));
		ShareModel mShareModel = new ShareModel(1);
			mShareModel.setId(mTempTagModel.getId()+"");
			mShareModel.setType(mTempTagModel.getType()+"");
			if(StringUtil.isEmpty(mTempTagModel.getName())){
				mShareModel.title = user.getNickName() + "的生命时报专属频道";
			}else{
				mShareModel.title = mTempTagModel.getName( ) + "的生命时报专属频道";
			}
			mShareModel.content = AppConfig.getCurrentShareContent();
			mShareModel.picPath = "";
			if (StringUtil.isEmpty(user.getUser_image())) {
				mShareModel.imageUrl = VivaApplication.config.HeadIcon;
			} else {
				mShareModel.imageUrl = user.getUser_image();
			}
			// Example: for type 3 the link is the feed share url followed by
			// "&type=3&action=108&title=" and the title.
			mShareModel.link = userPersonalInfo.getFeedShareUrl()+"&type="+mTempTagModel.getType()+"&action=108&title="+ mShareModel.title;
			ShareMenuFragment.newInstance(mShareModel,TAG,false,"","").show(getFragmentManager());
	}

  
  
  
	/**
	 * Fetches one page for a channel in the background and applies it on the main thread. The
	 * constructor flags choose the cursor (oldt for load more, newt for refresh) and the loading
	 * UI to show.
	 */
	class HttpTask extends AsyncTask<Object, Integer, TopicInfo> {
		HttpHelper helper = new HttpHelper(getActivity());
		Subscription item;
		boolean isPullLoading;
		long oldt;
		long newt;
		boolean isLoadmore;
		/**
		 * Set in doInBackground from status 0 and read in onPostExecute to decide whether success
		 * rebuilds the adapter.
		 */
		boolean isReplaceAll;
		boolean isFirst;

		public HttpTask(Subscription item, boolean isPullLoading, long oldt, long newt, boolean isLoadmore, boolean isFirst) {
			this.item = item;
			this.isPullLoading = isPullLoading;
			this.oldt = oldt;
			this.newt = newt;
			this.isLoadmore = isLoadmore;
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			// The loading indicator is only started for plain loads; pull refresh and load more
			// have their own indicators.
			if (!isPullLoading && !isLoadmore) {
				if (mRefreshListView != null) {
					mRefreshListView.startLoading();
				}
			}
			// The featured channel first commits the user's subscriptions, which may change what
			// the server returns.
			if (mTempTagModel != null && mTempTagModel.getType() == -1 && mTempTagModel.getId() == -4) {
				Login.commitUserSubWithTask();
			}

			// Blocks onRefresh from starting another task until this one finishes or times out.
			mIsRefersh = false;
			super.onPreExecute();
		}

		/**
		 * Returns null when offline, detached, without a Subscription parameter, or when the
		 * server gives no data, and also when a hot-reader response belongs to the other tag. The
		 * postExecute null branch handles all of these the same way.
		 */
		protected TopicInfo doInBackground(Object... params) {
			if (NetworkUtil.isNetConnected(VivaApplication.getAppContext())) {
				if (getActivity() == null) {
					return null;
				}
				if (params.length > 0) {
					Subscription mSubscription = (Subscription) params[0];
					if (mSubscription == null) {
						return null;
					}
					// The stored interval time is sent along with the cursors; the server's answer
					// updates all three.
					long iv = mSubTime.getTime();
					viva.reader.network.Result<TopicInfo> localTopic = helper.getDataList(mSubscription, oldt, newt, iv);
					// Ads are fetched before the null checks, so they refresh even when no content
					// comes back.
					getAdData(isLoadmore, isFirst, mSubscription, localTopic);
					if (localTopic == null) {
						return null;
					}
					if (localTopic.getData() == null) {
						return null;
					}
					// The user may have switched tags while this request ran; a stale response is
					// dropped so it cannot overwrite the newer tag's list.
					if (mTempTagModel != null && mTempTagModel.getId() == -5
							&& localTopic.getData().getType() != currHotTag) {
						return null;	//当切换标签导致服务器返回的数据与当前选择的标签不符合时
					}
					// Only positive values move the cursors, so a response without one keeps the
					// saved cursor.
					if (localTopic.getData().getOldesttimestamp() > 0) {
						mSubTime.setOldtime(localTopic.getData().getOldesttimestamp());
					}
					if (localTopic.getData().getNewsttimestamp() > 0) {
						mSubTime.setNewtime(localTopic.getData().getNewsttimestamp());
					}
					if (localTopic.getData().getTimestamp() > 0) {
						mSubTime.setTime(localTopic.getData().getTimestamp());
					}
					isReplaceAll = localTopic.getData().getStatus() == 0;
					return localTopic.getData();
				} else {
					return null;
				}

			} else {
				return null;
			}
		}

		/**
		 * Stops the animations 800 ms later, clears the timeout, re-enables refresh and loading,
		 * and resets the footer. It then either shows the cached list or error page, or merges the
		 * new data and rebuilds the adapter.
		 */
		@Override
		protected void onPostExecute(TopicInfo topic) {
			// 延迟停止刷新动画，避免网络不好下拉的时候界面一闪而过的效果
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRefreshListView != null) {
						mRefreshListView.stopRefresh();
						mRefreshListView.stopLoadMore();
					}
				}
			}, 800);
			// Any inline video is closed because the rows below it may be rebuilt.
			if ((getActivity() != null && getActivity() instanceof AudiovisualActivity) || getActivity() instanceof InterestPageFragmentActivity || getActivity() instanceof InterestActivity) {
				closePlayer();
			}
			// A finished task must not later be cancelled by the refresh timeout.
			mHandler.removeCallbacks(refreshR);
			// Once any load finishes, loadData is open, still subject to its 5 s spacing.
			mIsLoadAble = true;
			mIsRefersh = true;
			// The footer goes back to the idle "load more" text and hides its spinner, except on
			// channel -2, which has no footer.
			if (mTempTagModel != null) {
				if (mTempTagModel.getId() != -2) {
					if (null != mRefreshListView.mFooterView) {
						mRefreshListView.mFooterView.setVisibility(View.VISIBLE);
						TextView dataLoading = (TextView) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_text);
						dataLoading.setText(R.string.loadmoretext);
						CircularProgress progress = (CircularProgress) mRefreshListView.mFooterView.findViewById(R.id.xlistview_footer_progress);
						progress.setVisibility(View.GONE);
						mRefreshListView.mFooterView.invalidate();
					}
				}
			}
			// Detached: only the paging flag is reset, because the views and the activity are
			// gone.
			if (getActivity() == null) {
				isLoadingMore = false;
				return;
			}
			if (topic == null) {// 如果后台传输过来的数据是空的，调用网络连接状态提示页面
				// 延迟提示网络状态
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						failt();
					}
				}, 800);
				// Online but empty: load more removes the footer, since nothing older exists; a
				// refresh shows the no-new-content toast. The hot reader shows neither.
				if (NetworkUtil.isNetConnected(getActivity())) {// 网络正常但没有返回数据时的提示
					if(mTempTagModel != null && mTempTagModel.getId() != -5){
						if (isLoadingMore) {// 当处于加载更多的时候，移除底部加载更多
							mRefreshListView.removeFooterView(mRefreshListView.mFooterView);
						} else {
							// 显示当前无数据
							ToastUtils.instance().showTextToast(getActivity(),R.string.channel_tip_none_text);
						}
					}
				}
				// On a failed refresh, the old ads are replaced with the latest fetched set; for
				// load more, addAdData returns at once.
				if (isPullLoading || isLoadmore) {// 下拉刷新或者加载更多的时候，插入广告数据
					addAdData(mTempTagModel, adDataList, isLoadmore, topic);
				}
				// The cache is rewritten even without new data, so ad changes and cursors persist.
				if (task != null && !task.isCancelled()) {
					writeTopicFile(getCacheFileId(mTempTagModel), mShowData, timestamp, mSubTime);
				}
				isLoadingMore = false;
				// The list stays visible when anything is cached; only an empty list shows the
				// error layout with its retry buttons.
				if (mShowData.size() > 0) {
					mRefreshListView.setVisibility(View.VISIBLE);
					netFailedLayout.setVisibility(View.GONE);
					progressBar.stopSpinning();
					progressBar.setVisibility(View.GONE);
					loadInfoTv.setVisibility(View.GONE);
				} else {// 当本地数据为空的时候，显示数据为空页面
					mRefreshListView.setVisibility(View.GONE);
					netFailedLayout.setVisibility(View.VISIBLE);
					progressBar.stopSpinning();
					progressBar.setVisibility(View.GONE);
					loadInfoTv.setVisibility(View.GONE);
				}

			} else {// 当后台返回的数据不为空的情况下
				// Data arrived: the error page and spinner are hidden before merging.
				mRefreshListView.setVisibility(View.VISIBLE);
				netFailedLayout.setVisibility(View.GONE);
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
				try {
					// Exceptions thrown while merging are caught below, so a bad block cannot
					// crash the screen and the paging flag is still reset.
					setShowData(topic, false, getCacheFileId(mTempTagModel), isLoadmore);
					if (getActivity() instanceof InterestActivity) {
						((InterestActivity) getActivity()).setShareData(topic);
					}
					// The adapter is rebuilt only for a pull refresh or a full replacement that
					// did not come from load more. For example, a pull refresh with status 1 gives
					// true, a plain load with status 1 gives false, and any load more gives false.
					success(!(!isPullLoading && !isReplaceAll) && !isLoadingMore);
					saveLoadPreference(mTempTagModel.getType(), mTempTagModel.getId());
				} catch (Exception e) {
					e.printStackTrace();
					isLoadingMore = false;
				}
				// Cleared on every path, so the next scroll to the bottom can page again.
				isLoadingMore = false;
			}
			super.onPostExecute(topic);
		}
	}
	
	/**
	 * Switches the hot-reader tag: restarts the hint animation, updates currHotTag, swaps the
	 * focused and normal images for day or night mode, and reloads.
	 */
	class HotTagClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 标签闪烁提示
			initHotTagAnim();
			// The images in the onCreateView setup are the same ones as in the 24h branch here.
			if(v.getId() == R.id.hot_reader_tag_1_iv){
				// currHotTag is set before reloadHotReadData starts the task, so doInBackground
				// filters responses by the new tag.
				currHotTag = 1;
				hotTag1.setImageResource(R.drawable.hot_reader_1_focused);
				if (VivaApplication.config.isNightMode()) {
					hotTag24.setImageResource(R.drawable.hot_reader_24_nomal_night);
				} else {
					hotTag24.setImageResource(R.drawable.hot_reader_24_nomal_day);
				}
				//请求1小时热读的接口数据
				reloadHotReadData(1);
			}else if(v.getId() == R.id.hot_reader_tag_24_iv){
				currHotTag = 2;
				hotTag24.setImageResource(R.drawable.hot_reader_24_focused);
				if (VivaApplication.config.isNightMode()) {
					hotTag1.setImageResource(R.drawable.hot_reader_1_nomal_night);
				} else {
					hotTag1.setImageResource(R.drawable.hot_reader_1_nomal_day);
				}
				//请求24小时热读的接口数据
				reloadHotReadData(2);
			}
		}
		
	}
	
	/**
	 * Fills the personal header from locally stored user info and cached counts, so it shows
	 * values before getExpGold answers.
	 */
	private void getPersonInfoFromDb() {		
		MeUserInfo person = new MeUserInfo();
		//首次获得用户数据
		CommonUtils.getCommonInstance().getDbUserInfo(person);
		int type = VivaApplication.config.getUserType();
		VivaApplication.config.loadHeadIcon(getActivity(), icon);
		// The second ring always gets the same fixed color arguments; only the first ring depends
		// on the user type.
		bar2.setSignleColor(true, 3355443);
		// User type 1 or lower draws the fixed value 114; higher types draw the stored experience.
		if (type <= 1) {
			bar.setSignleColor(114, true);
		} else {		
			bar.setSignleColor(person.mExperence, false);
		}
		tempate_mine_lv.setText("LV  " + person.mLevel);
		tempate_mine_currency.setText(person.mCurrency + "");
		icon_name.setText(person.mTitle);
		if (person.mIsSigned) {
			tempate_mine_smile.setEnabled(false);
		} else {
			tempate_mine_smile.setEnabled(true);
		}
		
		// Counts of 0 or less show only the label. Counts of 1,000,000 or more go through
		// CommonUtils.getCount with the 万 suffix. Anything else is shown as is.
		int mineLikeNum = SharedPreferencesUtil.getMineLikeNum();
		if (mineLikeNum <= 0) {
			tempate_mine_like.setText("被赞  ");
		} else {
			// Example: 1,500,000 likes shows the label, then CommonUtils.getCount(1500000), then
			// "万"; 42 likes shows the label and "42".
			if (mineLikeNum >= 1000000) {
				tempate_mine_like.setText("被赞  " + CommonUtils.getCount(mineLikeNum)+"万");
			} else {
				tempate_mine_like.setText("被赞  " + mineLikeNum);
			}
		}
		// The menu order is friends, fans, comments, matching cases 0, 1 and 2 of the
		// CircleClickListener in getMyInfo.
		tempate_mine_mine_list.clear();
		int mineFriendNum = SharedPreferencesUtil.getMineFriendNum();
		if (mineFriendNum <= 0) {
			tempate_mine_mine_list.add("V好友  ");
		} else {
			if (mineFriendNum >= 1000000) {
				tempate_mine_mine_list.add("V好友  " + CommonUtils.getCount(mineFriendNum)+"万");
			} else {
				tempate_mine_mine_list.add("V好友  " + mineFriendNum);
			}
		}
		
		
		int mineFansNum = SharedPreferencesUtil.getMineFansNum();
		if (mineFansNum <= 0) {
			tempate_mine_mine_list.add("V粉  ");
		} else {
			if (mineFansNum >= 1000000) {
				tempate_mine_mine_list.add("V粉  " + CommonUtils.getCount(mineFansNum)+"万");
			} else {
				tempate_mine_mine_list.add("V粉  " + mineFansNum);
			}
			
		}
		
		
		int mineCommentNum = SharedPreferencesUtil.getMineCommentNum();
		if (mineCommentNum <= 0) {
			tempate_mine_mine_list.add("评论  ");
		} else {
			if (mineCommentNum >= 1000000) {
				tempate_mine_mine_list.add("评论  " + CommonUtils.getCount(mineCommentNum)+"万");
			} else {
				tempate_mine_mine_list.add("评论  " + mineCommentNum);
			}
			
		}
		// The menu is rebuilt from a cleared list, so repeated calls never duplicate entries.
		tempate_mine_mine.setMenu(tempate_mine_mine_list);
	}
	
	/**
	 * 根据服务器返回的用户信息刷新头部展示
	 */
	private void resetUserInfo(){
		// Runs on the main thread from getExpGold. The avatar placeholder depends on whether the
		// user is logged in.
		if(getActivity() != null){
			if (VivaApplication.config.isLogin()) {							
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), icon, userPersonalInfo.getHeadIcon(), R.drawable.me_default_img_login, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), icon, userPersonalInfo.getHeadIcon(), R.drawable.me_default_img_unlogin, true, 0, null);
			}
		}
		// Applies the same display rules as getPersonInfoFromDb, but to the server's values.
		if (userPersonalInfo.getStatus() <= 1) {
			bar.setSignleColor(114, true);
		} else {
			bar.setSignleColor(userPersonalInfo.getExp(), false);
		}
		tempate_mine_lv.setText("LV" + userPersonalInfo.getLvl()  );
		icon_name.setText(userPersonalInfo.getTitle());
		tempate_mine_currency.setText(userPersonalInfo.getCurrency() + "");
		int likeNum = userPersonalInfo.getLikeCount();
		if (likeNum <= 0) {
			tempate_mine_like.setText("被赞  ");
		} else {
			if (likeNum >= 1000000) {
				tempate_mine_like.setText("被赞  " + CommonUtils.getCount(likeNum)+"万");
			} else {
				tempate_mine_like.setText("被赞  " + likeNum);
			}
		}
		tempate_mine_mine_list.clear();
		int friendNum = userPersonalInfo.getFriendsCount();
		if (friendNum <= 0) {
			tempate_mine_mine_list.add("V好友  ");
		} else {
			if (friendNum >= 1000000) {
				tempate_mine_mine_list.add("V好友  " + CommonUtils.getCount(friendNum)+"万");
			} else {
				tempate_mine_mine_list.add("V好友  " + friendNum);
			}
		}
		
		
		int fansNum = userPersonalInfo.getFansCount();
		if (fansNum <= 0) {
			tempate_mine_mine_list.add("V粉  ");
		} else {
			if (fansNum >= 1000000) {
				tempate_mine_mine_list.add("V粉  " + CommonUtils.getCount(fansNum)+"万");
			} else {
				tempate_mine_mine_list.add("V粉  " + fansNum);
			}
			
		}
		
		
		int commentNum = userPersonalInfo.getCommentCount();
		if (commentNum <= 0) {
			tempate_mine_mine_list.add("评论  ");
		} else {
			if (commentNum >= 1000000) {
				tempate_mine_mine_list.add("评论  " + CommonUtils.getCount(commentNum)+"万");
			} else {
				tempate_mine_mine_list.add("评论  " + commentNum);
			}
			
		}
		tempate_mine_mine.setMenu(tempate_mine_mine_list);
		// isSignin 0 means not yet signed today, so the sign button stays enabled.
		if(userPersonalInfo.getIsSignin() == 0){
			tempate_mine_smile.setEnabled(true);
		}else{
			tempate_mine_smile.setEnabled(false);
		}
		// The counts are saved so the next getPersonInfoFromDb shows them before the network
		// answers.
		SharedPreferencesUtil.setMineLikeNum(userPersonalInfo.getLikeCount());
		SharedPreferencesUtil.setMineFriendNum(userPersonalInfo.getFriendsCount());
		SharedPreferencesUtil.setMineFansNum(userPersonalInfo.getFansCount());
		SharedPreferencesUtil.setMineCommentNum(userPersonalInfo.getCommentCount());
	}
	
	/**
	 * 签到联网
	 */
	private void signHttpRequest()
	{
		// Sends the sign-in request. Code "0" updates the header in place; a code containing 6201
		// disables the button; codes containing 7401 or 7402, an empty body or a non-200 reply
		// re-enable it. Any other non-zero code changes nothing.
		String url = HttpHelper.URL_SIGNATURE + HttpReq.buildPublicParams(getActivity(), null, false) + "&date=";
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse pResponse) {
				switch (pResponse.getResponseCode()) {
				case 200:
					byte[] data = pResponse.getBytes();
					if (data != null && data.length > 0) {
						String pRespones = new String(data);
						SignResponseMessage obj = SignResponseParse.signResponseParse(pRespones,"");
						// View changes are posted to the main looper because this callback may run
						// elsewhere.
						if ("0".equals(obj.getmCode())) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									tempate_mine_smile.setEnabled(false);
									// Only the views change: currency is shown plus 5, capped at
									// 99999999. For example, 99999996 plus 5 exceeds the cap and
									// shows 99999999. userPersonalInfo keeps the old values until
									// the next getExpGold or broadcast.
									if (userPersonalInfo.getCurrency() + 5 > 99999999) {
										tempate_mine_currency.setText("99999999");
									} else {
										tempate_mine_currency.setText((userPersonalInfo.getCurrency() + 5) + "");
									}
									if (userPersonalInfo.getStatus() <= 1) {					
										bar.setSignleColor(114, true);
									} else {									
										// The ring shows the experience plus 2, or the fixed 114
										// for status 1 or lower.
										bar.setSignleColor(userPersonalInfo.getExp() + 2, false);
									}
									// The sound pool exists only once the header has been built,
									// and onDetach releases it.
									if (sp != null) {
										sp.play(music, 1, 1, 0, 0, 1);
									}
									// The smile overlay is shown for 900 ms as sign-in feedback.
									tempate_mine_smiled_lay.setVisibility(View.VISIBLE);
									new Handler().postDelayed(new Runnable() {
										public void run() {
											tempate_mine_smiled_lay.setVisibility(View.GONE);
										}
									}, 900);
								}								
							});												
						} else {
							// The code contains 6201, meaning the user has already signed in, so
							// the button is disabled.
							if (obj.getmCode() != null  &&  obj.getmCode().contains("6201")) {
								ToastUtils.instance().showTextToast(getActivity(), R.string.me_net_signature_smiled);								
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										tempate_mine_smile.setEnabled(false);
									}
								});
								return;
							} else if (obj.getmCode() != null  &&  obj.getmCode().contains("7401")) { 
								ToastUtils.instance().showTextToast(getActivity(), R.string.me_net_signature_error);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										tempate_mine_smile.setEnabled(true);
									}
								});
								return;
							} else if (obj.getmCode() != null  &&  obj.getmCode().contains("7402")) {
								ToastUtils.instance().showTextToast(getActivity(), R.string.me_net_signature_error);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										tempate_mine_smile.setEnabled(true);
									}
								});
								return;
							}
						}
					} else {
						// A 200 reply with an empty body counts as a failure, and the button is
						// enabled for another try.
						ToastUtils.instance().showTextToast(getActivity(), R.string.me_net_signature_error);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								tempate_mine_smile.setEnabled(true);
							}
						});
					}
					break;
				// Any non-200 status is treated as a failure and re-enables the button.
				default:
					ToastUtils.instance().showTextToast(getActivity(), R.string.me_net_signature_error);			
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							tempate_mine_smile.setEnabled(true);
						}
					});
					break;
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	/**
	 * Builds the personal header for channel 143: binds the views the broadcast, sign-in and
	 * user-info methods write to, prepares the sign-in sound, fills the header from local data,
	 * and wires the clicks.
	 */
	private View getMyInfo() {
		// Set first so setUserInfoHeader never adds a second header.
		isAddMyInfo = true;
		View topView = LayoutInflater.from(getActivity()).inflate(R.layout.tempate_mine_lay, null, false);
		tempate_mine_bac = (ImageView) topView.findViewById(R.id.tempate_mine_bac);
		bar = (CircleProgressBar) topView.findViewById(R.id.me_layout_new_header_experience);
		bar2 = (CircleProgressBar) topView.findViewById(R.id.me_layout_black_circle);
		icon = (CircularImage) topView.findViewById(R.id.tempate_mine_icon);
		icon_name = (TextView) topView.findViewById(R.id.tempate_mine_icon_name);
		tempate_mine_lv = (TextView) topView.findViewById(R.id.tempate_mine_lv);
		tempate_mine_currency = (TextView) topView.findViewById(R.id.tempate_mine_currency);
		tempate_mine_like = (TextView) topView.findViewById(R.id.tempate_mine_like);
		tempate_mine_smile = (ImageView) topView.findViewById(R.id.tempate_mine_smile);
		tempate_mine_share = (ImageView) topView.findViewById(R.id.tempate_mine_share);
		tempate_mine_mine = (CircleButton) topView.findViewById(R.id.tempate_mine_mine);
		tempate_mine_changduhao = (ImageView) topView.findViewById(R.id.tempate_mine_changduhao);
		// One stream on the system channel is enough for the single sign-in sound; music holds the
		// id that signHttpRequest plays.
		sp = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(getActivity(), R.raw.smile, 1);	
		// The background keeps a 15:7 ratio of the screen width; for example, 1080 px wide gives
		// 504 px high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, 7 * screenWidth / 15);
		tempate_mine_bac.setLayoutParams(params);
		// Local values go in before the listeners are attached; getExpGold later replaces them
		// with server values.
		getPersonInfoFromDb();
		icon.setOnClickListener(this);
		tempate_mine_changduhao.setVisibility(View.GONE);
		tempate_mine_changduhao.setOnClickListener(this);
		// Menu indices 0, 1 and 2 (friends, fans, comments) open MyPersonalityActivity with pages
		// 1, 2 and 3, each after its own ping back.
		tempate_mine_mine.setOnClick(new CircleClickListener() {
			@Override
			public void onClick(String nextMessage, int indext) {
				switch (indext) {
				case 0:
					PingBackUtil.JsonToString(new PingBackBean("011070023", "", "01107","01167"), getActivity());
					MyPersonalityActivity.invoke(getActivity(), 1);
					break;
				case 1:
					PingBackUtil.JsonToString(new PingBackBean("011070024", "", "01107",""), getActivity());
					MyPersonalityActivity.invoke(getActivity(), 2);
					break;
				case 2:
					PingBackUtil.JsonToString(new PingBackBean("011070025", "", "01107",""), getActivity());
					MyPersonalityActivity.invoke(getActivity(), 3);
					break;
				default:
					break;
				}
			}
		});
		// Sign-in and share clicks go to the fragment's onClick, which checks the network and
		// login first.
		tempate_mine_smile.setOnClickListener(this);
		tempate_mine_share.setOnClickListener(this);
		return topView;

	}
}
