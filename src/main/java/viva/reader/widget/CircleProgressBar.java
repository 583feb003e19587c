package viva.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.R;
import viva.reader.util.CommonUtils;

/**
 * The experience ring around a user's avatar, in the colour of the user's grade.
 */
public class CircleProgressBar extends View {

	/** Least experience of each grade, as CommonUtils.getCurColor hands out per level. */
	private static final int[] GRADE_EXP = { 0, 399, 855, 1710, 3420, 5130, 10374 };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mSweep;
	private float mShownSweep;
	private float mPreviousSweep;
	private ValueAnimator mAnimator;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(getResources().getColor(R.color.grade_none));
	}

	/**
	 * A logged-in user's ring: how far the experience has come within its grade. For a visitor
	 * the value is a plain percentage on a grey ring.
	 */
	public void setCircleProgress(int value, boolean visitor) {
		if (visitor) {
			mPaint.setColor(getResources().getColor(R.color.grade_none));
			setSweep(Math.max(0, Math.min(100, value)) * 3.6f);
			return;
		}
		mPaint.setColor(getResources().getColor(CommonUtils.getCurGrade(value)));
		int grade = 0;
		while (grade + 1 < GRADE_EXP.length && value >= GRADE_EXP[grade + 1]) {
			grade++;
		}
		if (grade + 1 == GRADE_EXP.length) {
			setSweep(360);
		} else {
			float part = (value - GRADE_EXP[grade]) / (float) (GRADE_EXP[grade + 1] - GRADE_EXP[grade]);
			setSweep(Math.max(0f, part) * 360);
		}
	}

	/** A whole ring in the colour of this experience's grade; grey for a visitor. */
	public void setSignleColor(int experience, boolean visitor) {
		mPaint.setColor(getResources().getColor(visitor ? R.color.grade_none : CommonUtils.getCurGrade(experience)));
		setSweep(360);
	}

	public void setSignleColor(float experience, boolean visitor) {
		setSignleColor((int) experience, visitor);
	}

	/** A whole ring in an RGB colour (the dark backing ring). */
	public void setSignleColor(boolean whole, int rgb) {
		mPaint.setColor(0xff000000 | rgb);
		setSweep(whole ? 360 : mSweep);
	}

	/** Grows the ring to its value, from empty (fromZero) or from what it showed before. */
	public void startAngleAnimation(boolean fromZero) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(fromZero ? 0 : mPreviousSweep, mSweep);
		mAnimator.setDuration(1000);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mShownSweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	private void setSweep(float sweep) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		mSweep = sweep;
		mPreviousSweep = mShownSweep;
		mShownSweep = sweep;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaint.getStrokeWidth() / 2;
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, -90, mShownSweep, false, mPaint);
	}
}
