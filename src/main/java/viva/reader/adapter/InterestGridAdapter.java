/*
 * Binds a list of subscriptions to a four-column grid of cells, each showing a name, an update
 * marker and, in edit mode, a delete checkbox. The constructor fixes the night-mode background and
 * the row count from the list size; getView then inflates or recycles cells and attaches a
 * checkbox listener and a click listener to each. Ticked items live in one set shared by all
 * cells, so recycled views show the right tick. A counter of ticked items of type 1 or 8 is
 * checked against the count passed in, and ticks that would leave too few are refused. Outside
 * edit mode, cell taps go to the grid click listener instead.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.widget.ToastUtils;

public class InterestGridAdapter extends BaseAdapter {
	private ArrayList<Subscription> mItems;
	private Context mContext;
	private boolean mEditable; 
	
	/**
	 * Number of currently ticked items whose type is 1 or 8; the checkbox listener raises and
	 * lowers it.
	 */
	private int mZcount = 0;
	/**
	 * Ticked items across all cells; membership follows Subscription's equals and hashCode, and
	 * getView reads it to restore each recycled checkbox.
	 */
	private HashSet<Subscription> mCheckedItems = new HashSet<Subscription>();
	private int mZixunCount = 0;
	/**
	 * Number of grid rows, the list size divided by four rounded up; stays 0 for a null or empty
	 * list.
	 */
	private int lines  = 0;
	private int startPostion;
	
	private boolean isNightMode;
	
	private OnItemCheckedChangeListener mListener;
	private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;
	private int mBackgroundResource;
	
	public InterestGridAdapter(ArrayList<Subscription> items,Context Context,boolean isEdit, int mZixunCount,InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener){
		this.mItems = items;
		mContext = Context;
		this.mEditable = isEdit;
		this.mZixunCount = mZixunCount;
		this.mOnGridItemClickListener = mOnGridItemClickListener;
		// Night mode is read once here, so the cell background chosen below does not follow a
		// later theme switch while this adapter lives.
		isNightMode = VivaApplication.config.isNightMode();
		if(isNightMode){
			mBackgroundResource = R.drawable.night_last_channel_item_selector;
		}else {
			mBackgroundResource = R.drawable.last_channel_item_selector;
		}
		
		if (items != null && items.size() > 0) {
			int index = items.size()/4;
			int rest = items.size()%4;
			// For 10 items index is 2 and rest is 2, so lines is 3.
			lines = rest > 0 ? index+1 : index;
			
			if (lines*4 == items.size()) {
				startPostion = Math.max(0,items.size()-4);
			}else if(lines*4 > items.size()){
				startPostion = Math.max(items.size() - (lines*4-items.size()), items.size()-4);
			}else if(lines*4 < items.size()){
				startPostion = Math.max(items.size() - (items.size() - lines*4), items.size()-4);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    RelativeLayout v = (RelativeLayout) convertView;
		Holder holder;
  		final Subscription item = (Subscription)getItem(position);
  		
		if(v == null){
			v = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.order_grid_item, null);
			holder = new Holder();
			holder.name = (TextView)v.findViewById(R.id.fragment_order_grid_item_textview);
			holder.updateImage = (ImageView) v.findViewById(R.id.fragment_order_grid_item_update_imageview);
			holder.checkBox = (CheckBox)v.findViewById(R.id.fragment_order_grid_item_delete_checkbox);
			v.setTag(holder);
		}else{
			holder = (Holder)v.getTag();
		}
		if(item.isIsupdated()){
			holder.updateImage.setVisibility(View.VISIBLE);
		}else {
			holder.updateImage.setVisibility(View.GONE);
		}
		// Only cells in the last row get the selector background; with 10 items and 3 lines that
		// is positions 8 and 9.
		if (position >= (lines - 1)*4) {
			v.setBackgroundResource(mBackgroundResource);
		}
		// Type -1 items are marked selected; in edit mode they get no checkbox, and taps on them
		// are ignored.
		if(item.getType() == -1){
			holder.name.setSelected(true);
		}
		holder.name.setText(item.getName());
		if(isEditable()){
			if(item.getType() == -1){
				holder.name.setSelected(true);
				holder.checkBox.setVisibility(View.GONE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		// The listener is removed before restoring the tick, so rebinding a recycled view does not
		// fire the previous item's listener and alter the set or counter.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(mCheckedItems.contains(item));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking another type 1 or 8 item is refused when mZixunCount minus the ticked
				// count is 5 or less. For example, with mZixunCount 8 and mZcount 3 the difference
				// is 5, so the box is unticked again and a toast is shown.
				if ((item.getType() == 1 || item.getType()== 8) && mZixunCount>0 && isChecked && (mZixunCount-mZcount) <= 5) {
					holder.checkBox.setChecked(false);
					ToastUtils.instance().showTextToast("频道订阅不能少于4个");
					return;
				}
				// The outside listener hears of each change before the set and counter are
				// updated.
				if(mListener != null){
					mListener.onCheckedChanged(item,isChecked);
				}
				if(isChecked){
					mCheckedItems.add(item);
					if(item.getType() == 1 || item.getType() == 8){
						mZcount++;
					}
				}else{
					mCheckedItems.remove(item);
					if(item.getType() == 1 || item.getType() == 8){
						mZcount--;
					}
				}

			}
		});
		//点击item
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode a tap toggles the checkbox, which runs the checkbox listener above
				// with its limit check.
				if (mEditable) {
					if (item.getType() == -1) {
						return;
					}
					if (holder.checkBox.isChecked()) {
						holder.checkBox.setChecked(false);
					} else {
						holder.checkBox.setChecked(true);
					}
				} else {
					if (mOnGridItemClickListener != null) {
						mOnGridItemClickListener.onGridItemClick(item,position);
					}
				}
			}
		});
		
		return v;
	}
	
	public boolean isEditable() {
		return mEditable;
	}

	public void setEditable(boolean isEditable) {
		this.mEditable = isEditable;
	}
	
	class Holder{
		TextView name;
		ImageView updateImage;
		CheckBox checkBox;
	}
	
	/**
	 * Keeps a single listener called from the checkbox handler; a new call replaces the old one.
	 */
	public void setOnCheckChangeListener(OnItemCheckedChangeListener listener){
		this.mListener = listener;
	}
	
	public interface OnItemCheckedChangeListener{
		void onCheckedChanged(Subscription item,boolean check);
	}

}
