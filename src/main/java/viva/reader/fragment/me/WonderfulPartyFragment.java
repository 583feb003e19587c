/*
 * Shows a pull-to-refresh list of topic blocks, fetched from the server and then paged locally. A
 * refresh fetches the whole list, and setShowData splits it into the first 20 shown blocks and a
 * queue in mLoadMoreList. A load-more makes no request: HttpTask returns a local result with code
 * 1, and addDataLogic appends up to 20 queued blocks to the adapter. Creating the view also starts
 * a background statistics upload.
 */
package viva.reader.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Iterator;

import viva.reader.R;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.XListView;

public class WonderfulPartyFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener {

	private XListView wListView;
	private TopicInfoListAdapter topicInfoListAdapter;
	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();
	private ArrayList<TopicBlock> mLoadMoreList = new ArrayList<TopicBlock>();
	private ArrayList<TopicBlock> mShowData = new ArrayList<>();
	/**
	 * Batch sizes: the first page holds up to 20 blocks, and each load-more adds up to 20.
	 */
	private static final int mLoadMoreCount = 20;
	private static final int mShowDataCount = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Button wButton = (Button) getActivity().findViewById(R.id.me_title);
		wButton.setBackgroundResource(R.drawable.my_activity_left_btn);
		wButton.setText(R.string.me_wonderful_party);
		wButton.setVisibility(View.VISIBLE);
		View wView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_wonderful_party, null);

		wListView = (XListView) wView.findViewById(R.id.wonderful_party_listview);
		wListView.setXListViewListener(this);
		wListView.setOnScrollListener(this);
		wListView.setPullLoadEnable(true);
		wListView.setPullRefreshEnable(true);

		// Online passes "refresh", so getWonderfulPartyList receives true; offline passes "", so
		// it receives false.
		if (NetworkUtil.isNetConnected(getActivity())) {
			AppUtil.startTask(new HttpTask(), "refresh");
		} else {
			AppUtil.startTask(new HttpTask(), "");
		}

		/**
		 * 上传精彩聚会统计数据
		 */
		AppUtil.startUnImportTask(new Runnable() {

			@Override
			public void run() {
				HttpHelper helper = new HttpHelper();
				helper.sendWonderfulPartyData("");
			}
		});

		return wView;
	}

	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {

		@Override
		protected Result<TopicInfo> doInBackground(String... params) {
			// params[0] must be present; every caller passes one action string.
			String action = params[0];
			if (!"loadmore".equals(action)) {
				HttpHelper helper = new HttpHelper();
				return helper.getWonderfulPartyList("refresh".equals(action));
			} else {
				Result<TopicInfo> result = new Result<TopicInfo>();
				result.setCode(1);
				return result;
			}
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// Code 0 replaces the list, code 1 appends from the queue, and any other code goes to
			// fail, whose body is empty.
			if (result.getCode() == 0) {
				success(result, true);
			} else if (result.getCode() == 1) {
				success(result, false);
			} else {
				fail(result);
			}
		}

	}

	/**
	 * On refresh, setShowData drains mTotalList into the shown page and the load-more queue.
	 * Pull-load is switched off when the queue is empty and switched back on when it holds blocks.
	 */
	public void success(Result<TopicInfo> result, boolean refresh) {
		wListView.stopRefresh();
		if (refresh) {
			// The same list object is passed to setShowData, which removes every block from it, so
			// mTotalList is empty after a refresh.
			mTotalList = result.getData().getTopicBlockList();
			setShowData(mTotalList);
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(), mShowData, "", null);
			wListView.setAdapter(topicInfoListAdapter);
			wListView.setPullLoadEnable(!mLoadMoreList.isEmpty());
		} else {
			addDataLogic();
		}
	}

	private void addDataLogic() {
		// 本次最多加载的数据数量
		int loadMoreInitialSize = mLoadMoreList.size();
		// Example: with 25 queued blocks, this batch takes 20 and leaves 5; the next batch takes
		// those 5.
		int loadMoreCount = Math.min(mLoadMoreCount, loadMoreInitialSize);
		Iterator<TopicBlock> loadmoreList = mLoadMoreList.iterator();
		ArrayList<TopicBlock> tList = new ArrayList<>();
		int index = 0;

		while (index < loadMoreCount && loadmoreList.hasNext()) {
			TopicBlock topicBlock = loadmoreList.next();
			// tList keeps arrival order for appendData, which adds the batch after the shown items.
			tList.add(topicBlock);
			loadmoreList.remove();
			index++;
		}
		// An empty batch is still appended, and stopLoadMore is still called, so the footer always
		// resets.
		topicInfoListAdapter.appendData(tList, false);
		topicInfoListAdapter.notifyDataSetChanged();
		wListView.stopLoadMore();
	}

	/**
	 * Moves up to 20 blocks from datas into mShowData and removes them from datas. The rest
	 * replaces whatever mLoadMoreList held before.
	 */
	private void setShowData(ArrayList<TopicBlock> datas) {
		// A null list changes nothing, and the previous mShowData is handed to the new adapter.
		if (datas != null) {
			if (mShowData.size() > 0) {
				mShowData.clear();
			}
			mLoadMoreList.clear();
			Iterator<TopicBlock> totalData = datas.iterator();
			// mShowData was cleared above, so inserting at index 0..19 keeps the blocks in their
			// original order.
			if(datas.size()>mShowDataCount){
				int index = 0;
				while (index < mShowDataCount && totalData.hasNext()) {
					TopicBlock topicBlock = totalData.next();
					mShowData.add(index, topicBlock);
					totalData.remove();
					index++;
				}
			}else{
				while (totalData.hasNext()) {
					TopicBlock topicBlock = totalData.next();
					mShowData.add(topicBlock);
					totalData.remove();
				}
			}
			// After the first loops, datas holds only the unshown blocks. mLoadMoreList was
			// cleared above, so the same iterator moves the rest into it. Example: 45 blocks give
			// 20 shown and 25 queued.
			if(datas.size()>0){
				if (mLoadMoreList.size() <= 0) {				
					while (totalData.hasNext()) {
						mLoadMoreList.add(totalData.next());
						totalData.remove();
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onRefresh(XListView view) {
		AppUtil.startTask(new HttpTask(), "refresh");
	}

	@Override
	public void onLoadMore(XListView view) {
		// Starts no network call; the task only returns the local code-1 result that triggers
		// addDataLogic.
		AppUtil.startTask(new HttpTask(), "loadmore");
	}

	public void fail(Result<TopicInfo> result) {

	}
}
