/*
 * Reports soft keyboard changes from the bottom edge passed to onLayout. The first layout records
 * the full height and reports the init state; later layouts keep the largest bottom seen, and a
 * smaller one means the keyboard is showing.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard opens or closes, from the layout shrinking
 * or growing back under an adjustResize window: -1 first layout, -3 shown, -2 hidden.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	private static final byte KEYBOARD_STATE_INIT = -1;
	private static final byte KEYBOARD_STATE_HIDE = -2;
	private static final byte KEYBOARD_STATE_SHOW = -3;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;
	private boolean mHasInit;
	private boolean mHasKeyboard;
	private int mHeight;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
		} else {
			// The stored height only grows, so a first layout that is already shrunk is taken as
			// the full height.
			mHeight = mHeight < b ? b : mHeight;
		}
		// Fires on every layout while shrunk, e.g. full 1800 and bottom 1100, not only on the
		// change; a return to exactly 1800 reports hidden once.
		if (mHasInit && mHeight > b) {
			mHasKeyboard = true;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
			}
		}
		if (mHasInit && mHasKeyboard && mHeight == b) {
			mHasKeyboard = false;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		}
	}
}
