/*
 * Passes every scroll change to one listener. If the change happens while a finger is down, it is
 * also passed as a touch scroll. Changes after release, such as a fling or a scroll made in code,
 * get only the first call.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that reports its scrolling, and separately the scrolling done while a finger is
 * on it.
 */
public class CustomScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onTouchScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener mListener;
	private boolean mTouching;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Any event other than up or cancel counts as touching, so down and move set the flag and
		// release clears it.
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
			if (mTouching) {
				mListener.onTouchScrollChanged(l, t, oldl, oldt);
			}
		}
	}
}
