/*
 * Fragment for a two-photo magazine page with a title and a description, run either in an editing
 * host or a read-only viewing host. In edit mode the photo paths arrive in the arguments bundle
 * under photo_01 and photo_02 and are decoded once the image views are laid out. Update, delete,
 * rotate and drag callbacks then change them, with mArgs and the bitmaps mBit01/mBit02 as the
 * shared state every handler reads and rewrites. checkTemplatePhotoState runs after each change to
 * drop paths whose files are gone, and saveData and saveCover turn the views into saved images and
 * a MagshowPage added to the global magazine content. In view mode getPassData fills the check
 * layout from per-index keys written by the page-based factory.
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

/**
 * 模板5
 *
 */
public class MagshowTemp05 extends BaseFragment implements View.OnClickListener,TouchListener.LocalTouchListener{
	private View mRootView = null;
	/**
	 * In edit mode this is the fragment's own arguments bundle, mutated in place; it holds the
	 * current top path under photo_01 and bottom path under photo_02, and a null value means the
	 * slot is empty.
	 */
	private Bundle mArgs;
	/**
	 * Decoded top bitmap; null means the top slot has no image, which the focus listener,
	 * saveData, saveCover and isOneImage all test.
	 */
	private Bitmap mBit01;
	private ImageView mImgTop;
	private ImageView mImgBottom;
	private MagshowMakeActivity mActivity;
	private ImageView mImgTopRotate;
	private ImageView mImgBottomRotate;
	/**
	 * Value stored in mType after the title is tapped; mType starts at 0, so text updates are
	 * ignored until the title or description has been tapped once.
	 */
	private static int EDIT_TITLE_NEED_UPDATE = 1;
	private static int EDIT_DESC_NEED_UPDATE = 2;
	private TextView mEditTitle;
	private TextView mEditDesc;
	private ImageDownloader mImageDownloader;
	private MagshowCheckActivity checkActivity;
	private int mType;
	/**
	 * Decoded bottom bitmap; null means the bottom slot is empty.
	 */
	private Bitmap mBit02;
	/**
	 * Created lazily, either after a successful decode or when a photo or drag first lands in the
	 * slot, so it can still be null while the slot is empty.
	 */
	private TouchListener touchListenerTop;
	private TouchListener touchListenerBottom;
	private ImageView mImgTopDelete;
	private ImageView mImgBottomDelete;
	private RelativeLayout mPageContentContainer;
	/**
	 * Built only in edit mode; stays null in view mode, which makes saveData do nothing there.
	 */
	private MagshowPage page;
	private MagshowPageContent topPageContent;
	private MagshowPageContent bottomPageContent;
	/**
	 * Always 0 between clicks: the rotate handler adds 90, applies it and resets it.
	 */
	private int angleTop;
	private int angleBottom;
	/**
	 * Takes the fifth and sixth photos of the picked list (positions 4 and 5) for this page's two
	 * slots; with 5 photos the bottom path is null, with fewer than 5 both are null.
	 */
	public static MagshowTemp05 getInstance(List<PhotoInfo> plist){
		String photo_05 = null;
		int size = plist.size();

		if(size>=5){
			photo_05 = plist.get(4).getPath_absolute();
		}
		String photo_06 = null;
		if(size>=6){
			photo_06 = plist.get(5).getPath_absolute();
		}
		MagshowTemp05 mag05 = new MagshowTemp05();
		Bundle mArgs = new Bundle();
		mArgs.putString("photo_01", photo_05);
		mArgs.putString("photo_02", photo_06);
		mag05.setArguments(mArgs);
		return mag05;
	}
	
