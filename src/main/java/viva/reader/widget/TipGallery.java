/*
 * Gallery that advances its selection on its own every five seconds and moves one item per fling.
 * A Timer task on a background thread only posts message 0 to the handler, which moves the
 * selection on the thread the view was built on. The global Config.isExit flag ends the cycle. The
 * timer is dropped on detach and rebuilt on attach, while stopTimer and startTimer pause and
 * resume ticks without cancelling it.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.Config;
import viva.reader.util.VivaLog;

public class TipGallery extends Gallery {

	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private boolean isTimerStop = false;
	/**
	 * The selection keeps rising until it reaches item count plus this value, then wraps to 0.
	 */
	public static final int count_offset = 500;
	private int mTouchSlop;

	public TipGallery(Context context) {
		super(context);
		init();
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void stop() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		Config.isExit = true;
	}

	/**
	 * Called from every constructor; the handler field is already set by then, since field
	 * initializers run before the constructor body. A cancelled Timer cannot schedule again, so a
	 * null timer is replaced before scheduling.
	 */
	public synchronized void init() {
		VivaLog.d("TipGallery", "init() " + mTimer);
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		this.requestFocusFromTouch();
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (isTimerStop){
					return;
				}
				handler.sendEmptyMessage(0);
			}

		};
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(mTimerTask, 5000,5000);
	}

	public void cancelTimer() {
		VivaLog.d("TipGallery", "cancelTimer() " + mTimer);
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void stopTimer() {
		isTimerStop = true;
	}

	public void startTimer() {
		isTimerStop = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		VivaLog.d("TipGallery", "onDetachedFromWindow() " + mTimer);
		if (mTimer != null) {
			VivaLog.d("TipGallery", "timer is cancled!!!");
			mTimer.cancel();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		VivaLog.d("TipGallery", "onAttachedToWindow() " + mTimer);
		if (mTimer == null) {
			init();
		}
		super.onAttachedToWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		int kEvent;
		// A finger moving right picks the previous item, and each fling moves exactly one item
		// whatever its speed.
		if(isScrollingLeft(e1, e2)){
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		}
		else{
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
		
		return true;
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
    	return e2.getX() > e1.getX();
    }
	
	@Override
	public void setSpacing(int spacing) {
		// Spacing is forced to 0 whatever value is passed.
		super.setSpacing(0);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!Config.isExit) {
					int count = 0;
					// With 3 items and item 2 selected, count becomes 3; with one item or none it
					// stays 0.
					if (getCount() > 1) {
						count = getSelectedItemPosition() + 1;
					}
					if (count >= getCount() + count_offset) {
						count = 0;
					}
					setSelection(count, true);
					VivaLog.d("TipGallery", "handleMessage(). count: " + count);
				}
				else{
					// Once the exit flag is set, the next tick cancels the task, so ticking
					// resumes only after another init().
					stop();
				}
				break;
			}
		}
	};
}
