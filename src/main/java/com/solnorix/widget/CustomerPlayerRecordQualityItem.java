/*
 * One entry in a list of recording quality choices. It inflates a layout looked up by name that
 * holds a label inside a container. setText changes the label. setSelected switches the label
 * colour between white and grey and the container background between the selected and normal
 * drawables, both also looked up by name.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

public class CustomerPlayerRecordQualityItem extends RelativeLayout {

    private Context mContext;
    
    private LinearLayout mItemLayout;
    
    private TextView mItemTv;
    
    public CustomerPlayerRecordQualityItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomerPlayerRecordQualityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    
    private void initView() {
        View view = View.inflate(mContext, Utils.getLayoutId(mContext, "player_record_quality"), null);
        mItemLayout = (LinearLayout) view.findViewById(Utils.getId(mContext, "layout_item"));
        mItemTv = (TextView) view.findViewById(Utils.getId(mContext, "tv_item"));
        addView(view);
    }
    
    public void setText(String text) {
        mItemTv.setText(text);
    }
    
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            mItemTv.setTextColor(Color.parseColor("#ffffff"));
            mItemLayout.setBackgroundResource(Utils.getDrawableId(mContext, "player_record_quality_selected"));
        } else {
            mItemTv.setTextColor(Color.parseColor("#999999"));
            mItemLayout.setBackgroundResource(Utils.getDrawableId(mContext, "player_record_quality_normal"));
        }
    }
}
