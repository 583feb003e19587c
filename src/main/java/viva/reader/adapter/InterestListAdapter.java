package viva.reader.adapter;

import viva.reader.meta.guidance.Subscription;

/**
 * Holds the callback of the interest grids (InterestGridAdapter): a tap on a channel outside
 * edit mode.
 */
public class InterestListAdapter {

	public interface OnGridItemClickListener {
		void onGridItemClick(Subscription item, int position);
	}
}
