/*
 * Flattens the recommended sets into one list of subscriptions when the adapter is built, and
 * shows each subscription as a stock multiple-choice row. The check mark is read from the
 * subscription's own subscribed flag each time a row is drawn, so calling notifyDataSetChanged
 * refreshes it.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;

/**
 * The subscriptions the guide recommends, each checked while the user is subscribed to it.
 */
public class GuidanceAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<Subscription> mItems = new ArrayList<Subscription>();

	public GuidanceAdapter(Context context, ArrayList<SubscriptionSet> recommends) {
		mContext = context;
		// A null list or a set with null children adds nothing. Order runs set by set, then child
		// by child, so sets with 2 and 3 children give positions 0 to 4.
		if (recommends != null) {
			for (SubscriptionSet set : recommends) {
				if (set.getChildren() != null) {
					mItems.addAll(set.getChildren());
				}
			}
		}
	}

	/** Shows the subscribe states again after they may have changed on another screen. */
	public void nodifyAdapter() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Subscription getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the subscription's own id, not its position.
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. The cast holds because the root of the stock
		// layout is a CheckedTextView.
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		Subscription item = mItems.get(position);
		view.setText(item.getName());
		view.setChecked(item.isIssubscribed());
		return view;
	}
}
