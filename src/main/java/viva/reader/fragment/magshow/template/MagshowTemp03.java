/*
 * Fragment for template three of a magazine page, working in one of two modes chosen by its host
 * activity. In edit mode (inside MagshowMakeActivity) the image path in the "photo" argument is
 * decoded after layout and shown with a TouchListener for dragging and rotating. The title text
 * comes from a stored style preference, and update, delete and button events keep mBit01, the
 * "photo" argument and the template-3 missing-picture flag in step. In view mode, the "imgUrl" and
 * "title" arguments fill the page, and taps toggle the host's top bar.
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
 * 杂志生成页面模板三
 */

public class MagshowTemp03 extends BaseFragment implements View.OnClickListener{
	private View 						mRootView 		= null;
	private MagshowMakeActivity 		mActivity;		// 网络杂志制作页面
	private TextView 					mEditTitle; 	// 带修饰的文字
	private ImageView 					mImg; 			// 图片
	private ImageView 					mImgRotate; 	// 旋转按钮
	private ImageView 					mImgDelete; 	// 删除按钮
	/**
	 * Holds the fragment's own arguments; its "photo" entry is the current image path and is set
	 * to null whenever the image is removed, so saveData, deletePic and updateViewContent all read
	 * the same state.
	 */
	private Bundle 						mArgs 			= null;
	/**
	 * Non-null exactly while a decoded photo is shown; saveData and the focus listener use it to
	 * decide whether an image exists.
	 */
	private Bitmap 						mBit01			= null;	
	private ImageDownloader 			mImageDownloader= null;
	private RelativeLayout 				mPageContentContainer;

	private MagshowPage page;
	private MagshowPageContent pageContent;

	/** i.可能要旋转 * */
	private TouchListener touchListener;
	private int angle;
	private MagshowCheckActivity checkActivity;

	/**
	 * Any host other than MagshowMakeActivity is cast to MagshowCheckActivity, so a different host
	 * type would throw ClassCastException. initView must run before initImageBitmap and
	 * setViewEvent, which use the views it finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageDownloader = ImageDownloader.instance();
		FragmentActivity activity = getActivity();
		if(activity instanceof MagshowMakeActivity){
			mActivity = (MagshowMakeActivity) activity;
			mRootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_magshow_temp_03, null);
			page = new MagshowPage ();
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
	
	private void initCheckView() {
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_03_check, null);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_03_title);
		mEditTitle.setEnabled(false);
		mImg = (ImageView) mRootView.findViewById(R.id.magshow_temp_03_img);
		mEditTitle.setTextSize(16);
		// Counts ACTION_MOVE events per gesture. A tap, or a gesture with fewer than five move
		// events, toggles the top bar, so 3 moves toggles it while 5 leaves it alone. Returning
		// true consumes the whole gesture.
		mRootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					moves ++;
					move = true;
					break;
				case MotionEvent.ACTION_UP:
					if(!move){//没有移动时切换顶栏的显示
						if(checkActivity.top_bar.getVisibility() == View.GONE){
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						}else{
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					}else{
						if(moves < 5){
							if(checkActivity.top_bar.getVisibility() == View.GONE){
								checkActivity.top_bar.setVisibility(View.VISIBLE);
							}else{
								checkActivity.top_bar.setVisibility(View.GONE);
							}
						}
					}
					// Resets the counters so the next gesture starts from zero.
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
	
	/**获取传递过来的数据*/
	private void getPassData() {
		// Expects the bundle built by getInstance(MagshowPage); reading keys from a null bundle
		// would throw.
		Bundle bundle = this.getArguments();
		String title = bundle.getString("title");
		String imgUrl =bundle.getString("imgUrl");
		// The download runs only for a non-empty URL, so a page without an image keeps the
		// layout's default.
		if(!TextUtils.isEmpty(imgUrl)){
			mImageDownloader.download(imgUrl,mImg,null,getActivity());
		}
		mEditTitle.setText(title);
	}
	
	/**
	 * Uses the fourth selected photo (index 3); with fewer than four photos "photo" stays null and
	 * the page later shows the default background.
	 */
	public static MagshowTemp03 getInstance(List<PhotoInfo> photoLists) {
		String path1 = null;
		if(photoLists.size() >= 4){
			path1 = photoLists.get(3).getPath_absolute();
		}
		MagshowTemp03 fl = new MagshowTemp03();
		Bundle args = new Bundle();
		args.putString("photo", path1);
		fl.setArguments(args);
		return fl;
	}
	
	/**
	 * Builds view-mode arguments from the page's first content, which must exist. The title is
	 * read from the text content's getMax only when the title object is non-null; otherwise it
	 * stays null.
	 */
	public static MagshowTemp03 getInstance(MagshowPage page) {
		MagshowTemp03 fl = new MagshowTemp03();
		Bundle args = new Bundle();
		MagshowPageContent pageChild = page.getContents().get(0);
		String imgUrl = pageChild.getImg();
		String title = null;
		if(pageChild.getTitle()!=null)
			title= pageChild.getText().getMax();
		args.putString("imgUrl", imgUrl);
		args.putString("title", title);
		fl.setArguments(args);
		return fl;
	}

