/*
 * Runs the video home screen: a horizontal strip of radio buttons, one for each type-4
 * subscription in the user's subscriptions, is kept in step with a ViewPager whose pages are
 * ChannelFragment instances. onResume drives reLoad, which rebuilds the tag list, the buttons and
 * possibly the adapter. It then restores the previously selected tag held in mTagModel, which is
 * mirrored in VivaApplication across state saves. It also posts delayed tab scrolling and a
 * first-load check for the visible page. When no tags exist, it starts a LoginTask and waits for
 * the "update_launcher_action" broadcast, whose success result calls reLoad again. Player calls
 * (pause, close, play, back, position) are forwarded to the fragment cached for currTagIndex
 * through the adapter's weak-reference map.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.service.LoginTask;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VideoHelper;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.ToastUtils;

/**
 * 
 * 描述：视频主页activity
 */
public class AudiovisualActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

	public static final String TAG = AudiovisualActivity.class.getName();
	// 初始为-1,或者登陆后值发生变化,说明用户已经登陆过了,或者登陆了别的账号,需要清空频率统计信息了
	private int lastuid = -1;// 登录
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Keyed by subscription id. A missing entry or true means the page's fragment must be
	 * initialised at the next checkFirstLoad, and every completed check stores false.
	 */
	public HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();
	/** viewpager的适配器对象 */
	private ViewPagerAdapter mAdapter;
	private LinearLayout netFailedLayout;//网络中断布局
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private HorizontalScrollView activity_audiovisual_scroller;
	/**
	 * The currently selected tag. It is compared with list entries by id and type, never by
	 * reference, because reLoad replaces the list with fresh objects from the user record.
	 */
	private Subscription mTagModel;
	/** 一级tag对象集合 */
	private ArrayList<Subscription> mTagModeList;
	/**
	 * Created during activity construction on the main thread, so every runnable posted here runs
	 * on the UI thread after the pending layout work.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Page index used to find the fragment that player and back-key calls are forwarded to; reLoad
	 * and onPageSelected keep it current.
	 */
	private int currTagIndex = 0;
	/**
	 * Holds -1 when the previously selected tag is no longer among the subscriptions.
	 */
	private int historyTagIndex;
	private castReceiver mReceiver;
	
	/** 初始化界面 */
	private void initView() {
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_audiovisual_maincotains_secondary_categroy);
		activity_audiovisual_scroller = (HorizontalScrollView) findViewById(R.id.activity_audiovisual_scroller);
		mViewPager = (ViewPager) findViewById(R.id.activity_audiovisual_container);
		progressBar = (CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView) findViewById(R.id.interest_page_loadinfo);

		// Starts empty so the adapter built in initAdapter reports zero pages until reLoad fills
		// the list.
		mTagModeList = new ArrayList<Subscription>();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initAdapter and initListener, since both use the views it looks
		// up.
		setContentView(R.layout.activity_audiovisual);
        mTagModel = VivaApplication.getInstance().mVideoTagModel;
		/** 初始化各个组件 */
		initView();
		// 设置 adapter
		initAdapter();
		initListener();
		//注册广播
		mReceiver = new castReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_launcher_action");
		this.registerReceiver(mReceiver, filter);
	}
	
	/** 重新加载一级/二级tag */
	private void reLoad(boolean isJustRefreshTag) {
		// Clears any loading or error state left from an earlier attempt before deciding what to
		// show.
		netFailedLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);
		ArrayList<Subscription> subList = new ArrayList<Subscription>();
		// Only subscriptions of type 4 become tabs; if the user has no subscription list,
		// mTagModeList keeps its previous contents.
		ArrayList<Subscription> mySubscriptions = VivaApplication.getUser(AudiovisualActivity.this).getmSubScription();
		if (mySubscriptions != null) {
			for (Subscription sub :mySubscriptions) {
				if (sub.getType()==4) {
					subList.add(sub);
				}
			}
			mTagModeList = subList;
			Log.i(TAG, "从server中取数据...");
		}

		if (mTagModeList != null && mTagModeList.size() != 0) { 
			if (mTagModeList != null && mTagModeList.size() > 0) {
				// 在最新的订阅集合中找到之前选中的tag
				historyTagIndex = findSelTagIndexByObj();
				// 找不到时默认选中第一个
                mTagModel = selectTagObject(historyTagIndex);
				initRadioGroup(mTagModeList);
				// When only refreshing and the old tag still exists, the existing adapter and its
				// cached fragments are kept (one is created only if missing). Otherwise a new
				// adapter replaces every page, as after an account change.
				if (isJustRefreshTag && historyTagIndex != -1) {
					if (mAdapter == null) {
						mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
						mViewPager.removeAllViews();
						mViewPager.setAdapter(mAdapter);
					}
				} else {
					mAdapter = new ViewPagerAdapter(
							getSupportFragmentManager(), this);
					mViewPager.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				// Moves the pager to the selected tag's page and checks its button; the returned
				// index is reused for scrolling and loading.
				final int tagIndex = checkTagButton();

				// 做个延时处理
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						selectTab(tagIndex);
					}
				}, 20);

				postCheckFirstLoad(mTagModel.getId(), tagIndex);
				currTagIndex = tagIndex;
			}
		} else {
			// With no tags, a connected device starts a LoginTask and shows the spinner; the
			// result arrives through castReceiver, which either reloads or shows the error layout.
			if (NetworkUtil.isNetConnected(this)) {
                if(LoginTask.loginCount < 1){
                    AppUtil.startTask(new LoginTask(this), "", getDatabasePath("VMAGDATABASE").getPath());
                    netFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setText(R.string.homepage_loading);
                    loadInfoTv.setVisibility(View.VISIBLE);
                }else{
                    AppUtil.startTask(new LoginTask(this), "", getDatabasePath("VMAGDATABASE").getPath());
                    netFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setText(R.string.homepage_loading);
                    loadInfoTv.setVisibility(View.VISIBLE);
                }
			} else {
				// Offline: the error layout's image and text both route to onClick, which retries
				// the login.
				netFailedLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 找到上次保存的mTagModel在最新的订阅集合里面的索引,找不到返回-1 */
	private int findSelTagIndexByObj() {
		// Example: if mTagModel has id 7 and type 4 and that subscription sits third in the new
		// list, the result is 2.
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId()
						&& mTagModel.getType() == mTagModeList.get(i).getType()) {
					return i;
				}
			}
		}
		return -1;
	}

    private Subscription selectTagObject(int index){
        // A missing tag (-1) falls back to the first subscription; the caller has already ensured
        // the list is not empty.
        if(index < 0){
            mTagModel = mTagModeList.get(0);
        }else{
            mTagModel = mTagModeList.get(index);
        }
        return mTagModel;
    }
	/** 检查是那个tag按钮被选中,返回该按钮的索引 */
	private int checkTagButton() {
		// Falls back to page 0 when no subscription matches mTagModel.
		int tagIndex = 0;
		/** 检查是那个tag按钮被选中 */
		for (int k = 0; k < mTagModeList.size(); k++) {
			if (mTagModel.getId() == mTagModeList.get(k).getId()
					&& mTagModel.getType() == mTagModeList.get(k).getType()) {
				tagIndex = k;
				break;
			}
		}

		mViewPager.setCurrentItem(tagIndex);
		// Clears the old check first so the group never holds two checked buttons.
		mRadioGroup.clearCheck();// 去掉之前的选中
		
		((RadioButton) mRadioGroup.getChildAt(tagIndex)).setChecked(true);
		
		return tagIndex;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the key written in onSaveInstanceState and copies it into the application, so
			// the following onResume/reLoad reselects the same tag.
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mVideoTagModel = mTagModel;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 给按钮等 RadioGroup 添加childView设置默认值
	 * 
	 * @param tagList
	 *            按钮集合
	 */
	private void initRadioGroup(ArrayList<Subscription> tagList) {

		if (tagList == null) {
			return;
		}
		// Removes the old buttons so repeated reloads do not stack duplicate tabs.
		mRadioGroup.removeAllViews();
		int tagSize = tagList.size();
		for (int i = 0; i < tagSize; i++) {
			RadioButton child = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.homepage_radio_button, mRadioGroup, false);
			Subscription model = tagList.get(i);
			if (model != null) {
				// The button id equals its list index, which lets onPageSelected call
				// mRadioGroup.check(position) directly.
				child.setId(i);
				child.setText(model.getName());
			     // 设置tag索引
				child.setTag(model);
				/** 把点击事件添加上去 */
				child.setOnClickListener(getOnItemClickListener(i));
				mRadioGroup.addView(child);
			}
		}
        // Marks the first tab at once; reLoad's delayed selectTab later moves the mark to the
        // restored tag.
        selectTab(0);
	}

	/**
	 * 延时检查对应页面是否需要加载数据
	 * @param categoryId tag id
	 * @param subItemIndex 页面索引
	 */
	private void postCheckFirstLoad(final int categoryId,
			final int subItemIndex) {
		// Posting first and then delaying 100 ms lets the pager finish creating pages queued by
		// setAdapter or setCurrentItem, so getCacheObject can find the fragment.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkFirstLoad(categoryId, subItemIndex);
					}
				}, 100);
			}
		});
	}

	/**
	 * 判断是否需要刷新数据,如果当前的ID对应的还没加载,则加载, 该方法还可以让缓存过后的Fragment中的数据进行刷新
	 */
	private void checkFirstLoad(int categoryId, int pageIndex) {
		if (mAdapter == null) {
			return;
		}

		// If the page fragment does not exist yet, nothing is recorded, so a later check can still
		// perform the first load.
		Fragment fr = mAdapter.getCacheObject(pageIndex);
		if (fr == null) {
			return;
		}
		// A category never seen before counts as a first load.
		Boolean isFirstLoad = false;
		
		if ( firstLoadMap.get(categoryId)!=null) {
			isFirstLoad = firstLoadMap.get(categoryId).booleanValue();
		} else {
			isFirstLoad = true;
		} 
		
		boolean isNeedInit = false;
		if (fr instanceof ChannelFragment) {
			isNeedInit = ((ChannelFragment) fr).isHasData(pageIndex);
		}
		
		// Example: category 12 with no map entry is initialised; afterwards it is initialised
		// again only when the fragment's isHasData reports false.
		if (isFirstLoad || !isNeedInit) {
			if (fr instanceof ChannelFragment) {
				((ChannelFragment) fr).init();
			}
		} 
		
		// Recorded only after a fragment was found, so a failed lookup never hides the first load.
		firstLoadMap.put(categoryId, false);
	}

	
	/**
	 * 选中一级tag的时候，把对应的按钮滚动到屏幕中间并设为选中状态
	 * @param currentItem
	 */
	private void selectTab(int currentItem) {
		View tabItem = null;
		mRadioGroup.clearCheck();
		int tabsize = mRadioGroup.getChildCount();
		for (int i = 0; i < tabsize; i++) {
			// Centres the chosen button: xPos = left + width/2 - screenWidth/2. For example, left
			// 400, width 120 and screen 720 give 400 + 60 - 360 = 100. The scroll view clamps
			// values below zero or past its range.
			tabItem = mRadioGroup.getChildAt(currentItem);
			int currentTabWidth = tabItem.getMeasuredWidth();
			int xPos = tabItem.getLeft() + currentTabWidth / 2 - VivaApplication.config.getWidth() / 2;
			activity_audiovisual_scroller.smoothScrollTo(xPos, 0);
		}
	
	       // 把当前按钮设为选中状态(而非mRadioGroup去check)
        for(int i = 0; i < mRadioGroup.getChildCount(); i++){
            mRadioGroup.getChildAt(i).setSelected(i == currentItem);
        }

	}

	/**
	 * 得到一个监听器,
	 * @param index
	 * @return
	 */
	private View.OnClickListener getOnItemClickListener(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already shown only refreshes the adapter; any other tab changes
				// the pager page, and onPageSelected then updates state and loading.
				radioGroupClicked = true;
				Subscription curModel = mTagModeList.get(index);
				// 如果点的是当前按钮,就不需要执行如下代码
				if (curModel.getId() == mTagModel.getId() && curModel.getType() == mTagModel.getType()) {
					mAdapter.notifyDataSetChanged();
					return;
				}
				// 处理点击
				onTagCheckChanged(index);
				if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
	                closeState();
				}
			}
		};
	};

	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the shared player, then asks the visible channel page to stop its video.
		VivaPlayerInstance.onViewPause();
		stopVideo();
	}
	
	/**
	 * 暂停/停止视频方法
	 */
	private void stopVideo() {
		if (mAdapter == null) {
			return;
		}
		Fragment fr = mAdapter.getCacheObject(currTagIndex);
		if (fr instanceof ChannelFragment) {
			((ChannelFragment) fr).stopVideo();
		}
	}
	
	/**
	 *初始化监听器
	 */
	private void initListener() {
	    netReflushText.setOnClickListener(this);
	    mViewPager.setOnPageChangeListener(this);
	    netConnectionFailedImg.setOnClickListener(this);
	}
	
	/** 
	 * 初始化adapter
	 */
	private void initAdapter() {
		// Keeps one page on each side alive; pages further away are destroyed, so their weak cache
		// entries may be cleared.
		mViewPager.setOffscreenPageLimit(1);

		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);

		mViewPager.setAdapter(mAdapter);
		// currTagIndex is still 0 here; reLoad picks the real page later.
		mViewPager.setCurrentItem(currTagIndex);
	}

	/**
	 * 选项卡点击事件辑
	 */
	private void onTagCheckChanged(int index) {
        // The pager calls onPageSelected only when the page actually changes.
        mViewPager.setCurrentItem(index);
	}
	
	/** 用于处理横屏视频之后,进行点击 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While a video is full screen, move events are swallowed so the pager and list cannot
		// scroll; taps and other actions still pass through.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (VideoHelper.isFeedFullScreen) {
				return true;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is reported as handled, back or not.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			backPressLogic();
		}
		return true;
	}

	/** 点击返回按钮后所做的事情
	 * 
	 * 1.如果当前有全屏视频,则把全屏视频退出 2.返回到上一层
	 * */
	private void backPressLogic() {
		// A full-screen video is shrunk back first, and that back press goes no further.
		if (VideoHelper.isFeedFullScreen) {
			if (mAdapter != null && mViewPager != null) {
				Fragment fr = mAdapter.getCacheObject(currTagIndex);
				if (fr != null && fr instanceof ChannelFragment) {
					((ChannelFragment) fr).zoomIn();
					return;
				}
			}
		}
		if (TabHome.tabHomeInstance.isShowingWithSlidingLayout()) {
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			/**
			 * 回退栈为空时交给双击退出处理,否则回到上一个fragment
			 */
			if (fm.getBackStackEntryCount() == 0) {
 				if (fm.findFragmentByTag("update") != null)
 					return;// 升级弹窗
				TabHome.tabHomeInstance.exitBy2Click(this,"01107");
			} else {
				// Both preference flags are written before popping the top fragment.
				SharedPreferencesUtil.setHasShowChangeTheme(this);
				SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
				fm.popBackStack();
			}
		}
	}

	/**
	 * 得到视频的时长的当前的位置
	 * 
	 * @return
	 */
	public int getmCurrentPosition() {
		// Returns -2 when no channel fragment is cached for the current page.
		int videoPositon = -2;
		Fragment fr = mAdapter.getCacheObject(currTagIndex);
		if (fr != null && fr instanceof ChannelFragment) {
			videoPositon = ((ChannelFragment) fr).getmCurrentPosition();
		}
		return videoPositon;
	}

	/**
	 * 设置当前页面的视频的播放位置
	 * 
	 * @param mCurrentPosition
	 */
	public void setmCurrentPosition(int mCurrentPosition) {
		Fragment fr = mAdapter.getCacheObject(currTagIndex);
		if (fr != null && fr instanceof ChannelFragment) {
			((ChannelFragment) fr).setmCurrentPosition(mCurrentPosition);
		}
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VivaPlayerInstance.onViewDestroy();
	}
	
	/** 视频播放器在这里需要调用下 */
	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume();
		// A different uid clears the load map and rebuilds every page with a new adapter; the same
		// uid only refreshes the tags and keeps the adapter when the old tag is found.
		int uid = VivaApplication.getUser(this).getUid();
		// 判断是否更改了登陆账号,如果更改了,就默认为刷新
		if (uid != lastuid) {
			firstLoadMap.clear();
            reLoad(false);
		} else {// 没更改 登陆账号
			reLoad(true);
		}
		lastuid = uid;
		// 根据最后一次离开时间,超过20分钟清空一次统计信息
		VivaApplication.lastLeaveTime = 0;
		if (VivaApplication.lastLeaveTime > 0
				&& System.currentTimeMillis() - VivaApplication.lastLeaveTime > 20 * 60 * 1000) {
			firstLoadMap.clear();
		}
		// Warns with a toast whenever the connection type is reported as "mobile".
		if(NetHelper.getNetType(this).equals("mobile")){
			ToastUtils.instance().showTextToast(this, "正在使用移动数据网络");
		}
	}
	
	// 横竖屏切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape sets the full-screen flag read by dispatchTouchEvent and backPressLogic, and
		// hides the tab strip, the home tabs and the title; portrait reverses each step.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.isFeedFullScreen = true;
			VideoHelper.hideSystemUi(this, null);
			hideRadioGroup();
			TabHome.hide();
			TabHome.tabHomeInstance.hideTitle();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			showRadioGroup();
			TabHome.show();
			TabHome.tabHomeInstance.showTitle();
		}
	}

	
	/** 保存需要缓存的对象 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only "saveSub" is read back in onRestoreInstanceState; the application copy covers
		// recreation without a bundle.
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mVideoTagModel = mTagModel;
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
        switch(v.getId()){
            case R.id.discover_net_error_image:
            // The error image and its refresh text share one retry path, which needs a network
            // connection before starting LoginTask.
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(this)) {
                    AppUtil.startTask(new LoginTask(this), "", getDatabasePath("VMAGDATABASE").getPath());
                    netFailedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs before currTagIndex changes, so the player closed belongs to the page being left.
		closePlayer();
		currTagIndex = position;
		// Works because initRadioGroup gave each button its list index as id.
		mRadioGroup.check(position);
		mTagModel = mTagModeList.get(position);
		RadioButton rdb = (RadioButton) mRadioGroup.getChildAt(position);
		// With no button for this position, scrolling and loading are skipped, although the tag
		// and index have already been updated.
		if (rdb == null) {
			return;
		}
        selectTab(position);
	    postCheckFirstLoad(mTagModel.getId(), position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**隐藏顶部导航按钮框  */
	private void hideRadioGroup() {
		// Changes visibility only when needed, to avoid redundant layout passes.
		if (activity_audiovisual_scroller != null 
				&& activity_audiovisual_scroller.isShown()) {
			activity_audiovisual_scroller.setVisibility(View.GONE);
		}
	}
    public void showRadioGroup() {
        if (activity_audiovisual_scroller != null
                && !activity_audiovisual_scroller.isShown()) {
            activity_audiovisual_scroller.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns the tab strip height plus the title bar height; both are 0 before the first layout,
     * and the result is 0 when either view is missing.
     */
    public int getHight() {
        if(mRadioGroup != null && TabHome.tabHomeInstance.titleBar != null) {
            return mRadioGroup.getMeasuredHeight() + TabHome.tabHomeInstance.titleBar.getMeasuredHeight();
        }else{
            return  0;
        }
    }
    
	public void closePlayer() {
        Fragment fr = mAdapter.getCacheObject(currTagIndex);
        if (fr != null && fr instanceof ChannelFragment) {
            ((ChannelFragment) fr).closePlayer();
        }
    }
    public void play(VivaPlayerFeedView feedView,int position,int titleHeight,int screenHeight,int screenwidth, int modelHight ,VivaVideo v){
        Fragment fr = mAdapter.getCacheObject(currTagIndex);
        if (fr != null && fr instanceof ChannelFragment) {
            ((ChannelFragment) fr).play(feedView, position + 1, titleHeight, screenHeight, screenwidth ,modelHight, v);
        }
    }
    public void forwardDetail(int index, TopicItem item){
        Fragment fr = mAdapter.getCacheObject(currTagIndex);
        if (fr != null && fr instanceof ChannelFragment) {
            ((ChannelFragment) fr).forwardDetail(index, item);
        }
    }
	
	/** viewPager的适配器类 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {

		FragmentManager fm;
		/**
		 * Weak references let destroyed pages be collected, so lookups can return null even for a
		 * position that was created earlier.
		 */
		private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
		private Fragment mCurrentView;
		private int mOldCount;

		public ViewPagerAdapter(FragmentManager fm, Activity accountAddFor) {
			super(fm, accountAddFor);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public Fragment getItem(int position) {
			// A position past the end of the list falls back to the first tag instead of throwing.
			if(position >= mTagModeList.size() ){
				position = 0;
			}
			Subscription subScription = mTagModeList.get(position);
			Fragment fragment = null;
			fragment = new ChannelFragment();
			Bundle args = new Bundle();
			args.putSerializable("subscription", subScription);
			// Passes false so page loading is left to this activity's checkFirstLoad, which calls
			// init.
			args.putSerializable("isLoadData", false);
			fragment.setArguments(args);
			// A recreated page overwrites its position's entry, so lookups always reach the newest
			// fragment.
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(
					fragment));
			return fragment;
		}
		
		public Fragment getCacheObject(int position) {
			WeakReference<Fragment> object = mFragmentCacheMap.get(position);
			if (object == null) {
				return null;
			} else {
				return object.get();
			}
		}
		
		public void clearCacheObj() {
			mFragmentCacheMap.clear();
		}

		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no fragment states of its own.
			return null;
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

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}

		@Override
		public int getItemPosition(Object object) {
			// After resetOldCount, the next five getItemPosition calls report POSITION_NONE so the
			// pager rebuilds those pages; later calls keep pages in place.
			if (mOldCount > 0) {
				mOldCount--;
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}
		}
		
		public void resetOldCount() {
			mOldCount = 5;
		}
		
	}
	
	class castReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the login-result action is handled; reading it from the intent assumes every
			// delivered intent carries an action.
			if(intent.getAction().equals("update_launcher_action")){
				
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

				// A successful login refreshes the tags while keeping the existing adapter when
				// possible.
				if(isSuccess){
					if(netFailedLayout != null)
						netFailedLayout.setVisibility(View.GONE);
					reLoad(true);

				}else{
					// On failure, the spinner is removed once at least one login attempt has been
					// counted, and the error layout appears only when there are still no tags to
					// show.
					if(LoginTask.loginCount >= 1 && progressBar != null){
                        progressBar.stopSpinning();
                        progressBar.setVisibility(View.GONE);
                        loadInfoTv.setVisibility(View.GONE);

                        if(netFailedLayout != null && (mTagModeList == null || mTagModeList.size() == 0)){
                            netFailedLayout.setVisibility(View.VISIBLE);
                        }
					}
					
				}
				
			}
		}
		
	}

}
