/*
 * Runs the home screen's channel pager: a scrolling row of radio buttons above a ViewPager whose
 * pages are ChannelFragment or BrandFragment instances built from the user's subscription list.
 * reLoad rebuilds that list from the user object or from saved keys. It filters out some types and
 * ids, moves entries with a special index into place, then rebuilds the buttons, the adapter and
 * the selection. onResume, the broadcast receivers and the subscription editor's callbacks all
 * lead into it. The selected channel is held in mTagModel and currTagIndex, which tab clicks,
 * onPageSelected and onActivityResult keep in step, and firstLoadMap records per channel id
 * whether a page still needs its first load. Pingbacks go through a looper thread created in
 * onCreate and quit in onDestroy, and a home-key receiver times absences so onResume can resend
 * the login pingback.
 */
package viva.reader.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.VIVAMethod;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.ODPManager;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackThread;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LoginTask;
import viva.reader.service.PBackService;
import viva.reader.tasks.RecommendTagTask;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.ToastUtils;

public class InterestPageFragmentActivity extends BaseFragmentActivity implements View.OnClickListener, 
							NewInterestFragment_mag.OnGridItemMagazineClickListener, ViewPager.OnPageChangeListener
{
	public static final String TAG = InterestPageFragmentActivity.class.getName();
	/**
	 * Broadcast action handled by PageChageReceiver; its "id" extra selects a tab by channel id,
	 * or opens InterestActivity when no tab has that id.
	 */
	public static final String PAGE_CHANGE_ACTION = "viva.reader.homepage.page_change";
	/**
	 * Pager position of the visible channel; it is the key into the adapter's fragment cache for
	 * the stop, play, detail and position calls.
	 */
	public int currTagIndex;
	public static final String PARAM_TOVIEW = "toview";
	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";// 畅读
	private boolean isFirstStartDiscover;
	public ArrayList<Subscription> mTagZiModeList = new ArrayList<Subscription>();
	
	private HorizontalScrollView mMenuScroll;
	private RadioGroup mRadioGroup;
	private Subscription mTagModel;
	private ViewPager mViewPager;
	private NewInterestFragment_mag orderFragment;
	/**
	 * Ordered channel list behind both the buttons and the pager: entry i is button id i and page
	 * i, so replacing it needs initRadioGroup and an adapter refresh to follow.
	 */
	public ArrayList<Subscription> mTagModeList; 
	private ViewPagerAdapter mAdapter;
	private View mOpenMoreView;
	private Handler mHandler;
	/**
	 * Index of the previously selected channel within the freshly built list, or -1 when that
	 * channel is gone.
	 */
	private int historyTagIndex;
	private RelativeLayout mLayout;
	/**
	 * Makes one editor session trigger a single refreshFromInterest: showFragment sets it to true
	 * and the first grid click clears it.
	 */
	private boolean isRepead = true;
	private RecommendTagTask task;
	private ArrayList<Subscription> recommendAllData;
	private PingBackThread mPingBackThread;
	/**
	 * Maps channel id to whether checkFirstLoad must still initialise that page; a missing entry
	 * counts as true, so clearing the map makes every channel load again.
	 */
	public HashMap<Integer,Boolean> firstLoadMap = new HashMap<Integer, Boolean>();
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * uid seen at the previous onResume; starting at -1 means the first resume never matches and
	 * does a full rebuild.
	 */
	private int lastuid = -1;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	private PageChageReceiver pageReceiver;
	private View mMineEditChannelTip;
	/**
	 * Preferences file that stores the day-of-month string of the last temp-folder cleanup.
	 */
	private static final String BACKGROUND_STATE = "time_state";
	private static final int TIME_INTERVAL = 30;
	
	/**
	 * Set by mHomeKeyEventReceiver when Home is pressed; -1 means no press is pending for onResume
	 * to check.
	 */
	private long lastClickHomeTime = -1;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		VivaApplication.isTabHomeRunning = true;
		
		// Each start creates a new list and fills it through a fresh RecommendTagTask;
		// showFragment later hands this list to the subscription editor.
		recommendAllData = new ArrayList<Subscription>();
		task = new RecommendTagTask(recommendAllData, 101, VivaApplication.getUser(InterestPageFragmentActivity.this).getUid());
		AppUtil.startTask(task);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstLoadMap.clear();
		Log.d("", "onCreate homepageActivity");
		setContentView(R.layout.activity_homepage);
		// Created on the main thread, so the delayed tab scroll and first-load checks it posts run
		// on the UI thread.
		mHandler = new Handler();
		// Starts from the channel the application object remembers, so reLoad can reselect it by
		// id and type.
		mTagModel = VivaApplication.getInstance().mInterestTagModel;
		// Created before any pingback is sent, so PingBackConfig.mPingBackHandler exists when
		// refreshFromInterest posts to it.
		initPingBackHandleThread();
		
		// Clears the temp folder at most once for each day-of-month value; see cleanCache.
		getDate();
		initView();
		ODPManager.initODPClock(this);
		
		Login.setIsFirstToApp(this);
		//设置应用首次安装
		Login.setIsFirstToVersionApp(this);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("session", System.currentTimeMillis()).commit();
		
		// A true "sourceODP" extra makes loginPingback report source "3" instead of "1".
		boolean ischushihua = getIntent().getBooleanExtra("sourceODP", false);
		VivaApplication.getInstance().isFirstStartHomePage = true;
		
		if(!VivaApplication.isFromSettingFragment){
			loginPingback(ischushihua);
		}

		Bundle extras = getIntent().getExtras();
		String target = null;
		if(extras != null){
			target = extras.getString(PARAM_TOVIEW);
		}
		// 启动畅读
		if (VALUE_TOVIEW_CHANGDU.equals(target)) {
			ChangduActivity.invoke(this);
		}
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		pageReceiver = new PageChageReceiver() ;
		
		IntentFilter filter = new IntentFilter() ;
		filter.addAction(PAGE_CHANGE_ACTION);
		filter.addAction("update_launcher_action");
		filter.addAction("user_header_is_changed");
		registerReceiver(pageReceiver, filter);
		
		// 注册系统广播接收器
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		
	}
	
	
	private void initPingBackHandleThread()
	{
		// The thread is started before its looper is read, so the handler has a running looper to
		// bind to; the thread object also serves as the handler's callback.
		mPingBackThread = new PingBackThread("PingBackThread",this);
		mPingBackThread.start();
		PingBackConfig.mPingBackHandler = new Handler(
				mPingBackThread.getLooper(),mPingBackThread);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume() ;
		// While the subscription editor is open, the rest of resume is skipped so the channel list
		// is not rebuilt underneath it.
		if(orderFragment != null){
			return;
		}
		
		TabHome.show();

		//每次状态变更的时候，都赋值为-1
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";
		//如果离开超过20分钟时，则将栏目的加载位置设为第一次加载
		if(VivaApplication.lastLeaveTime > 0 && (System.currentTimeMillis() - VivaApplication.lastLeaveTime) > 1200000L){
			firstLoadMap.clear();
		}
		
		int currentuid = VivaApplication.getUser(InterestPageFragmentActivity.this).getUid();
		// A different user forces reLoad(false): a new adapter and page 0. The same user allows
		// reuse of the adapter when the old selection still exists.
		if(currentuid != lastuid){
			reLoad(false);
		}else{
			reLoad(true);
		}
		lastuid = currentuid;
		
		VivaApplication.lastLeaveTime = 0;
		
		/**
		 * ODP启动APP设置跳转到相关的页面
		 */
		if(VivaApplication.config.toWhereIndexTag == -1 || VivaApplication.config.jumpDownInterest){
			VivaApplication.config.jumpDownInterest = false;
			VivaApplication.config.toWhereIndexTag = -1;
		}else {
			// Posting with zero delay runs skipRightPage after the rest of this resume, once
			// reLoad has built the buttons it indexes.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					skipRightPage();
				}
			}, 0);
		}
		
		// A preference value of 0 marks the first run; it is set to 1 first so the new-magazine
		// fetch happens only once.
		if(SharedPreferencesUtil.getInt(this) == 0){
			SharedPreferencesUtil.setInt(this, 1);
			VIVAMethod.instance().getNewMag(this);
		}
		
		// 当我们按了Home键 我们获取系统时间 
        //当我们在非InterestFragmentActivity界面 onResume()时
        //根据启动时间 和当前时间 差值大于我们预设的session值 就重发 login 请求
		if((lastClickHomeTime > 0) && (((System.currentTimeMillis() - lastClickHomeTime)/1000) > 30))
		{
			lastClickHomeTime = -1;
			loginPingback(false);
		}
		
	
		
	}
	
	
	
	/**
	 * Landscape hides the system UI, the channel row, the tab bar and the title. Portrait clears
	 * the feed full-screen flag and shows them again.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) 
	{  
		
		super.onConfigurationChanged(newConfig);  
		//监听屏幕的方向   
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{  
			//横屏   
			VideoHelper.hideSystemUi(InterestPageFragmentActivity.this, null);
			hideRadioGroup();  // 隐藏频道
			TabHome.hide();
			TabHome.tabHomeInstance.hideTitle();
			
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{  
			//竖屏   
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();  // 显示频道
			TabHome.show();
			TabHome.tabHomeInstance.showTitle();
			
		}  
	}
	
	/**
	 * Handles target pages 0 and 1 only. If the pager already shows the target page, neither
	 * branch runs and toWhereIndexTag keeps its value.
	 */
	public void skipRightPage(){
		if(mViewPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1){
			mViewPager.setCurrentItem(1);
			mRadioGroup.clearCheck();
			((RadioButton)mRadioGroup.getChildAt(1)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}else if(mViewPager.getCurrentItem() != 0 && VivaApplication.config.toWhereIndexTag == 0){
			mViewPager.setCurrentItem(0);
			mRadioGroup.clearCheck();
			((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause() ;
		// Stops the current channel's video in addition to pausing the shared player.
		stopVideo();
	}
	
	/**
	 * Reaches only the fragment at currTagIndex through the adapter's weak cache; nothing happens
	 * if that page was never created or has been collected.
	 */
	private void stopVideo() {
		if(mAdapter != null){
			Fragment currFragment = mAdapter.getCacheObject(currTagIndex);
			if(currFragment instanceof ChannelFragment){
				ChannelFragment channel = (ChannelFragment)currFragment;
				channel.stopVideo();
			}
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any ad popup when the screen is no longer visible.
		GetAd.instance().dismissPopupWindow();
	}
	
	private void initView()
	{
		netFailedLayout = (LinearLayout)findViewById(R.id.discover_net_error_layout);
			netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView)findViewById(R.id.discover_net_error_flush_text);
		mMineEditChannelTip = findViewById(R.id.activity_homepage_maincontains_editname_tip);
		mMineEditChannelTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMineEditChannelTip.getVisibility() == View.VISIBLE){
					mMineEditChannelTip.setVisibility(View.GONE);
					// Saves the dismissal in preferences, so the tip state survives restarts.
					SharedPreferencesUtil.setMineChannelTip(InterestPageFragmentActivity.this);
				}
			}
		});
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		mLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);
		mOpenMoreView = findViewById(R.id.activity_homepage_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
		mRadioGroup = (RadioGroup)findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
		
		mViewPager = (ViewPager)findViewById(R.id.activity_homepage_container);
		mViewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);// 设置缓存个数
		
		// Empty until reLoad fills it, so the adapter reports zero pages before the first load.
		mTagModeList = new ArrayList<Subscription>() ;
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView)findViewById(R.id.interest_page_loadinfo);
	}
	
	
	
	/**
	 * Matches mTagModel by both id and type and falls back to index 0. Example: with list
	 * [(1,1),(5,2)] and mTagModel (5,2), the result is 1. The radio group must already have a
	 * button at that index.
	 */
	private int checkTagButton()
	{
		int curSeletedIndex = 0 ; // 默认先选择第0个pos
		for (int i = 0; i < mTagModeList.size(); i++) {
			if(mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == (mTagModeList.get(i).getType())){
				curSeletedIndex = i ;
				break ;
			}
		}
		mViewPager.setCurrentItem(curSeletedIndex);
		mRadioGroup.clearCheck() ;
		RadioButton rightButton = (RadioButton)mRadioGroup.getChildAt(curSeletedIndex);
		rightButton.setChecked(true);	
		return curSeletedIndex;
		
	}

	/**
	 * 
	 * @param notNeedLoad 标志是否取得缓存数据
	 */
	private synchronized void reLoad(boolean notNeedLoad) {
		// Resets the loading and error views, so a reload with a non-empty list leaves no spinner
		// behind.
		netFailedLayout.setVisibility(View.GONE);
		
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);

		mTagZiModeList.clear();
		ArrayList<Subscription> listSubscription = new ArrayList<Subscription>();
		int _uid = VivaApplication.getUser(InterestPageFragmentActivity.this).getUid();
		ArrayList<Subscription> userInterested = VivaApplication.getUser(this).getmSubScription();
			for (Subscription sub : userInterested) {
				// A channel with id 143 and no name is named from the saved custom name once the
				// user has edited it, and from the user's nickname otherwise; it is then stored
				// through the DAO.
				if(sub.getId() == 143 && TextUtils.isEmpty(sub.getName())){
					if(SharedPreferencesUtil.getFirstEditSelfChannel(this)){
						sub.setName(SharedPreferencesUtil.getMineTagName(this,_uid));
					}else{
						sub.setName(VivaApplication.getUser(InterestPageFragmentActivity.this).getmUserInfo().getNickName());
					}
					DAOFactory.getSubscriptionDAO().addSubscription(sub,VivaApplication.getUser(this).getUid());
				}
			}
			
		// When interest info exists for this uid or this is the first open, the list comes
		// straight from the user's subscriptions. Otherwise the saved key order is applied through
		// updateCustomSubscriptions and dataHandle.
		if (SharedPreferencesUtil.hasInterestInfo(InterestPageFragmentActivity.this,_uid) || SharedPreferencesUtil.getIsFirstOpenInterest(this) == true){
			// An empty subscription list leaves mTagModeList unchanged in this branch, which can
			// lead to the login path below.
			if(userInterested!=null && userInterested.size()>0){
				SharedPreferencesUtil.setIsFirstOpenInterest(this, false);
				for(Subscription mInfo : userInterested){
					//在一般的频道加载中，不加载个人频道
					if(mInfo.getType() != 2 && mInfo.getType() != 10 && 
							mInfo.getType() != 4 && mInfo.getId() != -6 
							&& mInfo.getId() != -2){
						listSubscription.add(mInfo);
					}else{
						mInfo.getType();
					}
				}
				mTagModeList = listSubscription ;
				
				// Saves the new order under this uid so the other branch can rebuild it later.
				SharedPreferencesUtil.saveInterestListKey(this,_uid,mTagModeList);
			}
			Log.i(TAG, "从server中取数据...");
		}else {
			ArrayList<String> interestKeys = SharedPreferencesUtil.getInterestListKeyByUid(this, _uid) ;
			ArrayList<Subscription> subscripLists = VivaApplication.updateCustomSubscriptions(interestKeys,userInterested);
			dataHandle(_uid,listSubscription,subscripLists);
			Log.i(TAG, "从本地文件中取数据...");
		}
		
		// With no channels, a LoginTask is started whether or not loginCount is below 1, and the
		// spinner is shown. Offline, only the error layout appears. The "update_launcher_action"
		// handler in PageChageReceiver then reloads or hides the spinner.
		if (mTagModeList == null || mTagModeList.size() == 0) {
			if (NetworkUtil.isNetConnected(InterestPageFragmentActivity.this)) {
				if(LoginTask.loginCount < 1){
					LoginTask task = new LoginTask(InterestPageFragmentActivity.this);
					String[] typePara = new String[2];
					typePara[0] = "";// 随意传一个字符串
					typePara[1] = getDatabasePath("VMAGDATABASE").getPath();
					AppUtil.startTask(task, typePara);
					netFailedLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setText(R.string.homepage_loading);
					loadInfoTv.setVisibility(View.VISIBLE);
				}else{
					LoginTask task = new LoginTask(InterestPageFragmentActivity.this);
					String[] typePara = new String[2];
					typePara[0] = "";// 随意传一个字符串
					typePara[1] = getDatabasePath("VMAGDATABASE").getPath();
					AppUtil.startTask(task, typePara);
					netFailedLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setText(R.string.homepage_loading);
					loadInfoTv.setVisibility(View.VISIBLE);
				}
			} else {
				netFailedLayout.setVisibility(View.VISIBLE);
			}
			return;
		}

		// 排序算法
		reorder(mTagModeList);
		
		if (mTagModeList == null || mTagModeList.size() <= 0) {
			return;
		}
		
		// Finds the old selection, falls back to the first channel, and rebuilds the buttons
		// before checkTagButton indexes them.
		historyTagIndex = findSelTagIndexByObj() ;
		mTagModel = selectTagObject(historyTagIndex) ;
		initRadioGroup(mTagModeList) ;
		
		// Reuse applies only when cached data is allowed and the old channel is still present.
		// Otherwise a new adapter starts at page 0, and id -4 is marked for loading.
		if (notNeedLoad && historyTagIndex != -1) {
			if(mAdapter == null){
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
				mViewPager.removeAllViews();
				mViewPager.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(0);
			firstLoadMap.put(-4, true);
		}

		final int tagIndex = checkTagButton();
		
		// The 20 ms delay lets the new buttons be measured before selectTab computes a scroll
		// offset from their width and left edge.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				selectTab(tagIndex);
			}
		}, 20L);// 滑到指定栏目
		
		postCheckFirstLoad(mTagModel.getId(),tagIndex);
		currTagIndex = tagIndex;
		
		// Forces a measure and layout pass so the freshly added buttons have sizes.
		mLayout.measure(0, 0);
		mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
	}
	
	/**
	 * Entries whose specialIndex is in 1..size are taken out, sorted by config.sort and inserted
	 * at specialIndex-1. Example: [A,B,C,D] where D has specialIndex 1 becomes [A,B,C] and then
	 * [D,A,B,C]. The bound is checked against the size before removal.
	 */
	private void reorder(ArrayList<Subscription> ordinaryList){//把有specialIndex的专题栏目放一起进行排序
		ArrayList<Subscription> mzanList = new ArrayList<Subscription>();
		if (ordinaryList != null && ordinaryList.size() > 0) {
			for (int i = 0; i < ordinaryList.size(); i++) {
				Subscription info = ordinaryList.get(i);
				int  specialIndex = info.getSpecialIndex();
				if (specialIndex > 0 && specialIndex <= ordinaryList.size()){
					//有全局官方排序
					mzanList.add(info);
				}
			}
			if (mzanList.size() > 0){
				ordinaryList.removeAll(mzanList);
				// One less than the number of pinned entries; showFragment passes it to the editor
				// as interestNoSwap. It changes only when at least one entry is pinned.
				noSwapCount = mzanList.size() - 1;
			}
			if (mzanList.size() > 1) {
				VivaApplication.config.sort(mzanList);
			}
			for (int i = 0; i < mzanList.size(); i++) {
					Subscription info = mzanList.get(i);
					int  specialIndex = info.getSpecialIndex();
					if (specialIndex > 0) {
						specialIndex -= 1;
					}
					ordinaryList.add(specialIndex, info);
			}
			mzanList.clear();
		}
	}
	
	/**
	 * Applies the same type and id filter as reLoad's other branch to the list rebuilt from saved
	 * keys, makes the result the tab list and saves its keys again.
	 */
	private void dataHandle(int _uid, ArrayList<Subscription> listSubscription , ArrayList<Subscription> userInterested) 
	{
		Log.d("pingback--saveInterest", "dataHandle");
		for(Subscription mInfo : userInterested){
			if(mInfo.getType()!=2 && mInfo.getType()!=10 && 
					mInfo.getId() != -6 && mInfo.getType()!=4 && 
					mInfo.getId() != -2){
				listSubscription.add(mInfo);
			}else{
				mInfo.getType();
			}
		}
		
		mTagModeList = listSubscription;
		
		SharedPreferencesUtil.saveInterestListKey(InterestPageFragmentActivity.this,_uid,mTagModeList);
	}
	
	/**
	 * Also writes mTagModel as a side effect; a negative index picks the first channel, so the
	 * list must not be empty.
	 */
	private Subscription selectTagObject(int historyTagIndex){
		//如果找不到就选第一个
		if (historyTagIndex < 0 ){
			mTagModel = mTagModeList.get(0);
		}else{
			mTagModel = mTagModeList.get(historyTagIndex);
		}
		return mTagModel;
	}
	
	
	/**
	 * Returns -1 when mTagModel is null or no entry matches both id and type.
	 */
	private int findSelTagIndexByObj() {
		int selectTagIndex = -1 ;
		if(mTagModel != null){
			for (int i = 0; i < mTagModeList.size(); i++) {
				if(mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == (mTagModeList.get(i).getType())){
					selectTagIndex = i ;
					break ;
				}
			}
		}
		return selectTagIndex ;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			// The restored channel is also stored on the application object, so the next reLoad
			// reselects it.
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mInterestTagModel = mTagModel ;
		}
		Log.d("", "onRestoreInstanceState=="+(mTagModel==null));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A resumed guide fragment is popped before the state is saved.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
		if (fragment != null&&fragment.isResumed())
			getSupportFragmentManager().popBackStack();
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		// Mirrors the selection on the application object in case the activity is recreated.
		VivaApplication.getInstance().mInterestTagModel = mTagModel ;
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化新建标签方法
	 * @param listdata
	 */
	private void initRadioGroup(ArrayList<Subscription> listdata) {
		if(listdata == null) {
			return;
		}
		
		mRadioGroup.removeAllViews();
		
		RadioButton rb;
		Subscription mInfo;
		int size = listdata.size();
		
		for (int i = 0; i < size; i++) {
			rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button, mRadioGroup, false);
			mInfo = listdata.get(i);
			
			if(mInfo != null){
				//如果是任务
				if(mInfo.getSpecialIndex() == 2){
					rb.setId(i);
					rb.setText(StringUtil.getTagName(mInfo.getName()));
					rb.setTag(mInfo);
					rb.setOnClickListener(getOnItemClickListener(i));
					mRadioGroup.addView(rb);
				}else{
					rb.setId(i);
					rb.setText(mInfo.getName());
					rb.setTag(mInfo);
					rb.setOnClickListener(getOnItemClickListener(i));
					mRadioGroup.addView(rb);
				}
			}
			mInfo = null;
			rb = null;
		}
		
	}
	
	
	/*
	 * 兴趣页添加频道
	 * */
	public void replaceChannel(Subscription mInfo){
		if (mTagModeList!=null){
			if (mInfo.getType() == -1){
				mTagModeList.add(0, mInfo);
			}else {
				mTagModeList.add(mInfo);
			}
			initRadioGroup(mTagModeList);
		}
	}

	/**
	 * viewpager滑动到固定位置
	 * @param selectId
	 * @return
	 */
	private View.OnClickListener getOnItemClickListener(final int selectId) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				onTagCheckChanged(selectId);
				if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
					closeState();
				}
			}
		};
	}

	/**
	 * 点击上部标签时处理方法
	 * @param selectId
	 */
	private void onTagCheckChanged(int selectId) {
		Subscription mInfo = mTagModeList.get(selectId);
		
		if (mInfo.getId() == mTagModel.getId() && mInfo.getType() == mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
			return;
		}

		PingBackBean bean = new PingBackBean("011070006", "01107", "01108", "01107");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", mInfo.getName());// 兴趣名称
		extra.setMap("e48", String.valueOf(mInfo.getId() + "_" + mInfo.getType()));// 频道ID_属性
																					// 栏目：1_1,专辑:1_2
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, this);

		onItemClickLogic(mInfo, selectId) ;
		
	}
	
	/**
	 * The parameter shadows the field; setCurrentItem fires onPageSelected, which sets mTagModel
	 * again from the list.
	 */
	private void onItemClickLogic(final Subscription mTagModel,int selectId) {
		mViewPager.setCurrentItem(selectId);
		this.mTagModel = mTagModel ;
	}


	/**
	 * 展示订阅栏目Fragment
	 */
	private void showFragment(){
		if(mTagModel == null) {
			return;
		}
		VivaApplication.getInstance().tagModel = mTagModel.getName() ;
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
		orderFragment = new NewInterestFragment_mag(101,mAdapter, recommendAllData);
		orderFragment.interestNoSwap = this.noSwapCount;
		Bundle data = new Bundle();
		data.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(data);
		transaction.replace(R.id.acitivty_homepage_root,
				orderFragment);
		transaction.addToBackStack(null);
		mOpenMoreView.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mOpenMoreView.setClickable(true);
			}
		}, 100L);
		transaction.commitAllowingStateLoss();
		isRepead = true;
		
		// Starts another RecommendTagTask on the same recommendAllData list that was handed to the
		// editor.
		task = new RecommendTagTask(recommendAllData, 101, VivaApplication.getUser(InterestPageFragmentActivity.this).getUid());
		AppUtil.startTask(task);
	}

	/**
	 * 隐藏订阅栏目Fragment
	 */
	private void hidenFragment(){
		// Message 4 reaches the editor's handler only while an editor exists. Clearing
		// orderFragment lets onResume and Back treat the editor as closed.
		if (orderFragment != null && InterestConfig.mHandler != null) {
			// 发送消息
			InterestConfig.mHandler.sendEmptyMessage(4);
		}
		VivaPlayerInstance.onViewResume() ;
		mOpenMoreView.setClickable(true);
		orderFragment = null;
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops services and commits subscriptions, unregisters the two receivers from onCreate,
		// exits the editor, destroys the player and quits the pingback thread, all before
		// super.onDestroy.
		DownloadService.stopService(InterestPageFragmentActivity.this);
		PBackService.stop(InterestPageFragmentActivity.this);
		Login.commitUserSubWithTask();
		
		if(pageReceiver != null){
			unregisterReceiver(pageReceiver);
		}
		// 取消系统广播接收器
		if(mHomeKeyEventReceiver != null ) 
		{
			unregisterReceiver(mHomeKeyEventReceiver); 
		}
		if(orderFragment != null) {
			orderFragment.exit();
		}
		VivaPlayerInstance.onViewDestroy() ;
		if(mPingBackThread != null) {
			mPingBackThread.quit();
		}
		super.onDestroy();
	}
	
	/**
	 * 隐藏订阅框
	 */
	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		// An edited subscription list forces a new adapter; otherwise the current one is reused.
		if(InterestConfig.isEdited){
			reLoad(false);
		}else{
			reLoad(true);
		}
	}
	
	
	class PageChageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PAGE_CHANGE_ACTION)) {
				// -999 marks a missing "id" extra, in which case nothing happens.
				int id = intent.getIntExtra("id", -999);
				if (intent != null && id != -999) {
					changePageById(id);
				}
			
			}else if(intent.getAction().equals("update_launcher_action")){
				// On success the list is reloaded with adapter reuse. On failure after at least
				// one login attempt, the spinner is hidden, and the error view appears only if
				// there are still no channels.
				boolean success = intent.getBooleanExtra("isSuccess", false);
				if(success){
					if(netFailedLayout != null){
						netFailedLayout.setVisibility(View.GONE);
					}
					reLoad(true);
				}else if(LoginTask.loginCount >= 1){
					if(progressBar != null){
						progressBar.stopSpinning();
						progressBar.setVisibility(View.GONE);
						loadInfoTv.setVisibility(View.GONE);
						//当前付给用户的频道为空时，则显示无网络的提示
						if(netFailedLayout != null && (mTagModeList == null || mTagModeList.size() == 0)){
							netFailedLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.activity_homepage_maincontains_openorder_button:
			// Opens the editor, then stops the current video and pauses the player so nothing
			// plays under it.
			showFragment();
			stopVideo();
			VivaPlayerInstance.onViewPause() ;
			PingBackBean bean = new PingBackBean("011070005", "01107", "01107","01108");
			PingBackUtil.JsonToString(bean, this);
			break;
			
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retries through the same LoginTask path as reLoad; without a network only a toast is
			// shown.
			if (NetworkUtil.isNetConnected(InterestPageFragmentActivity.this)) {
				LoginTask task = new LoginTask(this);
				String[] typePara = new String[2];
				typePara[0] = "";// 随意传一个字符串
				typePara[1] = getDatabasePath("VMAGDATABASE").getPath();
				AppUtil.startTask(task, typePara);
				netFailedLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoTv.setVisibility(View.VISIBLE);
				loadInfoTv.setText(R.string.homepage_loading);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGridItemMagazineClick(Subscription mSubscription, int pos) {
		// Clicks within 800 ms of the last accepted click are ignored. Only the first click after
		// showFragment refreshes the tabs, and the subscription cache is committed on a background
		// thread.
		if(isFastDoubleClick()){// 快速点击
			return ;
		}
		mOpenMoreView.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		
		hidenFragment();
		//在兴趣中是否编辑过了
		if (isRepead) {
			refreshFromInterest(mSubscription, pos);
			isRepead = false;
		}
		
		new Thread() {
			public void run() {
				Login.commitUserSubCache(InterestPageFragmentActivity.this);
			};
		}.start();
	}

	// 点击太快
	private long oldClickTime;
	/**
	 * Example: a click accepted at 1000 ms, then one at 1500 ms, gives 500 < 800, which is a
	 * double click, and the reference time is not moved. A click at 1900 ms gives 900 and is
	 * accepted and stored. A zero or negative gap counts as a new click.
	 */
	private boolean isFastDoubleClick() {
		long ckickTime = System.currentTimeMillis();
		long timeD = ckickTime - oldClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		} else {
			oldClickTime = ckickTime;
			return false;
		}
	}
	
	/**
	 * Rebuilds the tabs, then selects the requested button. It returns early when there is no
	 * button at that position or the item is null.
	 */
	private void refreshFromInterest(final Subscription item, final int position) {
		
		if(InterestConfig.isEdited){
			reLoad(false);
		}else{
			reLoad(true);
		}
		
		RadioButton rightButton = (RadioButton)mRadioGroup.getChildAt(position);
		if(rightButton == null){
			return;
		}else{
			selectTab(position);
	
			// 画面切换
			if (item == null) {
				return;
			}
			//80毫秒后执行跳页及相应业务
			mHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					onItemClickLogic(item,position) ;
				}
			},80);
			// what=4 carries the channel name, id and type to the pingback thread.
			Message message = Message.obtain();
			message.what = 4;
			message.obj = item.getName();
			message.arg1 = item.getId();
			message.arg2 = item.getType();
			PingBackConfig.mPingBackHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * Scrolls so that the button's centre lines up with the screen centre: dx = left + width/2 -
	 * screenWidth/2. Example: left 600, width 120, screen 720 gives 600+60-360 = 300. It then
	 * marks only that button as selected. The position must name an existing, measured button.
	 */
	private void selectTab(int position){
		
		mRadioGroup.clearCheck() ;
		int childCount = mRadioGroup.getChildCount();
		for (int j = 0; j < childCount; j++) {
			View childAt = mRadioGroup.getChildAt(position);
			int width = childAt.getMeasuredWidth();
			int dx = childAt.getLeft() + width / 2
					- VivaApplication.config.getWidth() / 2;
			mMenuScroll.smoothScrollTo(dx, 0);
			
		}
		int size = mRadioGroup.getChildCount();
		for (int j = 0; j < size; j++) {
			mRadioGroup.getChildAt(j).setSelected(j == position);
		}
	}
	
	private void backPressLogic(){
		// While the sliding layout is showing, Back refreshes the "me" tab with code 1002 and
		// stops there.
		if (TabHome.tabHomeInstance.isShowingWithSlidingLayout()) {
			//如果是TabMe,则直接reflushMe(1002)
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
			return;
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		// With an empty back stack, an "update" fragment blocks Back; otherwise exitBy2Click
		// handles it. With a non-empty back stack, the theme and version flags are recorded and
		// the top entry is popped.
		if(backStackEntryCount==0){
			if (fragmentManager.findFragmentByTag("update") != null) {
				return ;
			}
			TabHome.tabHomeInstance.exitBy2Click(this,"01107");
		}else {
			SharedPreferencesUtil.setHasShowChangeTheme(this); //记录当前版本已显示改变皮肤
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
			fragmentManager.popBackStack();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
	    // Order of handling: full-screen feed video first zooms back in; then the editor sees the
	    // key, and a false result means it kept the key; then backPressLogic runs. Back is always
	    // reported as handled.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
			if (VideoHelper.isFeedFullScreen) {
				if (mAdapter != null && mViewPager != null) {
					Fragment currFragment = mAdapter.getCacheObject(currTagIndex);
					if (currFragment != null && currFragment instanceof ChannelFragment) {
						ChannelFragment channel = (ChannelFragment)currFragment;
						channel.zoomIn();
						return true;
					}
				}
	    	}
			
			if(orderFragment != null){
				if (!orderFragment.onKeyDown(keyCode, event)) {
					return true;
				}
				orderFragment = null;
			}
	    	
	    	backPressLogic();
	    	
	    } 
	    return true; 
	}	
	
	/**
	 * With an empty body, calls to finish() on this activity have no effect.
	 */
	@Override
	public void finish() {
	}  
	
	/**
	 * In full-screen feed mode, move events are consumed here and never reach the child views; all
	 * other actions pass through.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
  		switch (ev.getAction()) {
  		 
  		case MotionEvent.ACTION_MOVE:
  			// 视频播放全屏是否要将事件传递下去
  			if(VideoHelper.isFeedFullScreen){
  				return true;
  			} else {
  				return super.dispatchTouchEvent(ev);
  			}
  		}
  		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	public Subscription getTagModel(){
		return this.mTagModel;
	}
	
	/**
	 * Starts the home screen, then finishes the caller, which must be an Activity for the cast.
	 */
	public static void invoke(Context context, boolean is4Xuser,String value) {
		startHome(context, is4Xuser,value);
		((Activity)context).finish();
	}

	private static void startHome(Context context, boolean is4Xuser,String value) {
		Intent intent = new Intent();
		intent.setClass(context, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", is4Xuser);
		intent.putExtra(PARAM_TOVIEW, value);
		context.startActivity(intent);
	}	
	
	public static void invokeFromOdp(Context context)
	{
		TabHome.invokeFromOdp(context);
	}
	public static void invokeFromHtml(Context context) {
		TabHome.invokeFromHTML(context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with result 10001 makes the returned "clickItem" the selection used by the
		// next reLoad.
		if(requestCode == 100 && 10001 == resultCode){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				Subscription  mSubscription = (Subscription) bundle.get("clickItem");//点击的栏目
				if(mSubscription != null){
					mTagModel = mSubscription;
				}
			}
		}else if(requestCode != 200 && resultCode == 12306){//customResultCode  12306 
			//刷新兴趣列表
			orderFragment.syncSubs();
			mAdapter.notifyDataSetChanged();
			orderFragment.refreshSubAdapter();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	
	/**
	 * Post followed by a 100 ms delay, so the check runs after the queued pager work, once the
	 * page fragment exists in the cache.
	 */
	private void postCheckFirstLoad(final int tagId, final int index){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						checkFirstLoad(tagId,index);
					}
				}, 100L);
			}
		});
	}
	
	/**
	 * Returns without touching the map when the adapter or the fragment is missing, so a later
	 * check can still load the page. A missing map entry counts as a first load, and the page
	 * loads if it is new or has no data.
	 */
	private void checkFirstLoad(int tagId,int index){
		if(mAdapter == null){
			return;
		}
		Fragment currentFragment = mAdapter.getCacheObject(index);
		if(currentFragment == null){
			return;
		}
		
		Boolean firstLoad = firstLoadMap.get(tagId);
		firstLoad = firstLoad==null?true:firstLoad;
		boolean channelHasData = true;
		if(currentFragment instanceof ChannelFragment){
			channelHasData = ((ChannelFragment) currentFragment).isHasData(index);
		}else {
			// Any page that is not a ChannelFragment is treated as a BrandFragment, matching the
			// two kinds getItem creates.
			channelHasData = ((BrandFragment) currentFragment).isHasData();
		}
		if(firstLoad || !channelHasData){
			if(currentFragment instanceof ChannelFragment){
				((ChannelFragment) currentFragment).init();
			}else {
				((BrandFragment) currentFragment).loadData();
			}
		}
		firstLoadMap.put(tagId, false);
	}
	
	/**
	 * 点击滑动，判断当前页面的索引号
	 */
	@Override
	public void onPageSelected(int index) {
		currTagIndex = index;
		// Works because initRadioGroup gives each button an id equal to its index.
		mRadioGroup.check(index);
		mTagModel = mTagModeList.get(index) ;
		RadioButton rightButton = (RadioButton)mRadioGroup.getChildAt(index);
		if(rightButton == null){
			return;
		}

		selectTab(index);
		postCheckFirstLoad(mTagModel.getId(),index);
		
		if(isFirstStartDiscover){
			return ;
		}
		onPageChanged();
	}
	
	public boolean isCurrPageFragment(Fragment fragment){
		return fragment == mAdapter.getCacheObject(currTagIndex);
	}
	
	
	/**
	 * Tells every cached ChannelFragment that the selected tab changed, and always returns true.
	 */
	public boolean onPageChanged(){
		int pageCount = mTagModeList.size() ;
		for (int i = 0; i < pageCount; i++) {
			Fragment fragment = mAdapter.getCacheObject(i);
			if (fragment instanceof ChannelFragment) {
				ChannelFragment channelFragment = (ChannelFragment) fragment;
				channelFragment.onParentTagChanged();
			}
		}
		return true;
	}
	
	/**
	 * adapter
	 * 
	 * 
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {

		FragmentManager fm;

		private Fragment mCurrentView;
		
		private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();

		private int mOldCount;
		
		public ViewPagerAdapter(FragmentManager fm,
				Activity attachedActivity) {
			super(fm, attachedActivity);
			this.fm = fm;
			mOldCount = 0;
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so pages are rebuilt from mTagModeList.
			return null;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// A position past the end of the list falls back to the first channel.
			if(position >= mTagModeList.size()){
				position = 0;
			}
			Subscription tempModel = mTagModeList.get(position) ;
			// Types 8 and 2 get a BrandFragment under "subscription_key", all others a
			// ChannelFragment under "subscription". Both start with isLoadData false, and
			// checkFirstLoad triggers the loading.
			if(tempModel.getType() == 8 || tempModel.getType() == 2){
				fragment = new BrandFragment();
				
				Bundle data = new Bundle();
				data.putSerializable("subscription_key", tempModel);
				data.putSerializable("isLoadData", false);
				fragment.setArguments(data);
			}else{
				fragment = new ChannelFragment() ;
				
				Bundle data = new Bundle();
				data.putSerializable("subscription", tempModel);
				data.putSerializable("isLoadData", false);
				fragment.setArguments(data);
			}
			
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}
		
		public Fragment getCacheObject(int position){
			WeakReference<Fragment> ref;
			ref = mFragmentCacheMap.get(position);
			if(ref == null){
				return null;
			}
			return ref.get();
		}
		
		public void clearCacheObj(){
			mFragmentCacheMap.clear();
		}
		
		@Override
		public int getCount() {
			return mTagModeList.size();
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().detach((Fragment) object);
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
		}
		
		public Fragment getPrimaryItem(){
			return mCurrentView;
		}
		
		/**
		 * After resetOldCount, the next five calls return POSITION_NONE, so those pages are
		 * recreated on notifyDataSetChanged; later calls keep pages in place.
		 */
		@Override
		public int getItemPosition(Object object) {
			if(mOldCount > 0){
				mOldCount --;
				return POSITION_NONE;
			}else{
				return POSITION_UNCHANGED;
			}
		}
		
		public void resetOldCount(){
			mOldCount = 5;
		}
		
	}
	
	private float x1 = 0;
	private float y1 = 0;
	int lastX ;
	int lastY ;
	public int noSwapCount = 0;
	
	public void setIsRepead(boolean isRepead){
		this.isRepead = isRepead;
	}
	
	/**
	 * 重新加载兴趣列表
	 */
	public void resetFragmentContent() {
		initRadioGroup(mTagModeList) ;
		mRadioGroup.check(currTagIndex) ;
		mRadioGroup.getChildAt(currTagIndex).setSelected(true) ;
		selectTagObject(currTagIndex) ;
		reLoad(true) ;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getDate() {
		long systemTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		Date curDate = new Date(systemTime);
		String date= formatter.format(curDate);
		cleanCache(date);
	}
	
	private void cleanCache(String date) {
		SharedPreferences preferences = getSharedPreferences(BACKGROUND_STATE, MODE_PRIVATE);
		// When the stored day differs from today, today is saved and the temp folder under
		// external storage is emptied; errors are printed and ignored.
		String lastTime = preferences.getString("date", "null");
		if(lastTime == null){
		}else if(date.equals(lastTime)){
			return;
		}else{
			preferences = getSharedPreferences("time_state", MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("date", date);
			edit.commit();
			try{
				File file = new File(Environment.getExternalStorageDirectory()
						.toString() + "/viva5/temp/");
				if(file.exists()){
					deleteFile(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件夹遍历方法
	 * 
	 * 
	 */
	private void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if(files.length>0) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} else if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 界面跳转方法,这里根据分区的ID切换至对应的分区，如果该ID不在分区列表中，则打开对应的兴趣页
	 * @param id
	 */
	private void changePageById(int id) {
		boolean canTO = true;
		if(mTagModeList != null && mTagModeList.size() > 0){
			for (int i = 0; i < mTagModeList.size(); i++) {
				if(mTagModeList.get(i).getId() == id){
					if(mViewPager != null){
						mViewPager.setCurrentItem(i);
						canTO = false;
					}
					break;
				}
			}
		}
		if(canTO){
			InterestActivity.invoke(this,id,1,VivaApplication.getUser(InterestPageFragmentActivity.this).getUid(),1,"");
		}
	}
	
	private void hideRadioGroup(){
		if (mMenuScroll != null && mMenuScroll.isShown()) {
			mMenuScroll.setVisibility(View.GONE);			
		}	
	}
	
	private void showRadioGroup(){
		if (mMenuScroll != null && !mMenuScroll.isShown()) {
			mMenuScroll.setVisibility(View.VISIBLE);			
		}	
	}
	
	/**
	 * 竖屏状态下的topbar 高度
	 * @return
	 */
	public int getHight(){
		if (this.mRadioGroup != null && TabHome.tabHomeInstance.titleBar != null) {
			return this.mRadioGroup.getMeasuredHeight() + TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
		} else {
			return 0 ;
		}		
	}
	
	/**
	 * 取出adapter中当前位置的fragment，若是频道页，则调用其播放方法
	 * @param view
	 * @param itemPos
	 * @param x
	 * @param y
	 * @param leftMargin
	 * @param topMargin
	 * @param vivaVideo
	 */
	public void play(VivaPlayerFeedView view,int itemPos,int x,int y,int leftMargin,int topMargin,VivaVideo vivaVideo){
		// Only a ChannelFragment at currTagIndex plays; the item position is passed on plus one.
		Fragment primaryItem = mAdapter.getCacheObject(currTagIndex);
		if(primaryItem!=null && primaryItem instanceof ChannelFragment){
			ChannelFragment fragment = (ChannelFragment) primaryItem;
			fragment.play(view, itemPos+1, x, y, leftMargin, topMargin, vivaVideo);
		}
	}
	
	public void forwardDetail(int pos, TopicItem item){
		Fragment primaryItem = mAdapter.getCacheObject(currTagIndex);
		if(primaryItem!=null && primaryItem instanceof ChannelFragment){
			ChannelFragment fragment = (ChannelFragment) primaryItem;
			fragment.forwardDetail(pos, item);
		}
	}
	
	public int getmCurrentPosition() {
		// -2 means no ChannelFragment is current.
		int ret = -2;
		Fragment primaryItem = mAdapter.getCacheObject(currTagIndex);
		if(primaryItem!=null && primaryItem instanceof ChannelFragment){
			ChannelFragment fragment = (ChannelFragment) primaryItem;
			ret = fragment.getmCurrentPosition();
		}
		return ret;
	}

	public void setmCurrentPosition(int mCurrentPosition) {
		Fragment primaryItem = mAdapter.getCacheObject(currTagIndex);
		if(primaryItem!=null && primaryItem instanceof ChannelFragment){
			ChannelFragment fragment = (ChannelFragment) primaryItem;
			fragment.setmCurrentPosition(mCurrentPosition);
		}
	}
	
	
	private synchronized void filterSameItem(){
		if(mTagModeList == null || mTagModeList.size() < 1){
			return;
		}
		for (int i = 0; i < mTagModeList.size(); i++) {
			Subscription sub = mTagModeList.get(i);
			for (int j = i+1; j < mTagModeList.size(); j++) {
				Subscription temp = mTagModeList.get(j);
				if(temp.getSpecialIndex() > 0
						&& temp.getId() == sub.getId()
						&& temp.getSpecialIndex() == sub.getSpecialIndex()){
					VivaLog.d(TAG, "tmp name: " + temp.getName() + " tmp id: " + temp.getId() + " sub name"  + sub.getName());
					mTagModeList.remove(i);
					j--;
				}
			}
		}
		
	}
	
	
	public void loginPingback(boolean issChushihua) {
		// "e46" reports the launch source: "3" for an ODP start, "1" otherwise.
		PingBackBean bean = new PingBackBean("00010001", "", pageID, "");
		PingBackExtra extra = new PingBackExtra();
		if (issChushihua) {
			extra.setMap("e46", "3");// 程序来源
		} else {
			extra.setMap("e46", "1");
		}
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, this);
	}
/**
	 * 判断是否是靠home键退出的标志
	 * */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Only the "homekey" reason records a time; other reasons, such as "recentapps",
				// are ignored.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
				{
					//表示按了Home键过后，系统会走到这里
					lastClickHomeTime = System.currentTimeMillis();
				}
			}
		}
	};
	
}
