/*
 * Thin static wrappers that forward to AppConfigUtils, so callers in this package get the same
 * network type strings and screen width in pixels.
 */
package com.solnorix.util;

import android.content.Context;

import com.solnorix.utils.AppConfigUtils;

/**
 * 网络类型和屏幕宽度
 */
public class NetworkTypeUtils {

    /**
     * "WIFI"、"MOBILE"，无网络为 ""
     */
    public static String getNetworkType(Context context) {
        return AppConfigUtils.getNet(context);
    }

    public static int getScreenWidth() {
        return AppConfigUtils.getScreenWidth();
    }
}
