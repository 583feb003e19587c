/*
 * Lists the SubAll entries of a SubDataAll, copied into the adapter's own list at construction,
 * showing each entry's logo (fetched through ImageDownloader) and name. Tapping a row passes that
 * entry's id and name to BrandListActivity.invokeResult.
 */
package viva.reader.adapter.sub;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandListActivity;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.SubDataAll;
import viva.reader.util.ImageDownloader;

public class MeSubAllAdapter extends BaseAdapter{
	
	ArrayList<SubAll> subAllList = new ArrayList<SubAll>();
	Activity activity = null;
	private SubDataAll subDataAll;		
	ImageDownloader mImageDownloader;
	
	public MeSubAllAdapter(Activity activity , SubDataAll subDataAll){
		this.activity = activity;
		this.subDataAll = subDataAll;
		subAllList.addAll(subDataAll.getAllList());
		mImageDownloader = ImageDownloader.instance();
	}
	
	/**
	 * Removes from the adapter's copy only, not from subDataAll, and does not notify, so the
	 * screen changes only after notifyDataSetChanged is called.
	 */
	public void removeItem(SubAll allItem){
		subAllList.remove(allItem);
	}
	@Override
	public int getCount() {
		return subAllList.size();
	}

	@Override
	public Object getItem(int position) {
		return subAllList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.me_sub_all_item, null);
		}
		final SubAll subAll=subAllList.get(position);
		// The listener is reset on every bind, so a recycled row opens the entry now at this
		// position and not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandListActivity.invokeResult(activity, subAll.getId(), subAll.getName());
			}
		});
		ImageView imageView = (ImageView) convertView.findViewById(R.id.me_sub_all_item_img);
		mImageDownloader.download(subAll.getLogo(), imageView, null, activity);
		TextView textView = (TextView) convertView.findViewById(R.id.me_sub_all_item_title);
		textView.setText(subAll.getName());
		return convertView;
	}

}
