/*
 * Helpers shared by the player and ad views. Resource ids are found by name, so the views resolve
 * resources against whatever package hosts them. setImageUrl loads images off the main thread
 * through ImageUtils.loadImage and posts the bitmap back to the view. The rest convert dp to
 * pixels, format seconds, check external storage and restore the system bars.
 */
package com.solnorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 播放器控件的通用工具：按名称取资源、尺寸换算、时间格式、图片显示
 */
public class Utils {

    /**
     * 按名称取资源 id。资源类在应用包名下（R$id、R$layout ...），取不到时再查资源表，都没有返回 0
     */
    private static int getResourceId(Context context, String type, String name) {
        try {
            // First looks up the generated R class by reflection, such as the "layout" inner class
            // of the app's R and its field named by name. Any failure, such as a missing class or
            // field, falls back to getIdentifier, which returns 0 for an unknown name.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$" + type);
            return cls.getField(name).getInt(null);
        } catch (Exception e) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, which
        // gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 秒转为 mm:ss，满一小时为 h:mm:ss，如 65 -> 01:05，3725 -> 1:02:05
     */
    public static String secToTime(int time) {
        // Zero and negative values both show as 00:00.
        if (time <= 0) {
            return "00:00";
        }
        int hour = time / 3600;
        // Hours are not padded: 3725 gives hour 1, minute 2 and second 5, printed as 1:02:05.
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return hour + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        return unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * 在线程中取图（本地缓存或下载，见 ImageUtils.loadImage），取到后若控件仍对应该地址则显示
     */
    public static void setImageUrl(final Context context, final String url, final ImageView imageView) {
        if (imageView == null || StringUtils.getInstance().isNullOrEmpty(url)) {
            return;
        }
        // The tag records the URL this view asked for last. If the view is given another URL
        // before this load finishes, the check below drops the older bitmap.
        imageView.setTag(url);
        // Each call starts its own thread, and loadImage blocks on disk or network there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadImage(context, url);
                if (bitmap == null) {
                    return;
                }
                // post runs the update on the view's UI thread, where views must be changed.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 退出全屏，显示状态栏和导航栏
     */
    public static void showSystemUI(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_VISIBLE is 0, which clears any hide or immersive flags set on the decor
        // view.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
