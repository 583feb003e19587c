/*
 * Holds the column names and content URIs for the tables the app reaches through its content
 * provider under one authority. Most nested types pair a directory string with the column keys of
 * one table. A matching Uri constant after each type appends that directory as a path segment to
 * AUTHORITY_URI, so USER_URI is AUTHORITY_URI plus the segment viva_user. Subscription-style
 * tables share one column set through the SubscribeColumns interface and differ only in their
 * directory names. Everything here is a string or Uri constant; nothing opens or queries a
 * database.
 */
package viva.reader.store;

import android.net.Uri;

public class VivaDBContract {
    /**
     * Generic key columns; _id is the row-key column name Android's CursorAdapter expects in any
     * cursor it binds.
     */
    public interface BaseColumns {
        public static final String OWER_ID = "ower_id";
        public static final String _ID = "_id";
    }

    /**
     * Shared column set implemented by VivaUserSubscribe, VivaUserCacheSubscribe and the four
     * Community_* groups, so a name changed here changes the column key in all six tables at once.
     */
    public interface SubscribeColumns {
        public static final String ID = "id";
        public static final String USER_ID = "user_id"; // 本地数据库存放用户的ID
        public static final String NAME = "name"; // 订阅号Name
        public static final String TYPE = "type"; // 响应type
        /**
         * "desc" is an SQL keyword (as are "index" and "type" in some contexts), so hand-written
         * SQL that uses these column names must quote them; the same applies to the DESC columns
         * of VivaHotArticle and VivaMagazine.
         */
        public static final String DESC = "desc"; // desc
        public static final String LOGO = "logo"; // 订阅号logo地址
        public static final String COVER_URL = "coverUrl";
        public static final String COVER = "cover";
        public static final String LOGO_NIGHT = "logoNight";
        public static final String LOGO_BLANK = "logoBlank";
        public static final String LOGO_DAY = "logoDay";
        public static final String UID = "uid";
        public static final String CREATE_AT = "createdAt";
        /**
         * "index" is a reserved word in SQLite and must be quoted in raw SQL, for example in
         * CREATE TABLE or ORDER BY clauses.
         */
        public static final String INDEX = "index";
        public static final String IS_MARK = "isMark";
        public static final String IS_SUBSCRIBED = "isSubscribed";
        public static final String IS_UPDATED = "isUpdated";
        public static final String BANNER_SEQUENCE = "bannerSequence";
        public static final String TOP_SEQUENCE = "topSequence";
        public static final String LAST_UPDATE = "lastUpdate";//更新时间     
        public static final String SPECIAL_TYPE = "specialType"; //樂享：1；推荐号：2；其他号：0
        public static final String SPECIAL_INDEX = "specialIndex";//连载的记录索引；    
        public static final String SUB_COUNT = "subCount";//订阅数
    }

    //用户类
    public static final class VivaUser {
        /**
         * Path segment that, appended to AUTHORITY_URI, forms USER_URI; the remaining constants
         * are the user table's column names.
         */
        public static final String USER_DIRECTORY = "viva_user";
        public static final String USER_ID = "user_id";//用户tid 
        public static final String USER_SID = "user_sid";//用户sid
        public static final String USER_TITLE = "user_title";//用户昵称
        public static final String USER_NAME = "user_name";//用户name
        public static final String USER_TYPE = "user_type";//用户type
        public static final String USER_GRADE = "user_grade";//用户等級
        public static final String USER_IMAGE = "user_image";//用户图标imgurl
        public static final String USER_SUBCOUNT = "user_sub_count";//用户订阅数量总数
        public static final String USER_HACOUNT = "user_haCount";//用户阅读热度值总数
        public static final String USER_SMCOUNT = "user_smCount";//用户海度值总数
        public static final String USER_IS_SIGNED = "signed";//1=已签到
        public static final String USER_COLLECT_COUNT = "user_collect_count";//收藏数量
        /**
         * Token columns are plain string keys; nothing in this class fixes the tokens' format or
         * the unit of USER_EXPIRES.
         */
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String LOGIN_TOKEN = "login_token";
        public static final String USER_ASSESSTOKEN = "user_assesstoken";
        public static final String USER_EXPIRES = "user_expires_in";
        public static final String LVL = "lvl";
        public static final String CURRENCY = "currency";//新阅币
        public static final String NICKNAME = "nickname";//昵称
        public static final String PERSON_BG = "password";//密码
        public static final String PHONE_NUMBER= "phone_number";//手机号码
        public static final String POPULARIZE = "popularize";//推广码
        public static final String IS_LIMITED = "cur_user";//是否受限
        
