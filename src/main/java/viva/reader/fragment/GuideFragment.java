/*
 * Shows a one-time hint overlay chosen by an integer type passed in the arguments under
 * "guide_key". onCreate reads the type and the app's versionCode. onCreateView sets the hint text
 * for that type, or shows the magazine image for G_DISCOVER_SUB_MAG, and writes versionCode under
 * that type's own key in the "guild_perference_i" preferences. Clicking the close button pops the
 * activity's fragment back stack.
 */
package viva.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;

/**
 * 引导页
 */
public class GuideFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "GuideFragment";
	
	private static final String PERFERENCE_GUIDE_NAME_I = "guild_perference_i";
	/** 引导页类型参数的key i*/
	private static final String KEY_GUIDE_I = "guide_key";
	/** 文章打开的key i*/
	private static final String KEY_G_ARTICLE_OPEN_I = "g_article_open_i";
	/** 杂志打开的key i*/
	private static final String KEY_G_MAGAZINE_OPEN_I = "g_magazine_open_i";

	/** 扩展兴趣key i*/
	private static final String KEY_G_EXPEND_INTREST_I = "expend_intrest_i";
	/** 点击过热点标签 key i*/
	private static final String KEY_G_HOT_CLICK_I = "hot_click_i";
	/** 点击过兴趣标签 key i*/
	private static final String KEY_G_INTREST_CLICK_I = "key_intrest_click_i";

	/** "发现"标签进入"兴趣"key i*/
	private static final String KEY_G_DISCOVER_SUB_INTEREST = "g_discover_sub_interest";

	/** "发现"标签进入"出版机构"key i*/
	private static final String KEY_G_DISCOVER_SUB_MEDIA = "g_discover_sub_media";

	/** "发现"标签进入"杂志"key i*/
	private static final String KEY_G_DISCOVER_SUB_MAG = "g_discover_sub_mag";
	
	/** 精选打开杂志 key i*/
	private static final String KEY_G_JINGXUAN_CLICK = "g_jingxuan_open_mag";
	
	/** 热集打开杂志 key i*/
	private static final String KEY_G_HOTREADER_CLICK = "g_hotreader_open_mag";
	
	/** 静读打开杂志 key i*/
	private static final String KEY_G_JINGDU_CLICK = "g_jingdu_open_mag";

	/**
	 * Defaults to 0 when no arguments are given, which selects the G_EXPEND_INTREST branch in
	 * onCreateView.
	 */
	private int type;
	
	/** 文章打开 !*/
	public static final int G_ARTICLE_OPEN = 3;
	/** 打开杂志 !*/
	public static final int G_MAGAZINE_CLICK = 4;
	
	/** 扩展兴趣 !*/
	public static final int G_EXPEND_INTREST = 0;
	/** 热点标签点击 !*/
	public static final int G_HOT_CLICK = 1;
	/** 兴趣标签点击 !*/
	public static final int G_INTREST_CLICK = 2;
	
	/** 发现标签里的sub兴趣 !*/
	public static final int G_DISCOVER_SUB_INTEREST = 5;
	/** 发现标签里的出版机构!*/
	public static final int G_DISCOVER_SUB_MEDIA = 6;
	/** 发现标签里的杂志 !*/
	public static final int G_DISCOVER_SUB_MAG = 7;


	/** 精选打开杂志 !*/
	public static final int G_JINGXUAN_CLICK = 11;
	
	/** 热集打开杂志 !*/
	public static final int G_HOTREADER_CLICK = 12;
	
	/** 静读打开杂志 !*/
	public static final int G_JINGDU_CLICK = 13;

	
	/**
	 * Filled in onCreate and written into preferences by onCreateView; it is 0 when the package
	 * lookup fails.
	 */
	private int versionCode;
	
	
	/**
	 * A java.util.Timer starts its background thread when it is constructed, which is why onDetach
	 * cancels it even though nothing schedules a task here.
	 */
	Timer mTimer = new Timer();
	TimerTask mTimerTask ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; an argument Bundle without the key also yields 0.
		Bundle b = getArguments();
		if(b!=null){
			type = b.getInt(KEY_GUIDE_I);
		}

		versionCode = getVersionCode(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout =(RelativeLayout) inflater.inflate(R.layout.guide_layout, null);
		TextView t = (TextView) layout.findViewById(R.id.guide_layout_text);

		ImageView mag_sub_img = (ImageView) layout.findViewById(R.id.guide_mag_sub);

		// Each branch stores versionCode under a different key, so the marks for the guide types
		// are independent of each other.
		SharedPreferences sp = getActivity().getSharedPreferences(PERFERENCE_GUIDE_NAME_I, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Types 0 through 7 and 11 through 13 each have a branch. Any other value, such as 9,
		// keeps the layout's default text and commits an empty edit.
		if(type == G_ARTICLE_OPEN){
			t.setText(R.string.artile_open_text);
			editor.putInt(KEY_G_ARTICLE_OPEN_I, versionCode);

		}else if(type == G_EXPEND_INTREST){
			editor.putInt(KEY_G_EXPEND_INTREST_I, versionCode);
			t.setText(R.string.intrest_open_text);
		}
		else if(type == G_HOT_CLICK){
			editor.putInt(KEY_G_HOT_CLICK_I, versionCode);
			t.setText(R.string.hotclick_text);
		}
		else if(type == G_INTREST_CLICK){
			editor.putInt(KEY_G_INTREST_CLICK_I, versionCode);
			t.setText(R.string.intrestclick_text);
		}
		else if(type == G_MAGAZINE_CLICK){
			editor.putInt(KEY_G_MAGAZINE_OPEN_I, versionCode);
                      t.setText(R.string.magazineclick_text);
		}
		else if(type == G_DISCOVER_SUB_INTEREST){
			editor.putInt(KEY_G_DISCOVER_SUB_INTEREST, versionCode);
			t.setText(R.string.discover_sub_interest_text);
		}else if(type == G_DISCOVER_SUB_MEDIA){
			editor.putInt(KEY_G_DISCOVER_SUB_MEDIA, versionCode);
			t.setText(R.string.discover_sub_media_text);
		}
		else if(type == G_DISCOVER_SUB_MAG){
			editor.putInt(KEY_G_DISCOVER_SUB_MAG, versionCode);
			// This type shows the image and leaves the text view's layout default instead of
			// setting a string.
			mag_sub_img.setVisibility(View.VISIBLE);
		}
		else if(type == G_JINGXUAN_CLICK){
			editor.putInt(KEY_G_JINGXUAN_CLICK, versionCode);
			t.setText(R.string.interest_jingxuan_open_text);
		}
		else if(type == G_HOTREADER_CLICK){
			editor.putInt(KEY_G_HOTREADER_CLICK, versionCode);
			t.setText(R.string.interest_hotreader_open_text);
		}
		else if(type == G_JINGDU_CLICK){
			editor.putInt(KEY_G_JINGDU_CLICK, versionCode);
			t.setText(R.string.interest_jingdu_open_text);
		}
		// commit writes synchronously on the calling (UI) thread, and its boolean result is
		// ignored.
		editor.commit();
		
		layout.findViewById(R.id.guide_layout_close).setOnClickListener(this);
		// Clicks on the whole layout also reach onClick, which acts only on the two handled view
		// ids.
		layout.setOnClickListener(this);
		
		return layout;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.guide_layout_close:
				//点击关闭按钮
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			// Also pops the back stack, but first returns if the fragment is no longer attached to
			// an activity.
			case R.id.guide_layout_con:
				if(getActivity()==null){
					return;
				}
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Cancelling stops the timer's thread and drops any queued task, so nothing runs after the
	 * fragment leaves its activity.
	 */
	@Override
	public void onDetach() {
		if(mTimer!=null){
			mTimer.cancel();
		}
		super.onDetach();
	}

	
	/**
	 * Static, so other code can compare the current versionCode with stored values. It returns 0
	 * if the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context ctx){
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
