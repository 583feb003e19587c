/*
 * Builds and shows the cover page of a user-made magazine in one of two modes, chosen by the
 * hosting activity. In make mode (MagshowMakeActivity), it fills a template with today's date and
 * the first chosen photo, and lets the user tap fields to edit them or drag, rotate and delete the
 * photo. Edits come back through updateViewContent, and saveData later copies the views into a
 * MagshowCover on the global config. In check mode, it fills a read-only template from the Bundle
 * built by getInstance(MagshowCover), and a tap toggles the host's top bar. The argument Bundle is
 * shared state: "photo_fir" always holds the photo currently shown, or null.
 */
package viva.reader.fragment.magshow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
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
import java.util.Calendar;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagTitleContent;
import viva.reader.bean.magshow.MagshowCover;
import viva.reader.bean.magshow.MagshowCoverContent;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.magshow.template.MagContentDelEvent;
import viva.reader.fragment.magshow.template.MagContentUpdateEvent;
import viva.reader.fragment.magshow.template.TouchListener;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DataTools;
import viva.reader.util.ImageDownloader;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MagImageView;

public class MagshowCoverFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Date parts filled by getCurrentTime. angle is the step used for each rotate tap.
	 */
	private int day, year, month, angle;

	public RelativeLayout magshow_layout;
	public TextView mCoverTitle, mTimeDay, mTimeYearMonth;
	/**
	 * mBit is the decoded cover photo; null means no photo is shown, and several methods branch on
	 * this. mDragBitmap holds the full-layout snapshot taken in saveData.
	 */
	private Bitmap mBit, mDragBitmap;

	/**
	 * Only one of these is set, depending on the host. Make-mode methods use mActivity and would
	 * fail in check mode.
	 */
	private MagshowMakeActivity mActivity;
	private MagshowCheckActivity checkActivity;
	/**
	 * Set in initView (make mode only); methods that read or write "photo_fir" through it need
	 * make mode.
	 */
	private Bundle mArgs;
	private TextView mTextView01, mTextView02, mTextView03, mTextView04,
			mTextView05, mTextView06;
	private ImageView mCoverImg, mCoverImgRotate, mCoverImgDelete;

	private TextView page_num;
	private TextView page_total_num;
	private MagshowCover cover;
	private MagshowCoverContent content01, content02, content03, content04,
			content05, content06;

	/**
	 * Values for mType, telling updateViewContent which view the next text edit belongs to.
	 */
	private static int EDIT_01_NEED_UPDATE = 1;
	private static int EDIT_02_NEED_UPDATE = 2;
	private static int EDIT_03_NEED_UPDATE = 3;
	private static int EDIT_04_NEED_UPDATE = 4;
	private static int EDIT_05_NEED_UPDATE = 5;
	private static int EDIT_06_NEED_UPDATE = 6;
	private static int EDIT_TITLE_NEED_UPDATE = 7;
	private static int EDIT_DAY_NEED_UPDATE = 8;
	private static int EDIT_YEARMONTH_NEED_UPDATE = 9;

	/**
	 * 0 until a field is tapped, so a text update arriving before any tap changes nothing.
	 */
	private int mType = 0;
	public String path = "";

	/**
	 * Created once a photo is decoded; it owns the matrix the rotate button changes.
	 */
	private TouchListener mTouchListener;

	private ImageDownloader mImageDownloader;

	/**
	 * 实例化带参数的fragment
	 * 
	 * @param picPaths
	 * @return
	 */
	public static MagshowCoverFragment getInstance(List<PhotoInfo> picPaths) {
		// Stays null for an empty list, which leads initView to show no photo.
		String photo_fir = null;
		if (picPaths.size() >= 1) {
			photo_fir = picPaths.get(0).getPath_absolute();
		}
		MagshowCoverFragment fragmentTop = new MagshowCoverFragment();
		Bundle data = new Bundle();
		data.putString("photo_fir", photo_fir);
		fragmentTop.setArguments(data);
		return fragmentTop;
	}

	/**
	 * 初始化带数据的
	 * 
	 * @param cover
	 * @return
	 */
	public static MagshowCoverFragment getInstance(MagshowCover cover) {
		// The "style" key marks check mode for initCoverTemplate; the others are read back in
		// initCheckView.
		MagshowCoverFragment fragmentTop = new MagshowCoverFragment();
		Bundle data = new Bundle();
		data.putString("style", "check");
		// getType() is parsed as a decimal int, so a non-numeric type throws NumberFormatException
		// here.
		data.putInt("template", Integer.valueOf(cover.getType()));
		data.putString("background", cover.getBackground());
		data.putString("day", cover.getDay());
		data.putString("yearmonth", cover.getYearmonth());
		data.putString("title", cover.getTitle().getTitle());

		// Each content is stored as "content" plus its parsed index: index "02" becomes key
		// "content2". Entries with an empty index are skipped, and a missing key later shows as
		// null text.
		List<MagshowCoverContent> list = cover.getContents();
		for (int i = 0; i < list.size(); i++) {
			MagshowCoverContent content = list.get(i);
			if (!TextUtils.isEmpty(content.getIndex())) {
				data.putString("content"
						+ Integer.valueOf(content.getIndex()).intValue(),
						content.getContent());
			}
		}
		fragmentTop.setArguments(data);
		return fragmentTop;
	}

	/**
	 * Chooses the mode from the host class; any host that is not MagshowMakeActivity is cast to
	 * MagshowCheckActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();

		if (activity instanceof MagshowMakeActivity) {// 制作的view
			mActivity = (MagshowMakeActivity) activity;

			cover = new MagshowCover();

			// Both branches pass four layout ids; which one is inflated depends on the template
			// number (see initCoverTemplate).
			ret = initCoverTemplate(
					ret,
					R.layout.fragment_magshow_cover_trip_check,
					R.layout.fragment_magshow_cover_food_check,
					R.layout.fragment_magshow_cover_son_check,
					R.layout.fragment_magshow_cover_selfpic_check);

			// Must run before initView, which writes day, year and month into the date views.
			getCurrentTime();
			initView(ret);
			// Runs after initView and finds the same ids again; setViewEvent needs every view
			// found first.
			initTextView(ret);
			setViewEvent();
		} else {
			checkActivity = (MagshowCheckActivity) activity;
			// The check layouts are passed in a different order from the make layouts, matching
			// the type numbers saveData writes. Saved type 3 (trip style) lands on the trip
			// layout, and type 1 (selfpic style) lands on the selfpic layout.
			ret = initCoverTemplate(ret,
					R.layout.fragment_magshow_cover_selfpic,
					R.layout.fragment_magshow_cover_food,
					R.layout.fragment_magshow_cover_trip,
					R.layout.fragment_magshow_cover_son);
			initTextView(ret);
			stopTvTouch();

			initCheckView();
		}
		return ret;
	}

	/**
	 * Fills the read-only cover from the arguments and installs the tap detector on the root view.
	 */
	private void initCheckView() {

		// Returning true claims every event, so the root gets the whole gesture. A gesture counts
		// as a tap if it had no MOVE events, or fewer than 5 of them. Down, three moves, then up
		// gives moves = 3 and toggles the top bar.
		ret.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					move = false;
					moves = 0;
					break;
				case MotionEvent.ACTION_UP:

					if (!move) {
						if (checkActivity.top_bar.getVisibility() == View.GONE) {
							checkActivity.top_bar.setVisibility(View.VISIBLE);
						} else {
							checkActivity.top_bar.setVisibility(View.GONE);
						}

					} else {
						if (moves < 5) {
							if (checkActivity.top_bar.getVisibility() == View.GONE) {
								checkActivity.top_bar
										.setVisibility(View.VISIBLE);
							} else {
								checkActivity.top_bar.setVisibility(View.GONE);
							}
						}
					}
					// Reset after every UP so the next gesture starts clean even if DOWN is
					// missed.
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
				default:
					break;
				}
				return true;
			}
		});

		Bundle data = getArguments();
		String title = data.getString("title");
		mCoverTitle.setText(title);

		String day = data.getString("day");
		String yearmonth = data.getString("yearmonth");
		mTimeDay.setText(day);
		mTimeYearMonth.setText(yearmonth);

		String background = data.getString("background");
		mImageDownloader = ImageDownloader.instance();
		// The background value is handed to the shared ImageDownloader, which loads it into the
		// cover image.
		mImageDownloader.download(background, mCoverImg, null, getActivity());

		// Keys "content1" to "content6" map in turn onto the six description views.
		for (int i = 1; i < 7; i++) {
			String content = data.getString("content" + i);
			switch (i) {
			case 1:
				mTextView01.setText(content);
				break;
			case 2:
				mTextView02.setText(content);
				break;
			case 3:
				mTextView03.setText(content);
				break;
			case 4:
				mTextView04.setText(content);
				break;
			case 5:
				mTextView05.setText(content);
				break;
			case 6:
				mTextView06.setText(content);
				break;
			default:
				break;

			}
		}

	}

	/**
	 * Gesture state for initCheckView's listener, and the root view returned by onCreateView.
	 */
	Boolean move = false;
	int moves = 0;
	View ret = null;

	/**
	 * Returns a new inflated layout for template types 1 to 4. For any other type it returns the
	 * layout passed in, which is null on the first call.
	 */
	private View initCoverTemplate(View layout,
			int coverTemplateTripId,
			int coverTemplateFoodId,
			int coverTemplateSonId,
			int coverTemplateSelfpicId) {

		Bundle data = getArguments();
		int type = 0;
		boolean isCheck = false;

		// Check mode is recognised by a non-empty "style" argument, which only
		// getInstance(MagshowCover) sets.
		isCheck = !TextUtils.isEmpty(data.getString("style"));

		if (isCheck) {
			type = data.getInt("template");
		} else {
			// In make mode the template comes from the user's saved style, not from the arguments.
			type = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		}

		switch (type) {
		case 1:
			layout = LayoutInflater.from(getActivity()).inflate(
					coverTemplateTripId, null);
			// Only make mode gets a click on the background container, which clears highlights and
			// cancels input.
			if (!isCheck) {
				layout.findViewById(R.id.cover_container).setOnClickListener(
						this);
			}
			break;
		case 2:
			layout = LayoutInflater.from(getActivity()).inflate(
					coverTemplateFoodId, null);
			if (!isCheck) {
				layout.findViewById(R.id.mag_cover_food).setOnClickListener(
						this);
			}
			break;
		case 3:
			layout = LayoutInflater.from(getActivity()).inflate(
					coverTemplateSonId, null);
			if (!isCheck) {
				layout.findViewById(R.id.mag_cover_son).setOnClickListener(
						this);
			}
			break;
		case 4:
			layout = LayoutInflater.from(getActivity()).inflate(
					coverTemplateSelfpicId, null);
			if (!isCheck) {
				layout.findViewById(R.id.mag_cover_self).setOnClickListener(
						this);
			}
			break;
		default:
			break;
		}

		return layout;
	}

	/**
	 * 预览时保存更新到config文件
	 */
	public void saveData() {
		// cover is created only in make mode, so in check mode this does nothing.
		if (cover != null) {
			String day = mTimeDay.getText().toString();
			String yearmonth = mTimeYearMonth.getText().toString();
			cover.setDay(day);
			cover.setYearmonth(yearmonth);
			MagTitleContent mtc = null;
			String title = mCoverTitle.getText().toString();
			int type = 0;
			// Maps the make-mode style to the stored type and title parameter: style 1 becomes
			// type 3, 2 stays 2, 3 becomes 4, and 4 becomes 1. Styles 1 and 2 use "5"; styles 3
			// and 4 use "4".
			switch (SharedPreferencesUtil.getMagshowTempStyle(mActivity)) {
			case 1:// 旅游杂志
				mtc = new MagTitleContent("5", title);
				type = 3;
				break;
			case 2:// 美食杂志
				mtc = new MagTitleContent("5", title);
				type = 2;
				break;
			case 3:
				mtc = new MagTitleContent("4", title);
				type = 4;
				break;
			case 4:
				mtc = new MagTitleContent("4", title);
				type = 1;
				break;
			default:
				break;
			}
			cover.setTitle(mtc);
			cover.setLogo("logo.jpg");// 设置logo
			cover.setType("" + type);

			// The rotate and delete icons are hidden first so they do not appear in the bitmaps
			// captured below.
			mCoverImgRotate.setVisibility(View.INVISIBLE);
			mCoverImgDelete.setVisibility(View.GONE);
			if (null != mBit) {
				File f = new File(mArgs
						.getString("photo_fir"));
				// With a photo whose file still exists, two images are saved. The whole layout is
				// saved as "logo", and the photo view is saved under its tag. operateStroke(true)
				// is called before these captures and operateStroke(false) after.
				if (f.exists()) {
					((MagImageView) mCoverImg).operateStroke(true);
					mDragBitmap = MagshowXmlUtil.getInstance()
							.getImageViewBitmap(magshow_layout);
					MagshowXmlUtil.getInstance().saveMagshowImg("logo",
							mDragBitmap);
					MagshowXmlUtil.getInstance().saveMagshowImg(
							mCoverImg.getTag().toString(),
							MagshowXmlUtil.getInstance()
									.getImageViewBitmap(mCoverImg));
					((MagImageView) mCoverImg).operateStroke(false);
				}
				// The tag is always "1" (set in initView), so the background becomes "1.jpg"
				// whenever a bitmap is loaded.
				cover.setBackground(mCoverImg.getTag().toString() + ".jpg");
			} else {
				cover.setBackground("");
			}

			// The second argument repeats, for each field, the number that onClick passes to
			// hideLocalImage, except that field 6 is always "13".
			content01 = new MagshowCoverContent(mTextView01.getText()
					.toString(), "13", "1");
			content02 = new MagshowCoverContent(mTextView02.getText()
					.toString(), "8", "2");
			content03 = new MagshowCoverContent(mTextView03.getText()
					.toString(), "13", "3");
			content04 = new MagshowCoverContent(mTextView04.getText()
					.toString(), "13", "4");
			content05 = new MagshowCoverContent(mTextView05.getText()
					.toString(), "8", "5");
			content06 = new MagshowCoverContent(mTextView06.getText()
					.toString(), "13", "6");

			// The list is cleared and rebuilt, so saving twice never duplicates entries.
			cover.getContents().clear();
			cover.getContents().add(content01);
			cover.getContents().add(content02);
			cover.getContents().add(content03);
			cover.getContents().add(content04);
			cover.getContents().add(content05);
			cover.getContents().add(content06);

			VivaApplication.config.getMagzineContent().setCover(cover);
		}
	}

	/**
	 * 通过程序恢复，若图片被删时程序可能crash，此时需要判断path下是否有图片进行恢复动作
	 */
	public void checkPicPathIsNull() {
		// Falls back to the default background when no photo path is stored or the file is gone.
		// The flag for slot 0 is set true in those cases and false when the file exists.
		String path = mArgs.getString("photo_fir");
		if (TextUtils.isEmpty(path)) {
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 0, true);
			mBit = null;
			mArgs.putString("photo_fir", null);
			mCoverImg.setImageBitmap(null);
			mCoverImg.setBackgroundResource(R.drawable.magshow_default_bg);
		} else {
			File file = new File(path);
			if (file.exists()) {
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 0,
						false);
			} else if (!file.exists()) {
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 0,
						true);
				mBit = null;
				mArgs.putString("photo_fir", null);
				mCoverImg.setImageBitmap(null);
				mCoverImg.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}

	private void initTextView(View layout) {
		mCoverImg = (ImageView) layout.findViewById(R.id.magshow_cover_bg);
		mCoverTitle = (TextView) layout.findViewById(R.id.cover_title);
		mTimeDay = (TextView) layout.findViewById(R.id.time_day);
		mTimeYearMonth = (TextView) layout.findViewById(R.id.time_year_month);
		mTextView01 = (TextView) layout.findViewById(R.id.cover_desc_01);
		mTextView02 = (TextView) layout.findViewById(R.id.cover_desc_02);
		mTextView03 = (TextView) layout.findViewById(R.id.cover_desc_03);
		mTextView04 = (TextView) layout.findViewById(R.id.cover_desc_04);
		mTextView05 = (TextView) layout.findViewById(R.id.cover_desc_05);
		mTextView06 = (TextView) layout.findViewById(R.id.cover_desc_06);
	}

	/**
	 * 预览checkmagtitle、desc等是否点击
	 */
	private void stopTvTouch() {
		// Disabling the text views keeps them from reacting in the read-only check view.
		mTextView01.setEnabled(false);
		mTextView02.setEnabled(false);
		mTextView03.setEnabled(false);
		mTextView04.setEnabled(false);
		mTextView05.setEnabled(false);
		mTextView06.setEnabled(false);
		mCoverTitle.setEnabled(false);
		mTimeDay.setEnabled(false);
		mTimeYearMonth.setEnabled(false);
	}

	/**
	 * Make-mode setup: sizes the photo area, loads the first photo once the layout is measured,
	 * and fills the date.
	 */
	private void initView(View ret) {
		mArgs = getArguments();
		mCoverImg = (ImageView) ret.findViewById(R.id.magshow_cover_bg);
		mCoverImgRotate = (ImageView) ret.findViewById(R.id.magshow_cover_rotate);
		mCoverImgDelete = (ImageView) ret.findViewById(R.id.magshow_cover_delete);
		
		if ((mActivity != null) && (mActivity instanceof MagshowMakeActivity)) {
			// The photo height is the config height minus the top bar, 134dp converted by
			// DataTools.dip2px, the status area (rect.top) and the rotate icon's height. For
			// example, 1920 − (144 + 402 + 72) − 0 = 1302.
			ViewGroup.LayoutParams lp = mCoverImg.getLayoutParams();
			Rect rect = new Rect();
			getActivity().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
			int mCoverHeight = (int) getActivity().getResources().getDimension(
					R.dimen.top_bar_height)
					+ DataTools.dip2px(getActivity(), 134.0f) + rect.top;
			lp.height = VivaApplication.config.getHeight() - mCoverHeight
					- mCoverImgRotate.getHeight();
			mCoverImg.setLayoutParams(lp);
		}

		mCoverImg.setTag("1");
		if (null != mArgs) {
			// Decoding waits for the first layout pass because it needs the view's measured width
			// and height. The listener removes itself so it runs only once.
			mCoverImg.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							mCoverImg.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							mBit = BitmapUtil.decodeBitmap(
									mArgs.getString("photo_fir"), mCoverImg.getWidth(),
									mCoverImg.getHeight());
							// A decoded photo enables drag through TouchListener and shows rotate
							// and delete. Without one (null or unreadable path), a click only
							// takes focus.
							if (null != mBit) {
								mCoverImg.setImageBitmap(mBit);
								mCoverImg
										.setOnClickListener(MagshowCoverFragment.this);
								SharedPreferencesUtil
										.setMagTempIsDoubleLosePic(mActivity, 0,
												false);
								mTouchListener = new TouchListener(mActivity,
										mCoverImg, mCoverImg, null);
								mCoverImg.setOnTouchListener(mTouchListener);
								mTouchListener.setImageBitmapNull(false);
								mCoverImgRotate.setVisibility(View.VISIBLE);
								mCoverImgDelete.setVisibility(View.VISIBLE);
							} else {
								mCoverImg.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										v.requestFocus();
									}
								});
								mCoverImgDelete.setVisibility(View.GONE);
							}
						}
					});
		}
		// Taking focus here fires the focus listener, which shows or hides the photo controls for
		// the current state.
		mCoverImg.requestFocus();

		mTimeDay = (TextView) ret.findViewById(R.id.time_day);
		mTimeYearMonth = (TextView) ret.findViewById(R.id.time_year_month);
		mTimeDay.setText("" + day);
		// Builds the Chinese year-month label, for example 2024年3月.
		mTimeYearMonth.setText(year + "年" + month + "月");

		mCoverTitle = (TextView) ret.findViewById(R.id.cover_title);
		magshow_layout = (RelativeLayout) ret.findViewById(R.id.magshow_layout);

	}

	private void setViewEvent() {
		mTextView01.setOnClickListener(this);
		mTextView02.setOnClickListener(this);
		mTextView03.setOnClickListener(this);
		mTextView04.setOnClickListener(this);
		mTextView05.setOnClickListener(this);
		mTextView06.setOnClickListener(this);
		mCoverTitle.setOnClickListener(this);
		mTimeDay.setOnClickListener(this);
		mTimeYearMonth.setOnClickListener(this);
		mCoverImgRotate.setOnClickListener(this);
		mCoverImgDelete.setOnClickListener(this);
		// Focus drives the photo controls: rotate and delete appear only when focused and a bitmap
		// is loaded. Gaining focus also closes the input area and clears highlights.
		mCoverImg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mBit != null) {
						mCoverImgRotate.setVisibility(View.VISIBLE);
						mCoverImgDelete.setVisibility(View.VISIBLE);
					} else {
						mCoverImgRotate.setVisibility(View.INVISIBLE);
						mCoverImgDelete.setVisibility(View.GONE);
					}
					mActivity.hideInputZone();
					hideTvBg();
				} else {
					mCoverImgRotate.setVisibility(View.INVISIBLE);
					mCoverImgDelete.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each description tap clears old highlights, highlights the tapped view and opens the
		// editor with its text. It then records in mType which view the answer goes to.
		int i = v.getId();
		if (i == R.id.cover_container) {
			hideTvBg();
			mActivity.cancelInput();
		} else if (i == R.id.cover_desc_01) {
			hideTvBg();
			mTextView01.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mActivity.hideLocalImage(13, mTextView01.getText().toString());
			mType = EDIT_01_NEED_UPDATE;
		} else if (i == R.id.cover_desc_02) {
			hideTvBg();
			mTextView02.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mActivity.hideLocalImage(8, mTextView02.getText().toString());
			mType = EDIT_02_NEED_UPDATE;
		} else if (i == R.id.cover_desc_03) {
			hideTvBg();
			mTextView03.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mActivity.hideLocalImage(13, mTextView03.getText().toString());
			mType = EDIT_03_NEED_UPDATE;
		} else if (i == R.id.cover_desc_04) {
			hideTvBg();
			mTextView04.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mActivity.hideLocalImage(13, mTextView04.getText().toString());
			mType = EDIT_04_NEED_UPDATE;
		} else if (i == R.id.cover_desc_05) {
			hideTvBg();
			mTextView05.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			mActivity.hideLocalImage(8, mTextView05.getText().toString());
			mType = EDIT_05_NEED_UPDATE;
		} else if (i == R.id.cover_desc_06) {
			hideTvBg();
			mTextView06.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			// Field 6 passes 13 under style 1 and 19 under other styles.
			if (SharedPreferencesUtil.getMagshowTempStyle(mActivity) == 1) {
				mActivity.hideLocalImage(13, mTextView06.getText().toString());
			} else {
				mActivity.hideLocalImage(19, mTextView06.getText().toString());
			}
			mType = EDIT_06_NEED_UPDATE;
		} else if (i == R.id.cover_title) {
			hideTvBg();
			// The title is not highlighted; styles 1 and 2 pass 5, and styles 3 and 4 pass 4.
			switch (SharedPreferencesUtil
					.getMagshowTempStyle(mActivity)) {
			case 1:
			case 2:
				mActivity.hideLocalImage(5, mCoverTitle.getText().toString());
				break;
			case 3:
				mActivity.hideLocalImage(4, mCoverTitle.getText().toString());
				break;
			case 4:
				mActivity.hideLocalImage(4, mCoverTitle.getText().toString());
				break;
			default:
				break;
			}
			mType = EDIT_TITLE_NEED_UPDATE;
		} else if (i == R.id.magshow_cover_bg) {
			mCoverImg.requestFocus();
		} else if (i == R.id.mag_cover_food) {
			hideTvBg();
			mActivity.cancelInput();
		} else if (i == R.id.mag_cover_son) {
			hideTvBg();
			mActivity.cancelInput();
		} else if (i == R.id.mag_cover_self) {
			hideTvBg();
			mActivity.cancelInput();
		} else if (i == R.id.time_day) {
			hideTvBg();
			mActivity.hideLocalImage(2, mTimeDay.getText().toString());
			mType = EDIT_DAY_NEED_UPDATE;
		} else if (i == R.id.time_year_month) {
			hideTvBg();
			mActivity.hideLocalImage(8, mTimeYearMonth.getText().toString());
			mType = EDIT_YEARMONTH_NEED_UPDATE;
		} else if (i == R.id.magshow_cover_delete) {
			// Deleting clears the photo, the stored path and mBit, and tells TouchListener there
			// is no bitmap. It needs mTouchListener, which exists once a photo was loaded.
			mCoverImg.setImageBitmap(null);
			mCoverImg.setBackgroundResource(R.drawable.magshow_default_bg);
			mArgs.putString("photo_fir", null);
			mBit = null;
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 0, true);
			mTouchListener.setImageBitmapNull(true);
			mCoverImgDelete.setVisibility(View.GONE);
			mCoverImgRotate.setVisibility(View.GONE);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity, 0, true);
		} else if (i == R.id.magshow_cover_rotate) {
			// The rotation is added to TouchListener's own matrix, so it combines with any earlier
			// drag or zoom.
			Matrix matrix = mTouchListener.matrix;

			// 以控件中心点为旋转中心
			angle += 90;
			// postRotate adds 90 degrees around the view centre to the current matrix. angle goes
			// back to 0 below, so each tap turns exactly 90 more degrees rather than 180, then
			// 270.
			matrix.postRotate(angle, mCoverImg.getWidth() / 2, mCoverImg.getHeight() / 2);
			// 在使用 setImageBitmap、setImageResource、setImageURI后
			// ImageView都默认设了 CENTER，如要之前的就需要在次设置 Matrix
			mCoverImg.setImageMatrix(matrix);
			angle = 0;
		}
	}

	/**
	 * Clears the edit highlight from the six descriptions only; the null checks let it run before
	 * the views are found.
	 */
	public void hideTvBg() {
		if (mTextView01 != null) {
			mTextView01.setBackground(null);
		}
		if (mTextView02 != null) {
			mTextView02.setBackground(null);
		}
		if (mTextView03 != null) {
			mTextView03.setBackground(null);
		}
		if (mTextView04 != null) {
			mTextView04.setBackground(null);
		}
		if (mTextView05 != null) {
			mTextView05.setBackground(null);
		}
		if (mTextView06 != null) {
			mTextView06.setBackground(null);
		}
	}

	/**
	 * Only events for page 0 are handled here. Style 2 writes text into the view chosen by mType.
	 * Style 1 replaces the photo.
	 */
	public void updateViewContent(MagContentUpdateEvent event) {
		if (event != null) {
			int pageNum = event.getPageNum();
			int style = event.getStyle();
			if (pageNum == 0) {
				String content = event.getContent();
				String photoPath = event.getPhotoPath();
				// 2: text edit, 1: picture chosen
				if (style == 2) {
					hideTvBg();
					if (mType == EDIT_01_NEED_UPDATE) {
						mTextView01.setText(content);
						// The content objects are null until saveData has run once; before that
						// only the view changes, and saveData rebuilds them from the views.
						if (content01 != null) {
							content01.setContent(content);
						}
					} else if (mType == EDIT_02_NEED_UPDATE) {
						mTextView02.setText(content);
						if (content02 != null) {
							content02.setContent(content);
						}
					} else if (mType == EDIT_03_NEED_UPDATE) {
						mTextView03.setText(content);
						if (content03 != null) {
							content03.setContent(content);
						}
					} else if (mType == EDIT_04_NEED_UPDATE) {
						mTextView04.setText(content);
						if (content04 != null) {
							content04.setContent(content);
						}
					} else if (mType == EDIT_05_NEED_UPDATE) {
						mTextView05.setText(content);
						if (content05 != null) {
							content05.setContent(content);
						}
					} else if (mType == EDIT_06_NEED_UPDATE) {
						mTextView06.setText(content);
						if (content06 != null) {
							content06.setContent(content);
						}
					} else if (mType == EDIT_TITLE_NEED_UPDATE) {
						mCoverTitle.setText(content);
						if (cover != null) {
							// Always stores "4" here; the next saveData replaces the title using
							// the per-style mapping.
							cover.setTitle(new MagTitleContent("4",
									mCoverTitle.getText().toString()));
						}
					} else if (mType == EDIT_DAY_NEED_UPDATE) {
						mTimeDay.setText(content);
						if (cover != null) {
							cover.setDay(content);
						}
					} else if (mType == EDIT_YEARMONTH_NEED_UPDATE) {
						mTimeYearMonth.setText(content);
						if (cover != null) {
							cover.setYearmonth(content);
						}
					}
				} else if (style == 1) {
					if (!TextUtils.isEmpty(photoPath)) {
						// A new photo is taken only if it differs from the current path and the
						// photo view has focus, so picks made while a text field is active are
						// ignored.
						if (!photoPath.equals(mArgs
								.getString("photo_fir"))) {
							if (mCoverImg.hasFocus()) {
								mBit = BitmapUtil.decodeBitmap(photoPath,
										mCoverImg.getWidth(),
										mCoverImg.getHeight());
								if (mBit != null) {
									mArgs.putString(
											"photo_fir",
											photoPath);
									mCoverImg.setImageBitmap(mBit);
									SharedPreferencesUtil
											.setMagTempIsDoubleLosePic(
													mActivity, 0, false);
									// The listener is created lazily when the first photo arrives
									// after starting with none.
									if (mTouchListener == null) {
										mTouchListener = new TouchListener(
												mActivity, mCoverImg,
												mCoverImg, null);
										mCoverImg.setOnTouchListener(mTouchListener);
									}
									mTouchListener.setImageBitmapNull(false);
									mCoverImgRotate.setVisibility(View.VISIBLE);
									mCoverImgDelete.setVisibility(View.VISIBLE);
								} else {
									mArgs.putString(
											"photo_fir", null);
									mCoverImg.setImageBitmap(null);
									if (mTouchListener != null) {
										mTouchListener.setImageBitmapNull(true);
									}
									mCoverImg
											.setBackgroundResource(R.drawable.magshow_default_bg);
									mCoverImgRotate
											.setVisibility(View.GONE);
									mCoverImgDelete.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 封面删除图片，特殊处理
	 * 
	 * @param event
	 */
	public void deletePic(MagContentDelEvent event) {
		// Resets the cover only when the deleted picture is the one currently shown as the cover
		// photo.
		if (event != null) {
			String picPath = event.getPicPath();
			if (mArgs != null) {
				if (picPath.equals(mArgs
						.get("photo_fir"))) {
					mCoverImg.setImageBitmap(null);
					mCoverImg.setBackgroundResource(R.drawable.magshow_default_bg);
					mArgs.putString("photo_fir", null);
					mBit = null;
					SharedPreferencesUtil.setMagTempIsDoubleLosePic(mActivity,
							0, true);
					if (mTouchListener != null) {
						mTouchListener.setImageBitmapNull(true);
					}
					mCoverImgRotate.setVisibility(View.INVISIBLE);
					mCoverImgDelete.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Calendar.MONTH counts from 0, so March reads 2 and becomes 3.
	 */
	private void getCurrentTime() {

		Calendar calendar = Calendar.getInstance();

		day = calendar.get(Calendar.DAY_OF_MONTH);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
