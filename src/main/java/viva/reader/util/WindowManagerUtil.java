package viva.reader.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * One floating copy of a dragged picture, laid over the activity's window.
 */
public class WindowManagerUtil {

	private static WindowManagerUtil mInstance;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private ImageView mDragView;

	public static synchronized WindowManagerUtil getInstance() {
		if (mInstance == null) {
			mInstance = new WindowManagerUtil();
		}
		return mInstance;
	}

	/**
	 * Shows bitmap with its top-left corner at (x, y) in screen pixels; an earlier copy is
	 * removed first.
	 */
	public void getWindowInstance(Activity activity, Bitmap bitmap, int y, int x) {
		removeWindow();
		mWindowManager = activity.getWindowManager();
		mParams = new WindowManager.LayoutParams();
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mParams.x = x;
		mParams.y = y;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mParams.format = PixelFormat.TRANSLUCENT;
		mDragView = new ImageView(activity);
		mDragView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragView, mParams);
	}

	/**
	 * Moves the floating copy by the given offsets; does nothing when none is shown.
	 */
	public void updatePosition(int offsetX, int offsetY) {
		if (mDragView == null) {
			return;
		}
		mParams.x += offsetX;
		mParams.y += offsetY;
		mWindowManager.updateViewLayout(mDragView, mParams);
	}

	public void removeWindow() {
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
			mDragView = null;
		}
	}
}
