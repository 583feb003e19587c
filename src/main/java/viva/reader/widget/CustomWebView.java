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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			boolean canScroll = canScrollHorizontally(1) || canScrollHorizontally(-1);
			getParent().requestDisallowInterceptTouchEvent(canScroll);
		}
		return super.onTouchEvent(event);
	}
}
