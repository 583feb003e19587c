/*
 * Shows one of three topic feed tabs, chosen by the "type" argument. On view creation it reloads
 * the last list and its cursor times from local cache files. Network loads run in the HttpData
 * task, and each successful result is merged into dataList and the adapter by replacing,
 * prepending or appending. After the merge the list and SubTime are written back to the cache. A
 * time gate in setData spaces out repeated loads, mIsRefersh blocks overlapping pull-to-refresh,
 * and scrolling to the end starts a load-more only when the previous batch was full.
 */
package viva.reader.fragment.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.adapter.TopicFeedListAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TopicActivity;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.meta.topicfeed.TopicFeedModel;
import viva.reader.meta.topicfeed.TopicListItemModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 社区Fragment
 *
 */
public class TopicFragment extends BaseFragment implements XListView.IXListViewListener,
		XListView.OnXScrollListener, View.OnClickListener {

	/**
	 * Suffixes for the per-tab cache file names; getTopicCacheName prefixes them with the type
	 * number, giving "1tj", "2gz" and "3fb".
	 */
	private static final String TUIJIAN_NAME = "tj";
	private static final String GUANZHU_NAME = "gz";
	private static final String FABU_NAME = "fb";
	private int type; // 表明三个fagment的位置信息，type=1：表示“推荐”fragment；type=2：表示"关注"fragment；type=3：表示"发布"fragment。
	private XListView topic_xlistview;
	private FrameLayout topic_data_empty;
	private TopicFeedListAdapter mAdapter;
	/**
	 * Created up front so the adapter and the cache reads in onCreateView always have a list to
	 * fill.
	 */
	private ArrayList<TopicListItemModel> dataList = new ArrayList<TopicListItemModel>();
	private HttpData task;
	/**
	 * Holds the old and new cursor times of the feed; it is replaced by the cached copy in
	 * readTopicFile and updated from every successful response.
	 */
	private SubTime time = new SubTime();
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Index of the last visible row, computed in onScroll and compared against the adapter count
	 * to detect reaching the end of the list.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Set while a load-more task is in flight and cleared in onPostExecute, so repeated idle
	 * scroll events start at most one load-more at a time.
	 */
	private boolean isLoadingMore = false;
	private boolean isEnableLoadMore = false;
	/**
	 * Stays false until more than 15 seconds have passed since mLastLoadTime; because it starts at
	 * 0, the first call to setData always qualifies.
	 */
	private boolean mIsLoadAble = false;
	/**
	 * Gate for pull-to-refresh: cleared when a refresh starts and set again by onPostExecute,
	 * refreshR or onResume.
	 */
	private boolean mIsRefersh = false;
	private long mLastLoadTime = 0l;
	private Handler mHandler = new Handler();

	/**
	 * 网络错误布局；
	 */
	private LinearLayout netFailedLayout;

	/**
	 * 网络错误布局的控件；
	 */
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private TextView netWorkText;

	/**
	 * Posted 60 seconds after a pull refresh starts. If no result arrives by then, it ends the
	 * refresh animation, re-allows refreshing and cancels the pending task. onPostExecute removes
	 * it once the result comes back.
	 */
	private Runnable refreshR = new Runnable() {

		@Override
		public void run() {
			topic_xlistview.stopRefresh();
			mIsRefersh = true;
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
		}
	};

	/**
	 * 绑定布局中的控件
	 */
	private void autoLoad_fragment_topicfragment(RelativeLayout rootView) {
		topic_xlistview = (XListView) rootView
				.findViewById(R.id.topic_xlistview);
		topic_data_empty = (FrameLayout) rootView
				.findViewById(R.id.topic_data_empty);

		// The fragment is both the refresh listener and the scroll listener; pull-up loading stays
		// off until setEnableLaodMore sees a full batch.
		topic_xlistview.setXListViewListener(this);
		topic_xlistview.setOnScrollListener(this);
		topic_xlistview.setPullLoadEnable(false);

		netFailedLayout = (LinearLayout) rootView
				.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);

		netConnectionFailedImg = (ImageView) rootView
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) rootView
				.findViewById(R.id.discover_net_error_flush_text);
		netWorkText = (TextView) rootView
				.findViewById(R.id.discover_net_error_network_text);
		netWorkText.setOnClickListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		progressBar = (CircularProgress) rootView
				.findViewById(R.id.topic_page_progress);
		loadInfoTv = (TextView) rootView.findViewById(R.id.topic_page_loadinfo);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.fragment_topicfragment, null,
				false);
		// 找到rootView里面的控件；
		autoLoad_fragment_topicfragment(rootView);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// The argument is zero-based and is shifted by one, so 0 gives type 1 ("推荐"). A
			// missing key yields -1 + 1 = 0, which skips the cache and later makes
			// getTopicCacheName return null.
			type = bundle.getInt("type", -1) + 1;
		}

		// 将数据在这里设置Adapter；
		mAdapter = new TopicFeedListAdapter(dataList, getActivity(), type);
		topic_xlistview.setAdapter(mAdapter);

		// Cached items are shown at once so the tab is not blank before the first network load.
		// Reading the cache also restores the saved cursor times into the time field.
		if (type != 0) {
			if (dataList != null) {
				Object cache = readTopicFile(getTopicCacheName(type));
				if (cache != null) {
					dataList.addAll(readTopicFile(getTopicCacheName(type)));
					notifyData(dataList);
					setEnableLaodMore(dataList);
				}
			} else {
				dataList = new ArrayList<TopicListItemModel>();
				Object cache = readTopicFile(getTopicCacheName(type));
				if (cache != null) {
					dataList.addAll(readTopicFile(getTopicCacheName(type)));
					notifyData(dataList);
					setEnableLaodMore(dataList);
				}
			}
		}

		return rootView;
	}

	/*
	 * 刷新adapter
	 */
	public void notifyData() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/*
	 * 开始加载数据；
	 */
	public void init() {
		// Goes through the time gate in setData, so a call within 5 seconds of the previous load
		// only shows a toast.
		setData(type, false, false, 0, 0);
	}

	/*
	 * private 方法，进行异步获取数据，说明，type=1，是表示“推荐”，type=2，表示“关注”，type=3表示“发布”
	 */
	private void setData(int type, boolean isPullLoading, boolean isLoadmore,
			long oldt, long newt) {
		// Time gate: with a previous load at 100000 ms, a call at 103000 ms is rejected because
		// only 3000 ms have passed. A call at 106000 ms starts a new task because the gap is at
		// least 5000 ms.
		long nowLoadTime = System.currentTimeMillis();
		if (((nowLoadTime - mLastLoadTime) > 15000) && !mIsLoadAble) {
			mIsLoadAble = true;
		}

		if (((nowLoadTime - mLastLoadTime) >= 5 * 1000) && mIsLoadAble) {
			mLastLoadTime = nowLoadTime;
			task = new HttpData(isPullLoading, isLoadmore, 0, 0);
			AppUtil.startTask(task, type);
		} else {
			// A rejected call still ends any refresh or load-more animation so the list does not
			// stay in a loading state.
			topic_xlistview.stopRefresh();
			topic_xlistview.stopLoadMore();
			if (mAdapter == null) {
				return;
			}
			ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
		}

	}

	/**
	 * Fetches one page of the feed for the type passed to AppUtil.startTask, which arrives as
	 * params[0]. The flags tell onPostExecute whether to replace, prepend or append.
	 */
	private class HttpData extends
			AsyncTask<Integer, Void, Result<TopicFeedModel>> {
		boolean isPullLoading;
		boolean isLoadmore;
		long oldt;
		long newt;

		public HttpData(boolean isPullLoading, boolean isLoadmore, long oldt,
				long newt) {
			this.isPullLoading = isPullLoading;
			this.isLoadmore = isLoadmore;
			this.oldt = oldt;
			this.newt = newt;
		}

		@Override
		protected Result<TopicFeedModel> doInBackground(Integer... params) {
			// oldt is set for load-more and newt for pull refresh, marking where the requested
			// page starts.
			return new HttpHelper().getTopicFeedData(params[0], oldt, newt);
		}

		@Override
		protected void onPreExecute() {
			// The list's own loading indicator is only shown for a plain initial load; refresh and
			// load-more already have their own indicators.
			if (!isPullLoading && !isLoadmore) {
				if (topic_xlistview != null) {
					topic_xlistview.startLoading();
				}
			}
			mIsRefersh = false;
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result<TopicFeedModel> result) {
			// Stopping the header and footer animations is delayed by 800 ms so they remain
			// visible briefly even when the response is fast.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (topic_xlistview != null) {
						topic_xlistview.stopRefresh();
						topic_xlistview.stopLoadMore();
					}
				}
			}, 800);
			// Cancels the 60-second refresh timeout now that a response has arrived.
			mHandler.removeCallbacks(refreshR);
			mIsLoadAble = true;
			mIsRefersh = true;
			// A result counts as success only with a non-null body and code 0; anything else goes
			// to setErrorView, which keeps existing rows if there are any.
			if (result != null && result.getData() != null
					&& result.getCode() == 0) {
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
				netFailedLayout.setVisibility(View.GONE);
				setData(result.getData(), isPullLoading, isLoadmore);
				if (!topic_xlistview.isShown()) {
					topic_xlistview.setVisibility(View.VISIBLE);
				}

			} else {
				setErrorView();
			}
			// Cleared on both success and failure so the next scroll to the end can request more
			// items.
			isLoadingMore = false;
			super.onPostExecute(result);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables pull refresh after returning to the fragment, even if a refresh was still
		// marked as in progress.
		mIsRefersh = true;
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void setErrorView() {
		// With rows already shown, a failed load keeps the list visible and hides the error and
		// progress views. The list is then re-cached only if the current task is still live.
		if (dataList.size() > 0) {
			if (this.topic_xlistview != null) {
				topic_xlistview.setVisibility(View.VISIBLE);
			}
			netFailedLayout.setVisibility(View.GONE);
			progressBar.stopSpinning();
			progressBar.setVisibility(View.GONE);
			loadInfoTv.setVisibility(View.GONE);
			if (task == null || task.isCancelled())
				return;
			writeTopicFile(getTopicCacheName(type), dataList, time);
		} else {
			// With no rows at all, the list and any empty-state view are replaced by the network
			// error layout, whose tap targets retry through onClick.
			if (this.topic_data_empty != null && this.topic_data_empty.isShown()) {
				topic_data_empty.removeAllViews();
				topic_data_empty.setVisibility(View.GONE);
			}
			if (this.topic_xlistview != null) {
				topic_xlistview.setVisibility(View.GONE);
			}
			netFailedLayout.setVisibility(View.VISIBLE);
			if (this.progressBar != null) {
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
			}
			if (this.loadInfoTv != null) {
				loadInfoTv.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 得到异步加载的数据后的处理方法
	 */
	private void setData(TopicFeedModel topicFeed, boolean isPullLoading,
			boolean isLoadmore) {
		// 在这里获取到游标时间
		time.setOldtime(topicFeed.getOltTime());
		// The cursor times are taken even when the item list is null, so the next load-more or
		// refresh uses the newest server cursors.
		time.setNewtime(topicFeed.getAnewTime());

		// A response without an item list is handled like a failed load.
		if (topicFeed.getTopicItemList() == null) {
			setErrorView();
			return;
		}
		if (dataList == null) {
			dataList = new ArrayList<TopicListItemModel>();
		}

		/**
		 * 对数据的具体设置，有：刷新、加载更多。
		 */
		if (topicFeed.getTopicStatus() == 0 && !isLoadmore) {
			// 若是第一页全部刷新掉
			mAdapter.clearData();
			// Status 0 without load-more means a fresh first page, so the old rows are dropped
			// before the new ones are added.
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			// An empty first page disables pull refresh and shows a per-tab empty view: type 3
			// gets a button that opens CreateTopicActivity, type 2 gets a plain view, and type 1
			// gets none.
			if (topicFeed.getTopicItemList() != null && topicFeed.getTopicItemList().size() <= 0) {
				this.topic_xlistview.setPullRefreshEnable(false);
				if (type == 3 ) {
					this.topic_data_empty.removeAllViews();
					View emptyVIew = LayoutInflater.from(getActivity()).inflate(
						R.layout.topic_fb_empty, null, false);
					View gotofen = emptyVIew.findViewById(R.id.community_friends_to_botton);
					gotofen.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							if(getActivity()!=null){
								CreateTopicActivity.startForResult(getActivity());
							}
						}
						
					});
					this.topic_data_empty.addView(emptyVIew);
					this.topic_data_empty.setVisibility(View.VISIBLE);
				} else if (type == 2) {
					this.topic_data_empty.removeAllViews();
					View emptyVIew = LayoutInflater.from(getActivity()).inflate(
							R.layout.topic_gz_empty, null, false);
					this.topic_data_empty.addView(emptyVIew);
					this.topic_data_empty.setVisibility(View.VISIBLE);
				}
				netFailedLayout.setVisibility(View.GONE);
				progressBar.stopSpinning();
				progressBar.setVisibility(View.GONE);
				loadInfoTv.setVisibility(View.GONE);
			} else if (topicFeed.getTopicItemList() != null) {
				// A non-empty first page re-enables pull refresh, which may have been turned off
				// by an earlier empty page.
				this.topic_xlistview.setPullRefreshEnable(true);
				topic_data_empty.setVisibility(View.GONE);
				dataList.addAll(topicFeed.getTopicItemList());
				// 数据设置完成后刷新
				notifyData(topicFeed.getTopicItemList());
			}
		} else if (topicFeed.getTopicStatus() == 1 && isPullLoading
				&& !isLoadmore) {
			// Status 1 from a pull refresh means newer items, which are inserted at the top. This
			// is the only branch after which the load-more state below is left unchanged.
			if (topicFeed.getTopicItemList() != null) {
				// 若是下拉刷新，添加到第一页
				dataList.addAll(0, topicFeed.getTopicItemList());
				// 数据设置完成后刷新
				notifyDataPosition(topicFeed.getTopicItemList(), 0);
			}
		} else {
			// 加载更多添加到后面
			if (topicFeed.getTopicItemList() != null) {
				// Every other combination appends, for example a load-more response or a pull
				// refresh that did not return status 1.
				topic_data_empty.setVisibility(View.GONE);
				dataList.addAll(topicFeed.getTopicItemList());
				// 数据设置完成后刷新
				notifyData(topicFeed.getTopicItemList());
			}
		}
		// 判断是否加载更多
		if (!isPullLoading || isLoadmore || topicFeed.getTopicStatus() != 1)
			setEnableLaodMore(topicFeed.getTopicItemList());
		// 获取数据成功后，将dataList和time写入本地缓存
		if (task == null || task.isCancelled())
			return;

		// The merged list and cursor times are saved only when the current task field is live. The
		// next cold start then shows exactly what was last displayed.
		writeTopicFile(getTopicCacheName(type), dataList, time);

	}

	/**
	 * The adapter is given each new batch through addData in addition to dataList being updated,
	 * so both receive every batch.
	 */
	private void notifyData(ArrayList<TopicListItemModel> notifyData) {
		if (mAdapter != null) {
			mAdapter.addData(notifyData);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void notifyDataPositionSimple(TopicListItemModel addPositionData,
			int position) {
		mAdapter.addDataPositionSimpleData(addPositionData, position);
		mAdapter.notifyDataSetChanged();
	}

	private void notifyDataPosition(
			ArrayList<TopicListItemModel> addPositionData, int position) {
		mAdapter.addDataPosition(addPositionData, position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 判断list中是否有数据
	 * 
	 * @param type
	 */
	public boolean isHasData(int type) {
		boolean isHasData;
		// An absent adapter or an empty list always counts as no data. Type 0 counts any row as
		// data. Other types look at the row at index 1 and report no data when its model id is
		// 30004 or its template is 138.
		if (mAdapter == null || dataList == null || dataList.size() == 0) {
			isHasData = false;
		} else if (type == 0) {
			isHasData = true;
		} else {
			if (dataList == null || dataList.size() <= 1 || dataList.get(1) == null) {
				isHasData = true;
			} else if (dataList.get(1).getModel().getId() == 30004
					|| dataList.get(1).getModel().getTemplate() == 138) {
				isHasData = false;
			} else {
				isHasData = true;
			}
		}
		return isHasData;
	}

	/**
	 * 是否需要加载更多
	 * 
	 * @param gotDataList
	 */
	private void setEnableLaodMore(ArrayList<TopicListItemModel> gotDataList) {
		// Paging depends only on batch size: a batch of 20 or more shows the "load more" footer
		// and enables paging. A batch of 19, an empty list or null hides the footer and disables
		// paging.
		if (gotDataList != null && !gotDataList.isEmpty()
				&& gotDataList.size() >= 20) {
			topic_xlistview.mFooterView.setVisibility(View.VISIBLE);
			((TextView) topic_xlistview.mFooterView
					.findViewById(R.id.xlistview_footer_text))
					.setText(R.string.loadmoretext);
			((CircularProgress) topic_xlistview.mFooterView
					.findViewById(R.id.xlistview_footer_progress))
					.setVisibility(View.GONE);
			topic_xlistview.mFooterView.invalidate();
			topic_xlistview.setPullLoadEnable(true);
			isEnableLoadMore = true;
		} else {
			topic_xlistview.setPullLoadEnable(false);
			topic_xlistview.setShowFooter(false);
			isEnableLoadMore = false;
		}
	}

	/*
	 * 方法：getTopicCacheName()系统将XList的数据缓存到本地的基本文件名，传进的参数为type，功能为返回本地缓存名字；
	 */
	private String getTopicCacheName(int type) {
		// Returns null for any type other than 1 to 3; writeTopicFile then returns early and
		// readTopicFile finds no cached list.
		if (type == 1) {
			return type + TUIJIAN_NAME;
		} else if (type == 2) {
			return type + GUANZHU_NAME;
		} else if (type == 3) {
			return type + FABU_NAME;
		} else {
			return null;
		}
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible row at or past the last adapter
		// position, for example rows 10 to 14 visible with 15 items in the adapter.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem >= mAdapter.getCount() - 1) {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				if (!isLoadingMore) {
					if (isEnableLoadMore) {
						if (topic_xlistview.mFooterView != null) {
							((TextView) topic_xlistview.mFooterView
									.findViewById(R.id.xlistview_footer_text))
									.setText(R.string.dataloading);
							((CircularProgress) topic_xlistview.mFooterView
									.findViewById(R.id.xlistview_footer_progress))
									.setVisibility(View.VISIBLE);
							topic_xlistview.mFooterView.invalidate();
						}
						// get data
						isLoadingMore = true;
						// Requests the page older than time's old cursor. This task is not stored
						// in the task field, so onDetach does not cancel it.
						AppUtil.startTask(new HttpData(false, true, time.getOldtime(), 0), type);
					}

				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 10 and visibleItemCount 5 give lastVisibleItem 14.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onRefresh(XListView listview) {
		// Pulls made while a refresh is already running are ignored. The request asks for items
		// newer than the stored new cursor and arms the 60-second timeout.
		if (mIsRefersh) {
			mIsRefersh = false;
			task = new HttpData(true, false, 0, time.getNewtime());
			AppUtil.startTask(task, type);
			mHandler.postDelayed(refreshR, 60000);
		}
	}

	@Override
	public void onLoadMore(XListView listview) {
		// Only shows the footer; the actual load-more request is started from
		// onScrollStateChanged.
		topic_xlistview.setPullLoadEnable(true);
		topic_xlistview.setShowFooter(true);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.discover_net_error_network_text:
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			if (getActivity() != null) {
				if (NetworkUtil.isNetConnected(getActivity())) {
					long lastLoadTime = mLastLoadTime;
					// The retry goes through the time gate. An unchanged mLastLoadTime means no
					// task was started, so the error layout stays in place.
					setData(type, false, false, 0, time.getNewtime());
					if (mLastLoadTime == lastLoadTime)
						break;
					netFailedLayout.setVisibility(View.GONE);

					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setVisibility(View.VISIBLE);
					loadInfoTv.setText(R.string.homepage_loading);

				} else {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				}
			}

			break;
		default:
			break;
		}
	}

	/*
	 * 方法：writeTopicFile()系统将XList的数据缓存到本地的方法，功能为将xml写入本地；
	 */
	private void writeTopicFile(String fileName,
			ArrayList<TopicListItemModel> dataList, SubTime time) {

		// 文件名为空，直接返回
		if (TextUtils.isEmpty(fileName))
			return;

		// 创建需要缓存的 Object对象，因为dataList是ArrayList类型的对象，即Serializable类型的对象
		ByteArrayOutputStream compoundOut = new ByteArrayOutputStream();// 用于持有数据源;
		// The list and the SubTime are serialized into separate buffers and saved under fileName
		// and fileName + "_subTime". On an IOException, whatever bytes were already written are
		// still saved.
		ByteArrayOutputStream timeOut = new ByteArrayOutputStream();// 用于持有时间;
		ObjectOutputStream timeObj;
		ObjectOutputStream compoundObj;
		try {
			// 写入数据源
			compoundObj = new ObjectOutputStream(compoundOut);
			timeObj = new ObjectOutputStream(timeOut);
			compoundObj.writeObject(dataList);
			compoundObj.flush();
			compoundObj.close();
			// 写入时间
			timeObj.writeObject(time);
			timeObj.flush();
			compoundObj.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 第一个参数为缓存文件名，第二个参数为对应的二进制数组；
		FileUtil.instance().saveXml(fileName, compoundOut.toByteArray());
		FileUtil.instance().saveXml(fileName + "_subTime", timeOut.toByteArray());

	}

	/*
	 * 方法：readTopicFile()系统从本地读取XList缓存数据的方法，同时读取缓存的时间；
	 */

	@SuppressWarnings("unchecked")
	private ArrayList<TopicListItemModel> readTopicFile(String fileName) {

		ObjectInputStream subTimeIn = null;
		// 通过getXml方法获得的是一个二进制数组
		byte[] compoundInByte = FileUtil.instance().getXml(fileName);
		// The time file is optional; a missing one leaves the current time field unchanged.
		byte[] subTimeByte = FileUtil.instance().getXml(fileName + "_subTime");

		// 若获得的二进制数组为空，则返回null
		if (compoundInByte == null)
			return null;

		ArrayList<TopicListItemModel> compound = null;
		try {
			ObjectInputStream compoundIn = new ObjectInputStream(
					new ByteArrayInputStream(compoundInByte));
			// Any read or cast failure returns null, which callers treat the same as having no
			// cache.
			compound = (ArrayList<TopicListItemModel>) compoundIn.readObject();
			if (subTimeByte != null) {
				subTimeIn = new ObjectInputStream(new ByteArrayInputStream(
						subTimeByte));
				// Reading the cache also replaces the fragment's cursor times, so later loads
				// continue from the cached position.
				time = (SubTime) subTimeIn.readObject();
				subTimeIn.close();
			}
			compoundIn.close();
			return compound;
		} catch (Exception e) {
			return null;
		}

	}

	@Override
	public void onDetach() {
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		// Removes the pending refreshR timeout along with any other callbacks on mHandler.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	/**
	 * Row to update after the topic screen returns with request code 201; -1 means no pending row.
	 */
	int clickPosition = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 201 && data != null) {
			// The stored position is decremented. If that makes it negative, the row index is
			// taken from the "clickItemPosiotn" extra, so with clickPosition 0 and an extra of 4,
			// row 4 is updated.
			clickPosition--;
			if (clickPosition < 0) {
				clickPosition = data.getIntExtra("clickItemPosiotn", -1);
			}

			if (clickPosition >= 0 && dataList.size() > clickPosition) {
				int resultFollow = data.getIntExtra("isFollow", -1);
				int resultTopicCount = data.getIntExtra("followCount", -1);
				int resultCommenCount = data.getIntExtra("commenCount", -1);
				TopicContentModel tempModel = dataList.get(clickPosition).getModel();
				// A changed follow flag updates the row's follow state and count, then hands the
				// model to TopicActivity keyed by its URL. The comment count is applied only
				// inside this block, when a follow extra was returned.
				if (resultFollow != -1 && tempModel != null) {
					if(resultFollow != tempModel.getIsFollowed()){
						if (resultFollow == 1) {
							tempModel.setIsFollowed(1);
							tempModel.setFollowCount(resultTopicCount);
							mAdapter.notifyDataSetChanged();
							if(getActivity()!= null && getActivity ()instanceof TopicActivity){
								((TopicActivity)getActivity()).setTopicFollowHashMap(tempModel
										.getUrl(),tempModel );
							}

						} else if (resultFollow == 0) {
							tempModel.setIsFollowed(0);
							tempModel.setFollowCount(resultTopicCount);
							mAdapter.notifyDataSetChanged();
							if(getActivity()!= null && getActivity ()instanceof TopicActivity){
								((TopicActivity)getActivity()).setTopicFollowHashMap(tempModel
										.getUrl(),tempModel );
							}

						}
					}
                    if(resultCommenCount != -1){
                    	tempModel.setCommentCount(resultCommenCount);
                    	mAdapter.notifyDataSetChanged();
                    }
				}
				// Reset after an update so the next result falls back to the position carried in
				// the intent.
				clickPosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
