/*
 * The app's main tabbed home screen: it hosts three tab activities in a TabHost, a side drawer
 * showing an embedded "me" activity, and a title bar with head, search and message icons plus an
 * unread-count badge. onCreate applies the day/night theme and stores screen metrics in the shared
 * config, then builds everything through initView, init and initDrawerLayout, starts a two-minute
 * message-status heartbeat, and registers receivers for tab badges, login results, task sync and
 * the home key. The static fields where, to, toView and isNew are written by the static invoke
 * methods before the activity starts, and init reads them to pick the starting tab. Static
 * show/hide methods let other screens toggle the bottom tab bar. onDestroy unregisters every
 * receiver and cancels the timer, while exitBy2Click needs two taps within two seconds before it
 * resets shared application state and finishes.
 */
package viva.reader.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.Config;
import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.doctoronline.activity.AskDoctorMainActivity;
import viva.reader.download.DownloadService;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.DaoliangMessage;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.ChangeSkinService;
import viva.reader.service.LoginTask;
import viva.reader.service.PBackService;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.RedPointBR;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaHttpUtil;
import viva.reader.util.image.VivaImageCache;
import viva.reader.widget.TabIndicator;
import viva.reader.widget.ToastUtils;

/**
 * Suppresses deprecation warnings for TabActivity, getLocalActivityManager and
 * setBackgroundDrawable, which are deprecated platform APIs used below.
 */
@SuppressWarnings("deprecation")
public class TabHome extends TabActivity implements TabHost.TabContentFactory, View.OnClickListener {

	/**
	 * Set to the newest instance in initView, so that static callers such as invoke, and the exit
	 * paths, can finish the live home screen.
	 */
	public static TabHome tabHomeInstance = null;
	/**
	 * Created lazily by getTopicBlock and set back to null on a full exit.
	 */
	public static TopicBlock topblocks;
	/**
	 * Set to true once init has built the tabs, and back to false on destroy or exit.
	 */
	public static boolean isView = false;
	Intent intent = null;
	private Boolean isExit = false;
	/**
	 * isNew, toView, where and to are set by the static invoke methods before startActivity and
	 * are read in init. The value of where picks the first tab (1 gives tab 0, 2 gives 1, 4 gives
	 * 2, 5 gives 3) and is also passed to the tabs as "from_where".
	 */
	private static boolean isNew;
	private static String toView;
	private static int where;
	private static int to;
	/**
	 * Static so that the static moreActivity and getTabIndex can switch or read tabs. It stays
	 * null until the first init.
	 */
	public static TabHost tabHost;

	/**
	 * Folder of downloaded skin images. init loads "0b.png" for night mode or "0w.png" for day
	 * mode from here when a skin change is active.
	 */
	static String skinFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lifetime/skin";
	/**
	 * Static so that the static show/hide methods and mHandler can change the bottom bar's
	 * visibility.
	 */
	static TabWidget tabWidget;

	public RelativeLayout titleBar;
	private Button mTitle;
	private ImageView mHeadIcon;
	private ImageView mSearchIcon;
	private ImageView mMessageIcon;

	boolean mIsNightTheme;

	/**
	 * Message codes handled by mHandler; showInUiThread and hideInUiThread send them.
	 */
	private static final int SHOW = 1;
	private static final int HIDDEN = 0;

