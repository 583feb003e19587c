/*
 * Focus-slot ad that shows one image. setAdData lets the base class take the data, then loads the
 * image URL from AdApi into the iv_ad view of the shared ad_layout_image layout on a background
 * thread.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * 焦点图广告：图片铺满，点击由所在列表交给 handlerClick
 */
public class AdFocusView extends AdView {

    public AdFocusView(Context context) {
        super(context);
    }

    public AdFocusView(Context context, AttributeSet attrs) {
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
        // The URL comes from the adData passed in. setImageUrl ignores a null or blank URL and
        // leaves the view unchanged.
        Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(adData), imageView);
    }
}
