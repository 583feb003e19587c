/*
 * Lists the SubNew entries of a SubDataNew, copied into the adapter's own list at construction.
 * Each row shows a cover, name, caption, an unread marker and a download button. Read state comes
 * from per-user bookmarks read through SharedPreferencesUtil by magazine id. Download state comes
 * from a table the caller supplies through updateDownloadType. Tapping a cover opens the item
 * online in VPlayerActivity, offering to resume when a bookmark exists. Tapping the download
 * button starts DownloadService with a MagazineItem built by convertMagInfo.
 */
package viva.reader.adapter.sub;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.reader.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;

public class MeSubNewAdapter extends BaseAdapter{
	
	ArrayList<SubNew> subNewList = new ArrayList<SubNew>();
	Activity activity = null;
	private SubDataNew subDataNew;	
	ImageDownloader mImageDownloader;

	public MeSubNewAdapter(Activity activity , SubDataNew subDataNew){
		this.activity = activity;
		this.subDataNew = subDataNew;
		subNewList.addAll(subDataNew.getNewList());
		mImageDownloader = ImageDownloader.instance();
	}
	
	/**
	 * Removes from the copy only and does not notify the list.
	 */
	public void removeItem(SubNew newItem){
		subNewList.remove(newItem);
	}
	/**
	 * Maps a magazine id string to its download state; only the value "download" counts as
	 * downloaded. getView reads it without a null check, so updateDownloadType must run before the
	 * list draws.
	 */
	private Hashtable<String, String> htDownloadType;
	
	public void updateDownloadType(Hashtable<String, String> htDownloadType){
		this.htDownloadType = htDownloadType;
	}
	
	/**
	 * Returns how many items have no bookmark and flags the rest as read. For example, 5 items of
	 * which 2 have a bookmark index of 0 or more return 3. It only ever sets read to true, never
	 * back to false.
	 */
	public int chckedReadType(){
		int count = subNewList.size();
		for (int i = 0; i < subNewList.size(); i++) {
			SubNew newItem=subNewList.get(i); 
			UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(activity));
			int pageIndex = SharedPreferencesUtil.getBookmark(activity, user.getId(),
					newItem.getMagId() + "");
			if(pageIndex > -1){
				count = count - 1;
				newItem.setReadType(true);
			}
		}
		return count;
	}
	
	@Override
	public int getCount() {
		return subNewList.size();
	}

	@Override
	public Object getItem(int position) {
		return subNewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.me_sub_new_item, null);
		}
		final SubNew subNew = subNewList.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.me_sub_new_item_cover);
		mImageDownloader.download(subNew.getCover(), cover, null, activity);
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MagazineItem migItem = convertMagInfo(subNew);
				UserInfoModel user = DAOFactory.getUserDAO().getUser(Login.getLoginId(activity));
				final int pageNum = SharedPreferencesUtil.getBookmark(activity, user.getId(),
						migItem.getId() );
				// A bookmark above page 1 asks whether to resume; activity must be a
				// FragmentActivity for the cast to the support fragment manager.
				if ( pageNum > 1) {
					AlertDialogFragment.newInstance().showView(((FragmentActivity) activity).getSupportFragmentManager(),
							activity.getString(R.string.download_is_continue_read),
							activity.getString(R.string.cancel),
							activity.getString(R.string.confirm),
							new AlertDialogFragment.OnButtonListener() {
								@Override
								public void onClickLeft(String magName) {
									VPlayerActivity.invokeOnline(activity,
											String.valueOf(migItem.getId()), "", false);
								}
								@Override
								public void onClickRight() {
									// Resumes by appending the page to the id, so id 123 with
									// bookmark 7 opens "123:7"; the left button opens from the
									// start.
									VPlayerActivity.invokeOnline(activity,
											migItem.getId() + ":" + 
													String.valueOf(pageNum), "", false);
								}
							});
				} else {
					VPlayerActivity.invokeOnline(activity, String.valueOf(migItem.getId()), "", false);
				}
			}
		});
		TextView title =(TextView)convertView.findViewById(R.id.me_sub_new_item_title);
		title.setText(subNew.getName());
		TextView date = (TextView)convertView.findViewById(R.id.me_sub_new_item_date);
		date.setText(subNew.getCaption());
		ImageView readType=(ImageView)convertView.findViewById(R.id.me_sub_new_item_read_type);
		// The unread marker hides once chckedReadType has flagged the item as read.
		if(subNew.getReadeType()){
			
			readType.setVisibility(View.GONE);
		}else{
			readType.setVisibility(View.VISIBLE);
		}
		
		ImageView downType=(ImageView)convertView.findViewById(R.id.me_sub_new_item_downType);
		// A downloaded item shows the button selected and not clickable; any other state gets a
		// listener that starts the download.
		if(htDownloadType.get(subNew.getMagId()+"")!=null&&htDownloadType.get(subNew.getMagId()+"").equals("download")){
			downType.setSelected(true);
			downType.setClickable(false);
		}else{
			downType.setSelected(false);
			downType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MagazineItem migItem=convertMagInfo(subNew);
					DownloadService.startDownload(activity, migItem);
				}
			});
		}
		return convertView;
	}

	public MagazineItem convertMagInfo(SubNew subNew) {
		MagazineItem item = new MagazineItem();
		item.setId(subNew.getMagId() + "");
		item.setBrandname(subNew.getName());
		item.setCatpion(subNew.getCaption());
		item.setImg(subNew.getCover());
		item.setUrl(subNew.getUrl());
		item.setType(subNew.getType());
		// The same type value fills both type and vmagtype.
		item.setVmagtype(subNew.getType());
		return item;
	}

}
