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

/**
 * Rows are bound by the row view itself through TopicFragmentData.
 */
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
	public Object getItem(int arg0) {
		return mAllItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		// Rows are recycled. The root view of fragment_media_discover_item must implement
		// TopicFragmentData or the cast below fails; each row gets its item, -1 and its position.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_media_discover_item,null);
		}
		Subscription mSubscription = mAllItems.get(arg0);
		((TopicFragmentData)convertView).getData(mSubscription, -1, arg0);
		return convertView;
	}
}
