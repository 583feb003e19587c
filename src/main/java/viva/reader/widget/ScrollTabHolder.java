package viva.reader.widget;

import android.widget.AbsListView;

/**
 * A pager page whose list scrolls under a shared header, and the host that moves that header.
 */
public interface ScrollTabHolder {

	/**
	 * Lines the list up with a header that shows scrollHeight pixels.
	 */
	void adjustScroll(int scrollHeight, boolean isTopBarShown);

	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition);

	void hideHeader();
}
