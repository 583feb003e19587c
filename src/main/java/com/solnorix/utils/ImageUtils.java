/*
 * Manages the ad cache. loadImage keeps downloaded images in an "ad" folder under the app cache
 * directory, names each file by the MD5 of its URL so the same URL maps to the same file, and
 * decodes the file to a Bitmap. bitmapToString turns a bitmap into JPEG Base64 text. saveADLength
 * and getADLength store and read a length per path in a private SharedPreferences file, keyed by
 * the same MD5 naming.
 */
package com.solnorix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告图片的本地缓存和图片编码
 */
public class ImageUtils {

    /**
     * Name of the SharedPreferences file that holds lengths keyed by the MD5 of each path.
     */
    private static final String PREFS_AD_LENGTH = "ad_media_length";

    /**
     * 取图：先读缓存目录下以地址 MD5 命名的文件，没有则下载并存入。须在工作线程调用，失败返回 null
     */
    public static Bitmap loadImage(Context context, String url) {
        if (context == null || StringUtils.getInstance().isNullOrEmpty(url)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "ad");
        // Any URL maps to a 32-character lowercase hex file name, so query strings and slashes
        // never reach the file system.
        File file = new File(dir, MD5.encode(url));
        // A file already present is used as is. Downloads only reach this name through the rename
        // below.
        if (!file.exists()) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream os = null;
            // Downloads go to a .tmp sibling first, so a failed or cut-off transfer never leaves a
            // partial file under the final name.
            File tmp = new File(dir, file.getName() + ".tmp");
            try {
                // mkdirs returns false when the folder already exists; its result is not needed.
                dir.mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                // Only status 200 is accepted. Any other code returns null, and finally still
                // closes the connection.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                is = conn.getInputStream();
                os = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                // Streams are closed before the rename so all bytes are written first. finally
                // closes them again, which has no effect on closed streams.
                os.close();
                is.close();
                // If the rename does not happen, decodeFile below finds no file and returns null.
                tmp.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
                tmp.delete();
                return null;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // decodeFile returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * 图片压成 JPEG 后转 Base64 文本
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 trades size for detail. JPEG has no alpha channel, so any transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 text on a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 记录广告视频的远程长度，供判断本地缓存是否完整
     */
    public static void saveADLength(Context context, long length, String path) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_AD_LENGTH, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the value is saved.
        sp.edit().putLong(MD5.encode(path), length).commit();
    }

    public static long getADLength(Context context, String path) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_AD_LENGTH, Context.MODE_PRIVATE);
        // 0 means the length was never recorded or there is no context.
        return sp.getLong(MD5.encode(path), 0);
    }
}