	/**
	 * Polls message status on the Timer's background thread. resetHeart replaces it, and onDestroy
	 * cancels it.
	 */
	private Timer heartTimer;// 心跳的timer
	private TimerTask heartTask;// 心跳的任务
	/**
	 * 1000 * 60 * 2 = 120000 ms, so one poll every two minutes.
	 */
	private static final int HEART_BEAT_INTERVAL = 1000 * 60 * 2; // 心跳周期
	/**
	 * Each call to isShowingWithSlidingLayout bumps this value, which cycles 1, 2, 3, 4, 1. It
	 * goes back to 0 while the drawer is settling.
	 */
	int back_count = 0;
	/**
	 * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. A "homekey" reason marks
	 * the app as backgrounded and tells the ad helper that the user will re-enter home.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            	 String reason = intent.getStringExtra(SYSTEM_REASON);
                 // TextUtils.equals does not throw when the reason extra is missing (null).
                 if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	 GetAd.instance().setEnterHome(true);
                	 GetAd.instance().setInterValid(false);
                	 VivaApplication.config.isBackground = true;
                 } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                	 
                 }
            }
        }
    };
	/**
	 * Becomes true only when a login fails after one retry has already run (loginCount >= 1); a
	 * success resets it.
	 */
	public static boolean isLoginFail = false;
	/**
	 * True while the drawer is idle, fully opened or fully closed, and false while it is dragging
	 * or settling. showOrHideSlidingLayout ignores toggles while this is false.
	 */
	public static boolean slidingIsShowFinish = true;
	private DrawerLayout mDrawerLayout;
	private FrameLayout contentLayout;
	private TextView mRedPoint;
	private BroadcastReceiver redPointBR;
	/**
	 * Static so that the static mHandler can load animations. It is cleared in onDestroy.
	 */
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView; otherwise the inflated
		// views would not pick up the day/night style.
		mIsNightTheme = VivaApplication.config.isNightMode();
		setTheme(mIsNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		VivaApplication.config.setWidth(dm.widthPixels);
		VivaApplication.config.setHeight(dm.heightPixels);
		VivaApplication.config.setDensity(dm.density);
		VivaApplication.config.setDensityDpi(dm.densityDpi);
		// When themeChanged is set, this instance is a re-creation, and the ad SDK and media
		// player setup is skipped.
		if (!VivaApplication.themeChanged) {
			GetAd.instance().initAdSdk();
			GetAd.instance().initMediaPlayer();
		}

		super.onCreate(savedInstanceState);
		// Cleared on each creation; exitBy2Click sets it to true.
		Config.isExit = false;
		setContentView(R.layout.tab_home);
		// Passing 0, 0 turns off the window enter animation.
		overridePendingTransition(0, 0);
		initView();

		// The first poll runs 3 s after creation and then every HEART_BEAT_INTERVAL.
		heartTask = new TimerTask() {
			@Override
			public void run() {
				VivaHttpUtil.getMessagesStatus(true);
			}
		};
		heartTimer = new Timer();
		heartTimer.schedule(heartTask, 3000, HEART_BEAT_INTERVAL);

		// RedPointBR is bound to mRedPoint, which init has already looked up, so this registration
		// must come after initView.
		IntentFilter threeViewHeaderRedPointBR = new IntentFilter("viva.reader.three_view_header_broadcast_final");////标题上的小红点注册
		redPointBR = new RedPointBR(mRedPoint, null, 5);
		registerReceiver(redPointBR, threeViewHeaderRedPointBR);

		mContext = this;

	}

