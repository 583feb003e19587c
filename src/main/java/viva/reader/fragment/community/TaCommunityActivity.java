/*
 * Shows a community profile page either for the logged-in user (PAGELOGO 0) or for another user
 * (PAGELOGO 1), chosen in onCreate by comparing the intent's id with the login id. Profile data is
 * collected in the shared mMeInfo object from the local user table or from getUserInfo or
 * getOtherInfo, and resetUserInfo then draws the header, badges, colours and follow state from it
 * on the main thread. A ViewPager of community fragments reports list scrolling through the
 * ScrollTabHolder callbacks, which slide the header up and switch to a compact top bar. On the own
 * page, dialogs let the user change avatar, nickname and header background: each image goes
 * through a crop activity, comes back in onActivityResult and is sent in a hand-built multipart
 * POST, and a successful reply updates the user table and the views. Following or unfollowing
 * another user changes isFreinds, which finish returns to the caller together with uid and
 * position.
 */
package viva.reader.fragment.community;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.adapter.MyFragmentPagerAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtils;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.MD5Util;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own click listener, page-change listener and ScrollTabHolder, so the pager adapter
 * can send list scroll events from every page back to this activity.
 */
public class TaCommunityActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,ScrollTabHolder
{

	public static final String TAG = TaCommunityActivity.class.getName();

	/**
	 * Broadcast action sent from onResume when the logged-in user's id differs from the community
	 * id stored in shared preferences.
	 */
	public static String TACOMMUNITY_NOTIFY = "TACOMMUNITY_NOTIFY";
	/**
	 * Static reference to the most recently created instance, assigned in onCreate before init
	 * runs.
	 */
	public static TaCommunityActivity instance;
	ImageView 			top_login_gift;
	
	/**
	 * 0 means the page belongs to the logged-in user and 1 means it belongs to someone else.
	 * onResume and resetUserInfo can switch it from 1 to 0 once the viewer logs in as the page
	 * owner.
	 */
	int PAGELOGO;
	ImageView			miter_upper;
	ImageView			miter_middle;
	
	TextView 			user_name;
	MasterTextView 		masterTextView;
	CircleProgressBar 	user_inner_circle;//用户身份普通用户圆环标识
	CircleProgressBar 	user_experience;//用户等级圆环进度
	ImageView 			user_header_small;
	ImageView 			user_header;
	/**背景**/
	RelativeLayout 		background;
	
	public ViewPager 	mViewPager;
	
	UserInfoModel 		userInfo;

	private Dialog 		mNameDialog;
	private Dialog 		mPromptDialog;
	private EditText 	mNameEdit;
	
	private Context 	mAppContext;
	private boolean 	isUserLogin = false;
	
	private RelativeLayout  llVcommTopBar;
	private RelativeLayout  mHeader;
	private ImageView       headerBg;
	private MeUserInfo 		mMeInfo;
	private Tencent         mTencent;
	
	/**
	 * Request codes for startActivityForResult. The avatar flow uses ME_CAPTURE_IMAGES followed by
	 * ME_IMAGE. The background flow uses ME_CAPTURE_IMAGE_back or ME_IMAGE_CAMERA_back, followed
	 * by ME_BACKGROUND.
	 */
	private final int 	ME_CAPTURE_IMAGES 	= 4;
	private final int 	ME_IMAGE_CAMERA 	= 3;
	private final int 	ME_IMAGE 			= 5;
	/**
	 * Edge length, in pixels, of the square avatar crop that startImageCrop requests.
	 */
	private final int 	ME_CAPTURE_SIZE 	= 100;  //截取框大小
	private final int 	ME_CAPTURE_IMAGE_back 	   = 7;
	private final int 	ME_IMAGE_CAMERA_back 	   = 8;
	private final int 	ME_BACKGROUND 	   = 9;

	/**
	 * Output width and height passed to startBackgroundCrop for the header background, so the
	 * background crop is also square.
	 */
	private final int CAPTURE_SIZE_WIDTH  	= 360;
	private final int CAPTURE_SIZE_HEIGHT 	= 360;

	/**
	 * Target file for the full-size camera photo in the background flow. Its Uri is passed as
	 * EXTRA_OUTPUT and is read back when ME_IMAGE_CAMERA_back returns.
	 */
	private File     tempFile = new File(Environment.getExternalStorageDirectory(), "viva5/camera_tmp.jpg");  //创建拍照后图片存放目录

	/**
	 * Static flag that lets onResume fetch the own profile and initialise the login display once.
	 * onClick sets it back to true before sending the user to log in, so the next resume fetches
	 * again.
	 */
	public static boolean isGetInfo = true;

	/**
	 * Community user id of the page owner. It stays -1 when the intent carries none, as with
	 * invoke, and is then compared against the login id like any other value.
	 */
	int id = 0 ;
	int posititon = 0;
	/**
	 * mHeaderHeight comes from the app config and mMinHeaderHeight from a dimension resource.
	 * mMinHeaderTranslation is the most negative Y offset the header may take while the lists
	 * scroll.
	 */
	private int 			mHeaderHeight;
	private int		 	 	mMinHeaderHeight;
	private int 			mMinHeaderTranslation;

	/**
	 * Follow state of the viewed user: -1 until getOtherInfo or followBlogger sets it, 1 when
	 * following, 0 otherwise. finish returns it to the caller.
	 */
	private int  isFreinds=-1;
	/**
	 * True while the compact top bar replaces the header. onPageSelected passes it to the newly
	 * shown page so that page can adjust its own scroll.
	 */
	private boolean isTopBarShow = false;
	
	private CommunityHomepPageFragement communityHomepPageFragement;
	private CommunityMagShowFragement communityMagShowFragement;
	private CommunityGgBoyFragment communityGgBoyFragment;
	private CommunityFansFragment communityFansFragment;

	public final static String ME_REFRESH_ACTION 	= "me_refresh_action";
	public final static String ME_REFRESH_ALL 		= "me_refresh_all";

	ImageView square_img;
	ImageView mag_img;
	ImageView friends_img;
	ImageView master_img;
	TextView square_tt;
	TextView mag_tt;
	TextView friends_tt;
	TextView master_tt;
	ImageView friends;
	ImageView help;
	ImageView setting;
	TextView collection;

	ImageView friends_img_small;
	ImageView mag_img_small;
	ImageView square_img_small;
	ImageView master_img_small;
	LinearLayout square_l_small;
	LinearLayout mag_l_small;
	LinearLayout friends_l_small;
	LinearLayout master_l_small;
	/**
	 * Uptime of the last tap on the top bar icon. Two taps less than 300 ms apart scroll the
	 * current page to the top.
	 */
	private long preClickTime = 0;
	private boolean isFromPush;
	
	private static final String	nightBtnBG			= "#4e4e4e";
	private static final String nightTextColor 		= "#f7f7f7";
	private static final String nightNicknameBG 	= "#444444";
	private static int mOldExp = 0;
	
	
	private ImageView attention;
	RelativeLayout attention_layout;
	TextView community_back;

	Uri uri = null;
	
	/**
	 * Reads the target user and decides which kind of page to build. PAGELOGO must be set before
	 * init, because init picks the title text and the follow button visibility from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.ta_community_layout);
		instance = this;
		isUserLogin = isLogin();
		
		// Callers that also need a list position send both values inside a "bundle" extra.
		// Otherwise only a plain "id" extra is read and posititon stays 0.
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		if(bundle != null){
			id = bundle.getInt("id", -1);
			posititon = bundle.getInt("posititon", -1);
		}else{
			id = intent.getIntExtra("id", -1);
		}

		// For the own page, mMeInfo is filled from the local database right away. For another user
		// it stays a fresh MeUserInfo until getOtherInfo replies.
		int loginId = Login.getLoginId(VivaApplication.getAppContext());
		mMeInfo = new MeUserInfo();
		if(id == loginId){
			PAGELOGO = 0;
			CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
		}else {
			PAGELOGO = 1;
		}
		
		init(PAGELOGO);
	}

	/**
	 * Looks up every view, wires click listeners and builds the pager. It runs once from onCreate,
	 * and the later refresh methods rely on the fields it assigns.
	 */
	private void init(int PAGELOGO) {
		
		llVcommTopBar = (RelativeLayout) findViewById(R.id.vcomm_top_bar_ll);
		mHeader = (RelativeLayout) findViewById(R.id.vcomm_header_rl);
		VivaApplication.config.setLayoutParams(mHeader);
		mHeaderHeight = VivaApplication.config.getListHeaderHeight();
		mMinHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.min_header_height);
		// Example: a 600 px header with a 150 px minimum gives -450, so the header can slide up by
		// 450 px and still leave 150 px on screen.
		mMinHeaderTranslation = -mHeaderHeight + mMinHeaderHeight;
		headerBg = (ImageView) findViewById(R.id.vcomm_header_bg_iv);
		headerBg.setOnClickListener(this);
		
