/*
 * Feeds an expandable list in which each group row shows a title and each child row packs up to
 * colNum download cells side by side. One of the resetDownloadGroup methods rebuilds groupList
 * from a flat download list. getChildrenCount turns each group's size into a row count, and
 * getChildView maps a row and column back to a list index. Selection for deletion is shared state:
 * willRemoveDownloadList, checkedCount, quanxuan and deldel are changed by cell taps, the
 * setVisibilityCheckBox methods and clickButtonOk/clickButtonCancel, which then redraw through
 * notifyDataSetChanged. Selection counts go out as broadcasts with action "asd", extra "a" for
 * checkedCount and "b" for sizes.
 */
package viva.reader.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.download.DownloadContentFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CustomDownloadImg;
import viva.reader.widget.QQExpandableListView;
import viva.reader.widget.RoundProgress;

/**
 * Also implements the tree header interface of QQExpandableListView, through getTreeHeaderState
 * and configureTreeHeader, so the list can show the current group's title in a pinned header.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter implements QQExpandableListView.AphoneTreeHeaderAdapter{
	public static final String TAG = DownloadListAdapter.class.getSimpleName();
	private DownloadContentFragment    downloadCF         = null;
	/**
	 * Cells per child row; getChildrenCount and getChildView both divide by it, so the two must
	 * agree. For example, 7 downloads at 3 per row need 3 rows, the last holding one cell.
	 */
	public  int 				       colNum             = 3;
	/**
	 * Visibility applied to every cell checkbox. The value INVISIBLE also works as the switch for
	 * selection mode: then taps on a cover toggle selection instead of acting on the download.
	 */
	private int 					   checkBoxVisibilety = View.GONE;
	private ArrayList<DownloadGroup>   groupList          = new ArrayList<DownloadGroup>();
	/**
	 * Downloads picked for deletion, read by the caller through getWillRemoveDownloads. When a
	 * cell is drawn, membership in this list overrides the download's own check state.
	 */
	private ArrayList<Download>        willRemoveDownloadList = new ArrayList<Download>();
	ExpandableListView exView = null;
	DownloadContentFragment.CallBack callBack = null;
	/**
	 * Selected count sent as extra "a". Taps in selection mode raise or lower it by one, a long
	 * press sets it to 1, cancel sets it to 0, and it is replaced by a database count while
	 * quanxuan is 1.
	 */
	int checkedCount = 0;
	/**
	 * Total item count over all groups. getChildrenCount recomputes it on every call.
	 */
	int sizes=0;
	/**
	 * While true, every column pass in getChildView resends the count broadcast. It is set by
	 * clickButtonOk, cleared by clickButtonCancel, and the setVisibilityCheckBox methods set it
	 * only for INVISIBLE.
	 */
	Boolean deldel =false;
	/**
	 * Takes 1 after clickButtonOk, -1 after clickButtonCancel, 2 after a cover tap and 5 after a
	 * long press; getChildView reacts only to 1 and -1.
	 */
	int quanxuan =0;
	/**
	 * The fragment supplies the activity for inflating and preferences, strings, and the start and
	 * stop requests; exView answers expansion state in getTreeHeaderState; callBack receives the
	 * delete label state.
	 */
	public DownloadListAdapter(DownloadContentFragment downloadCF, ExpandableListView exView,DownloadContentFragment.CallBack callBack) {
		this.downloadCF = downloadCF;
		this.callBack = callBack;
		this.exView = exView;
	}

	/**
	 * Returns the live list itself, so a caller's changes appear after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<DownloadGroup> getGroupList() {
		return groupList;
	}

	// 把需要删除的项放入到列表中
	public ArrayList<Download> getWillRemoveDownloads() {
		// Returns the list itself, not a copy; clearWillRemoveDownloadList empties the same list.
		return willRemoveDownloadList;
	}

	public void clearWillRemoveDownloadList() {
		willRemoveDownloadList.clear();
	}

	// 移除事件
	public void removeDownload(Download download) {
		// Removes the download from each group whose list contains it and drops any group left
		// empty; the iterator's own remove lets groups be deleted during the walk. Nothing is
		// redrawn here, so the caller has to notify the list.
		Iterator<DownloadGroup> groups = groupList.iterator();
		while (groups.hasNext()) {
			DownloadGroup group = groups.next();
			if (group.getList().contains(download)) {
				if (group.getList().remove(download)) {
					// 当该组里没有项时则撤销分组
					if (group.getList().isEmpty()) {
						groups.remove();
					}
				}
			}
		}
	}

	/**
	 * Linear search through every group; returns the first download whose magazine item id equals
	 * magId, or null when none matches.
	 */
	public Download getDownload(String magId) {
		Iterator<DownloadGroup> groups = groupList.iterator();
		while (groups.hasNext()) {
			DownloadGroup group = groups.next();
			for (Download download : group.getList()) {
				if (download.getMagItem().getId().equals(magId)) {
					return download;
				}
			}
		}
		return null;
	}

	/**
	 * Splits downloads by read state: a last read time of zero or below goes to the unread group,
	 * above zero to the read group. At most two groups result, in order of first appearance.
	 * Example: read times 0, 500, 0 give the unread group first with downloads one and three, then
	 * the read group with download two.
	 */
	public void resetDownloadGroup(List<Download> downloadList) {
		groupList.clear();
		for (Download download : downloadList) {
			DownloadGroup group = null;
			if(download.getLastReadTime() <= 0) {//未读
				group = getDownloadGroupInGroupList("未读");
			} else {//已读
				group = getDownloadGroupInGroupList("已读");
			}
			// 创建一个新组
			if (group == null) {
				group = new DownloadGroup();
				// The same read time test chooses the name for a newly created group.
				if(download.getLastReadTime() <= 0) {
					group.setTextName("未读");
					group.setTextGroupName("未读");
				}else{
					group.setTextName("已读");
					group.setTextGroupName("已读");
				}
				group.setList(new ArrayList<Download>());
				groupList.add(group);
			}
			// 为每个组加入数据
			group.getList().add(download);
		}
	}
	/**
	 * Groups by the magazine item's node name, found through the group's text; the header shows
	 * the node name while the group name comes from the download. Groups keep the order in which
	 * their first download appears.
	 */
	public void resetDownloadGroup2(List<Download> downloadList) {
		groupList.clear();
		for (Download download : downloadList) {

			DownloadGroup group = null;
			group = getDownloadGroupInGroupList2(download.getMagItem().getNodename());
			// 创建一个新组
			if (group == null) {
				group = new DownloadGroup();
				group.setText(download.getMagItem().getNodename());
				group.setTextName(download.getMagItem().getNodename());
				group.setTextGroupName(download.getGroupName());
				group.setList(new ArrayList<Download>());
				groupList.add(group);
			}
			// 为每个组加入数据
			group.getList().add(download);
		}
	}
	
	
	/**
	 * Groups by the download's group name, and only that name is set on new groups here. A group
	 * name of "0" later hides the header title and turns cells into placeholders.
	 */
	public void resetDownloadGroup3(List<Download> downloadList) {
		groupList.clear();
		for (Download download : downloadList) {
			DownloadGroup group = null;
			group = getDownloadGroupInGroupList(download.getGroupName());
			// 创建一个新组
			if (group == null) {
				group = new DownloadGroup();
				group.setTextGroupName(download.getGroupName());
				group.setList(new ArrayList<Download>());
				groupList.add(group);
			}
			// 为每个组加入数据
			group.getList().add(download);
		}
	}
	
	/**
	 * Matches on the group name; shared by resetDownloadGroup and resetDownloadGroup3.
	 */
	private DownloadGroup getDownloadGroupInGroupList(String groupName) {
		for (DownloadGroup group : groupList) {
			if (group.getTextGrupName().equals(groupName)) return group;
		}
		return null;
	}
	/**
	 * The null test skips groups whose text is null, and a null text argument matches no group.
	 */
	private DownloadGroup getDownloadGroupInGroupList2(String text) {
		for (DownloadGroup group : groupList) {
			if(group.getText() != null && group.getText().equals(text)){
				return group;
			}
		}
		return null;
	}
	/**
	 * Resets only checkedCount; the selection list and flags keep their values.
	 */
	public void oo(){
		checkedCount = 0;
	}
	

