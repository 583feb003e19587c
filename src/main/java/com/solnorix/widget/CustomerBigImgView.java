/*
 * Banner ad view. On construction it inflates a layout looked up by name, keeps its image
 * container, two labels and a smile view, and colours the labels for night or day mode. setData
 * then sizes a new image to the screen width less a 15dp margin on each side, keeping the ad's
 * aspect ratio. It loads the ad image URL into it, passes the ad to the smile view and fills the
 * title and alias labels.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public class CustomerBigImgView extends RelativeLayout {

    private Context mContext;

    private View mRootView;

    private RelativeLayout mImageLayout;

    private TextView mNameTv;

    private TextView mCustomerAliasTv;

    private CustomerSmileImageView mSmileImageView;

    private int mHeight;

    public CustomerBigImgView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomerBigImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Layout and view ids are resolved from name strings through Utils rather than from
        // compile-time constants.
        mRootView = View.inflate(mContext, Utils.getLayoutId(mContext, "ad_layout_big_img"), null);
        mImageLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_image"));
        mNameTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_name"));
        mCustomerAliasTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_custom_alias"));
        mSmileImageView = (CustomerSmileImageView) mRootView.findViewById(Utils.getId(mContext, "iv_smile"));
        // Night mode uses white and dark grey for the labels; day mode uses dark and light grey.
        if (AdManager.getInstance(mContext).isNightMode()) {
            mNameTv.setTextColor(Color.parseColor("#ffffff"));
            mCustomerAliasTv.setTextColor(Color.parseColor("#5e5e5e"));
        } else {
            mNameTv.setTextColor(Color.parseColor("#333333"));
            mCustomerAliasTv.setTextColor(Color.parseColor("#999999"));
        }
        addView(mRootView);
    }

    public void setData(AdData data) {
        // Both data and data.content are required, because the title is read from data.content
        // below.
        if (data == null)
            return;
        if (data.content == null)
            return;
        // A 640x250 ratio is used for any dimension the ad does not give as a positive number.
        double AdWidth = 640;
        double AdHeight = 250;
        if (0 < data.width) {
            AdWidth = data.width;
        }
        if (0 < data.height) {
            AdHeight = data.height;
        }
        // Example: a 1080px screen at density 3 gives 15dp = 45px, so the width is 1080 - 90 =
        // 990. With the default ratio the height is 990 * 250 / 640 = 386.7, which is truncated to
        // 386.
        int imageWidth = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 15) * 2;
        mHeight = (int) (imageWidth * (AdHeight / AdWidth));
        RelativeLayout.LayoutParams params =
            new RelativeLayout.LayoutParams(imageWidth, mHeight);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each call appends a fresh ImageView to mImageLayout.
        mImageLayout.addView(imageView, params);
        mSmileImageView.setAdData(data);
        String url = AdApi.getInstance(mContext).getImageUrl(data);
        Utils.setImageUrl(mContext, url, imageView);
        mNameTv.setText(StringUtils.getInstance().getRealOrEmpty(data.content.title));
        mCustomerAliasTv.setText(StringUtils.getInstance().getRealOrEmpty(data.customAlias));
    }
}
