/*
 * Draws a 270-degree arc inside the padding. While spinning and visible, each draw moves the start
 * angle 12 degrees and asks for another draw about 16 ms later, so one full turn takes 30 frames.
 * stopSpinning ends this chain after one last draw.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading spinner: an arc turning round while spinning.
 */
public class CircularProgress extends View {

	private static final int STEP_DEGREES = 12;
	private static final int FRAME_MS = 16;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private boolean mSpinning = true;
	private int mAngle;

	public CircularProgress(Context context) {
		this(context, null);
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(0xffe62e2e);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void startSpinning() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets by the whole stroke width, more than the half that overhangs the arc's path, so
		// the stroke and its round caps stay inside the view.
		float inset = mPaint.getStrokeWidth();
		mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
		// Each frame queues the next one. Once the view is stopped or not visible the chain ends,
		// and startSpinning's invalidate starts it again.
		if (mSpinning && getVisibility() == VISIBLE) {
			mAngle = (mAngle + STEP_DEGREES) % 360;
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
