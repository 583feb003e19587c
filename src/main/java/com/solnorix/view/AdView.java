/*
 * Abstract base for ad views: each subclass names a layout resource that is inflated as the root
 * child, and the shown subclasses are built from a type code by a static factory. After setAdData,
 * create() checks focus-tracking state shared through the AdManager singleton to decide whether to
 * report an impression, then may prefetch remote ad data whose image is cached via a handler. Taps
 * on the root view, or calls from outside, go through handlerClick, which reports the click and
 * routes it to a custom listener or to AdManager. setAdData should come before create, since the
 * impression report reads mAdData.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.refresh.RefreshManager;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.StringUtils;

import java.util.List;

/**
 * 广告显示VIEW BASE <br/>
 *
 */
public abstract class AdView extends RelativeLayout {
	
	/**
	 * Shared by the background report threads, the cache handler and the AdManager calls.
	 */
	protected Context mContext;
	
	/** 广告样式 **/
	protected String mAdStyleCode;
	
	/** 广告数据 **/
	protected AdData mAdData;
	
	protected Handler mHandler = new Handler();
	
	/** 页面ROOT VIEW **/
	protected View mRootView;
	
	/** 分享回调LISTENER **/
	protected OnShareListener mShareListener;
	
	/** 自定义跳转地址回调 **/
	protected OnCustomerClickListener mCustomerClickListener;
	
	/**
	 * initView runs inside the superclass constructor chain, so a subclass's getContentLayout
	 * executes before that subclass's own field initializers; it must not rely on them.
	 */
	public AdView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	/**
	 * 
	 * 描述：设置页面LAYOUT
	 *
	 */
	private void initView() {
		// Only a positive resource id is inflated; otherwise mRootView stays null and setAdData
		// attaches no tap detection.
		if (getContentLayout() > 0) {
			mRootView = View.inflate(mContext, getContentLayout(), null);
			addView(mRootView);
		}
	}
	
	/**
	 * Return a layout resource id, or zero or less for no inflated root.
	 */
	protected abstract int getContentLayout();
	
	/**
	 * 
	 * 描述：设置广告数据
	 * @param adData
	 *
	 */
	public void setAdData(AdData adData) {
		this.mAdData = adData;
		// adData must be non-null, since its style code is read before the check below.
		this.mAdStyleCode = adData.style_code;
		if (mRootView != null && mAdData != null) {
			// Focus ads (T_FOCUS) and ads with an empty type get no root touch listener; any other
			// type gets tap detection.
			if (!StringUtils.getInstance().isNullOrEmpty(mAdData.type) && !mAdData.type.equals("T_FOCUS")) {
				mRootView.setOnTouchListener(mOnRootTouchListener);
			}
		}
	}
	
	public AdData getAdData() {
		return mAdData;
	}
	
	/**
	 * 
	 * 描述：设置分享回调LISTENER
	 * @param listener
	 *
	 */
	public void setShareListener(OnShareListener listener) {
		this.mShareListener = listener;
	}
	
	/**
	 * 
	 * 描述：设置自定义广告跳转地址回调LISTENER
	 * @param listener
	 *
	 */
	public void setCustomerClickListener(OnCustomerClickListener listener) {
		this.mCustomerClickListener = listener;
	}
	
	/**
	 * 
	 * 描述：创建广告，用户可定制在广告创建之后的操作
	 *
	 */
	public void create() {
		if (needRefresh()) {
			refresh();
		}
	}
	
