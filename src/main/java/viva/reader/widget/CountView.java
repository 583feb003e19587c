/*
 * Sizes itself to fit its dots and centres them when drawn. setCount keeps the selected index
 * below the count and remeasures. setSelected takes any index as given and only redraws.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots under a banner: one per page, the current one filled white, the others grey.
 */
public class CountView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mSelected;
	private float mRadius;

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		mCount = count;
		if (mSelected >= count) {
			mSelected = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setSelected(int index) {
		mSelected = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a 3-radius step. With r = 6 px and 4 dots the width is 4*18+6 = 78 px,
		// one radius more on each side than the 66 px the dots span.
		int w = (int) (mRadius * 3 * mCount + mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dots are centred in the view, one diameter apart.
		float step = mRadius * 3;
		// The dots span 3r*n - r, so (width - 3r*n + r)/2 is the first dot's left edge, and adding
		// r gives its centre.
		float x = (getWidth() - step * mCount + mRadius) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelected ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
	}
}
