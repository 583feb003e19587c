/*
 * Shows three community feed pages in a ViewPager, with a row of radio-button tabs built at
 * runtime; tab clicks call setCurrentItem, and onPageSelected then moves the tab highlight, so
 * both paths end in the same place. On resume it reloads the logged-in user and broadcasts
 * "community_notify" when the stored community id differs. It also asks the visible page's
 * fragment to refresh once the newest of three refresh timestamps is at least 30 minutes old.
 * Gallery and camera results are sent on to a square crop request, and back-key handling goes
 * through TabHome or the fragment back stack.
 */
package viva.reader.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.MyFragmentPagerAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ToastUtils;

public class CommunityActivity extends BaseFragmentActivity 
	implements
		ViewPager.OnPageChangeListener{
	
	private Context mAppContext;
	public final static String TAG =CommunityActivity.class.getName();
	public static final String ME_REFRESH_ACTION = "me_refresh_action";
	public static final String ME_REFRESH_ALL = "me_refresh_all";
	public static final String HEADER_RESTORE ="header_restore";
	/**
	 * Page types count up from here: VGUANGCHUANG=1, VYOUQUAN=2, VDAREN=3, HOMEPAGE=4, VFRIENDS=5,
	 * VFANS=6; MAGSHOW is fixed at 7, just past VFANS.
	 */
	public static final int VGUANGCHUANG = 1;
	public static final int VYOUQUAN = VGUANGCHUANG + 1;
	public static final int VDAREN = VYOUQUAN + 1;
	public static final int MAGSHOW = 7;
	public static final int HOMEPAGE = VDAREN + 1;
	public static final int VFRIENDS = HOMEPAGE + 1;
	public static final int VFANS = VFRIENDS + 1;
	MyFragmentPagerAdapter adapter;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private Dialog mPromptDialog;
	/**
	 * Index of the last page reported by onPageSelected; a tab click compares it with the button
	 * id (ids equal tab indexes) to detect a repeated click.
	 */
	private int currTagIndex;
	/**
	 * Request codes checked in onActivityResult; ME_BACKGROUND is the code the crop request
	 * returns with.
	 */
	private final int ME_CAPTURE_IMAGE = 2;
	private final int ME_IMAGE_CAMERA = 3;
	private final int ME_BACKGROUND = 6;
	private final int CAPTURE_SIZE_WIDTH = 360;
	private final int CAPTURE_SIZE_HEIGHT = 360;
	private final int COMMUNITYMASTER = 100;
	private CommunitySquareFragement communitySquareFragement;
	private CommunityFriendsFragement communityFriendsFragement;
	private CommunityMasterFragement mMasterFragement;
	private MeUserInfo mMeInfo;
	private Tencent mTencent;
	private static int mOldExp;
	int mNum = 0;

	
	/**
	 * Image the ME_IMAGE_CAMERA result is cropped from, under external storage.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),"viva5/camera_tmp.jpg");
	
	/**
	 * Last refresh time of each page in milliseconds; onResume compares the largest of the three
	 * with the current time.
	 */
	private long squareRefrenceTime = 0;
	private long friendsRefrenceTime = 0;
	private long masterRefrenceTime = 0;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
		};
	};
	
	/**
	 * Asks the system crop action for a 1:1 crop scaled to w by h; with return-data set, the
	 * cropped image comes back in the result extras under request code ME_BACKGROUND.
	 */
	private void startBackgroundCrop(Uri uri, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);

		// 设置裁剪框为正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置输出为正方形
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("return-data", true);

		intent.putExtra("circleCrop", false);

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, ME_BACKGROUND);

	}
	
	/**
	 * Gallery image URI kept from the last ME_CAPTURE_IMAGE result.
	 */
	Uri uri = null;
	/**
	 * Set to true on create and whenever onResume sees a different user id.
	 */
	public static boolean isGetInfo = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.community_layout);
		mMeInfo = new MeUserInfo();
		init();
		// All three stamps start at creation, so the 30-minute check in the first onResume finds
		// no stale page.
		squareRefrenceTime = System.currentTimeMillis();
		friendsRefrenceTime = System.currentTimeMillis();
		masterRefrenceTime = System.currentTimeMillis();
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityActivity.this));// 获取用户数据
		// Storing the current id here means onResume only broadcasts when the account changes
		// later; userInfo must not be null at this point.
		SharedPreferencesUtil.setCommunityId(CommunityActivity.this, userInfo.getId());
		isGetInfo = true;
	}

	private void init() {
		TabHome.show();
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_community_maincotains_secondary_categroy);
		mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
		mViewPager.setOnPageChangeListener(this);
		// With three pages, a limit of 3 keeps every page's fragment alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
		List<Integer> list = new ArrayList<Integer>();
		list.add(VGUANGCHUANG);
		list.add(VYOUQUAN);
		list.add(VDAREN);
		mMasterFragement = new CommunityMasterFragement();
		communitySquareFragement = new CommunitySquareFragement();
		communityFriendsFragement = new CommunityFriendsFragement();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),list,0,-1,mMasterFragement,communitySquareFragement,communityFriendsFragement);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (VivaApplication.config.isNightMode()) {
			mViewPager.setBackgroundColor(Color.parseColor("#444444"));
		}
		mAppContext = VivaApplication.getAppContext();
		initRadioGroup(); 
	}
	
	/**
	 * Each tab is a FrameLayout wrapping a RadioButton, so later lookups search inside the
	 * wrapper. Button ids are set to their index i for the repeat-click check and for
	 * RadioGroup.check.
	 */
	private void initRadioGroup() {
		mRadioGroup.removeAllViews();
		for (int i = 0; i < TAB.length; i++) {
			FrameLayout fl = (FrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.homepage_radio_button_community, null, false);
			RadioButton rb = (RadioButton) fl.findViewById(R.id.homepage_radio_button_btn);
			String title = TAB[i];
			rb.setId(i);
			rb.setText(title);
			rb.setOnClickListener(getOnItemClickListener(i));
			mRadioGroup.addView(fl);
		}
		// The first tab is highlighted at startup, matching the pager's initial page 0.
		selectTab(0);
	}
	
	/**
	 * The tab count comes from this array and must match the three pager pages.
	 */
	private final String[] TAB = { "V广场", "V友圈","V达人" };
	
	/**
	 * Opening the friends tab (index 1) refreshes that feed if the badge count is positive, then
	 * clears the badge. Highlighting uses setSelected on each button, after clearing the group's
	 * checked state.
	 */
	private void selectTab(int index){
		if(index == 1){
			if( mFriendsNum > 0)communityFriendsFragement.toUp(false);
			setNums(0);
		}
		mRadioGroup.clearCheck();
		for (int i=0;i<mRadioGroup.getChildCount();i++) {
			RadioButton currBtn = null;
			if(mRadioGroup.getChildAt(i) instanceof RadioButton){
				currBtn = (RadioButton) mRadioGroup.getChildAt(i);
			}else if(mRadioGroup.getChildAt(i) instanceof ViewGroup){
				currBtn = findRadioButton((ViewGroup)mRadioGroup.getChildAt(i));
			}
			currBtn.setSelected(i == index);
        }
	}
	
	/**
	 * Badge count last passed to setNums for the friends tab.
	 */
	int mFriendsNum = 0;
	/**
	 * Updates the badge in tab 1's layout. For example, 150 shows "99+", 5 shows "5", and 0 or a
	 * negative number hides the view.
	 */
	public void setNums(int num){		
		mFriendsNum = num;
		TextView view = null;
		if(mRadioGroup.getChildAt(1) instanceof TextView){
			view = (TextView) mRadioGroup.getChildAt(1);
		}else if(mRadioGroup.getChildAt(1) instanceof ViewGroup){
			view = findTextView((ViewGroup)mRadioGroup.getChildAt(1));
		}
		if(num > 0){
			view.setVisibility(View.VISIBLE);
			if(num > 99){
				view.setText("99+");
			} else {
				view.setText(num + "");
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The value returned comes from the direct children of v: the last one that is a TextView (a
	 * RadioButton counts, since it extends TextView), or null.
	 */
	public TextView findTextView(ViewGroup v){
		TextView btn = null;
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            if (v.getChildAt(i) instanceof TextView) {
            	btn =  (TextView) v.getChildAt(i);
            } else if (v.getChildAt(i) instanceof ViewGroup) {
            	 findTextView((ViewGroup) v.getChildAt(i));
            }
        }
        return btn;
	}
	
	/**
	 * The value returned comes from the direct children of v: the last RadioButton among them, or
	 * null.
	 */
	public RadioButton findRadioButton(ViewGroup v) {  
		RadioButton btn = null;
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            if (v.getChildAt(i) instanceof  RadioButton) {
            	btn =  (RadioButton) v.getChildAt(i);
            } else if (v.getChildAt(i) instanceof ViewGroup) {
            	findRadioButton((ViewGroup) v.getChildAt(i));
            }
        }
        return btn;
}
	
		/**
		 * Clicking the current tab only calls notifyDataSetChanged; any other tab moves the pager.
		 * closeState runs only on devices that the config flags.
		 */
		private View.OnClickListener getOnItemClickListener(final int position) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radioGroupClicked = true;
					boolean isSameRadioButton = currTagIndex == v.getId();
					onTagCheckChanged(isSameRadioButton, position);
					if(VivaApplication.config.devicesNeedRecevierTouchEvent())
					closeState();
				}
			};
		}

		private void onTagCheckChanged(boolean isSameRadioButton, int which) {
			if (isSameRadioButton) {
				adapter.notifyDataSetChanged();
				return;
			} else {
				mViewPager.setCurrentItem(which);
			}

		}
		
		/**
		 * Page 2 is the one whose fragment onResume refreshes as mMasterFragement.
		 */
		public void toMaster(){
			mViewPager.setCurrentItem(2);
		}
		

	/**
	 * Callers report when a page last refreshed, which pushes back the 30-minute refresh in
	 * onResume.
	 */
	public void setSquareRefrenceTime(long squareRefrenceTime) {
		this.squareRefrenceTime = squareRefrenceTime;
	}

	public void setFriendsRefrenceTime(long friendsRefrenceTime) {
		this.friendsRefrenceTime = friendsRefrenceTime;
	}

	public void setMasterRefrenceTime(long masterRefrenceTime) {
		this.masterRefrenceTime = masterRefrenceTime;
	}
	
	
	UserInfoModel userInfo;

	@Override
	protected void onResume() {
		super.onResume();
		// The soft input mode is set on the parent activity's window, so this activity must be
		// running inside a parent.
		getParent().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityActivity.this));// 获取用户数据
		CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		mOldExp = mMeInfo.mExperence;
		if (userInfo.getId() != SharedPreferencesUtil.getCommunityId(CommunityActivity.this)) {
			SharedPreferencesUtil.setCommunityId(CommunityActivity.this, userInfo.getId());
			Intent intent = new Intent();
			intent.setAction("community_notify");
			sendBroadcast(intent);
			isGetInfo = true;
		}
		
		// Takes the largest of the three stamps. For example, square=1000, friends=5000 and
		// master=3000 give 5000, so a refresh happens once now is at least 5000 + 1,800,000; only
		// the page on screen is refreshed.
		long time = 0;
		if(squareRefrenceTime > friendsRefrenceTime){
			time = squareRefrenceTime > masterRefrenceTime ? squareRefrenceTime : masterRefrenceTime;
		} else {
			time = friendsRefrenceTime > masterRefrenceTime ? friendsRefrenceTime : masterRefrenceTime;
		}
		long nowTime = System.currentTimeMillis();
		if(nowTime -time >= 30 * 60 * 1000){
			switch (mViewPager.getCurrentItem()) {
			case 0:
				communitySquareFragement.toUp(false);
				break;
			case 1:
				communityFriendsFragement.toUp(false);
				break;
			case 2:
				mMasterFragement.toUp(false);
				break;
			}
		}
		
		TabHome.show();
	}

	/**
	 * One-shot guard: when false, the next back key-up is swallowed and the flag goes back to
	 * true.
	 */
	Boolean mCanBack = true;
	public void setCanBack(Boolean canBack){
		mCanBack = canBack;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mCanBack){
				backPressLogic();
			}else{
				mCanBack = true;
			}
		}
		// Every key-up is reported as handled, whatever the key.
		return true;
	}

	/**
	 * If the TabHome sliding layout is showing, event 1002 goes to the me-refresh interface. With
	 * an empty back stack, exit goes through exitBy2Click unless a fragment tagged "update" is
	 * present. Otherwise two preference flags are set before the top entry is popped.
	 */
	private void backPressLogic() {
		if(TabHome.tabHomeInstance.isShowingWithSlidingLayout()){
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		}else{
			FragmentManager childManager = getSupportFragmentManager();
			if (childManager.getBackStackEntryCount() == 0) {
				if (childManager.findFragmentByTag("update") != null) {
					return;
				}
				TabHome.tabHomeInstance.exitBy2Click(CommunityActivity.this, "01107");
			}else {
				SharedPreferencesUtil.setHasShowChangeTheme(CommunityActivity.this);
				SharedPreferencesUtil.setCurrVersionIsFirstOpen(CommunityActivity.this);
				childManager.popBackStack();
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK results are acted on; super receives every result either way.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ME_CAPTURE_IMAGE:
				if (data != null) {
					uri = data.getData();
					startBackgroundCrop(data.getData(), CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
				}
				break;
			case ME_IMAGE_CAMERA:
				// The camera writes no URI into the result, so the crop reads tempFile.
				startBackgroundCrop(Uri.fromFile(tempFile), CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
				break;
			case COMMUNITYMASTER:
				if(mMasterFragement != null){
					mMasterFragement.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the user-info URL from the public params and a UTF-8 encoded thirdname (for example,
	 * "a b" becomes "a+b"). A missing user or name gives an empty thirdname, and an encoding
	 * failure leaves the parameter out.
	 */
	private String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(HttpHelper.URL_NEW_USER_INFO);
		builder.append(HttpReq .buildPublicParams(CommunityActivity.this,null,false));
		if (userInfo == null
				|| TextUtils.isEmpty(userInfo.getUser_name())) {
			builder.append("&thirdname=");
		} else {
			try {
				builder.append("&thirdname=" + URLEncoder.encode(userInfo.getUser_name(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	/**
	 * User types 2 to 5 count as logged in; a null user or any other type does not.
	 */
	private boolean isLogin() {
		if (userInfo == null) {
			return false;
		}
		int userType = userInfo.getUser_type();
		if (userType == 2
				|| userType == 3
				|| userType == 4
				|| userType == 5) {
			return true;
		}
		return false;
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every finish reports result code 200 to the caller.
		setResult(200);
		super.finish();
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		currTagIndex = position;
		// Checks the button whose id equals the page index; if no RadioButton is found for that
		// position, the highlight is left unchanged.
		mRadioGroup.check(position);
		RadioButton currBtn = null;
		if(mRadioGroup.getChildAt(position) instanceof RadioButton){
			currBtn = (RadioButton) mRadioGroup.getChildAt(position);
		}else if(mRadioGroup.getChildAt(position) instanceof ViewGroup){
			currBtn = findRadioButton((ViewGroup)mRadioGroup.getChildAt(position));
		}
		if(currBtn == null){
			return;
		}
		selectTab(position);
	}
	
	 /**
	  * The toast runs on the thread whose looper this Handler bound to when the activity was
	  * constructed.
	  */
	 private Handler tipHandler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	            String text = (String) msg.obj;
	            ToastUtils.instance().showTextToast(text);
	        };
	    };
	    /**
	     * id is a string resource; the text is queued to tipHandler rather than shown directly.
	     */
	    public void showTipMessage(int id){
	    	String text = getResources().getString(id);
	    	android.os.Message msg = android.os.Message.obtain();
	    	msg.obj = text;
	    	tipHandler.sendMessage(msg);
	    }
}
