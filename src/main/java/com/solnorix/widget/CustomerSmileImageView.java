/*
 * Marks third-party ads with the ad_icon_smile drawable. For a null ad, or any other adFrom value,
 * the view is set to GONE and takes no space in the card.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * 广告卡片上的第三方广告标记，自有广告不显示
 */
public class CustomerSmileImageView extends ImageView {

    public CustomerSmileImageView(Context context) {
        super(context);
    }

    public CustomerSmileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdData(AdData adData) {
        if (adData != null && adData.adFrom == AdData.AD_FROM_THIRDPARTY) {
            setImageResource(Utils.getDrawableId(getContext(), "ad_icon_smile"));
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
