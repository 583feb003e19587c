/*
 * Shows a bottom settings panel over the current screen for screen brightness, font size and
 * reading background. `showSettingPanel` adds the fragment to the back stack. `onCreateView` then
 * reads its arguments, plays the slide-in animation, and sets the seekbars and radio buttons from
 * system settings and stored preferences. Font-size input snaps to six steps of 20, saves the font
 * code at once and sends a local broadcast after a 500 ms delay. Background clicks save a
 * preference, broadcast, and call the host's listener. Releasing a seekbar sends a pingback whose
 * ids depend on `comeFrom`, the name of the screen that opened the panel.
 */
package viva.reader.fragment.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VPlayerGalleryActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

/**
 * One instance handles clicks, both seekbars and the panel's slide-in animation, so every callback
 * below checks the view or seekbar id to tell them apart.
 */
public class ArticleSettingFragment extends BaseFragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
	private static final String TAG = "ArticleSettingFragment";

	/**
	 * Filled from the "activity" argument in `onCreateView` and compared with activity TAGs to
	 * pick pingback page and event ids.
	 */
	private String comeFrom = "";
	/**
	 * Argument key; when true the content panel slides in first and the dimmed empty area fades in
	 * after that animation ends.
	 */
	public static final String KEY_SHOW_ANIM = "anim";
	public static final String ACTION_THEME_CHANGED = "broadcast.action.theme.changed";
	public static final String ACTION_BACKGROUND_CHANGED = "broadcast.action.backgroud.changed";
	public static final String ACTION_TEXTSIZE_CHANGED = "broadcast.action.textsize.changed";

	private RadioButton mWhite, mBlack, mBlack1, mBlack2;

	private ViewGroup mLayout;
	private View mEmptyPanel;
	private ViewGroup mContentPanel;

	private OnBackGroundChangedListener mOnBackGroundChangedListener;
	private CheckBox checkBoxBright;
	SeekBar seekBar, seekBarTextSize;
	private LinearLayout grightL;// the layout of seekbar about bright
	/**
	 * The six font-size steps on the 0..100 font seekbar; they also serve as the keys passed to
	 * `dataReportingChangeTextSize`.
	 */
	private final int small = 0;
	private final int medium = 20;
	private final int lager = 40;
	private final int very = 60;
	private final int surpass = 80;
	private final int huge = 100;

	/**
	 * One indicator image per step, in step order, so index 0..5 here matches small..huge;
	 * `showImg` makes exactly one visible.
	 */
	private int[] text_id = new int[] { R.id.text_small_img, R.id.text_medium_img, R.id.text_lager_img,
			R.id.text_very_img, R.id.text_supress_img, R.id.text_huge_img, };
	/**
	 * Stays false until the user touches the font seekbar, so the `setProgress` calls made while
	 * the view is built do not save a font size or schedule a broadcast.
	 */
	private boolean isFirst = false;
	/**
	 * Pending delayed text-size broadcast; `changeTextSize` cancels it and replaces it while the
	 * user is still changing the size.
	 */
	private Runnable sendBroadcastRunnable = null;
	private Handler handler = new Handler();

	/**
	 * The id is stored under "activity" and later becomes `comeFrom`; adding to the back stack
	 * lets `close()` and the Back key remove the panel with `popBackStack`.
	 */
	public static void showSettingPanel(boolean anim, FragmentManager manager, Context context, String id) {
		ArticleSettingFragment mArticleSettingFragment = new ArticleSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_SHOW_ANIM, anim);
		bundle.putString("activity", id);
		mArticleSettingFragment.setArguments(bundle);
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(android.R.id.content, mArticleSettingFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The host may implement `OnBackGroundChangedListener`; if it does not, the cast fails, the
	 * listener stays null, and background changes travel only through the preference and the
	 * broadcast.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnBackGroundChangedListener = (OnBackGroundChangedListener) activity;
		} catch (ClassCastException e) {
			mOnBackGroundChangedListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_article_setting_new, container, false);
		mContentPanel = (ViewGroup) mLayout.findViewById(R.id.content_panel);
		mLayout.findViewById(R.id.setting_text_cancle).setOnClickListener(this);
		mEmptyPanel = mLayout.findViewById(R.id.panel_empty);
		Bundle bundle = getArguments();
		comeFrom = bundle.getString("activity");
		// Without the animation the dimmed empty area is shown at once with alpha 180 of 255; with
		// it, `onAnimationEnd` shows it later.
		if (bundle != null && bundle.getBoolean(KEY_SHOW_ANIM)) {
			Animation panelAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
			panelAnim.setAnimationListener(this);
			mContentPanel.startAnimation(panelAnim);
		} else {
			mEmptyPanel.setVisibility(View.VISIBLE);
			mEmptyPanel.getBackground().setAlpha(180);
		}
		mEmptyPanel.setOnClickListener(this);
		seekBar = (SeekBar) mLayout.findViewById(R.id.bright_seekbar);
		seekBarTextSize = (SeekBar) mLayout.findViewById(R.id.font_size_seekbar);
		// Scales the system value 0..255 to the seekbar range; for example 128 with a max of 100
		// gives 128*100/255 ≈ 50.2, so progress 50.
		float init = getSysScreenBrightness();// value of System Brightness
		Log.d(TAG, "init Brightness=" + init);
		float sBright = init * seekBar.getMax() / 255;
		Log.d(TAG, "progress Brightness=" + sBright);
		seekBar.setProgress((int) sBright);
		// The listener is attached only after the initial `setProgress`, so loading the current
		// brightness does not write it back to the system.
		seekBar.setOnSeekBarChangeListener(this);
		seekBarTextSize.setOnSeekBarChangeListener(this);
		// Splits the bar's width into six equal bands and jumps to the step under the finger; for
		// example, with width 600 the band is 100, so x=250 fails `<200` but passes `<300` and
		// gives progress 40 and image 2.
		seekBarTextSize.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirst = true;
				int max = v.getRight() - v.getLeft();
				final int mPosition = max / 6;
				if (mPosition > event.getX()) {
					ArticleSettingFragment.this.seekBarTextSize.setProgress(small);
					showImg(0);
				} else {
					if (mPosition * 2 > event.getX()) {
						ArticleSettingFragment.this.seekBarTextSize.setProgress(medium);
						showImg(1);
					} else {
						if (mPosition * 3 > event.getX()) {
							ArticleSettingFragment.this.seekBarTextSize.setProgress(lager);
							showImg(2);
						} else {
							if (mPosition * 4 > event.getX()) {
								ArticleSettingFragment.this.seekBarTextSize.setProgress(very);
								showImg(3);
							} else {
								if (mPosition * 5 > event.getX()) {
									ArticleSettingFragment.this.seekBarTextSize.setProgress(surpass);
									showImg(4);
								} else {
									ArticleSettingFragment.this.seekBarTextSize.setProgress(huge);
									showImg(5);
								}
							}
						}
					}
				}
				// Returning false lets the SeekBar process the touch too, so `onProgressChanged`
				// runs with `isFirst` now true.
				return false;
			}
		});

		/*
		 * 初始化文本显示样式(fontsize)
		 */
		switch (VivaApplication.config.getDefaultFontSize(getActivity()==null?VivaApplication.getAppContext():getActivity())) {
		case 1:
			seekBarTextSize.setProgress(small);
			showImg(0);
			break;
		case 3:
			seekBarTextSize.setProgress(huge);
			showImg(5);
			break;
		case 9:
			seekBarTextSize.setProgress(medium);
			showImg(1);
			break;
		case 2:
			seekBarTextSize.setProgress(lager);
			showImg(2);
			break;
		case 7:
			seekBarTextSize.setProgress(very);
			showImg(3);
			break;
		case 8:
			seekBarTextSize.setProgress(surpass);
			showImg(4);
			break;
		default:
			seekBarTextSize.setProgress(lager);
			showImg(2);
			break;
		}
		mBlack = (RadioButton) mLayout.findViewById(R.id.black);
		mWhite = (RadioButton) mLayout.findViewById(R.id.day);
		mBlack1 = (RadioButton) mLayout.findViewById(R.id.black1);
		mBlack2 = (RadioButton) mLayout.findViewById(R.id.black2);

		mBlack.setOnClickListener(this);
		mWhite.setOnClickListener(this);
		mBlack1.setOnClickListener(this);
		mBlack2.setOnClickListener(this);
		/*
		 * 初始化背景颜色
		 */
		if (VivaApplication.config.isNightMode()) {
			switch (SharedPreferencesUtil.getBlackBackgound(getActivity())) {
			case 1:
				mWhite.setChecked(true);
				break;
			case 2:
				mBlack.setChecked(true);
				break;
			case 3:
				mBlack1.setChecked(true);
				break;
			case 4:
				mBlack2.setChecked(true);
				break;
			}
		} else {
			switch (SharedPreferencesUtil.getWhiteBackgound(getActivity())) {
			case 1:
				mWhite.setChecked(true);
				break;
			case 2:
				mBlack.setChecked(true);
				break;
			case 3:
				mBlack1.setChecked(true);
				break;
			case 4:
				mBlack2.setChecked(true);
				break;
			}
		}
		// Sets `pageID` for the close pingback only when the panel came from the article or video
		// player screen.
		if (comeFrom != null) {
			if (comeFrom.equals(ArticleActivity.TAG)) {
				pageID = "01123";
			} else if (comeFrom.equals(VPlayerActivity.TAG)) {
				pageID = "01130";
			}
		}
		checkBoxBright = (CheckBox) mLayout.findViewById(R.id.checkbox_bright);
		checkBoxBright.setOnClickListener(this);
		grightL = (LinearLayout) mLayout.findViewById(R.id.layout_bright_seekbar);
		// In automatic mode the manual slider is hidden, because the system then controls
		// brightness.
		if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {// 自动调节亮度，选中按钮，设置seekbar隐藏
			checkBoxBright.setChecked(true);
			grightL.setVisibility(View.GONE);
		} else {
			checkBoxBright.setChecked(false);
			grightL.setVisibility(View.VISIBLE);
		}
		return mLayout;
	}

	/**
	 * Runs after `onCreateView` each time the fragment resumes, re-reading the stored background
	 * index so the checked radio button follows the current preference.
	 */
	@Override
	public void onResume() {
		// 初始化背景颜色
		if (VivaApplication.config.isNightMode()) {
			switch (SharedPreferencesUtil.getBlackBackgound(getActivity())) {
			case 0:
				mWhite.setChecked(true);
				break;
			case 1:
				mBlack.setChecked(true);
				break;
			case 2:
				mBlack1.setChecked(true);
				break;
			case 3:
				mBlack2.setChecked(true);
				break;
			}
		} else {
			switch (SharedPreferencesUtil.getWhiteBackgound(getActivity())) {
			case 0:
				mWhite.setChecked(true);
				break;
			case 1:
				mBlack.setChecked(true);
				break;
			case 2:
				mBlack1.setChecked(true);
				break;
			case 3:
				mBlack2.setChecked(true);
				break;
			}
		}
		super.onResume();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * After the slide-in ends, fades in the dimmed area. The null activity check covers a fragment
	 * already detached, and the visibility check keeps the fade from starting twice.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (getActivity() == null) {
			return;
		} else {
			if (mEmptyPanel != null && mEmptyPanel.getVisibility() != View.VISIBLE) {
				mEmptyPanel.setVisibility(View.VISIBLE);
				Animation emptyAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bg_fade_in);
				mEmptyPanel.startAnimation(emptyAnim);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * The four background buttons map in order to index 0..3 (day, black, black1, black2); the
	 * same index is saved and reported. Both cancel and a tap on the empty area close the panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day:
			onBackGroundChange(VivaApplication.config.isNightMode(), 0);
			dataReportingBackground(0);
			break;
		case R.id.black:
			onBackGroundChange(VivaApplication.config.isNightMode(), 1);
			dataReportingBackground(1);
			break;
		case R.id.black1:
			onBackGroundChange(VivaApplication.config.isNightMode(), 2);
			dataReportingBackground(2);
			break;
		case R.id.black2:
			onBackGroundChange(VivaApplication.config.isNightMode(), 3);
			dataReportingBackground(3);
			break;
		case R.id.setting_text_cancle:
			close();
			if (comeFrom.equals(ArticleActivity.TAG)) {
			} else if (comeFrom.equals(VPlayerActivity.TAG)) {
				PingBackBean bean = new PingBackBean("011310007", "", pageID, "");
				PingBackUtil.JsonToString(bean, getActivity());
			}
			break;
		case R.id.panel_empty:
			close();
			if (comeFrom.equals(ArticleActivity.TAG)) {
			} else if (comeFrom.equals(VPlayerActivity.TAG)) {
				PingBackBean bean = new PingBackBean("011310007", "", pageID, "");
				PingBackUtil.JsonToString(bean, getActivity());
			}
			break;
		case R.id.checkbox_bright:
			// A CheckBox toggles itself before `onClick` runs, so `isChecked` already holds the
			// new state the user chose.
			if (checkBoxBright.isChecked()) {
				setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				grightL.setVisibility(View.GONE);
				mEmptyPanel.getBackground().setAlpha(180);
			} else {
				setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				grightL.setVisibility(View.VISIBLE);
				mEmptyPanel.getBackground().setAlpha(180);
			}
			if (comeFrom.equals(ArticleActivity.TAG)) {
				PingBackBean bean = new PingBackBean("011230007", "", "01123", "01123");
				PingBackUtil.JsonToString(bean, getActivity());
			} else if (comeFrom.equals(VPlayerActivity.TAG)) {
				PingBackBean bean = new PingBackBean("011310008", "", "01130", "01130");
				PingBackUtil.JsonToString(bean, getActivity());
			}

			break;
		}

	}

	/**
	 * Removes this panel, because `showSettingPanel` put it on the back stack as the newest entry.
	 */
	private void close() {
		getFragmentManager().popBackStack();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * The key is a seekbar step value (0, 20 … 100), not the stored font code. Only the article
	 * and video player sources set an event id; for any other source nothing is sent.
	 */
	private void dataReportingChangeTextSize(int key) {
		String pageId = "";
		String eventId = null;
		if (comeFrom.equals(ArticleActivity.TAG)) {
			pageId = "01123";
			switch (key) {
			case small:
				eventId = "011230001";
				break;
			case medium:
				eventId = "011230002";
				break;
			case lager:
				eventId = "011230003";
				break;
			case very:
				eventId = "011230009";
				break;
			case surpass:
				eventId = "011230010";
				break;
			case huge:
				eventId = "011230011";
				break;
			}
		} else if (comeFrom.equals(PictureActivity.TAG)) {

		} else if (comeFrom.equals(VPlayerActivity.TAG)) {
			pageId = pageID;
			switch (key) {
			case small:
				eventId = "011310001";
				break;
			case medium:
				eventId = "011310002";
				break;
			case lager:
				eventId = "011310003";
				break;
			case very:
				eventId = "011310010";
				break;
			case surpass:
				eventId = "011310011";
				break;
			case huge:
				eventId = "011310012";
				break;
			}
		} else if (comeFrom.equals(VPlayerGalleryActivity.TAG)) {

		} else if (comeFrom.equals("BrandFragment")) {

		}
		if (eventId != null) {
			PingBackBean bean = new PingBackBean(eventId, "", pageId, "");
			PingBackUtil.JsonToString(bean, getActivity());
		}
	}

	/**
	 * Called once per finished brightness drag; sources other than the article and video player
	 * screens send nothing.
	 */
	private void dataReportingScreenBrightness() {
		String pageId = "";
		String eventId = null;

		if (comeFrom.equals(ArticleActivity.TAG)) {
			pageId = "01123";
			eventId = "011230004";
		} else if (comeFrom.equals(PictureActivity.TAG)) {

		} else if (comeFrom.equals(VPlayerActivity.TAG)) {
			pageId = "01130";
			eventId = "011310004";
		} else if (comeFrom.equals(VPlayerGalleryActivity.TAG)) {

		} else if (comeFrom.equals("BrandFragment")) {

		}
		if (eventId != null) {
			PingBackBean bean = new PingBackBean(eventId, "", pageId, "");
			PingBackExtra extra = new PingBackExtra();
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		}
	}

	/**
	 * Last font code applied; starting at -1 makes the first real change always go through.
	 */
	private int defaultTextSize = -1;

	/**
	 * Saves the font code at once but debounces the broadcast. Each new code cancels the pending
	 * runnable and posts another 500 ms later. For example, moving from code 9 to code 2 within
	 * half a second sends a single broadcast with textsize 2. The runnable reads `defaultTextSize`
	 * when it runs, so it carries the latest value.
	 */
	private void changeTextSize(int key) {
		if (key != defaultTextSize) {
			defaultTextSize = key;
			VivaApplication.config.setFontSize(key);
			if (sendBroadcastRunnable != null)
				handler.removeCallbacks(sendBroadcastRunnable);
			sendBroadcastRunnable = new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(ACTION_TEXTSIZE_CHANGED).putExtra("textsize", defaultTextSize);
					LocalBroadcastManager.getInstance(VivaApplication.getAppContext()).sendBroadcast(intent);
					sendBroadcastRunnable = null;
				}
			};
			handler.postDelayed(sendBroadcastRunnable, 500);
		}
	}

	/**
	 * Saves the index under the night or day preference, tells local receivers through the
	 * broadcast, and then notifies the host directly if it implements the listener.
	 */
	private void onBackGroundChange(boolean isNight, int key) {
		if (isNight)
			SharedPreferencesUtil.setBlackBackgound(getActivity(), key);
		else
			SharedPreferencesUtil.setWhiteBackgound(getActivity(), key);
		Intent intent = new Intent(ACTION_BACKGROUND_CHANGED);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		if (mOnBackGroundChangedListener != null)
			mOnBackGroundChangedListener.onBackGroundChange(isNight, key);
	}

	public interface OnThemeChangedListener {

		public void onThemeChanged(boolean isNight);

	}

	public interface OnBackGroundChangedListener {

		public void onBackGroundChange(boolean isNight, int key);

	}

	/**
	 * Last snapped font step; `onStopTrackingTouch` reads it to choose which size to report.
	 */
	int font = small;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (seekBar.getId() == R.id.bright_seekbar) {
			Log.d(TAG, "brightness = " + progress + "----=" + seekBar.getMax());
			// Scales progress back to 0..255; for example 50 of a max of 100 gives 50*255/100 =
			// 127 in integer math.
			int mScreenBrightness = progress * 255 / seekBar.getMax();
			setSysScreenBrightness(mScreenBrightness);
			Log.d(TAG, "onProgressChanged Brightness=" + mScreenBrightness);
		} else if (seekBar.getId() == R.id.font_size_seekbar) {
			if (!isFirst)
				return;
			// Bands are centred on the steps: below 10 gives 0, 10–29 gives 20, 30–49 gives 40,
			// 50–69 gives 60, 70–89 gives 80, and 90 or more gives 100. Each band saves its own
			// font code.
			if (progress < small + 10) {
				font = small;
				changeTextSize(1);
				showImg(0);
			} else if (progress >= small + 10 && progress < small + 10 + 20) {
				font = medium;
				changeTextSize(9);
				showImg(1);
			} else if (progress >= small + 10 + 20 && progress < small + 10 + 20 + 20) {
				font = lager;
				changeTextSize(2);
				showImg(2);
			} else if (progress >= small + 10 + 20 + 20 && progress < small + 10 + 20 + 20 + 20) {
				font = very;
				changeTextSize(7);
				showImg(3);
			} else if (progress >= small + 10 + 20 + 20 + 20 && progress < small + 10 + 20 + 20 + 20 + 20) {
				font = surpass;
				changeTextSize(8);
				showImg(4);
			} else if (progress >= small + 10 + 20 + 20 + 20 + 20) {
				font = huge;
				changeTextSize(3);
				showImg(5);
			}
			// Snaps the thumb onto the step. The callback this triggers falls in the same band, so
			// `changeTextSize` sees an unchanged code and does nothing more.
			seekBarTextSize.setProgress(font);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Reports only when the finger lifts, so one drag produces one pingback, not one per progress
	 * change.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (seekBar.getId() == R.id.bright_seekbar) {
			dataReportingScreenBrightness();
			Log.d(TAG, "onStopTrackingTouch");
		} else if (seekBar.getId() == R.id.font_size_seekbar) {
			switch (font) {
			case small:
				dataReportingChangeTextSize(small);
				break;
			case medium:
				dataReportingChangeTextSize(medium);
				break;
			case lager:
				dataReportingChangeTextSize(lager);
				break;
			case very:
				dataReportingChangeTextSize(very);
				break;
			case surpass:
				dataReportingChangeTextSize(surpass);
				break;
			case huge:
				dataReportingChangeTextSize(huge);
				break;

			}
		}
	}

	// get System Screen Brightness
	public int getSysScreenBrightness() {
		int screenBrightness = 0;
		try {
			screenBrightness = Settings.System.getInt(getActivity().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Log.d(TAG, "获得当前系统的亮度值失败：");
		}
		return screenBrightness;
	}

	// set System Screen Brightness
	public void setSysScreenBrightness(int brightness) {
		try {
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			setAppScreenBrightness(brightness);// 只设置当前App
		} catch (Exception e) {
			Log.d(TAG, "设置当前系统的亮度值失败：");
		}
	}

	// set App Screen Brightness
	public void setAppScreenBrightness(int brightness) {
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		if (brightness <= 1) {
			return;
		}
		layoutParams.screenBrightness = (brightness / 255.0F);
		getActivity().getWindow().setAttributes(layoutParams);

	}

	// get Screen Brightness Mode
	public int getBrightnessMode() {
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(getActivity().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			Log.d(TAG, "获得当前屏幕的亮度模式失败：");
		}
		return screenMode;
	}

	/**
	 * After switching to automatic, the window is set to brightness 100 (100/255 ≈ 0.39) instead
	 * of the stored system value.
	 */
	public void setBrightnessMode(int mode) {
		try {
			Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					mode);
			// 需要改变默认亮度值
			int mScreenBrightness = getSysScreenBrightness();
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				mScreenBrightness = 100;
			}
			// 设置当前App亮度值
			setAppScreenBrightness(mScreenBrightness);
		} catch (Exception e) {
			Log.d(TAG, "设置当前屏幕的亮度模式失败：");
		}
	}

	ContentObserver myContentObserver = new ContentObserver(null) {
		// 在此可对settings的变化情况进行监听
	};

	/**
	 * Maps the index 0..3 to the "e72" extra, b1..b4 at night and w1..w4 by day; for example key 2
	 * in day mode gives "w3". Only the video player and article sources report a background
	 * change.
	 */
	private void dataReportingBackground(int key) {
		boolean isNight = VivaApplication.config.isNightMode();
		if (comeFrom.equals(VPlayerActivity.TAG)) {
			PingBackBean bean = new PingBackBean("011310009", "01129", "01130", "");
			PingBackExtra extra = new PingBackExtra();
			if (isNight) {
				switch (key) {
				case 0:
					extra.setMap("e72", "b1");
					break;
				case 1:
					extra.setMap("e72", "b2");
					break;
				case 2:
					extra.setMap("e72", "b3");
					break;
				case 3:
					extra.setMap("e72", "b4");
					break;
				}
			} else {
				switch (key) {
				case 0:
					extra.setMap("e72", "w1");
					break;
				case 1:
					extra.setMap("e72", "w2");
					break;
				case 2:
					extra.setMap("e72", "w3");
					break;
				case 3:
					extra.setMap("e72", "w4");
					break;
				}
			}
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		} else if (comeFrom.equals(ArticleActivity.TAG)) {
			PingBackBean bean = new PingBackBean("011230008", "01121", "01123", "");
			PingBackExtra extra = new PingBackExtra();
			if (isNight) {
				switch (key) {
				case 0:
					extra.setMap("e72", "b1");
					break;
				case 1:
					extra.setMap("e72", "b2");
					break;
				case 2:
					extra.setMap("e72", "b3");
					break;
				case 3:
					extra.setMap("e72", "b4");
					break;
				}
			} else {
				switch (key) {
				case 0:
					extra.setMap("e72", "w1");
					break;
				case 1:
					extra.setMap("e72", "w2");
					break;
				case 2:
					extra.setMap("e72", "w3");
					break;
				case 3:
					extra.setMap("e72", "w4");
					break;
				}
			}
			bean.setJsonBeanExtra(extra);
			PingBackUtil.JsonToString(bean, getActivity());
		}

	}

	/**
	 * Shows the indicator whose index equals `key` and hides the rest; `INVISIBLE` keeps their
	 * space so the layout does not shift.
	 */
	private void showImg(int key) {
		for (int i = 0; i < text_id.length; i++) {
			if (key == i) {
				mLayout.findViewById(text_id[i]).setVisibility(View.VISIBLE);
			} else {
				mLayout.findViewById(text_id[i]).setVisibility(View.INVISIBLE);
			}
		}
	}

}
