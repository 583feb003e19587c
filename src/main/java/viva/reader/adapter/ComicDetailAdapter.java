/*
 * Lists comic chapters, one text row per chapter, using the ArrayList passed to the constructor; a
 * null list counts as empty. Each row is one styled string: the chapter name and its page count in
 * a colour chosen by night mode, followed by a red "NEW" marker when the chapter is flagged new.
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
import viva.reader.meta.comic.Chapter;
import viva.reader.util.TextParser;

public class ComicDetailAdapter extends BaseAdapter {
	/**
	 * chapters in the list.
	 */
	private ArrayList<Chapter> list;

	/**
	 * inflater used to inflate the item view.
	 */
	private final LayoutInflater mInflater;

	private Context mContext;
	
	public ComicDetailAdapter(Context context, ArrayList<Chapter> list) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and getItem are never called in that case.
		return list == null ? 0 : this.list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Chapter item = this.list.get(position);
		final ViewHolder viewHolder;
		// Row views are recycled, and the TextView is kept in the tag so lookups run only on first
		// inflation.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_comic_detail,
					parent, false);
			// 将ViewHolder中，每个需要动态改变内容的View定义为成员变量，通过viewById(R.id.xxx)来找控件
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.view_item_comic_detail);
			// 设置Tag，添加数据
			convertView.setTag(viewHolder);
		} else {
			// 从Tag中获取到viewHolder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Stays empty unless getIsNew() is exactly 1, so the appended marker adds no text for
		// other values.
		String ifNew = "";
		if(item.getIsNew() == 1){
			ifNew = "NEW";
		}
		// E.g. a chapter "Ch1" with 20 images reads "Ch1  (20P)".
		String contStr = item.getName()+"  (" + item.getImageTotal()+"P)";
		 int size = mContext.getResources().getDimensionPixelSize(
	                R.dimen.text005);
	        TextParser parser = new TextParser();
	        // Main text is light grey in night mode and dark grey otherwise; the style is rebuilt
	        // on every bind, so recycled rows pick up the current mode.
	        if (VivaApplication.config.isNightMode()) {
	            parser.append(contStr, size, Color.parseColor("#dddddd"),
	                    0);
	        } else {
	            parser.append(contStr, size, Color.parseColor("#444444"),
	                    0);
	        }
	        // 2: superscript style
	        parser.append(ifNew, size, Color.parseColor("#ff6c6c"),
	                2);
	        // The segments appended above, in that order, are handed to the row's TextView by the
	        // parser.
	        parser.parse(viewHolder.text);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
