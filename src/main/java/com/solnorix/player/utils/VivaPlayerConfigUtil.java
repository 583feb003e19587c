/*
 * Process-wide mutable settings shared by the player code. VivaPlayerInstance reads the
 * credentials whenever it builds an OAMediaPlayer. It reads and writes the SDK init flag so that
 * initialisation is retried until it succeeds, then skipped.
 */
package com.solnorix.player.utils;

public class VivaPlayerConfigUtil {
    /**
     * Set by the initPlayer callbacks in VivaPlayerInstance. While it is true, getInstance and
     * getNewInstance skip initPlayer and report success at once with an empty string.
     */
    public static boolean mInitOnAirSDKSuccess = false;
    /**
     * Read at each OAMediaPlayer construction, so a new value applies only to players created
     * after it is assigned.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";
    public static final int CLIP_TYPE_FIRST = 0;//只展示片头
    public static final int CLIP_TYPE_END   = 1;//只展示片尾
    public static final int CLIP_TYPE_NONE  = 2;//片头片尾都不展示
    public static final int CLIP_TYPE_ONLY  = 3;//只展示片头片尾中的一种
    public static final int CLIP_TYPE_BOTH  = 4;//片头片尾都展示

    public static final int SCREEN_MODE_HALF_SCREEN = 0;
    public static final int SCREEN_MODE_FULL_SCREEN = 1;

    public static final String BULLET_STATUS_ON = "ON";
    public static final String BULLET_STATUS_OFF = "OFF";

    public static final String ONAIR_STATE_RECORD = "RECORD";// 录播状态
    public static final String ONAIR_STATE_FAILED = "FAILED";// 不可用状态
    public static final String ONAIR_STATE_PREPARE_DES = "INITED";//准备
    public static final String ONAIR_STATE_PLAYING_DES = "STARTED";//开始
    public static final String ONAIR_STATE_ONDEMAND_DES = "STOPPED";//直播停掉了 变成点播
    public static final String ONAIR_STATE_NEW_STOPPED   = "NEW_STOPPED";//直播结束

    public static int ROOM_TYPE_ONAIR  = 0;//自建直播
    public static int ROOM_TYPE_ALI  = 1;//阿里直播

    public static String mLiveBroadcastLoginHost = "";
    public static String mLiveBroadcastBarrageHost = "";
    public static String mLiveBroadcastIMHost = "";
    public static String mLiveBroadcastRoomHost = "";


    public static String mLastNetState = "";
}
