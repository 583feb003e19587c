/*
 * Fragment for a two-photo magazine page template that runs in one of two modes, chosen by its
 * host activity. Under MagshowMakeActivity it is an editor: photo paths arrive in the
 * "photo_01"/"photo_02" arguments, are decoded once the image views have a size, and can be moved,
 * rotated, swapped, replaced or deleted, while clicked text fields ask the activity for input and
 * updateViewContent writes the answer back. The mArgs bundle holds the current path of each slot,
 * and mBit01/mBit02 being non-null marks that a slot shows a photo; the two must be changed
 * together. saveData and saveCover turn the edited page into saved images and an entry in the
 * global magazine content. Under any other host it shows a saved page read-only, from "imgUrl",
 * "title" and "text" keys indexed 0 and 1.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

/**
 * Implements LocalTouchListener so the TouchListener attached to each photo can report a photo
 * moved between slots and ask whether both slots are filled.
 */
public class MagshowTemp02 extends BaseFragment implements View.OnClickListener, TouchListener.LocalTouchListener{
	private View mRootView = null;
	private MagshowMakeActivity mActivity;
	
	private MagshowCheckActivity checkActivity;
	
	private TextView mEditTitleTop;
	private TextView mEditTitleBottom;
	private TextView mEditDescTop;
	private TextView mEditDescBottom;
	private ImageView mImgTop;
	private ImageView mImgBottom;
	private ImageView mImgTopRotate;
	private ImageView mImgBottomRotate;
	private Bundle mArgs;
	private Bitmap mBit01;
	private Bitmap mBit02;
	private ImageView mImgTopDelete, mImgBottomDelete;
	/**
	 * Each listener is built with its own image view first and the other slot's view second, and
	 * only once that slot has a decoded bitmap.
	 */
	private TouchListener touchListenerBottom,touchListenerTop;
	
	private RelativeLayout mPageContentContainer;
	
	/**
	 * Reset to 0 after every rotate click, so each click adds exactly 90 degrees to the listener's
	 * matrix rather than a growing angle.
	 */
	private int angleTop = 0;
	private int angleBottom = 0;
	/**
	 * Values for mType, which records the text field clicked last; mType starts at 0, which
	 * matches none of them.
	 */
	private static int EDIT_TITLE_TOP_NEED_UPDATE = 1;
	private static int EDIT_TITLE_BOTTOM_NEED_UPDATE = 2;
	private static int EDIT_DESC_TOP_NEED_UPDATE = 3;
	private static int EDIT_DESC_BOTTOM_NEED_UPDATE = 4;
	private int mType;
	private MagshowPage page;
	private MagshowPageContent topPageContent;
	private MagshowPageContent bottomPageContent;
	
	/**
	 * Skips the first picked photo: the second and third entries fill the top and bottom slots.
	 * With two photos photo_01 gets entry 1 and photo_02 stays null; with zero or one photo both
	 * keys are null.
	 */
	public static MagshowTemp02 getInstance(List<PhotoInfo> mPicList) {
		int photosize = mPicList.size();
		String img02 = null;
		String img03 = null;
		if(photosize >= 2) {
			img02 = mPicList.get(1).getPath_absolute();
		}
		if(photosize >= 3) {
			img03 = mPicList.get(2).getPath_absolute();
		}
		MagshowTemp02 magshowTemp02 = new MagshowTemp02();
		Bundle bundle = new Bundle();
		bundle.putString("photo_01", img02);
		bundle.putString("photo_02", img03);
		magshowTemp02.setArguments(bundle);
		return magshowTemp02;
		
	}
    /**
     * Content i is stored under "imgUrl" + i, "title" + i and "text" + i, with null for a missing
     * title or text. getPassData reads indices 0 and 1 only, so further contents are stored but
     * never shown.
     */
    public static MagshowTemp02 getInstance(MagshowPage page) {
    	MagshowTemp02 magshowTemp02 = new MagshowTemp02();
    	Bundle bundle = new Bundle();
    	List<MagshowPageContent> contents = page.getContents();
    	for (int i = 0; i < contents.size(); i++) {
    		MagshowPageContent magshowPageContent = contents.get(i);
    		String imgUrl = magshowPageContent.getImg();
    		String title = null;
    		String description = null;
    		MagTitleContent magTitleContent2 = magshowPageContent.getTitle();
    		if(magTitleContent2!=null) {
				title = magshowPageContent.getTitle().getTitle();
			}
    		
    		if(magshowPageContent.getText()!=null) {
    			description = magshowPageContent.getText().getMax();
    		}
    		
    		bundle.putString("imgUrl" + i, imgUrl);
			bundle.putString("title" + i, title);
			bundle.putString("text" + i, description);
		}
		magshowTemp02.setArguments(bundle);
		return magshowTemp02;
    }
    
