/*
 * Shows stored downloads in groups built by the adapter, in an order kept in shared preferences.
 * Progress broadcasts update shown rows in place, and an unknown download rebuilds the list from
 * the database. Selection mode is entered from the edit button or a long-press broadcast. While in
 * that mode, count broadcasts relabel the select-all and delete buttons, and the adapter's
 * callback enables delete. Deleting stops, removes and forgets the selected downloads, then leaves
 * selection mode and rebuilds.
 */
package viva.reader.fragment.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.DownloadListAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.download.DownloadGroup;
import viva.reader.download.DownloadService;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.QQExpandableListView;
import viva.reader.widget.RoundProgress;

/**
 * My downloads: the downloaded magazines as a grid of covers, grouped by time (order 1) or by
 * read state. A tap stops, resumes or opens a download; a long press (or "编辑") enters selection
 * mode, where selected downloads can be deleted.
 */
public class DownloadContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Told whether anything is selected, to enable the delete button.
	 */
	public interface CallBack {
		void setDeleteTextColor(boolean enable);
	}

	/**
	 * Public so that the adapter and others can reach the list.
	 */
	public QQExpandableListView downloadList;
	private DownloadListAdapter mAdapter;
	private TextView mEdit;
	private TextView mSelectAll;
	private TextView mDelete;
	private View mBottomBar;
	/**
	 * Selection mode; count broadcasts are ignored outside it.
	 */
	private boolean mEditing;

	/** Progress of the running download (local "download_action" from DownloadService). */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Download changed = intent.getParcelableExtra("download");
			// Matched by magazine id against the rows now shown.
			Download shown = changed == null ? null : mAdapter.getDownload(changed.getMagItem().getId());
			if (shown == null) {
				// A download missing from the intent or not yet shown forces a full rebuild from
				// the database.
				refresh();
				return;
			}
			// Copying status and sizes onto the shown object updates its progress without
			// regrouping.
			shown.setStatus(changed.getStatus());
			shown.setFilesize(changed.getFilesize());
			shown.setDownloadSize(changed.getDownloadSize());
			mAdapter.notifyDataSetChanged();
		}
	};

	/** Selection count ("asd": a selected of b) and long-press selection mode ("deleteee"). */
	private BroadcastReceiver mSelectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("deleteee".equals(intent.getAction())) {
				// Long press enters selection mode without the clearing used by the edit button.
				setEditing(true, false);
			} else if (mEditing) {
				int checked = intent.getIntExtra("a", 0);
				mDelete.setText(checked > 0 ? "删除(" + checked + ")" : "删除");
				// Example: a=3, b=3 gives "删除(3)" and "取消全选"; a=0 gives "删除" and "全选".
				mSelectAll.setText(checked > 0 && checked >= intent.getIntExtra("b", 0) ? "取消全选" : "全选");
			}
		}
	};

	private CallBack mCallBack = new CallBack() {
		@Override
		public void setDeleteTextColor(boolean enable) {
			mDelete.setEnabled(enable);
			// Red when enabled, gray when disabled.
			mDelete.setTextColor(enable ? Color.parseColor("#f03737") : Color.GRAY);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_content, container, false);
		view.findViewById(R.id.download_back).setOnClickListener(this);
		mEdit = (TextView) view.findViewById(R.id.download_edit);
		mEdit.setOnClickListener(this);
		mBottomBar = view.findViewById(R.id.download_bottom_bar);
		mSelectAll = (TextView) view.findViewById(R.id.download_select_all);
		mSelectAll.setOnClickListener(this);
		mDelete = (TextView) view.findViewById(R.id.download_delete);
		mDelete.setOnClickListener(this);
		downloadList = (QQExpandableListView) view.findViewById(R.id.download_list);
		downloadList.setHeaderView(inflater.inflate(R.layout.download_group_item, downloadList, false));
		mAdapter = new DownloadListAdapter(this, downloadList, mCallBack);
		downloadList.setAdapter(mAdapter);
		// Nothing is selected at start, so delete begins disabled.
		mCallBack.setDeleteTextColor(false);
		IntentFilter filter = new IntentFilter("download_action");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Progress comes through the local broadcast manager with the default category.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadReceiver, filter);
		IntentFilter selectFilter = new IntentFilter("asd");
		selectFilter.addAction("deleteee");
		// Selection broadcasts use the activity's own receiver registration; onDestroyView must
		// unregister each from the same place.
		getActivity().registerReceiver(mSelectReceiver, selectFilter);
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadReceiver);
		getActivity().unregisterReceiver(mSelectReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// read state and bookmarks change while a magazine is open
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the groups in the stored order.
	 */
	private void refresh() {
		// Order 1 builds time groups, and any other stored order uses resetDownloadGroup on the
		// same sorted list.
		if (SharedPreferencesUtil.getOrder(getActivity()) == 1) {
			aaTime();
		} else {
			mAdapter.resetDownloadGroup(loadDownloads());
			mAdapter.notifyDataSetChanged();
			expandGroup();
		}
	}

	/**
	 * Newest downloads first (running ones on top), grouped by their magazine's brand; an empty list
	 * shows the placeholder cover that leads to discovering magazines.
	 */
	public void aaTime() {
		mAdapter.resetDownloadGroup3(loadDownloads());
		for (DownloadGroup group : mAdapter.getGroupList()) {
			// Each group's label is set from its group name.
			group.setTextName(group.getTextGrupName());
		}
		mAdapter.notifyDataSetChanged();
		expandGroup();
	}

	private List<Download> loadDownloads() {
		// The DAO result is copied into a new list before it is sorted.
		List<Download> downloads = new ArrayList<Download>(DAOFactory.getDownloadDAO().getAllDownload());
		Collections.sort(downloads, new Comparator<Download>() {
			@Override
			public int compare(Download a, Download b) {
				// A finish time of 0 counts as Long.MAX_VALUE, and the sort is descending.
				// Example: finish times 100, 0 and 200 sort as 0, 200, 100.
				long ta = a.getFinishTime() == 0 ? Long.MAX_VALUE : a.getFinishTime();
				long tb = b.getFinishTime() == 0 ? Long.MAX_VALUE : b.getFinishTime();
				return ta < tb ? 1 : ta == tb ? 0 : -1;
			}
		});
		// With no downloads, a single placeholder with magazine id "0" in group "0" is shown.
		if (downloads.isEmpty()) {
			MagazineItem none = new MagazineItem();
			none.setId("0");
			Download placeholder = new Download(none);
			placeholder.setGroupName("0");
			downloads.add(placeholder);
		}
		return downloads;
	}

	public void expandGroup() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			downloadList.expandGroup(i);
		}
	}

	public void clickRequestStopDownload(Download download, RoundProgress progress) {
		DownloadService.stopDownload(getActivity(), download.getMagItem().getId());
		// The ring text changes at once, before the service reports back.
		progress.setTextStatus(getString(R.string.download_stop));
	}

	public void clickRequestStartDownload(Download download, RoundProgress progress) {
		DownloadService.startDownload(getActivity(), download.getMagItem());
		progress.setTextStatus(getString(R.string.download_waiting));
	}

	private void setEditing(boolean editing, boolean clearSelection) {
		mEditing = editing;
		mEdit.setText(editing ? "完成" : "编辑");
		mBottomBar.setVisibility(editing ? View.VISIBLE : View.GONE);
		// Both labels are reset, since no count broadcast has arrived for the new mode.
		mSelectAll.setText("全选");
		mDelete.setText("删除");
		if (!editing) {
			// Leaving the mode cancels the selection and hides the checkboxes.
			mAdapter.clickButtonCancel();
			mAdapter.setVisibilityCheckBox(View.GONE);
		} else if (clearSelection) {
			mAdapter.setVisibilityCheckBox(View.INVISIBLE);
		} else {
			mAdapter.setVisibilityCheckBox2(View.INVISIBLE);
		}
		// Delete stays enabled only while the adapter still has selected downloads.
		mCallBack.setDeleteTextColor(!mAdapter.getWillRemoveDownloads().isEmpty());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.download_back:
				getActivity().finish();
				break;
			case R.id.download_edit:
				setEditing(!mEditing, true);
				break;
			case R.id.download_select_all:
				// The current label decides between selecting all and clearing.
				if ("全选".equals(mSelectAll.getText().toString())) {
					mAdapter.clickButtonOk();
					mCallBack.setDeleteTextColor(true);
				} else {
					mAdapter.clickButtonCancel();
					mCallBack.setDeleteTextColor(false);
				}
				break;
			case R.id.download_delete:
				delete();
				break;
		}
	}

	/**
	 * Stops, forgets and removes from the device every selected download.
	 */
	private void delete() {
		// A copy is iterated, so the loop is not disturbed if removeDownload changes the selection
		// list.
		for (Download download : new ArrayList<Download>(mAdapter.getWillRemoveDownloads())) {
			// Only running or waiting downloads are stopped before their record and files go.
			if (download.getStatus() == Download.STATUS_DOWNLOADING || download.getStatus() == Download.STATUS_WAITING) {
				DownloadService.stopDownload(getActivity(), download.getMagItem().getId());
			}
			DAOFactory.getDownloadDAO().deleteDownload(download);
			// Files are removed only when a destination path is set.
			if (download.getDestMagUri() != null) {
				FileUtil.deleteFileTree(new File(download.getDestMagUri()));
			}
			mAdapter.removeDownload(download);
		}
		// The selection is cleared, the mode is left and the list is rebuilt from the database.
		mAdapter.clearWillRemoveDownloadList();
		setEditing(false, true);
		refresh();
	}
}