        /**
         * Totals and today's values are separate columns; no relation between them is enforced
         * here.
         */
        public static final String TOTAL_READCOUNT = "totalReadCount";//总阅读数量
        public static final String TODAY_READCOUNT = "todayReadCount";
        public static final String TOTAL_HOTCOUNT = "totalHotCount";
        public static final String TODAY_HOTCOUNT = "todayHotCount";
        public static final String DEF_HOTCOUNT = "defHotCount";
        public static final String READ_TOTALDAYS = "readTotalDays";
        public static final String READ_CONDAYS = "readConDays";
        public static final String EXPERENCE_SCORE = "exp_scores";
        public static final String SIG_DAYS  = "sig_days"; //连续签到天数
        /**
         * Two parallel sets of four columns (url, name, type, id) describe the middle and up title
         * slots; keep them in step when adding a field to either.
         */
        public static final String MITER_MIDDLE_URL = "miter_middle_url";//尊享头衔url
        public static final String MITER_MIDDLE_NAME= "miter_middle_name";//尊享头衔name
        public static final String MITER_MIDDLE_TYPE = "miter_middle_type";//尊享头衔type
        public static final String MITER_MIDDLE_ID = "miter_middle_id";//尊享头衔id
        public static final String MITER_UP_URL= "miter_up_url";//尊享头衔url
        public static final String MITER_UP_NAME = "miter_up_name";//尊享头衔name
        public static final String MITER_UP_TYPE = "miter_up_type";//尊享头衔type
        public static final String MITER_UP_ID = "miter_up_id";//尊享头衔id
        public static final String IS_RECEIVE_GIFT = "is_receive_gift";
        public static final String IS_SYNC = "isSync";//是否推送信息宝箱
        public static final String IS_UPDATE = "is_update";
        public static final String SHARE_ID = "share_id";//分享id

        /**
         * The private constructor keeps this constants holder from being instantiated; the other
         * groups with private constructors follow the same rule.
         */
        private VivaUser() {}
    }

    /**
     * Parsed from the same authority string that AUTHORITY holds. Every table Uri below is derived
     * from AUTHORITY_URI, while AUTHORITY is the bare form, so the two strings must stay
     * identical.
     */
    public static final Uri AUTHORITY_URI = Uri
            .parse("content://viva.lifetime.provider");

    public static final String AUTHORITY = "viva.lifetime.provider";

    // URI
    public static final Uri USER_URI = Uri.withAppendedPath(AUTHORITY_URI,
            VivaUser.USER_DIRECTORY);

    public static final class VivaCollection {
        /**
         * As in every group, this directory string is the only thing that distinguishes
         * COLLECTION_URI from the other table URIs, so it must stay unique among the directory
         * constants.
         */
        public static final String COLLECTION_DIRECTORY = "viva_collect";
        public static final String USER_ID = "user_id";//用户id
        public static final String STYPE_ID = "stype_id";
        public static final String ACTION = "action";
        public static final String ACTICL_ID = "article_id";
        public static final String ACTICL_TAGID = "article_tagid";
        public static final String SEND_STATUS = "send_status";

        private VivaCollection() {}
    }

