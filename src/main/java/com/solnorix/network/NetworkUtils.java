/*
 * Static wrappers with no state of their own: availability is delegated to the utils package
 * NetworkUtils, and the network type to AppConfigUtils.getNet.
 */
package com.solnorix.network;

import android.content.Context;

import com.solnorix.utils.AppConfigUtils;

/**
 * 广告视频播放前的网络检查
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.solnorix.utils.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 当前网络类型："WIFI"、"MOBILE"，无网络为 ""
     */
    public static String checkNetworkState(Context context) {
        return AppConfigUtils.getNet(context);
    }
}