	private ImageDownloader mImageDownloader;
	
	/**
	 * Gesture state for the read-only root touch handler, reset on every down, up and cancel.
	 */
	Boolean move = false;
	int moves = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageDownloader = ImageDownloader.instance();
		FragmentActivity activity = getActivity();
		if(activity instanceof MagshowMakeActivity){
			mActivity = (MagshowMakeActivity) getActivity();
			mRootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_magshow_temp_02, null);
			page = new MagshowPage();
			initView();
			initImageBitmap();
			setViewEvent();
			initDefaultText();
		}else{
			checkActivity = (MagshowCheckActivity) getActivity();
			initCheckView();
			
			getPassData();
		}
		return mRootView;
	}
    /**
     * Layout for read-only mode: the four text views are disabled and the two image heights are
     * derived from the screen width minus margins.
     */
    private void initCheckView() {
    	mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_02_check, null);
		mEditTitleTop = (TextView) mRootView.findViewById(R.id.magshow_temp_02_title_top);
		mEditDescTop = (TextView) mRootView.findViewById(R.id.magshow_temp_02_desc_top);
		mEditTitleBottom = (TextView) mRootView.findViewById(R.id.magshow_temp_02_title_bottom);
		mEditDescBottom = (TextView) mRootView.findViewById(R.id.magshow_temp_02_desc_bottom);
		mEditDescBottom.setEnabled(false);
		mEditTitleTop.setEnabled(false);
		mEditTitleBottom.setEnabled(false);
		mEditDescTop.setEnabled(false);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_bottom);
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_top);
		
		// The height set on the top image comes from textWidth. Integer math runs first, then the
		// density factor: textWidth 160 gives 160*400/160 = 400, or 400*0.8 = 320 on screens whose
		// xdpi exceeds 170; imageWidth 320 gives 260, or 234 on those screens.
		int width = DeviceUtil.getScreenWidth(checkActivity) - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;
		int textWidth = width - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp1_tmargin_right) - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_check_margin_left) - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_check_margin_text);
		int imageWidth = width - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp1_tmargin_right)*2;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		int textTopHeight = 0;
		int imageBottomHeight  = 0;
		if((int)dm.xdpi > 170) {
			textTopHeight = (int) (textWidth * 400/160*0.8);
			imageBottomHeight = (int) (imageWidth * 260/320*0.9);
		}else {
			textTopHeight = textWidth * 400/160;
			imageBottomHeight = imageWidth * 260/320;
		}

		mImgBottom.getLayoutParams().height = imageBottomHeight;
		mImgTop.getLayoutParams().height = textTopHeight;
		
		mEditTitleTop.setTextSize(21);
		mEditDescTop.setTextSize(16);
		mEditTitleBottom.setTextSize(21);
		mEditDescBottom.setTextSize(16);

		// Returning true consumes every event, so the handler keeps receiving the gesture through
		// ACTION_UP.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 手指压下屏幕
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_MOVE :
					moves++;
					move = true;
					break;
				// A tap, or a drag with fewer than 5 move events, toggles the activity's top bar
				// between visible and gone; longer drags leave it unchanged.
				case MotionEvent.ACTION_UP:
					if(!move){
						if(checkActivity.top_bar.getVisibility()==View.GONE){
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						}else{
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					}else{
						if(moves<5){
							if(checkActivity.top_bar.getVisibility()==View.GONE){
								checkActivity.top_bar.setVisibility(View.VISIBLE);
							}else{
								checkActivity.top_bar.setVisibility(View.GONE);
							}
						}
					}
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_CANCEL:
					move = false;
					moves = 0;
					break;
				}
				return true;
			}
		});
	}
	
    /**
     * 获取传入的数据
     */
	private void getPassData() {
		// Needs arguments made by getInstance(MagshowPage). Index 0 fills the top slot and index 1
		// the bottom; a missing or empty URL, including a page with only one content, paints a
		// flat background color instead of downloading.
		Bundle arg = getArguments();
		for (int i = 0; i < 2; i++) {
			String title = arg.getString("title" + i);
			String imgUrl = arg.getString("imgUrl" + i);
			String description = arg.getString("text" + i);
		
			if(i==0){
				if(!TextUtils.isEmpty(imgUrl)){
					mImageDownloader.download(imgUrl, mImgTop, null,getActivity());
				}else{
					mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				mEditTitleTop.setText(title);
				mEditDescTop.setText(description);
			}else{
				if(!TextUtils.isEmpty(imgUrl)){
					mImageDownloader.download(imgUrl, mImgBottom, null,getActivity());
				}else{
					mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				mEditDescBottom.setText(description);
				mEditTitleBottom.setText(title);
			}
		}
	}
	
	/**
	 * Decoding waits for the first global layout, because decodeBitmap is sized by the view's
	 * width and height, which are zero before layout.
	 */
	private void initImageBitmap() {
		mArgs = getArguments();
		if(mArgs != null){
			mImgTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// Removed at once so the decode runs only on the first layout pass.
					mImgTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo_01"), mImgTop.getWidth(), mImgTop.getHeight());
					if(mBit01 != null){
						mImgTop.setImageBitmap(mBit01);
						touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom,MagshowTemp02.this);
						mImgTop.setOnTouchListener(touchListenerTop);
					}else{
						// With no decodable photo, a click only takes focus; updateViewContent
						// picks the target slot by focus, so an empty slot can still receive a new
						// photo.
						mImgTop.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.requestFocus();
							}
						});
						mImgTopDelete.setVisibility(View.GONE);
					}
				}
			});
			mImgBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					mImgBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit02 = BitmapUtil.decodeBitmap(mArgs.getString("photo_02"), mImgBottom.getWidth(), mImgBottom.getHeight());
					if(mBit02 != null){
						mImgBottom.setImageBitmap(mBit02);
						touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop,MagshowTemp02.this);
						mImgBottom.setOnTouchListener(touchListenerBottom);
					}else{
						mImgBottom.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.requestFocus();
							}
						});
						mImgBottomDelete.setVisibility(View.GONE);
					}
				}
			});
			
			// Runs synchronously, before either layout callback has decoded anything.
			checkTemplatePhotoState();
		}
	}
	
	/**
	 * 对控件进行实例化及通用设置
	 */
	private void initView() {
		mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
		mEditTitleTop = (TextView) mRootView.findViewById(R.id.magshow_temp_02_title_top);
		mEditDescTop = (TextView) mRootView.findViewById(R.id.magshow_temp_02_desc_top);
		mEditTitleBottom = (TextView) mRootView.findViewById(R.id.magshow_temp_02_title_bottom);
		mEditDescBottom = (TextView) mRootView.findViewById(R.id.magshow_temp_02_desc_bottom);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_bottom);
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_top);
		
		mImgBottomRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_bottom_rotate);
		mImgTopRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_top_rotate);
		mImgTopDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_top_delete);
		mImgBottomDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_02_img_bottom_delete);
		
		// The tags double as saved file names: saveData writes "2" and "3" and stores "2.jpg" and
		// "3.jpg" in the page.
		mImgTop.setTag("2");
		mImgBottom.setTag("3");
		
		// The top slot starts focused, so its rotate control starts visible and the bottom one
		// hidden.
		mImgTop.requestFocus();
		mImgTopRotate.setVisibility(View.VISIBLE);
		mImgBottomRotate.setVisibility(View.GONE);
		
		mRootView.findViewById(R.id.mag_tmp02).setOnClickListener(this);
		
		// Edit-mode sizing uses other ratios than the read-only view: textWidth 256 gives
		// 256*160/128 = 320 (288 above 170 xdpi), and imageWidth 240 gives 135 (121 after the 0.9
		// factor truncates 121.5).
		int width = DeviceUtil.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;
		int textWidth = width - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_text) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft);
		int imageWidth = width - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_left);
		
		int textTopHeight = 0;
		int imageBottomHeight  = 0;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if((int)dm.xdpi > 170) {
			textTopHeight = (int) (textWidth * 160/128*0.9);
			imageBottomHeight = (int) (imageWidth * 135/240*0.9);
		}else {
			textTopHeight = textWidth * 160/128;
			imageBottomHeight = imageWidth * 135/240;
		}

		mImgBottom.getLayoutParams().height = imageBottomHeight;
		mImgTop.getLayoutParams().height = textTopHeight;
		
		mEditTitleTop.setTextSize(15);
		mEditDescTop.setTextSize(12);
		mEditTitleBottom.setTextSize(15);
		mEditDescBottom.setTextSize(12);

	}

	/**
	 * 保存文本数据及图片
	 */
	public void saveData() {
		// page is created only in edit mode, so in read-only mode this does nothing.
		if(page!=null) {
			page.setIndex("1");
			page.setTemplate("2");
			
			String imgTop = "";
			String bottomImg ="";
			// A slot counts as filled when its bitmap is non-null. The image file is rewritten
			// only if the source path still exists, yet the ".jpg" name is recorded either way; an
			// empty slot records an empty string.
			if(mBit01 != null){
				File file = new File(mArgs.getString("photo_01"));
				if(file.exists()){
					((MagImageView)mImgTop).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(mImgTop.getTag().toString(),
							MagshowXmlUtil.getInstance().getImageViewBitmap(mImgTop));
					((MagImageView)mImgTop).operateStroke(false);
				}
				imgTop = mImgTop.getTag().toString()+".jpg";
			}
			if(mBit02 != null){
				File file = new File(mArgs.getString("photo_02"));
				if(file.exists()){
					((MagImageView)mImgBottom).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(mImgBottom.getTag().toString(),
							MagshowXmlUtil.getInstance().getImageViewBitmap(mImgBottom));
					((MagImageView)mImgBottom).operateStroke(false);
				}
				bottomImg = mImgBottom.getTag().toString()+".jpg";
			}
			
			// The numbers 6, 64, 12 and 20 are the same ones each text field passes to
			// hideLocalImage in onClick.
			topPageContent = new MagshowPageContent(new MagTitleContent("6", mEditTitleTop.getText().toString()), imgTop, new MagTextContent("64", mEditDescTop.getText().toString()));
			bottomPageContent = new MagshowPageContent(new MagTitleContent("12", mEditTitleBottom.getText().toString()), bottomImg, new MagTextContent("20", mEditDescBottom.getText().toString()));
			
			
			// Clearing first keeps this page at exactly two contents across repeated calls, but
			// each call still appends the page to the global page list.
			page.getContents().clear();
			page.getContents().add(topPageContent);
			page.getContents().add(bottomPageContent);
			
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
			
			
		}
		
	}
	/**
	 * 保存一张新的封面图
	 */
	public void saveCover() {
		((MagImageView)mImgTop).operateStroke(true);
		((MagImageView)mImgBottom).operateStroke(true);
		
		// Empty slots get a flat color instead of the default drawable while the container is
		// captured as "logo"; the drawable is put back afterward.
		if(mBit01 == null){
			mImgTop.setBackground(null);
			mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if(mBit02 == null){
			mImgBottom.setBackground(null);
			mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		
		MagshowXmlUtil.getInstance().saveMagshowImg("logo",
				MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView)mImgTop).operateStroke(false);
		((MagImageView)mImgBottom).operateStroke(false);
		
		if(mBit01 == null) mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		if(mBit02 == null) mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
	}
	
	
	/**
	 * 设置控件的事件
	 */
	private void setViewEvent() {
		mEditTitleTop.setOnClickListener(this);
		mEditDescTop.setOnClickListener(this);
		mEditTitleBottom.setOnClickListener(this);
		mEditDescBottom.setOnClickListener(this);
		// Focusing a slot shows its rotate and delete controls only if it holds a bitmap, hides
		// the other slot's controls, closes the activity's input zone and clears text highlights;
		// losing focus hides that slot's controls.
		mImgTop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mBit01 == null){
						mImgTopRotate.setVisibility(View.GONE);
						mImgTopDelete.setVisibility(View.GONE);
					}else{
						mImgTopRotate.setVisibility(View.VISIBLE);
						mImgTopDelete.setVisibility(View.VISIBLE);
					}
					
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
					
					mActivity.hideInputZone();
					hideTvBg();
				}else{
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
			}
		});
		mImgBottom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mBit02 == null){
						mImgBottomRotate.setVisibility(View.GONE);
						mImgBottomDelete.setVisibility(View.GONE);
					}else{
						mImgBottomRotate.setVisibility(View.VISIBLE);
						mImgBottomDelete.setVisibility(View.VISIBLE);
					}
					
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
					
					mActivity.hideInputZone();
					hideTvBg();
				}else{
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
				}
			}
		});
		
		mImgBottomRotate.setOnClickListener(this);
		mImgTopRotate.setOnClickListener(this);
		mImgTopDelete.setOnClickListener(this);
		mImgBottomDelete.setOnClickListener(this);
	}
	/**
	 * 
	 * FUNCTION: 检查模版图片的存在状况
	 */
	public void checkTemplatePhotoState(){
		// Both current paths are passed to MagDoublePicChecker along with the value 2.
		MagDoublePicChecker.getInstance().checkIsDoubleLose(2,mActivity,mArgs.getString("photo_01"),mArgs.getString("photo_02"));
		
		String imagePath = mArgs.getString("photo_01");
		String imagePath2 = mArgs.getString("photo_02");
		
		// Only a non-empty path whose file no longer exists is cleared; null or empty paths are
		// left alone. The slot then drops its bitmap and path and shows the default background.
		if(!TextUtils.isEmpty(imagePath)&&!new File(imagePath).exists()){
			mBit01 = null;
			mArgs.putString("photo_01",	null);
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if(!TextUtils.isEmpty(imagePath2)&&!new File(imagePath2).exists()){
			mBit02 = null;
			mArgs.putString("photo_02",	null);
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}
	}
	
	/**
	 * 默认文本的给定
	 */
	private void initDefaultText() {
		// Styles 1 and 4 replace the layout's text with preset copy; any other style keeps the
		// text from the layout.
		int style = SharedPreferencesUtil.getMagshowTempStyle(mActivity);
		switch (style) {
			case 1:
				mEditTitleTop.setText("夜空中的星");
				mEditDescTop.setText("我祈祷拥有一颗透明的心灵，和会流泪的眼睛，给我再去相信的勇气，越过谎言去拥抱你。");
				mEditTitleBottom.setText("一世长安");
				mEditDescBottom.setText("长安月下 ，一壶清酒， 一树桃花 。");
				break;
			case 4:
				mEditTitleTop.setText("Lost");
				mEditDescTop.setText("没有咖啡因的焦虑,丢开工作效率。");
				mEditTitleBottom.setText("Run");
				mEditDescBottom.setText("闯红灯的欲望,下班即是解放。");
				break;

		}
	}
	
	/**
	 * Handles only events for page 1. Style 2 writes text into the field named by mType, so
	 * nothing changes if no field has been clicked; style 1 loads a photo into whichever slot has
	 * focus.
	 */
	public void updateViewContent(MagContentUpdateEvent event){
		if(event!=null){
			int pageNum = event.getPageNum();
			int style = event.getStyle();
			if(pageNum==1){
				String content = event.getContent();
				String photoPath = event.getPhotoPath();
				if(style == 2){
					hideTvBg();
					if(mType == EDIT_TITLE_TOP_NEED_UPDATE){
						mEditTitleTop.setText(content);
					}else if(mType == EDIT_TITLE_BOTTOM_NEED_UPDATE){
						mEditTitleBottom.setText(content);
					}else if(mType == EDIT_DESC_TOP_NEED_UPDATE){
						mEditDescTop.setText(content);
					}else if(mType == EDIT_DESC_BOTTOM_NEED_UPDATE){
						mEditDescBottom.setText(content);
					}
				}else if(style == 1){
					if(!TextUtils.isEmpty(photoPath)){
						if(mImgTop.hasFocus()){
							// Picking the same path already in the slot is ignored. A decode
							// failure clears the slot instead of keeping the old photo.
							if(!photoPath.equals(mArgs.getString("photo_01"))){
								mBit01 = BitmapUtil.decodeBitmap(photoPath, mImgTop.getWidth(), mImgTop.getHeight());
								if(mBit01 != null){
									mArgs.putString("photo_01", photoPath);
									mImgTop.setImageBitmap(mBit01);
									
									// The listener is created lazily for a slot that started
									// empty; setImageBitmapNull(false) re-enables one that was
									// emptied earlier.
									if(touchListenerTop == null){
										touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom,this);
										mImgTop.setOnTouchListener(touchListenerTop);
									}
									touchListenerTop.setImageBitmapNull(false);
									mImgTopRotate.setVisibility(View.VISIBLE);
									mImgTopDelete.setVisibility(View.VISIBLE);
									mImgBottomRotate.setVisibility(View.GONE);
									mImgBottomDelete.setVisibility(View.GONE);
								}else{
									mArgs.putString("photo_01", null);
									mImgTop.setImageBitmap(null);
									if(touchListenerTop != null) touchListenerTop.setImageBitmapNull(true);
									mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
									mImgTopRotate.setVisibility(View.GONE);
									mImgTopDelete.setVisibility(View.GONE);
								}
							}
						}else if(mImgBottom.hasFocus()){
							if(!photoPath.equals(mArgs.getString("photo_02"))){
								mBit02 = BitmapUtil.decodeBitmap(photoPath, mImgBottom.getWidth(), mImgBottom.getHeight());
								if(mBit02 != null){
									mArgs.putString("photo_02", photoPath);
									mImgBottom.setImageBitmap(mBit02);
									
									if(touchListenerBottom == null){
										touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop,this);
										mImgBottom.setOnTouchListener(touchListenerBottom);
									}
									touchListenerBottom.setImageBitmapNull(false);
									mImgBottomRotate.setVisibility(View.VISIBLE);
									mImgBottomDelete.setVisibility(View.VISIBLE);
									mImgTopRotate.setVisibility(View.GONE);
									mImgTopDelete.setVisibility(View.GONE);
								}else{
									mArgs.putString("photo_02", null);
									mImgBottom.setImageBitmap(null);
									mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
									if(touchListenerBottom != null) touchListenerBottom.setImageBitmapNull(true);
									mImgBottomRotate.setVisibility(View.GONE);
									mImgBottomDelete.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				// Runs after either style, so a photo whose file disappeared is cleared even when
				// the event only carried text.
				checkTemplatePhotoState();
			}
		}
	}
	
public void deletePic(MagContentDelEvent event){
		
		if(event!=null){
			String picPath = event.getPicPath();
			if(mArgs != null){
				// Both slots are checked, so a path used in both is cleared from both.
				if(picPath.equals(mArgs.get("photo_01"))){
					mImgTop.setImageBitmap(null);
					mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
					mBit01 = null;
					mArgs.putString("photo_01", null);
					if(touchListenerTop != null) touchListenerTop.setImageBitmapNull(true);
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
				if(picPath.equals(mArgs.get("photo_02"))){
					mImgBottom.setImageBitmap(null);
					mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
					mArgs.putString("photo_02", null);
					mBit02 = null;
					if(touchListenerBottom != null) touchListenerBottom.setImageBitmapNull(true);
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
				}
			}
			checkTemplatePhotoState();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the page background clears text highlights and cancels input in the activity.
		case R.id.mag_tmp02:
			hideTvBg();
			mActivity.cancelInput();
			break;
		// Each text field highlights itself, resets the other three, and passes its own number and
		// current text to hideLocalImage; mType then tells updateViewContent where the reply goes.
		case R.id.magshow_temp_02_title_top:
			mEditTitleTop.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDescTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditDescBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(6,mEditTitleTop.getText().toString());
			mType = EDIT_TITLE_TOP_NEED_UPDATE;
			break;
		case R.id.magshow_temp_02_title_bottom:
			mEditTitleBottom.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDescTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditDescBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(12,mEditTitleBottom.getText().toString());
			mType = EDIT_TITLE_BOTTOM_NEED_UPDATE;
			break;
		case R.id.magshow_temp_02_desc_top:
			mEditDescTop.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDescBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(64,mEditDescTop.getText().toString());
			mType = EDIT_DESC_TOP_NEED_UPDATE;
			break;
		case R.id.magshow_temp_02_desc_bottom:
			mActivity.hideLocalImage(20,mEditDescBottom.getText().toString());
			mEditDescBottom.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDescTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mEditTitleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mType = EDIT_DESC_BOTTOM_NEED_UPDATE;
			break;
		case R.id.magshow_temp_02_img_top_rotate:
			// The rotation is applied on top of the TouchListener's own matrix, around the view
			// center, so it adds to any pan or zoom that listener holds.
			Matrix topRotateMatrix = touchListenerTop.matrix;
			angleTop += 90;
			topRotateMatrix.postRotate(angleTop, mImgTop.getWidth()/2, mImgTop.getHeight()/2);
			mImgTop.setImageMatrix(topRotateMatrix);
			angleTop = 0;
			break;
		case R.id.magshow_temp_02_img_bottom_rotate:
			Matrix bottomRotateMatrix = touchListenerBottom.matrix;
			angleBottom += 90;
			bottomRotateMatrix.postRotate(angleBottom, mImgBottom.getWidth()/2, mImgBottom.getHeight()/2);
			mImgBottom.setImageMatrix(bottomRotateMatrix);
			angleBottom = 0;
			break;
		case R.id.magshow_temp_02_img_top_delete:
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgTopRotate.setVisibility(View.GONE);
			mImgTopDelete.setVisibility(View.GONE);
			mBit01 = null;
			// Clears the path and bitmap first, then checkTemplatePhotoState checks the slots'
			// files again.
			touchListenerTop.setImageBitmapNull(true);
			mArgs.putString("photo_01", null);
			checkTemplatePhotoState();
			break;
		case R.id.magshow_temp_02_img_bottom_delete:
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgBottomRotate.setVisibility(View.GONE);
			mImgBottomDelete.setVisibility(View.GONE);
			mBit02 = null;
			touchListenerBottom.setImageBitmapNull(true);
			mArgs.putString("photo_02", null);
			checkTemplatePhotoState();
			break;
		}
	}
	/**
	 * 隐藏TextView也就是输入框背景
	 */
	public void hideTvBg() {
		// Resets all four text views to the unhighlighted color used after any field is selected.
		mEditTitleBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditDescTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditDescBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditTitleTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
	@Override
	public void setLocalTouchListener(View view, View otherView, Bitmap bitmap) {
		
		// Both paths are read before either key is overwritten, since each branch writes the other
		// slot's key.
		String topPath = mArgs.getString("photo_01");
		String bottomPath = mArgs.getString("photo_02");
		
		// Both listeners are made first so the destination slot always has one to re-enable.
		if(touchListenerTop == null){
			touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom,this);
			mImgTop.setOnTouchListener(touchListenerTop);
		}
		if(touchListenerBottom == null){
			touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop,this);
			mImgBottom.setOnTouchListener(touchListenerBottom);
		}
		
		// A photo dragged out of the top slot moves to the bottom: top path A with an empty bottom
		// ends as photo_01 null and photo_02 A, and mBit02 takes the passed bitmap.
		if(mImgTop == view){
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mBit02 = bitmap;
			mArgs.putString("photo_02", topPath);
			touchListenerBottom.setImageBitmapNull(false);
		}
		
		if(mImgBottom == view){
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mBit01 = bitmap;
			mArgs.putString("photo_01", bottomPath);
			touchListenerTop.setImageBitmapNull(false);
		}
	}
	
	@Override
	public boolean isOneImage() {
		// Returns true only when both slots hold a bitmap, and false when either slot is empty.
		if(mBit01 != null && mBit02 != null){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void exchangeKeyValue() {
		// Swaps only the stored paths; the bitmap fields and views are left as they are.
		String imagePath1 = mArgs.getString("photo_01");
		String imagePath2 = mArgs.getString("photo_02");
		
		mArgs.putString("photo_02", imagePath1);
		mArgs.putString("photo_01", imagePath2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-focusing the top slot on resume makes the edit-mode focus listener show its controls
		// again.
		if(mImgTop != null){
			mImgTop.requestFocus();
		}
	}
}