	/**
	 * Flattens each page content into keys suffixed with its index, e.g. contents 0 and 1 give
	 * imgUrl0/title0/text0 and imgUrl1/title1/text1; a missing title or text object is stored as
	 * null.
	 */
	public static MagshowTemp05 getInstance(MagshowPage page){
		MagshowTemp05 temp = new MagshowTemp05();
		Bundle bundle = new Bundle();
		List<MagshowPageContent> contents = page.getContents();
		for (int i = 0; i < contents.size(); i++) {
			MagshowPageContent pageContent = contents.get(i);
			String imgUrl = pageContent.getImg();
			MagTitleContent titleContent = pageContent.getTitle();
			String title = null;
			if(titleContent!=null){
				title = pageContent.getTitle().getTitle();
			}
			MagTextContent contentText = pageContent.getText();
			String text = null;
			if(contentText!=null){
				text = pageContent.getText().getMax();
			}
			bundle.putString("imgUrl"+i, imgUrl);
			bundle.putString("title"+i, title);
			bundle.putString("text"+i, text);
		}
		temp.setArguments(bundle);
		return temp;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageDownloader = ImageDownloader.instance();
		// The host type picks the mode: the make activity gets the editable layout, and any other
		// host is cast to the check activity for the read-only layout.
		FragmentActivity ab = getActivity();
		if(ab instanceof MagshowMakeActivity){
			mActivity = (MagshowMakeActivity) ab;
			mRootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_magshow_temp_05, null);
			// initView must run before initImageBitmap and setViewEvent because both use the views
			// it looks up; initDefaultText runs last and overwrites the layout's text.
			page = new MagshowPage();
			initView();
			initImageBitmap();
			setViewEvent();
			initDefaultText();
		}else{
			checkActivity = (MagshowCheckActivity) ab;
			initCheckView();
			getPassData();
		}
		return mRootView;
	}
	
	/**
	 * Reads only indices 0 and 1; keys for missing contents return null, so an absent image URL
	 * falls through to the plain fill, and the title and text of index 1 are never shown.
	 */
	private void getPassData(){
		Bundle bundle = getArguments();
		for (int i = 0; i < 2; i++) {
			String title = bundle.getString("title"+i);
			String imgUrl = bundle.getString("imgUrl"+i);
			String text = bundle.getString("text"+i);
			if(i == 0){
				if(!TextUtils.isEmpty(imgUrl)){
					mImageDownloader.download(imgUrl, mImgTop, null,getActivity());
				}else{
					mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				mEditTitle.setText(title);
				mEditDesc.setText(text);
			}else{
				if (!TextUtils.isEmpty(imgUrl)) {
					mImageDownloader.download(imgUrl, mImgBottom, null,getActivity());
				} else {
					mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			}
		}
	}
	
	
	/**
	 * Per-gesture state for the view-mode tap detector: whether any move event arrived and how
	 * many.
	 */
	Boolean move = false;
	int moves = 0;
	//初始化View(查看版)
	private void initCheckView(){
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_05_check, null);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_05_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_05_desc);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_bottom);
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_top);
		mEditDesc.setEnabled(false);
		mEditTitle.setEnabled(false);
		mEditTitle.setTextSize(21);
		mEditDesc.setTextSize(16);


		// A gesture toggles the host's top bar when it had no move events or fewer than 5; e.g.
		// down, 3 moves, up toggles it, while 7 moves do not. Returning true keeps the later
		// events of the gesture coming to this listener.
		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						move = false;
						moves = 0;
						break;
					case MotionEvent.ACTION_UP:
						if(!move){
							if(checkActivity.top_bar.getVisibility()== View.GONE){
								checkActivity.top_bar.setVisibility(View.VISIBLE);
							}else{
								checkActivity.top_bar.setVisibility(View.GONE);
							}
						}
						else if(moves<5){
							if(checkActivity.top_bar.getVisibility()== View.GONE){
								checkActivity.top_bar.setVisibility(View.VISIBLE);
							}else{
								checkActivity.top_bar.setVisibility(View.GONE);
							}
						}
						move = false;
						moves = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						moves++;
						move = true;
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
	
	
	private void initView() {
		mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_05_title);
		mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_05_desc);
		mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_bottom);
		mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_top);
		mImgBottomRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_bottom_rotate);
		mImgTopRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_top_rotate);
		// Both images share one height: the usable width (screen width minus a margin on each
		// side) scaled by 140/240, then by 0.9 on screens above 170 dpi. E.g. 1080 px with a 30 px
		// margin gives 1020, 1020*140/240 = 595, and 0.9 of that truncates to 535.
		int screenWidth = DeviceUtil.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;
		int realHeight;
		if(((int)this.getResources().getDisplayMetrics().xdpi)> 170){
			realHeight = (int) ((screenWidth*140/240)*0.9);
		}else{
			realHeight = screenWidth*140/240;
		}
		
		mImgTop.getLayoutParams().height = realHeight;
		mImgBottom.getLayoutParams().height = realHeight;
		mEditTitle.setTextSize(15);
		mEditDesc.setTextSize(12);
		mImgTopDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_top_delete);
		mImgBottomDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_05_img_bottom_delete);
		// The tags become the file name stems when the images are saved, so the top image is
		// written under "5" and recorded as "5.jpg".
		mImgTop.setTag("5");
		mImgBottom.setTag("6");

		// This runs before setViewEvent attaches the focus listeners, so it shows no controls by
		// itself; onResume requests focus again later.
		mImgTop.requestFocus();

		mRootView.findViewById(R.id.mag_tmp05).setOnClickListener(this);
	}
	
	

	/**
	 * Writes this page into the global magazine content. A slot is recorded as tag + ".jpg"
	 * whenever its bitmap is set, but the image is only captured again when its source file still
	 * exists. The page's contents are cleared before adding top and bottom so they are not
	 * duplicated, yet each call appends the page object to the global page list.
	 */
	public void saveData(){
		if(page!=null){
			page.setIndex("3");
			page.setTemplate("5");
			String photo_01 = "";
			String photo_02 = "";
			if(mBit01 != null){
				File img = new File(mArgs.getString("photo_01"));
				// The view's stroke mode is switched on for the capture and back off right after,
				// so the saved bitmap is taken in the stroke-on state.
				if(img.exists()){
					((MagImageView)mImgTop).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(mImgTop.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgTop));
					((MagImageView)mImgTop).operateStroke(false);
				}
				photo_01 = mImgTop.getTag().toString()+".jpg";
			}
			if(mBit02 != null){
				File img = new File(mArgs.getString("photo_02"));
				if(img.exists()){
					((MagImageView)mImgBottom).operateStroke(true);
		    		MagshowXmlUtil.getInstance().saveMagshowImg(mImgBottom.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgBottom));
		    		((MagImageView)mImgBottom).operateStroke(false);
		    	}
				photo_02 = mImgBottom.getTag().toString()+".jpg";
			}
			MagTitleContent topTitle = new MagTitleContent("12",mEditTitle.getText().toString());
			MagTextContent topText = new MagTextContent("34",mEditDesc.getText().toString());
			topPageContent = new MagshowPageContent(topTitle , photo_01, topText);
			
			// The bottom slot carries only a photo; its title and text objects are built with no
			// arguments.
			MagTitleContent bottomTitle = new MagTitleContent();
			MagTextContent bottomText = new MagTextContent();
			bottomPageContent = new MagshowPageContent(bottomTitle , photo_02, bottomText);
			
			page.getContents().clear();
			page.getContents().add(topPageContent);
			page.getContents().add(bottomPageContent);
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		}
	}

	/**
	 * Captures the whole content container as the "logo" image. Empty slots get a flat fill
	 * instead of the default drawable for the capture, and afterwards the default drawable is put
	 * back; clearing the background first removes that drawable before the fill is applied.
	 */
	public void saveCover() {
		((MagImageView)mImgTop).operateStroke(true);
		((MagImageView)mImgBottom).operateStroke(true);
		if(mBit01 == null){
			mImgTop.setBackground(null);
			mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if(mBit02 == null){
			mImgBottom.setBackground(null);
			mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));

		}
		MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView)mImgTop).operateStroke(false);
		((MagImageView)mImgBottom).operateStroke(false);
		if(mBit01 == null){
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if(mBit02 == null){
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}

	}
	
	private void setViewEvent(){
		mEditTitle.setOnClickListener(this);
		mEditDesc.setOnClickListener(this);
		// On focus, the slot's rotate and delete buttons appear only if it has a bitmap, the other
		// slot's buttons are hidden, the input zone is closed and the text highlights are cleared;
		// losing focus hides the slot's own buttons.
		mImgTop.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(null == mBit01){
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
		mImgBottom.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(null == mBit02){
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
	
	
	
	private void initImageBitmap() {
		mArgs = getArguments();
		
        // With no arguments nothing is decoded and both slots keep their layout defaults.
        if(mArgs!=null){
			
			// Decoding waits for the first layout because the view's width and height, used as the
			// decode target size, are 0 before it; removing the listener first makes the decode
			// happen only once.
			mImgTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					mImgTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo_01"),  mImgTop.getWidth(),  mImgTop.getHeight());
					if (mBit01 != null) {
						mImgTop.setImageBitmap(mBit01);
						// The touch listener gets the other image view and this fragment, so a
						// drag can reach setLocalTouchListener and exchangeKeyValue.
						touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom,
								MagshowTemp05.this);
						touchListenerTop.setImageBitmapNull(false);
						mImgTop.setOnTouchListener(touchListenerTop);
					} else {
						// With no bitmap there is no touch listener, so a click just takes focus
						// and the focus listener updates the buttons.
						mImgTop.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								v.requestFocus();
							}
							
						});
						mImgTopDelete.setVisibility(View.GONE);
					}
				}
				
			});
			
			mImgBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					mImgBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit02 = BitmapUtil.decodeBitmap(mArgs.getString("photo_02"),  mImgBottom.getWidth(),  mImgBottom.getHeight());
					if (mBit02 != null) {
						mImgBottom.setImageBitmap(mBit02);
						touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop,
								MagshowTemp05.this);
						touchListenerBottom.setImageBitmapNull(false);
						mImgBottom.setOnTouchListener(touchListenerBottom);
					} else {
						mImgBottom.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								v.requestFocus();
							}
							
						});
						mImgBottomDelete.setVisibility(View.GONE);
					}
				}
				
			});
			// This runs right away, before either layout callback, so a path whose file is missing
			// is cleared before the callbacks read it.
			checkTemplatePhotoState();
        }
	}
	
	
	private void initDefaultText(){
		// Styles 1 and 3 replace the title and description with preset text; style 2 and any other
		// value keep the layout's text.
		int magshowTempStyle = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		switch (magshowTempStyle) {
		case 1:
			mEditTitle.setText("现世安稳 岁月静好");
			mEditDesc.setText("后海有树的院子， " +"夏代有工的玉， " +"此时此刻的云， " +"二十来岁的你。");
			break;
		case 2:
			break;
		case 3:
			mEditTitle.setText("睡吧 睡吧");
			mEditDesc.setText("我亲爱的宝贝，妈妈的双手轻轻摇着你，摇篮摇你， " +"快快安睡。");
			break;
		}
	}
	
	/**
	 * Only events for page number 3, the index saveData writes, are handled. Style 2 sends text to
	 * whichever field was tapped last (see mType); style 1 sends a photo to the image view that
	 * currently has focus, and nothing happens if neither image is focused.
	 */
	public void updateViewContent(MagContentUpdateEvent event) {
		if (null != event) {
			int pageNum = event.getPageNum();
			int style = event.getStyle();
			if(pageNum == 3){
				String content = event.getContent();
				String photoPath = event.getPhotoPath();
				if (style == 2) {
					hideTvBg();
					if (mType == EDIT_TITLE_NEED_UPDATE) {
						mEditTitle.setText(content);
					} else if (mType == EDIT_DESC_NEED_UPDATE) {
						mEditDesc.setText(content);
					}
				} else if (style == 1) {
					if(!TextUtils.isEmpty(photoPath)){
							if(mImgTop.hasFocus()){
							// Picking the path already in the slot is skipped, so the slot is not
							// decoded again.
							if(!photoPath.equals(mArgs.getString("photo_01"))){
								mBit01 = BitmapUtil.decodeBitmap(photoPath,  mImgTop.getWidth(),  mImgTop.getHeight());
								if (mBit01 != null) {
									mArgs.putString("photo_01", photoPath);
									mImgTop.setImageBitmap(mBit01);
									// The listener is created once per slot and reused for later
									// photos.
									if(touchListenerTop == null){
										touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
										mImgTop.setOnTouchListener(touchListenerTop);
									}
									touchListenerTop.setImageBitmapNull(false);
									mImgTopRotate.setVisibility(View.VISIBLE);
									mImgTopDelete.setVisibility(View.VISIBLE);
									mImgBottomRotate.setVisibility(View.GONE);
									mImgBottomDelete.setVisibility(View.GONE);
								} else {
									// A failed decode leaves mBit01 null from the assignment
									// above, and the slot is reset to empty.
									mArgs.putString("photo_01", null);
									mImgTop.setImageBitmap(null);
									if(touchListenerTop != null){
										touchListenerTop.setImageBitmapNull(true);
									}
									mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
									mImgTopRotate.setVisibility(View.GONE);
									mImgTopDelete.setVisibility(View.GONE);
								}
							}
						}else if(mImgBottom.hasFocus()){
							if(!photoPath.equals(mArgs.getString("photo_02"))){
								mBit02 = BitmapUtil.decodeBitmap(photoPath,  mImgBottom.getWidth(),  mImgBottom.getHeight());
								if(mBit02 !=null){
									mArgs.putString("photo_02", photoPath);
									mImgBottom.setImageBitmap(mBit02);
									if(touchListenerBottom == null){
										touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, this);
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
									if(touchListenerBottom!=null){
										touchListenerBottom.setImageBitmapNull(true);
									}
									mImgBottomRotate.setVisibility(View.GONE);
									mImgBottomDelete.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				// Runs for every page-3 event, text updates included.
				checkTemplatePhotoState();
			}
		} 
	}

	/**
	 * Each slot whose stored path equals the deleted path is emptied, so a path held by both slots
	 * clears both.
	 */
	public void deletePic(MagContentDelEvent event) {
		if (null != event) {
			String picPath = event.getPicPath();
			if (null != mArgs) {
				if (picPath.equals(mArgs.get("photo_01"))) {
					mImgTop.setImageBitmap(null);
					mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
					mBit01 = null;
					mArgs.putString("photo_01", null);
					if (touchListenerTop != null) {
						touchListenerTop.setImageBitmapNull(true);
					}
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
				if (picPath.equals(mArgs.get("photo_02"))) {
					mImgBottom.setImageBitmap(null);
					mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
					mArgs.putString("photo_02", null);
					mBit02 = null;
					if (touchListenerBottom != null) {
						touchListenerBottom.setImageBitmapNull(true);
					}
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
				}
			}
			checkTemplatePhotoState();
		}
		
	}
	
	
	/**
	 * Reports template 5 and both paths to the shared double-photo checker, using the paths as
	 * they stand before the cleanup below. A non-empty path whose file no longer exists is then
	 * cleared with its bitmap and shown as empty; null or empty paths are left alone.
	 */
	public void checkTemplatePhotoState(){
		MagDoublePicChecker.getInstance().checkIsDoubleLose(5, mActivity, mArgs.getString("photo_01"), mArgs.getString("photo_02"));
		String photo_01 = mArgs.getString("photo_01");
		String photo_02 = mArgs.getString("photo_02");
		if(!TextUtils.isEmpty(photo_01) && (!new File(photo_01).exists())){
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if(!TextUtils.isEmpty(photo_02) && (!new File(photo_02).exists())){
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_temp_05_title:
			mEditTitle.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
			// The number and the field's current text go to the host; mType then routes the next
			// text update back to this field.
			mActivity.hideLocalImage(12,mEditTitle.getText().toString());
			mType = EDIT_TITLE_NEED_UPDATE;
			break;
		case R.id.magshow_temp_05_desc:
			mEditDesc.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(34,mEditDesc.getText().toString());
			mType = EDIT_DESC_NEED_UPDATE;
			break;
		case R.id.magshow_temp_05_img_top_rotate:
			// postRotate changes the listener's own matrix, so the turns build up: angleTop is 90
			// on every tap, and two taps leave the image rotated 180 degrees about the view's
			// center.
			Matrix matrixTop = touchListenerTop.matrix;
			angleTop+=90;
			matrixTop.postRotate(angleTop, mImgTop.getWidth()/2, mImgTop.getHeight()/2);
			mImgTop.setImageMatrix(matrixTop);
			angleTop = 0;
			break;
		case R.id.magshow_temp_05_img_top_delete:
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgTopRotate.setVisibility(View.GONE);
			mImgTopDelete.setVisibility(View.GONE);
			mBit01 = null;
			// Marking the listener empty keeps it from acting on a cleared image; this button is
			// only shown when the slot has a bitmap, which is when the listener exists.
			touchListenerTop.setImageBitmapNull(true);
			mArgs.putString("photo_01", null);
			checkTemplatePhotoState();
			break;
		case R.id.magshow_temp_05_img_bottom_rotate:
			Matrix matrixBottom = touchListenerBottom.matrix;
			angleBottom +=90;
			matrixBottom.postRotate(angleBottom, mImgBottom.getWidth()/2, mImgBottom.getHeight()/2);
			mImgBottom.setImageMatrix(matrixBottom);
			angleBottom = 0;
			break;
		case R.id.magshow_temp_05_img_bottom_delete:
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgBottomRotate.setVisibility(View.GONE);
			mImgBottomDelete.setVisibility(View.GONE);
			mBit02 = null;
			touchListenerBottom.setImageBitmapNull(true);
			mArgs.putString("photo_02", null);
			checkTemplatePhotoState();
			break;
			// A tap on the page background ends text editing: highlights are cleared and the host
			// cancels input.
			case R.id.mag_tmp05:
				hideTvBg();
				mActivity.cancelInput();
				break;
		default:

			break;
		}
	}
	
	/**
	 * Resets both text fields to the unhighlighted fill used in place of the tap highlight.
	 */
	public void hideTvBg(){
		mEditDesc.setBackgroundColor(Color.parseColor("#f5f5f5"));
		mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}

	@Override
	public void setLocalTouchListener(View one, View two, Bitmap bit) {
		String photo_01 = mArgs.getString("photo_01");
		String photo_02 = mArgs.getString("photo_02");
		if(touchListenerTop == null){
			touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
			mImgTop.setOnTouchListener(touchListenerTop);
		}
		
		if(touchListenerBottom == null){
			touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, this);
			mImgBottom.setOnTouchListener(touchListenerBottom);
		}
		if(mImgTop == one){
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mBit02 = bit;
			mArgs.putString("photo_02", photo_01);
			touchListenerBottom.setImageBitmapNull(false);
		}
		
		if(mImgBottom == one){
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mBit01 = bit;
			mArgs.putString("photo_01", photo_02);
			touchListenerTop.setImageBitmapNull(false);
		}
	}

	@Override
	public boolean isOneImage() {
		// True only when both slots hold a bitmap.
		return mBit01 != null && mBit02 != null;
	}

	@Override
	public void exchangeKeyValue() {
		String photo_01 = mArgs.getString("photo_01");
		String photo_02 = mArgs.getString("photo_02");
		mArgs.putString("photo_02", photo_01);
		mArgs.putString("photo_01", photo_02);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mImgTop is still null if the view has not been created yet; otherwise giving it focus
		// makes the focus listener show the top slot's buttons when it has an image.
		if(mImgTop != null){
			mImgTop.requestFocus();
		}
	}
}
