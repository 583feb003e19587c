/*
 * Draws one centred CircleImageView whose image follows the player state. State 0 shows the
 * progress drawable if one was set, 1 shows ad_player_start, and any other value shows
 * ad_player_pause. setState always stops rotation first, so spinning needs start to be called
 * after setState(0).
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solnorix.utils.Utils;

/**
 * 播放器中间的状态图标。状态 0：加载中，显示可旋转的进度图；1：暂停中，显示播放图标；
 * 2：播放中，显示暂停图标
 */
public class CustomerPlayerStateView extends RelativeLayout {

    private CircleImageView mImageView;
    private int mProgressResId = 0;
    /**
     * Stays -1 until the first setState, so a progress drawable set earlier is stored but not yet
     * shown.
     */
    private int mState = -1;

    public CustomerPlayerStateView(Context context) {
        super(context);
        initView();
    }

    public CustomerPlayerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mImageView = new CircleImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mImageView, params);
    }

    /**
     * 加载中状态的进度图
     */
    public void setProgressResource(int resId) {
        mProgressResId = resId;
        mImageView.setResource(resId);
        if (mState == 0) {
            mImageView.setImageResource(resId);
        }
    }

    public void setState(int state) {
        mState = state;
        stop();
        if (state == 0) {
            // With no progress drawable set, state 0 leaves the previous image in place.
            if (mProgressResId != 0) {
                mImageView.setImageResource(mProgressResId);
            }
        } else {
            mImageView.setImageResource(Utils.getDrawableId(getContext(), state == 1 ? "ad_player_start" : "ad_player_pause"));
        }
    }

    /**
     * 加载中状态开始旋转进度图
     */
    public void start() {
        if (mState == 0 && mProgressResId != 0) {
            mImageView.start();
        }
    }

    public void stop() {
        mImageView.stop();
    }
}
