/*
 * Forwards name-based resource lookup, dp conversion and image display to Utils, and adds its own
 * formatTime.
 */
package com.solnorix.util;

import android.content.Context;
import android.widget.ImageView;

import com.solnorix.utils.Utils;

/**
 * 广告控件按名称取资源、尺寸换算、时间格式和图片显示
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return Utils.getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return Utils.getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return Utils.getDrawableId(context, name);
    }

    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        Utils.setImageUrl(context, url, imageView);
    }

    /**
     * 秒转为 mm:ss，如 61 -> 01:01
     */
    public static String formatTime(int second) {
        // Negative input is clamped to 0, so -5 prints as 00:00.
        if (second < 0) {
            second = 0;
        }
        // Minutes are not capped at 59, so 3725 seconds gives 62:05, unlike Utils.secToTime, which
        // adds an hour field.
        return String.format("%02d:%02d", second / 60, second % 60);
    }
}
