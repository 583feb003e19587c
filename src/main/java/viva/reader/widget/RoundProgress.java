package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress over a downloading magazine's cover: an arc for the downloaded share, and in
 * the middle either the percentage (showTextProgress) or a status text (waiting, stopped, failed).
 * It remembers which magazine it was last bound to.
 */
public class RoundProgress extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private boolean showTextProgress;
	private String textStatus;
	private String magId = "";

	public RoundProgress(Context context) {
		super(context);
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getMagId() {
		return magId;
	}

	public void setMagId(String magId) {
		this.magId = magId == null ? "" : magId;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void showTextProgress() {
		showTextProgress = true;
		invalidate();
	}

	public void hideTextProgress() {
		showTextProgress = false;
		invalidate();
	}

	/**
	 * null clears the status so the percentage (if shown) takes the middle.
	 */
	public void setTextStatus(String textStatus) {
		this.textStatus = textStatus;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
		canvas.drawArc(oval, -90, sweep, false, paint);
		String text = textStatus;
		if (text == null && showTextProgress) {
			text = (max > 0 ? (int) (100L * Math.min(progress, max) / max) : 0) + "%";
		}
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(radius / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
