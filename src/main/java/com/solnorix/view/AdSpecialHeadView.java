/*
 * Shows a header ad as one image, loaded from the ad's image URL into the layout's iv_ad view.
 * Width defaults to match-parent and height to wrap-content; the setters only store new values and
 * create applies them. They must therefore be set before create to take effect.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * 专题头部广告：图片尺寸由 setWidth、setHeight 指定，在 create 时生效
 */
public class AdSpecialHeadView extends AdView {

    private int mWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
    private int mHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;

    public AdSpecialHeadView(Context context) {
        super(context);
    }

    public AdSpecialHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_image");
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public void setAdData(AdData adData) {
        super.setAdData(adData);
        ImageView imageView = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_ad"));
        Utils.setImageUrl(mContext, AdApi.getInstance(mContext).getImageUrl(adData), imageView);
    }

    @Override
    public void create() {
        // The size is applied before super.create so the image already has its final layout
        // parameters when the base create runs.
        mRootView.findViewById(Utils.getId(mContext, "iv_ad")).setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
        super.create();
    }
}