	/**
	 * 初始化
	 */
	public void initView() {
		boolean isChanged = SharedPreferencesUtil.getIsChange(this);
		init(isChanged);
		registerBroadCast();
		// Assigned after init has run, so code inside init that reads tabHomeInstance sees the
		// previous value.
		tabHomeInstance = this;
		VivaApplication.checkPushSwitch();

		// 设置获取地理位置信息
		CommonUtils.getCommonInstance().setBdLocation();

		// 显示开屏广告
		if (!VivaApplication.themeChanged && NetworkUtil.isNetConnected(VivaApplication.getAppContext()) && !TabChanged) {
			// This runs only on a normal start with network available and before any tab change.
			// Because init's setCurrentTab to a non-first tab fires the tab listener and sets
			// TabChanged, opening directly on another tab skips this ad. interValid is forced to
			// true, and the home key receiver sets it back to false.
			if (!GetAd.instance().getInterValid()) {
				GetAd.instance().setInterValid(true);
			}
			GetAd.instance().showInterView(this, new OnShareListener() {
				
				@Override
				public void onShare(AdData data) {
					// Sharing from the ad is handed to the ad helper with this activity as
					// context.
					GetAd.instance().adShare(TabHome.this, data);
				}
				
				@Override
				public void onJumpApp(Context c, AdData data) {
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge state is recomputed on every resume. The "me" panel is refreshed only when the
		// drawer is unlocked, which is the open state.
		checkAndSetRedPoint();
		if (isShowingWithSlidingLayout()) {
			// Sends the same refresh code that onDrawerOpened sends.
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1003);
		}
		VivaApplication.isRunning = true;
	}

	/**
	 * 检测是否要设置头像上的小红点
	 */
	public void checkAndSetRedPoint() {
		// RedPointBR, registered in onCreate, receives this broadcast and shows or hides
		// mRedPoint.
		if (VivaApplication.config.mathMeTabRedPointNeedShow()) {
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		} else {
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroadCast() {
		// Each tab action maps to a tab index in MyBroadcastRecever. The pingback action starts
		// DaoTask, and the launcher action carries the login result.
		mMyBroadcastRecever = new MyBroadcastRecever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("viva.reader.internest_broadcast_final");
		filter.addAction("viva.reader.mag_broadcast_final");
		filter.addAction("viva.reader.discover_broadcast_final");
		filter.addAction("viva.reader.mine_broadcast_final");
		filter.addAction("viva.reader.pingback_broadcast_final");
		filter.addAction("update_launcher_action");
		filter.addAction("viva.reader.login_changed_action_final");
		registerReceiver(mMyBroadcastRecever, filter);
		
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		
		 // 同步活动标签动态获得
		 IntentFilter taskFilter = new IntentFilter();
		 taskFilter.addAction("viva_task_sync");
		 registerReceiver(mSyncTaskReceiver, taskFilter);
		 
	}

	/**
	 * Every "viva_task_sync" broadcast reloads the task data for this activity.
	 */
	private BroadcastReceiver mSyncTaskReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
        	CommonUtils.getCommonInstance().getTaskData(TabHome.this);
        }
    };
	/**
	 * 从ODP进入首页
	 */
	public static void invokeFromOdp(Context context) {
		where = 1;
		// where = 1 makes init select the first tab. CLEAR_TOP drops any activities above an
		// existing home screen, and NEW_TASK lets a non-activity context start it.
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sourceODP", true);
		context.startActivity(intent);
	}

	/**
	 * 从H5进入首页
	 * 
	 * @param context
	 */
	public static void invokeFromHTML(Context context) {
		// The H5 link flag is cleared before the home screen is relaunched.
		VivaApplication.config.isFromH5Link = false;
		where = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Builds the drawer first, then the title bar, badge and three tabs. It then chooses the start
	 * tab and sets the tab bar background; the order matters because the tab listener reads
	 * titleBar and mTitle.
	 */
	private void init(boolean isChanged) {

		ChangeSkinService.getPic();
		initDrawerLayout();

		titleBar = (RelativeLayout) findViewById(R.id.home_title_bar);
		mTitle = (Button) findViewById(R.id.activity_tab_title);
		mHeadIcon = (ImageView) findViewById(R.id.activity_tab_userImg);
		mSearchIcon = (ImageView) findViewById(R.id.activity_tab_search);
		mMessageIcon = (ImageView) findViewById(R.id.activity_tab_news);
		mRedPoint = (TextView) findViewById(R.id.activity_tab_news_num);

		mHeadIcon.setOnClickListener(this);
		mSearchIcon.setOnClickListener(this);
		mMessageIcon.setOnClickListener(this);

		int mRedPointCount = VivaApplication.config.getSysMsgCount() + VivaApplication.config.getCommunityMsgCount();
		// The badge is the sum of system and community counts. For example, 5 shows as " 5 "
		// (padded), 42 as "42", and 150 as "99+"; 0 hides it.
		if (mRedPointCount > 0) {
			mRedPoint.setVisibility(View.VISIBLE);
			if (mRedPointCount <= 9)
				mRedPoint.setText(" " + mRedPointCount + " ");
			else if (mRedPointCount <= 99)
				mRedPoint.setText("" + mRedPointCount);
			else
				mRedPoint.setText("99+");
		} else {
			mRedPoint.setVisibility(View.GONE);
		}
		isView = true;
		// setup() must run before addTab. Tab order fixes the indices (0 interest, 1 doctor, 2
		// self-media) that onTabChanged, setTabTag and moreActivity rely on.
		tabHost = getTabHost();
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();

		// The first tab receives the isNew and toView values stored by invoke.
		Intent intent1 = new Intent(this, InterestPageFragmentActivity.class);
		intent1.putExtra("is4Xuser", isNew);
		intent1.putExtra("toview", toView);

		TabIndicator ti = new TabIndicator(this);
		ti.setLabel(getString(R.string.lifetime_tab1), R.drawable.tab_insernest);
		isNeedShow("internest_key", ti);
		TabHost.TabSpec ts0 = tabHost.newTabSpec("\u4eca\u65e5").setContent(intent1);
		ts0.setIndicator(ti);
		tabHost.addTab(ts0);

		Intent intent3 = new Intent();
		intent3.putExtra("from_where", where);
		intent3.setClass(this, AskDoctorMainActivity.class);
		ti = new TabIndicator(this);
		ti.setLabel(getResources().getString(R.string.lifetime_tab3), R.drawable.tab_community_select);
		ts0 = tabHost.newTabSpec("\u95ee\u533b").setContent(intent3);
		ts0.setIndicator(ti);
		tabHost.addTab(ts0);

		Intent intent6 = new Intent(this, SelfMediaActivity.class);
		// For the third tab, "from_where" is where if to is -1 or where is 1, and to otherwise.
		// For example, where=4 and to=2 gives 2, and where=1 and to=2 gives 1. Because to defaults
		// to 0 when invoke never set it, the ODP path falls into the where == 1 branch.
		if (to == -1) {
			intent6.putExtra("from_where", where);
		} else {
			if (where == 1) {
				intent6.putExtra("from_where", where);
			} else {
				intent6.putExtra("from_where", to);
			}
		}
		ti = new TabIndicator(this);
		isNeedShow("discover_key", ti);
		ti.setLabel(getString(R.string.lifetime_tab2), R.drawable.tab_self_media);
		ts0 = tabHost.newTabSpec("\u767e\u5bb6").setContent(intent6);
		ts0.setIndicator(ti);
		tabHost.addTab(ts0);

		// Marks the current version as already opened.
		if (SharedPreferencesUtil.currVersionIsFirstOpen(this)) {
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Tab 0 shows the logo in the title bar, tab 1 hides the title bar, and tab 2
				// shows a text title. Every switch resets the player.
				switch (tabHost.getCurrentTab()) {
				case 0:
					titleBar.setVisibility(View.VISIBLE);
					mTitle.setText("");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
						// setBackgroundDrawable.
						mTitle.setBackground(getResources().getDrawable(R.drawable.activity_tab_logo));
					} else {
						mTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_tab_logo));
					}

					VivaPlayerInstance.onBackInit();
					break;
				case 1:
					titleBar.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mTitle.setBackground(null);
					} else {
						mTitle.setBackgroundDrawable(null);
					}
					VivaPlayerInstance.onBackInit();
					// The tab 1 badge is cleared once, and the broadcast with false tells the
					// receivers to hide its indicator.
					if (VivaApplication.config.getTabIsNeedShow("mag_broadcast_key")) {
						VivaApplication.config.setTabIsNeedShow("mag_broadcast_key", false);
						VivaApplication.getInstance().sendMineBroadCast(false, "viva.reader.mag_broadcast_final");
					}
					break;
				case 2:
					titleBar.setVisibility(View.VISIBLE);
					mTitle.setText("\u767e\u5bb6");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mTitle.setBackground(null);
					} else {
						mTitle.setBackgroundDrawable(null);
					}
					VivaPlayerInstance.onBackInit();
					break;
				default:
					break;
				}

				// Set on any tab switch; onDestroy and the exit paths reset it. initView's ad
				// check reads it.
				TabChanged = true;
				String pid = "";
				// With three tabs, only tab 1 reaches saveTabState here.
				if (tabHost.getCurrentTab() == 1 || tabHost.getCurrentTab() > 2) {
					if (tabHost.getCurrentTab() != 3 && tabHost.getCurrentTab() != 4) {
						VivaApplication.config.saveTabState(tabHost.getCurrentTab(), false);
					}
				}

				 // Right after a theme re-creation, the pingback for the first tab change is
				 // skipped and the flag is cleared. Otherwise the pid chosen for the current tab
				 // is sent.
				 if(!VivaApplication.themeChanged){
				 if (tabHost.getCurrentTab() == 0) {
				 pid = "011550001";
				 } else if (tabHost.getCurrentTab() == 1) {
					 SharedPreferencesUtil.setTabMagazineTime(TabHome.this, System.currentTimeMillis());
				 pid = "011550002";
				 } else if (tabHost.getCurrentTab() == 2) {
					 pid = "011550004";
				 } else if (tabHost.getCurrentTab() == 3) {
				 VivaApplication.config.setCommunityRedState(false);
				 tabHost.getCurrentTabView().findViewById(R.id.tab_indicator_have_new_message).setVisibility(View.GONE);
				 pid = "011550005";
				 }
				 PingBackUtil.JsonToString(new PingBackBean(pid, "", "01155", ""), TabHome.this);
				 }else{
				 VivaApplication.themeChanged = false;
				 }

				// Opening any tab other than the first marks the mine-channel tip as seen.
				if (tabHost.getCurrentTab() != 0 && !SharedPreferencesUtil.getMineChannelTip(TabHome.this))
				{
					SharedPreferencesUtil.setMineChannelTip(TabHome.this);
				}
			}
		});
		// VivaApplication.tabIndex takes priority over where and is cleared to -1 once used.
		// tabIndex + 1 of 5, 4, 2 or 1 selects tab 3, 2, 1 or 0; any other value leaves the
		// current tab.
		if (VivaApplication.tabIndex != -1) {
			if (VivaApplication.tabIndex + 1 == 5) {
				tabHost.setCurrentTab(3);
			} else if (VivaApplication.tabIndex + 1 == 4) {
				tabHost.setCurrentTab(2);
			} else if (VivaApplication.tabIndex + 1 == 2) {
				
				// For tab 1, the bottom bar is shown again 200 ms later, once the tab switch has
				// been handled.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						TabHome.show();
					}
				}, 200);
				tabHost.setCurrentTab(1);
			} else if (VivaApplication.tabIndex + 1 == 1) {
				tabHost.setCurrentTab(0);
			}
			VivaApplication.tabIndex = -1;
		} else if (where == 5) {
			tabHost.setCurrentTab(3);
		} else if (where == 4) {
			tabHost.setCurrentTab(2);
		} else if (where == 2) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					TabHome.show();
				}
			}, 200);
			
			tabHost.setCurrentTab(1);
		} else if (where == 1) {
			tabHost.setCurrentTab(0);
		}

		// Custom skin images are used only when getPic() is true and the change flag is set;
		// otherwise the built-in day or night drawable is used.
		boolean isChangeSkin = SharedPreferencesUtil.getIsChange(tabHomeInstance);
		if (ChangeSkinService.getPic()) {
			if (isChangeSkin) {
				if (VivaApplication.config.isNightMode()) {
					File file = new File(skinFile, "0b.png");
					// If the skin file is missing or cannot be decoded, createFromPath returns
					// null and the bar is left with no background.
					Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
					tabWidget.setBackgroundDrawable(drawable);
				} else {
					File file = new File(skinFile, "0w.png");
					Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
					tabWidget.setBackgroundDrawable(drawable);
				}
			} else {
				if (VivaApplication.config.isNightMode()) {
					tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_night);
				} else {
					tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_day);
				}
			}
		} else {
			if (VivaApplication.config.isNightMode()) {
				tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_night);
			} else {
				tabWidget.setBackgroundResource(R.drawable.tab_bottom_bar_day);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (contentLayout != null) {
			mDrawerLayout.isDrawerOpen(contentLayout);
			mDrawerLayout.isDrawerOpen(Gravity.START);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * MeActivityNew runs inside this activity through LocalActivityManager, and its window is
	 * placed in the drawer. The drawer starts locked closed, so it can only be opened in code, and
	 * isShowingWithSlidingLayout treats "unlocked" as "open".
	 */
	private void initDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		Intent intent = new Intent(this, MeActivityNew.class);
		// Using the class name as id means LocalActivityManager reuses an existing embedded
		// activity. removeAllViews keeps only one copy of its view.
		View view = getLocalActivityManager().startActivity(MeActivityNew.class.getName(), intent).getDecorView();
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				// IDLE means the motion has finished and DRAGGING means it has not. Any other
				// state (settling) also means not finished and resets back_count.
				switch (newState) {
				case DrawerLayout.STATE_IDLE:
					slidingIsShowFinish = true;
					break;
				case DrawerLayout.STATE_DRAGGING:
					slidingIsShowFinish = false;
					break;
				default:
					slidingIsShowFinish = false;
					back_count = 0;
					break;
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				slidingIsShowFinish = false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				slidingIsShowFinish = true;
				// While the drawer is open, ADJUST_PAN makes the keyboard pan the window instead
				// of resizing it.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				InterfaceFactory.meReflushInterface.getEvent().reflushMe(1003);
				// Unlocking lets the user swipe the open drawer closed, and onDrawerClosed locks
				// it again. This lock mode is also the open flag that isShowingWithSlidingLayout
				// reads.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				slidingIsShowFinish = true;
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			}
		});
		// On a theme re-creation the drawer starts locked closed, so the toggle opens it again.
		if (VivaApplication.themeChanged) {
			showOrHideSlidingLayout();
		}
	}

	/**
	 * StateListDrawable uses the first entry that matches. Only the state that is not focused, not
	 * selected and not pressed gets tabBack; focused, selected or pressed states get tabClick.
	 */
	private Drawable setSelector(Drawable tabBack, Drawable tabClick) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
				-android.R.attr.state_pressed }, tabBack);
		bg.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_selected,
				-android.R.attr.state_pressed }, tabClick);
		bg.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_selected,
				-android.R.attr.state_pressed }, tabClick);
		bg.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected,
				-android.R.attr.state_pressed }, tabClick);
		bg.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed }, tabClick);
		bg.addState(new int[] { android.R.attr.state_pressed }, tabClick);
		return bg;
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	/**
	 * Hides the bar at once with no animation and must be called on the UI thread. hideInUiThread
	 * is the animated, thread-independent version.
	 */
	public static void hide() {
		if (null != tabWidget && tabWidget.isShown()) {
			tabWidget.setVisibility(View.GONE);
		}
	}

	public void hideTitle() {
		titleBar.setVisibility(View.GONE);
	}

	public static void show() {
		if (null != tabWidget && !tabWidget.isShown()) {
			tabWidget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that initializes this class. Callers on other
	 * threads use hideInUiThread and showInUiThread to reach it.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDDEN:
				try {
					// The isShown checks stop the animation from replaying when the bar is already
					// in the target state. The try/catch keeps a failed animation load from
					// crashing the message loop.
					if (null != tabWidget && tabWidget.isShown()) {
						tabWidget.setVisibility(View.GONE);
						Animation hiddenAction = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out);
						tabWidget.startAnimation(hiddenAction);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW:
				try {
					if (null != tabWidget && !tabWidget.isShown()) {
						tabWidget.setVisibility(View.VISIBLE);
						Animation showAction = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
						tabWidget.startAnimation(showAction);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public static void hideInUiThread() {
		mHandler.sendEmptyMessage(HIDDEN);
	}

	public static void showInUiThread() {
		mHandler.sendEmptyMessage(SHOW);
	}

	public void showTitle() {
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the arguments in the statics that init reads and then starts the activity. When the
	 * call comes from the settings fragment, the old instance is finished after the new one is
	 * requested.
	 */
	public static void invoke(Context mContext, boolean isNew, String toView, int where, int to) {
		TabHome.toView = toView;
		TabHome.isNew = isNew;
		TabHome.where = where;
		TabHome.to = to;
		startHome(mContext, isNew, toView, where);
		if(VivaApplication.isFromSettingFragment && tabHomeInstance != null){
			tabHomeInstance.finish();
		}
	}

	/**
	 * 启动Home页面
	 * 
	 * @param context
	 *            上下文环境
	 * @param is4Xuser
	 *            是否是4.0用户,true:是
	 * @param toView
	 *            内推view
	 * @param whereFrom
	 *            来源view
	 */
	private static void startHome(final Context context, boolean is4Xuser, String toView, int whereFrom) {
		// No launch flags are added here.
		Intent intent = new Intent();
		intent.setClass(context, TabHome.class);
		intent.putExtra("is4Xuser", is4Xuser);
		intent.putExtra("from_where", whereFrom);
		intent.putExtra("toview", toView);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// A click on any title icon marks the mine-channel tip as seen.
		if (!SharedPreferencesUtil.getMineChannelTip(TabHome.this))
		{
			SharedPreferencesUtil.setMineChannelTip(TabHome.this);
		}
		switch (v.getId()) {
		case R.id.activity_tab_userImg:
			PingBackUtil.JsonToString(new PingBackBean("011550006", "", "01155", "01109"), TabHome.this);
			if(mDrawerLayout != null){
				// Locking the drawer closed first makes isShowingWithSlidingLayout return false,
				// so a head-icon tap always opens the drawer. A programmatic openDrawer still
				// works while it is locked, and onDrawerOpened then unlocks it.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			showOrHideSlidingLayout();
			break;
		case R.id.activity_tab_search:
			PingBackUtil.JsonToString(new PingBackBean("011550007", "", "01155", "01104"), TabHome.this);			
			SearchActivity.invoke(this, "");
			break;
		case R.id.activity_tab_news: // 消息
			PingBackUtil.JsonToString(new PingBackBean("011550008", "", "01155", "01195"), TabHome.this);
			// The keep flag is cleared before the messages screen opens.
			Config.redDotKeep = false;
			MessagesActivity.invoke(this, new Bundle(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据配置判断是否需要显示tab下新信息的标识
	 * 
	 * @param linkid
	 * @param ti
	 */
	public synchronized void isNeedShow(String linkid, View ti) {
		// The indicator view must contain tab_indicator_have_new_message, which is shown or hidden
		// from the saved config flag for linkid.
		boolean value = VivaApplication.config.getTabIsNeedShow(linkid);
		View imageView = ti.findViewById(R.id.tab_indicator_have_new_message);
		if (value) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The first broadcast after a theme re-creation is dropped and the flag is cleared; later
	 * broadcasts are dispatched by action.
	 */
	class MyBroadcastRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (VivaApplication.themeChanged) {
				VivaApplication.themeChanged = false;
				return;
			}
			if (null != intent) {
				boolean needShow = intent
						.getBooleanExtra("need_show", false);
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}
				if (action.equals("viva.reader.internest_broadcast_final")) {
					setTabTag(0, needShow);
				} else if (action.equals("viva.reader.mag_broadcast_final")) {
					setTabTag(1, needShow);
				} else if (action.equals("viva.reader.discover_broadcast_final")) {
					setTabTag(2, needShow);
				} else if (action.equals("viva.reader.mine_broadcast_final")) {
					setTabTag(3, needShow);
				} else if (action.equals("viva.reader.pingback_broadcast_final")) {
					DaoTask();
				}else if (action.equals("update_launcher_action")) {
					boolean status = intent.getBooleanExtra("isSuccess", false);
					if (status) {
						isLoginFail = false;
						// 登录成功后更新用户信息
						VivaApplication.config.updateLogic(TabHome.this);
					} else {
						// After a failed login, one retry LoginTask is started with the database
						// path. Once loginCount reaches 1, the failure is flagged and a toast is
						// shown instead.
						if (LoginTask.loginCount < 1) {
							isLoginFail = false;
							String dir = getDatabasePath("VMAGDATABASE").getPath();
							AppUtil.startTask(new LoginTask(TabHome.this), new String[] { "", dir });
						} else {
							isLoginFail = true;
							ToastUtils.instance().showTextToast(context, R.string.error_login);
						}
					}
				} else if (action.equals("viva.reader.login_changed_action_final")) {
				} 
			}
		}

		private void setTabTag(int index, boolean needShow) {
			// Exits if the tabs have not been built yet, and checks the child count so that an
			// out-of-range index is ignored.
			if(tabHost == null || tabWidget == null){return;}
			if(tabWidget.getChildCount() > index){
				View back = tabWidget.getChildAt(index);
				View imageView = back.findViewById(R.id.tab_indicator_have_new_message);
				// The current tab is always treated as seen (hidden). Other tabs follow needShow,
				// and index 3 is skipped in both branches.
				if (tabHost.getCurrentTab() == index) {
					if (index != 3) {
						save(index, false, imageView, View.GONE);
					}
				} else if(index != 3)
				{
					if (needShow) {
						save(index, needShow, imageView, View.VISIBLE);
					} else {
						save(index, needShow, imageView, View.GONE);
					}
				}
			}
		}

		private void save(int index, boolean needShow, View imageView, int visible) {
		}
	}

	MyBroadcastRecever mMyBroadcastRecever = null;

	/**
	 * Fetches a URL list in the background. A null response or null data gives a null result, and
	 * onPostExecute then leaves the application list unchanged.
	 */
	private void DaoTask() {
		AppUtil.startTask(new DaoLiangTask(), new Void[] {});
	}

	private class DaoLiangTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			Result<DaoliangMessage> res = new HttpHelper()
					.getDaoLiang();

			if (res == null)
				return null;

			DaoliangMessage message = res.getData();
			if (message == null)
				return null;

			return message.getUrlList();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result != null) {
				// Appended on the UI thread; cleanStatic clears it on a full exit.
				VivaApplication.daoName.addAll(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The first call sets isExit and shows a toast, and a Timer clears the flag after 2000 ms. A
	 * second call inside that window runs the full teardown. For example, taps at 0 s and 1.5 s
	 * exit, but a tap at 2.5 s only shows the toast again.
	 */
	public void exitBy2Click(Context ctxt, String pageId) {
		if (!isExit) {
			isExit = true;

			if (ctxt != null)
				ToastUtils.instance().showTextToast(ctxt, R.string.quit_message);
			new Timer().schedule(new TimerTask() {
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Teardown order: stop the player and ad SDK, reset shared config flags and lists,
			// stop the download and skin services, and send the exit pingback before stopping
			// PBackService.
			VivaPlayerInstance.onViewDestroy();
			
			 GetAd.instance().setEnterHome(true);
			 GetAd.instance().exitAdSDK();
			 GetAd.instance().destory();
			 
			
			 VivaApplication.themeChanged = false;
			TabChanged = false;
			VivaApplication.tabIndex = -1;
			VivaApplication.config.initSDKCount = 0;
			VivaApplication.config.showUpdate = false;
			topblocks = null;
			VivaApplication.config.setJumpFalse();
			VivaApplication.config.mPhotoPathList.clear();
			VivaApplication.config.mSearchResultList.clear();
			VivaApplication.config.mTopicSearchResultList.clear();
			VivaApplication.config.mSearchKeyWord = null;
			VivaApplication.config.isBackground = false;
			Config.isExit = true;
			isView = false;
			VivaApplication.config.count = 0;
			VivaApplication.config.toWhereIndexTag = -1;
			VivaApplication.config.isFromH5Link = false;
			DownloadService.stopService(this);
			stopService(new Intent(TabHome.this, ChangeSkinService.class));
			// The exit pingback is built and sent before PBackService.stop is called.
			PingBackBean pingBackBean = new PingBackBean("00010002", "", pageId, "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			pingBackExtra.setMap("e47", "2");
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean, ctxt);
			PBackService.stop(ctxt);

			VivaApplication.getInstance().mTagModel = null;
			VivaApplication.getInstance().mInterestTagModel = null;
			VivaApplication.getInstance().mVideoTagModel = null;
			VivaApplication.getInstance().mSelfMediaTagModel = null;
			VivaApplication.getInstance().isFirstStartHomePage = false;
			VivaApplication.getInstance().topicIndex = -1;
			// Red-dot states are saved under the current login id before the statics are cleared.
			SharedPreferencesUtil.saveRedsState(this, "" + Login.getLoginId(VivaApplication.getAppContext()));
			cleanStatic();
			ArrayList<SubscriptionSet> created = VivaApplication.getUser(this).getSubscriptionSet();
			if(created != null)created.clear();
			ArrayList<SubscriptionSet> subscriptionSet = VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
			if(subscriptionSet != null)subscriptionSet.clear();
			
			if( tabHomeInstance != null ){
				tabHomeInstance.finish();
			}
			VivaApplication.isRunning = false;
			VivaApplication.isTabHomeRunning = false;
			SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
			MediaDiscoverFragment.resetItem();
		}
	}

	/**
	 * A lighter exit than exitBy2Click. It stops downloads only when bool is true, sends the same
	 * exit pingback, clears the tag models and finishes, but skips cleanStatic and most config
	 * resets.
	 */
	public void confirmExit(String pageId, boolean bool) {
		if(bool)DownloadService.stopService(this);
		PingBackBean pingBackBean = new PingBackBean("00010002", "", pageId,
				"");
		PingBackExtra pingBackExtra = new PingBackExtra();
		pingBackExtra.setMap("e47", "2");
		pingBackBean.setJsonBeanExtra(pingBackExtra);
		PingBackUtil.JsonToString(pingBackBean, TabHome.this);
		PBackService.stop(TabHome.this);
		VivaApplication.getInstance().mTagModel = null;
		VivaApplication.getInstance().mInterestTagModel = null;
		VivaApplication.getInstance().mSelfMediaTagModel = null;
		VivaApplication.getInstance().mVideoTagModel = null;
		VivaApplication.getInstance().isFirstStartHomePage = false;
		VivaPlayerInstance.onViewDestroy();
		TabChanged = false; 
		if(tabHomeInstance != null){
			tabHomeInstance.finish();
		}

	}

	/**
	 * Empties the application-wide lists filled during the session. mData is null-checked before
	 * clearing, and push checking is re-armed.
	 */
	private void cleanStatic() {
		VivaApplication.daoName.clear();
		VivaApplication.listATopic.clear();
		VivaApplication.mapName.clear();
		VivaApplication.listChapter.clear();
		VivaApplication.listAll.clear();
		if (VivaApplication.mData != null) {
			VivaApplication.mData.clear();
		}

		VivaApplication.alreadyCheckPush = false;
	}

	@Override
	protected void onDestroy() {
		// initSDKCount is kept across a theme re-creation and reset only on a real destroy.
		if (!VivaApplication.themeChanged) {
			VivaApplication.config.initSDKCount = 0;
		}
		VivaApplication.config.isFromH5Link = false;
		// Each of the four receivers registered in onCreate is unregistered here; unregistering a
		// receiver that was never registered would throw IllegalArgumentException.
		unregisterReceiver(mMyBroadcastRecever);
		unregisterReceiver(mHomeKeyEventReceiver);
		unregisterReceiver(mSyncTaskReceiver);
		unregisterReceiver(redPointBR);
		VivaApplication.isRunning = false;
		VivaApplication.isTabHomeRunning = false;
		VivaPlayerInstance.onViewDestroy();
		isView = false;
		TabChanged = false;
		VivaImageCache.getInstance().VivaCheckImgCache();
		// 清空定位信息
		CommonUtils.getCommonInstance().stopLocate();
		CommonUtils.resetInstance();
		VivaGeneralUtil.clearVivaCache();
		// A cancelled Timer thread stops, so no heartbeat outlives the activity.
		heartTask.cancel();
		heartTimer.cancel();
		SharedPreferencesUtil.setIsFirstOpenInterest(this, true);
		mContext = null;
		super.onDestroy();
	}

	private static boolean TabChanged = false;

	/**
	 * Only "DiscoverViewPagerActivity" is handled. viewIndex 1 sets the target tag to 1, 2 sets it
	 * to 0, and any other value keeps the old tag. It then switches to tab 1 if the tabs exist.
	 */
	public static void moreActivity(String controller, int viewIndex) {
		if (controller.equals("DiscoverViewPagerActivity")) {
			if (viewIndex == 1) {
				VivaApplication.config.toWhereIndexTag = 1;
			} else if (viewIndex == 2) {
				VivaApplication.config.toWhereIndexTag = 0;
			}
			if (tabHost == null) {
				return;
			}
			tabHost.setCurrentTab(1);
		}
	}

	public void showOrHideSlidingLayout() {
		// Toggles are ignored while the drawer is still moving, so a tap during the animation does
		// nothing.
		if(mDrawerLayout != null && slidingIsShowFinish){
			if (isShowingWithSlidingLayout()) {
				mDrawerLayout.closeDrawer(Gravity.START);
			} else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		}
	}

	/**
	 * Open means the lock mode is UNLOCKED, which onDrawerOpened sets. Each call also advances
	 * back_count through 1 to 4.
	 */
	public boolean isShowingWithSlidingLayout() {
		if (mDrawerLayout != null){
			if(back_count > 3){
				back_count = 0;
			}
			back_count ++;
			return (mDrawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
		}else{
			back_count = 0;
			return false;
		}
	}

	public static int getTabIndex(){
		// getCurrentTab returns -1 when there is no current tab, and that is mapped to 0.
		int index = tabHost.getCurrentTab();
		return index > -1 ? index:0;
	}
	/**
	 * Created lazily and shared until exitBy2Click sets it back to null.
	 */
	public static TopicBlock getTopicBlock() {
		if (topblocks == null) {
			topblocks = new TopicBlock();
		}
		return topblocks;
	}
	/**
	 * A cancelled Timer cannot schedule again, so a new Timer and task are made. Unlike onCreate's
	 * 3 s delay, the first poll here runs at once.
	 */
	public void resetHeart(){
		if(heartTimer != null){
			heartTimer.cancel();
		}
		heartTask = new TimerTask() {
			@Override
			public void run() {
				VivaHttpUtil.getMessagesStatus(true);
			}
		};
		heartTimer = new Timer();
		heartTimer.schedule(heartTask, 0, HEART_BEAT_INTERVAL);
	}
}
