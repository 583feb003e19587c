/*
 * Runs one two-photo magazine page template as a fragment, with a top photo, a bottom photo, a
 * title and a description. When hosted by MagshowMakeActivity it builds an editable page. With any
 * other host it casts the host to MagshowCheckActivity and shows a read-only page filled from the
 * arguments. In edit mode each slot's file path lives in the argument Bundle under
 * "photo_01"/"photo_02", and its decoded bitmap lives in mBit01/mBit02. Focus, delete, save and
 * swap logic test one or the other, so both must be updated together. Edits arrive through
 * updateViewContent and deletePic, and saveData and saveCover write the finished page.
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

public class MagshowTemp01 extends BaseFragment implements View.OnClickListener, TouchListener.LocalTouchListener {
	private View mRootView = null;
	private Bitmap mBit01;
	private Bitmap mBit02;
	private ImageDownloader mImageDownloader;
	private TextView mEditTitle;
	private TextView mEditDesc;
	private ImageView mImgTop;
	private ImageView mImgBottom;
	private Bundle mArgs;
	private RelativeLayout mPageContentContainer;
	private MagshowMakeActivity mActivity;
	/**
	 * Values for mType, which records the text field tapped last; mType stays 0 until one is
	 * tapped, and then text updates are ignored.
	 */
	private static int EDIT_TITLE_NEED_UPDATE = 1;
	private static int EDIT_DESC_NEED_UPDATE = 2;
	private TouchListener touchListenerTop;
	private TouchListener touchListenerBottom;
	private ImageView mImgBottomRotate;
	private ImageView mImgTopRotate;
	private ImageView mImgTopDelete;
	private ImageView mImgBottomDelete;
	private int mType;
	/**
	 * Rotation step for the top image; onClick adds 90 and resets it to 0 on every tap, so each
	 * tap rotates by exactly 90 degrees.
	 */
	private int angleTop = 0;
	private int angleBottom = 0;
	private MagshowCheckActivity checkActivity;
	/**
	 * Gesture state for the read-only touch handler: whether any move event arrived since
	 * ACTION_DOWN, and how many.
	 */
	Boolean move = false;
	int moves = 0;

	/**
	 * Takes photo paths from list indexes 1 and 2 only; index 0 is not read here. With a two-item
	 * list "photo_02" is null, and with zero or one item both keys are null.
	 */
	public static MagshowTemp01 getInstance(List<PhotoInfo> list) {
		String photo02 = null, photo01 = null;
		int size = list.size();
		if (size >= 2) {
			photo01 = list.get(1).getPath_absolute();
		}

		if (size >= 3) {
			photo02 = list.get(2).getPath_absolute();
		}
		MagshowTemp01 fragment = new MagshowTemp01();
		Bundle b = new Bundle();
		b.putString("photo_01", photo01);
		b.putString("photo_02", photo02);

		fragment.setArguments(b);

		return fragment;
	}

	private MagshowPageContent bottomPageContent;
	private MagshowPageContent topPageContent;
	private MagshowPage page;

	/**
	 * Flattens every page content into keys suffixed by its index, so two contents give imgUrl0,
	 * title0, text0, imgUrl1, title1, text1; a missing title or text object is stored as null.
	 */
	public static MagshowTemp01 getInstance(MagshowPage page) {
		MagshowTemp01 fragment = new MagshowTemp01();
		Bundle b = new Bundle();
		List<MagshowPageContent> list = page.getContents();
		for (int i = 0; i < list.size(); i++) {
			MagshowPageContent pageContent = list.get(i);
			String imgUrl = pageContent.getImg();
			MagTitleContent titlecontent = pageContent.getTitle();
			String title = titlecontent!=null?pageContent.getTitle().getTitle():null;
			String content = pageContent.getText()!=null?pageContent.getText().getMax():null;

			b.putString("imgUrl"+i, imgUrl);
			b.putString("title"+i, title);
			b.putString("text"+i, content);
		}
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageDownloader = ImageDownloader.instance();
		FragmentActivity activity = getActivity();
		if(activity instanceof MagshowMakeActivity){
			mActivity = (MagshowMakeActivity) activity;
			mRootView = LayoutInflater.from(getActivity()).inflate( R.layout.fragment_magshow_temp_01, null);
			page = new MagshowPage();
			initView();
			initImageBitmap();
			setViewEvent();
			initDefaultText();
		}else{
			checkActivity = (MagshowCheckActivity) activity;
			initCheckView();
			getPassData();
		}
		return mRootView;
	}

	/**
	 * Reads indexes 0 and 1 only. Index 0 feeds the top image, and index 1 feeds the bottom image
	 * plus the title and description, so title0 and text0 are never shown. An empty URL leaves a
	 * plain "#f5f5f5" background instead of downloading.
	 */
	private void getPassData(){
		Bundle bundle = getArguments();
		for(int i =0 ; i < 2 ; i++){
			String title = bundle.getString("title"+i);
			String imgUrl = bundle.getString("imgUrl"+i);
			String text = bundle.getString("text"+i);
			
			if(i==0){
				if(!TextUtils.isEmpty(imgUrl)){
					mImageDownloader.download(imgUrl, mImgTop, null, getActivity());
				}else{
					mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			}else{
				if(!TextUtils.isEmpty(imgUrl)){
					mImageDownloader.download(imgUrl, mImgBottom, null, getActivity());
				}else{
					mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				mEditTitle.setText(title);
				mEditDesc.setText(text);
			}
		}
	}

	/**
	 * Read-only layout: the text views are disabled and use larger text sizes than edit mode.
	 */
	private void initCheckView() {
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_01_check, null);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_bottom);
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_top);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_01_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_01_desc);
		mEditTitle.setEnabled(false);
		mEditDesc.setEnabled(false);
		// Each image gets half of the screen height left after both outer margins and the text
		// margin. Example: a 1920 px screen with margin 20 and text margin 40 gives (1920 - 40 -
		// 40) / 2 = 920.
		int height = (DeviceUtil.getScreenHeight(checkActivity) - (checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin) * 2) -
						checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft))/2;
		mImgTop.getLayoutParams().height = height;
		mImgBottom.getLayoutParams().height = height;
		mEditTitle.setTextSize(21);
		mEditDesc.setTextSize(14);
		// Toggles the activity's top bar on a tap. A gesture counts as a tap when it has no move
		// events or fewer than 5: three moves toggle, five do not. Returning true consumes every
		// event, so ACTION_UP still reaches this handler.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					moves++;
					move = true;
					break;
				case MotionEvent.ACTION_UP:
					// Both branches toggle the same way; the else-if only widens the tap test to
					// short moves.
					if (!move) {
						if (checkActivity.top_bar.getVisibility() == View.GONE) {
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						} else {
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					} else if (moves < 5) {
						if (checkActivity.top_bar.getVisibility() == View.GONE) {
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						} else {
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					}
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_CANCEL:
					move = false;
					moves = 0;
					break;
				default:
					break;
				}
				return true;
			}

		});
	}
	
	private void initView() {
		mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_01_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_01_desc);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_bottom);
		// The tags "3" and "2" become the saved image file names in saveData, giving "3.jpg" and
		// "2.jpg".
		mImgBottom.setTag("3");
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_top);
		mImgBottomRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_bottom_rotate);
		mImgTopRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_top_rotate);
		mImgTopDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_top_delete);
		mImgBottomDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_01_img_bottom_delete);
		mImgTop.setTag("2");
		mImgTop.requestFocus();
		// Same split as in read-only mode, except the bottom margin is also subtracted, because
		// the edit screen reserves space below the page.
		int height = (DeviceUtil.getScreenHeight(mActivity) - (mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin) * 2) -
						mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_marginbuttom) - 
						mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft))/2;
		mImgTop.getLayoutParams().height = height;
		mImgBottom.getLayoutParams().height = height;
		mEditTitle.setTextSize(15);
		mEditDesc.setTextSize(12);
		mRootView.findViewById(R.id.mag_tmp01).setOnClickListener(this);
	}
	
	/**
	 * Builds page index "1" with template "1" and adds it to the global page list held by
	 * VivaApplication.config. A slot's image file is written only when its bitmap exists and its
	 * path still names an existing file. Its file name is recorded whenever the bitmap exists. The
	 * stroke is switched on just for the capture. The codes "6" and "64" match the codes onClick
	 * passes to hideLocalImage for the title and description.
	 */
	public void saveData() {
		if(page != null){
		page.setIndex("1");
		page.setTemplate("1");
		String bottomImg="",topImg="";
				if (mBit01 != null) {
					if(new File(mArgs.getString("photo_01")).exists()){
					((MagImageView) mImgTop).operateStroke(true);
						MagshowXmlUtil.getInstance().saveMagshowImg(mImgTop.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgTop));
						((MagImageView) mImgTop).operateStroke(false);
					}
					 topImg=mImgTop.getTag().toString()+".jpg";
				}
				if (mBit02 != null) {
					if(new File(mArgs.getString("photo_02")).exists()){
					((MagImageView) mImgBottom).operateStroke(true);
						MagshowXmlUtil.getInstance().saveMagshowImg(mImgBottom.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgBottom));
							((MagImageView) mImgBottom).operateStroke(false);
					}
					bottomImg=mImgBottom.getTag().toString()+".jpg";
				}
			
			bottomPageContent=new MagshowPageContent(new MagTitleContent(), topImg,new MagTextContent());
			topPageContent=new MagshowPageContent(new MagTitleContent("6", mEditTitle.getText().toString()) , bottomImg,new MagTextContent("64", mEditDesc.getText().toString()));
			
				// Clearing first keeps the page at exactly two contents when saveData runs again
				// on the same page object.
				page.getContents().clear();
				page.getContents().add(bottomPageContent);
				page.getContents().add(topPageContent);
				VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		}
	}
	

	/**
	 * Captures the whole page container as the "logo" image. Empty slots get a plain colour during
	 * the capture in place of the default placeholder drawable, and get that drawable back
	 * afterwards. The strokes are switched on only while capturing.
	 */
	public void saveCover() {
		((MagImageView) mImgTop).operateStroke(true);
		((MagImageView) mImgBottom).operateStroke(true);
		if (mBit01 == null) {
			// Clearing the drawable first drops the placeholder resource, so the plain colour
			// alone shows in the capture.
			mImgTop.setBackground(null);
			mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if (mBit02 == null) {
			mImgBottom.setBackground(null);
			mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView) mImgTop).operateStroke(false);
		((MagImageView) mImgBottom).operateStroke(false);
		if (mBit01 == null) {
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if (mBit02 == null) {
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}
	}

	private void setViewEvent() {
		mEditTitle.setOnClickListener(this);
		mEditDesc.setOnClickListener(this);
		// Rotate and delete buttons appear only for the focused slot, and only when it holds a
		// bitmap. Gaining focus also hides the other slot's buttons, closes text input and clears
		// the text highlights. Losing focus hides this slot's buttons.
		mImgTop.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mBit01 == null) {
						mImgTopRotate.setVisibility(View.GONE);
						mImgTopDelete.setVisibility(View.GONE);
					} else {
						mImgTopRotate.setVisibility(View.VISIBLE);
						mImgTopDelete.setVisibility(View.VISIBLE);
					}
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
					mActivity.hideInputZone();
					hideTvBg();
				} else {
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
			}
		});
		mImgBottom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mBit02 == null) {
						mImgBottomRotate.setVisibility(View.GONE);
						mImgBottomDelete.setVisibility(View.GONE);
					} else {
						if (mBit02 != null) {
							mImgBottomRotate.setVisibility(View.VISIBLE);
							mImgBottomDelete.setVisibility(View.VISIBLE);
						}
					}
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
					mActivity.hideInputZone();
					hideTvBg();
				} else {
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
	 * A null argument Bundle returns early, which also skips checkTemplatePhotoState. Bitmaps are
	 * decoded in one-shot global layout callbacks, because the decode size is the view's measured
	 * size, which is zero before layout.
	 */
	private void initImageBitmap() {
		mArgs = getArguments();
		if (mArgs == null) {
			return;
		} else {
			//给图片手势监法方法类赋值  
			mImgTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes the decode run once instead of on every
					// later layout pass.
					mImgTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo_01"), mImgTop.getWidth(), mImgTop.getHeight());
					if (mBit01 != null) {
						mImgTop.setImageBitmap(mBit01);
						// A TouchListener handles gestures only for a slot with a bitmap. An empty
						// slot just takes focus on click, so it can be chosen as the target for a
						// new photo.
						touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, MagshowTemp01.this);
						touchListenerTop.setImageBitmapNull(false);
						mImgTop.setOnTouchListener(touchListenerTop);
					} else {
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

			//给图片手势监法方法类赋值  
			mImgBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mImgBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					mBit02 = BitmapUtil.decodeBitmap(mArgs.getString("photo_02"), mImgBottom.getWidth(), mImgBottom.getHeight());
					if (mBit02 != null) {
						mImgBottom.setImageBitmap(mBit02);
						touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, MagshowTemp01.this);
						touchListenerBottom.setImageBitmapNull(false);
						mImgBottom.setOnTouchListener(touchListenerBottom);
					} else {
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
			// This runs synchronously, before either layout callback. Any path it clears for a
			// missing file is already null when the callbacks decode, so those slots stay empty.
			checkTemplatePhotoState();
		}
	}

	/**
	 * Passes template number 1 and both current paths to MagDoublePicChecker before anything is
	 * cleared. A slot is reset only when its path is non-empty and the file no longer exists; null
	 * or empty paths are left alone.
	 */
	public void checkTemplatePhotoState() {
		MagDoublePicChecker.getInstance().checkIsDoubleLose(1, mActivity, mArgs.getString("photo_01"), mArgs.getString("photo_02"));
		String photo_01 = mArgs.getString("photo_01");
		String photo_02 = mArgs.getString("photo_02");
		if (!TextUtils.isEmpty(photo_01) && !new File(photo_01).exists()) {
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if (!TextUtils.isEmpty(photo_02) && !new File(photo_02).exists()) {
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);

		}
	}

	/**
	 * Styles 2 and 3 get their own default title and description; any other style keeps the text
	 * from the layout.
	 */
	private void initDefaultText() {
		switch (SharedPreferencesUtil.getMagshowTempStyle(mActivity)) {
		case 2: {//美食
			mEditDesc.setText("去重庆吃，去南京吃，去杭州吃，去香港吃，去比利时吃，去意大利吃。最后，还是苗条的我。");
			mEditTitle.setText("旧食光");
		}break;
		
		case 3: {//亲子
			mEditDesc.setText("听妈妈的话 ，别让她受伤。想快快长大 ，才能保护她。");
			mEditTitle.setText("听妈妈的话");
		}break;
		
		}
	}

	/**
	 * Only events for page 1 are handled. Style 2 writes the text into whichever field mType
	 * names. Style 1 with a non-empty path loads the photo into the focused slot, and does nothing
	 * if neither slot has focus or the path equals the slot's current path. A failed decode
	 * empties that slot. Every page 1 event ends with checkTemplatePhotoState.
	 */
	public void updateViewContent(MagContentUpdateEvent event) {
		if (event != null) {
			int pageNum = event.getPageNum();
			int style = event.getStyle();
			if (pageNum == 1) {
				String content = event.getContent();
				String path = event.getPhotoPath();
				if (style == 2) {
					hideTvBg();
					if (mType == EDIT_TITLE_NEED_UPDATE) {
						mEditTitle.setText(content);
					} else if (mType == EDIT_DESC_NEED_UPDATE) {
						mEditDesc.setText(content);
					}
				} else if (style == 1 && !TextUtils.isEmpty(path)) {
					if (mImgTop.hasFocus()) {
						if (!path.equals(mArgs.getString("photo_01"))) {
							// Decodes at the slot's current view size; this relies on layout
							// having finished, as it has by the time a user edit event arrives.
							mBit01 = BitmapUtil.decodeBitmap(path, mImgTop.getWidth(), mImgTop.getHeight());
							if (mBit01 != null) {
								mArgs.putString("photo_01", path);
								mImgTop.setImageBitmap(mBit01);
								// A slot that started empty has no TouchListener yet, so one is
								// created the first time a bitmap lands in it.
								if (touchListenerTop == null) {
									touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
									mImgTop.setOnTouchListener(touchListenerTop);
								}
								touchListenerTop.setImageBitmapNull(false);
								mImgTopRotate.setVisibility(View.VISIBLE);
								mImgTopDelete.setVisibility(View.VISIBLE);
								mImgBottomRotate.setVisibility(View.GONE);
								mImgBottomDelete.setVisibility(View.GONE);
							} else {
								mArgs.putString("photo_01", null);
								mImgTop.setImageBitmap(null);
								if (touchListenerTop != null) touchListenerTop.setImageBitmapNull(true);
								mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
								mImgTopRotate.setVisibility(View.GONE);
								mImgTopDelete.setVisibility(View.GONE);
							}
						}
					} else if (mImgBottom.hasFocus()) {
						if (!path.equals(mArgs.getString("photo_02"))) {
							mBit02 = BitmapUtil.decodeBitmap(path, mImgBottom.getWidth(), mImgBottom.getHeight());
							if (mBit02 != null) {
								mArgs.putString("photo_02", path);
								mImgBottom.setImageBitmap(mBit02);
								if (touchListenerBottom == null) {
									touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, this);
									mImgBottom.setOnTouchListener(touchListenerBottom);
								}
								touchListenerBottom.setImageBitmapNull(false);
								mImgBottomRotate.setVisibility(View.VISIBLE);
								mImgBottomDelete.setVisibility(View.VISIBLE);
								mImgTopRotate.setVisibility(View.GONE);
								mImgTopDelete.setVisibility(View.GONE);
							} else {
								mArgs.putString("photo_02", null);
								mImgBottom.setImageBitmap(null);
								mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
								if (touchListenerBottom != null) {
									touchListenerBottom.setImageBitmapNull(true);
								}
								mImgBottomRotate.setVisibility(View.GONE);
								mImgBottomDelete.setVisibility(View.GONE);
							}
						}
					}
				}

				checkTemplatePhotoState();
			}
		}
	}

	/**
	 * The deleted path is compared with both slots, so a path held by both clears both. Each
	 * cleared slot gets the placeholder, loses its bitmap and path, and has its buttons hidden.
	 */
	public void deletePic(MagContentDelEvent event) {
		if (event != null) {
			String picPath = event.getPicPath();
			if (mArgs != null) {
				if (picPath.equals(mArgs.get("photo_01"))) {
					mImgTop.setImageBitmap(null);
					mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
					mBit01 = null;
					mArgs.putString("photo_01", null);
					if (touchListenerTop != null) touchListenerTop.setImageBitmapNull(true);
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
				if (picPath.equals(mArgs.get("photo_02"))) {
					mImgBottom.setImageBitmap(null);
					mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
					mArgs.putString("photo_02", null);
					mBit02 = null;
					if (touchListenerBottom != null) touchListenerBottom.setImageBitmapNull(true);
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
		case R.id.magshow_temp_01_title: {
			// The tapped field gets the semi-transparent highlight colour and the other goes back
			// to "#f5f5f5". The host receives the same code, 6 or 64, that saveData writes,
			// together with the current text.
			mEditTitle.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
				mActivity.hideLocalImage(6, mEditTitle.getText().toString());
				mType = EDIT_TITLE_NEED_UPDATE;
		}
			break;
		case R.id.magshow_temp_01_desc: {
			mEditDesc.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
				mActivity.hideLocalImage(64, mEditDesc.getText().toString());
				mType = EDIT_DESC_NEED_UPDATE;
		}
			break;

		// Delete clears the bitmap, the Bundle path and the view together, so isOneImage, saveData
		// and the focus listeners all treat the slot as empty.
		case R.id.magshow_temp_01_img_bottom_delete: {
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgBottomRotate.setVisibility(View.GONE);
			mImgBottomDelete.setVisibility(View.GONE);
			mBit02 = null;
			touchListenerBottom.setImageBitmapNull(true);
			mArgs.putString("photo_02", null);
			checkTemplatePhotoState();
		}
			break;
		case R.id.magshow_temp_01_img_bottom_rotate: {
			// Rotates the TouchListener's own matrix about the view centre, so the turn adds to
			// any pan or zoom already in it. Example: two taps leave the matrix turned 180 degrees
			// from where they started.
			Matrix matrix = touchListenerBottom.matrix;
			angleBottom += 90;
			matrix.postRotate(angleBottom, mImgBottom.getWidth() / 2, mImgBottom.getHeight() / 2);
			mImgBottom.setImageMatrix(matrix);
			angleBottom = 0;
		}
			break;
		case R.id.magshow_temp_01_img_top_delete: {
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgTopRotate.setVisibility(View.GONE);
			mImgTopDelete.setVisibility(View.GONE);
			mBit01 = null;
			touchListenerTop.setImageBitmapNull(true);
			mArgs.putString("photo_01", null);
			checkTemplatePhotoState();
		}
			break;
		case R.id.magshow_temp_01_img_top_rotate: {
			Matrix matrix = touchListenerTop.matrix;
			angleTop += 90;
			matrix.postRotate(angleTop, mImgTop.getWidth() / 2, mImgTop.getHeight() / 2);
			mImgTop.setImageMatrix(matrix);
			angleTop = 0;
		}
			break;
		// A tap on the page background clears both text highlights and ends text input.
		case R.id.mag_tmp01:
			hideTvBg();
			mActivity.cancelInput();
			break;
		}
	}

	/**
	 * Resets both text fields to the plain background used when neither is being edited.
	 */
	public void hideTvBg() {
		mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}

	/**
	 * Moves a photo between slots: view1 is the slot the photo leaves, and it is emptied while the
	 * other slot takes the bitmap and the old path. Both paths are read before any change, so the
	 * moved path is the original one. Missing TouchListeners are created for both slots first, so
	 * either can be marked as holding a bitmap.
	 */
	@Override
	public void setLocalTouchListener(View view1, View view2, Bitmap photo) {
		
		String path01 = mArgs.getString("photo_01");
		String path02 = mArgs.getString("photo_02");
		if (touchListenerTop == null) {
			touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
			mImgTop.setOnTouchListener(touchListenerTop);
		}
		if (touchListenerBottom == null) {
			touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, this);
			mImgBottom.setOnTouchListener(touchListenerBottom);
		}
		if (mImgTop == view1) {
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mBit02 = photo;
			mArgs.putString("photo_02", path01);
			touchListenerBottom.setImageBitmapNull(false);
		}
		if (mImgBottom == view1) {
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mBit01 = photo;
			mArgs.putString("photo_01", path02);
			touchListenerTop.setImageBitmapNull(false);
		}
	}

	@Override
	public boolean isOneImage() {
		return mBit01 != null && mBit02 != null;
	}

	@Override
	public void exchangeKeyValue() {
		String path01 = mArgs.getString("photo_01");
		String path02 = mArgs.getString("photo_02");
		mArgs.putString("photo_02", path01);
		mArgs.putString("photo_01", path02);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mImgTop != null)
			mImgTop.requestFocus();
	}
}
