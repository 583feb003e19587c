/*
 * Lets the user tick photos in a grid and returns the picks to the caller. The adapter reports
 * each tick or untick through pickPhoto and cancelPick, which edit the shared path list in
 * VivaApplication.config and then call refresh. refresh rebuilds every checkbox and the counter
 * from that list. Tapping a photo, or the preview button, opens the preview screen for a result.
 * When the preview returns, this screen either passes the preview's result straight on and closes,
 * or re-syncs, because the preview works on the same shared list.
 */
package viva.reader.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;

/**
 * 选择话题图片：the photos of one album (config.photoList) in a grid. The paths picked here are
 * kept in config.mPhotoPathList and returned as "photo_list" with result code 12306, as
 * TopicPreviewPicActivity returns them. The paths already in the topic ("photo_list" extra) only
 * count against "max_pick_num".
 */
public class TopicPhotoPickActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TopicPhotoPickAdapter.PickPhotoCallBack {

	/**
	 * Used both as the request code for the preview and as the result code that means the picking
	 * is done, so onActivityResult checks both against it.
	 */
	private static final int RESULT_PHOTO_LIST = 12306;
	private TopicPhotoPickAdapter mAdapter;
	private TextView mBtnFinish;
	private int mMaxPickNum;
	private int mHadNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_photopick);
		Intent intent = getIntent();
		// Defaults to 9 when the caller gives no limit.
		mMaxPickNum = intent.getIntExtra("max_pick_num", 9);
		ArrayList<String> had = intent.getStringArrayListExtra("photo_list");
		// Only the size is kept, and a missing list counts as none.
		mHadNum = had == null ? 0 : had.size();

		Button back = (Button) findViewById(R.id.back);
		back.setText(intent.getStringExtra("album_name"));
		back.setOnClickListener(this);
		findViewById(R.id.topic_photopick_preview).setOnClickListener(this);
		mBtnFinish = (TextView) findViewById(R.id.topic_photopick_finish);
		mBtnFinish.setOnClickListener(this);

		GridView grid = (GridView) findViewById(R.id.topic_photopick_grid);
		mAdapter = new TopicPhotoPickAdapter(this, VivaApplication.config.photoList, 0);
		mAdapter.setMaxPickNum(mMaxPickNum);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		refresh();
	}

	/**
	 * Marks the photos whose paths are picked and shows the count, also after the preview changed
	 * them.
	 */
	private void refresh() {
		// Checks are rebuilt from the path list rather than toggled, so changes made in the
		// preview show up here too.
		for (PhotoInfo photo : VivaApplication.config.photoList) {
			photo.setChecked(VivaApplication.config.mPhotoPathList.contains(photo.getPath_absolute()));
		}
		// With 3 photos already in the topic and 2 picked here, num is 5 and the button reads "5/9
		// 完成" under the default limit.
		int num = mHadNum + VivaApplication.config.mPhotoPathList.size();
		mAdapter.setPicNum(num);
		mAdapter.notifyDataSetChanged();
		mBtnFinish.setText(num + "/" + mMaxPickNum + " 完成");
	}

	@Override
	public void pickPhoto(int pickNum, String path) {
		VivaApplication.config.mPhotoPathList.add(path);
		refresh();
	}

	@Override
	public void cancelPick(int pickNum, String path) {
		VivaApplication.config.mPhotoPathList.remove(path);
		refresh();
	}

	private void preview(int position, String action) {
		Intent intent = new Intent(this, TopicPreviewPicActivity.class);
		intent.putExtra("position", position);
		// The combined count that refresh gave the adapter, with the topic's own photos included.
		intent.putExtra("pick_num", mAdapter.getPicNum());
		intent.putExtra("max_pick_num", mMaxPickNum);
		intent.putStringArrayListExtra("photo_list", VivaApplication.config.mPhotoPathList);
		intent.putExtra("action", action);
		startActivityForResult(intent, RESULT_PHOTO_LIST);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		preview(position, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.topic_photopick_preview:
			if (!VivaApplication.config.mPhotoPathList.isEmpty()) {
				// Opens the preview at the first picked photo, and only when something is picked.
				preview(0, "picked");
			}
			break;
		case R.id.topic_photopick_finish:
			Intent data = new Intent();
			data.putStringArrayListExtra("photo_list", VivaApplication.config.mPhotoPathList);
			setResult(RESULT_PHOTO_LIST, data);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries this code and data ends the pick; backing out of the preview
		// takes the else branch.
		if (requestCode == RESULT_PHOTO_LIST && resultCode == RESULT_PHOTO_LIST && data != null) {
			// 预览中点了完成
			setResult(RESULT_PHOTO_LIST, data);
			finish();
		} else {
			refresh();
		}
	}
}
