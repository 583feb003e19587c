/*
 * Returning true from onInterceptTouchEvent takes every touch stream from the children, so events
 * go to this layout's own OnTouchListener and onTouchEvent, and children never receive them.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 拦截子视图（如弹幕网页）的全部触摸事件，交给自己的 OnTouchListener 处理
 */
public class TouchRelativeLayout extends RelativeLayout {

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