	private void initView() {
		mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_03_title);
		mImg = (ImageView) mRootView.findViewById(R.id.magshow_temp_03_img);
		mImgRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_03_img_rotate);
		mImgDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_03_img_delete);
		
		// The tag "4" becomes the file name used by saveData, giving "4.jpg".
		mImg.setTag(4+"");
		// updateViewContent only replaces the photo while the image has focus, so the image asks
		// for focus here.
		mImg.requestFocus();
		mRootView.findViewById(R.id.mag_tmp03).setOnClickListener(this);
		// Width is the screen width minus two side margins and a right margin, and height keeps a
		// 217:324 ratio. For example, w=434 gives h=648, and when xdpi exceeds 170 it becomes
		// (int)(648*0.9)=583.
		int w = DeviceUtil.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2 - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp3_check_margin_right);
		int h = w * 324 / 217;
		int dpi = (int) getResources().getDisplayMetrics().xdpi;
		if(dpi > 170){  
			h = (int) (h*0.9);
		}
		mImg.getLayoutParams().height = h;
		mEditTitle.setTextSize(12);
	}
	
	/**
	 * 保存页面内容
	 */
	public void saveData() {
		// page is only created in edit mode, so this does nothing in view mode.
		if(page != null){
			page.setIndex("2");//页码
			page.setTemplate("3");//模板数字
			// imgPath stays empty when no photo is shown, which marks the content as having no
			// image.
			String imgPath="";;
			if(mBit01 != null){
				// Writes the view's rendered bitmap under its tag name, with the capture wrapped
				// between operateStroke(true) and operateStroke(false).
				if(new File(mArgs.getString("photo")).exists()){
					((MagImageView)mImg).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(mImg.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(mImg));
					((MagImageView)mImg).operateStroke(false);
				}
			}
			if(mBit01 != null){
				imgPath=mImg.getTag().toString()+".jpg";
			}
			// "38" is the same id that onClick passes to hideLocalImage for this title.
			pageContent = new MagshowPageContent(new MagTitleContent(),imgPath,new MagTextContent("38", mEditTitle.getText().toString()));
			
			page.getContents().clear();
			page.getContents().add(pageContent);
			// Each call appends this page object to the global page list.
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		
		}
	}

	
	/**
	 * An empty path or a missing file sets the template-3 missing-picture flag and resets the
	 * image to the default background. An existing file clears the flag.
	 */
	public void checkPicPathIsNull() {
		String photoPath = mArgs.getString("photo");
		if(TextUtils.isEmpty(photoPath)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, true);
			mBit01 = null;
			mArgs.putString("photo", null);
			mImg.setImageBitmap(null);
			mImg.setBackgroundResource(R.drawable.magshow_default_bg);
		}else{
			File file = new File(photoPath);
			if(file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, false);
			}else if(!file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, true);
				mBit01 = null;
				mArgs.putString("photo", null);
				mImg.setImageBitmap(null);
				mImg.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}
	
	/**
	 * Captures the whole content container, both image and title, and saves it under the name
	 * "logo".
	 */
	public void saveCover(){
		/** 保存封面图片 文件名为 logo */
		((MagImageView)mImg).operateStroke(true);
		MagshowXmlUtil.getInstance().saveMagshowImg("logo",MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView)mImg).operateStroke(false);
	}

	/**
	 * Decoding waits for the first global layout so mImg has a non-zero width and height to size
	 * the bitmap. The listener removes itself first so it runs only once.
	 */
	private void initImageBitmap() {
		mArgs = getArguments();
		if (mArgs != null) {
			mImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo"), mImg.getWidth(), mImg.getHeight());
					
					if(mBit01!=null){
						mImg.setImageBitmap(mBit01);
						touchListener = new TouchListener(mActivity, mImg, mImg, null);
						touchListener.setImageBitmapNull(false);
						mImg.setOnTouchListener(touchListener);
						SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, false);
						mImgRotate.setVisibility(View.VISIBLE);
					}else{
						// With no bitmap, a click on the image only requests focus, which makes
						// the image the target of a later photo choice in updateViewContent.
						SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, true);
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
	}
	
	/***更新View的内容*/
	public void updateViewContent(MagContentUpdateEvent magContentUpdateEvent) {
		// Only events for page number 2 apply. Style 2 replaces the title text. Style 1 replaces
		// the photo only when the path is non-empty, the image has focus, and the path differs
		// from the current one.
		if(magContentUpdateEvent != null){
			int updatePageNum = magContentUpdateEvent.getPageNum();
			int updateStyle = magContentUpdateEvent.getStyle();
			if(updatePageNum == 2){
				String content = magContentUpdateEvent.getContent();
				String photoPath = magContentUpdateEvent.getPhotoPath();
				if(updateStyle == 2){
					hideTvBg();
					mEditTitle.setText(content);
				} else if(updateStyle == 1){
					if(!TextUtils.isEmpty(photoPath) && mImg.hasFocus() && !photoPath.equals(mArgs.getString("photo"))){
						mBit01 = BitmapUtil.decodeBitmap(photoPath, mImg.getWidth(), mImg.getHeight());
						if(mBit01!=null){
							mArgs.putString("photo",photoPath);
							mImg.setImageBitmap(mBit01);
							// The listener is created here when the first decode failed and no
							// listener was attached.
							if(touchListener == null){
								touchListener = new TouchListener(mActivity, mImg, mImg, null);
								mImg.setOnTouchListener(touchListener);
							}
							touchListener.setImageBitmapNull(false);
							SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, false);
							mImgRotate.setVisibility(View.VISIBLE);
							mImgDelete.setVisibility(View.VISIBLE);
						}else{
							// If the new path fails to decode, the photo state is cleared as if it
							// had been deleted.
							mArgs.putString("photo",null);
							mImg.setImageBitmap(null);
							if(touchListener!=null)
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
	
	/***删除PagePicPath的图片*/
	public void deletePic(MagContentDelEvent magContentDelEvent) {
		if(magContentDelEvent != null){
			String picPath = magContentDelEvent.getPicPath();
			// The image is cleared only when the deleted path matches the photo currently shown.
			if(mArgs != null && picPath.equals(mArgs.get("photo"))){
				mImg.setImageBitmap(null);
				mImg.setBackgroundResource(R.drawable.magshow_default_bg);
				mBit01 = null;
				mArgs.putString("photo",null);
				if(touchListener!=null)
					touchListener.setImageBitmapNull(true);
				mImgRotate.setVisibility(View.GONE);
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, true);
				mImgDelete.setVisibility(View.GONE);
			}
		}
	}

	private void setViewEvent() {
		mEditTitle.setOnClickListener(this);
		mImgRotate.setOnClickListener(this);
		mImgDelete.setOnClickListener(this);
		// Rotate and delete appear only while the image has focus and a bitmap exists. Gaining
		// focus also hides the input area and the title highlight.
		mImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){ 
					if(mBit01!=null){
						mImgRotate.setVisibility(View.VISIBLE);
						mImgDelete.setVisibility(View.VISIBLE);
					}else{
						mImgRotate.setVisibility(View.GONE);
						mImgDelete.setVisibility(View.GONE);
					}
					mActivity.hideInputZone();	// 隐藏输入栏区域
					hideTvBg();
				}else{
					mImgRotate.setVisibility(View.GONE);
					mImgDelete.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initDefaultText(){
		// Styles 1 to 4 choose a default caption; any other value leaves the layout's text
		// unchanged.
		int magshowTempStyle = SharedPreferencesUtil.getMagshowTempStyle(mActivity);
		switch (magshowTempStyle) {
		case 1:
			mEditTitle.setText("久违的赶车，这样累死人不偿命的奔波，其实也蛮刺激。");
			break;
		case 2:
			mEditTitle.setText("吃甜点时，总希望时间静止。因为，也许，下一秒，就 胖了。");
			break;
		case 3:
			mEditTitle.setText("月儿弯弯，像只小船，摇呀摇呀，越摇越圆。");
			break;
		case 4:
			mEditTitle.setText("行走在冬夜的冷风中， 飘散的 ，踩碎的， 都是梦。");
			break;
		}
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Gesture state for the view-mode touch listener in initCheckView.
	 */
	Boolean move = false;
	int moves = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mag_tmp03:
			hideTvBg();
			mActivity.cancelInput();
			break;
			/** i.点击进行输入操作 * */
		case R.id.magshow_temp_03_title:
			mActivity.hideLocalImage(38, mEditTitle.getText().toString());
			// Highlights the title in translucent red while it is being edited; hideTvBg restores
			// the plain background.
			mEditTitle.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			break;
		case R.id.magshow_temp_03_img_rotate:
			// Rotates the TouchListener's own matrix, so the turn builds on the user's drag and
			// zoom. angle is reset to 0 afterwards, so each click adds exactly 90 degrees about
			// the view centre. The rotate button is only visible once a bitmap and its listener
			// exist.
			Matrix matrix = touchListener.matrix;
			angle += 90;
			matrix.postRotate(angle,mImg.getWidth()/2, mImg.getHeight()/2);
			mImg.setImageMatrix(matrix);
			angle = 0;
			break;
		// Clears the bitmap, the "photo" path and the listener's image state together, and sets
		// the missing-picture flag so other code sees the page as having no image.
		case R.id.magshow_temp_03_img_delete:
			mImg.setImageBitmap(null);
			mImg.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgDelete.setVisibility(View.GONE);
			mImgRotate.setVisibility(View.GONE);
			mBit01 = null;
			touchListener.setImageBitmapNull(true);
			mArgs.putString("photo",null);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,3, true);
			break;
		default:
			break;
		}
	}
	
	/**隐藏TextView的背景色*/
	public void hideTvBg() {
		// Resets the title to the background used when it is not being edited.
		mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
}
