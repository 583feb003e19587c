package viva.reader.util;

import android.view.MotionEvent;

/**
 * Tells a screen about swipes: a finger that travels more than a quarter of the screen in one
 * direction, at least twice as far as across it, counts as a swipe that way.
 */
public class TouchObserver {

	public interface TouchMoveEvent {
		void leftToRight();

		void rightToLeft();

		void topToBottom();

		void bottomToTop();
	}

	private final int mMinX;
	private final int mMinY;
	private float mDownX;
	private float mDownY;

	public TouchObserver(int screenWidth, int screenHeight) {
		mMinX = screenWidth / 4;
		mMinY = screenHeight / 4;
	}

	/**
	 * Returns true only for the up event that ends a swipe, so taps and scrolls pass on.
	 */
	public boolean ontouchEvent(MotionEvent event, TouchMoveEvent listener) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (Math.abs(dx) > mMinX && Math.abs(dx) > 2 * Math.abs(dy)) {
				if (dx > 0) {
					listener.leftToRight();
				} else {
					listener.rightToLeft();
				}
				return true;
			}
			if (Math.abs(dy) > mMinY && Math.abs(dy) > 2 * Math.abs(dx)) {
				if (dy > 0) {
					listener.topToBottom();
				} else {
					listener.bottomToTop();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
