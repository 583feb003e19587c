/*
 * Singleton that holds the application context. It offers a static network check delegated to the
 * utils package, and a cover URL resolver for ads. getCoverUrl prefers the content cover and falls
 * back to the AdApi image URL, reaching the AdApi singleton through the stored context.
 */
package com.solnorix.common;

import android.content.Context;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.util.StringUtils;

/**
 * 网络检查和广告素材地址
 */
public class NetworkUtils {

    private static NetworkUtils mInstance;
    private Context mContext;

    private NetworkUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized NetworkUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkUtils(context);
        }
        return mInstance;
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.solnorix.utils.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 视频广告的封面：素材有 cover 时用它（相对地址接在 basePath 后），否则用广告图片地址
     */
    public String getCoverUrl(AdData adData) {
        if (adData == null || adData.content == null) {
            return "";
        }
        String cover = adData.content.cover;
        if (StringUtils.isEmpty(cover)) {
            // For non-MP4 ads this is the content URL; for an MP4 ad without a cover it is ""
            // again.
            return AdApi.getInstance(mContext).getImageUrl(adData);
        }
        if (cover.startsWith("http") || StringUtils.isEmpty(adData.basePath)) {
            return cover;
        }
        return adData.basePath + cover;
    }
}
