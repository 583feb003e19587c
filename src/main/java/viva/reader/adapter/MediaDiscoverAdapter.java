/*
 * Feeds a list of Subscription items to a list view, one row each. getView reuses the recycled row
 * or inflates a new one, then hands the item, -1 and the index to the row itself. The inflated
 * root view must implement TopicFragmentData, or the cast fails.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.guidance.Subscription;

public class MediaDiscoverAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Subscription> mAllItems;
	public MediaDiscoverAdapter(Context mContext, ArrayList<Subscription> mAllItems){
		this.mContext= mContext;
		this.mAllItems = mAllItems;
	}
	@Override
	public int getCount() {
		return mAllItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_media_discover_item,null);
		}
		Subscription mSubscription = mAllItems.get(index);
		((TopicFragmentData)convertView).getData(mSubscription, -1, index);
		return convertView;
	}
}
