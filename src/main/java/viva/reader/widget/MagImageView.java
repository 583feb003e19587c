/*
 * Shows a picture scaled to cover the whole view and draws a dashed frame over it. onDraw lets
 * ImageView paint the image first, then strokes the clip bounds in red while focused and grey
 * otherwise, or with an invisible zero-width line once operateStroke(true) has been called.
 * setImageBitmap sets a light grey background and builds a centre-and-cover matrix from the
 * current view size. It then asks the attached TouchListener to reset its matrix.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import viva.reader.activity.MagshowMakeActivity;
import viva.reader.fragment.magshow.template.TouchListener;
import viva.reader.util.VivaLog;

/**
 * @描述: 图片控件
 */
public class MagImageView extends ImageView {
	private TouchListener mTouchListener = null;
	private boolean mIsStrokeHiden;

	public MagImageView(Context context) {
		super(context);
	}

	public MagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = canvas.getClipBounds();
		// Clip bounds exclude their right and bottom edges, so pulling them in by one pixel keeps
		// those sides of the frame on screen.
		rect.right -= 1;
		rect.bottom -= 1;
		Paint paint = new Paint();

		if (!mIsStrokeHiden) {
			if (isFocused()) {
				paint.setColor(Color.parseColor("#ff6c6c"));
			} else {
				paint.setColor(Color.parseColor("#aaaaaa"));
			}

			float[] value = { 10, 10, 10, 10 };
			DashPathEffect effect = new DashPathEffect(value, 1);
			paint.setPathEffect(effect);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			paint.setAntiAlias(true);
		} else {
			paint.reset();
			paint.setColor(Color.parseColor("#00000000"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(0);
			paint.setAntiAlias(true);
		}

		canvas.drawRect(rect, paint);
	}

	public void setImageBitmap(Bitmap bitmap) {
		setBackground(null);
		setBackgroundColor(Color.parseColor("#f5f5f5"));
		resetMagMatrix(bitmap);
		super.setImageBitmap(bitmap);
		if (mTouchListener != null) {
			mTouchListener.resetMatrix();
		}
	}

	public void operateStroke(boolean isHide) {
		mIsStrokeHiden = isHide;
	}
	/**
	 * 将 bitmap 居中显示，按较大的比例等比缩放以铺满控件
	 * 
	 * @param bm 要显示的图片
	 */
	private void resetMagMatrix(Bitmap bm) {
		VivaLog.d("TouchListener", "resetMagMatrix(). bm = " + bm);
		if (bm == null) {
			return;
		}
		float bw = bm.getWidth();
		float bh = bm.getHeight();

		Matrix matrix = new Matrix();
		// Cover scale is the larger ratio. Example: a 400x300 view and a 200x100 bitmap give
		// ratios 2 and 3, so the scale is 3. Translating by (100,100) centres the bitmap, and
		// scaling 3x about (200,150) makes it 600x300, spanning x -100..500 and filling the
		// height.
		float widthScale = getWidth() / bw;
		float heightScale = getHeight() / bh;
		float scale = Math.max(widthScale, heightScale);
		VivaLog.d("TouchListener", "scale = " + scale);
		float x = (getWidth() - bw) / 2;
		float y = (getHeight() - bh) / 2;
		matrix.postTranslate(x, y);
		matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getContext() instanceof MagshowMakeActivity) {
			((MagshowMakeActivity) getContext()).cancelInput();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		// Only TouchListener instances are accepted; any other listener type makes this cast throw
		// ClassCastException.
		mTouchListener = (TouchListener) l;
		super.setOnTouchListener(l);
	}
}
