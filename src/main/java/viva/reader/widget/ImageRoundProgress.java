/*
 * Draws a download ring with its percentage: setProgress clamps and stores the value and
 * invalidates, and onDraw paints from it.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring shown over a picture while it downloads, with the percent in its middle.
 */
public class ImageRoundProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public ImageRoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** progress in percent, 0 to 100. */
	public void setProgress(int progress) {
		// Out-of-range input is clamped, e.g. 130 shows 100 and -5 shows 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 3 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		// The ring sits in the top-left square of the smaller side, inset by the stroke width of 3
		// dp.
		mOval.set(stroke, stroke, size - stroke, size - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.WHITE);
		// Starts at twelve o'clock and runs clockwise over the grey track; 25 percent sweeps 90
		// degrees.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(size / 4);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mProgress + "%", size / 2, size / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
