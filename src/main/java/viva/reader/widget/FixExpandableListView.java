/*
 * Adds pull-to-refresh and load-more to an expandable list through two centred text rows, a
 * non-selectable header and a footer, both kept hidden until needed. onTouchEvent tracks the pull
 * from the down point, and on release calls startLoading and the listener's onRefresh; onScroll
 * calls onLoadMore when the last row shows. The list is its own scroll listener and forwards every
 * call to the caller's. mRefreshing and mLoading stay set until stopRefresh or stopLoadMore.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * Expandable list with pull-to-refresh at the top and load-more at the bottom. Pulling the list
 * down past the threshold while it is at its top starts a refresh; reaching the end with
 * load-more enabled starts a load. The listener is told, and stopRefresh / stopLoadMore end the
 * states.
 */
public class FixExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface FixExandableListViewListener {
		void onRefresh(FixExpandableListView view);

		void onLoadMore(FixExpandableListView view);
	}

	/**
	 * Raw pixels, not scaled by density; the finger must travel more than this below the down
	 * point.
	 */
	private static final int PULL_THRESHOLD = 160;
	private FixExandableListViewListener mListener;
	private OnScrollListener mScrollListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * Raw Y of the current down event, or -1 when no gesture is being tracked.
	 */
	private float mDownY = -1;

	public FixExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public FixExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(0, 20, 0, 20);
		mHeaderText.setVisibility(View.GONE);
		addHeaderView(mHeaderText, null, false);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(0, 20, 0, 20);
		mFooterText.setVisibility(View.GONE);
		addFooterView(mFooterText, null, false);
		// Goes to super directly because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(FixExandableListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (!enable) {
			mFooterText.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the refreshing header without a pull, for a first load.
	 */
	public void startLoading() {
		mRefreshing = true;
		mHeaderText.setText("正在加载...");
		mHeaderText.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Only while the first row is at the top: a down at 300 and a move to 470 gives
				// 170, over 160, so the header offers release; a move above the down point hides
				// it.
				if (mPullRefreshEnable && !mRefreshing && mDownY >= 0 && getFirstVisiblePosition() == 0) {
					boolean past = ev.getRawY() - mDownY > PULL_THRESHOLD;
					mHeaderText.setText(past ? "松开刷新" : "下拉刷新");
					mHeaderText.setVisibility(ev.getRawY() > mDownY ? View.VISIBLE : View.GONE);
				}
				break;
			default:
				// Any action other than down and move, release and cancel included, ends the
				// gesture: past the threshold with a listener set the refresh starts, otherwise
				// the header hides, and mDownY is reset either way.
				if (mPullRefreshEnable && !mRefreshing && mDownY >= 0 && getFirstVisiblePosition() == 0) {
					if (ev.getRawY() - mDownY > PULL_THRESHOLD && mListener != null) {
						startLoading();
						mListener.onRefresh(this);
					} else {
						mHeaderText.setVisibility(View.GONE);
					}
				}
				mDownY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once the last visible row reaches the total, e.g. first 10 plus 5 visible against
		// 15; mLoading blocks repeats until stopLoadMore, and nothing loads during a refresh.
		if (mPullLoadEnable && !mLoading && !mRefreshing && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && mListener != null) {
			mLoading = true;
			mFooterText.setText("正在加载...");
			mFooterText.setVisibility(View.VISIBLE);
			mListener.onLoadMore(this);
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
