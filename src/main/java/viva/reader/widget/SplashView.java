/*
 * Plays a three-stage splash from one ValueAnimator. start runs mPhase from 0 to 3 over 2400 ms
 * and redraws on each update. onDraw picks the stage from mPhase, and it draws nothing before
 * start because mPhase begins at -1.
 */
package viva.reader.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A splash animation: six dots turn round the centre, gather into it, then a circle opens out
 * to fill the view.
 */
public class SplashView extends View {

	private static final int DOTS = 6;
	private static final int[] COLORS = { 0xffe62e2e, 0xfff39800, 0xfffff100, 0xff22ac38, 0xff00a0e9, 0xff920783 };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 0..1 turning, 1..2 gathering, 2..3 opening. */
	private float mPhase = -1;

	public SplashView(Context context) {
		super(context);
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 3f);
		animator.setDuration(2400);
		animator.setInterpolator(new AccelerateInterpolator(0.6f));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPhase < 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The dot orbit is a third of the shorter half-side. For example, a 600 x 900 view gives
		// cx 300, a radius of 100 and dots of 16.7.
		float radius = Math.min(cx, cy) / 3;
		float dot = radius / 6;
		if (mPhase < 2) {
			// While gathering, the orbit shrinks in a straight line: at phase 1.5 it is half the
			// radius, and at 2 it is 0, so every dot meets at the centre.
			float orbit = mPhase < 1 ? radius : radius * (2 - mPhase);
			// The dots make one full turn per phase unit, so they keep turning while they gather.
			double turn = mPhase * Math.PI * 2;
			for (int i = 0; i < DOTS; i++) {
				double a = turn + i * Math.PI * 2 / DOTS;
				mPaint.setColor(COLORS[i]);
				canvas.drawCircle(cx + (float) (orbit * Math.cos(a)), cy + (float) (orbit * Math.sin(a)), dot, mPaint);
			}
		} else {
			mPaint.setColor(COLORS[0]);
			// This is the distance from the centre to a corner, so the circle covers the view at
			// phase 3, growing from dot size at phase 2.
			float full = (float) Math.hypot(cx, cy);
			canvas.drawCircle(cx, cy, dot + (full - dot) * (mPhase - 2), mPaint);
		}
	}
}
