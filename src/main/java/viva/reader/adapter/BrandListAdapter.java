/*
 * Feeds an expandable list in which each group is a year and each child row holds up to colNum
 * magazine covers. appendGroup buckets incoming MagazineItem objects into BrandGroupItem groups
 * keyed by the year string DateUtil derives from each item's time. getChildrenCount and
 * getChildView then cut each group's flat list into rows. Cover size is fixed once in the
 * constructor from screen width and dimension resources, and setDownloadTypes must be called
 * before any row is drawn. Cover clicks open the reader, offering to resume at a bookmark, and
 * download clicks send pingback events and then start a download.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.reader.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;

public class BrandListAdapter extends BaseExpandableListAdapter {
	public final static String TAG = "MagazineListAdapter";
	Context context = null;
	private ArrayList<BrandGroupItem> mGroupList;
	private ImageDownloader mImageDownloader;
	/**
	 * Drives both the cover width division in the constructor and the row-to-item mapping in
	 * getChildrenCount and getChildView, so changing it changes row count and cover size together.
	 */
	int colNum = 3;//一行显示列数
	//分割线左边距
	int mleftMargin;
	//分割线右边距
	int mRightMargin;
	//分割线宽度--两边边距总和
	int mLayoutMargin;
	//期刊封面宽度
	private int mCloWidth;
	//期刊封面高度
	private int mCloHeight;
	//期刊id -> 下载状态
	private Hashtable<String, String> downloadTypes = null;
	
	private boolean isShowOrder;

	public BrandListAdapter(Context context, boolean isShowOrer) {
		this.context = context;
		mGroupList = new ArrayList<BrandGroupItem>();
		mImageDownloader = ImageDownloader.instance();
		Resources resource = context.getResources();
		this.mleftMargin = (int) resource.getDimension(R.dimen.magazine_row_left_margin);
		this.mRightMargin = (int) resource.getDimension(R.dimen.magazine_list_margin);
		// Total horizontal space taken from the row: the left margin counted twice plus the list
		// margin.
		this.mLayoutMargin = (int) resource.getDimension(R.dimen.magazine_row_left_margin) * 2
				+ (int) resource.getDimension(R.dimen.magazine_list_margin);
		// Each cover gets an equal share of what is left, with integer division; e.g. a 1080px
		// screen with left margin 20 and list margin 30 gives mLayoutMargin 70 and (1080-70)/3 =
		// 336.
		int itemWidth = (resource.getDisplayMetrics().widthPixels - mLayoutMargin) / colNum;
		mCloWidth = itemWidth;
		// Height keeps a fixed 135:102 ratio to width with integer math; a width of 336 gives
		// 45360/102 = 444.
		mCloHeight = itemWidth * 135 / 102;
		this.isShowOrder = isShowOrer;
	}
	
	/**
	 * 设置下载类型
	 * @param downloadTypes
	 */
	public void setDownloadTypes(Hashtable<String, String> downloadTypes){
		// Keys are magazine ids as decimal strings; the value "download" marks an issue already
		// downloaded. getChildView reads this table without a null check, so it must be set before
		// rows are shown.
		this.downloadTypes = downloadTypes;
	}

	/**
	 * Groups keep the order in which their year first appears, and each item is appended to its
	 * year's list. A later call with an already seen year extends that group instead of creating a
	 * duplicate. A null list leaves the groups unchanged.
	 */
	public void appendGroup(ArrayList<MagazineItem> list) {
		if(list == null){
			return;
		}
		for (MagazineItem item : list) {
			String date = DateUtil.parserTimeLongToYear(item
					.getTime());
			// Returns the live list held by the group, so adding to magaList below changes the
			// group directly.
			ArrayList<MagazineItem> magaList = getListInGroup(mGroupList, date);
			if (magaList == null) {
				magaList = new ArrayList<MagazineItem>();
				BrandGroupItem group = new BrandGroupItem();
				group.setYear(date);
				group.setMagaList(magaList);
				mGroupList.add(group);
			}
			magaList.add(item);
		}
	}

	/**
	 * Linear scan comparing year strings with equals; returns null when no group has that year,
	 * which tells appendGroup to create one.
	 */
	private ArrayList<MagazineItem> getListInGroup(
			ArrayList<BrandGroupItem> list, String date) {
		for (int i = 0 ; i < list.size() ;i++) {
			BrandGroupItem group = list.get(i);
			if(group.getYear().equals(date)){
				return (ArrayList<MagazineItem>) group.getMagaList();
			}
		}
		return null;
	}
	
	
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getMagaList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a new row and new cover views on every call instead of reusing convertView, so each
	 * row is rebuilt from the current group data.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ItemHandler itemHandler = new ItemHandler();
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.magazine_row_item, null);
		for (int i = 0; i < this.colNum; i++) {
			// Maps column i of row childPosition to an index in the group's flat list; with colNum
			// 3, row 2 covers indices 6, 7 and 8.
			final int child = i + this.colNum * childPosition;
			// Handles the last, partial row: with 7 magazines, row 2 only gets index 6 and the
			// other two columns are left empty.
			if (child < mGroupList.get(groupPosition).getMagaList().size()) {
				RelativeLayout item = (RelativeLayout) inflater.inflate(
						R.layout.magazine_list_item, layout, false);
				itemHandler.cover = (ImageView) item
						.findViewById(R.id.magazine_list_item_cover_img);
				itemHandler.download = (ImageView) item
						.findViewById(R.id.magazine_list_item_download);
				// Forces every cover to the size computed in the constructor so all columns line
				// up.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHandler.cover
						.getLayoutParams();
				params.width = mCloWidth;
				params.height = mCloHeight;
				itemHandler.cover.setLayoutParams(params);
				itemHandler.title = (TextView) item
						.findViewById(R.id.magazine_list_item_catpion);
				layout.addView(item);
				final MagazineItem magazine = mGroupList.get(groupPosition)
						.getMagaList().get(child);

				// The listener captures this particular magazine, so each cover opens its own
				// issue.
				itemHandler.cover.setOnClickListener(getOnCoverClickListener(magazine));
	
				mImageDownloader.download(magazine.getMimg(), itemHandler.cover,
						null, context);
				itemHandler.title.setText(magazine.getCatpion());
				
				itemHandler.download.setVisibility(View.VISIBLE);//设置下载按钮可见
				// Ids are turned into strings with "" + id to match the keys in downloadTypes.
				String isDownloaded = downloadTypes.get(""+magazine.getId());
				// Any value other than "download", or a missing entry, leaves the button active
				// with a download listener.
				if(isDownloaded != null && isDownloaded.equals("download")){
					itemHandler.download.setSelected(true);//已经下载，更换下载按钮图片
					//已下载的期刊点击下载按钮时，不作任何事件响应
					itemHandler.download.setClickable(false);
				}else{
					itemHandler.download.setOnClickListener(getOnDownloadClick(magazine));
				}
			}
		}
		return layout;
	}
	
	/**
	 * A single instance is shared by all columns of a row, and its fields are overwritten for each
	 * cover while that cover is set up.
	 */
	class ItemHandler {
		ImageView cover;
		ImageView download;
		TextView title;
	}

	
	/**
	 * Each click sends a general download event, then a second event chosen by the hosting screen,
	 * and only then asks DownloadService to start the download.
	 */
	private View.OnClickListener getOnDownloadClick(final MagazineItem magazineItem){
		View.OnClickListener listeners = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingBackUtil.JsonToString(new PingBackBean("011390003","","01138",""), context);
				PingBackBean jsb = new PingBackBean("00021001","","","");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e42", magazineItem.getId());
				extra.setMap("e54", "1");
				jsb.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(jsb, context);
				
				// The extra event carries brand name and brand id only when the adapter was built
				// with a MagazineActivity context.
				if (context instanceof MagazineActivity) {
					jsb = new PingBackBean("011530002","","01153","01153");
					extra = new PingBackExtra();
					extra.setMap("e42", magazineItem.getId());
					extra.setMap("e44", magazineItem.getBrandname());
					extra.setMap("e48", ""+magazineItem.getBrandid());
					jsb.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(jsb, context);
				} else {
					jsb = new PingBackBean("011380008","","01137","01137");
					extra = new PingBackExtra();
					extra.setMap("e42", magazineItem.getId());
					jsb.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(jsb, context);
				}
				
				DownloadService.startDownload(context, magazineItem);
			}
		};
		return listeners;
	}
	
	private View.OnClickListener getOnCoverClickListener(final MagazineItem magazineItem){
		View.OnClickListener coverClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks up the saved page for the current user's uid and this magazine id.
				final int page = SharedPreferencesUtil.getBookmark(context, VivaApplication.getUser(context).getUid(), String.valueOf(magazineItem.getId()));
				// A saved page above 1 means reading had moved past the first page, so the user is
				// asked whether to resume; the dialog needs a FragmentActivity to get a fragment
				// manager.
				if (page > 1) {
					if (context instanceof FragmentActivity) {
						AlertDialogFragment alertDialog = AlertDialogFragment.newInstance();
						alertDialog.showView(((FragmentActivity)context).getSupportFragmentManager(), 
								context.getString(R.string.download_is_continue_read), 
								context.getString(R.string.cancel), 
								context.getString(R.string.comfirm), 
								new AlertDialogFragment.OnButtonListener() {
									
									@Override
									public void onClickRight() {//续读
										// Passes "id:page", e.g. "123:5", so the player opens at
										// the bookmarked page.
										VPlayerActivity.invokeOnline(
												(FragmentActivity)context,
												magazineItem.getId() + ":" + String.valueOf(page),
												DataTools.getSubId(""+magazineItem.getBrandid()),
												false);
									}
									
									@Override
									public void onClickLeft(String cancel) {//取消
										// Cancel still opens the issue, but from the start,
										// passing only the id.
										VPlayerActivity.invokeOnline(
												(FragmentActivity)context,
												String.valueOf(magazineItem.getId()),
												DataTools.getSubId(""+magazineItem.getBrandid()),
												false);
									}
								});
					}
				} else {
					// No bookmark past page 1, so the issue opens directly; this branch casts the
					// context to FragmentActivity without checking it.
					VPlayerActivity.invokeOnline(
							(FragmentActivity)context,
							String.valueOf(magazineItem.getId()),
							DataTools.getSubId(""+magazineItem.getBrandid()),
							false);
				}
			}
		};
		return coverClickListener;
	}

	/**
	 * Counts rows rather than magazines, rounding up: 7 magazines with colNum 3 gives 7/3 = 2,
	 * plus 1 for the remainder, so 3 rows.
	 */
	public int getChildrenCount(int groupPosition) {
		// With no groups loaded, every position reports zero rows.
		if (mGroupList.size() <= 0) {
			return 0;
		} else {
			int totle = mGroupList.get(groupPosition).getMagaList().size();
			int curSize = totle / this.colNum;
			if (totle % this.colNum > 0) {
				curSize++;
			}
			return curSize;
		}
	}

	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	public int getGroupCount() {
		return mGroupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHandler groupHandler = null;
		// Group headers reuse recycled views, keeping the title TextView in the tag so
		// findViewById runs only when a header is first inflated.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.magazine_list_group_item, null);
			groupHandler = new GroupHandler();
			groupHandler.title = (TextView) convertView
					.findViewById(R.id.magazine_list_group_title);
			convertView.setTag(groupHandler);
		} else {
			groupHandler = (GroupHandler) convertView.getTag();
		}
		BrandGroupItem group = (BrandGroupItem) getGroup(groupPosition);
		groupHandler.title.setText(group.getYear());
		return convertView;
	}

	class GroupHandler {
		TextView title;
	}

	/**
	 * Ids come from getGroupId and getChildId, which return plain positions.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setItemCheckBox() {

	}
}
