/*
 * Draws a five-pointed star over the TextView's own content: filled red when collected, grey
 * outline when not. setCollected changes the flag and the selected state together. The pop
 * animation plays only on a change from not collected to collected, and only while the view is
 * shown.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * The collect button of the reading menus: a star, filled while the item is collected. The
 * collected state is also the view's selected state.
 */
public class CollectMenu extends TextView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private boolean mCollected;

	public CollectMenu(Context context) {
		this(context, null);
	}

	public CollectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public boolean isCollected() {
		return mCollected;
	}

	/** anim pops the star when it turns collected. */
	public void setCollected(boolean collected, boolean anim) {
		// This is worked out before the flag is overwritten, since it compares with the old value,
		// so setting collected twice pops only once.
		boolean turnedOn = collected && !mCollected;
		mCollected = collected;
		setSelected(collected);
		invalidate();
		if (anim && turnedOn && isShown()) {
			// Grows to 1.3 times about the centre in 150 ms, then reverses once, for 300 ms in
			// all.
			ScaleAnimation pop = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, getWidth() / 2f, getHeight() / 2f);
			pop.setDuration(150);
			pop.setRepeatCount(1);
			pop.setRepeatMode(ScaleAnimation.REVERSE);
			startAnimation(pop);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.min(getWidth(), getHeight()) * 0.3f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mStar.reset();
		for (int i = 0; i < 10; i++) {
			// The ten points alternate between the outer and inner radius every 36 degrees,
			// starting straight up at 90 degrees. y is subtracted because screen y grows downward.
			double a = Math.PI / 2 + i * Math.PI / 5;
			float len = i % 2 == 0 ? r : r * 0.45f;
			float x = cx + (float) (len * Math.cos(a));
			float y = cy - (float) (len * Math.sin(a));
			if (i == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
		mPaint.setStyle(mCollected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		mPaint.setColor(mCollected ? 0xffe62e2e : 0xff999999);
		canvas.drawPath(mStar, mPaint);
	}
}
