/*
 * Wraps a ListView with a pulled header and a paged footer. Moves in onTouchEvent grow the header,
 * and a release beyond mHeaderHeight sets mPullRefreshing and calls onRefresh. resetHeaderHeight
 * animates the header through mScroller, which computeScroll applies frame by frame. The footer is
 * added on the first setAdapter and stays hidden until setPullLoadEnable(true); it calls
 * onLoadMore when tapped or when the list comes to rest on its last row. Callers end each load
 * with stopRefresh or stopLoadMore.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import viva.reader.R;

/**
 * A ListView with pull-to-refresh at the top and a "load more" footer at the bottom. The footer
 * loads the next page when tapped or when the list comes to rest at its end.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(XListView view);

		void onLoadMore(XListView view);
	}

	/** An OnScrollListener that also hears the header being pulled. */
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	/**
	 * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	public FooterView mFooterView;
	/** True from a released pull (or startLoading) until stopRefresh. */
	public boolean mPullRefreshing;

	private final HeaderView mHeaderView;
	private final Scroller mScroller;
	/**
	 * This is 60 dp in pixels (120 px at density 2). Pulling beyond it arms the refresh, and it is
	 * the height the header keeps while refreshing.
	 */
	private final int mHeaderHeight;
	private IXListViewListener mListener;
	private AbsListView.OnScrollListener mScrollListener;
	/**
	 * -1 means no touch is being tracked, and onTouchEvent then takes the current raw Y as the
	 * start.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	/**
	 * Load-more stays off until setPullLoadEnable(true), while the pull-down header starts
	 * enabled.
	 */
	private boolean mEnablePullLoad;
	private boolean mEnableLoadMore = true;
	private boolean mShowFooter = true;
	private boolean mNoToast;
	/**
	 * Limits the no-more toast to once until setEnableLoadMore(true) clears this flag.
	 */
	private boolean mNoMoreShown;
	private boolean mPullLoading;
	/**
	 * Guards addFooterView so that a later setAdapter does not add the footer a second time.
	 */
	private boolean mFooterAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context);
		// The header is added as a non-selectable header, so it sits above row 0 and counts in
		// getHeaderViewsCount.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new FooterView(context);
		// The footer is hidden by zero content height rather than removed, so it keeps its place
		// as the list's last row.
		mFooterView.hide();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && mEnableLoadMore && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// Uses super because this class's setOnScrollListener only stores the caller's listener.
		// This internal listener stays installed and forwards each event to the caller's one after
		// its own check.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when there are rows besides the header and footer and the last
				// visible position is the final index. For example, count 12 with one header and
				// one footer needs last visible position 11.
				if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
						&& getLastVisiblePosition() >= getCount() - 1) {
					onReachEnd();
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added before super.setAdapter, so the adapter the list wraps includes it
		// from the start.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** Turns the load-more footer on or off. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears any load in progress, so a re-enabled footer starts in its idle state.
		mPullLoading = false;
		if (enable && mShowFooter) {
			mFooterView.show();
			mFooterView.setState(false);
		} else {
			mFooterView.hide();
		}
	}

	/** Whether there is more to load; while false the footer stays idle. */
	public void setEnableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
		if (enable) {
			mNoMoreShown = false;
		}
	}

	public void setShowFooter(boolean show) {
		mShowFooter = show;
		// Showing takes effect only while load-more is enabled; hiding applies at once.
		if (show && mEnablePullLoad) {
			mFooterView.show();
		} else if (!show) {
			mFooterView.hide();
		}
	}

	/** With true, reaching the end with nothing more to load shows no toast. */
	public void noToast(boolean noToast) {
		mNoToast = noToast;
	}

	/** Shows the header refreshing while the caller loads (the listener is not called). */
	public void startLoading() {
		// Setting this first makes onReachEnd skip load-more and keeps resetHeaderHeight from
		// sliding the header away during the load.
		mPullRefreshing = true;
		mHeaderView.setState(HeaderView.REFRESHING);
		mHeaderView.setVisibleHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		// With no refresh in progress a call does nothing, so a repeated stopRefresh changes
		// nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(HeaderView.NORMAL);
			// With mPullRefreshing now false, this slides the header from its current height down
			// to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(false);
		}
	}

	private void onReachEnd() {
		// No load starts while one is already running or while a pull refresh is in progress.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		if (mEnableLoadMore) {
			startLoadMore();
		} else if (!mNoToast && !mNoMoreShown) {
			mNoMoreShown = true;
			Toast.makeText(getContext(), R.string.xlistview_footer_no_more, Toast.LENGTH_SHORT).show();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterView.setState(true);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move can arrive without a down seen by this view, so the first event starts tracking
		// from its own position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The pull works only at the top of the list, and only while the header is already
			// open (so upward moves can shrink it) or the finger moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight((int) (mHeaderView.getVisibleHeight() + deltaY / PULL_RATIO));
				if (!mPullRefreshing) {
					// The hint switches to ready once the header is taller than mHeaderHeight;
					// during a refresh the state is left as it is.
					mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderHeight ? HeaderView.READY : HeaderView.NORMAL);
				}
				// Keeps the list pinned at its top while the header grows.
				setSelection(0);
				if (mScrollListener instanceof OnXScrollListener) {
					((OnXScrollListener) mScrollListener).onXScrolling(this);
				}
			}
			break;
		// Up, cancel and any other action end the gesture and reset tracking.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing with the header beyond its full height starts the refresh, and
				// resetHeaderHeight then brings the header back to exactly mHeaderHeight.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(HeaderView.REFRESHING);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Slides the header back: to its full height while refreshing, else away. */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// Nothing happens when the header is closed, or when it is refreshing and no taller than
		// its full height, so a partly pulled header stays put during a refresh.
		if (height == 0 || mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		int target = mPullRefreshing ? mHeaderHeight : 0;
		// The scroller runs the height from its current value to the target over 400 ms, for
		// example from 200 to 120 with dy -80.
		mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame while the scroll runs copies its current Y into the header height and asks
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/** The pull-down header: a spinner and a hint, shown at the pulled height. */
	private static class HeaderView extends LinearLayout {
		static final int NORMAL = 0;
		static final int READY = 1;
		static final int REFRESHING = 2;

		private final LinearLayout mContainer;
		private final CircularProgress mProgress;
		private final TextView mHint;

		HeaderView(Context context) {
			super(context);
			int size = (int) (24 * getResources().getDisplayMetrics().density);
			mContainer = new LinearLayout(context);
			mContainer.setGravity(Gravity.CENTER);
			mProgress = new CircularProgress(context);
			mContainer.addView(mProgress, new LayoutParams(size, size));
			mHint = new TextView(context);
			mHint.setPadding(size / 2, 0, 0, 0);
			mContainer.addView(mHint);
			// The container starts at height 0; the visible height is this container's layout
			// height, not the header's own.
			addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			setState(NORMAL);
		}

		void setState(int state) {
			mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
			if (state == REFRESHING) {
				mProgress.startSpinning();
			} else {
				mProgress.stopSpinning();
			}
			mHint.setText(state == REFRESHING ? R.string.xlistview_header_hint_loading
					: state == READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}

		int getVisibleHeight() {
			return mContainer.getLayoutParams().height;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
			// Clamped at 0, so an upward drag closes the header without ever giving a negative
			// height.
			lp.height = Math.max(0, height);
			mContainer.setLayoutParams(lp);
		}
	}

	/** The load-more footer: a spinner (xlistview_footer_progress) and a text (xlistview_footer_text). */
	public static class FooterView extends LinearLayout {

		private final LinearLayout mContent;
		private final CircularProgress mProgress;
		private final TextView mText;

		FooterView(Context context) {
			super(context);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			mContent.setPadding(pad, pad, pad, pad);
			mProgress = new CircularProgress(context);
			mProgress.setId(R.id.xlistview_footer_progress);
			mProgress.setVisibility(GONE);
			mContent.addView(mProgress, new LayoutParams(2 * pad, 2 * pad));
			mText = new TextView(context);
			mText.setId(R.id.xlistview_footer_text);
			mText.setPadding(pad / 2, 0, 0, 0);
			mText.setText(R.string.xlistview_footer_hint_normal);
			mContent.addView(mText);
			addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		void setState(boolean loading) {
			mProgress.setVisibility(loading ? VISIBLE : GONE);
			if (loading) {
				mProgress.startSpinning();
				mText.setText(R.string.xlistview_footer_hint_loading);
			} else {
				mProgress.stopSpinning();
				mText.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		public void show() {
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mContent.setLayoutParams(lp);
		}

		public void hide() {
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			lp.height = 0;
			mContent.setLayoutParams(lp);
		}

		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			// Becoming visible also restores the content's wrap height, undoing any earlier hide.
			if (visibility == VISIBLE && mContent != null) {
				show();
			}
		}
	}
}
