/*
 * Shows a grid of new subscription items from a SubDataNew passed in the fragment arguments, and
 * keeps the adapter's download marks and unread count current. A local broadcast receiver,
 * registered in onAttach and removed in onDetach, listens for download updates and records
 * finished items in htDownloadType. setDownloadTypes supplies that table and onCreateView hands it
 * to the adapter. onActivityResult drops items whose id equals the returned brandId and recomputes
 * unreadCount from the adapter.
 */
package viva.reader.fragment.me.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

import viva.reader.R;
import viva.reader.adapter.sub.MeSubNewAdapter;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.Log;
import viva.reader.widget.CustomGridView;

public class NewFragment extends BaseFragment {
	static final String TAG="NewFragment";
	Activity activity=null;
	private SubDataNew subDataNew;
	private MeSubNewAdapter meSubNewA;
	private int unreadCount = 0;
	private DownloadReceiver downloadReceiver;

	/**
	 * Keyed by item id, with the value "download" for finished downloads; it must be set through
	 * setDownloadTypes before a finished-download broadcast arrives, since addTypeWithDownloade
	 * writes into it directly.
	 */
	private Hashtable<String, String> htDownloadType;

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		
		// 获取广播并操作
		IntentFilter filter = new IntentFilter("download_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

		// Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
		// this process reach it; onDetach unregisters this same instance.
		downloadReceiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				downloadReceiver, filter);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		CustomGridView meCustomGridView = (CustomGridView) inflater.inflate(R.layout.fragment_me_sub_new, container,false);
		// The arguments must carry a parcelable under "new"; the adapter gets download marks here
		// only if setDownloadTypes was called before the view is created.
		subDataNew = getArguments().getParcelable("new");
		meSubNewA = new MeSubNewAdapter(activity, subDataNew);
		if (htDownloadType != null)
			meSubNewA.updateDownloadType(htDownloadType);

		meCustomGridView.setAdapter(meSubNewA);

		return meCustomGridView;
	}
		
	public void setDownloadTypes(Hashtable<String, String> htType) {
		htDownloadType = htType;
	}

	private void addTypeWithDownloade(String type) {
		htDownloadType.put(type, "download");
		meSubNewA.notifyDataSetChanged();
	}
	
	@Override
	public void onDetach() {
		if(downloadReceiver!=null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					downloadReceiver);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		meSubNewA.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if(data!=null){
			// -1 is the default when brandId is absent, so only a non-negative id removes
			// anything.
			int num=data.getIntExtra("brandId", -1);
			if(num>-1){
				for(int i=0;i < subDataNew.getNewList().size();i++){
					SubNew subNew=subDataNew.getNewList().get(i);
					Log.d(TAG, num+"brandId="+"id="+subNew.getId());
					if(subNew.getId()==num){
						meSubNewA.removeItem(subNew);
						subDataNew.getNewList().remove(i);
						// Stepping i back after a removal checks the element that shifted into
						// slot i, e.g. ids [5,7,7] with num 7 removes both 7s instead of skipping
						// the second.
						i--;
					}
				}
				unreadCount = meSubNewA.chckedReadType(); 
				meSubNewA.notifyDataSetChanged();
			}
			}
		}else if(resultCode ==101){
			// For result 101 only the unread count is refreshed; the grid is not redrawn here.
			unreadCount = meSubNewA.chckedReadType();
		}
	}
	
	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Download download = intent.getParcelableExtra("download");
			if(download==null)
				return;
			// 103: download finished
			if (download.getStatus() == 103) {
				addTypeWithDownloade(download.getMagItem().getId());
			}
		}
	}
}
