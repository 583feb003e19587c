package viva.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The heat degree under an article: the total, counting up when it is shown or heated.
 */
public class HeatNumberView extends TextView {

	private int mTotal;
	private ValueAnimator mAnimator;

	public HeatNumberView(Context context) {
		super(context);
	}

	public HeatNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalNumber(int total) {
		mTotal = total;
		setText(String.valueOf(total));
	}

	public int getTotalNumber() {
		return mTotal;
	}

	/** Adds a press of count ticks, counting up from the old total. */
	public void handleHeat(int count) {
		int from = mTotal;
		mTotal += count;
		count(from, mTotal, 800);
	}

	/** Counts the whole total up from zero (when the label first scrolls into view). */
	public void perfromWholeAnim() {
		count(0, mTotal, 1500);
	}

	private void count(int from, int to, long duration) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		mAnimator.start();
	}
}
