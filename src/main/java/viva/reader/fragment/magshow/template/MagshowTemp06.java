/*
 * Shows one magazine page template holding a single picture, a title and a description, either as
 * an editable page inside MagshowMakeActivity or as a read-only page inside MagshowCheckActivity,
 * with onCreateView choosing the mode from the host activity. In edit mode the arguments' "photo"
 * entry tracks the current image path; the bitmap is decoded after the first layout and the image
 * gets a TouchListener whose matrix the rotate button reuses. Text and picture changes made
 * through the activity come back through updateViewContent and deletePic, and saveData appends the
 * finished page to the global magazine config. Several paths update a shared-preference flag for
 * template 6 that records whether the page has no picture.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagTextContent;
import viva.reader.bean.magshow.MagTitleContent;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.bean.magshow.MagshowPageContent;
import viva.reader.fragment.BaseFragment;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MagImageView;

public class MagshowTemp06 extends BaseFragment implements View.OnClickListener{

	private View mRootView = null;
	private MagshowMakeActivity mActivity;
	private Bitmap mBit01;
	/**
	 * Raised to 90 and reset to 0 within each rotate click, so every click post-rotates the shared
	 * matrix by exactly 90 degrees.
	 */
	private int angle ;
	/**
	 * The fragment's own arguments Bundle; its "photo" entry is rewritten as the current image
	 * path and set to null whenever the picture is cleared.
	 */
	private Bundle mArgs;
	private TouchListener touchListener;
	private TextView mEditTitle;
	private TextView mEditDesc;
	private ImageView mImgRotate;
	private ImageView mImgDelete;
	/**
	 * Compared with mType in updateViewContent to send incoming text to whichever field was
	 * clicked last.
	 */
	private static int EDIT_TITLE_NEED_UPDATE = 1;
	private static int EDIT_DESC_NEED_UPDATE = 2;

	private ImageView mImg;

	private RelativeLayout mPageContentContainer;

	private int mType;

	private MagshowPage page;

	private MagshowPageContent pageContent;
	
	private ImageDownloader mImageDownloader;
	
	private MagshowCheckActivity checkActivity;

	/**
	 * Check-mode tap detection: reset on down, up and cancel, and counted on each move event.
	 */
	Boolean move = false ;
	int moves = 0 ;
	
	/**
	 * Uses only the seventh entry, index 6, and only when the list has exactly seven items; any
	 * other size leaves "photo" null, so the page starts without a picture.
	 */
	public static MagshowTemp06 getInstance(List<PhotoInfo> path){
		//in path, only get one data 
		String photo_1 = null ;
		if(path.size() == 7){
			photo_1 = path.get(6).getPath_absolute();
		}
		MagshowTemp06 fragment = new MagshowTemp06();
		Bundle bundle = new Bundle();
		bundle.putString("photo",  photo_1);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Reads only the first page content; title and text are optional, and "text" is left out of
	 * the bundle when absent, so getPassData then sets null text.
	 */
	public static MagshowTemp06 getInstance(MagshowPage mag) {
		MagshowTemp06 fragment = new MagshowTemp06();
		Bundle bundle = new Bundle();
		MagshowPageContent mpc = mag.getContents().get(0);
		String imgUrl = mpc.getImg();
		String title = null ;
		if(mpc.getTitle() != null ){
			title = mpc.getTitle().getTitle() ;
		}
		bundle.putString("imgUrl", imgUrl);
		bundle.putString("title", title);
		if(mpc.getText() != null )
		bundle.putString("text", mpc.getText().getMax());
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageDownloader = ImageDownloader.instance();
		FragmentActivity activity = getActivity();
		// Any host other than MagshowMakeActivity is cast to MagshowCheckActivity. Order matters
		// in edit mode: initView finds the views that the next three calls use.
		if(activity instanceof MagshowMakeActivity)
		{
			mActivity =  (MagshowMakeActivity) activity;
			mRootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_magshow_temp_06, null);
			page = new MagshowPage();
			initView();
			initImageBitmap();
			setViewEvent();
			initDefaultText();
		}else{
			checkActivity = (MagshowCheckActivity) activity ;
			initCheckView();
			getPassData();
		}
		return mRootView;
	}
	private void initCheckView(){
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_06_check, null);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_06_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_06_desc);
		mEditTitle.setEnabled(false) ;
		mEditDesc.setEnabled(false);
		mImg = (ImageView) mRootView.findViewById(R.id.magshow_temp_06_img);
		// Width is screen width minus two side margins and the check right margin; height keeps a
		// 430:290 ratio, scaled by 0.8 when xdpi exceeds 170. Example: width 600 gives 600*430/290
		// = 889 by integer division, then 889*0.8 = 711.
		int imageWidth = DeviceUtil.getScreenWidth(checkActivity) - 
				(checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2) -
				(checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp3_check_margin_right)) ;
		//根据屏幕密度调整图片高度
		int entireDensity = (int) getResources().getDisplayMetrics().xdpi;
		int imgHeight ;
		if (entireDensity > 170) {
			imgHeight = (int) (imageWidth * 430 / 290 * 0.8);
		} else {
			imgHeight = imageWidth * 430 / 290;
		}
		mImg.getLayoutParams().height = imgHeight ;
		mEditTitle.setTextSize(21);
		mEditDesc.setTextSize(16);
		// Consumes every event and toggles the activity's top bar on release when the gesture was
		// a tap: no move events at all, or fewer than five.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
				    case MotionEvent.ACTION_DOWN :move = false ;moves = 0 ;break ;
				    case MotionEvent.ACTION_MOVE : moves += 1 ;move = true ;break ;
				    case MotionEvent.ACTION_UP :
				    	if(!move){
			    			// 判断顶栏是否显示
			    			if (checkActivity.top_bar.getVisibility() == View.GONE) {
			    				checkActivity.top_bar.setVisibility(View.VISIBLE);
			    			} else {
			    				checkActivity.top_bar.setVisibility(View.GONE);
			    			}
			    		}else{
			    			if(moves < 5){
			    				if (checkActivity.top_bar.getVisibility() == View.GONE) {
				    				checkActivity.top_bar.setVisibility(View.VISIBLE);
				    			} else {
				    				checkActivity.top_bar.setVisibility(View.GONE);
				    			}
			    			}
			    		}
				    	move = false ;moves = 0 ;break ;
				    case MotionEvent.ACTION_CANCEL : move = false ;moves = 0 ;break ;
				    } 
				return true ;
			}
		});
	}
	/**
	 * Fills the read-only views from the check-mode arguments; the image is downloaded only for a
	 * non-empty URL.
	 */
	private void getPassData(){
		Bundle data = getArguments();
		String title = data.getString("title");
		String image = data.getString("imgUrl");
		String content = data.getString("text");
		if (!TextUtils.isEmpty(image)) {
			mImageDownloader.download(image, mImg, null, getActivity());
		}
		mEditTitle.setText(title);
		mEditDesc.setText(content);
	}
	private void initView() {
		mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_06_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_06_desc);
		mImg = (ImageView) mRootView.findViewById(R.id.magshow_temp_06_img);
		mImgRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_06_img_rotate);
		mImgDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_06_img_delete);
		// The tag doubles as the saved image's file name, so saveData writes it as "7" and records
		// "7.jpg".
		mImg.setTag("7");
		mImg.requestFocus();
		View mFrameBg = mRootView.findViewById(R.id.mag_tmp06);
		mFrameBg.setOnClickListener(this);
		
		// Width subtracts three margins; height keeps a 300:200 ratio, times 0.9 above 170 xdpi.
		// Example: width 400 gives 400*300/200 = 600, then 540.
		int imageWidth = DeviceUtil.getScreenWidth(mActivity) - (mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*3) ;
		//根据屏幕密度调整图片高度
		int entireDensity = (int) getResources().getDisplayMetrics().xdpi;
		int imgHeight ;
		if (entireDensity > 170) {
			imgHeight = (int) (imageWidth * 300 / 200 * 0.9);
		} else {
			imgHeight = imageWidth * 300 / 200;
		}
		mImg.getLayoutParams().height = imgHeight ;
		
		mEditTitle.setTextSize(15);
		mEditDesc.setTextSize(12);
	}
	

	
	/**
	 * Each call appends one more page, index "4" and template "6", to the global page list. The
	 * image file is rewritten only while the source file still exists, but the "7.jpg" name is
	 * recorded whenever a bitmap is loaded.
	 */
	public void saveData(){
		if(page !=null){
			page.setIndex("4");
			page.setTemplate("6");
			String data = "";
			if(mBit01 != null){
				// The capture of the image view is bracketed by operateStroke(true) and
				// operateStroke(false).
				if (new File(mArgs.getString("photo")).exists()) {
					((MagImageView)mImg).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(mImg.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImg));
					((MagImageView)mImg).operateStroke(false);
				}
				//保存xml只需要保存图片名而已。
				data = mImg.getTag().toString() + ".jpg";
			}
			pageContent = new MagshowPageContent(
					new MagTitleContent("12", mEditTitle.getText().toString()), 
					data, new MagTextContent("28", mEditDesc.getText().toString()));
			// Clearing first leaves the page holding exactly one content entry.
			page.getContents().clear();
			page.getContents().add(pageContent);
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		}
	}
	
	/**
	 * Rechecks the current photo path: an empty path or a missing file sets the template-6 flag to
	 * true and restores the default background; an existing file sets it to false.
	 */
	public void checkPicPathIsNull(){
		String photo = mArgs.getString("photo");
		if(TextUtils.isEmpty(photo)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,true);
			mBit01 = null;
			mArgs.putString("photo", null);
			mImg.setImageBitmap(null);
			mImg.setBackgroundResource(R.drawable.magshow_default_bg);
		}else{
			File file = new File(photo);
			if(file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,false);
			}else{
				if(!file.exists()){
					SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,true);
					mBit01 = null;
					mArgs.putString("photo", null);
					mImg.setImageBitmap(null);
					mImg.setBackgroundResource(R.drawable.magshow_default_bg);
				}
			}
		}
	}
	
	/**
	 * Captures the whole content container, not just the image, under the name "logo".
	 */
	public void saveCover(){
		((MagImageView) mImg).operateStroke(true);
		MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView) mImg).operateStroke(false);
	}
	
	/**
	 * Decoding waits for the first global layout so mImg has its real width and height; the
	 * listener removes itself at once so it runs only once. Without arguments nothing is loaded.
	 */
	private void initImageBitmap() {
		mArgs = getArguments();
		if(mArgs == null)
			return;
		mImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo"),mImg.getWidth(),mImg.getHeight());
				if(mBit01!=null){
					mImg.setImageBitmap(mBit01);
					touchListener = new TouchListener(mActivity,mImg,mImg,null);
					touchListener.setImageBitmapNull(false);
					mImg.setOnTouchListener(touchListener);
					SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,false);
					mImgRotate.setVisibility(View.VISIBLE);
				}else{
					// With no bitmap, a click only requests focus, which lets the focus listener
					// hide the rotate and delete buttons.
					SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,true);
					mImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							v.requestFocus();							
						}
					});
					mImgRotate.setVisibility(View.GONE);
					mImgDelete.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Handles only events for page 4. Style 2 is text and goes to the field chosen by the last
	 * click; style 1 is a picture and is applied only while the image has focus and the path
	 * differs from the current one.
	 */
	public void updateViewContent(MagContentUpdateEvent event) {
		if(event == null)
			return;
		int pageNum = event.getPageNum();
		int style = event.getStyle();
		if(pageNum == 4){
			String content = event.getContent();
			String picPath = event.getPhotoPath();
			if(style == 2){
				hideTvBg();
				if(mType == EDIT_TITLE_NEED_UPDATE){
					mEditTitle.setText(content);
				}else if(mType == EDIT_DESC_NEED_UPDATE){
					mEditDesc.setText(content);
				}
			}else{
				if(style == 1 && !TextUtils.isEmpty(picPath)){
					if(mImg.hasFocus()){
						if(!picPath.equals(mArgs.getString("photo"))){
							mBit01 = BitmapUtil.decodeBitmap(picPath, mImg.getWidth(),mImg.getHeight());
							if(mBit01 != null){
								mArgs.putString("photo", picPath);
								mImg.setImageBitmap(mBit01);
								// Created here when the first decode at layout time failed and no
								// listener exists yet.
								if(touchListener == null){
									touchListener = new TouchListener(mActivity,mImg,mImg,null);
									mImg.setOnTouchListener(touchListener);
								}
								touchListener.setImageBitmapNull(false);
								SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,false);
								mImgRotate.setVisibility(View.VISIBLE);
								mImgDelete.setVisibility(View.VISIBLE);
							}else{
								// A failed decode clears the picture and its controls.
								mArgs.putString("photo", null);
								mImg.setImageBitmap(null);
								if(touchListener != null)
									touchListener.setImageBitmapNull(true);
								mImg.setBackgroundResource(R.drawable.magshow_default_bg);
								mImgRotate.setVisibility(View.GONE);
								mImgDelete.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the picture only when the deleted path matches the current one; equals is called on
	 * the event's path, so that path must be non-null.
	 */
	public void deletePic(MagContentDelEvent event) {
		if(event == null)
			return;
		String picPath = event.getPicPath();
		if(mArgs != null && picPath.equals(mArgs.get("photo"))){
			mImg.setImageBitmap(null);
			mImg.setBackgroundResource(R.drawable.magshow_default_bg);
			mBit01 = null;
			mArgs.putString("photo", null);
			if(touchListener != null)
				touchListener.setImageBitmapNull(true);
			mImgRotate.setVisibility(View.GONE);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,true);
			mImgDelete.setVisibility(View.GONE);
		}
	}

	private void setViewEvent() {
		mEditTitle.setOnClickListener(this);
		mEditDesc.setOnClickListener(this);
		mImgRotate.setOnClickListener(this);
		mImgDelete.setOnClickListener(this); 
		// Rotate and delete appear only while the image has focus and a bitmap; gaining focus also
		// hides the activity's input zone and the text highlights.
		mImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mBit01 != null){
						mImgRotate.setVisibility(View.VISIBLE);
						mImgDelete.setVisibility(View.VISIBLE);
					}else{
						mImgRotate.setVisibility(View.GONE);
						mImgDelete.setVisibility(View.GONE);
					}
					mActivity.hideInputZone();
					hideTvBg();
				}else{
					mImgRotate.setVisibility(View.GONE);
					mImgDelete.setVisibility(View.GONE);
				}
			}
		});
	}
	private void initDefaultText(){
		// Stored styles 1 to 4 pick preset text; any other value keeps the layout's own text.
		int style = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		switch (style) {
		case 1:
			mEditTitle.setText("若相惜");
			mEditDesc.setText("正是江南好风景，落花时节又逢君。");
			break;
		case 2: 
			mEditTitle.setText("吃到天荒地老");
			mEditDesc.setText("从你的世界路过，但，你所有的好吃的，我都要打包带走。");
			break;
		case 3:
			mEditTitle.setText("小二郎");
			mEditDesc.setText("背着书包上学堂 ，不怕太阳晒也不怕风雨狂。");
			break;
		case 4:
			mEditTitle.setText("遇见");
			mEditDesc.setText(" 听见冬天的离开，我在某年某月醒过来。");
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_temp_06_title:
			// Highlights the chosen field and passes 12 or 28 to the activity, the same codes
			// saveData stores with the title and description.
			mEditTitle.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(12, mEditTitle.getText().toString());
			mType = EDIT_TITLE_NEED_UPDATE;
			break;
		case R.id.magshow_temp_06_desc:
			mEditDesc.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(28, mEditDesc.getText().toString());
			mType = EDIT_DESC_NEED_UPDATE;
			break;
		case R.id.magshow_temp_06_img_rotate:
			// Example: angle goes 0 to 90, the matrix turns 90 degrees about the image centre,
			// then angle is back to 0 for the next click.
			Matrix matrix = touchListener.matrix;
			angle += 90;
			matrix.postRotate(angle, mImg.getWidth() / 2, mImg.getHeight() / 2);
			mImg.setImageMatrix(matrix);
			angle = 0;
			break;
		case R.id.magshow_temp_06_img_delete:
			// Same clearing as deletePic, but for whatever picture is currently shown.
			mImg.setImageBitmap(null);
			mImg.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgDelete.setVisibility(View.GONE);
			mImgRotate.setVisibility(View.GONE);
			mBit01 = null;
			touchListener.setImageBitmapNull(true);
			mArgs.putString("photo", null);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 6,true);
			break;
		// Tapping the page background clears highlights and ends text input.
		case R.id.mag_tmp06:
			hideTvBg();
			mActivity.cancelInput();
			break ;
		default:
			break;
		}
	}
	/**
	 * Restores both text fields to the unselected background colour.
	 */
	public void hideTvBg(){
		mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
	
}
