package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a banner: one dot per page, the selected one highlighted.
 */
public class MagPageView extends View {
	private int count;
	private int selected;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MagPageView(Context context) {
		super(context);
	}

	public MagPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSelected(int position) {
		selected = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 3f;
		float step = radius * 3;
		// Dots are right-aligned, the last one ending at the right padding.
		float x = getWidth() - getPaddingRight() - step * count + radius;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selected ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
