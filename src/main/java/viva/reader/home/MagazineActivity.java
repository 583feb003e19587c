package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.MagRemitFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.PBackService;
import viva.reader.tasks.RecommendTagTask;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class MagazineActivity extends BaseFragmentActivity implements View.OnClickListener,
		NewInterestFragment_mag.OnGridItemMagazineClickListener, ViewPager.OnPageChangeListener {
	public static final String TAG = MagazineActivity.class.getName();
	public static boolean isFirst = true;
	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	public static final String PARAM_TOVIEW = "toview";
	public static boolean isChangeLogin = false; // 判断是否是切换账号

	private boolean isRepead = true;// 防止加号键连续点击
	private long lastClickTime;
	/** 所有大类的集合 **/
	public ArrayList<Subscription> mTagModeList;
	/** 选中的大类 **/
	private Subscription mTagModel;

	/** 容纳ViewPager的RelativeLayout **/
	private RelativeLayout mLayout;
	/** 容纳大类按钮的RadioGroup **/
	private RadioGroup mRadioGroup;
	/** 容纳主内容的可左右滑动的ViewPager **/
	private ViewPager mViewPager;

	private View mOpenMoreView;

	private ViewPagerAdapter mAdapter;
	private HorizontalScrollView mMenuScroll;
	private int screenWidth;
	private Handler mHandler = new Handler();
	/**
	 * Starts at -1, so the first onResume treats any real uid as a change and builds a fresh
	 * adapter with reLoad(false).
	 */
	private int lastuid = -1;
	private NewInterestFragment_mag orderFragment;

	private boolean isFirstStartDiscover = false;

	private RecommendTagTask task;

	private ImageView redmine;

	// 以下是启动页增加的内容
	private boolean isNewUser;// 是否从启动页而必须进来的新用户
	private int historyTagIndex;// 记录某个标签已经选中/或者未
	/** 用于处理是否需要刷新fragment */
	private HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();

	private ArrayList<Subscription> recommendAllData;

	private boolean isTrue = true;

	public int noSwapCount = 1;

	@Override
	protected void onStart() {
		super.onStart();
		recommendAllData = new ArrayList<>();
		task = new RecommendTagTask(recommendAllData, 102, VivaApplication.getUser(this).getUid());
		AppUtil.startTask(task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting this screen always clears the "firststartdiscover" setting.
		SharedPreferences.Editor editorFirstStart = getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit();
		editorFirstStart.putBoolean("firststartdiscover", false);
		editorFirstStart.commit();

		VivaApplication.isFromMagazine = true;
		firstLoadMap.clear();
		setContentView(R.layout.activity_magazine);

		// 取上次访问的标签
		mTagModel = VivaApplication.getInstance().mTagModel;

		screenWidth = VivaApplication.config.getWidth();

		initView();

		// 是否是新用户
		isNewUser = getIntent().getBooleanExtra("is4Xuser", false);

		if (!VivaApplication.isFromSettingFragment) {
			PingBackBean pingBackBean = new PingBackBean("00010001", "", pageID, "");
			PingBackExtra pingBackExtra = new PingBackExtra();
			pingBackBean.setJsonBeanExtra(pingBackExtra);
			PingBackUtil.JsonToString(pingBackBean, MagazineActivity.this);
		}

		registerBroadcast();
	}

	public void skipRightPage() {

		// -1 means no pending jump. The request is cleared only when the pager actually moves, so
		// a jump to the page already shown stays pending.
		if (VivaApplication.config.toWhereIndexTag == -1)
			return;

		if (mViewPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1) {
			mViewPager.setCurrentItem(1);
			mRadioGroup.clearCheck();
			((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		} else if (mViewPager.getCurrentItem() != 0 && VivaApplication.config.toWhereIndexTag == 0) {
			mViewPager.setCurrentItem(0);
			mRadioGroup.clearCheck();
			((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		InterfaceFactory.subInterface.setSubEvent(new SubOrUnsubInterface.SubOrUnsub() {
			@Override
			public void subOrUnsubEvent(int type) {
				// Type 2 means unsubscribe. The tab list is rebuilt, then resetOldCount makes the
				// next notifyDataSetChanged recreate the cached pages instead of keeping stale
				// ones.
				if (type == 2) {
					// 如果取消订阅要移除已缓存的fragment
					reLoad(true);
					mAdapter.resetOldCount();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// While the subscription panel is open, only the listener above is refreshed. Tabs are
		// left untouched until the panel closes.
		if (orderFragment != null)
			return;

		TabHome.show();
		VivaApplication.isFromMagazine = true;
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";
		/*
		 * 如果经过20分钟以上就重新加载数据
		 */
		if (VivaApplication.lastLeaveTime > 0) {
			long deltaTime = System.currentTimeMillis() - VivaApplication.lastLeaveTime;
			// 1000 * 60 * 20 = 1,200,000 ms. Clearing firstLoadMap makes checkFirstLoad treat
			// every tab as unseen, so its data loads again.
			if (deltaTime > 1000 * 60 * 20) {
				firstLoadMap.clear();
			}
		}

		int tempId = VivaApplication.getUser(this).getUid();
		// On an account switch, shared subscription data is cleared and the adapter is rebuilt.
		// The subscription count request goes to a worker thread because it makes a network call.
		if (tempId != lastuid) {
			isChangeLogin = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int id = DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId();
					requestMeSubNumAndSave(MagazineActivity.this, id);
				}
			}).start();

			if (VivaApplication.mData != null && VivaApplication.mData.size() > 0) {
				VivaApplication.mData.clear();
			}

			reLoad(false);
		} else {
			reLoad(true);
		}
		lastuid = tempId;

		Log.d("", "viva.reader== onresume");

		// Resetting to 0 means the 20-minute check only fires after a new leave time is recorded.
		VivaApplication.lastLeaveTime = 0;

		// The 20 ms delay lets the selection that reLoad posts run first, so a pending jump to
		// page 0 or 1 wins.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				skipRightPage();
			}
		}, 20);

	}

	private void initView() {
		redmine = ((ImageView) findViewById(R.id.magazine_redmine));
		mOpenMoreView = findViewById(R.id.activity_magazine_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);

		mLayout = (RelativeLayout) findViewById(R.id.rl_magazine_body);
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_magazine_scroller);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_magazine_maincotains_secondary_categroy);
		mViewPager = (ViewPager) findViewById(R.id.activity_magazine_container);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(1);

		mTagModeList = new ArrayList<Subscription>();
	}

	/**
	 * Expects mTagModel to be non-null. A tag not found in the list falls back to index 0. A match
	 * needs both id and type to agree.
	 */
	private int checkTagButton() {
		int clickIndex = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == mTagModeList.get(i).getType()) {
				clickIndex = i;
				break;
			}
		}
		// 切换viewpager到对应的标签
		mViewPager.setCurrentItem(clickIndex);
		// A RadioButton exists at clickIndex only if no null entry was skipped in initRadioGroup.
		mRadioGroup.clearCheck();
		((RadioButton) mRadioGroup.getChildAt(clickIndex)).setChecked(true);
		return clickIndex;
	}

	/**
	 * 作用：第一次进入Activity,和点击关闭的时候刷新标签列表
	 */
	private void reLoad(boolean keepIndex) {
		viewSetClickable(true);
		// 更新maglist
		ArrayList<Subscription> magListNew = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> subscriptionList = VivaApplication.getUser(this).getmSubScription();
		// Every tab list starts with these two fixed entries at index 0 and 1, followed only by
		// subscriptions of type 2.
		Subscription sub = new Subscription(uid);
		Subscription sub22 = new Subscription(uid, "杂志汇");
		magListNew.add(0, sub);
		magListNew.add(1, sub22);
		ArrayList<Subscription> maglist = null;

		// When no stored magazine info exists and this is not the first open, the list is rebuilt
		// from the locally saved key. Otherwise it comes from the user's subscription list and is
		// saved back.
		if (!SharedPreferencesUtil.hasMagInfo(this, uid) && !SharedPreferencesUtil.getIsFirstOpenMagazine(this)) {
			// 从本地文件中取数据
			maglist = VivaApplication.updateCustomSubscriptions(SharedPreferencesUtil.getMagListKeyByUid(this, uid), subscriptionList);
			dataHandle(uid, magListNew, maglist);
			Log.i(TAG, "从本地文件中取数据...");
		} else {
			if (subscriptionList != null) {
				SharedPreferencesUtil.setIsFirstOpenMagazine(this, false);
				for (Subscription subscription : subscriptionList) {
					if ((subscription).getType() == 2)// 如果是brand类型，加入list
						magListNew.add(subscription);
				}
				mTagModeList = magListNew;
				SharedPreferencesUtil.saveMagListKey(this, uid, mTagModeList);
			}
			Log.i(TAG, "从server中取数据...");

		}

		if (mTagModeList == null || mTagModeList.size() == 0) {
			return;
		}

		if (mTagModeList != null && mTagModeList.size() > 0) {// 如果存在栏目，则直接去初始化标签按钮
			historyTagIndex = findSelTagIndexByObj();// 如果是新用户，则定位为推荐，否则就是为阅读区中最后一次进来
			mTagModel = selectTagObject(historyTagIndex);
			initRadioGroup(mTagModeList);
			if (keepIndex && historyTagIndex != -1) {// 不是第一次加载
				if (mAdapter == null) {
					mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), this);
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
			} else {
				mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), this);
				mViewPager.setAdapter(mAdapter);
			}

			mAdapter.notifyDataSetChanged();
			// selectTab uses the buttons' getLeft and measured width, which are only set after
			// layout. That is why it runs 20 ms later instead of here.
			final int clickIndex = checkTagButton();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					selectTab(clickIndex);
				}
			}, 20);

			// Loading is checked only after the adapter has created the page's fragment. See
			// postCheckFirstLoad.
			postCheckFirstLoad(mTagModel.getId(), clickIndex);

		}

		mLayout.measure(0, 0);
		mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());

		if (isLogin()) {
			DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getUser_type();
		} else {
			VivaApplication.config.isNightMode();
		}
	}

	private void dataHandle(int uid, ArrayList<Subscription> magListNew, ArrayList<Subscription> subscriptionList) {
		Log.d("pingback--saveInterest", "dataHandle");
		for (Subscription subscription : subscriptionList) {
			if ((subscription).getType() == 2)// 如果是brand类型，加入list
				magListNew.add(subscription);
		}
		mTagModeList = magListNew;
		SharedPreferencesUtil.saveMagListKey(this, uid, mTagModeList);
	}

	/**
	 * The caller guarantees mTagModeList is non-empty. An index of -1, meaning the tag was not
	 * found, selects entry 0.
	 */
	private Subscription selectTagObject(int index) {
		/** 新用户 并且消息列表中有 "推荐" **/
		if (isNewUser) {
			boolean mHaveSubed = SharedPreferencesUtil.isSetNewUserCheckedIndex(MagazineActivity.this);
			/** 如果没有选择而进入 **/
			if (!mHaveSubed) {
				boolean haveRecommend = false;
				for (int i = 0; i < mTagModeList.size(); i++) {
					// On a new user's first entry only, the tag with id -2 is preferred. The flag
					// set below makes later entries use the index.
					if (mTagModeList.get(i).getId() == -2) {
						mTagModel = mTagModeList.get(i);
						haveRecommend = true;
						break;
					}
				}

				if (!haveRecommend) {
					if (index < 0) {
						mTagModel = mTagModeList.get(0);
					} else {
						mTagModel = mTagModeList.get(index);
					}
				}

				SharedPreferencesUtil.setNewUserCheckedIndex(MagazineActivity.this);
			} else {// 已记录过选中项之后新用户再次进入
				if (index < 0) {
					mTagModel = mTagModeList.get(0);
				} else
					mTagModel = mTagModeList.get(index);
			}
		}// 非新用户
		else {
			if (index < 0) {
				mTagModel = mTagModeList.get(0);
			} else
				mTagModel = mTagModeList.get(index);

		}
		return mTagModel;
	}

	/**
	 * Returns -1 when mTagModel is null or has no entry with the same id and type.
	 */
	private int findSelTagIndexByObj() {
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId() && mTagModel.getType() == mTagModeList.get(i).getType()) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mTagModel = mTagModel;
		}
		Log.d("", "onRestoreInstanceState==" + (mTagModel == null));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The subscription panel is popped before state is saved, so it is not restored with the
		// activity.
		GuideFragment orderFragment = (GuideFragment) getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
		if (orderFragment != null && orderFragment.isResumed()) { // 关闭当前正在加载的订阅界面
			getSupportFragmentManager().popBackStack();
		}

		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		// 切换标签时存储标签
		VivaApplication.getInstance().mTagModel = mTagModel;
		// The tag is also kept on the application, where onCreate reads it back even without a
		// saved bundle.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Description : 为RadioGroup布置数据，其中包括初始化和随后的刷新
	 **/
	private void initRadioGroup(ArrayList<Subscription> tagModeList) {

		if (tagModeList == null) {
			return;
		}
		mRadioGroup.removeAllViews();
		/** 副标签集合的大小 **/
		int size = tagModeList.size();
		/** 遍历副标签集合，为RadioGroup添加数据 **/
		for (int i = 0; i < size; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			RadioButton button = (RadioButton) inflater.inflate(R.layout.homepage_radio_button, mRadioGroup, false);
			/** 取出第i个副标签 **/
			Subscription tagModel = tagModeList.get(i);
			if (tagModel != null) {
				// The button id equals its list index. This is what lets
				// mRadioGroup.check(position) in onPageSelected address a tab by page position.
				button.setId(i);
				button.setText(tagModel.getName());
				button.setTag(tagModel);
				button.setOnClickListener(getOnItemClickListener(i));

				mRadioGroup.addView(button);
			}
		}
	}

	public void replaceChannel(Subscription mChanelMode) {
		if (mTagModeList != null) {
			// Type -1 channels go to the front and others to the end, and then the buttons are
			// rebuilt.
			if (mChanelMode.getType() == -1) {
				mTagModeList.add(0, mChanelMode);
			} else {
				mTagModeList.add(mChanelMode);
			}

			initRadioGroup(mTagModeList);
		}
	}

	private View.OnClickListener getOnItemClickListener(final int selectId) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radioGroupClicked = true;

				isTrue = false;

				onTagCheckChanged(selectId);

				if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
					closeState();
				}
			}
		};
	}

	private void onTagCheckChanged(final int position) {
		final Subscription subscription = mTagModeList.get(position);
		if (subscription.getId() == mTagModel.getId() && subscription.getType() == mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		PingBackBean pingBackBean = new PingBackBean("011530005", "", "01153", "01153");
		PingBackExtra pingBackExtra = new PingBackExtra();
		pingBackExtra.setMap("e44", subscription.getName());
		pingBackExtra.setMap("e48", String.valueOf(subscription.getId()));
		pingBackBean.setJsonBeanExtra(pingBackExtra);
		PingBackUtil.JsonToString(pingBackBean, MagazineActivity.this);

		onItemClickLogic(subscription, position);
	}

	private void onItemClickLogic(Subscription item, int position) {
		mViewPager.setCurrentItem(position);
		mTagModel = item;
	}

	/**
	 * 显示推荐标签订阅的列表
	 */
	private void showFragment() {
		if (mTagModel == null) {
			return;
		}
		VivaApplication.getInstance().tagModel = mTagModel.getName();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, 0, 0);
		// The fragment gets the same recommendAllData list that the task started below fills
		// again.
		orderFragment = new NewInterestFragment_mag(102, mAdapter, recommendAllData);
		orderFragment.magNoSwap = noSwapCount;

		Bundle ff = new Bundle();
		ff.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(ff);
		ft.replace(R.id.rl_magazine_body, orderFragment);

		ft.addToBackStack(null);
		// Blocks repeated taps on the plus button for 100 ms while the panel animates in.
		mOpenMoreView.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mOpenMoreView.setClickable(true);
			}
		}, 100);

		// Allows the commit even after state was saved, which avoids an exception when the tap
		// lands late in the lifecycle.
		ft.commitAllowingStateLoss();
		isRepead = true;

		// 重新获取订阅页面数据
		task = new RecommendTagTask(recommendAllData, 102, VivaApplication.getUser(this).getUid());
		AppUtil.startTask(task);

	}

	/**
	 * 关闭推荐标签订阅列表
	 */
	private void hidenFragment() {
		// Message 4 is sent only if a panel was actually open.
		if (orderFragment != null)
			InterestConfig.mHandler.sendEmptyMessage(4);

		mOpenMoreView.setClickable(true);
		orderFragment = null;
	}

	@Override
	protected void onPause() {
		VivaApplication.isFromMagazine = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		DownloadService.stopService(this);
		if (orderFragment != null)
			orderFragment.exit();
		// Resets the shared flag so the next instance starts as a first entry.
		isFirst = true;
		super.onDestroy();
	}

	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		if (InterestConfig.isEdited)
			reLoad(false);
		else
			reLoad(true);
		Log.d("", "viva.reader== onOrderCloseClick");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.activity_homepage_top: {
			Log.i(TAG, "接收到点击事件...................");
		}
			break;

		case R.id.activity_magazine_maincontains_openorder_button: {// 加号
			if (redmine.getVisibility() == View.VISIBLE) {
				SharedPreferencesUtil.setMagazineTime(this, System.currentTimeMillis());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						redmine.setVisibility(View.GONE);
					}
				});
			}
			showFragment();
			PingBackUtil.JsonToString(new PingBackBean("011530004", "", "01153", "01153"),
					this);
		}
			break;
		case R.id.discover_net_error_flush_text: {// 刷新
			reLoad(true);
		}
			break;
		case R.id.discover_net_error_image: {
			reLoad(true);
		}
			break;
		default: {
		}
			break;
		}

	}

	/**
	 * 当加号界面的某个cell被点击时，点击事件传递到此处，刷新首页以及menu界面部件
	 */
	@Override
	public void onGridItemMagazineClick(Subscription item, int position) {

		if (isFastDoubleClick())
			return;
		mOpenMoreView.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		hidenFragment();
		// Only one grid click refreshes the tabs per panel opening. showFragment sets isRepead
		// back to true.
		if (isRepead) {
			refreshFromInterest(item, position);
			isRepead = false;
		}

	}

	/**
	 * Clicks within 1000 ms of the last accepted click are rejected. lastClickTime only moves on
	 * accepted clicks, and a zero or negative gap (a clock set back) is accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void refreshFromInterest(final Subscription item, final int position) {
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}

		RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
		if (rb == null) {
			return;
		}
		// The page switch below waits 80 ms, longer than the 20 ms selection that reLoad posts, so
		// it lands after that reselection.
		selectTab(position);

		// 这里设置延迟，为了保证reLoad()这个方法结束后调用
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onItemClickLogic(item, position);
			}
		}, 80);

		// what = 4 carries the chosen tag's name, id and type to the pingback handler.
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = item.getName();

		msg.arg1 = item.getId();
		msg.arg2 = item.getType();

		PingBackConfig.mPingBackHandler.sendMessage(msg);

	}

	private void selectTab(int checkedId) {
		mRadioGroup.clearCheck();
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mRadioGroup.getChildAt(checkedId);
			int w = view.getMeasuredWidth();

			/** 根据座标值将选中的标签项显示于标签条居中的位置 **/
			int left = view.getLeft() + w / 2 - screenWidth / 2;
			// Centers the chosen tab. For example, left 600, width 200 and screen width 1080 give
			// 600 + 100 - 540 = 160 as the scroll x.
			mMenuScroll.smoothScrollTo(left, 0);
		}

		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setSelected(i == checkedId);
		}

	}

	private void backPressLogic() {
		// 已显示抽屉
		if (TabHome.tabHomeInstance.isShowingWithSlidingLayout()) {
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			// With an empty back stack, back triggers the double-press exit. The exception is
			// while the "update" fragment is shown, where back is ignored.
			if (fm.getBackStackEntryCount() == 0) {
				if (fm.findFragmentByTag("update") != null) // 提示已显示
					return;
				TabHome.tabHomeInstance.exitBy2Click(MagazineActivity.this, "01137");
				return;
			}
			fm.popBackStack();
		}
	}

	/**
	 * The 12306 result expects the subscription panel to be open, since orderFragment is used
	 * without a check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && 10001 == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Subscription item = (Subscription) bundle.get("clickItem");
				if (item != null) {
					mTagModel = item;
				}
			}
		} else if (requestCode != 200 && resultCode == 12306) {
			// 点击返回回到订阅界面刷新
			orderFragment.syncSubs();
			mAdapter.notifyDataSetChanged();
			orderFragment.refreshSubAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 获取我的杂志的订阅详情
	 */

	private void requestMeSubNumAndSave(Context mcontext, int id) {

		HttpHelper httpHepler = new HttpHelper();
		Result<Sub_Model> subResult = httpHepler.getSubModel();
		ArrayList<SubNew> mSubNum = new ArrayList<SubNew>();
		if (subResult != null) {
			Sub_Model sub_Model = subResult.getData();
			if (sub_Model != null) {
				SubDataNew subDataNew = sub_Model.getSubDataNew();
				if (subDataNew != null) {
					mSubNum.addAll(subDataNew.getNewList());
					chckedReadType(mSubNum);
				}
			}
		}
	}

	/*
	 * 获取我的杂志的订阅详情
	 */

	private ArrayList<SubNew> requestMeSubNum(Context mcontext, int id) {
		HttpHelper httpHepler = new HttpHelper();
		Result<Sub_Model> subResult = httpHepler.getSubModel();
		ArrayList<SubNew> mSubNum = new ArrayList<SubNew>();
		if (subResult != null) {
			Sub_Model sub_Model = subResult.getData();
			if (sub_Model != null) {
				SubDataNew subDataNew = sub_Model.getSubDataNew();
				if (subDataNew != null) {
					mSubNum.addAll(subDataNew.getNewList());
				}
			}
		}
		return mSubNum;
	}

	/**
	 * current ends as the largest lastUpdate among magazines without a bookmark, and those names
	 * go into mapName. The red dot shows when that value is newer than the stored magazine time.
	 * Visibility changes are posted because this runs on a worker thread.
	 */
	private void chckedReadType(ArrayList<SubNew> mSubNum) {
		int current = 0;
		for (int i = 0; i < mSubNum.size(); i++) {
			SubNew sub = mSubNum.get(i);

			int userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId();

			if (SharedPreferencesUtil.getBookmark(MagazineActivity.this, userId, sub.getMagId() + "") > -1) {
				sub.setReadType(true);
			} else {
				int lastupdater = sub.getLastUpdate();
				if (current <= lastupdater) {
					current = lastupdater;
				}
				VivaApplication.mapName.put(sub.getName(), sub.getName());
			}

		}
		if (current > SharedPreferencesUtil.getMagazineTime(this)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					redmine.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					redmine.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void finish() {
		PBackService.stop(this);
		Login.commitUserSubWithTask();
		super.finish();
	}

	class IconChangeBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction().equals("user_header_is_changed");
		}

	}

	/**
	 * Only user types 2 to 5 count as logged in.
	 */
	private boolean isLogin() {
		int userType = DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getUser_type();
		if (userType == 2 || userType == 3 || userType == 4 || userType == 5) {
			return true;
		}
		return false;
	}

	/**
	 * The double post runs the check at least 100 ms after the current queue drains, so the
	 * adapter has created the fragment for that index.
	 */
	private void postCheckFirstLoad(final int id, final int index) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkFirstLoad(id, index);
					}
				}, 100);
			}
		});
	}

	/**
	 * 首次显示或没有数据时加载对应标签页的数据
	 **/
	private void checkFirstLoad(int id, int index) {
		if (mAdapter == null)
			return;

		Fragment fragment = mAdapter.getCacheObject(index);
		if (fragment == null)
			return;

		Boolean isFirst = firstLoadMap.get(id);

		// A tag with no entry in firstLoadMap counts as a first load. After this call it is marked
		// loaded.
		if (isFirst == null) {
			isFirst = true;
		}

		boolean isChanleFragment = fragment instanceof ChannelFragment;// 频道
		boolean hasData;
		if (isChanleFragment) {
			hasData = ((ChannelFragment) fragment).isHasData(index);
		} else if (fragment instanceof MagRemitFragment) {
			hasData = ((MagRemitFragment) fragment).isHasData();
		} else {
			hasData = ((BrandFragment) fragment).isHasData();
		}

		// MagRemitFragment is never told to load here. Other fragments load on first show or when
		// they have no data.
		if (isFirst || !hasData) {
			if (isChanleFragment) {
				((ChannelFragment) fragment).init();
			} else if (fragment instanceof MagRemitFragment) {
			} else {
				((BrandFragment) fragment).loadData();
			}
		}

		firstLoadMap.put(id, false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		isTrue = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

		/** 当拉动viewPager的时候，需要做出标签页的改变 **/
		mRadioGroup.check(position);
		// Expects position to be within mTagModeList. The radio id equals the list index.
		mTagModel = mTagModeList.get(position);
		final RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
		if (radioButton == null)
			return;
		final String text = radioButton.getText().toString();
		/** 查看是否有新消息 **/
		if (VivaApplication.mapName.get(text) != null) {
			// Opening an unread magazine tab stores bookmark 1 for it on a worker thread and
			// removes its name from mapName right away.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int userId = DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId();
					ArrayList<SubNew> mSubNum = requestMeSubNum(MagazineActivity.this, userId);
					for (int i = 0; i < mSubNum.size(); i++) {
						SubNew sub = mSubNum.get(i);
						if (sub.getName().equals(text)) {
							int bookmarkUserId = DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId();
							SharedPreferencesUtil.setBookmark(MagazineActivity.this, bookmarkUserId, sub.getMagId() + "", 1);
						}
					}
				}
			}).start();

			/** 取消某个新消息 **/
			VivaApplication.mapName.remove(text);
		}
		/** 是否取消了全部新消息 **/
		if (VivaApplication.mapName.size() <= 0) {
			// The red dot hides only once no unread names remain.
			redmine.setVisibility(View.GONE);
		}
		selectTab(position);

		postCheckFirstLoad(mTagModel.getId(), position);

		if (isFirstStartDiscover)
			return;

		// A tab click clears isTrue, and any onPageScrolled callback sets it again. So this
		// pingback is skipped only when no scroll callback came after a tab click.
		if (isTrue) {
			PingBackUtil.JsonToString(new PingBackBean("011530006", "", "01153", "01153"), this);
		}

		onPageChanged();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed. When the panel does not handle back, the event stops here with
		// no further back logic.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (orderFragment != null) {
				if (orderFragment.onKeyDown(keyCode, event)) {
					orderFragment = null;
				} else
					return true;
			}
			backPressLogic();
		}
		return true;
	}

	private void viewSetClickable(boolean flags) {
		if (flags) {
			mOpenMoreView.setClickable(true);
		} else {
			mOpenMoreView.setClickable(false);
		}
	}

	/** 主ViewPager装载的自定义的适配器 **/
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm, Activity act) {

			super(fm, act);
			this.fm = fm;
			mOldCount = 0;
		}

		/** 当前的页面Fragment **/
		private Fragment mCurrentView;
		private int mOldCount;
		FragmentManager fm;
		private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();

		/**
		 * Returns POSITION_NONE for the next mOldCount calls so the pager drops and recreates
		 * those pages. After that it returns -1, which equals POSITION_UNCHANGED, and existing
		 * pages are kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (mOldCount > 0) {
				--mOldCount;
				return POSITION_NONE;
			}

			return -1;
		}

		/**
		 * Five calls to getItemPosition after this return POSITION_NONE. With an offscreen limit
		 * of 1, at most three pages are live, so five covers every page the next
		 * notifyDataSetChanged checks.
		 */
		public void resetOldCount() {
			mOldCount = 5;
		}

		/**
		 * 根据当前position创建适配到viewpager的fragment,并以弱引用存入缓存后返回
		 * */
		@Override
		public Fragment getItem(int position) {
			// An index past the end is mapped to 0 and never throws, so the page may show the
			// first tag.
			if (position >= mTagModeList.size()) {// 避免数组越界
				position = 0;
			}

			Subscription subModel = mTagModeList.get(position);
			Fragment item = null;

			// Types 8 and 2 get a brand page and id -6 gets the MagRemit page. Every other tag is
			// a channel.
			if (subModel.getType() == 8 || subModel.getType() == 2) {
				item = new BrandFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription_key", subModel);
				bundle.putSerializable("isLoadData", false);
				item.setArguments(bundle);
			} else if (subModel.getId() == -6) {
				item = new MagRemitFragment(VivaApplication.getUser(VivaApplication.getAppContext()).getSubscriptionSet());
			} else {
				item = new ChannelFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("subscription", subModel);
				bundle.putSerializable("isLoadData", false);
				bundle.putString("mag", "mag");
				item.setArguments(bundle);
			}

			// Weak references let pages be collected once the pager drops them. getCacheObject
			// then returns null, and callers skip that page.
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(item));
			return item;
		}

		public Fragment getCacheObject(int position) {
			WeakReference<Fragment> cacheObject = mFragmentCacheMap.get(position);
			if (cacheObject == null)
				return null;
			return cacheObject.get();
		}

		public void clearCacheObj() {
			mFragmentCacheMap.clear();
		}

		/**
		 * 这个动态改变整个大标签的个数的
		 */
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
			FragmentTransaction trans = fm.beginTransaction();
			trans.detach((Fragment) object);
			super.destroyItem(container, position, object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = ((Fragment) object);
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}

		/**
		 * Returning null means the pager restores no page state after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	public Subscription getTagModel() {
		return mTagModel;
	}

	public boolean onPageChanged() {
		// Only cached channel pages are told about the tag change. Pages already collected are
		// skipped.
		int nCount = mTagModeList.size();
		for (int i = 0; i < nCount; ++i) {
			Fragment fragment = mAdapter.getCacheObject(i);
			if (fragment instanceof ChannelFragment) {
				ChannelFragment ntf = (ChannelFragment) fragment;
				ntf.onParentTagChanged();
			}
		}

		return true;
	}

	private void registerBroadcast() {
	}

}
