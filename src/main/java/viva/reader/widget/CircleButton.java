/*
 * Draws a gradient disc centred on the view's top edge, with menu labels rotated around that
 * centre and gradient dividers between them, and reports taps in three fixed regions to a
 * CircleClickListener. init fixes the sizes once from screen metrics and resources, and onMeasure
 * reports them whatever the parent's constraints are. onDraw records the view width, which check
 * then splits into sixths, so taps before the first draw match no region.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.widget.IListener.CircleClickListener;

public class CircleButton extends View {
	// ===========================xxxx按鈕屬性============================//
	private Paint paint;
	private float bgRadius;
	/**
	 * Disc radius in pixels. Field initializers run before init, which reads this value.
	 */
	private int wid = VivaApplication.config.getWidth() / 2
			- getResources().getDimensionPixelSize(R.dimen.tempate_mine_pad)
			* 5;
	private float bgStrokeWidth;
	private List<String> menu = new ArrayList<String>();
	private int bgColor;
	private float textSize;
	private int textColor;
	// ===========================xxxx數值============================//
	private RectF viewRectF;
	/**
	 * Width reported by onMeasure and used for the clip rect: bgRadius plus the 60 dp stroke, or,
	 * when the orientation value is 2 and the height is outside 1700 to 1920, half the configured
	 * width in dp plus the stroke.
	 */
	private float size;
	private float line;


	// ===========================初始化============================//
	int height = getResources().getDimensionPixelSize(
			R.dimen.jingxuan_vertical_margin);
	int screenWidth = VivaApplication.getInstance().getResources()
			.getDisplayMetrics().widthPixels;
	/**
	 * View height: a 1080 px wide display gives 504 px.
	 */
	int screenHeight = (screenWidth * 7) / 15;

	public int getWidt() {
			// size is cast before dividing, so 301.5 gives 150.
			return (int) size / 2 ;
	}

	int width = 0;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		canvas.drawColor(Color.TRANSPARENT);// 设置背景为透明色
		canvas.clipRect(viewRectF);
		paint.setColor(bgColor);
		paint.setAntiAlias(true);

		LinearGradient backGradient = new LinearGradient(0, 0, 0, screenHeight,
				new int[] { Color.parseColor("#0003D6E0"),
						Color.parseColor("#00A8A9") }, null, TileMode.REPEAT);
		paint.setShader(backGradient);

		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(bgStrokeWidth);
		canvas.drawCircle(width / 2, 0, wid, paint);// 洪圆;
		if (menu != null && menu.size() > 0) {
			for (int i = 0; i < menu.size(); i++) {
				canvas.save();
				// Each label is rotated about the disc centre by -45°, 0° or 45° for indices 0, 1
				// and 2, and drawn 20 px inside the rim. Index 0 thus sits lower right, 1 at the
				// bottom and 2 lower left, which is the order check uses.
				canvas.rotate(45 * i - 45, width / 2, 0);
				// reset drops the gradient shader, so labels are drawn in plain textColor.
				paint.reset();
				paint.setTextAlign(Align.CENTER);
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				float x = width / 2;
				float y = wid - 20;
				canvas.drawText(menu.get(i), x, y, paint);
				canvas.restore();
			}
			// One divider for each gap between labels. For three labels the pivot above the top
			// edge gives angles of -18° and 18°.
			for (int i = 1; i < menu.size(); i++) {
				canvas.save();
				canvas.rotate(36 * i - 36 - 18, width / 2, -36);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(line);
				LinearGradient Gradient = new LinearGradient(width / 2,
						size - bgRadius + bgStrokeWidth / 2, width / 2, wid,
						new int[] { Color.parseColor("#19008E8F"),
								Color.parseColor("#73CECF") }, null,
						TileMode.REPEAT);
				paint.setShader(Gradient);
				canvas.drawLine(width / 2, size - bgRadius + bgStrokeWidth / 2,
						width / 2, wid, paint);
				canvas.restore();
			}
		}
	}

	private CircleClickListener listener = null;

	// ===========================监听触摸事件============================//
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on down lets the up event arrive, and only up is acted on.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			check(event);
			break;
		}

		return true;
	}

	private void check(MotionEvent event) {
		// Index 2 answers from 1 to 2.2 sixths of the width, index 1 from 2.5 to 3.5 and index 0
		// from 3.8 to 5, so a tap fires at most one callback. Each region needs y between the
		// divider start and the rim, and the middle one needs the lower half of that band. A left
		// tap reads menu.get(2), so the menu needs three entries.
		int x = width / 6;
		if (event.getY() > size - bgRadius + bgStrokeWidth / 2
				&& event.getY() < wid) {
			if (event.getX() > x * 1 && event.getX() < x * 2.2
					&& listener != null) {
				listener.onClick(menu.get(2), 2);
			}
			if (event.getX() > x * 2.5 && event.getX() < x * 3.5
					&& event.getY() > wid - (wid -(size - bgRadius + bgStrokeWidth / 2))/2
					&& event.getY() < wid && listener != null) {
				listener.onClick(menu.get(1), 1);
			}
			if (event.getX() > x * 3.8 && event.getX() < x * 5
					&& listener != null) {
				listener.onClick(menu.get(0), 0);
			}
		}
	}

	private void init(Context context) {
		
		// wid is treated as a dp count here, so bgRadius is scaled by screen density.
		bgRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wid,
				getResources().getDisplayMetrics());
		bgStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, getResources().getDisplayMetrics());

		line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		bgColor = Color.parseColor("#48D1CC");
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
		textColor = Color.WHITE;
		size = bgRadius + bgStrokeWidth;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(bgRadius);
		int orientation = VivaApplication.getAppContext().getResources().getInteger(R.integer.grid_view_height);
		if(VivaApplication.config.getHeight()>1700&&VivaApplication.config.getHeight()<1920&&orientation==2){
			
		}else if(orientation==2){
			size = TypedValue.applyDimension(1, VivaApplication.config.getWidth()/2,getResources().getDisplayMetrics())+ bgStrokeWidth;
		}
		viewRectF = new RectF(0, 0, size, screenHeight);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleButton(Context context) {
		super(context);
		init(context);
	}

	public int getBgColor() {
		return bgColor;
	}

	/**
	 * 设置背景色
	 * 
	 * @param bgColor
	 */
	public void setBgColor(int bgColor) {
		// The colour and text setters take effect on the next redraw, since no invalidate follows;
		// setMenu redraws at once.
		this.bgColor = bgColor;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * 设置文本大小
	 * 
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		// The argument is in sp but is stored in pixels, so getTextSize returns a different unit.
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				textSize, getResources().getDisplayMetrics());
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置文本颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setOnClick(CircleClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置菜单
	 * 
	 * @param menu
	 */
	public void setMenu(List<String> menu) {
		this.menu = menu;
		invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always reports size by screenHeight, ignoring the parent's measure specs.
		setMeasuredDimension((int) size, screenHeight);
	}
}
