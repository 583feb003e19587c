/*
 * Shared constants: string keys for stored settings and flags, plus limits for the home top ad and
 * a timing interval in milliseconds.
 */
package viva.reader.base;

public class Constant {

	public static final String set_xml = "viva_setting.xml";
	public static final String CHANGDU_SETTIME = "changdu_settime";
	public static final String CHANGDU_SETTIME_HOUR = "changdu_settime_hour";
	public static final String CHANGDU_SETTIME_MINITE = "changdu_settime_minite";
	public static final String KEY_JPUSH_ABLE = "key_push_able";

	public static final String firststartdiscover = "firststartdiscover";
	public static final String firststarthuodong = "firststarthuodong";

	public static final String HOME_TOPAD_TIMES_KEY = "home_topad_times";
	public static final String HOME_TOPAD_LAST_SHOWDAY = "YYYYMMDD";
	public static final String HOME_TOPAD_SHOWABLE ="home_topad_showable";//首页顶部广告是否可显示,如果不在满足条件范围内，则该值设为false,其他情况，默认true;
	
	public static final int[] HOME_TOPAD_SUPPUTPHONES = {1080,720,800,960,540};//支持此广告的手机屏幕宽度
	public static final int HOME_TOPAD_TIMES_MAX = 2;//首页顶部广告每天显示最大次数;

	/**
	 * 1 × 60 × 1000 × 20 = 1,200,000 milliseconds.
	 */
	public static final int HOME_TIME_LONG = 1*60*1000*20;//20分钟
	//畅读第一次进入
	public static final String CHANGDU_FISRT_ENTER = "changdu_first_enter";
}
