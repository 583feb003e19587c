/*
 * Shows a drawable through its own matrix, refitted whenever the image or the view size changes.
 * Pinch and double tap feed zoomBy, which clamps the total scale to 1..4 and scales about the
 * touch point; drags move the picture only while it is zoomed. After each change, applyMatrix
 * shifts the picture back into view. mScale is the zoom relative to the fitted size, and
 * onTouchEvent uses it to decide whether the parent may take the drag.
 */
package viva.reader.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A picture fitted into the view that can be zoomed with two fingers or a double tap (up to four
 * times) and moved while zoomed. While zoomed, the pager it sits in does not take the drag.
 */
public class ImageViewTouch extends ImageView {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mScale = 1f;
	private ViewPager mViewPager;
	private OnImageViewTouchSingleTapListener mSingleTapListener;
	private boolean mFocus;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw with setImageMatrix, which every fit, zoom and
		// move here relies on.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: when zoomed in it returns to 1, and at 1 it goes to 2.5.
				// For example, at 3x the factor is 1/3.
				zoomBy((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	/**
	 * While a text field on the same screen has the focus, touches are left to the screen, so a
	 * tap only takes the focus away.
	 */
	public void setFocus(boolean focus) {
		mFocus = focus;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// The fit is skipped until the view has a width and the drawable has a size; onSizeChanged
		// calls it again once layout gives a size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER scales the whole picture to fit inside the view, keeps its aspect ratio and
		// centres it; this fitted size is scale 1.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float x, float y) {
		// Clamps the new total, then recomputes the factor actually applied. At 3.5, a factor of 2
		// gives 4, so 4/3.5 ≈ 1.14 is used.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		mMatrix.postScale(factor, factor, x, y);
		applyMatrix();
	}

	/** Keeps the picture on screen: centred along a side shorter than the view, edge to edge otherwise. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mapRect turns the drawable's bounds into its current on-screen bounds under the matrix.
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// A picture no longer than the view is centred. For example, start 10, end 210 and
			// size 300 give (300-210-10)/2 = 40, moving it to 50..250.
			return (size - end - start) / 2;
		}
		// A longer picture with a gap at its start is pulled back to 0; with a gap at its end it
		// is pulled out to the edge; otherwise it is not moved.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While focus is set, returning false leaves the whole gesture to other views.
		if (mFocus) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		ViewParent pager = mViewPager != null ? mViewPager : getParent();
		if (pager != null) {
			// The pager or parent is kept from intercepting only while zoomed, so at scale 1 a
			// swipe still turns the page.
			pager.requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		return true;
	}
}
