/*
 * Holds app-wide constants: workspace and package names, the content provider authority,
 * third-party app ids and keys, a default icon address, share texts and the names of the user menu
 * entries.
 */
package viva.reader.config;

/**
 * 基础配置
 * 生命时报APP配置
 *
 */
public class ConfigLife {
	// 工作空间
	public final static String WORK_ROOT = "lifetime";

	// 生命时报安装包名
	public final static String PACKAGE_NAME = "viva.lifetime";

	// 生命时报provider的authority
	public final static String AUTHORITY = "viva.lifetime.provider";

	// xiaomi的AppID
	public static final String APP_ID_MI  = "YOUR_MI_APP_ID";

	// xiaomi的appKey
	public static final String APP_KEY_MI ="YOUR_MI_APP_KEY";
	
	public static final String APP_KEY_MD5 ="YOUR_APP_KEY_MD5";
	
	public static final String AD_APPID = "YOUR_AD_APP_ID";

	// 生命时报默认图标
	public static String APPICON = "http://e.hiphotos.baidu.com/shitu/pic/item/4034970a304e251f61d16df8a086c9177f3e5388.jpg";
	
	// 定制分享到QQ的AppID
	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	//定制分享到新浪微博的AppKey
	public final static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	
	/**
	 * App name shown when sharing; the strings that follow are fallback titles and texts for
	 * shared content.
	 */
	public static final String APP_SHARE_NAME = "生命时报";
	
	public static final String shareDefaultTitle = "生命时报分享";
	
	public static final String sharePicDefault = "生命时报图片分享";
	
	public static final String adShareDefaultContent = "精彩内容，来自生命时报。";
	
	public static final String reflashShareTitle = "请戳这个链接--来自生命时报";
	
	/**
	 * All ten menu entry names; DEFAULT_ITEM_NAME below picks six of them in a different order.
	 */
	public static final String[] ALL_ITEM_NAME = {"我的主页" , "道具商店" , "我的下载" , "杂志show" , "幸运转盘" , "每日任务" , "V币商城" , "精彩活动"
		, "我的意见" ,"常见问题"};
	
	public static final String[] DEFAULT_ITEM_NAME ={"我的主页" , "道具商店" , "精彩活动"
		, "我的意见" , "每日任务" , "常见问题"};
	
	/**
	 * Fallback user name, meaning "netizen".
	 */
	public static final String userDefaultName = "网友";
}
