package viva.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.widget.IListener.IGotFocusListener;

/**
 * The ordered-channel grid of the channel editor. A long press switches the editor into sort
 * mode and picks the channel up; it follows the finger and swaps places with the channels it
 * passes over (BookAdapter.exchange) until the finger is lifted. In the home tabs (101 to 103)
 * the first channels stay fixed.
 */
public class BookGridView extends GridView implements AdapterView.OnItemLongClickListener {
	/** True while the editor is in sort/delete mode. */
	public boolean isEdite;
	/** Positions up to this one take no dragged channel. */
	private int mNoSwapNum;
	/** Channels up to this position cannot be picked up. */
	private int mItemNoMove;
	private int mFromTab;
	private IGotFocusListener mFocusListener;
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	private int mTouchX, mTouchY, mOffsetX, mOffsetY;

	public BookGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	public void setNoSwapNum(int noSwapNum) {
		mNoSwapNum = noSwapNum;
	}

	public void setmItemNoMove(int itemNoMove) {
		mItemNoMove = itemNoMove;
	}

	public void setFromTab(int fromTab) {
		mFromTab = fromTab;
	}

	public void setFocusListener(IGotFocusListener listener) {
		mFocusListener = listener;
	}

	/** Whether the tapped label is the "more" entry. */
	public boolean isMore(View v) {
		return v instanceof TextView && getResources().getString(R.string.interest_more)
				.equals(((TextView) v).getText().toString());
	}

	private boolean isFixed(int position, int fixedCount) {
		return mFromTab >= 101 && mFromTab <= 103 && position <= fixedCount;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isEdite && InterestConfig.mHandler != null) {
			InterestConfig.mHandler.sendEmptyMessage(InterestConfig.LINE_SHOW);
		}
		if (isFixed(position, mItemNoMove)) {
			return true;
		}
		view.setDrawingCacheEnabled(true);
		Bitmap cache = view.getDrawingCache();
		mDragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(false);
		mOffsetX = mTouchX - view.getLeft();
		mOffsetY = mTouchY - view.getTop();
		mDragPosition = position;
		InterestConfig.isMove = true;
		InterestConfig.holdPosition = position;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (mFocusListener != null) {
			mFocusListener.OnGotFocusListener(0);
		}
		((BookAdapter) getAdapter()).notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(mTouchX, mTouchY);
			if (position != INVALID_POSITION && position != mDragPosition && !isFixed(position, mNoSwapNum)) {
				((BookAdapter) getAdapter()).exchange(mDragPosition, position);
				mDragPosition = position;
				InterestConfig.holdPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeDragImage();
			if (mFocusListener != null) {
				mFocusListener.OnGotFocusListener(2);
			}
			break;
		}
		return true;
	}

	/** Drops the channel being dragged where it is now. */
	public void removeDragImage() {
		mDragBitmap = null;
		mDragPosition = INVALID_POSITION;
		InterestConfig.isMove = false;
		InterestConfig.holdPosition = -1;
		if (getAdapter() != null) {
			((BookAdapter) getAdapter()).notifyDataSetChanged();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid sits in the editor's scroll view, so it shows all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
