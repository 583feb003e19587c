/*
 * Spins its drawable continuously around the view centre. The Handler built in setResource posts
 * message 0 to itself every DELAY_TIME ms and adds INCREMENT degrees to mArc each time, and onDraw
 * rotates the canvas by mArc. mMsgCount counts queued messages, so start() posts only when none is
 * pending and a single chain runs. stop() sets a flag that the next message sees, resetting the
 * angle to 0 and ending the chain. start() uses mHandler, so setResource must run first.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
	// 延迟时间
	private static final int DELAY_TIME = 2;
	// 每动画，旋转的度数
	private static final int INCREMENT = 3;
	// 旋转的角度大小
	private int mArc = 0;

	// 接收消息的handler
	private Handler mHandler;

	// 是否停止绘制动画
	private boolean mIsStop = false;

	// 消息数量
	private int mMsgCount = 0;

	// 脱离窗口时动画仍在运行，重新附着时继续
	private boolean mResumeOnAttach = false;


	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mResumeOnAttach) {
			mResumeOnAttach = false;
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Queued messages are dropped on detach, and resuming is remembered only if the animation
		// had not been stopped.
		if(mHandler != null && mMsgCount > 0) {
			mHandler.removeMessages(0);
			mMsgCount = 0;
			mResumeOnAttach = !mIsStop;
		}
	}

	/**
	 * 停止动画，角度会在下一条消息处理时归零
	 */
	public void stop() {
		mIsStop = true;
		mResumeOnAttach = false;
		invalidate();
	}

	/**
	 * 开始动画：可在stop()之后再次调用
	 */
	public void start() {
		mIsStop = false;
		// With a message already queued, start() only clears the stop flag, so repeated calls do
		// not start a second chain or speed up the spin.
		if(0 == mMsgCount) {
			mHandler.sendEmptyMessage(0);
			mMsgCount ++;
		}
	}

	public void setResource(int resId) {
		if(getDrawable() == null) {
			setImageDrawable(getResources().getDrawable(resId));
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The consumed message is uncounted first, and counted again only if a follow-up
				// is posted.
				mMsgCount --;

				if(!mIsStop) {
					invalidate();
					// The angle wraps at a full turn: for example, 357 + 3 = 360 becomes 0.
					mArc = (mArc + INCREMENT) % 360;
					sendEmptyMessageDelayed(0, DELAY_TIME);
					mMsgCount ++;
				}
				if(mIsStop) {
					mArc = 0;
					invalidate();
				}
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas must be rotated before super.onDraw paints the drawable, so the image is
		// drawn turned about its centre.
		canvas.rotate(mArc, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}
}
