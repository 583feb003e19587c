/*
 * Keeps a group header pinned over an expandable list. The header view is measured and laid out
 * here but never added as a child; dispatchDraw paints it over the rows. After each layout and
 * each scroll, configureHeaderView maps the first visible row to a group and child, asks the
 * adapter for the header state, then fills and places the header to match. The list is its own
 * scroll listener and forwards each call to the caller's.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose current group header stays pinned at the top while its children scroll
 * under it, and is pushed up by the next group's header. The adapter tells the state of each
 * position and fills the pinned header.
 */
public class QQExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface AphoneTreeHeaderAdapter {
		/** Header gone. */
		int PINNED_HEADER_GONE = 0;
		/** Header shown at the top. */
		int PINNED_HEADER_VISIBLE = 1;
		/** Header being pushed up by the next group. */
		int PINNED_HEADER_PUSHED_UP = 2;

		int getTreeHeaderState(int groupPos, int childPos);

		void configureTreeHeader(View header, int groupPos, int childPos, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private AphoneTreeHeaderAdapter mAdapter;
	private OnScrollListener mScrollListener;

	public QQExpandableListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public QQExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	/**
	 * The view pinned at the top; usually a group header layout.
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			// measureChild needs layout params, and with no fading edge the rows do not fade under
			// the header.
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Only an adapter implementing AphoneTreeHeaderAdapter drives the header; any other leaves
		// it hidden.
		mAdapter = adapter instanceof AphoneTreeHeaderAdapter ? (AphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// With MATCH_PARENT params this gives the list's width less its padding.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// childPos is -1 when the row is a group itself; a row that maps to no group gives a
		// negative group and hides the header.
		long packed = getExpandableListPosition(position);
		int groupPos = ExpandableListView.getPackedPositionGroup(packed);
		int childPos = ExpandableListView.getPackedPositionChild(packed);
		if (groupPos < 0) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getTreeHeaderState(groupPos, childPos)) {
			case AphoneTreeHeaderAdapter.PINNED_HEADER_GONE:
				mHeaderVisible = false;
				break;
			case AphoneTreeHeaderAdapter.PINNED_HEADER_VISIBLE:
				mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, 255);
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
				mHeaderVisible = true;
				break;
			case AphoneTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
				View first = getChildAt(0);
				// The header slides up by as much as the first row's bottom falls short of its
				// height, and fades in step: height 60 and bottom 40 give y -20 and alpha
				// 255*40/60 = 170; a bottom of 60 or more keeps y 0 and alpha 255.
				int bottom = first == null ? mHeaderHeight : first.getBottom();
				int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
				int alpha = mHeaderHeight > 0 ? 255 * (mHeaderHeight + y) / mHeaderHeight : 255;
				mAdapter.configureTreeHeader(mHeaderView, groupPos, childPos, alpha);
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
				mHeaderVisible = true;
				break;
		}
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the rows so it sits on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Refreshed on every scroll before the caller's listener hears of it.
		configureHeaderView(firstVisibleItem);
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
