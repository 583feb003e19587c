/*
 * Groups the fixed values the ad code works with into nested interfaces: server base addresses, ad
 * slot type codes, style and action codes, native and open-screen theme names, day/night mode
 * numbers, text colors, app ids and the parts of cache file names. Interface fields are implicitly
 * public static final, so they are read as AdConstant.AdType.FEED without any instance. Most
 * values are strings and the rest ints, and several families reuse the same words with different
 * values, so a value is only meaningful inside its own interface.
 */
package com.solnorix.constant;

public class AdConstant {

    //ad请求相关的地址
    public interface AdApiEnd {
        /**
         * Addresses are plain base strings with no trailing slash.
         */
        String API_ENDPOINT_URL = "http://ads.example";
        String API_ENDPOINT_URL_TEST = "http://203.0.113.38/api";
        String API_ENPOINT_URL_ZHENGFU = "http://corp-ads.example/zhengFu";
        String API_ENPOINT_URL_JIANGCHENG = "http://corp-ads.example/jiangCh";
        String API_ENPOINT_URL_LIFENEWS = "http://corp-ads.example";
    }

    //广告位的类型
    public interface AdType {
        //隐藏 预加载
        String INTER = "INTER";

        //暂停
        String PAUSE_IMG = "PAUSE_IMG";

        //独显 pop flow
        String SPEC_DIRECT = "SPE_DIRECT";

        //前贴片
        String F_VIDEO = "F_VIDEO";

        //后贴片
        String E_VIDEO = "E_VIDEO";

        //fine feed
        String FEED = "FEED";

        //banner
        String HEAD_NAME = "HEAD_NAME";

        //热区 插屏
        String HEAT = "HEAT";

        //商业
        String BIZ_DIRECT = "BIZ_DIRECT";

        //杂志
        String MAG_INTER = "MAG_INTER";

        //开屏
        String F_OPEN = "F_OPEN";

        //专题跳转 左右
        String T_FOCUS = "T_FOCUS";
        //专题关注 pop proxy
        String SPEC_HEAD = "SPEC_HEAD";

        //底部横幅
        String FOOT_BAN = "FOOT_BAN";
    }

    //广告位的样式
    public interface AdStyleCode {
        /**
         * FEED has the same value as AdType.FEED, while HEAT here is "HEAT_BTN" and differs from
         * AdType.HEAT, so a style code and a slot type must not be compared with each other.
         */
        String H5 = "H5";
        String IMG = "IMG";
        String MP4 = "MP4";
        String FEED = "FEED";
        String GIF = "GIF";
        //insert用来区分inter是不是是热区类型的natvis广告
        String HEAT = "HEAT_BTN";
        //文字类型的广告
        String TEXT = "TEXT";
    }

    //测地广告的操作类型
    public interface AdActionCode {
        String OP_I = "OP_I";
        String CALL = "CALL";
        String DOWN = "DOWN";
        String OP_A = "OP_A";
        String OP_O = "OP_O";
    }

    //natvie广告的主题
    public interface AdThemeCode {
        /**
         * Values mix lowercase and uppercase; String.equals is case-sensitive, so "MP4" here does
         * not equal "mp4".
         */
        String BIG_IMG = "big_img";
        String BIG_VIDEO = "big";
        String SMALL_VIDEO = "small";
        String LEFT_R = "left_r";
        String MP4 = "MP4";
        String APP_D = "app_d";
        String H5 = "H5";
    }

    //开屏的主题
    public interface AdOpenThemeCode {
        String HALF = "half";
        String FULL = "full";
    }

    public interface AdTag {
        String ALL = "all";
    }

    public interface AdScreenMode {
        /**
         * Day and night are ints 0 and 1, unlike the string codes above.
         */
        int AD_DAY_MODE = 0;
        int AD_NIGHT_MODE = 1;
    }

    public interface AdHotPopTheme {
        /**
         * Lowercase "img" and "gif", which differ from AdStyleCode.IMG "IMG" and AdStyleCode.GIF
         * "GIF" under a case-sensitive comparison.
         */
        String HOT_POP_THEME_IMG = "img";
        String HOT_POP_THEME_GIF = "gif";
    }

    public interface ColorConstant {

        /**
         * Colors are six-digit hex strings in #RRGGBB form with no alpha part.
         */
        String NAME_TEXT_DAY_MODE = "#333333";       //文章标题文字日间模式 深灰
        String NAME_TEXT_NIGHT_MODE = "#ffffff";     //文章标题文字夜间模式 白色
        String ALIAS_TEXT_DAY_MODE = "#999999";      //文章简介文字日间模式 灰
        String ALIAS_TEXT_NIGHT_MODE = "#5e5e5e";    //文章简介文字夜间模式 深灰
    }

    public interface AdAppIdConstant {
        /**
         * Two of these values equal the last path segment of the matching endpoint above:
         * "zhengFu" ends API_ENPOINT_URL_ZHENGFU and "jiangCh" ends API_ENPOINT_URL_JIANGCHENG.
         */
        String AD_APPID_VIVA = "cd";
        String AD_APPID_ZHENGFU = "zhengFu";
        String AD_APPID_JIANGCH = "jiangCh";
        String AD_APPID_LIFENEWS = "lifeNews";
    }

    public interface FileConstant {
        /**
         * The suffix already carries its dot, so joining "adlist" and this suffix gives
         * "adlist.txt" with no separator added.
         */
        String CACHE_FILE_SUFFIX = ".txt";
        String FILE_CONSTANT_AD_LIST = "adlist";
        String FILE_CONSTANT_PARAMS = "params";
        String FILE_CONSTANT_OPEN = "open";
        String FILE_CONSTANT_FILE_FOLDER = "ad";
    }
}
