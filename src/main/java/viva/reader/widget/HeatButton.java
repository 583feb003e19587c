package viva.reader.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import viva.reader.R;
import viva.reader.app.VivaApplication;

/**
 * The heat (flame) button. Holding it down sends the host's handler one tick (what 4) every
 * 50 ms, at most 100, and the release (what 3). When an ad view lies under it (setBoolean(true))
 * the ad reports the press instead and the button sends nothing.
 */
public class HeatButton extends ImageView {

	private static final int MSG_TIP_SHOW = 3;
	private static final int MSG_ADD_NUM = 4;
	private static final int TICK_MS = 50;
	private static final int MAX_TICKS = 100;

	private Handler mHandler;
	private boolean mAdBacked;
	private boolean mHot;
	private int mAnimDuration = 800;
	private int mTicks;
	private boolean mPressing;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mPressing || mHandler == null) {
				return;
			}
			mHandler.sendEmptyMessage(MSG_ADD_NUM);
			if (++mTicks < MAX_TICKS) {
				postDelayed(this, TICK_MS);
			}
		}
	};

	public HeatButton(Context context) {
		this(context, null);
	}

	public HeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		showFlame();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** true when an ad view under the button takes the presses. */
	public void setBoolean(boolean adBacked) {
		mAdBacked = adBacked;
	}

	/** The flame is lit once the article has more heat than the user's default. */
	public void setHot(int count, int defHotCount) {
		mHot = count > defHotCount;
		showFlame();
	}

	public void setAnimDuration(int duration) {
		mAnimDuration = duration;
	}

	/** Lights the flame with a pop after a press was sent. */
	public void heat() {
		mHot = true;
		showFlame();
		pop(1.4f);
	}

	/** The pulse played when the button first scrolls into view. */
	public void startAnimation() {
		pop(1.2f);
	}

	private void pop(float scale) {
		ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale, getWidth() / 2f, getHeight() / 2f);
		anim.setDuration(mAnimDuration / 2);
		anim.setRepeatCount(1);
		anim.setRepeatMode(ScaleAnimation.REVERSE);
		startAnimation(anim);
	}

	private void showFlame() {
		boolean night = VivaApplication.config != null && VivaApplication.config.isNightMode();
		if (mHot) {
			setImageResource(night ? R.drawable.heat_press_night : R.drawable.heat_press_day);
		} else {
			setImageResource(night ? R.drawable.heat_night : R.drawable.heat_day);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mAdBacked && mHandler != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressing = true;
				mTicks = 0;
				post(mTick);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPressing) {
					mPressing = false;
					removeCallbacks(mTick);
					mHandler.sendEmptyMessage(MSG_TIP_SHOW);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
