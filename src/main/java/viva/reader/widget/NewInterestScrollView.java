package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import viva.reader.app.InterestConfig;

/**
 * The scroll view of the channel editor. While a channel is being dragged in the grid it leaves
 * the touch to the grid.
 */
public class NewInterestScrollView extends ScrollView {

	public NewInterestScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (InterestConfig.isMove) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
