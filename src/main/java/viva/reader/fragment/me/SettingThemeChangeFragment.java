/*
 * Lets the user switch between the day and night themes from settings. onCreateView sets up the
 * host activity's header and title button, inflates the layout and shows the preview and button
 * states for the current mode. Tapping a theme area only swaps the preview. Tapping a theme's
 * button acts only when that theme is not the current one: it logs a pingback, notifies the host
 * through OnThemeChangedListener, flags VivaApplication and sets the ad screen mode.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import viva.lifetime.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.article.ArticleSettingFragment.OnThemeChangedListener;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

/**
 * 设置-换肤 fragment
 * 
 */
@SuppressLint("NewApi")
public class SettingThemeChangeFragment extends BaseFragment implements
		OnClickListener {

	private static final String BACKGROUND_STATE = "theme_state";
	/**
	 * Stays null when the host activity does not implement OnThemeChangedListener, and then theme
	 * changes are not passed on.
	 */
	private OnThemeChangedListener mOnThemeChangedListener = null;
	private ImageView showImg1;
	/**
	 * Read once in initView; the button clicks compare against this value.
	 */
	boolean isNightModel;
	View layout;

	private Button btn_write;
	private Button btn_black;
	private Button back_image;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnThemeChangedListener = (OnThemeChangedListener) activity;
		} catch (ClassCastException e) {
			mOnThemeChangedListener = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The header and title button belong to the host activity, so its layout must contain
		// me_header and me_title.
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		back_image = (Button) getActivity().findViewById(R.id.me_title);
		back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
		back_image.setClickable(true);
		back_image.setText(R.string.setting_change_theme);
		back_image.setVisibility(View.VISIBLE);
		// Inflated with no parent, so the root's layout parameters from XML are not applied.
		layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.setting_change_theme, null);
		initView(layout);
		return layout;
	}

	/**
	 * Passing !isNightModel to both display helpers means true selects the day preview and day
	 * button state, and false selects the night ones.
	 */
	private void initView(View layout) {
		showImg1 = (ImageView) layout
				.findViewById(R.id.setting_change_theme_show_test_layout1);
		isNightModel = VivaApplication.config.isNightMode();

		layout.findViewById(R.id.setting_change_theme_write_layout)
				.setOnClickListener(this);
		layout.findViewById(R.id.setting_change_theme_black_layout)
				.setOnClickListener(this);

		btn_write = (Button) layout
				.findViewById(R.id.setting_change_theme_write_btn);
		btn_write.setOnClickListener(this);
		btn_black = (Button) layout
				.findViewById(R.id.setting_change_theme_black_btn);
		btn_black.setOnClickListener(this);
		// 展示当前主题的预览图
		showImg(!isNightModel);
		// 展示当前选择主题的状态
		showChangeThemeState(!isNightModel);
	}

	@Override
	public void onDestroyView() {
		// Set when the view is torn down, whichever theme was chosen.
		VivaApplication.isRunning = true;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_change_theme_write_layout:
			showImg(true);
			break;
		case R.id.setting_change_theme_write_btn:
			// Switches to day only when night mode is current; ad screen mode 0 goes with day.
			if (isNightModel) {
				// 日间模式使用
				PingBackBean pbb = new PingBackBean("011580001",
						"", "01158", "");
				PingBackUtil.JsonToString(pbb, getActivity());
				checkedChanged(false);
				GetAd.instance().setAdScreenMode(0);

			}
			break;
		case R.id.setting_change_theme_black_layout:
			showImg(false);
			break;
		case R.id.setting_change_theme_black_btn:
			// Switches to night only from day mode; ad screen mode 1 goes with night.
			if (!isNightModel) {
				// 夜间模式使用
				PingBackBean pbb = new PingBackBean("011580002",
						"", "01158", "");
				PingBackUtil.JsonToString(pbb, getActivity());
				checkedChanged(true);
				GetAd.instance().setAdScreenMode(1);
			}
			break;

		default:
			break;
		}
	}

	private void checkedChanged(boolean isChecked) {
		// VivaApplication.isFromSettingFragment is set even when there is no listener.
		if (mOnThemeChangedListener != null)
			mOnThemeChangedListener.onThemeChanged(isChecked);
		VivaApplication.isFromSettingFragment = true;
	}

	private void showImg(boolean isChecked) {
		if (isChecked) {
			showImg1.setBackgroundResource(R.drawable.theme_change_write);

		} else {
			showImg1.setBackgroundResource(R.drawable.theme_change_black);
		}
	}

	/**
	 * 展示切换主题状态信息
	 */
	private void showChangeThemeState(boolean isDay) {
		// For night, the black button reads "使用中" (in use) with the night in-use background and
		// the white one reads "使用" (use); day mirrors this.
		if (!isDay) {
			btn_black.setText("使用中");
			btn_write.setText("使用");
			btn_black.setBackgroundResource(R.drawable.night_used_theme);
			btn_write.setBackgroundResource(R.drawable.theme_change_btn_proess);
		} else {
			btn_write.setText("使用中");
			btn_black.setText("使用");
			btn_black.setBackgroundResource(R.drawable.theme_change_btn_proess);
			btn_write.setBackgroundResource(R.drawable.day_used_theme);
		}
	}
}
