/*
 * Backs a three-column photo grid in which each cell shows a local image thumbnail and a check
 * mark that toggles that photo's selection. The hosting TopicPhotoPickActivity serves as both the
 * context and the PickPhotoCallBack, and each accepted pick or cancel reports the new count and
 * the photo's absolute path to it. The running count selectTotal starts from the constructor
 * value, can be reset through setPicNum, and is bounded by maxPickNum. setMaxPickNum must
 * therefore be called before the user taps, because with the default of -1 every pick is refused.
 */
package viva.reader.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

public class TopicPhotoPickAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PhotoInfo> list;
	private TopicPhotoPickActivity mContext;
	private WindowManager wm = null;
	private int width = 0;
	private int selectTotal = 0; // 已选照片的数量
	private int maxPickNum = -1;// 最多可以选择的照片数量

	public TopicPhotoPickAdapter(TopicPhotoPickActivity mContext, List<PhotoInfo> mlist, int selectTotal) {
		mInflater = LayoutInflater.from(mContext);
		this.list = mlist;
		this.mContext = mContext;
		this.selectTotal = selectTotal;
		wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
		// On a 1080-pixel-wide screen each cell is 360 pixels square; the 200 fallback applies
		// only when integer division gives 0, that is a width under 3 pixels.
		width = screenWidth / 3;// 每行3张，屏幕宽度/3为每张图片的宽度
		if (width == 0) {
			width = 200;
		}
	}

	public void setDataList(List<PhotoInfo> list) {
		this.list.clear();
		this.list = list;
	}

	public void setPicNum(int num) {
		this.selectTotal = num;
	}

	public int getPicNum() {
		return selectTotal;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_topic_photopick, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.topic_photopick_imageView);
			viewHolder.imageSelect = (ImageView) convertView.findViewById(R.id.topic_photopick_checkbox);

			// The image and the shade overlay share this same LayoutParams object, so both end up
			// as the same width-by-width square.
			ViewGroup.LayoutParams p = viewHolder.image.getLayoutParams();
			p.width = width;
			p.height = width;
			viewHolder.image.setLayoutParams(p);

			convertView.findViewById(R.id.topic_photopick_shade).setLayoutParams(p);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PhotoInfo photoInfo = list.get(position);
		viewHolder.imageSelect.setTag(position);
		if (photoInfo.isChecked()) {
			viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_checked);
		} else {
			viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_uncheck);
		}

		int def_resource;

		if (VivaApplication.config.isNightMode())
			def_resource = R.drawable.night_default_loading_internest;
		else
			def_resource = R.drawable.day_default_loading_internest;

		final PickPhotoCallBack callback = mContext;
		viewHolder.imageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first, and the branch then reads the new value to decide
				// whether this tap is a pick or a cancel.
				photoInfo.setChecked(!photoInfo.isChecked);
				if (photoInfo.isChecked()) {
					selectTotal++;
					// A pick is accepted while the incremented count is at most maxPickNum. With a
					// limit of 9 and 8 already chosen, the count becomes 9 and is kept. A tenth
					// tap raises it to 10, shows the limit toast, flips the flag back and clamps
					// the count to 9.
					if (selectTotal < (maxPickNum + 1)) {
						viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_checked);
						callback.pickPhoto(selectTotal, photoInfo.getPath_absolute());
					} else {// 最多选择张
						ToastUtils.instance().showMaxSelectCount(maxPickNum);
						photoInfo.setChecked(!photoInfo.isChecked);
						selectTotal = maxPickNum;
					}
				} else {
					selectTotal--;
					viewHolder.imageSelect.setBackgroundResource(R.drawable.topic_photo_uncheck);
					callback.cancelPick(selectTotal, photoInfo.getPath_absolute());
				}
				// Redraws the visible cells so recycled views take their check icons from the
				// PhotoInfo flags again.
				notifyDataSetChanged();
			}
		});

		// The thumbnail is decoded at the cell size, with a day or night placeholder chosen from
		// the config.
		VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), viewHolder.image, photoInfo.getPath_absolute(),
				def_resource, false, width, width);
		return convertView;
	}

	public void setMaxPickNum(int maxPickNum) {
		this.maxPickNum = maxPickNum;
	}

	public int getMaxPickNum() {
		return maxPickNum;
	}

	/**
	 * Cached in each convertView's tag so that recycled cells skip the findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView image;
		public ImageView imageSelect;
	}

	/**
	 * Implemented by the hosting activity; both methods receive the count after the change,
	 * together with the photo's absolute path.
	 */
	public interface PickPhotoCallBack {
		public void pickPhoto(int pickNum, String path);

		public void cancelPick(int pickNum, String path);
	}

}
