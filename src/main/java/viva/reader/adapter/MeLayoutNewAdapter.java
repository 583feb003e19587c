/*
 * Builds the cells of a three-column grid of menu entries from a list of SourceDataBean items.
 * getView inflates a new cell on every call and sizes it from the total width given to the
 * constructor and an integer resource. It sets an icon per item id, with a night-mode variant, and
 * wires a click that posts the item to the caller's Handler and plays a short scale-back
 * animation. Items with id 0 get only a themed background, with no text or click.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.SourceDataBean;
import viva.reader.widget.ToastUtils;

public class MeLayoutNewAdapter extends BaseAdapter {
	private Context context;
	private List<SourceDataBean> data;
	private LayoutInflater inflater;
	/**
	 * Total width available to the grid in pixels; each cell takes a third of it, and a sixth of
	 * it is the animation pivot.
	 */
	private int width;
	/**
	 * Receives one message per click on a non-blank cell; the adapter never handles messages
	 * itself.
	 */
	private Handler handler;
	/**
	 * Display density from the caller; only resource cases 4 and 5 read it, to choose between a
	 * width-based and a height-based cell height.
	 */
	private float density;

	public MeLayoutNewAdapter() {
		super();
	}

	public MeLayoutNewAdapter(Context c, List<SourceDataBean> data,
			int itemwidth, Handler handler, float ite) {
		super();
		this.context = c;
		this.data = data;
		this.width = itemwidth;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.density = ite;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).hashCode();
	}

	@SuppressLint({ "ViewHolder", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No convertView reuse: every call inflates a fresh cell, so the layout params, icon and
		// listener are always set on a clean view.
		View v = inflater.inflate(R.layout.new_me_fragment_gv_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.new_me_fragment_item_img);
		TextView tv = (TextView) v.findViewById(R.id.new_me_fragment_item_tv);
		RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.me_layout_new_item_rl);
		int newWidth;
		int newHeight;
		
		// With a width of 1080, newWidth is 360 and newHeight is (int)(0.9035*360) = 325.
		newWidth = width/3;
		
		newHeight = (int) (0.9035*newWidth);
		AbsListView.LayoutParams lp = null;
		// The resource value chooses a height factor, and any value other than 1 to 8 falls
		// through to the unscaled newHeight. With a width of 1080 and a value of 1, the cell is
		// 360 by (int)(325*0.91) = 295.
		int temple = context.getResources().getInteger(R.integer.grid_view_height);
		if(temple==1){
			lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.91));
		    if("release_edition".equals("dev_edition")){
				ToastUtils.instance().showTextToast("hdpi");
			}
		}else if(temple==2){
			lp = new AbsListView.LayoutParams(newWidth,newHeight);
		    if("release_edition".equals("dev_edition")){
				ToastUtils.instance().showTextToast("hdpi-960x560 ");
			}
		}else if(temple==3){
			lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.9999));
		    if("release_edition".equals("dev_edition")){
				ToastUtils.instance().showTextToast("xhdpi");
			}
		}else if(temple==4){
			// Below density 2.7 the height comes from the width instead: (int)(360*0.917) = 330
			// for a 360 px cell.
			if (density<2.7) {
				lp = new AbsListView.LayoutParams(newWidth,(int)(newWidth*0.917));
			    if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-<2.7");
				}
			}else {
				lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.91));
			    if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-3.0");
				}
			}
		}else if(temple==5){
			if (density<2.7) {
				lp = new AbsListView.LayoutParams(newWidth,(int)(newWidth*0.917));
			    if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-1920x1080--努比亚类型");
				}
			} else {
				lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.995));	
			    if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-1920x1080--正常尺寸3.0");
				}
			}
		}else if(temple==6){
			lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.94));
			if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xhdpi-1920x1152");
				}
		}else if(temple==7){
			lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.995));
			if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-2560x1440");
				}
		}else if(temple==8){
			lp = new AbsListView.LayoutParams(newWidth,(int)(newHeight*0.93));
			if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("xxhdpi-1800x1080");
				}
		}else{
			lp = new AbsListView.LayoutParams(newWidth,newHeight);
			if("release_edition".equals("dev_edition")){
					ToastUtils.instance().showTextToast("正常dpi");
				}
		}
		
		// Setting the params here fixes each cell's size before the grid measures it.
		v.setLayoutParams(lp);
		final SourceDataBean itemData = data.get(position);
		// Ids 2 to 6 pick an icon, using the night variant when night mode is on; any other id
		// keeps the layout's default image.
		switch (itemData.id) {
		case 2:if (true == VivaApplication.config.isNightMode()) {
				iv.setBackgroundResource(R.drawable.me_grid_day_task_night);
			}else {
				iv.setBackgroundResource(R.drawable.me_grid_day_task);
			}
			break;
		case 3:if (true == VivaApplication.config.isNightMode()) {
				iv.setBackgroundResource(R.drawable.me_grid_property_shop_night);
			}else {
				iv.setBackgroundResource(R.drawable.me_grid_property_shop);
			}
			break;
		case 4:if (true == VivaApplication.config.isNightMode()) {
				iv.setBackgroundResource(R.drawable.me_grid_lucky_turnplate_night);
			}else {
				iv.setBackgroundResource(R.drawable.me_grid_lucky_turnplate);
			}
			break;
		case 5:if (true == VivaApplication.config.isNightMode()) {
				 iv.setBackgroundResource(R.drawable.me_grid_v_shop_night);
			}else {
				iv.setBackgroundResource(R.drawable.me_grid_v_shop_day);
			}
			break;
		case 6: 
				// Only the id-6 cell toggles the new-message badge, shown or hidden from the
				// stored config flag; in other cells the badge keeps the layout's default
				// visibility.
				View view = v.findViewById(R.id.me_fragment_have_new_message);
				if (VivaApplication.config.getNeedShow()) {
					((ImageView)view).setVisibility(View.VISIBLE);
				}else {
					((ImageView)view).setVisibility(View.GONE);
				}
				if (true == VivaApplication.config.isNightMode()) {
					iv.setBackgroundResource(R.drawable.me_grid_excellent_activity_night);
				}else {
					iv.setBackgroundResource(R.drawable.me_grid_excellent_activity);
				}
			break;
		}
		// Id 0 marks a blank cell, which gets the themed non-clickable background and no text or
		// listener.
		if(itemData.id==0){
			TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.me_gridview_item_nor_click_bg});
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16){
				v.setBackground(typedArray.getDrawable(0));
			}else{
				v.setBackgroundDrawable(typedArray.getDrawable(0));
			}
			// The TypedArray is recycled once its drawable has been read.
			typedArray.recycle();
		}else{
			tv.setText(itemData.name);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = handler.obtainMessage();
					// item click message
					message.what = 65280;
					// obj carries the clicked bean, so the handler knows which entry was chosen.
					message.obj = itemData;
					handler.sendMessage(message);
					
					AnimationSet set = new AnimationSet(true);
				    // Scales from 97% back to full size around the point (width/6, width/6) in
				    // pixels, which is half a cell width; for a width of 1080 that point is (180,
				    // 180).
				    ScaleAnimation scaleanimation = new ScaleAnimation(0.97f, 1f, 0.97f, 1f,width/6,width/6);
				    set.addAnimation(scaleanimation);
				    set.setDuration(100);
				    // Without fill-after, the cell returns to its laid-out state when the 100 ms
				    // animation ends.
				    set.setFillAfter(false);
				    v.startAnimation(set);
				}
			});
		}
		return v;
	}
}
