/*
 * Channel header ad on ad_layout_image, sized the same way as the footer banner. The image spans
 * the screen width, and its height follows the ad's width and height, falling back to a 640:100
 * ratio. The size is set before the background image load starts.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

/**
 * 频道头部广告
 */
public class AdHeadView extends AdView {

    public AdHeadView(Context context) {
        super(context);
    }

    public AdHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_image");
    }

    @Override
    public void setAdData(AdData adData) {
        super.setAdData(adData);
        ImageView imageView = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_ad"));
        // 宽度铺满屏幕，高度按广告宽高比，没有宽高时按 640x100
        int width = AppConfigUtils.getScreenWidth();
        // Example: a width of 720 with a 640x200 ad gives 720*200/640 = 225. If either dimension
        // is 0 or less, the fallback gives 720*100/640 = 112.
        int height = adData.width > 0 && adData.height > 0 ? width * adData.height / adData.width : width * 100 / 640;
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // Loads, on a background thread, the URL that AdApi derives from the ad data. A blank URL
        // leaves the view empty.
        Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(adData), imageView);
    }
}
