/*
 * Draws a vertical 24-row hour scale beside a thin line and lets the user pick a row by touch. The
 * selected index in choose drives both onDraw, which makes that row 1.5 times as tall as the
 * others and marks it with a background, bold label and arrow, and dispatchTouchEvent, which maps
 * y back to a row using the same layout. Dragging only moves the highlight, while lifting the
 * finger commits the row and reports it to the listener.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viva.reader.R;
import viva.reader.util.Log;

public class CTimeLineSeek extends View {
	/**
	 * Index i from 1 to 22 shows hour i+1. The blank end rows show s1 or s24 only while selected.
	 * The array is static and mutable, so a change reaches every instance.
	 */
	public static  String[] mtime = { "", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "" };
	/**
	 * A negative value turns off the highlight, so drawing and touch mapping use 24 equal rows.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextPaint mChoosePaint = new TextPaint();
	private Rect rectText = new Rect();

	private OnTouchingTimeChangedListener onTouchingLetterChangedListener;
	private Resources mRes;
	private float mLineX;
	private Paint mLinePaint;
	private int textRightPadding;
	private Bitmap mArraw;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private int BigTextColor;
	private int smallTextColor;
	private float bigTextSize;
	private float smallTextSize;
	private int mSelectBackground;
	private String s1;
	private String s24;

	public CTimeLineSeek(Context context) {
		super(context);
		init(context, null);
	}

	public CTimeLineSeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CTimeLineSeek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mRes = context.getResources();
		smallTextSize = mRes
				.getDimensionPixelSize(R.dimen.timeline_normal_textsize);
		bigTextSize = mRes.getDimensionPixelSize(R.dimen.timeline_big_textsize);
		mChoosePaint.setColor(mRes.getColor(R.color.day_002));
		mChoosePaint.setTextSize(bigTextSize);
		mChoosePaint.setAntiAlias(true);
		mChoosePaint.setFakeBoldText(true);
		paint.setTextSize(smallTextSize);
		paint.setFakeBoldText(false);
		paint.setAntiAlias(true);
		mArraw = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.timeline_seeker);
		mBitmapWidth = mArraw.getWidth();
		mBitmapHeight = mArraw.getHeight();
		
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(1.0f);
		
		textRightPadding = mRes.getDimensionPixelSize(R.dimen.timeline_textRight_padding);
		s1 = mRes.getText(R.string.homepage_hour_1).toString();
		s24 = mRes.getText(R.string.homepage_hour_24).toString();
		choose = 0;
	}
    /**
     * Takes a 1-based hour and stores the 0-based row, so 5 becomes 4, whose label is "5". Zero or
     * negative values stay as they are. With backtoTop set, row 23 is chosen whatever c is.
     */
    public void setmChoose(int c,boolean backtoTop){
    	if(!backtoTop){
    		if(c > 0){
    			c--;
    		}
    		else if (c >= 24) {
				c = 23;
			}
    	}
    	else {
			c = 23;
		}
    	choose = c;
    	invalidate();
    }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		float singleHeight = height / (float)mtime.length;// 获取每一项的高度
		// With a selection, 23 normal rows plus one 1.5-high row make 24.5 rows, which fill the
		// height exactly: at height 490 each row is 20 px and the chosen one is 30 px.
		float singleHeightSelect = height / (mtime.length + 0.5f);
		mLineX = width - textRightPadding - 10;
		//中间线
		canvas.drawLine(mLineX, 0, mLineX, height, mLinePaint);
		//上线
		canvas.drawLine(mLineX - 8, 0, mLineX + 8, 0, mLinePaint);
		canvas.drawLine(mLineX - 8, height - 1, mLineX + 8, height - 1, mLinePaint);
		if (choose >= 0) {
			singleHeight = singleHeightSelect;
		}
		// Each row is drawn at local y 0, and the canvas is then translated down by that row's
		// height, so the rows stack.
		for (int i = 0; i < mtime.length; i++) {
			if(i == choose){
				float h = singleHeight * 1.5f;
				paint.setColor(mRes.getColor(R.color.day_100));
				canvas.drawRect(0, 0, getWidth(), h, paint);
				String str = mtime[i];
				if (choose == 0) {
					str = s1;
				}
				else if (choose == mtime.length - 1) {
					str = s24;
				}
				mChoosePaint.getTextBounds(str, 0, str.length(), rectText);
				canvas.drawText(str, 10,
		    			(rectText.height() + h) / (float) 2 , mChoosePaint);
				canvas.drawBitmap(mArraw, mLineX - mBitmapWidth / 2,(h - mBitmapHeight) / 2, paint);
		    	canvas.translate(0, h);
			}
			else{
				paint.setColor(mRes.getColor(R.color.day_009));
				Rect r = new Rect();
				paint.getTextBounds(mtime[i], 0, mtime[i].length(), r);
				float X = mLineX - paint.measureText(mtime[i]) - (float)10;
		    	float Y = (r.height() + singleHeight) / (float) 2 ;
		    	canvas.drawText(mtime[i], X,Y, paint);
		    	canvas.translate(0, singleHeight);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingTimeChangedListener listener = onTouchingLetterChangedListener;
		// Touch mapping follows the drawn rows, including the enlarged selected row. A
		// touch at y equal to the height gives 24 and is ignored. The int cast truncates toward
		// zero, so a point just above the top still maps to 0.
		final float rowH = getHeight() / (mtime.length + 0.5f);
		// Example with height 490 (rowH 20) and oldChoose 3: the selected row spans 60 to 90, so y
		// 50 gives row 2, y 75 stays on 3, and y 95 gives (95 - 10) / 20 = 4.
		final int c = oldChoose < 0 ? (int) (y / getHeight() * mtime.length)// 点击y坐标所占总高度的比例*mtime数组的长度就等于点击的项.
				: y < oldChoose * rowH ? (int) (y / rowH)
				: y < (oldChoose + 1.5f) * rowH ? oldChoose
				: (int) ((y - 0.5f * rowH) / rowH);

		switch (action) {
		// The row is committed only when a listener is set. The listener gets the raw mtime entry,
		// not the s1 or s24 text drawn for the end rows.
		case MotionEvent.ACTION_UP:

			Log.d("Seek","oldChoose =="+oldChoose+"  c==="+c+"listener===" + (listener == null));
			if(c>=0 && c< mtime.length){
				if (listener != null) {
					choose = c;
					listener.onTouchingTimeChanged(mtime[c],c);
				}
			}
			invalidate();
			break;

		// Down and move only shift the highlight and redraw, without notifying the listener.
		default:
			if (oldChoose != c) {
				if (c >= 0 && c < mtime.length) {
					choose = c;
					invalidate();
				}
			}
			break;
		}
		// Consuming every event keeps the whole gesture, including the final up, coming to this
		// view.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingTimeChangedListener(
			OnTouchingTimeChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingTimeChangedListener {
		public void onTouchingTimeChanged(String s,int nums);
	}

}