		attention_layout = (RelativeLayout) findViewById(R.id.community_layout_attention_layout);
		attention = (ImageView) findViewById(R.id.community_layout_attention);
		attention.setOnClickListener(this);
		community_back = (TextView) findViewById(R.id.community_back);
		// The bounds set below are a scaled copy of the drawable's minimum size. For example,
		// 50x40 becomes 40x28, with the int casts dropping fractions.
		Drawable drawable= getResources().getDrawable(R.drawable.community_back_select);      
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, (int)(drawable.getMinimumWidth()*0.8),(int) (drawable.getMinimumHeight()*0.7));
        community_back.setCompoundDrawables(drawable,null, null, null);
        community_back.setTextColor(getResources().getColor(R.color.viva_white));
        // onScroll clears this text while the compact top bar is shown and puts back the same text
        // chosen here when the header returns.
        if(PAGELOGO == 0){
        	community_back.setText("我的主页");
        }else{
        	community_back.setText("Ta的主页");
        }
        community_back.setOnClickListener(this);
        
		// Top bar tap target. onClick treats a second tap within 300 ms as a request to scroll to
		// the top.
		findViewById(R.id.vcomm_topbar_icon_rl).setOnClickListener(this);
		user_header_small = (ImageView) findViewById(R.id.me_amsll_icon);
		// The small avatar starts invisible. Only loadHeadIcon sets its image, and only on the own
		// page.
		user_header_small.setVisibility(View.INVISIBLE);
		user_experience = (CircleProgressBar) findViewById(R.id.me_layout_new_header_experience);
		user_inner_circle = (CircleProgressBar) findViewById(R.id.me_layout_black_circle);
		user_inner_circle.setSignleColor(true, 0x333333);
		user_header = (ImageView) findViewById(R.id.me_layout_new_header_image_def);

		masterTextView = (MasterTextView) findViewById(R.id.me_layout_new_user_name_master);
		miter_upper    = (ImageView) findViewById(R.id.me_layout_new_header_upper_miter);
		miter_middle   = (ImageView) findViewById(R.id.me_layout_new_header_middle_milter);
		user_name 		 = (TextView)  findViewById(R.id.me_layout_new_user_name);
		user_name.setOnClickListener(this);
		square_img = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img);
		mag_img = (ImageView) findViewById(R.id.me_layout_new_user_name_magshow_img);
		friends_img = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img);
		master_img = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img);
		square_tt = (TextView) findViewById(R.id.me_layout_new_user_name_square_tt);
		mag_tt = (TextView) findViewById(R.id.me_layout_new_user_name_magshow_tt);
		friends_tt = (TextView) findViewById(R.id.me_layout_new_user_name_friends_tt);
		master_tt = (TextView) findViewById(R.id.me_layout_new_user_name_master_tt);
		square_tt.setOnClickListener(this);
		mag_tt.setOnClickListener(this);
		friends_tt.setOnClickListener(this);
		master_tt.setOnClickListener(this);
		square_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_square_img_small);
		mag_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_magshow_img_small);
		friends_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_friends_img_small);
		master_img_small = (ImageView) findViewById(R.id.me_layout_new_user_name_master_img_small);
		square_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_square_l_small);
		mag_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_magshow_l_small);
		friends_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_friends_l_small);
		master_l_small = (LinearLayout) findViewById(R.id.me_layout_new_user_name_master_l_small);
		square_l_small.setOnClickListener(this);
		mag_l_small.setOnClickListener(this);
		friends_l_small.setOnClickListener(this);
		master_l_small.setOnClickListener(this);
		
		// Refers to the same view as mHeader.
		background         = (RelativeLayout)  findViewById(R.id.vcomm_header_rl);
		mViewPager = (ViewPager) findViewById(R.id.vcomm_content_vp);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 4 keeps every page's fragment alive, so switching tabs does not rebuild their
		// lists or lose their scroll positions.
		mViewPager.setOffscreenPageLimit(4);
		List<Integer> indicators = new ArrayList<Integer>();
		indicators.add(4);
		indicators.add(5);
		indicators.add(6);
		
		communityHomepPageFragement = new CommunityHomepPageFragement();
		communityMagShowFragement = new CommunityMagShowFragement();
		communityGgBoyFragment = new CommunityGgBoyFragment();
		communityFansFragment = new CommunityFansFragment();
		// Only the home page, GgBoy and fans fragments go to the adapter. onClick's double-tap
		// handling calls toUp on these three for pages 0, 1 and 2.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), indicators,PAGELOGO,id,communityHomepPageFragement,communityGgBoyFragment,communityFansFragment);
		adapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Night mode only changes the pager background here. The dialogs apply their own night
		// colours when they are built.
		if (VivaApplication.config.isNightMode()) {
			mViewPager.setBackgroundColor(Color.parseColor(nightNicknameBG));;
        }
		user_header.setOnClickListener(this);
		mAppContext = VivaApplication.getAppContext();
		TabHome.hide();
		// On the own page the follow row is hidden. On another user's page the header name and
		// title come from mMeInfo, which is still empty at this point.
		if(PAGELOGO == 0){
			
			attention_layout.setVisibility(View.GONE);
		}else{
			user_name.setText(mMeInfo.mNickname);
			masterTextView.setVisibility(View.VISIBLE);
			// With no title, the master label stays visible when the viewer is logged out and
			// becomes invisible when logged in. resetUserInfo repeats the same rule.
			if(!TextUtils.isEmpty(mMeInfo.mTitle)){
				masterTextView.setText(mMeInfo.mTitle);
			}else {
				if(isLogin()){
					masterTextView.setVisibility(View.INVISIBLE);
				}
			}
			
			attention_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs on every return to the activity, for example after the login screen, so login state and
	 * profile data are re-read each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		isUserLogin = isLogin();
		// userInfo is dereferenced without a null check here, which relies on the user DAO
		// returning a row for the current login id.
		if(userInfo.getId() != SharedPreferencesUtil.getCommunityId(this)){
			Intent intent = new Intent();
			intent.setAction(TACOMMUNITY_NOTIFY);
			sendBroadcast(intent);
		}

		
		// If the viewer has logged in as the owner of this page in the meantime, the page becomes
		// an own page and fetches the own profile. Otherwise the other user's profile is fetched
		// again.
		if(PAGELOGO == 1){
			int loginId = Login.getLoginId(VivaApplication.getAppContext());
			if(id == loginId){
				PAGELOGO = 0;
				getUserInfo();
				attention.setVisibility(View.GONE);
			}else{
				getOtherInfo();
			}
		}else{
			CommonUtils.getCommonInstance().getDbUserInfo(mMeInfo);
			// The network fetch and initLoginMethod run only while isGetInfo is true.
			// resetUserInfo still repaints from the freshly read database values on every resume.
			if(isGetInfo){
				isGetInfo = false;
				getUserInfo();
				initLoginMethod();
			}
			resetUserInfo();
			TabHome.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Uses the small bitmap in the "data" extra directly as the header background without
			// uploading it.
			case ME_IMAGE_CAMERA:
				Bitmap photo = null;
				try 
				{
					super.onActivityResult(requestCode, resultCode, data);
					photo = (Bitmap)data.getExtras().get("data");
					ByteArrayOutputStream baos =null;
					baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] head_bit = baos.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				BitmapDrawable bd=new BitmapDrawable(photo);
				findViewById(R.id.vcomm_header_rl).setBackground(bd);
				break;
				
				// Gallery pick for the avatar: the chosen image is sent to a square crop of
				// ME_CAPTURE_SIZE, and its result comes back as ME_IMAGE.
				case ME_CAPTURE_IMAGES://裁剪的
					if (data != null) 
					{
						Uri uri = MeFragmentNew.getUriFromAlbumResultIntent(this, data);
						startImageCrop(uri, ME_CAPTURE_SIZE);
					}
					break;
				// Crop result for the avatar. The cropped file is decoded at a maximum of 700x700
				// and rotated by the angle read from the file, so a sideways photo is uploaded
				// upright.
				case ME_IMAGE:
					if (data != null) 
					{
						Uri uri = MeFragmentNew.getUriFromCameraOrCropResultIntent(this);
						String imagePath = getPathFromCameraOrCropResultIntent();
						// getPathFromCameraOrCropResultIntent returns the same file that
						// startImageCrop set as the crop output, so the rotation is read from the
						// cropped image.
						int imageDegree = MeFragmentNew.getBitmapDegree(imagePath);
						Bitmap imageBitmap = MeFragmentNew.decodeSampledBitmapFromUri(this, uri, 700, 700);
						Bitmap rotateBitmap = MeFragmentNew.rotateBitmapByDegree(imageBitmap,imageDegree);
						ByteArrayOutputStream baos = null;
						byte[] head_bit = null;
						try {
							if (rotateBitmap != null) 
							{
								baos = new ByteArrayOutputStream();
								// A null rotated bitmap leaves head_bit null, which shows the
								// image error tip instead of uploading.
								rotateBitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
								head_bit = baos.toByteArray();
								}
							if (head_bit != null) {
								uploadImage(head_bit);
							} else {
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							if (baos != null) {
								try {
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
                        }
					}
					break;
					// Gallery pick for the background. The Uri is kept in the field uri and
					// forwarded to a 360x360 crop.
					case ME_CAPTURE_IMAGE_back://裁剪的
						if (data != null) 
						{
							uri = MeFragmentNew.getUriFromAlbumResultIntent(this, data);
							startBackgroundCrop(uri, CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
						}
						break;
					// Camera result for the background. The photo was written to tempFile, so no
					// intent data is needed and the file's Uri goes straight to the crop.
					case ME_IMAGE_CAMERA_back:
						startBackgroundCrop(Uri.fromFile(tempFile), CAPTURE_SIZE_WIDTH, CAPTURE_SIZE_HEIGHT);
						break;
					// Background crop result, decoded, rotated and compressed the same way as the
					// avatar, but sent through uploadBgImage.
					case ME_BACKGROUND:
						if (data != null) 
						{
							Uri uri = MeFragmentNew.getUriFromCameraOrCropResultIntent(this);
							String imagePath = getPathFromCameraOrCropResultIntent();
							int imageDegree = MeFragmentNew.getBitmapDegree(imagePath);
							Bitmap imageBitmap = MeFragmentNew.decodeSampledBitmapFromUri(this, uri, 700, 700);
							android.graphics.Bitmap rotateBitmap = MeFragmentNew.rotateBitmapByDegree(imageBitmap,imageDegree);
							ByteArrayOutputStream baos = null;
							byte[] head_bit = null;
							try {
								if (rotateBitmap != null) 
								{
									baos = new ByteArrayOutputStream();
									rotateBitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
									head_bit = baos.toByteArray();
									}
								if (head_bit != null) {
									uploadBgImage(head_bit);
								} else {
									showTipMessage(R.string.me_net_image_error);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							finally {
								if (baos != null) {
									try {
										baos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
	                        }
						}
						break;

			}
		}
		// Reached for every request code and result, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds the same external-storage path that getPicTempFile returns, without creating the
	 * directory. Only the ME_IMAGE and ME_BACKGROUND branches read it, after the crop has written
	 * the file.
	 */
	public static String getPathFromCameraOrCropResultIntent() 
	{
		String path = Environment.getExternalStorageDirectory()
				+ File.separator + "lifetimes" + File.separator
				+ "pic_tmp.jpg";
		return path;
	}
	/**
	 * Creates the lifetimes directory if needed and returns the fixed crop output file. Each crop
	 * overwrites the previous one.
	 */
	public static File getPicTempFile() 
	{
		File dir = new File(Environment.getExternalStorageDirectory(),
				"lifetimes");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "pic_tmp.jpg");
		return file;
	}
	
	/**
	 * Lets other components delay closing: when set to false, the next back key-up is consumed and
	 * the flag is reset, so the following back press finishes.
	 */
	Boolean mCanBack = true;
	public void setCanBack(Boolean canBack) {
		mCanBack = canBack;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key, so key-ups are always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mCanBack) finish();
			else mCanBack = true;
		}
		return true;
	}
	
	/**
	 * Shows the name and loads a cached avatar based on how the user logged in. Each branch calls
	 * showLoginState, so the name becomes visible whatever the type.
	 */
	private void initLoginMethod() {
		if (userInfo == null) {
			return;
		}

		int user_type = userInfo.getUser_type();
		if (user_type == 3) {
			showLoginState();
			getQQImage();
		}else if (user_type == 2) {
			showLoginState();
			getSinaImage();
		}else if (user_type == 4) {
			getPhoneImage();
			showLoginState();
		}else if (user_type == 5) {
			getWXImage();
			showLoginState();
		}else{
			showLoginState();
		}
	}
	
	/**
	 * 下载头像图片，需要登录QQ获取头像下载地址
	 */
	private void getQQImageFromServer() {
		// Asks the Tencent SDK for the profile only when a valid session and an open id exist. The
		// reply is written to the local user table but not drawn here.
		if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(final Object response) {
					try {
						JSONObject obj = (JSONObject) response;
						// Presence of "figureurl" is checked, but the "figureurl_qq_2" and
						// "nickname" values are read. A missing key throws JSONException, which is
						// caught and printed.
						if (obj.has("figureurl")) {
							String url = obj.getString("figureurl_qq_2");
							String name = obj.getString("nickname");
							// When updateUserInfo returns 0, a new user row of type 3 is written
							// with the current session id.
							int result = DAOFactory.getUserDAO().updateUserInfo(Login.getLoginId(VivaApplication.getAppContext()), url, name);
							if (result == 0) {
								UserInfoModel infoModel = new UserInfoModel();
								infoModel.setId(Login.getLoginId(VivaApplication.getAppContext()));
								infoModel.setUser_image(url);
								infoModel.setUser_name(name);
								infoModel.setUser_type(3);
								infoModel.setSid(VivaApplication.getUser(
										VivaApplication.getAppContext()).getSid());
								DAOFactory.getUserDAO().addOrUpdateUser(
										infoModel);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(UiError error) {
				}
			};
			// Built with the token that getQQImage set on mTencent, so this call must come after
			// that setup.
			UserInfo info = new UserInfo(this, mTencent.getQQToken());
			info.getUserInfo(listener);
		}
	}

	/**
	 * Posts the cropped avatar as multipart form data to URL_CHANGE_IMAGE. On code "0" it stores
	 * the returned headIcon URL in mMeInfo and the user table, caches the bytes locally and
	 * refreshes the header. Every failure path ends in showTipMessage.
	 */
	private void uploadImage(final byte[] head_bit) {
		String urlString = HttpHelper.URL_CHANGE_IMAGE+ HttpReq.buildPublicParams(this, null, false);
		VivaHttpRequest request = new VivaHttpRequest(urlString, VivaHttpRequest.POST);
		// The boundary "*****" must match the literal boundary written by getHeadOfBody, or the
		// server cannot split the parts.
		request.addHeader("ENCTYPE", "multipart/form-data");
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
		request.setBody(getHeadOfBody(head_bit));
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				// A non-200 status, an empty body and a non-"0" code all show the same image
				// error. A JSON parse error is only printed.
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if ("0".equals(code)) {
								// Only the last directory level is created with mkdir, so this
								// relies on external storage itself existing.
								File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "viva5");
								if (!mediaStorageDir.exists()) {
									mediaStorageDir.mkdir();
								}
								String dirPath = new File(mediaStorageDir,"stet").getAbsolutePath();
								JSONObject jsonObject = object.getJSONObject("data");
								String headIcon = jsonObject.getString("headIcon");
								if(TextUtils.isEmpty(headIcon)){
									showTipMessage(R.string.me_net_image_error);
									return;
								}
								// The cache file name is the MD5 of the returned URL, so uploaded
								// bytes are stored under a name derived from the server's address
								// for that image.
								String fileName = MD5Util.getMD5(headIcon);
								mMeInfo.mImgUrl = headIcon;
								ContentValues value = new ContentValues();
								value.put("user_image", headIcon);
								String id = Login.getLoginId(VivaApplication
										.getAppContext()) + "";
								// Keeps the local user row in step with the server and marks the
								// update time, so later reads of user_image return the new avatar.
								getContentResolver().update(VivaDBContract.USER_URI, value,"user_id =?", new String[] { id });
								SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getAppContext());
								//说明这张图已经成功上传了。所以我们使用他上传的数据来生成图片
								AskDoctorNativeModule.sendUserInfo();
								FileUtils.writeBytesToFile(new File(dirPath, fileName), head_bit);
								// 需要刷新UI
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Views are touched only inside this main-looper post,
										// together with the header-changed broadcast.
										loadHeadIcon(mMeInfo.mImgUrl, null);
										VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
									}
								});
								// 收集任务完成的信息
								if (jsonObject.has("taskInfo")) {
									// When the reply contains "taskInfo" with status 1, a
									// task-completed dialog is shown on the main thread.
									JSONObject taskObject = jsonObject.getJSONObject("taskInfo");
									if( taskObject.getInt("status") == 1) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												CommonUtils.getCommonInstance().showTaskDialog(TaCommunityActivity.this,
														getResources().getString(R.string.task_set_image_tips));
											}
										});
									}
								}
								
							} else {
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showTipMessage(R.string.me_net_image_error);
					}
				}else {
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(this, request);
	}
	
	/**
	 * Builds the multipart body by hand: four text fields (platform, channelno, installversion,
	 * uid) followed by the image part named "ok" with file name ok.png, closed by the final
	 * boundary. The result is returned even if writing fails part way, which leaves a truncated
	 * body.
	 */
	private  byte[] getHeadOfBody(final byte[] head_bit) {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream dos = null;
		 try{
			 // DataOutputStream.writeBytes keeps only the low byte of each char, so every text
			 // value written this way must be ASCII.
			 dos = new DataOutputStream(baos);
			 {
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("*****");
					sb.append("\r\n");
					String boundaryMessage = sb.toString();
					// Each part starts with "--" plus the boundary, then headers, a blank line,
					// the value and a CRLF. The other parts repeat this layout.
					dos.writeBytes(boundaryMessage);
					sb = new StringBuilder();
					sb.append("Content-Disposition: form-data; name=\"");
					sb
							.append("platform");
					sb.append("\"");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					sb = new StringBuilder();
					sb.append("Content-Type: ");
					sb.append("text/plain");
					sb.append("; charset=");
					sb.append("UTF-8");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					dos.writeBytes("\r\n");
					dos.writeBytes("android");
					dos.writeBytes("\r\n");
				}
				{// 增加通道号
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("*****");
					sb.append("\r\n");
					String boundaryMessage = sb.toString();
					dos.writeBytes(boundaryMessage);
					sb = new StringBuilder();
					sb.append("Content-Disposition: form-data; name=\"");
					sb
							.append("channelno");
					sb.append("\"");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					sb = new StringBuilder();
					sb.append("Content-Type: ");
					sb.append("text/plain");
					sb.append("; charset=");
					sb.append("UTF-8");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					dos.writeBytes("\r\n");
					// Fixed field value sent unchanged with every upload.
					dos.writeBytes("12dddd");
					dos.writeBytes("\r\n");
				}
				{
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("*****");
					sb.append("\r\n");
					String boundaryMessage = sb.toString();
					dos.writeBytes(boundaryMessage);
					sb = new StringBuilder();
					sb.append("Content-Disposition: form-data; name=\"");
					sb
							.append("installversion");
					sb.append("\"");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					sb = new StringBuilder();
					sb.append("Content-Type: ");
					sb.append("text/plain");
					sb.append("; charset=");
					sb.append("UTF-8");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					dos.writeBytes("\r\n");
					// Fixed field value sent unchanged with every upload.
					dos.writeBytes("5.5");
					dos.writeBytes("\r\n");
				}
				{
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("*****");
					sb.append("\r\n");
					String boundaryMessage = sb.toString();
					dos.writeBytes(boundaryMessage);
					sb = new StringBuilder();
					sb.append("Content-Disposition: form-data; name=\"");
					sb
							.append("uid");
					sb.append("\"");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					sb = new StringBuilder();
					sb.append("Content-Type: ");
					sb.append("text/plain");
					sb.append("; charset=");
					sb.append("UTF-8");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					dos.writeBytes("\r\n");
					// The uid field carries the current login id as decimal text.
					String id = Login.getLoginId(mAppContext) + "";
					dos.writeBytes(id);
					dos.writeBytes("\r\n");
				}
				{// 头像信息
					StringBuilder valueSb = new StringBuilder();
					valueSb.append("--");
					valueSb.append("*****");
					valueSb.append("\r\n");
					String boundaryMessage = valueSb.toString();
					dos.writeBytes(boundaryMessage);
					valueSb = new StringBuilder();
					// The image part has no Content-Type header. The raw PNG bytes follow the
					// blank line directly.
					valueSb.append("Content-Disposition: form-data; name=ok");
					valueSb.append(";filename=ok.png");
					valueSb.append("\r\n");
					dos.writeBytes(valueSb.toString());
					dos.writeBytes("\r\n");
					dos.write(head_bit);
					dos.writeBytes("\r\n");
					// The closing delimiter is the boundary with a trailing "--".
					StringBuilder sb = new StringBuilder();
					sb.append("--");
					sb.append("*****");
					sb.append("--");
					sb.append("\r\n");
					dos.writeBytes(sb.toString());
					dos.flush();
				}
		 }catch(Exception  e ){
			 e.printStackTrace();
		 }finally{
			 if(dos!=null){
				 try {
					// Closing dos also closes the ByteArrayOutputStream, whose bytes can still be
					// read afterwards.
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			 }
		 }
		
		return baos.toByteArray();
	}

	/**
	 * Sets up the shared Tencent instance with the stored open id, token and expiry. It uses the
	 * cached image and name when both exist and otherwise asks the SDK.
	 */
	private void  getQQImage(){
		if (userInfo.getUser_type() == 3) {
			mTencent = VivaApplication.config.getTencent();
			mTencent.setOpenId(userInfo.getShare_id());
			mTencent.setAccessToken(userInfo.getUser_assesstoken(), String.valueOf(userInfo.getUser_expires_in()));
			String url = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (url != null && name != null) {
				Bundle opts = new Bundle();
				opts.putBoolean("round", true);
				hideLoginWarnImag(url, opts, name);
			}else{
				getQQImageFromServer();
			}
		}
	}
	
	/**
	 * Unlike its neighbours it has no type check; initLoginMethod calls it only for user_type 2.
	 */
	private void  getSinaImage(){
		// 新浪微博显示登录头像
			String url = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (url != null && name != null) {
				Bundle opts = new Bundle();
				opts.putBoolean("round", true);
				hideLoginWarnImag(url, opts, name);
			}
	}
	
	/**
	 * Draws the cached avatar and name only when both are non-null. With either one missing,
	 * nothing is drawn.
	 */
	private void  getPhoneImage(){
		// 手机注册用户显示登录头像
		if (userInfo.getUser_type() == 4) {
			String url = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (url != null && name != null) {
				Bundle opts = new Bundle();
				opts.putBoolean("round", true);
				hideLoginWarnImag(url, opts, name);
			}
		}
	}
	
	private void  getWXImage(){
		// 微信显示登录头像
		if (userInfo.getUser_type() == 5) {
			String url = userInfo.getUser_image();
			String name = userInfo.getUser_name();
			if (url != null && name != null) {
				Bundle opts = new Bundle();
				opts.putBoolean("round", true);
				hideLoginWarnImag(url, opts, name);
			}
		} 
	}
	
	/**
	 * Only makes the name visible. It does not change the name text.
	 */
	private void showLoginState() {
				user_name.setVisibility(View.VISIBLE);
			
	}
	
	/**
	 * Prefers the nickname column from the user table over the passed name, then draws on the main
	 * thread through handler. On another user's page it does nothing.
	 */
	private void hideLoginWarnImag(final String url,final  Bundle opts,final  String nickname) {
		if(PAGELOGO == 1){
			return;
		}
		Cursor cursor = null;
		String new_nackname = null;

		try {
			/** 查询用户昵称 **/
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			// Only the first matching row is read. The cursor is closed in finally even if a
			// column lookup throws.
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null,
					"user_id =?",
					new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst()) 
			{
				new_nackname = cursor.getString(cursor
						.getColumnIndex("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Falls back to the name passed in when the table has no row or the nickname column is
		// null.
		if (new_nackname == null) {
			new_nackname = nickname;
		}
		final String name = new_nackname;
		// handler was created on the main thread during construction, so the posted Runnable runs
		// there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				isLoggedIn(url,opts,name);
			}
		});
	}
	/**
	 * Sets config.count to 1 only when it is still 0, then draws the avatar from mMeInfo and sets
	 * the name text.
	 */
	private void isLoggedIn(final String url,final  Bundle opts,final  String nickname)
	{
		if(VivaApplication.config.count == 0)
		{ 	
			VivaApplication.config.count++;
		}
		loadHeadIcon(mMeInfo.mImgUrl,opts);
		user_name.setText(nickname);
	}
	/**
	 * Its handleMessage only reads msg.what. It is used to post work to the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
	/**
	 * GETs the logged-in user's profile. JsonDataParser fills mMeInfo in the callback, then
	 * resetUserInfo redraws on the main thread. Non-200 or empty replies are ignored without a
	 * tip.
	 */
	private void getUserInfo() {
		
		String urlString = HttpHelper.URL_NEW_USER_INFO
				+ HttpReq.buildPublicParams(this, null, false);
		Log.d("info", "请求个人信息getUserInfo---url" + urlString);
		
		VivaHttpRequest request = new VivaHttpRequest(urlString,VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String content = new String(bytes);
						
						Log.d("请求个人信息info", "getUserInfo_content" + content);
						mOldExp = mMeInfo.mExperence;
						// Parsing happens inside the callback before the main-thread post, so
						// resetUserInfo reads values that are already filled.
						JsonDataParser.parsePersonInfo(content, mMeInfo);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								resetUserInfo();
							}
						});
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(mAppContext, request);
	}
	
	/**
	 * GETs another user's profile by adding communityuid=id. It fills mMeInfo field by field and
	 * stores the friend flag in isFreinds for finish to return.
	 */
	private void getOtherInfo() {
		
		String urlString = HttpHelper.URL_OTHER_INFO
				+ HttpReq.buildPublicParams(this, null, false)+"&communityuid="+id;
		Log.d("info", "请求个人信息getUserInfo---url" + urlString);
		
		VivaHttpRequest request = new VivaHttpRequest(urlString,VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String content = new String(bytes);
						
						Log.d("请求个人信息info", "getUserInfo_content" + content);
						try {
							mOldExp = mMeInfo.mExperence;
							
							// Any missing key throws JSONException, which is caught and printed.
							// The fields set before the failure keep their new values, and
							// resetUserInfo is not posted.
							JSONObject data = new JSONObject(content).getJSONObject("data");
							JSONObject user = data.getJSONObject("user");
							mMeInfo.mType = user.getInt("status");
							mMeInfo.mNickname = user.getString("nickName");
							mMeInfo.mImgUrl = user.getString("headIcon");
							mMeInfo.mLevel = user.getInt("lvl");
							mMeInfo.mTitle = user.getString("title");
							isFreinds = data.getInt("friends");
							mMeInfo.isFriend = isFreinds;
							mMeInfo.mBgUrl = data.getString("background");
							
							JSONArray goods = user.getJSONArray("goods");
							
							// Case 2 falls through into case 1. With two goods, index 1 fills the
							// middle badge and index 0 the upper one. With one good only the upper
							// badge is set. Any other count clears both badges.
							switch (goods.length()) {
							case 2:
								JSONObject good = goods.getJSONObject(1);
								mMeInfo.mMiddle.mPropertyId = good.getInt("id") + "";
								mMeInfo.mMiddle.mImageUrl = good.getString("img");
								mMeInfo.mMiddle.mType = good.getInt("type");
							case 1:
								JSONObject good1 = goods.getJSONObject(0);
								mMeInfo.mUpper.mPropertyId = good1.getInt("id") + "";
								mMeInfo.mUpper.mImageUrl = good1.getString("img");
								mMeInfo.mUpper.mType = good1.getInt("type");
								break;
							default:
								mMeInfo.mUpper.mPropertyId = "";
								mMeInfo.mUpper.mName = "";
								mMeInfo.mUpper.mImageUrl = "";
								mMeInfo.mUpper.mType = 0;
								mMeInfo.mMiddle.mPropertyId = "";
								mMeInfo.mMiddle.mName = "";
								mMeInfo.mMiddle.mImageUrl = "";
								mMeInfo.mMiddle.mType = 0;
								break;
							}
							
							
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									resetUserInfo();
									
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(mAppContext, request);
	}
	
	/**
	 * Draws the whole header from mMeInfo. Callers from other threads post it to the main looper.
	 * If the viewer turns out to own this page, it switches to own-page mode and returns early,
	 * letting getUserInfo's callback redraw.
	 */
	private  void resetUserInfo(){
		if(PAGELOGO == 1){
			int loginId = Login.getLoginId(VivaApplication.getAppContext());
			if(id == loginId){
				PAGELOGO = 0;
				getUserInfo();
				return;
			}
		}
		// On the own page, hideGift reloads nickname, avatar, currency and experience from the
		// user table first, so the drawing below uses local values.
		if(PAGELOGO == 0){
			hideGift();
		}
		if (!TextUtils.isEmpty(mMeInfo.mNickname)) {
			user_name.setText(mMeInfo.mNickname);
		}
		// 头像
		loadHeadIcon(mMeInfo.mImgUrl,null);
		// 用户身份标识
		if (!TextUtils.isEmpty(mMeInfo.mUpper.mImageUrl)) {
			// This method only ever makes the badge views visible. A badge with an empty URL keeps
			// its previous visibility and image.
			miter_upper.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_upper, mMeInfo.mUpper.mImageUrl, 0, false, 0, null);
		}
		if (!TextUtils.isEmpty(mMeInfo.mMiddle.mImageUrl)) {
			miter_middle.setVisibility(View.VISIBLE);
			VivaGeneralUtil.downloadImageStet(mAppContext, miter_middle, mMeInfo.mMiddle.mImageUrl, 0, false, 0, null);
		}
		
		// rankId is derived from the level and used below as a colour index and as a progress
		// value for another user's page.
		int rankId = CommonUtils.getCurColor(mMeInfo.mLevel);
		// Top bar colour: on the own page when logged in it comes from the experience grade; on
		// another user's page it comes from the rank, but only when mType is above 1. Every other
		// case uses a fixed dark colour.
		if(PAGELOGO == 0){
			if(isLogin()){
				llVcommTopBar.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(mMeInfo.mExperence)));
			}else{
				llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
			}	
		}else{
			if(mMeInfo.mType > 1){
				llVcommTopBar.setBackgroundColor(getResources().getColor(CommonUtils.getCurGrade(rankId)));
			}else{
				llVcommTopBar.setBackgroundColor(Color.parseColor("#222020"));
			}
			
		}
		
		
		// The name is set again without the empty check above, so an empty nickname clears the
		// text here.
		user_name.setText(mMeInfo.mNickname);
		masterTextView.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(mMeInfo.mTitle)){
			masterTextView.setText(mMeInfo.mTitle);
		}else{
			if(isLogin()){
				masterTextView.setVisibility(View.INVISIBLE);
			}
		}
		
		if(PAGELOGO == 0){
			
			// The boolean passed to setCircleProgress is false for logged-in user types above 1
			// and true otherwise.
			if(userInfo.getUser_type() > 1){
				user_experience.setCircleProgress(mMeInfo.mExperence, false);
			}else{
				user_experience.setCircleProgress(mMeInfo.mExperence, true);
			}
			
			// A logged-out own page passes -1 to the master label instead of the experience value.
			if(isLogin()){
				masterTextView.setProgressNotUi(mMeInfo.mExperence);	
			}else{
				masterTextView.setProgressNotUi(-1);	
			}
			
			infoAnimation();
			
			attention.setVisibility(View.GONE);
			
		}else{
			
			// Only the following state switches the icon. For 0 or -1 the layout's default image
			// stays.
			if(mMeInfo.isFriend==1){
				attention.setImageResource(R.drawable.vcomm_unfollow);
			}
			
			
			user_experience.setSignleColor(rankId, false);

			// For users whose mType is 1 or lower, the ring shows a fixed 49 and the master label
			// gets -1.
			if(mMeInfo.mType > 1){
				masterTextView.setProgressNotUi(rankId);
			}else{
				user_experience.setCircleProgress(49, true);
				masterTextView.setProgressNotUi(-1);
			}
		}
		
		
		
	}
	/**
	 * Reads the current user's row from the user table into mMeInfo. It prefers the nickname
	 * column and falls back to user_name, then broadcasts the header change and shows the name
	 * without whitespace.
	 */
	private void hideGift() {
		Cursor cursor = null;
		String new_nackname = null;
		String name = null;
		try {
			/** 查询用户昵称 **/
			String id = Login.getLoginId(VivaApplication.getAppContext()) + "";
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null,"user_id =?", new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst()) 
			{
				new_nackname = cursor.getString(cursor.getColumnIndex("nickname"));
				mMeInfo.mImgUrl = cursor.getString(cursor.getColumnIndex("user_image"));
				name = cursor.getString(cursor.getColumnIndex("user_name"));
				mMeInfo.mCurrency = cursor.getInt(cursor.getColumnIndex("currency"));
				mMeInfo.mExperence = cursor.getInt(cursor.getColumnIndex("exp_scores"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If both columns are null, mMeInfo.mNickname becomes null and setName leaves the label
		// unchanged.
		if (new_nackname == null) {
			new_nackname = name;
		}

		mMeInfo.mNickname = new_nackname;
		VivaApplication.getInstance().sendUserHeaderChangedBroadCast();
		setName(new_nackname);
	}
	
	
	
	
	/**
	 * Starts the experience ring animation only when isUserLogin, which onCreate and onResume set
	 * from isLogin.
	 */
	private void infoAnimation(){
		if(!isUserLogin)
			return;
		user_experience.startAngleAnimation(false);
		
	}
	/**
	 * User types 2, 3, 4 and 5 count as logged in. A null userInfo or any other type counts as
	 * logged out.
	 */
	private boolean isLogin(){
			if (userInfo == null) {
				return false;
			}
			int user_type=userInfo.getUser_type();
			if (user_type == 2 || user_type == 3 || user_type == 4||user_type == 5) {
				return true;
			}
			return false;
	}
	

	@Override
	protected void onStop() {
		// Closes any open task prompt dialog before the activity stops.
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		}
	
	
	/**
	 * Starts the activity with only the isFromPush extra and no id, so onCreate falls back to an
	 * id of -1.
	 */
	public static void invoke(Context context ,boolean isFrompush) {
		Intent intent = new Intent();
		intent.putExtra("isFromPush", isFrompush);
		intent.setClass(context, TaCommunityActivity.class);
		context.startActivity(intent);
	}
	
	
	/**
	 * finish方法 选择判断移动位置
	 */
	@Override
	public void finish(){
		// Every exit through finish, including the back key and the back label, returns the follow
		// state, the viewed uid and the list position with RESULT_OK.
		Intent intent=new Intent();
		intent.putExtra("isFriend", isFreinds);
		intent.putExtra("uid", id);
		intent.putExtra("isPosititon", posititon);
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	/**
	 * Opens the login screen only when logged out and online. Offline users get a toast instead.
	 */
	private void loginMethod()
	{
		if(!isLogin()){
			if (NetworkUtil.isNetConnected(this)) {
				UserLoginActivityNew.invoke(this);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
		
	}
	@Override
	public void onBackPressed() {
        
        // Calls exitBy2Click only when AppUtil.back returns true for the fragment manager.
        if (AppUtil.back(getSupportFragmentManager())) {
        	TabHome.tabHomeInstance.exitBy2Click(this,"01109");
		}
   }
	/**
	 * 显示提示消息
	 */
	public void showTipMessage(int id) {
		// Safe to call from network callbacks, because the message goes to tipHandler, which shows
		// the toast on the thread that created it.
		String tipMakerString = getResources().getString(id);
		Message msg = Message.obtain();
		msg.obj = tipMakerString;
		tipHandler.sendMessage(msg);
	}

	/**
	 * Created during construction, so it is bound to the main looper, and toasts from background
	 * callbacks end up on the UI thread.
	 */
	private Handler tipHandler = new Handler() {
		public void handleMessage(Message msg){
			String message = (String) msg.obj;
			ToastUtils.instance().showTextToast(message);
		};
	};
	@Override
	public void onClick(View view) {
		// Single dispatch for every clickable view registered in init.
		switch (view.getId()) {
		case R.id.community_back:
			finish();
			
			break;
			/*主页关注*/
		case R.id.community_layout_attention:
			// Following or unfollowing depends on the current mMeInfo.isFriend. isGetInfo is
			// cleared so the next resume does not fetch again.
			if(true == isLogin() ){
				isGetInfo = false;
				if(mMeInfo.isFriend==1){
					followBlogger(false);//取消关注
				}else{
					followBlogger(true);//关注
				}
			}else{
				// When logged out, a pingback is sent and the login screen opened. isGetInfo is
				// set to true so that, on return, onResume fetches the profile.
				isGetInfo = true;
				PingBackUtil.JsonToString(
						new PingBackBean("011090003", "","01109", "01101"),
						TaCommunityActivity.this);
				loginMethod();
			}
			break;
		// Avatar and name taps open the edit dialog only on the own page.
		case R.id.me_layout_new_header_image_def:
		case R.id.me_layout_new_user_name:
			if(PAGELOGO == 1){
				return;
			}
			
			if(true == isLogin() ){
				isGetInfo = false;
				changeImageAndNickname();
			}else{
				isGetInfo = true;
				PingBackUtil.JsonToString(
						new PingBackBean("011090003", "","01109", "01101"),
						TaCommunityActivity.this);
				loginMethod();
			}
			break;
		// Each tab tap first hides the home page's keyboard, then changes the indicator and page
		// 200 ms later. The small tabs update only the small indicators; onPageSelected then
		// updates both sets.
		case R.id.me_layout_new_user_name_square_l_small:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img_small.setVisibility(View.VISIBLE);
					mag_img_small.setVisibility(View.INVISIBLE);
					friends_img_small.setVisibility(View.INVISIBLE);
					master_img_small.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(0);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_friends_l_small:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img_small.setVisibility(View.INVISIBLE);
					mag_img_small.setVisibility(View.INVISIBLE);
					friends_img_small.setVisibility(View.VISIBLE);
					master_img_small.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(1);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_magshow_l_small:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img_small.setVisibility(View.INVISIBLE);
					mag_img_small.setVisibility(View.VISIBLE);
					friends_img_small.setVisibility(View.INVISIBLE);
					master_img_small.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(1);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_master_l_small:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img_small.setVisibility(View.INVISIBLE);
					mag_img_small.setVisibility(View.INVISIBLE);
					friends_img_small.setVisibility(View.INVISIBLE);
					master_img_small.setVisibility(View.VISIBLE);
					mViewPager.setCurrentItem(2);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_square_tt:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img.setVisibility(View.VISIBLE);
					mag_img.setVisibility(View.INVISIBLE);
					friends_img.setVisibility(View.INVISIBLE);
					master_img.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(0);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_friends_tt:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img.setVisibility(View.INVISIBLE);
					mag_img.setVisibility(View.INVISIBLE);
					friends_img.setVisibility(View.VISIBLE);
					master_img.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(1);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_magshow_tt:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img.setVisibility(View.INVISIBLE);
					mag_img.setVisibility(View.VISIBLE);
					friends_img.setVisibility(View.INVISIBLE);
					master_img.setVisibility(View.INVISIBLE);
					mViewPager.setCurrentItem(1);
				}
			}, 200);
			
			break;
		case R.id.me_layout_new_user_name_master_tt:
			communityHomepPageFragement.HideInputManager();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					square_img.setVisibility(View.INVISIBLE);
					mag_img.setVisibility(View.INVISIBLE);
					friends_img.setVisibility(View.INVISIBLE);
					master_img.setVisibility(View.VISIBLE);
					mViewPager.setCurrentItem(2);
				}
			}, 200);
			
			break;
		// Background tap. clickBgImageView applies its own checks for page owner, header state and
		// login.
		case R.id.vcomm_header_bg_iv:
			
			clickBgImageView();
			break;
		// A second tap within 300 ms of the previous one scrolls the current page's list to the
		// top. The time is recorded on every tap, so three quick taps trigger it twice.
		case R.id.vcomm_topbar_icon_rl:
			if(SystemClock.uptimeMillis() - preClickTime < 300){
				switch (mViewPager.getCurrentItem()) {
				case 0:
					communityHomepPageFragement.toUp();
					break;
				case 1:	
					communityGgBoyFragment.toUp();
					break;
				case 2:	
					communityFansFragment.toUp();
					break;

				default:
					break;
				} 
			}
			
			preClickTime = SystemClock.uptimeMillis();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Passes the header's currently visible height to the new page so its list lines up. For
		// example, a 600 px header translated by -200 gives 400.
		ScrollTabHolder currentHolder = ((MyFragmentPagerAdapter) mViewPager.getAdapter()).getScrollTabHolders().valueAt(position);
		if (currentHolder != null) {
			currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)), isTopBarShow);
		}
		// Shows the large and small indicator of the selected page and hides the others. Positions
		// outside 0 to 2 change nothing.
		switch (position) {
		case 0:
			square_img.setVisibility(View.VISIBLE);
			mag_img.setVisibility(View.INVISIBLE);
			friends_img.setVisibility(View.INVISIBLE);
			master_img.setVisibility(View.INVISIBLE);
			square_img_small.setVisibility(View.VISIBLE);
			mag_img_small.setVisibility(View.INVISIBLE);
			friends_img_small.setVisibility(View.INVISIBLE);
			master_img_small.setVisibility(View.INVISIBLE);
			break;
		case 1:
			square_img.setVisibility(View.INVISIBLE);
			mag_img.setVisibility(View.INVISIBLE);
			friends_img.setVisibility(View.VISIBLE);
			master_img.setVisibility(View.INVISIBLE);
			square_img_small.setVisibility(View.INVISIBLE);
			mag_img_small.setVisibility(View.INVISIBLE);
			friends_img_small.setVisibility(View.VISIBLE);
			master_img_small.setVisibility(View.INVISIBLE);
			break;
		case 2:
			square_img.setVisibility(View.INVISIBLE);
			mag_img.setVisibility(View.INVISIBLE);
			friends_img.setVisibility(View.INVISIBLE);
			master_img.setVisibility(View.VISIBLE);
			square_img_small.setVisibility(View.INVISIBLE);
			mag_img_small.setVisibility(View.INVISIBLE);
			friends_img_small.setVisibility(View.INVISIBLE);
			master_img_small.setVisibility(View.VISIBLE);
			
			break;

		default:
			break;
		}
	}
	/**
	 * Opens the gallery for the avatar. On Marshmallow and later the read and write grant flags
	 * are added to the intent.
	 */
	private void getImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		if (AppUtil.hasMarshmallow()) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, ME_CAPTURE_IMAGES);
	}
	/**
	 * 跳转到编辑昵称和修改头像dialog
	 */
	private void changeImageAndNickname() {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_change_dialog);
		android.view.WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		 // Both edit dialogs are set 10 px narrower than the configured screen width.
		 params.width = VivaApplication.config.getWidth() - 10 ; //设置宽度
		 mPromptDialog.getWindow().setAttributes(params);
		//修改了背景
		if (VivaApplication.config.isNightMode()) {
			((LinearLayout) mPromptDialog.findViewById(R.id.me_person_info)).setBackgroundResource(R.drawable.me_round_corner_night);

			TextView tvTitle = (TextView) mPromptDialog.findViewById(R.id.me_person_info_title);
			tvTitle.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvTitle.setBackgroundColor(Color.parseColor(nightNicknameBG));


			TextView tvImg = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image);
			tvImg.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvImg.setBackgroundResource(R.drawable.me_person_info_night);
			TextView tvNick= (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname);
			tvNick.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvNick.setBackgroundResource(R.drawable.me_person_info_night);
		}

		// Dismisses the chooser before opening the gallery, so the avatar flow continues in
		// onActivityResult.
		mPromptDialog.findViewById(R.id.me_person_change_image)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				getImage();
			}
		});
		// Opens a second dialog for the nickname. The chooser is dismissed 100 ms later, after the
		// new dialog has been built.
		mPromptDialog.findViewById(R.id.me_person_change_nickname)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
					}
				}, 100);
				
				mNameDialog = new Dialog(TaCommunityActivity.this, R.style.person_info_dialog);
				mNameDialog.setContentView(R.layout.me_person_modify_name);
				mNameEdit = (EditText) mNameDialog.findViewById(R.id.me_nickname_ed);
				// Pre-fills the current name and selects all of it, so typing replaces the old
				// name.
				String old_nickmame = user_name.getText().toString();
				mNameEdit.requestFocus();
				mNameEdit.setText(old_nickmame);
				mNameEdit.setSelection(old_nickmame.length());
				mNameEdit.selectAll();
				// inner records where the last edit started, and afterTextChanged uses it to find
				// a newly typed space.
				mNameEdit.addTextChangedListener(new TextWatcher() {
					private int inner = 0;
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						inner =start;
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Deletes one space at the edit position, or at the end when the edit was
						// at the last character. Example: typing a space into "abc" after "a"
						// gives "a bc", start 1 < 3, so the space is removed. Typing at the end,
						// "abc " has start 3, so the last char is checked and removed.
						final int length = s.length();
						if (s != null && length > 0) {
							// 删除刚输入的空格
							if (inner < length - 1) {
								if (s.charAt(inner) == ' ') {
									s.delete(inner, inner+1);
								}
							}else{
								final int last = length - 1;
								if (s.charAt(last) == ' ') {
									s.delete(last, last+1);
								}	
							}
						}
					}
				});
				// The clear button only empties the field. It does not close the dialog.
				ImageView mImageview=(ImageView) mNameDialog.findViewById(R.id.me_nickname_input_cancel);
				mImageview.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mNameEdit.setText("");
					}
				});
				if(true == VivaApplication.config.isNightMode()){
					mNameDialog.findViewById(R.id.me_person_nickname)
					.setBackgroundResource(R.drawable.me_round_corner_night);
					TextView tView=(TextView)mNameDialog.findViewById(R.id.me_person_name_title);
					tView.setTextColor(Color.parseColor(nightTextColor));
					mNameEdit.setTextColor(Color.parseColor(nightTextColor));
					mNameEdit.setBackgroundColor(Color.parseColor(nightNicknameBG));
					
					TextView cancel = (TextView) mNameDialog.findViewById(R.id.me_nickname_cancel);
					cancel.setBackgroundColor(Color.parseColor(nightBtnBG));
					TextView save = (TextView) mNameDialog.findViewById(R.id.me_nickname_save);
					save.setBackgroundColor(Color.parseColor(nightBtnBG));
					mImageview.setImageResource(R.drawable.me_input_cancel_night);
				}
				android.view.WindowManager.LayoutParams params = mNameDialog.getWindow().getAttributes();
				params.width = VivaApplication.config.getWidth() - 10 ; //设置宽度
				mNameDialog.getWindow().setAttributes(params);

				mNameDialog.findViewById(R.id.me_nickname_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mNameDialog != null) {
							mNameDialog.dismiss();
							mNameDialog = null;
						}
					}
				});

				mNameDialog.findViewById(R.id.me_nickname_save)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 上传修改过后的昵称到服务器
						String nickname = mNameEdit.getText().toString();
						// Empty input keeps the dialog open and shows a toast. Otherwise the
						// dialog is dismissed before the request is sent, so errors from the
						// server appear only as tips.
						if (nickname != null && nickname.length() > 0) {
							if (mNameDialog != null) {
								mNameDialog.dismiss();
								mNameDialog = null;
							}
							submitNickname(nickname);
						}else{
							ToastUtils.instance().showTextToast(mAppContext.getResources().getString(R.string.me_nickname_empty));
						}
					}
					
				});
				
				mNameDialog.show();
				// Waits 200 ms so the dialog window exists before the soft keyboard is requested.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//键盘自动弹出
						InputMethodManager inputManager = ((InputMethodManager) mNameEdit.getContext()
								.getSystemService(INPUT_METHOD_SERVICE));
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						inputManager.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);
					}
				}, 200);
			}
		});
		mPromptDialog.show();
	}
	/**
	 * Sends the new nickname as a URL-encoded query parameter. On code "0", the name returned by
	 * the server is stored in mMeInfo and the user table and drawn. Known error codes map to
	 * specific tips and everything else to a generic nickname error.
	 */
	private void submitNickname(final String nickname) {
		StringBuilder builder = new StringBuilder();
		builder.append(HttpHelper.URL_CHANGE_NICKNAME);
		builder.append(HttpReq.buildPublicParams(this, null, false));
		try {
			// If encoding failed, the nickname parameter would be left out of the URL.
			builder.append("&nickname=" + URLEncoder.encode(nickname, "utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String urlString = builder.toString();
		VivaHttpRequest request = new VivaHttpRequest(urlString,VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						VivaLog.d(TAG, "body: " + body);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							// The stored value is the server's nickName, not the text the user
							// typed.
							if ("0".equals(code)) {
								JSONObject jsonObject = object.getJSONObject("data");
								String nickName = jsonObject.getString("nickName");
								ContentValues values = new ContentValues();
								mMeInfo.mNickname=nickName;
								values.put("nickname", nickName);
								String id = Login.getLoginId(VivaApplication
										.getAppContext()) + "";
								getContentResolver().update(VivaDBContract.USER_URI, values,"user_id =?", new String[] { id });
								SharedPreferencesUtil.setUserInfoUpdateTime(TaCommunityActivity.this);
								AskDoctorNativeModule.sendUserInfo();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										setName(mMeInfo.mNickname);
										//如果没有编辑频道  那么关注中的名字要改成自己的名字
										if(!SharedPreferencesUtil.getFirstEditSelfChannel(TaCommunityActivity.this)){
											// Renames only the first subscription with special
											// index 2 and persists it together with its tag name
											// for the current uid.
											for(Subscription subscription : VivaApplication.getUser(TaCommunityActivity.this).getmSubScription()){
												if(subscription.getSpecialIndex()==2){
													subscription.setName(mMeInfo.mNickname);
													//保存Mine的tag名称
													SharedPreferencesUtil.setMineTagName(VivaApplication.getAppContext(),mMeInfo.mNickname,VivaApplication.getUser(TaCommunityActivity.this).getUid());
													DAOFactory.getSubscriptionDAO().addSubscription(subscription,VivaApplication.getUser(TaCommunityActivity.this).getUid());
													break;
												}
											}
										}
									}
								});
								
								// 收集任务完成的信息
								if (jsonObject.has("taskInfo")) {
									JSONObject taskObject = jsonObject.getJSONObject("taskInfo");
									if( taskObject.getInt("status") == 1) {
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												CommonUtils.getCommonInstance().showTaskDialog(TaCommunityActivity.this,
														getResources().getString(R.string.task_change_nickname_tips));
											}
										});
									}
								}
								
							} else if ("-6602".equals(code)){
								//昵称长度超出
								showTipMessage(R.string.me_nickname_length_exceed);
							} else if ("-6603".equals(code)){
								//昵称相同
								showTipMessage(R.string.me_nicknmae_same);
							} else if ("-6604".equals(code)){
								//昵称有脏话
								showTipMessage(R.string.me_nickname_ban);
							} else {
								showTipMessage(R.string.me_net_nickname_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showTipMessage(R.string.me_net_nickname_error);
					}
				}else {
					showTipMessage(R.string.me_net_nickname_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(this, request);
	}

	//滚动的方法
	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShown) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {
		// Only the page currently showing may move the header. For example, with
		// mMinHeaderTranslation -450 the bar appears at scrollY 435 or more, and the header
		// returns below 430.
		if (mViewPager.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view);
			VivaLog.d(CommonUtils.class.getName(), "y is: " + (-scrollY));
			ViewHelper.setTranslationY(mHeader,
					Math.max(-scrollY, mMinHeaderTranslation));
			// Between 430 and 434 the second check returns early, so the state is not changed.
			// This 5 px band stops the bar and header from flickering back and forth near the
			// threshold.
			if (-scrollY - 15 <= mMinHeaderTranslation) {
				community_back.setText("");
				llVcommTopBar.setVisibility(View.VISIBLE);
				isTopBarShow = true;
				mHeader.setVisibility(View.INVISIBLE);
			} else {
				if (-scrollY - 20 <= mMinHeaderTranslation) {
					return;
				}
				if(PAGELOGO == 0){
					community_back.setText("我的主页");
				}else{
					community_back.setText("Ta的主页");
				}
				isTopBarShow = false;
				llVcommTopBar.setVisibility(View.GONE);
				mHeader.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Estimates the list's scroll offset from the first visible child, assuming every row has that
	 * child's height. A list with no children gives 0.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if(firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}
		VivaLog.d(CommonUtils.class.getName(), "pos: " + firstVisiblePosition +
				" top: " + top + " header height: " + headerHeight);
		// Example: first visible position 2, top -10, row height 100 and header height 300 give 10
		// + 200 + 300 = 510. At position 0 with top -50 the result is 50.
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
	@Override
	public void hideHeader() {
		// Puts the header at its fully collapsed offset and shows the top bar, but leaves
		// isTopBarShow and the header's visibility as they are.
		ViewHelper.setTranslationY(mHeader, mMinHeaderTranslation);
		llVcommTopBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Always loads the header background from mMeInfo.mBgUrl. The avatar is drawn from
	 * mMeInfo.mImgUrl, and the user_image argument is not read.
	 */
	private void loadHeadIcon(String user_image,  final Bundle opts){
		VivaGeneralUtil.downloadImageStet(mAppContext, headerBg, mMeInfo.mBgUrl, R.drawable.vcomm_default_bg, false, 0, opts);
		
		if(PAGELOGO == 1){//判断是否是本人的主页
			// For another user's page, only mType above 1 loads the real avatar. Otherwise an
			// empty URL is passed so the logged-out placeholder is shown.
			if(mMeInfo.mType > 1){
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.me_default_img_login, true, 0, opts);	
			}else{
				VivaGeneralUtil.downloadImageStet(mAppContext, user_header, "", R.drawable.me_default_img_unlogin, true, 0, opts);
			}
			
		}else{
			// On the own page, both the large and the small avatar are set. A logged-in user
			// without a URL gets the logged-in placeholder.
			if (userInfo != null && userInfo.getUser_type() > 1) {
				if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
					VivaGeneralUtil.downloadImageStet(mAppContext, user_header, mMeInfo.mImgUrl, R.drawable.me_default_img_login, true, 0, opts);
					VivaGeneralUtil.downloadImageStet(mAppContext, user_header_small, mMeInfo.mImgUrl, R.drawable.me_default_img_login, true, 0, opts);
				} else {
					user_header.setImageResource(R.drawable.me_default_img_login);
					user_header_small.setImageResource(R.drawable.me_default_img_login);
				}
			} else {
				user_header.setImageResource(R.drawable.me_default_img_unlogin);
				user_header_small.setImageResource(R.drawable.me_default_img_unlogin);
			}
		}
			

		
	}
	
	
	/**
	 * Sends a follow or unfollow request for this page's user. The button stays unclickable until
	 * a reply arrives, so double taps cannot send two requests.
	 */
	private void followBlogger(final boolean isFollow) {
		
		attention.setClickable(false);
		StringBuilder builder = new StringBuilder();
		builder.append(HttpHelper.URL_FOLLOW);
		builder.append(HttpReq.buildPublicParams(this, null, false));
		builder.append("&communityuid=");
		builder.append(id);
		// type=1 requests a follow and type=0 an unfollow.
		if (isFollow) {
			builder.append("&type=");
			builder.append("1");
		} else {
			builder.append("&type=");
			builder.append("0");
		}
		String urlString = builder.toString();
		VivaHttpRequest request = new VivaHttpRequest(urlString,
				VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				// The button is clickable again for every reply, including error codes and HTTP
				// failures.
				attention.setClickable(true);
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						VivaLog.d(TAG, "body: " + body);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if ("0".equals(code)) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// On success the state is flipped from the current
										// mMeInfo.isFriend, not from isFollow. Both isFreinds and
										// the icon are kept in step.
										if(mMeInfo.isFriend==0){
											isFreinds = 1;
											mMeInfo.isFriend=1;
											attention.setImageResource(R.drawable.vcomm_unfollow);
										}else{
											isFreinds = 0;
											mMeInfo.isFriend=0;
											attention.setImageResource(R.drawable.vcomm_follow);
										}
									}
								});
							}else if(code.equals("-9201")){
								// Each known error code maps to its own tip string. Unknown codes,
								// empty bodies and non-200 replies all show the
								// network-unavailable tip.
								showTipMessage(R.string.vcomm_follow_id_null);
							}else if(code.equals("-9202")){
								showTipMessage(R.string.vcomm_follow_type_null);
							}else if(code.equals("-9203")){
								showTipMessage(R.string.v_maxnum);
							}else if(code.equals("-9204")){
								showTipMessage(R.string.vcomm_follow_no_self);
							}else if(code.equals("-9205")){
								showTipMessage(R.string.vcomm_follow_ok);
							}else if(code.equals("-9206")){
								showTipMessage(R.string.vcomm_follow_cancel);
							}else {
								showTipMessage(R.string.network_not_available);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showTipMessage(R.string.network_not_available);
					}
				}else {
					showTipMessage(R.string.network_not_available);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(this, request);
	}
	
	/**
	 * Null or empty names leave the label as it is. Otherwise all whitespace, including inner
	 * spaces, is removed before display.
	 */
	private void setName(String NickName) {
		if(!TextUtils.isEmpty(NickName)){
			user_name.setVisibility(View.VISIBLE);
			user_name.setText(NickName.replaceAll("\\s", ""));//消除空格
		}
	}
	
	/**
	 * 重新加载个人信息
	 */
	public void reloadUserInfo() {
		// Refreshes the profile from the server: getOtherInfo for another user's page, getUserInfo
		// for the own page.
		if(PAGELOGO == 1){
			getOtherInfo();
		}else {
			getUserInfo();
		}
	}
	
	/** 对背景图片做处理 */
	public void clickBgImageView(){
		// Only the own page can change the background, and only while the full header is visible.
		// Once the compact top bar is shown, taps are ignored.
		if(PAGELOGO == 1){
			return;
		}
		if (llVcommTopBar.getVisibility() == View.VISIBLE) {
			return;
		}
		if(true == isLogin() ){
			changeBackground();
		}else{
			PingBackUtil.JsonToString(
					new PingBackBean("011090003", "","01109", "01101"),
					TaCommunityActivity.this);
			loginMethod();
		}
		
	}
	
	/**
	 * Shows a chooser with three sources for the header background: gallery, camera and
	 * recommended themes. Each option dismisses the chooser before starting its flow.
	 */
	private void changeBackground() {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.me_person_background_change_dialog);
		android.view.WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		 params.width = VivaApplication.config.getWidth() - 10 ; //设置宽度
		 mPromptDialog.getWindow().setAttributes(params);
		//修改了背景
		if (VivaApplication.config.isNightMode()) {
			((LinearLayout) mPromptDialog.findViewById(R.id.me_person_info)).setBackgroundResource(R.drawable.me_round_corner_night);
			TextView tvTitle = (TextView) mPromptDialog.findViewById(R.id.me_person_info_title_background);
			tvTitle.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvTitle.setBackgroundColor(Color.parseColor(nightNicknameBG));
			TextView tvImg = (TextView) mPromptDialog.findViewById(R.id.me_person_change_image_device);
			tvImg.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvImg.setBackgroundResource(R.drawable.me_person_info_night);
			TextView tvNick= (TextView) mPromptDialog.findViewById(R.id.me_person_change_nickname_camare);
			tvNick.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvNick.setBackgroundResource(R.drawable.me_person_info_night);
			TextView tvTuijian= (TextView) mPromptDialog.findViewById(R.id.me_person_change_image_tuijian);
			tvTuijian.setTextColor(getResources().getColor(R.color.color_f3f3f3));// 带title的自定义对话框字体的颜色
			tvTuijian.setBackgroundResource(R.drawable.me_person_info_night);
		}
		mPromptDialog.findViewById(R.id.me_person_change_image_device)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// Gallery choice for the background. The result returns as ME_CAPTURE_IMAGE_back
				// and is then cropped.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				if (AppUtil.hasMarshmallow()) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, ME_CAPTURE_IMAGE_back);
				
			}
		});
		mPromptDialog.findViewById(R.id.me_person_change_nickname_camare)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// Camera choice. The full photo is written to tempFile, and ME_IMAGE_CAMERA_back
				// crops that file.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, ME_IMAGE_CAMERA_back);
				
			}
		});
		
		mPromptDialog.findViewById(R.id.me_person_change_image_tuijian)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// Opens the recommended-theme fragment in the community frame with the current
				// background URL, without an animation.
				RecommendThemeFragement recommendThemeFragement = new RecommendThemeFragement();
				Bundle bundle = new Bundle();
				bundle.putString("bg_url", mMeInfo.mBgUrl);
				recommendThemeFragement.setArguments(bundle);
				AppUtil.replaceFrament_NoAnimation(R.id.community_framelayout, getSupportFragmentManager(), recommendThemeFragement,true);
				
				
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Calls the system crop activity with a 1:1 ratio and a size by size output. The result is
	 * written to getPicTempFile instead of being returned in the intent, and the crop comes back
	 * as ME_IMAGE.
	 */
	private void startImageCrop(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPicTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data false the bitmap is not sent back in the intent, so the ME_IMAGE
		// handler reads the output file.
		intent.putExtra("return-data", false);

		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, ME_IMAGE);


	}
	
	/**
	 * Same crop setup as startImageCrop, but with separate width and height and the ME_BACKGROUND
	 * request code. The same temporary file is overwritten.
	 */
	private void startBackgroundCrop(Uri uri,int width,int height) 
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getPicTempFile()));
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", false);

		intent.putExtra("circleCrop", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, ME_BACKGROUND);
	
	}
	
	/**
	 * Uploads the cropped background with the same multipart body as the avatar, posted to
	 * URL_CHANGE_BG. The reply's data.url becomes mBgUrl, the bytes are cached under the MD5 of
	 * that URL and the header background is redrawn.
	 */
	public void uploadBgImage(final byte[] head_bit){
		String urlString = HttpHelper.URL_CHANGE_BG + HttpReq.buildPublicParams(this, null, false);
		VivaHttpRequest request = new VivaHttpRequest(urlString, VivaHttpRequest.POST);
		request.addHeader("ENCTYPE", "multipart/form-data");
		request.addHeader("Content-Type", "multipart/form-data;boundary=" + "*****");
		// getHeadOfBody also adds the uid and the fixed fields, so the background upload sends the
		// same form fields as the avatar upload.
		request.setBody(getHeadOfBody(head_bit));
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if ("0".equals(code)) {
								File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "viva5");
								if (!mediaStorageDir.exists()) {
									mediaStorageDir.mkdir();
								}
								String dirPath = new File(mediaStorageDir,"stet").getAbsolutePath();
								JSONObject jsonObject = object.getJSONObject("data");
								// An empty URL ends the callback with the image error tip, before
								// mMeInfo or the cache is changed.
								String backgroundUrl = jsonObject.getString("url");
								if(TextUtils.isEmpty(backgroundUrl)){
									showTipMessage(R.string.me_net_image_error);
									return;
								}
								String fileName = MD5Util.getMD5(backgroundUrl);
								mMeInfo.mBgUrl = backgroundUrl;
								ContentValues value = new ContentValues();
								value.put("password", backgroundUrl);
								String userId = Login.getLoginId(VivaApplication
										.getAppContext()) + "";
								getContentResolver().update(VivaDBContract.USER_URI, value,"user_id =?", new String[] { userId });
								SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getAppContext());
								//说明这张图已经成功上传了。所以我们使用他上传的数据来生成图片
								AskDoctorNativeModule.sendUserInfo();
								FileUtils.writeBytesToFile(new File(dirPath, fileName), head_bit);
								// 需要刷新UI
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Redraws only the header background, with the default
										// background drawable as placeholder.
										VivaGeneralUtil.downloadImageStet(mAppContext,headerBg, mMeInfo.mBgUrl, R.drawable.vcomm_default_bg, false, 0, null);
									}
								});
							} else {
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showTipMessage(R.string.me_net_image_error);
					}
				}else {
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**从推荐图片中选取图片使用*/
	public void uploadBgImageById(final String id,final String url){
		// Selects a recommended background by its id in the bid parameter. The POST has no body,
		// and a pingback carrying the id is logged before the request is sent.
		String urlString = HttpHelper.URL_CHANGE_BG + HttpReq.buildPublicParams(this, null, false)+ "&bid=" + id;
		VivaHttpRequest request = new VivaHttpRequest(urlString, VivaHttpRequest.POST);
		PingBackBean pingBackBean = new PingBackBean("011660001", "", "01166", "01167");
		PingBackExtra ex = new PingBackExtra();
		ex.setMap("e82", id);
		pingBackBean.setJsonBeanExtra(ex);
		PingBackUtil.JsonToString(pingBackBean, this);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse mResponse) {
				if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] bytes = mResponse.getBytes();
					if (bytes != null && bytes.length > 0) {
						String body = new String(bytes);
						try {
							JSONObject object = new JSONObject(body);
							String code = object.getString("code");
							if ("0".equals(code)) {
								// On success the url argument becomes mBgUrl, since nothing is
								// read from the reply's data. An empty or wrong url would
								// therefore be stored as well.
								mMeInfo.mBgUrl = url;
								ContentValues value = new ContentValues();
								value.put("password", url);
								String userId = Login.getLoginId(VivaApplication
										.getAppContext()) + "";
								getContentResolver().update(VivaDBContract.USER_URI, value,"user_id =?", new String[] { userId });
								SharedPreferencesUtil.setUserInfoUpdateTime(VivaApplication.getAppContext());
								AskDoctorNativeModule.sendUserInfo();
								// 需要刷新UI
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										VivaGeneralUtil.downloadImageStet(mAppContext,headerBg, mMeInfo.mBgUrl, R.drawable.vcomm_default_bg, false, 0, null);
									}
								});
							} else {
								showTipMessage(R.string.me_net_image_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						showTipMessage(R.string.me_net_image_error);
					}
				}else {
					showTipMessage(R.string.me_net_image_error);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
}
