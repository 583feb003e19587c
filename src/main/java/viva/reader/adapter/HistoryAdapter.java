/*
 * Draws each history entry into a history_item row and sets the row's title. The text colour,
 * light or dark, is chosen from the app's night-mode setting at the moment the row is drawn.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;

/**
 * Rows of the browsing history, one title each. The list is held by reference, so changes the
 * screen makes to it show after notifyDataSetChanged.
 */
public class HistoryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<TopicItem> mList;

	public HistoryAdapter(Context context, ArrayList<TopicItem> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_item, parent, false);
		}
		title = (TextView) convertView.findViewById(R.id.history_item_title);
		title.setText(mList.get(position).getTitle());
		// Because the colour is picked on every draw, switching night mode and then calling
		// notifyDataSetChanged recolours the rows.
		title.setTextColor(Color.parseColor(VivaApplication.config.isNightMode() ? "#dddddd" : "#444444"));
		return convertView;
	}
}
