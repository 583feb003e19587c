/*
 * Shows photos in a full-screen pager, in one of two modes chosen by the "from_where" extra. When
 * the extra is missing or equals FROM_CREATE_TOPIC, the screen runs in selection mode. Pages come
 * from the shared VivaApplication.config.photoList or, when an "action" extra is set, from the
 * passed path list. A check button toggles each photo under the max_pick_num limit, and the finish
 * button writes the chosen paths into config.mPhotoPathList and returns them as the result. Any
 * other value, as passed through invoke, gives a view-only mode with the check and finish buttons
 * hidden. In both modes the back button doubles as the "current/total" page counter.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

/**
 * 图片预览页面
 */
public class TopicPreviewPicActivity extends Activity implements android.view.View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * This value is also the default when the intent has no from_where extra, so a caller that
	 * omits it gets selection mode.
	 */
	private static final int FROM_CREATE_TOPIC = -1;
	private Button mBtnBack;// 返回
	private TextView mBtnFinish;// 完成
	private ImageView mCheckState;// 选择按钮
	private ViewPager mContentViewPager;// 照片预览列表
	private ArrayList<PhotoInfo> mPhotoInfoList;
	private TopicPreviewPicAdapter mContentAdapter;
	/**
	 * Holds the last scroll state seen, so onPageScrollStateChanged can compare against the state
	 * before the current one.
	 */
	private int mPreState;
	private int mPickNum = 0; // 已选图片总数
	private int mMaxPickNum = -1; // 最多可以选择的图片数
	private int fromWhere = FROM_CREATE_TOPIC ;
	private ArrayList<String> mPickedPhotoList;
	private String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_preview_pic);
		fromWhere = getIntent().getIntExtra("from_where",FROM_CREATE_TOPIC);
		if (fromWhere == FROM_CREATE_TOPIC) {
			initView();
			setViewEvent();
		} else {
			/*
			 * 从图片详情来预览图片
			 */
			mBtnBack = (Button) findViewById(R.id.back);
			mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
			mBtnFinish.setVisibility(View.GONE);
			mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);
			mCheckState.setVisibility(View.GONE);
			mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);
			mBtnBack.setOnClickListener(this);

			int currItem = getIntent().getIntExtra("position", -1);
			mPickedPhotoList = getIntent().getStringArrayListExtra("photo_list");
			if (mPickedPhotoList != null) {
				TopicCreateLookPicAdapter adapter = new TopicCreateLookPicAdapter();
				adapter.setDataList(mPickedPhotoList);
				mContentViewPager.setAdapter(adapter);
				mContentViewPager.setOnPageChangeListener(this);
				if (currItem > -1) {
					mContentViewPager.setCurrentItem(currItem);
				}
				// The counter is one-based: starting at index 2 of 5 paths shows 3/5.
				mBtnBack.setText((currItem + 1) + "/" + mPickedPhotoList.size());
			}
		}

	}

	/**
	 * Starts the preview with the given paths and starting page. The fromWhere value decides how
	 * TopicCreateLookPicAdapter loads them (1 for a local file, 2 for a download), and any value
	 * other than FROM_CREATE_TOPIC selects the view-only branch of onCreate.
	 */
	public static void invoke(Context context, ArrayList<String> pickPhotoList, int fromWhere, int position) {
		Intent intent = new Intent(context, TopicPreviewPicActivity.class);
		intent.putStringArrayListExtra("photo_list", pickPhotoList);
		intent.putExtra("position", position);
		intent.putExtra("from_where", fromWhere);
		context.startActivity(intent);
	}

	private void initView() {

		int pickpos = -1;
		Intent intent = getIntent();
		pickpos = intent.getIntExtra("position", -1);
		mPickNum = intent.getIntExtra("pick_num", -1);
		mMaxPickNum = intent.getIntExtra("max_pick_num", -1);
		mPickedPhotoList = intent.getStringArrayListExtra("photo_list");
		action = intent.getStringExtra("action");

		mBtnBack = (Button) findViewById(R.id.back);
		mBtnFinish = (TextView) findViewById(R.id.topic_previewpic_finish);
		mCheckState = (ImageView) findViewById(R.id.topic_previewpic_pick);

		mContentViewPager = (ViewPager) findViewById(R.id.topic_previewpic_content);

		// Without an action, the pager uses the shared photoList itself, so check toggles here
		// change the same PhotoInfo objects the grid reads.
		mPhotoInfoList = VivaApplication.config.photoList;
		mContentAdapter = new TopicPreviewPicAdapter();
		if(TextUtils.isEmpty(action)){
			mContentAdapter.setDataList(mPhotoInfoList);
		}else{
			// With an action, each passed path becomes a new PhotoInfo marked checked, so the
			// pager shows only the photos already chosen, all starting selected.
			mPhotoInfoList = new ArrayList<PhotoInfo>();
			for(String path : mPickedPhotoList){
				PhotoInfo p = new PhotoInfo();
				p.setChecked(true);
				p.setPath_absolute(path);
				mPhotoInfoList.add(p);
			}
			mContentAdapter.setDataList(mPhotoInfoList);
		}
		mContentViewPager.setAdapter(mContentAdapter);


		updateBtnState();

		// Only a non-negative start position sets the counter and the check icon; otherwise both
		// keep their layout state until the first onPageSelected.
		if (pickpos >= 0) {
			mBtnBack.setText((pickpos + 1) + "/" + mPhotoInfoList.size());
			mContentViewPager.setCurrentItem(pickpos);
			if (mPhotoInfoList.get(pickpos).isChecked()) {
				int resource = R.drawable.topic_preview_checked_day;
				if (VivaApplication.config.isNightMode())
					resource = R.drawable.topic_preview_checked_night;
				mCheckState.setBackgroundResource(resource);
			} else {
				int resource = R.drawable.topic_preview_uncheck_day;
				if (VivaApplication.config.isNightMode())
					resource = R.drawable.topic_preview_uncheck_night;
				mCheckState.setBackgroundResource(resource);
			}
		}
	}

	/**
	 * 根据已选图片个数刷新按钮状态
	 */
	private void updateBtnState() {

		// The finish button is enabled only when the count is positive; a missing pick_num extra
		// defaults to -1 and so leaves it disabled.
		if (mPickNum > 0) {
			mBtnFinish.setText("(" + mPickNum + ")完成");
			mBtnFinish.setEnabled(true);
			mBtnFinish.setTextColor(Color.parseColor("#90aaaaaa"));
		} else {
			mBtnFinish.setText("完成");
			mBtnFinish.setEnabled(false);
			mBtnFinish.setTextColor(Color.parseColor("#50aaaaaa"));

		}
	}

	private void setViewEvent() {
		mContentViewPager.setOnPageChangeListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnFinish.setOnClickListener(this);
		mCheckState.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Each toast needs a drag that went straight to idle with no settling phase in between,
		// while the pager sits on the first page (here) or the last page (below).
		if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && mContentViewPager.getCurrentItem() == 0) {
			Toast.makeText(TopicPreviewPicActivity.this, "已经在第一页了哦", Toast.LENGTH_SHORT).show();

		}
		if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && mContentViewPager.getCurrentItem() == mContentViewPager.getAdapter().getCount() - 1) {
			Toast.makeText(TopicPreviewPicActivity.this, "已经在最后一页了哦", Toast.LENGTH_SHORT).show();
		}
		// The state is stored only after both checks, so they always compare against the previous
		// state.
		mPreState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position is made one-based for the counter, which is why position - 1 indexes
		// mPhotoInfoList below; page 0 of 5 reads 1/5.
		position++;
		if (mPhotoInfoList != null) {
			mBtnBack.setText(position + "/" + mPhotoInfoList.size());
		} else {
			// In view-only mode mPhotoInfoList stays null, so the total comes from the passed path
			// list.
			mBtnBack.setText(position + "/" + mPickedPhotoList.size());
		}
		if (fromWhere == FROM_CREATE_TOPIC) {
			boolean choosed = mPhotoInfoList.get((position - 1)).isChecked();
			if (choosed) {
				int resource = R.drawable.topic_preview_checked_day;
				if (VivaApplication.config.isNightMode())
					resource = R.drawable.topic_preview_checked_night;
				mCheckState.setBackgroundResource(resource);
			} else {
				int resource = R.drawable.topic_preview_uncheck_day;
				if (VivaApplication.config.isNightMode())
					resource = R.drawable.topic_preview_uncheck_night;
				mCheckState.setBackgroundResource(resource);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.topic_previewpic_finish:
			if (mPhotoInfoList != null) {
				Intent intent = new Intent();
				// An existing shared list is reconciled with the checked flags. When it is empty,
				// every checked path is appended. Otherwise checked paths not yet present are
				// added and present paths now unchecked are removed, keeping paths that are not in
				// this pager. For example, [a, b] with a unchecked and c checked becomes [b, c].
				if (VivaApplication.config.mPhotoPathList != null) {
					int length = mPhotoInfoList.size();
					int checkedListSize = VivaApplication.config.mPhotoPathList.size();
					for (int i = 0; i < length; i++) {
						PhotoInfo photoInfo = mPhotoInfoList.get(i);
						if (checkedListSize == 0) {
							if (photoInfo.isChecked) {
								VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
							}
						} else {
							if (VivaApplication.config.mPhotoPathList.contains(photoInfo.getPath_absolute())) {
								if (!photoInfo.isChecked) {
									VivaApplication.config.mPhotoPathList.remove(photoInfo.getPath_absolute());
								}
							} else {
								if (photoInfo.isChecked) {
									VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
								}
							}
						}
					}
				} else {// 编辑模式直接返回已选图片列表
					// When no shared list exists yet, a fresh one is built holding just the
					// checked paths, in pager order.
					VivaApplication.config.mPhotoPathList = new ArrayList<String>();
					int size = mPhotoInfoList.size();
					for (int i = 0; i < size; i++) {
						PhotoInfo photoInfo = mPhotoInfoList.get(i);
						if (photoInfo != null && photoInfo.isChecked()) {
							VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
						}
					}
				}
				// The same list object stays in config and is also returned under "photo_list"
				// with result code 12306.
				intent.putStringArrayListExtra("photo_list", VivaApplication.config.mPhotoPathList);
				setResult(12306, intent);
				finish();
			}
			break;
		case R.id.topic_previewpic_pick:
			int currentPage = mContentViewPager.getCurrentItem();
			if (mPhotoInfoList != null) {
				// Toggles the photo on the page currently shown.
				PhotoInfo photoInfo = mPhotoInfoList.get(currentPage);
				photoInfo.setChecked(!photoInfo.isChecked);
				if (photoInfo.isChecked()) {
					mPickNum++;
					// With a limit of 9 and 9 already picked, the tenth tap raises the count to
					// 10. That exceeds the limit, so the tap is undone: the count is clamped back
					// to 9, the flag is cleared and the icon is reset. A missing max_pick_num
					// defaults to -1, so every pick is then refused.
					if (mPickNum > mMaxPickNum) {
						ToastUtils.instance().showMaxSelectCount(mMaxPickNum);
						mPickNum = mMaxPickNum;
						photoInfo.setChecked(false);
						int resource = R.drawable.topic_preview_uncheck_day;
						if (VivaApplication.config.isNightMode())
							resource = R.drawable.topic_preview_uncheck_night;
						mCheckState.setBackgroundResource(resource);
					} else {
						// When a shared path list exists, an accepted pick is appended to it, and
						// every config.photoList entry with the same path is marked checked so the
						// grid agrees.
						if (VivaApplication.config.mPhotoPathList != null) {
							VivaApplication.config.mPhotoPathList.add(photoInfo.getPath_absolute());
							for (PhotoInfo model : VivaApplication.config.photoList) {
								if (model.getPath_absolute().equals(photoInfo.getPath_absolute())) {
									model.setChecked(true);
								}
							}
						}
						int resource = R.drawable.topic_preview_checked_day;
						if (VivaApplication.config.isNightMode())
							resource = R.drawable.topic_preview_checked_night;
						mCheckState.setBackgroundResource(resource);
					}
				} else {
					int resource = R.drawable.topic_preview_uncheck_day;
					if (VivaApplication.config.isNightMode())
						resource = R.drawable.topic_preview_uncheck_night;
					mCheckState.setBackgroundResource(resource);
					// Unchecking reverses both shared updates, but only when the shared path list
					// exists; the local count drops either way.
					if (VivaApplication.config.mPhotoPathList != null) {
						for (PhotoInfo model : VivaApplication.config.photoList) {
							if (model.getPath_absolute().equals(photoInfo.getPath_absolute())) {
								model.setChecked(false);
							}
						}
						VivaApplication.config.mPhotoPathList.remove(photoInfo.getPath_absolute());
					}
					mPickNum--;
				}
				// Refreshes the finish label and its enabled state from the new count.
				updateBtnState();
			}
			break;
		}
	}

	// 预览adapter
	private class TopicPreviewPicAdapter extends PagerAdapter {
		private ArrayList<PhotoInfo> mList;

		public void setDataList(ArrayList<PhotoInfo> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			if (mList == null || mList.size() <= 0)
				return 0;
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PhotoInfo model = mList.get(position);
			int def_resource;

			if (true == VivaApplication.config.isNightMode())
				def_resource = R.drawable.night_default_loading_internest;
			else
				def_resource = R.drawable.day_default_loading_internest;
			ImageView view = new ImageView(TopicPreviewPicActivity.this);
			if (model != null) {
				VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), view, model.getPath_absolute(),
						def_resource, false, mContentViewPager.getWidth(), mContentViewPager.getHeight());
				container.addView(view);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class TopicCreateLookPicAdapter extends PagerAdapter {
		private ArrayList<String> mList;

		public void setDataList(ArrayList<String> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			if (mList == null || mList.size() <= 0)
				return 0;
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String model = mList.get(position);
			int def_resource;

			if (true == VivaApplication.config.isNightMode())
				def_resource = R.drawable.night_default_loading_internest;
			else
				def_resource = R.drawable.day_default_loading_internest;
			ImageView view = new ImageView(TopicPreviewPicActivity.this);
			if (model != null) {
				// 1: 本地图片, 2: 网络图片
				if (fromWhere == 1) {
					VivaGeneralUtil.loadLocalImage(VivaApplication.getAppContext(), view, model, def_resource, false,
							mContentViewPager.getWidth(), mContentViewPager.getHeight());
					container.addView(view);
				} else if (fromWhere == 2) {
					VivaGeneralUtil.downloadImage(VivaApplication.getAppContext(), view, model, def_resource, false);
					container.addView(view);
				}
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
