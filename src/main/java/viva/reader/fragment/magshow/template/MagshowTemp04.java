/*
 * Drives one editable magazine page template with a square top photo, a lower photo, a title and a
 * description, plus a read-only view of the same page. Under MagshowMakeActivity the photos are
 * decoded from paths in the arguments after layout, focus decides which photo the rotate and
 * delete buttons and incoming photo events act on, and text taps hand editing to the activity and
 * receive results through updateViewContent. saveData then turns the current state into a
 * MagshowPage appended to the global magazine config. Under any other activity the page loads
 * image URLs and text from the arguments and a tap toggles the activity's top bar. The arguments
 * Bundle held in mArgs is the shared record of the current photo paths under "photo_01" and
 * "photo_02", while mBit01 and mBit02 record whether each slot shows a bitmap.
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

public class MagshowTemp04 extends BaseFragment implements View.OnClickListener,TouchListener.LocalTouchListener{
	/**
	 * Values stored in mType by onClick so that updateViewContent knows whether the next text
	 * result belongs to the title or to the description.
	 */
	private static int EDIT_TITLE_NEED_UPDATE = 1;
	private static int EDIT_DESC_NEED_UPDATE = 2;

	private int mType;
	private View mRootView = null;
	private ImageView mImgBottomRotate;
	private ImageView mImgTopRotate;
	private ImageView mImgTopDelete;
	private ImageView mImgBottomDelete;
	private MagshowMakeActivity mActivity;
	private TextView mEditTitle;
	private TextView mEditDesc;
	private ImageView mImgTop;
	private ImageView mImgBottom;
	/**
	 * Decoded bitmaps of the top and bottom slots; null means the slot is empty, which the focus
	 * listeners, saveData, saveCover and isOneImage all test.
	 */
	private Bitmap mBit01;
	private Bitmap mBit02;
	/**
	 * The fragment's own arguments Bundle, rewritten in place whenever a photo is replaced,
	 * deleted, moved between slots or found missing on disk.
	 */
	private Bundle mArgs;
	private RelativeLayout positionMaker;
    /**
     * Created only once a slot gets a bitmap or a drag between slots happens; the rotate and
     * delete click handlers read and call them directly.
     */
    private TouchListener touchListenerTop;
    private TouchListener touchListenerBottom;
    private MagshowPage page;
    private MagshowPageContent topPageContent;
    private MagshowPageContent bottomPageContent;
    private RelativeLayout mPageContentContainer;
    //旋转角度
    private int angleTop;
    /**
     * Set to 90 just before each rotation and reset to 0 right after, so each rotate click adds a
     * single quarter turn.
     */
    private int angleBottom;
    
    private ImageDownloader mImageDownloader;
    
	private MagshowCheckActivity checkActivity;

	/**
	 * Tap detection state for the read-only view: a gesture counts as a tap if it had no move
	 * events or fewer than five.
	 */
	Boolean move = false;
	int moves = 0;

    /**
     * Takes the fifth and sixth photos (indices 4 and 5) of the shared photo list as this
     * template's two slots. With five photos, photo_01 gets index 4 and photo_02 is stored as
     * null, which later decodes to an empty slot.
     */
    public static MagshowTemp04 getInstance(List<PhotoInfo> photoData) {
    	int size = photoData.size();
    	String path01 = null,path02 = null;
    	if (size >= 5) {
    		path01= photoData.get(4).getPath_absolute();
    	}
    	if (size >= 6) {
    		path02= photoData.get(5).getPath_absolute();
    	}
        MagshowTemp04 fragment = new MagshowTemp04();
        Bundle args = new Bundle();
        args.putString("photo_01", path01);
        args.putString("photo_02", path02);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Flattens each page content into numbered keys imgUrl0, title0, text0, imgUrl1 and so on,
     * storing the text's max value; getPassData reads only indices 0 and 1.
     */
    public static MagshowTemp04 getInstance(MagshowPage page) {
    	MagshowTemp04 fragment = new MagshowTemp04();
    	Bundle args = new Bundle();
    	List<MagshowPageContent> contents = page.getContents();
    	for (int i = 0; i < contents.size(); i++) {
    		MagshowPageContent cont = contents.get(i);
    		String imgUrl = cont.getImg();
    		MagTitleContent title = cont.getTitle();
    		String titleStr = null;
    		if(title != null){
    			titleStr = cont.getTitle().getTitle();
    		}
    		String textStr = null;
    		if(cont.getText() != null){
    			textStr = cont.getText().getMax();
    		}
    		args.putString("imgUrl" + i, imgUrl);
			args.putString("title" + i, titleStr);
			args.putString("text" + i, textStr);
    	}
    	fragment.setArguments(args);
    	return fragment;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
    	// The activity type picks the mode, and any activity that is not MagshowMakeActivity is
    	// cast to MagshowCheckActivity. In edit mode initView must run first because the later
    	// steps use the views it finds.
    	mImageDownloader = ImageDownloader.instance();
        FragmentActivity activity = getActivity();
        if (activity instanceof MagshowMakeActivity) {
        	mActivity = (MagshowMakeActivity) activity;
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_04, null);
            page = new MagshowPage();
            initView();
            initImageBitmap();
            setViewEvent();
            initDefaultText();
		}else {
			checkActivity = (MagshowCheckActivity) activity;
			initCheckView();
			getPassData();
		}
        return mRootView;
    }

	/**
	 * Index 0 fills the top image, title and description; index 1 fills only the bottom image. An
	 * empty or missing URL leaves a flat light gray background instead of a download.
	 */
	private void getPassData() {
		Bundle args = getArguments();
		 for (int i = 0; i < 2; i++) {
			String title = args.getString("title" + i);
			String img = args.getString("imgUrl" + i);
			String text = args.getString("text" + i);
			if(i == 0){
				if (!TextUtils.isEmpty(img)) {
					mImageDownloader.download(img, mImgTop, null, getActivity());
				}else{
					mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				mEditTitle.setText(title);
				mEditDesc.setText(text);
			}else{
				if (!TextUtils.isEmpty(img)) {
					mImageDownloader.download(img, mImgBottom, null, getActivity());
				}else{
					mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			}
		}
	}

	/**
	 * Inflates the read-only layout, disables the text views and gives them larger text sizes than
	 * edit mode. The root touch listener consumes every event by returning true.
	 */
	private void initCheckView() {
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_04_check, null);
		mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_04_title);
        mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_04_desc);
        mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_top);
        mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_bottom);
        mEditDesc.setEnabled(false);
        mEditTitle.setEnabled(false);
        mEditTitle.setTextSize(21);
        mEditDesc.setTextSize(16);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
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
					if (!move) {
						if (checkActivity.top_bar.getVisibility() == View.GONE) {
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						}else{
							checkActivity.top_bar.setVisibility(View.GONE);
						}
					}else{
						// Example: DOWN, three MOVE events, UP gives moves = 3, so the bar
						// toggles; with five or more moves the gesture is treated as a scroll and
						// nothing changes.
						if (moves < 5) {
							if (checkActivity.top_bar.getVisibility() == View.GONE) {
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

				default:
					break;
				}
				return true;
			}
		});
	}
    /**
     * Caches the edit-mode views and sizes the images from the screen width.
     */
    private void initView() {
    	mPageContentContainer = (RelativeLayout) mRootView.findViewById(R.id.magshow_page_content_container);
        mEditTitle = (TextView) mRootView.findViewById(R.id.magshow_temp_04_title);
        mEditDesc = (TextView) mRootView.findViewById(R.id.magshow_temp_04_desc);
        mImgTop = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_top);
        mImgBottom = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_bottom);
        mImgBottomRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_bottom_rotate);
        mImgTopRotate = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_top_rotate);
        mImgTopDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_top_delete);
        mImgBottomDelete = (ImageView) mRootView.findViewById(R.id.magshow_temp_04_img_bottom_delete);
        positionMaker = (RelativeLayout) mRootView.findViewById(R.id.position_maker);
        // The tags become the saved image file names in saveData, for example "5.jpg" for the top
        // slot.
        mImgTop.setTag("5");
        mImgBottom.setTag("6");
        // The top image starts focused because updateViewContent routes picked photos to whichever
        // image holds focus.
        mImgTop.requestFocus();
        
        mRootView.findViewById(R.id.mag_tmp04).setOnClickListener(this);

        mEditTitle.setTextSize(15);
        mEditDesc.setTextSize(12);
        
        // Sizing: widthAll is the screen width minus both outer margins. The top image is a square
        // of widthAll minus the text margin and three left margins. The bottom height is (widthAll
        // minus one left margin) × 172 / 244 in integer math, so with widthAll 1000 and a left
        // margin of 20 it is 980 × 172 / 244 = 690, then 552 after the 0.8 scaling on denser
        // screens.
        int widthAll = DeviceUtil.getScreenWidth(mActivity) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;
        int widthBottom = widthAll;
        int widthTop = widthBottom-mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_text) - mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft)*3;
        int heightTop = (widthBottom-mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft))*172/244;
        int heightRafleer = widthTop+mActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft)*2;
		int xdpi = (int) getResources().getDisplayMetrics().xdpi;
		if(xdpi > 170){ //xdpi大于170时底图高度缩小为0.8倍
			heightTop = (int) (heightTop*0.8);
		}
        mImgTop.getLayoutParams().width = widthTop;
        mImgTop.getLayoutParams().height = widthTop;
        positionMaker.getLayoutParams().height = heightRafleer;
        mImgBottom.getLayoutParams().height = heightTop;

	}
    
    /**
     * Builds page index "3" with template "4" from the current slots and appends it to the global
     * page list; each call adds this page object again.
     */
    public void saveData() {
    	if(page != null){
    		page.setIndex("3");
            page.setTemplate("4");
            
    		String url01 = "", url02 = "";
    		// A slot with a bitmap gets its URL as tag + ".jpg". The view's rendering is written
    		// to that name only when the source file still exists, with the stroke switched on for
    		// the capture and off again afterwards.
    		if (mBit01 != null) {
    			File file = new File(mArgs.getString("photo_01"));
    			if (file.exists()) {
    				((MagImageView)mImgTop).operateStroke(true);
            		MagshowXmlUtil.getInstance().saveMagshowImg(mImgTop.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgTop));
    				((MagImageView)mImgTop).operateStroke(false);
            	}
    			url01 =  mImgTop.getTag().toString()+".jpg";
			}
    		if (mBit02 != null) {
    			File file2 = new File(mArgs.getString("photo_02"));
    			if (file2.exists()) {
    				((MagImageView)mImgBottom).operateStroke(true);
    				MagshowXmlUtil.getInstance().saveMagshowImg(mImgBottom.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(mImgBottom));
    				((MagImageView)mImgBottom).operateStroke(false);
    			}
    			url02 =  mImgBottom.getTag().toString()+".jpg";
			}
    		
    		// The codes "14" and "36" match the values passed to hideLocalImage when the title and
    		// the description are tapped.
    		topPageContent = new MagshowPageContent(new MagTitleContent("14", mEditTitle.getText().toString()), url01, new MagTextContent("36", mEditDesc.getText().toString()));
    		bottomPageContent = new MagshowPageContent(new MagTitleContent(), url02, new MagTextContent());
    		// Clearing first means repeated saves replace this page's two contents instead of
    		// accumulating more.
    		page.getContents().clear();
    		page.getContents().add(topPageContent);
    		page.getContents().add(bottomPageContent);
    		VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
    	}
	}
	
	/**
	 * Snapshots the whole page container under the name "logo". Empty slots are given a flat gray
	 * background for the capture and get their default placeholder drawable back afterwards.
	 */
	public void saveCover() {
		((MagImageView)mImgTop).operateStroke(true);
		((MagImageView)mImgBottom).operateStroke(true);
		if (mBit01 == null) {
			mImgTop.setBackground(null);
			mImgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if (mBit02 == null) {
			mImgBottom.setBackground(null);
			mImgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(mPageContentContainer));
		((MagImageView)mImgTop).operateStroke(false);
		((MagImageView)mImgBottom).operateStroke(false);
		if (mBit01 == null) {
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if (mBit02 == null) {
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}
	}
    
    /**
     * Focusing one image shows its rotate and delete buttons only if it holds a bitmap. It also
     * hides the other image's buttons, the activity's input zone and the text highlights. Losing
     * focus hides that image's own buttons.
     */
    private void setViewEvent() {
    	mEditTitle.setOnClickListener(this);
        mEditDesc.setOnClickListener(this);
        mImgTop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mBit01 == null) {
						mImgTopRotate.setVisibility(View.GONE);
						mImgTopDelete.setVisibility(View.GONE);
					}else {
						mImgTopRotate.setVisibility(View.VISIBLE);
						mImgTopDelete.setVisibility(View.VISIBLE);
					}
					mImgBottomRotate.setVisibility(View.GONE);
					mImgBottomDelete.setVisibility(View.GONE);
					mActivity.hideInputZone();
					hideTvBg();
				}else {
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
				}
				
			}
		});
        mImgBottom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mBit02 == null) {
						mImgBottomRotate.setVisibility(View.GONE);
						mImgBottomDelete.setVisibility(View.GONE);
					}else {
						mImgBottomRotate.setVisibility(View.VISIBLE);
						mImgBottomDelete.setVisibility(View.VISIBLE);
					}
					mImgTopRotate.setVisibility(View.GONE);
					mImgTopDelete.setVisibility(View.GONE);
					mActivity.hideInputZone();
					hideTvBg();
				}else {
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
     * Decoding waits for the first global layout so getWidth and getHeight give real target sizes;
     * each listener removes itself so it runs once. If decoding yields null, for example from a
     * null path, the image only takes focus when clicked and gets no touch listener.
     * checkTemplatePhotoState runs at once, before either layout callback fires.
     */
    private void initImageBitmap() {
		mArgs = getArguments();
		if (mArgs != null) {
			mImgTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mImgTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit01 = BitmapUtil.decodeBitmap(mArgs.getString("photo_01"), mImgTop.getWidth(), mImgTop.getHeight());
					if (mBit01 != null) {
						mImgTop.setImageBitmap(mBit01);
						touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, MagshowTemp04.this);
						touchListenerTop.setImageBitmapNull(false);
						mImgTop.setOnTouchListener(touchListenerTop);
					}else {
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
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					mImgBottom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mBit02 = BitmapUtil.decodeBitmap(mArgs.getString("photo_02"), mImgBottom.getWidth(), mImgBottom.getHeight());
					if (mBit02 != null) {
						mImgBottom.setImageBitmap(mBit02);
						touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, MagshowTemp04.this);
						touchListenerBottom.setImageBitmapNull(false);
						mImgBottom.setOnTouchListener(touchListenerBottom);
					}else {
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
			checkTemplatePhotoState();
		}
	}
    
    /**
     * Fills sample title and description for stored template styles 4 and 2; any other style keeps
     * the layout's own text.
     */
    private void initDefaultText(){
    	int magshowTempStyle = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		switch (magshowTempStyle) {
		case 4:
			mEditTitle.setText("这次我离开你");
			mEditDesc.setText("是风，是雨，是夜晚。你笑了笑，我摆一摆手 ,一条寂寞的路便展向两头。");
			break;
		case 2:
			mEditTitle.setText("我要一栋小房子");
			mEditDesc.setText("屋顶是杏仁糖片，烟囱是烤猪肉卷。床是蜜糖红枣糕，枕头是水晶虾饺。");
			break;

		default:
			break;
		}
    }
    
    /**
     * Only events for page number 3 are handled. For text, the content goes to whichever field
     * mType names; before any text tap mType is 0, so nothing is written. For a photo, the focused
     * slot is updated, and a path equal to the slot's current one is ignored.
     */
    public void updateViewContent(MagContentUpdateEvent event){
    	if (event != null) {
    		int index = event.getPageNum();
    		int viewType = event.getStyle();
    		if(index == 3){
        		String content = event.getContent();
        		String photoPath = event.getPhotoPath();
        		if(viewType == 2){ //文字
        			hideTvBg();
        			if(mType == EDIT_TITLE_NEED_UPDATE){
        				mEditTitle.setText(content);
        			}else if(mType == EDIT_DESC_NEED_UPDATE){
        				mEditDesc.setText(content);
        			}
        		}else if(viewType == 1){ //图片
        			if(!TextUtils.isEmpty(photoPath)){
        				if(mImgTop.hasFocus()){
        					String photo01Path = mArgs.getString("photo_01");
        					if(!photoPath.equals(photo01Path)){
        						// On success the path is recorded and the slot's controls are
        						// shown. If decoding fails the slot is emptied and reset to the
        						// placeholder.
        						mBit01 = BitmapUtil.decodeBitmap(photoPath, mImgTop.getWidth(), mImgTop.getHeight());
        						if (mBit01 != null) {
        							mArgs.putString("photo_01", photoPath);
        							mImgTop.setImageBitmap(mBit01);
        							// A slot that started empty has no touch listener yet, so one
        							// is attached here.
        							if (touchListenerTop == null) {
        								touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
        								mImgTop.setOnTouchListener(touchListenerTop);
        							}
        							touchListenerTop.setImageBitmapNull(false);
        							mImgTopRotate.setVisibility(View.VISIBLE);
        							mImgTopDelete.setVisibility(View.VISIBLE);
        							mImgBottomRotate.setVisibility(View.GONE);
        							mImgBottomDelete.setVisibility(View.GONE);
        						}else {
        							mArgs.putString("photo_01", null);
        							mImgTop.setImageBitmap(null);
        							if (touchListenerTop != null) {
        								touchListenerTop.setImageBitmapNull(true);
        							}
        							mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
        							mImgTopRotate.setVisibility(View.GONE);
        							mImgTopDelete.setVisibility(View.GONE);
								}
        					}
        				}else if(mImgBottom.hasFocus()){
        					// Mirrors the top-slot branch for the bottom image, with the other
        					// slot's controls hidden on success.
        					String photo02Path = mArgs.getString("photo_02");
        					if(!photoPath.equals(photo02Path)){
        						mBit02 = BitmapUtil.decodeBitmap(photoPath, mImgBottom.getWidth(), mImgBottom.getHeight());
        						if (mBit02 != null) {
        							mArgs.putString("photo_02", photoPath);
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
        						}else {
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
        		}
        		//重置图片
            	checkTemplatePhotoState();
    		}
		}
	}

	/**
	 * Empties every slot whose stored path equals the deleted path, so both slots clear if they
	 * held the same file. The path is not checked for null before equals is called.
	 */
	public void deletePic(MagContentDelEvent event){
		if (event != null) {
			String picPath = event.getPicPath();
			if(mArgs != null){
				if (picPath.equals(mArgs.get("photo_01"))) { //图片路径和本地传过来的路径一致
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
				if(picPath.equals(mArgs.get("photo_02"))){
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
			//重置图片
        	checkTemplatePhotoState();
		}
	}
    /**
     * 检查图片状态 ,是否为模板瑕疵页
     */
    public void checkTemplatePhotoState(){
    	//检查是否是模板瑕疵页面
    	MagDoublePicChecker.getInstance().checkIsDoubleLose(4, mActivity, mArgs.getString("photo_01"), mArgs.getString("photo_02"));
    	//清除瑕疵图
    	String photo01Path = mArgs.getString("photo_01");
		String photo02Path = mArgs.getString("photo_02");
		// The checker above receives the paths as they were. Then any slot whose file no longer
		// exists on disk is emptied and shown with the placeholder.
		if (!TextUtils.isEmpty(photo01Path)) {
			File file = new File(photo01Path);
			if (!file.exists()) {
				mBit01 = null;
				mArgs.putString("photo_01", null);
				mImgTop.setImageBitmap(null);
				mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
		if (!TextUtils.isEmpty(photo02Path)) {
			File file = new File(photo02Path);
			if (!file.exists()) {
				mBit02 = null;
				mArgs.putString("photo_02", null);
				mImgBottom.setImageBitmap(null);
				mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Dispatches clicks for the rotate buttons, delete buttons, the two text views and the page
	 * background.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_temp_04_img_top_rotate:
			Matrix matrixT = touchListenerTop.matrix;
			// Post-rotates the slot's TouchListener matrix by 90 degrees about the view centre and
			// applies it to the view.
			angleTop += 90;
			matrixT.postRotate(angleTop, mImgTop.getWidth()/2, mImgTop.getHeight()/2);
			mImgTop.setImageMatrix(matrixT);
			angleTop = 0;
			break;
			
		case R.id.magshow_temp_04_img_bottom_rotate:
			Matrix matrixB = touchListenerBottom.matrix;
			angleBottom += 90;
			matrixB.postRotate(angleBottom, mImgBottom.getWidth()/2, mImgBottom.getHeight()/2);
			mImgBottom.setImageMatrix(matrixB);
			angleBottom = 0;
			break;
		
		// Empties the top slot and tells its touch listener the image is gone. The path is cleared
		// before checkTemplatePhotoState so the checker sees the slot as empty.
		case R.id.magshow_temp_04_img_top_delete:
			mImgTop.setImageBitmap(null);
			mImgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgTopRotate.setVisibility(View.GONE);
			mImgTopDelete.setVisibility(View.GONE);
			mBit01 = null;
			touchListenerTop.setImageBitmapNull(true);
			mArgs.putString("photo_01", null);
			//重置图片
        	checkTemplatePhotoState();
			break;
			
		// Same steps for the bottom slot.
		case R.id.magshow_temp_04_img_bottom_delete:
			mImgBottom.setImageBitmap(null);
			mImgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			mImgBottomRotate.setVisibility(View.GONE);
			mImgBottomDelete.setVisibility(View.GONE);
			mBit02 = null;
			touchListenerBottom.setImageBitmapNull(true);
			mArgs.putString("photo_02", null);
			//重置图片
        	checkTemplatePhotoState();
			break;
			
		// Highlights the title with a translucent red and clears the description's background. It
		// then asks the activity to open input with code 14 and the current text, and records the
		// title as the target for the result.
		case R.id.magshow_temp_04_title:
			mEditTitle.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mEditDesc.setBackground(null);
			mActivity.hideLocalImage(14, mEditTitle.getText().toString());
			mType = EDIT_TITLE_NEED_UPDATE;
			break;
			
		case R.id.magshow_temp_04_desc:
			mEditDesc.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			// The title is reset to the same flat gray that hideTvBg uses, not to a null
			// background.
			mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
			mActivity.hideLocalImage(36, mEditDesc.getText().toString());
			mType = EDIT_DESC_NEED_UPDATE;
			break;
			
		// Tapping the page background clears text highlights and closes the activity's input.
		case R.id.mag_tmp04:
			hideTvBg();
			mActivity.cancelInput();
			break;
		}
	}
	
	/**
	 * Removes the edit highlight from both text views.
	 */
	public void hideTvBg(){
		mEditDesc.setBackground(null);
		mEditTitle.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}

	/**
	 * Called through LocalTouchListener when a photo is moved from view v onto the other slot.
	 * Both slots first get touch listeners so the receiving slot can be handled. The source slot
	 * is then emptied and its bitmap and path move to the target. For example, dragging the top
	 * photo gives photo_02 the old photo_01 path and sets photo_01 to null.
	 */
	@Override
	public void setLocalTouchListener(View v,View v2,Bitmap bitmap) {
		String photo01Path = mArgs.getString("photo_01");
		String photo02Path = mArgs.getString("photo_02");
		if (touchListenerTop == null) {
			touchListenerTop = new TouchListener(mActivity, mImgTop, mImgBottom, this);
			mImgTop.setOnTouchListener(touchListenerTop);
		}
		if (touchListenerBottom == null) {
			touchListenerBottom = new TouchListener(mActivity, mImgBottom, mImgTop, this);
			mImgBottom.setOnTouchListener(touchListenerBottom);
		}
		if (mImgTop == v) {
			mBit01 = null;
			mArgs.putString("photo_01", null);
			mBit02 = bitmap;
			mArgs.putString("photo_02", photo01Path);
			touchListenerBottom.setImageBitmapNull(false);
		}
		if (mImgBottom == v) {
			mBit02 = null;
			mArgs.putString("photo_02", null);
			mBit01 = bitmap;
			mArgs.putString("photo_01", photo02Path);
			touchListenerTop.setImageBitmapNull(false);
		}
		
	}

	/**
	 * Returns true only when both slots currently hold a bitmap.
	 */
	@Override
	public boolean isOneImage() {
		return mBit01 != null && mBit02 != null;
	}

	/**
	 * Swaps the two stored paths in mArgs; the bitmap fields are left as they are.
	 */
	@Override
	public void exchangeKeyValue() {
		String photo01Path = mArgs.getString("photo_01");
		String photo02Path = mArgs.getString("photo_02");
		mArgs.putString("photo_02", photo01Path);
		mArgs.putString("photo_01", photo02Path);
	}
	
    /**
     * Refocuses the top image on resume so picked photos go to the top slot by default.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (mImgTop != null) {
    		mImgTop.requestFocus();
		}
    }
}