    public static final Uri COLLECTION_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaCollection.COLLECTION_DIRECTORY);

    /**
     * ARTICLE_ID and ARTICLE_IDD are two distinct columns, article_id and article_idd, that are
     * easy to confuse in projections and selections.
     */
    public static final class VivaUncollection {
        public static final String UNCOLLECTION_DIRECTORY = "viva_uncollect";
        public static final String ARTICLE_ID = "article_id";
        public static final String DELET_ID = "delect_id";
        public static final String ARTICLE_IDD = "article_idd";

        private VivaUncollection() {}
    }

    public static final Uri UNCOLLECTION_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaUncollection.UNCOLLECTION_DIRECTORY);

    public static final class VivaTopic {
        /**
         * Column names such as USER_ID, ID, NAME, TIME and TEMPLATE recur across groups; qualify
         * them by class (VivaTopic.ID, VivaHotArticle.ID), because static-importing two groups
         * makes the simple names ambiguous.
         */
        public static final String TOPIC_DIRECTORY = "viva_topicblock";
        public static final String USER_ID = "user_id";//用户id
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String TIME = "time";
        public static final String TEMPLATE = "template";
        public static final String COUNT = "count";
        public static final String MORE = "more";

        private VivaTopic() {}
    }

    public static final Uri TOPIC_URI = Uri.withAppendedPath(AUTHORITY_URI,
            VivaTopic.TOPIC_DIRECTORY);

    public static final class VivaHotArticle {
        /**
         * Path segment for HOT_ARTICLE_URI; the columns below are the stored fields of one
         * hot-article row, including its block, image sizes and source.
         */
        public static final String HOT_ARTICLE_DIRECTORY = "viva_hotarticle";
        public static final String USER_ID = "user_id";//用户id
        public static final String BLOCK_ID = "block_id";
        public static final String ID = "id";
        public static final String STATUS = "status";
        public static final String TITLE = "title";
        public static final String TEMPLATE = "template";
        public static final String SUBTITLE = "subtitle";
        public static final String ACTION = "action";
        public static final String URL = "url";
        public static final String TIME = "time";
        public static final String HOT = "hot";
        public static final String DESC = "desc";
        public static final String IMG = "img";
        public static final String BIGMIG = "bigimg";
        public static final String SOURCE = "source";
        public static final String STYPE_NAME = "stypename";
        public static final String PICCOUNT = "piccount";
        public static final String STYPE_ID = "stypeid";
        public static final String IMG_WIDTH = "imgwidth";
        public static final String IMG_HEIGHT = "imgheight";
        public static final String STAT = "stat";
        public static final String EXT = "ext";
        public static final String MING = "mimg";

        private VivaHotArticle() {}
    }

    public static final Uri HOT_ARTICLE_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaHotArticle.HOT_ARTICLE_DIRECTORY);

    public static final class VivaContribute {
        /**
         * Path segment for CONTRIBUTE_URI; each ranking has a count column and a matching
         * people-count column, declared in two runs below.
         */
        public static final String CONTRIBUTE_DIRECTORY = "viva_contribute";
        public static final String USER_ID = "user_id";//用户id
        // 贡献榜单
        public static final String CONTRI_HEAT_COUNT = "contribute_heat_count";//点赞排行榜
        public static final String CONTRI_SHARE_COUNT = "contribute_share_count";//分享排行榜
        public static final String CONTRI_COLLECT_COUNT = "contribute_collect_count";//收藏排行榜
        public static final String CONTRI_COMMENT_CONNT = "contribute_comment_count";//精彩评论
        public static final String CONTRI_TODAY_COUNT = "contribute_today_count";//今日贡献指数
        public static final String CONTRI_TOTE_COUNT = "contribute_tote_count";//累计贡献指数
        public static final String CONTRI_READ_COUNT = "contribute_read_count";//恒心榜
        public static final String CONTRI_COLLECT_CUNTR = "contribute_collect_cuntr";//收藏排行榜人数
        public static final String CONTRI_READ_CONTRI = "contribute_read_cuntr";//恒心榜人数
        public static final String CONTRI_HEAT_CUNTR = "contribute_heat_cuntr";//点赞排行榜人数
        public static final String CONTRI_COMMENT_CUNTR =
                "contribute_comment_cuntr";//精彩评论人数
        public static final String CONTRI_SHARE_CUNTR =
                "contribute_share_cuntr";//分享排行榜人数

        private VivaContribute() {}
    }

    public static final Uri CONTRIBUTE_URI = Uri.withAppendedPath(AUTHORITY_URI,
            VivaContribute.CONTRIBUTE_DIRECTORY);

    public static final class VivaMessageCenter {
        /**
         * Path segment for MESSAGE_CENTER_URI; TYPE and MESSAGE_STATUS are only column keys here,
         * and their allowed values are not defined in this class.
         */
        public static final String MESSAGE_CENTER_DIRECTORY = "viva_message_center";
        public static final String USER_ID = "user_id";//用户id
        public static final String MESSAGE_TITLE = "message_title";//标题
        public static final String MESSAGE_SUBTITLE = "message_subtitle";//副标题
        public static final String MESSAGE_TIME = "message_time";//消息开始推送时间
        public static final String MESSAGE = "message";
        public static final String MESSAGE_URL = "message_url";//消息推送后跳转地址
        public static final String MESSAGE_IMG = "message_img";//消息图片
        public static final String MESSAGE_DESC = "message_desc";
        public static final String MESSAGE_ACTION = "message_action";//消息跳转的action
        public static final String MESSAGE_STATUS = "message_status";//消息状态
        public static final String TYPE = "type";

        private VivaMessageCenter() {}
    }

    public static final Uri MESSAGE_CENTER_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaMessageCenter.MESSAGE_CENTER_DIRECTORY);

    // **************************订阅号*********************************
    public static final class VivaUserSubscribe implements SubscribeColumns {
        /**
         * Adds only a directory to the inherited SubscribeColumns keys, so ContentValues and
         * projections built from those keys fit this table and the cache table alike.
         */
        public static final String USER_SUBSCIBE_DIRECTORY = "viva_user_sub";

        private VivaUserSubscribe() {}
    }

    public static final Uri USER_SUBSCIBE_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaUserSubscribe.USER_SUBSCIBE_DIRECTORY);

    public static final class VivaUserCacheSubscribe implements SubscribeColumns {
        /**
         * Same column keys as VivaUserSubscribe; only the directory, and so
         * USER_CACHE_SUBSCRIBE_URI, differs.
         */
        public static final String USER_CACHE_SUBSCIRBE_DIRECTORY = "viva_cache_sub";

        private VivaUserCacheSubscribe() {}
    }

    public static final Uri USER_CACHE_SUBSCRIBE_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaUserCacheSubscribe.USER_CACHE_SUBSCIRBE_DIRECTORY);

    public class VivaMagazine {
        /**
         * VivaMagazine and VivaMiter are non-static inner classes, yet their constants are still
         * reachable as VivaDBContract.VivaMagazine.X, because Java allows compile-time constant
         * fields in inner classes.
         */
        public static final String USER_MAGAZINE_DIRECTORY = "viva_magazine";
        public static final String USER_ID = "user_id";//用户id
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String SIZE = "size";
        public static final String CAPTION = "caption";
        public static final String PAGE_COUNT = "page_count";
        public static final String DESC = "desc";
        public static final String IMG_URI = "img_uri";
        public static final String FILE_URI = "file_uri";
        public static final String FILE_URL = "file_url";
        public static final String IMG_URL = "img_url";
        public static final String BRAND_ID = "brand_id";
        public static final String BRAND_NAME = "brand_name";
        public static final String BRAND_PERIOD = "brand_period";
        public static final String MAG_TIME = "mag_time";
        public static final String REAL_SIZE = "real_size";// 真实的size
        public static final String DOWNALOAD_TIME = "download_time";// 下载一个需要的预计时间
        public static final String DOWNLOAD_SIZE = "download_size";// 已经下载到本地的尺寸
        public static final String FINISH_TIME = "finish_time";// 下载完毕的时间
        public static final String FILE_SIZE = "file_size";
        public static final String DOWNLOAD_STATUS = "download_status";
        public static final String LASDREAD_TIME = "lastread_time";
        public static final String PAGE_LAST_NUM = "page_last_num ";
        public static final String DOWNLOAD_TYPE = "down_type";//（立即下载，订阅，预加载）
        public static final String GROUP_NAME = "group_name";//订阅专栏 的名称，如喜云文库、电影银幕等
        public static final String PV = "pv";
        public static final String NODE_ID = "node_id";
        public static final String NODE_NAME= "node_name";
        public static final String VMAG_TYPE= "vmag_type";

        private VivaMagazine() {}
    }

    /**
     * Uri for the magazine table, built from USER_MAGAZINE_DIRECTORY the same way as the other
     * table URIs.
     */
    public static final Uri MAGAZINE_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaMagazine.USER_MAGAZINE_DIRECTORY);
    
    //勋章
    public class VivaMiter {
        /**
         * Path segment for MITER_URI; the columns describe one medal per row for a user, with
         * purchase and wear state stored as separate columns.
         */
        public static final String USER_MITER_DIRECTORY = "viva_miter";
        public static final String USER_ID = "user_id";//用户id
        public static final String MITER_IS_BUY = "miter_is_buy";
        public static final String MITER_NAME= "miter_name";
        public static final String MITER_GOLD= "miter_gold";
        public static final String MITER_TYPE= "miter_type";
        public static final String MITER_IMAGE_URL = "miter_url";
        public static final String MITER_WEAR= "miter_wear";
        public static final String MITER_ID= "miter_id";
    }
    
    /**
     * Uri for the medal table, appended from USER_MITER_DIRECTORY.
     */
    public static final Uri MITER_URI = Uri.withAppendedPath(
            AUTHORITY_URI, VivaMiter.USER_MITER_DIRECTORY);
    

    public static final class Community_square_All implements SubscribeColumns {
        /**
         * Each of the four Community_* groups adds only a directory name to SubscribeColumns, so
         * all four tables share the subscription column layout.
         */
        public static final String USER_COMMUNITY_SQUAER_ALL = "viva_community_square_all";

        private Community_square_All() {}
    }

    /**
     * This Uri has the same simple name as the String inside Community_square_All:
     * Community_square_All.USER_COMMUNITY_SQUAER_ALL is the directory, while
     * VivaDBContract.USER_COMMUNITY_SQUAER_ALL is the Uri, so qualify references to avoid picking
     * the wrong type.
     */
    public static final Uri USER_COMMUNITY_SQUAER_ALL = Uri.withAppendedPath(
            AUTHORITY_URI, Community_square_All.USER_COMMUNITY_SQUAER_ALL);
    public static final class Community_square_Huo implements SubscribeColumns {
        public static final String USER_COMMUNITY_SQUAER_HUO = "viva_community_square_huo";

        private Community_square_Huo() {}
    }

    /**
     * The String and Uri share one name here as well; qualify references as with the group above.
     */
    public static final Uri USER_COMMUNITY_SQUAER_HUO = Uri.withAppendedPath(
           AUTHORITY_URI, Community_square_Huo.USER_COMMUNITY_SQUAER_HUO);
    
    public static final class Community_square_Pinlun implements SubscribeColumns {
        public static final String USER_COMMUNITY_SQUAER_PINLUN = "viva_community_square_pinlun";

        private Community_square_Pinlun() {}
    }
    
    /**
     * Uri named identically to the directory String inside Community_square_Pinlun; the class
     * prefix decides which one a reference gets.
     */
    public static final Uri USER_COMMUNITY_SQUAER_PINLUN = Uri.withAppendedPath(
            AUTHORITY_URI, Community_square_Pinlun.USER_COMMUNITY_SQUAER_PINLUN);
    
    public static final class Community_master_All implements SubscribeColumns {
        public static final String USER_COMMUNITY_MASTER_ALL= "viva_community_master_all";

        private Community_master_All() {}
    }
    
    /**
     * Same String and Uri name sharing as the other Community_* groups; the class prefix decides
     * which one a reference resolves to.
     */
    public static final Uri USER_COMMUNITY_MASTER_ALL = Uri.withAppendedPath(
            AUTHORITY_URI, Community_master_All.USER_COMMUNITY_MASTER_ALL);
    

}
