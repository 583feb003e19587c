/*
 * Renders the subscribed-channel grid, including an edit mode in which items can be dragged,
 * deleted or renamed. getView inflates a fresh cell for each position and styles it using the
 * item, the edit flag, drag state held here and in InterestConfig, and the current tag in
 * VivaApplication. When manageDataType is 101, 102 or 103, positions up to noSwapCount are a fixed
 * prefix that is greyed out and cannot be clicked. exchange moves items during a drag. Removal
 * takes two steps: RemoveAt hides the cell, then remove deletes it. Delete and rename clicks are
 * not handled here; they are posted to InterestConfig.mHandler.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.StringUtil;
import viva.reader.util.StringUtils;

/**
 * 訂閱頻道適配器
 */
public class BookAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is the caller's list; exchange and remove change it in place.
	 */
	public List<Subscription> mTagModelList;
	/**
	 * Set by exchange and cleared by the single getView pass that blanks the cell at holdPosition.
	 */
	private boolean isChanged = false;
	private static final String TAG = "DragAdapter";
	/** 是否显示最后一个条目的文字 */
	boolean isVisible = true;
	/** 要删除的position */
	public int remove_position = -1;
	/** 开启拖动模式的标识 */
	private boolean isEditable;
	/** 是否是开启模式 */
	private boolean isLongClick;

	/**  指定的固定条目不可被拖动交换 */
	private int manageDataType;
	/**
	 * The last index of the fixed prefix, inclusive.
	 */
	private int noSwapCount;

	/** 用来控制是否显示可拖拽频道下面的条目 */
	private boolean isItemShow = false;

	/**
	 * The drop target of the most recent exchange.
	 */
	private int holdPosition;
	
	public BookAdapter(Context context,List<Subscription> list,int manageDataType,int swpaCount) {
		super();
        this.context = context;
        this.mTagModelList = list;
        inflater = LayoutInflater.from(context);
		this.manageDataType = manageDataType;
		this.noSwapCount = swpaCount;
		this.isEditable = false;
		this.isLongClick = false;
	}
	
	public int getNoSwapCount() {
		return noSwapCount;
	}

	public int getCount() {
		return (null == mTagModelList ? 0 : mTagModelList.size());
	}

	/**
	 * Returns null on an empty list; getView skips all styling in that case.
	 */
	public Subscription getItem(int position) {
		if (null == mTagModelList || mTagModelList.size() == 0) {
			return null;

		}
		return mTagModelList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an item's id changes once exchange moves it.
		return position;
	}



	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every cell starts from the layout defaults and needs no reset
		// of earlier state.
		View view = inflater.inflate(R.layout.book_item, null);
		TextView mGrideTitle = (TextView) view.findViewById(R.id.tv_interest_item);
		ImageView ivHots = (ImageView) view.findViewById(R.id.iv_insert_redmine);
		ImageView imageDel = (ImageView) view.findViewById(R.id.interest_del_iv);
		ImageView imageNameEdit = (ImageView) view.findViewById(R.id.iv_name_edit);

		// 兴趣频道名称
		Subscription temp = getItem(position);
		if (temp != null){
			String type = temp.getName();

			if (temp.getSpecialIndex() == 2){
				mGrideTitle.setText(StringUtil.getTagName(type));
			} else {
				mGrideTitle.setText(type);
			}

			ImageView imageMarkerNewOrHot = (ImageView) view.findViewById(R.id.iv_marker_hot_or_new);
			imageMarkerNewOrHot.setVisibility(View.GONE);
			// 兴趣频道文本后的标识，有红色背景白色文字的为热门、蓝色背景白色文字的为最新标签
			int mark = temp.getCorner();
			// Corner markers are hidden in edit mode; otherwise corner 1 shows the new marker and
			// 2 the hot marker.
			if (isEditable){
				imageMarkerNewOrHot.setVisibility(View.GONE);
			} else {
				if (mark == 1){
					imageMarkerNewOrHot.setVisibility(View.VISIBLE);
					imageMarkerNewOrHot.setImageResource(R.drawable.interest_marker_new);
				} else if (mark == 2){
					imageMarkerNewOrHot.setVisibility(View.VISIBLE);
					imageMarkerNewOrHot.setImageResource(R.drawable.interest_marker_hot);
				} else {
					imageMarkerNewOrHot.setVisibility(View.GONE);
				}
			}

			// Read after setText, so for custom tags this is the name after getTagName has
			// transformed it.
			String currTagName = mGrideTitle.getText().toString();

			// 比较文本，当处于杂志模式，判断该频道是否为上次杂志模式下的频道，是的话则显示小红点
			if(null != type ){
				// The red dot appears only inside MagazineActivity and only when mapName maps this
				// name to itself.
				if(type.equals(VivaApplication.mapName.get(type))){
					if( context instanceof MagazineActivity){
						ivHots.setVisibility(View.VISIBLE);
					}
				}
				// 比较name值，判断是非为当前订阅号，使文字为不可点击状态
				if(type.equals(VivaApplication.getInstance().tagModel)) {
					mGrideTitle.setTextColor(context.getResources().getColor(R.color.dontclickitem));
				} else if(context instanceof InterestPageFragmentActivity){
					InterestPageFragmentActivity act = (InterestPageFragmentActivity)context;
					int mcurrPosition = act.currTagIndex;
					if(position == 1 && mcurrPosition == 1 ){
						mGrideTitle.setTextColor(context.getResources().getColor(R.color.dontclickitem));
					}
				}
			}

			// 自定义标签按半角字符数调整字体大小
			if(temp.getSpecialIndex() == 2){
				mGrideTitle.setMaxEms(10);
				int excuId = StringUtils.strOfHalfAngleNum(type);
				// Custom tags with fewer than 8 half-width characters use 15sp; longer ones use
				// 12sp.
				if (excuId < 8){
					mGrideTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				}else{
					mGrideTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				}

			} else {
				mGrideTitle.setMaxEms(4);
			}


			// 不可拖拽部分的条目不可点击
			if (cantDrag(position, noSwapCount)){
				mGrideTitle.setEnabled(false);
				mGrideTitle.setClickable(false);
				// 不可拖拽部分不显示小红点
				ivHots.setVisibility(View.GONE);
			}

			// An empty title leaves a blank, invisible slot and returns before any listeners are
			// attached.
			if (currTagName.equals("")) {
				ivHots.setVisibility(View.GONE);
				view.setVisibility(View.INVISIBLE);
				return view;
			}else if (isChanged && (position == holdPosition) && !isItemShow) {
				mGrideTitle.setVisibility(View.INVISIBLE);
				mGrideTitle.setText("");
				mGrideTitle.setSelected(true);
				mGrideTitle.setEnabled(true);
				isChanged = false;
			} else if (!isVisible && (position == -1 + mTagModelList.size())) {
				mGrideTitle.setText("");
				mGrideTitle.setSelected(true);
				mGrideTitle.setEnabled(true);
			}
			// 设置可拖动item的边框虚线
			if (isEditable) {
				// 判断不可拖动的部分为灰色，且不可点击
				if (cantDrag(position, noSwapCount)){
					// In edit mode, fixed items are greyed unless they are the current tag, which
					// keeps its dontclickitem color.
					if (!type.equals(VivaApplication.getInstance().tagModel)){
						if (VivaApplication.config.isNightMode()){
							mGrideTitle.setTextColor(Color.parseColor("#555555"));
						} else {
							mGrideTitle.setTextColor(Color.parseColor("#999999"));
						}
					}
					if (VivaApplication.config.isNightMode()){
						mGrideTitle.setBackgroundResource(R.drawable.channel_drag_no_bg_night);
					} else {
						mGrideTitle.setBackgroundResource(R.drawable.channel_drag_no_bg_day);
					}
				}else{
					if (VivaApplication.config.isNightMode()) {
						mGrideTitle.setBackgroundResource(R.drawable.channel_dot_frame_night);
					} else {
						mGrideTitle.setBackgroundResource(R.drawable.channel_drag_dot_frame);
					}
					//可拖拽部分显示频道删除按钮
					imageDel.setVisibility(View.VISIBLE);
				}
			} else {
				// 不可拖动部分中的自定义标签显示频道编辑按钮
				if (cantDrag(position,noSwapCount)){
					if (temp.getSpecialIndex() == 2){
						imageNameEdit.setVisibility(View.VISIBLE);
					} else {
						imageNameEdit.setVisibility(View.GONE);
					}
				}
				// 不可编辑频道时，频道删除按钮隐藏
				imageDel.setVisibility(View.GONE);
			}

			// Reached by every non-empty item; blanked text from the branches above still leaves
			// those cells empty.
			mGrideTitle.setVisibility(View.VISIBLE);

			// 拖动中的条目清空文字并隐藏图标
			if (InterestConfig.isMove && (position == InterestConfig.holdPosition)) {
				mGrideTitle.setText("");
				ivHots.setVisibility(View.GONE);
				imageDel.setVisibility(View.GONE);
			}

			// 隐藏要删除的条目
			if (position == remove_position) {
				view.setVisibility(View.INVISIBLE);
			}
			imageDel.setOnClickListener(new DelItemClickListender(position));
			imageNameEdit.setOnClickListener(new NameEditClickListender(temp.getName()));
		}
		return view;
	}

	// 用来判断下层tab中不可拖拽部分
	private boolean cantDrag(int position,int noSwapCount){
		if (manageDataType == 101 || manageDataType == 102 || manageDataType == 103){
			// The comparison is inclusive: with noSwapCount 2, positions 0, 1 and 2 are fixed.
			if (position <=  noSwapCount){
				return true;
			}
		}
		return false;
	}

	/** 移动到指定的position并放在了hold的位置 */
	public void exchange(int startPosition, int endPosition){
		holdPosition = endPosition;
		Subscription dragItem =  getItem(startPosition);
		Log.d(TAG, "startPostion=" + startPosition + ";endPosition=" + endPosition);
		// Moving forward, e.g. start 1 to end 3: insert at 4, then remove 1, so the item lands at
		// 3. Moving back, e.g. 3 to 1: insert at 1 shifts the original to 4, which is then
		// removed.
		if (startPosition < endPosition){
			mTagModelList.add(endPosition+1, dragItem);
			mTagModelList.remove(startPosition);
		}else{
			mTagModelList.add(endPosition, dragItem);
			mTagModelList.remove(startPosition+1);
		}
		isChanged = true;
		// Marks the channel order as edited through InterestConfig.
		InterestConfig.isEdited = true;
		notifyDataSetChanged();
	}

	public List<Subscription> getChannnelLst(){
		return mTagModelList;
	}

	// 设置要移除的tag的position
	public void RemoveAt(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	// 删除tag，并刷新适配器
	public void remove() {
		// Must follow RemoveAt, because -1 is not a valid index.
		mTagModelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	// 设置数据
	public void setListDate(List<Subscription> list) {
		// Does not refresh the view; the caller must call notifyDataSetChanged.
		mTagModelList = list;
	}

	// 设置是否显示拖动中的条目
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean getEditable(){
		return isEditable;
	}

	public void setLongClick(boolean isLongClick){ this.isLongClick = isLongClick; }

	public boolean getLongClick(){
		return isLongClick;
	}

	public class DelItemClickListender implements android.view.View.OnClickListener{
		private int mItemPos;
		public DelItemClickListender(int i){
			mItemPos = i;
		}
		public void onClick(View v) {
			// Message code 5 carries the cell position in arg1; the deletion is carried out by
			// whoever handles InterestConfig.mHandler.
			Message mMsg = Message.obtain();
			mMsg.arg1 = mItemPos;
			mMsg.what = 5;
			InterestConfig.mHandler.sendMessage(mMsg);
		}
	}

	public class NameEditClickListender implements View.OnClickListener{
		private String name;
		public NameEditClickListender(String name){
			this.name = name;
		}
		public void onClick(View view){
			// Message code 16 carries the channel name as obj for the rename flow.
			Message message = Message.obtain();
			message.obj = this.name;
			message.what = 16;
			InterestConfig.mHandler.sendMessage(message);
		}
	}
}
