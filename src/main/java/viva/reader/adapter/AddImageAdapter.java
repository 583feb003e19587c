/*
 * Feeds a photo grid for composing a post from a caller-owned list of image paths, mutated in
 * place. The list holds local paths or http URLs, plus an optional last FLAG_ADD_ICON entry that
 * is drawn as an add button. The constructor may append an empty entry; resetAdapter strips empty
 * entries and appends the add entry while fewer than 9 remain. Each photo cell gets a delete
 * listener and a preview listener, and the add cell asks the host CreateTopicActivity to load more
 * images. Deletions are reported to the owner through the handler as message 110.
 */
package viva.reader.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.TopicPreviewPicActivity;
import viva.reader.util.VivaGeneralUtil;

/**
 * 說說添加图片按钮adapter
 */
public class AddImageAdapter extends BaseAdapter{

	public static final String FLAG_ADD_ICON="add_icon";
	private Context context;
	/**
	 * The same list object the caller passed in, not a copy, so every add and remove here changes
	 * the caller's data too.
	 */
	private List<String> list;
	private Handler handler;
	private int max;

	public AddImageAdapter() {}
	
	public AddImageAdapter(List<String> list,Context context,int num) {
		this.list = list;
		// An empty last entry is appended only when the list is non-empty and its last entry is
		// not already empty.
		if (list.size() > 0) {
			if (!TextUtils.isEmpty(list.get(list.size()-1))) {
				this.list.add("");
			}
		}
		this.context = context;
		this.max = num;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.feedback_item_layout_margin);
		int padd = 2 * padding;
		int screenWidth = VivaApplication.config.getWidth();
		// Thumbnail edge in pixels: a fifth of the screen width less both margins, e.g. (1080 -
		// 2*20) / 5 = 208.
		wHeight = Math.round((screenWidth-padd)/5);
	}

	public AddImageAdapter(List<String> list, Context context,Handler handler) {
		this(list,context,9);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids come from the string's hash, so two equal paths report the same id.
		return list.get(position).hashCode();
	}
	
	public void resetAdapter() {
		
		for (int i = 0; i < list.size(); i++) {
			 if(TextUtils.isEmpty(list.get(i))){
				 list.remove(i); 
			 }
		}
		
		if (list.size() > 0) {
			// The add entry is appended only when the last entry is a real path and fewer than 9
			// entries exist.
			if (!TextUtils.isEmpty(list.get(list.size()-1)) && !FLAG_ADD_ICON.equals(list.get(list.size()-1))) {
				if (list.size()<9)
					list.add(FLAG_ADD_ICON);
			}
		}
		notifyDataSetChanged();
	}

	private int wHeight;
	private double scale = 0.17;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String temp = list.get(position);
		AddImageViewHolder holder = null;
		if (convertView == null) {
			holder = new AddImageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_image_view, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_add_image_add_view);
			holder.delete = (ImageView) convertView.findViewById(R.id.item_add_image_delete_view);
			holder.redRect = (ImageView) convertView.findViewById(R.id.item_add_image_add_view_bac);
			convertView.setTag(holder);
		} else {
			holder = (AddImageViewHolder) convertView.getTag();
		}
		
		String str = list.get(position);
		// Only a FLAG_ADD_ICON value in the last slot is drawn as the add button; any other value
		// is treated as an image.
		if (null != list && list.size() != 0 && position == list.size()-1 && FLAG_ADD_ICON.equals(str)) {

				holder.redRect.setVisibility(View.INVISIBLE);

			if (VivaApplication.config.isNightMode()) {
				holder.img.setImageResource(R.drawable.magshow_make_add_select_night);
				holder.img.setBackground(null);
			}else {
				holder.img.setImageResource(R.drawable.magshow_make_add_select_day);
				holder.img.setBackground(null);
			}
			holder.delete.setVisibility(View.GONE);
			holder.img.setOnClickListener(new SelectImageListener(position));
		} else {
			int defaultImage = true == VivaApplication.config.isNightMode() ? R.drawable.night_default_loading_internest : R.drawable.day_default_loading_internest;
			holder.delete.setVisibility(View.VISIBLE);
			holder.redRect.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new DelImageListener(position));

			// Any value containing "http" is downloaded; everything else is loaded from local
			// storage at the wHeight square size.
			if (temp.contains("http")) {
				VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(),holder.img,temp,defaultImage,false);
			}else {
				VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(),holder.img,temp,defaultImage,true,wHeight,wHeight);
			}
			holder.redRect.setOnClickListener(new SelectImageListener(position));
		}

		return convertView;
	}

	private class SelectImageListener implements View.OnClickListener{
		private int position;
		public SelectImageListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			final int count = list.size();
			if (position == count-1 ) {
				if(list.get(position).equals(FLAG_ADD_ICON)){
					((CreateTopicActivity)context).loadImg();
				}else{
					updateList(count);
				}
			}else {
				updateList(count);
			}
		}
		
		private void updateList(int count) {
			ArrayList<String> mlist = new ArrayList<String>();
			// The trailing add entry is left out of the preview set. For 3 photos plus the add
			// entry, count is 4 and the first 3 are passed; for 9 photos with no add entry, all 9
			// are passed.
			if (count < 9 || FLAG_ADD_ICON.equals(list.get(count-1))){
				mlist.addAll(list.subList(0, count-1));
			}else{
				mlist.addAll(list.subList(0,count));
		    }
			// position becomes the preview's starting index; the cast requires the context to be a
			// CreateTopicActivity.
			TopicPreviewPicActivity.invoke(context,mlist,((CreateTopicActivity)context).fromWhere,position);
			mlist.clear();
		}
	}


	private class DelImageListener implements View.OnClickListener{
		private int position;
		public DelImageListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(list.size()>position){
				 list.remove(position);
				int location = list.size();
				// After removal, the add entry is put back at the end if the new last entry is
				// something else.
				String strLocatin = list.get(location-1);
				if(!strLocatin.equals(FLAG_ADD_ICON)){
					list.add(location, FLAG_ADD_ICON);
				}
				// When a single entry remained after removal, the list is emptied entirely.
				if (location == 1){
					list.clear();
				}
				handler.sendEmptyMessage(110);
				notifyDataSetChanged();
			}
		}
	}

	class AddImageViewHolder{
		ImageView img,delete,redRect;
	}

}