	/**
	 * 
	 * 描述：内容焦点刷新逻辑
	 * @return
	 *
	 */
	private boolean needRefresh() {
		// Returns false only when a focus ad's tag and plan id are both already recorded, so the
		// same focus ad is not reported twice; every other path, including a caught exception,
		// returns true.
		try {
			if (mAdData == null) {
				return true;
			}
			if (StringUtils.getInstance().isNullOrEmpty(mAdData.type) || !mAdData.type.equals("T_FOCUS")
					|| StringUtils.getInstance().isNullOrEmpty(mAdData.tag)) {
				return true;
			}
			String tag = mAdData.tag;
			String planId = String.valueOf(mAdData.planId);
			// The tag is known non-empty here, so this branch runs only when the plan id string is
			// empty: the tag is recorded and the impression still reported.
			if (StringUtils.getInstance().isNullOrEmpty(tag) || StringUtils.getInstance().isNullOrEmpty(planId)) {
				AdManager.getInstance(mContext).setCurrentClearTime();
				if (!StringUtils.getInstance().isNullOrEmpty(tag)) {
					AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
				}
				if (!StringUtils.getInstance().isNullOrEmpty(planId)) {
					AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
				}
				return true;
			}
			List<String> currentChannels = AdManager.getInstance(mContext).getCurrentFocusChannels();
			List<String> currentPlans = AdManager.getInstance(mContext).getCurrentFocusPlanIds();
			// First focus ad since the lists were emptied: seed both lists and stamp the clear
			// time.
			if (currentChannels == null || currentChannels.size() == 0 || currentPlans == null || currentPlans.size() == 0) {
				AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
				AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
				AdManager.getInstance(mContext).setCurrentClearTime();
				return true;
			}
			// Known channel: it is moved to the end of the channel list, and a plan id already
			// seen means no new report.
			if (currentChannels.contains(tag)) {
				AdManager.getInstance(mContext).moveToLast(tag);
				if (currentPlans.contains(planId)) {
					return false;
				}
				AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
				return true;
			}
			long time = System.currentTimeMillis();
			long clearTime = AdManager.getInstance(mContext).getCurrentClearTime();
			// A new channel more than 6000 ms after the last clear starts fresh lists; e.g. clear
			// at 0 and new tag at 7000 wipes both lists, while at 5000 the tag is just appended.
			if (time - clearTime > 6000) {
				AdManager.getInstance(mContext).setCurrentClearTime();
				AdManager.getInstance(mContext).clearCurrentFocusPlanId();
				AdManager.getInstance(mContext).clearCurrentFocusChannels();
			}
			AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
			AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 
	 * 描述：统计广告
	 *
	 */
	private void refresh() {
		// The impression upload runs off the calling thread; the true argument marks a show,
		// versus false for a click. imp_link may hold several URLs joined by "*viva*", each pinged
		// separately, and the device IP is used when the ad carries none.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String ip = mAdData.ip;
					RefreshManager.uploadClickOrShow(mContext, mAdData.planId + "", mAdData.space, "0", "", true, AppConfigUtils.getAndroidId(mContext), StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip);
					if (!StringUtils.getInstance().isNullOrEmpty(mAdData.imp_link)) {
						if (!mAdData.imp_link.contains("*viva*")) {
							RefreshManager.thirdPartyRefresh(mContext, mAdData.imp_link, StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
						} else {
							String[] clks = mAdData.imp_link.split("\\*viva\\*");
							for (String clk : clks) {
								RefreshManager.thirdPartyRefresh(mContext, clk, StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		// Ads with a special id are reported but never trigger a remote fetch.
		if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.special_id)) {
			return;
		}
		
		if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.space) && !StringUtils.getInstance().isNullOrEmpty(mAdData.type)) {
			//开屏、邮箱不抓取
			if (!mAdData.type.equals("MAG_INTER") && !mAdData.type.equals("F_OPEN")) {
				// The fetched ad is handed back to mCacheImageHandler as a CACHE_IMAGE message.
				AdManager.getInstance(mContext).getRemoteAdData(mContext, mAdData, mCacheImageHandler);
			}
		}
	}
	
	
	
	public static final int CACHE_IMAGE = 0;
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * view; only the image download itself moves to a new thread.
	 */
	private Handler mCacheImageHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			if (msg.what == CACHE_IMAGE && msg.obj != null) {
				AdData adData = (AdData) msg.obj;
				if (adData == null) {
					return;
				}
				final String imageUrl = AdApi.getInstance(mContext).getImageUrl(adData);
				if (StringUtils.getInstance().isNullOrEmpty(imageUrl)) {
					return;
				}
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ImageUtils.loadImage(mContext, imageUrl);
					}
				}).start();
			}
		}
	};
	
	/**
	 * 
	 * 描述：广告开始
	 *
	 */
	public void start() {
		
	}
	
	/**
	 * 
	 * 描述：广告暂停
	 *
	 */
	public void pause() {
		
	}
	
	/**
	 * 
	 * 描述：广告继续
	 *
	 */
	public void resume() {
		
	}
	
	/**
	 * 
	 * 描述：广告停止，一般在退出广告时调用
	 *
	 */
	public void stop() {
		
	}
	
	/**
	 * 
	 * 描述：广告显示
	 *
	 */
	public void show() {
		
	}
	
	/**
	 * 
	 * 描述：根据广告的显示类型创建广告VIEW
	 * @param context
	 * @param adViewType
	 * @return
	 *
	 */
	public static AdView getAdViewByAdViewType(Context context, String adViewType) {
		if (StringUtils.getInstance().isNullOrEmpty(adViewType)) {
			return null;
		}
		if (adViewType.equals("F_OPEN")) {//开屏
			return new AdOpenView(context);
		} else if (adViewType.equals("FEED")) {//FEED
			return new AdFeedView(context);
		} else if (adViewType.equals("T_FOCUS")) {//焦点图
			return new AdFocusView(context);
		} else if (adViewType.equals("FOOT_BAN")) {//页尾广告
			return new AdFootBannerView(context);
		} else if (adViewType.equals("MAG_INTER")) {//邮箱 MAG
			return new AdMagView(context);
		}
		return null;
	}
	
	/**
	 * Down position and time kept between touch events so the up event can be measured against
	 * them.
	 */
	private long mDownMillis = 0;
	private float mDownX;
	private float mDownY;
	
	private OnTouchListener mOnRootTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for DOWN keeps the later UP or CANCEL coming to this listener; other
			// actions such as MOVE return false.
			int action = event.getAction();
			boolean processed = false;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownMillis = System.currentTimeMillis();
				mDownX = event.getX();
				mDownY = event.getY();
				processed = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float tempUpX = event.getX();
				float tempUpY = event.getY();
				long tempUpMillis = System.currentTimeMillis();
				float tempOffsetX = Math.abs(mDownX - tempUpX);
				float tempOffsetY = Math.abs(mDownY - tempUpY);
				/**
				 * 点击事件，点击范围在20像素内，点击时间在500ms内
				 */
				if (action == MotionEvent.ACTION_UP && (tempUpMillis - mDownMillis) < 500 && tempOffsetX < 20 && tempOffsetY < 20) {
					handlerClick(false);//点击事件处理
				}
				processed = true;
				break;
			}
			return processed;
		}
	};
	
	/**
	 * 
	 * 描述：点击事件处理
	 * @return 是否由当前VIEW处理，若由当前VIEW处理，则返回true；否则返回false，并交由上层处理
	 *
	 */
	public boolean handlerClick(final boolean isWebViewClick) {
		// Returns false, with no click report, when data, type or action code is missing.
		if (mAdData == null) {
			return false;
		}
		if (StringUtils.getInstance().isNullOrEmpty(mAdData.type)) {
			return false;
		}
		//点击上报
		if (StringUtils.getInstance().isNullOrEmpty(mAdData.action_code)) {
			return false;
		}
		// Click report mirrors the impression report, using clk_link and the false show flag.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String ip = mAdData.ip;
					RefreshManager.uploadClickOrShow(mContext, mAdData.planId + "", mAdData.space, "0", "", false, AppConfigUtils.getAndroidId(mContext), StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip);
					if (!StringUtils.getInstance().isNullOrEmpty(mAdData.clk_link)) {
						if (!mAdData.clk_link.contains("*viva*")) {
							RefreshManager.thirdPartyRefresh(mContext, mAdData.clk_link, StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
						} else {
							String[] clks = mAdData.clk_link.split("\\*viva\\*");
							for (String clk : clks) {
								RefreshManager.thirdPartyRefresh(mContext, clk, StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	    
		// A custom listener, when set, takes every reported click and the view counts it as
		// handled.
		if (mCustomerClickListener != null) {
			mCustomerClickListener.onCustomerClick(mAdData);
			return true;
		}
		// A root tap on an MP4 ad returns false to leave it to the caller, while a web view click
		// still goes to AdManager.
		if (!StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) && mAdData.style_code.equals("MP4") && !isWebViewClick) {
			return false;
		}
		return AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener, false);
	}
	
	/**
	 * 
	 * 是否为半开广告
	 * @return
	 *
	 */
	public boolean isHalfOpenTheme() {
		// True only when the splash theme is exactly "half".
		return mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.splash_theme) && mAdData.splash_theme.equals("half");
	}
	
	/**
	 * 
	 * 自定义广告跳转回调
	 *
	 */
	public interface OnCustomerClickListener {
		/**
		 * Receives the clicked ad's data in place of the default detail navigation.
		 */
		public void  onCustomerClick(AdData adData);
	}
}
