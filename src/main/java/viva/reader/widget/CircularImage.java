/*
 * Clips an ImageView's own drawing to the largest centred circle its bounds hold, so a non-square
 * view shows a circle as wide as its shorter side. The path is rebuilt on each draw, so size
 * changes need no extra handling.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle (user avatars).
 */
public class CircularImage extends ImageView {

	private final Path mClip = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The save and restore pair limits the circular clip to this image's own drawing.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
