package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Web view of a magazine page. While the page itself can still scroll sideways it keeps the
 * touch; at its edges the reader's pager takes the swipe and turns the page.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float mLastX;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			mLastX = event.getX();
			boolean canScroll = canScrollHorizontally(1) || canScrollHorizontally(-1);
			getParent().requestDisallowInterceptTouchEvent(canScroll);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			float dx = event.getX() - mLastX;
			mLastX = event.getX();
			if (dx != 0) {
				getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(dx > 0 ? -1 : 1));
			}
		}
		return super.onTouchEvent(event);
	}
}