/**
 * Builds one child row. A fresh row is inflated on every call instead of reusing convertView.
 * Column i of row childPosition maps to list index childPosition * colNum + i; with colNum 3, row
 * 2 column 1 is index 7. Cells past the end of the group stay in the row but are made invisible,
 * so a short last row keeps its alignment.
 */
@Override
public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) downloadCF.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.download_row_item, null);
		// Background styles 1 to 4 come from preferences; any other value keeps the layout's own
		// background.
		int bgId =SharedPreferencesUtil.getChangeBackgound(downloadCF.getActivity());
		if(bgId ==1){
	     	convertView.setBackgroundResource(R.drawable.down_load_bacground_item1);
		}else if(bgId ==2){
			convertView.setBackgroundResource(R.drawable.down_load_bacground_item2);
		}else if(bgId ==3){
		   	convertView.setBackgroundResource(R.drawable.down_load_bacground_item3);
		}else if(bgId ==4){
			convertView.setBackgroundResource(R.drawable.down_load_bacground_item4);
		}
		
		LinearLayout convertViewRoot = (LinearLayout)convertView;
		for (int i = 0; i < colNum; i++) {
			// Covers the single placeholder row that getChildrenCount reports for an empty or out
			// of range group; no cell is filled then.
			if(groupList.size() == 0 || groupPosition >= groupList.size()){
				continue;
			}
			int index_subset = childPosition * colNum + i;
			int size_subset = groupList.get(groupPosition).getList().size();
			// The broadcast sits inside the column loop, so each redraw in deldel mode resends the
			// same checkedCount and sizes once per cell.
			if(deldel){
				Intent intent = new Intent();
				intent.setAction("asd");
				intent.putExtra("a", checkedCount);
				intent.putExtra("b", sizes);
				VivaApplication.getInstance().sendBroadcast(intent);
			}
			LinearLayout llChild = null;
			// Uses a cell already present in the row layout, otherwise inflates one and adds it
			// with width 0 and weight 1, so all colNum cells share the row width equally.
			if (convertViewRoot.getChildCount() > i) {
				llChild = (LinearLayout)convertViewRoot.getChildAt(i);
			} else {
				llChild = (LinearLayout)((LayoutInflater)downloadCF.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_item, null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight =1;
				convertViewRoot.addView(llChild, params);
			}


			// Only positions inside the group get content; the rest become invisible further down,
			// keeping their space.
			if (index_subset < size_subset && groupList.size() != 0 && groupPosition < groupList.size()) {
				llChild.setVisibility(View.VISIBLE);


				final Download download = groupList.get(groupPosition).getList().get(index_subset);
				final RoundProgress rp1 = (RoundProgress)llChild.findViewById(R.id.download_item_cover_progress);
				final CheckBox box1 = (CheckBox)llChild.findViewById(R.id.download_item_checkbox);
				final ImageView imgViewCover =(ImageView)llChild.findViewById(R.id.download_item_cover_img);
				final CustomDownloadImg imgIndistinct = (CustomDownloadImg)llChild.findViewById(R.id.download_item_cover_imgIndistinct);
				final CustomDownloadImg deee = (CustomDownloadImg)llChild.findViewById(R.id.download_item_cover_deee);
				// A group name of "0" marks a placeholder cell: every overlay and text is hidden,
				// the cover gets a fixed drawable, and a tap navigates away instead of acting on a
				// download.
				if(download.getGroupName().equals("0")) {
					View top1= llChild.findViewById(R.id.download_item_cover_progress);
					top1.setVisibility(View.INVISIBLE);
					
					View top2= llChild.findViewById(R.id.download_item_checkbox);
					top2.setVisibility(View.INVISIBLE);
					
					View top3= llChild.findViewById(R.id.download_item_cover_imgIndistinct);
					top3.setVisibility(View.INVISIBLE);
					
					View top4= llChild.findViewById(R.id.download_item_title);
					top4.setVisibility(View.INVISIBLE);
					
					View top5= llChild.findViewById(R.id.download_item_date);
					top5.setVisibility(View.INVISIBLE);
					
					View top6= llChild.findViewById(R.id.download_item_read_type);
					top6.setVisibility(View.INVISIBLE);
					
					View top7= llChild.findViewById(R.id.download_item_cover_col);
					top7.setVisibility(View.INVISIBLE);
					
					View top8= llChild.findViewById(R.id.download_item_bacground);
					top8.setVisibility(View.INVISIBLE);
					
					View top9= llChild.findViewById(R.id.download_item_cover_deee);
					top9.setVisibility(View.INVISIBLE);
					
					View top10= llChild.findViewById(R.id.download_item_top);
					top10.setVisibility(View.INVISIBLE);
					
					ImageView imgViewCover1 =(ImageView)llChild.findViewById(R.id.download_item_cover_img);
					imgViewCover1.setBackgroundResource(R.drawable.download_no_no);
					
					imgViewCover1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes the sliding layout first when it is showing and sets the jump
							// flag in config.
							if(TabHome.tabHomeInstance.isShowingWithSlidingLayout())
							{
								VivaApplication.config.setJumpTrue();
								TabHome.tabHomeInstance.showOrHideSlidingLayout();
							}
							// The stored flag defaults to true, so TabHome.invoke runs unless the
							// preference holds false.
							SharedPreferences settings = downloadCF.getActivity().getSharedPreferences("isFromGuidanceExActivity", Context.MODE_PRIVATE);
							Boolean b = settings.getBoolean("isFromGuidanceExActivity", true);
							if (b) {
								VivaApplication.config.toWhereIndexTag = 1;
								TabHome.invoke(downloadCF.getActivity(), false, null, 2, 0);
							}
							
							// Posted with a 200 ms delay, so it runs after the current click has
							// returned; it opens the named activity through TabHome and finishes
							// the host activity.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									TabHome.moreActivity("DiscoverViewPagerActivity", 1);
									downloadCF.getActivity().finish();
								}
							}, 200);
							
						}
					});
					
				} else {
					// Shows again the views that the placeholder branch hides; the checkbox and
					// the deee overlay get their final visibility from the check state below.
					View top1= llChild.findViewById(R.id.download_item_cover_progress);
					top1.setVisibility(View.VISIBLE);
					
					View top2= llChild.findViewById(R.id.download_item_checkbox);
					top2.setVisibility(View.VISIBLE);
					
					View top3= llChild.findViewById(R.id.download_item_cover_imgIndistinct);
					top3.setVisibility(View.VISIBLE);
					
					View top4= llChild.findViewById(R.id.download_item_title);
					top4.setVisibility(View.VISIBLE);
					
					View top5= llChild.findViewById(R.id.download_item_date);
					top5.setVisibility(View.VISIBLE);
					
					View top6= llChild.findViewById(R.id.download_item_read_type);
					top6.setVisibility(View.VISIBLE);
					
					View top8= llChild.findViewById(R.id.download_item_bacground);
					top8.setVisibility(View.VISIBLE);
					
					View top10= llChild.findViewById(R.id.download_item_top);
					top10.setVisibility(View.VISIBLE);

						
					// The checkbox is not clickable, so taps reach the cover's listener, which
					// toggles the box in code.
					box1.setVisibility(checkBoxVisibilety);
					box1.setClickable(false);
					box1.setChecked(download.getCheckState());
					// While every download is selected, checkedCount is taken from the number of
					// magazine rows for the logged in user whose type is not "22", so the count
					// follows stored rows rather than taps.
					if(quanxuan == 1){
						String ID = "" + (Login.getLoginId(VivaApplication.getAppContext()));
					    String[] arg={ID,"22"};
					    ContentResolver mContentResolver =  VivaApplication.getAppContext().getContentResolver();
					    Cursor mCursor = mContentResolver.query(VivaDBContract.MAGAZINE_URI, null, "user_id =? AND type !=?", arg, null);
					    checkedCount=mCursor.getCount();
					    if(mCursor!=null){
					    	mCursor.close();
					    }
					}
					if(quanxuan == -1){
						checkedCount=0;
					}
					// First look taken from the download's check state; the list membership and
					// quanxuan checks below can still replace it.
					if(download.getCheckState()){
						box1.setVisibility(View.VISIBLE);
						deee.setVisibility(View.VISIBLE);
						imgViewCover.setLongClickable(false);
					}else{
						box1.setVisibility(View.INVISIBLE);
						deee.setVisibility(View.INVISIBLE);
						imgViewCover.setLongClickable(true);
					}
					// Attached after the first setChecked, so that call does not fire it, but the
					// later setChecked calls in this method do. Each change adds or removes the
					// download in the selection list and updates the delete label.
					box1.setOnCheckedChangeListener(
							new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView,
										boolean boolen) {
									if(boolen){
										box1.setVisibility(View.VISIBLE);
										deee.setVisibility(View.VISIBLE);
										willRemoveDownloadList.add(download);
										imgViewCover.setLongClickable(false);
									}else{
										box1.setVisibility(View.INVISIBLE);
										deee.setVisibility(View.INVISIBLE);
										willRemoveDownloadList.remove(download);
										imgViewCover.setLongClickable(true);
									}
									// The delete label is active exactly when the selection list
									// is non-empty.
									if(willRemoveDownloadList.isEmpty()){
										callBack.setDeleteTextColor(false);
									}else{
										callBack.setDeleteTextColor(true);
									}
								}
							}
							
					);
					// In selection mode a tap toggles this cell's selection and broadcasts the new
					// count; otherwise the tap acts on the download according to its status.
					imgViewCover.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							quanxuan = 2;
							if(checkBoxVisibilety == android.view.View.INVISIBLE){
								// setChecked runs the checked listener, which already adds the
								// download to the selection list; the contains test below stops a
								// second add.
								boolean isChecked = !box1.isChecked();
								Log.d(TAG, "isChecked = " + isChecked);
								box1.setChecked(isChecked);
								download.setChecked(isChecked);
								if (isChecked) {
									if (!willRemoveDownloadList.contains(download)) {
										willRemoveDownloadList.add(download);
									}
									deee.setVisibility(View.VISIBLE);
									// Count changes by one per tap; from 0, selecting two cells
									// sends "a" as 2, and clearing one of them sends 1.
									checkedCount ++;
									box1.setVisibility(View.VISIBLE);
									Intent intent = new Intent();
									intent.setAction("asd");
									intent.putExtra("a", checkedCount);
									intent.putExtra("b", sizes);
									VivaApplication.getInstance().sendBroadcast(intent);
								} else {
									willRemoveDownloadList.remove(download);
									deee.setVisibility(View.INVISIBLE);
									checkedCount --;
									box1.setVisibility(View.INVISIBLE);
									Intent intent = new Intent();
									intent.setAction("asd");
									intent.putExtra("a", checkedCount);
									intent.putExtra("b", sizes);
									VivaApplication.getInstance().sendBroadcast(intent);
								}
								if(willRemoveDownloadList.isEmpty()){
									callBack.setDeleteTextColor(false);
								}else{
									callBack.setDeleteTextColor(true);
								}
								return;
							}
							// The cover stays disabled for one second, so a fast second tap is
							// ignored while a start or stop request is under way.
							imgViewCover.setEnabled(false);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									imgViewCover.setEnabled(true);
								}
							}, 1000L);
							// Status 100 (downloading) and 105 (waiting) request a stop, 102
							// (stopped) and 104 (error) request a start, and 103 (complete) opens
							// the magazine; other statuses do nothing.
							int aa = download.getStatus();
							switch(aa) {
							case 100:// 正在下载
							case 105:// 正在等待
								// 进行停止功能
								downloadCF.clickRequestStopDownload(download,rp1);
								break;
							case 102:// 停止下载
							case 104:// 下载错误
								// 进行下载功能
								downloadCF.clickRequestStartDownload(download,rp1);
								break;
							case 103:// 下载完成
								// 根据类型选择打开方式
								intoMag(download);
								break;
							}
							
						}
					});
					// In selection mode the long press is consumed with nothing else done.
					// Otherwise it sends "deleteee", sets checkedCount to 1 and marks this
					// download selected both in the list and on its checkbox.
					imgViewCover.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							if (checkBoxVisibilety == android.view.View.INVISIBLE) {
								return true;
							}
							checkedCount = 1;
							quanxuan = 5;
							Intent intent = new Intent();
							intent.setAction("deleteee");
							VivaApplication.getInstance().sendBroadcast(intent);
							willRemoveDownloadList.add(download);
							download.setChecked(true);
							box1.setChecked(true);
							return false;
						}
					});
					// The drawing cache is turned on only to test whether the cover already has an
					// image. The cover is reloaded with the night or day placeholder when the
					// progress view holds a different magazine id or the cache is empty.
					imgViewCover.setDrawingCacheEnabled(true);
					if (!rp1.getMagId().equals(download.getMagItem().getId())
							|| imgViewCover.getDrawingCache() == null) {
						imgViewCover.setImageBitmap(null);
						int		id	= VivaApplication.config.isNightMode()?
								R.drawable.night_default_loading_internest: R.drawable.day_default_loading_internest;
								VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(), imgViewCover, download.getMagItem().getImg(),id, false,0,null);
								Log.d(TAG, "download getImg  =" + download.getMagItem()
										.getImg() + "----"
										+ download.getMagItem().getVmagtype());
							}
							imgViewCover.setDrawingCacheEnabled(false);

							/******************** 设置双行 ********************/
							rp1.setMagId(download.getMagItem().getId());
							rp1.setMax((int)download.getFilesize());
							rp1.setProgress((int)download.getDownloadSize());
							String text = "";
							String date = "";
							// For vmagtype 3 the caption is the title and the brand name the
							// second line; every other type swaps the two.
							if(download.getMagItem().getVmagtype() == 3) {
								 text = download.getMagItem().getCatpion();
								 date = download.getMagItem().getBrandname();
							} else {
								 text = download.getMagItem().getBrandname();
								 date = download.getMagItem().getCatpion();
							}
							TextView item_text = (TextView)llChild.findViewById(R.id.download_item_title);
							item_text.setText(text);
							TextView item_date = (TextView)llChild.findViewById(R.id.download_item_date);
							item_date.setText(date);
							/******************** 设置是否已读 ********************/
							ImageView readType = (ImageView)llChild.findViewById(R.id.download_item_read_type);
							Log.d(TAG, "getDownloadTime =  " + download.getLastReadTime());
							// The unread marker is hidden once the read time is positive, and
							// shown only when the download is unread and the checkbox is GONE;
							// otherwise it keeps its layout visibility.
							if (download.getLastReadTime() > 0) {
								readType.setVisibility(View.GONE);
							}
						if(box1.getVisibility() == View.GONE && download.getLastReadTime() <= 0){
							readType.setVisibility(View.VISIBLE);
								}
						
						
								// The check state is applied first, then list membership
								// overwrites both the checkbox and the download's flag, so the
								// selection list decides what is shown after each redraw.
								if(download.getCheckState()){
									box1.setChecked(true);
									deee.setVisibility(View.VISIBLE);
								}else{
									box1.setChecked(false);
									deee.setVisibility(View.INVISIBLE);
								}
								if(willRemoveDownloadList.contains(download)){
								download.setChecked(true);
								box1.setChecked(true);

								box1.setVisibility(View.VISIBLE);
								deee.setVisibility(View.VISIBLE);
							}else{
								download.setChecked(false);
								box1.setChecked(false);
								box1.setVisibility(View.INVISIBLE);
								deee.setVisibility(View.INVISIBLE);
							}
							// After clickButtonOk every real cell is drawn as selected, whatever
							// the list holds.
							if(quanxuan == 1){
								download.setChecked(true);
								box1.setChecked(true);

								box1.setVisibility(View.VISIBLE);
								deee.setVisibility(View.VISIBLE);
							}
							// The status overlay is set last, on top of the content above.
							modifyItemView(download, llChild);
						}
					}else{
						llChild.setVisibility(View.INVISIBLE);
					}
				}

				return convertViewRoot;
			}
	/**
	 * Rows needed are the group size divided by colNum, rounded up: 7 downloads at 3 per row give
	 * 2 with remainder 1, so 3 rows. An empty or out of range group still gets one placeholder
	 * row, and a negative position gets none.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition < 0) {
			return 0;
		}
		if (groupList.size() == 0 || groupPosition >= groupList.size()) {
			return 1;
		}
		int size_subset = groupList.get(groupPosition).getList().size();
		sizes = 0;
		for (DownloadGroup group : groupList) {
			sizes = sizes + group.getList().size();
		}
		int section = size_subset / colNum;
		int remainder = size_subset % colNum;
		if (remainder > 0) section ++;
		return section;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are multiples of 10000 and getChildId adds childPosition + 1, so a group's
		// child ids fall between its own id and the next group's while a group has fewer than
		// 10000 rows; group 2 row 0 is 20001.
		return (groupPosition * 10000);
	}

	/**
	 * Reuses convertView, since the header layout is the same for every group.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RelativeLayout view = null;
		if (convertView == null) {
			view = (RelativeLayout)((LayoutInflater)downloadCF.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_group_item, null);
		} else {
			view = (RelativeLayout)convertView;
		}
		int bgId =SharedPreferencesUtil.getChangeBackgound(downloadCF.getActivity());
		if(bgId ==1){
	     	view.setBackgroundColor(downloadCF.getActivity()
					.getResources()
					.getColor(R.color.down_load_bacground_color1));
		}else if(bgId ==2){
			view.setBackgroundColor(downloadCF.getActivity()
					.getResources()
					.getColor(R.color.down_load_bacground_color2));
		}else if(bgId ==3){
		   	view.setBackgroundColor(downloadCF.getActivity()
					.getResources()
					.getColor(R.color.down_load_bacground_color3));
		}else if(bgId ==4){
			view.setBackgroundColor(downloadCF.getActivity()
					.getResources()
					.getColor(R.color.down_load_bacground_color4));
		}
		// Empty or out of range groups keep only the background.
		if (groupList.size() == 0 || groupPosition >= groupList.size()) {
			return view;
		}
		DownloadGroup group = groupList.get(groupPosition);
		TextView item_text = (TextView)view.findViewById(R.id.download_group_item_text);
		
		// The first header gets 50 top padding and later ones 100, separating groups.
		if(groupPosition == 0){
			item_text.setPadding(0,50,0,10);
		}else{
			item_text.setPadding(0,100,0,10);
		}
		// A group name of "0" hides the title, matching the placeholder cells.
		if(group.getTextGrupName().equals("0")){
			item_text.setVisibility(View.INVISIBLE);
		}else{
			item_text.setVisibility(View.VISIBLE);
			item_text.setText(group.getTextName());
		}
		
		ContentResolver mContentResolver =  VivaApplication.getAppContext().getContentResolver();
    	// The whole magazine table is queried each time a header is drawn, and only its row count
    	// is used.
    	Cursor mCursor = mContentResolver.query(VivaDBContract.MAGAZINE_URI, null, null, null, null );
		int mm = mCursor.getCount();
		// 只有一条记录时不显示分组标题
		if(mm<=1){
			item_text.setVisibility(View.INVISIBLE);
		}
		mCursor.close();

		return view;
	}

	@Override
	public int getTreeHeaderState(int groupPos, int childPos) {
		// Returns 2 on a group's last row, 0 for the group row itself (childPos -1) while the
		// group is collapsed, and 1 otherwise; the list view reads these values.
		if(childPos == getChildrenCount(groupPos) - 1){
			return 2;
		} else if(childPos == -1 && !exView.isGroupExpanded(groupPos)){
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public void configureTreeHeader(View header, int groupPos, int childPos,
			int alpha) {
			// groupPos must be a valid index, since groupList.get is not guarded here.
			DownloadGroup group = groupList.get(groupPos);
			TextView item_text = (TextView)header.findViewById(R.id.download_group_item_text);
			item_text.setText(group.getTextName());
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so taps reach only the cell listeners set in getChildView.
		return false;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (groupPosition * 10000 + childPosition + 1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is exposed; cells read their downloads directly from groupList.
		return null;
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		return 0;
	}

	/**
	 * Makes the progress ring and blur overlay visible and hides the text progress, then sets them
	 * by status: downloading shows numeric progress from the current sizes, waiting, error and
	 * stopped show a status string, and complete hides both overlays.
	 */
	public void modifyItemView(Download download, LinearLayout convertView) {
		CustomDownloadImg imgIndistinct = (CustomDownloadImg)convertView.findViewById(R.id.download_item_cover_imgIndistinct);
		RoundProgress rp1 = (RoundProgress)convertView.findViewById(R.id.download_item_cover_progress);
		rp1.setVisibility(View.VISIBLE);
		imgIndistinct.setVisibility(View.VISIBLE);
		
		int status = download.getStatus();
		rp1.hideTextProgress();
		convertView.invalidate();
		switch(status) {
			case 100:// 正在下载
				rp1.showTextProgress();
				rp1.setTextStatus(null);
				rp1.setMax((int)download.getFilesize());
				rp1.setProgress((int)download.getDownloadSize());
				break;
				
			case 105:// 正在等待
				rp1.setTextStatus(this.downloadCF.getString(R.string.download_waiting));
				break;
			
			case 104:// 下载错误
				rp1.setTextStatus(this.downloadCF.getString(R.string.download_failed));
				break;
			case 102:// 停止下载
				rp1.setTextStatus(this.downloadCF.getString(R.string.download_stop));
				break;
			case 103:// 下载完成
				rp1.setVisibility(View.INVISIBLE);
				imgIndistinct.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Types 1 and 2 open the local file in VPlayerActivity. Type 3 only calls getDestMagUri, and
	 * any other type does nothing.
	 */
	public void intoMag(Download download) {
		int vmagtype = download.getMagItem().getVmagtype();
		switch (vmagtype) {
			case 1:
			case 2:
					// 获取当前用户信息
					UserInfoModel user;
					// The current user is looked up by login id, and the bookmark is stored per
					// user id and magazine id.
					user = DAOFactory.getUserDAO().getUser(Login.getLoginId(downloadCF.getActivity()));
					// 获取当前用户此期杂志阅读过的书签
					final int pageNum = SharedPreferencesUtil.getBookmark(downloadCF.getActivity(), user.getId(), download.getMagItem().getId());
					
					// When the bookmark is above page 1 a dialog asks first: the right button
					// resumes at the bookmark and the left starts at page 0. Both, like the direct
					// path, mark the magazine as read.
					if(pageNum>1){
						AlertDialogFragment.newInstance().showView(downloadCF.getFragmentManager(), downloadCF.getString(R.string.download_is_continue_read), 
								downloadCF.getString(R.string.cancel), downloadCF.getString(R.string.confirm),new AlertDialogFragment.OnButtonListener() {
							
							@Override
							public void onClickRight() {
							    VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(), download.getDestMagUri(), pageNum);
								setReadType(download);
							}
							
							@Override
							public void onClickLeft(String source) {
								VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(), download.getDestMagUri(), 0);
								setReadType(download);
								
							}
						});
					}else{
						VPlayerActivity.invokeLocal(downloadCF.getActivity(), download.getMagItem(), download.getDestMagUri(), 0);
						setReadType(download);
					}
					
				break;
			case 3:
				download.getDestMagUri();
				break;
			default:
				break;
		}
	}

	/**
	* 设置已读
	* 
	* @param download
	*/
	public void setReadType(Download download) {
		// The current time makes the read time positive, so resetDownloadGroup places this
		// download in the read group at the next rebuild. The update goes through the download
		// DAO.
		download.setLastReadTime(System.currentTimeMillis());
		DAOFactory.getDownloadDAO().postUpdateDownload(download);
		int indexTag = SharedPreferencesUtil.getOrder(downloadCF.getActivity());
		
		// With order preference 1 the fragment's aaTime handles the refresh; otherwise the adapter
		// redraws and expands the groups itself.
		if(indexTag == 1){
			downloadCF.aaTime();
		}else{
			notifyDataSetChanged();
			// Returning true consumes group clicks, so tapping a header cannot collapse a group.
			downloadCF.downloadList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;
				}
			});
			downloadCF.expandGroup();
		}
		
		
	}
	/**
	 * Every mode change empties the selection list and redraws; deldel is set only for INVISIBLE.
	 */
	public void setVisibilityCheckBox(int visibility) {
		checkBoxVisibilety = visibility;
		
		willRemoveDownloadList.clear();
		notifyDataSetChanged();
		if(visibility == android.view.View.INVISIBLE){
			deldel =true;
		}else{
			deldel =false;
		}
	}
	
	/**
	 * Unlike setVisibilityCheckBox it keeps the selection list and sets checkedCount to 1,
	 * matching a long press that has already added one download.
	 */
	public void setVisibilityCheckBox2(int visibility) {
		checkedCount = 1;
		checkBoxVisibilety = visibility;
		notifyDataSetChanged();
		if(visibility == android.view.View.INVISIBLE){
			deldel =true;
		}else{
			deldel =false;
		}
	}

	/**
	 * Clears the flag on every shown download, empties the selection list and stops deldel.
	 */
	public void clickButtonCancel() {
		checkedCount = 0;
		for (int i = 0; i < groupList.size(); i ++) {
			DownloadGroup group = groupList.get(i);
			for (int j = 0; j < group.getList().size(); j ++) {
				Download download = group.getList().get(j);
				download.setChecked(false);
			}
		}
		
		willRemoveDownloadList.clear();
		// -1 makes getChildView set checkedCount to 0 on the next redraw.
		quanxuan = -1;
		deldel =false;
		Intent intent = new Intent();
		intent.setAction("asd");
		intent.putExtra("a", 0);
		// Sends count 0 with the current total from sizes, then redraws.
		intent.putExtra("b", sizes);
		VivaApplication.getInstance().sendBroadcast(intent);
		notifyDataSetChanged();
	}
	
	/**
	 * Marks every shown download checked and sets quanxuan to 1, so every cell draws as selected.
	 */
	public void clickButtonOk() {
		Iterator<DownloadGroup> groups = groupList.iterator();
		while (groups.hasNext()) {
			DownloadGroup group = groups.next();
				for (Download download : group.getList()) {
						download.setChecked(true);
					}
		}
		quanxuan = 1;
		
		deldel =true;
		willRemoveDownloadList.clear();
		// The selection list is filled from getAllDownload of the download DAO, not from
		// groupList.
		willRemoveDownloadList.addAll(DAOFactory.getDownloadDAO().getAllDownload());
		notifyDataSetChanged();
	}
}
