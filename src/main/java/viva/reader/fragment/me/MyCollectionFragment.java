/*
 * Shows the user's collected topics in a pull-to-refresh XListView. Once the activity exists, an
 * HttpTask uploads locally queued collections through submitCollect and then fetches the first
 * page. On success, mTotalList is replaced and the adapter is rebuilt by initListViewTwo.
 * Load-more fetches later pages on a plain thread, drops blocks already seen by first-item URL,
 * and posts back to mHandler, which appends the blocks and sets the footer state. Collect flags
 * come from local DAOs, and onDestroy can copy the list into VivaApplication.listATopic, which
 * onCreateView reads to show data before the network answers.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.CollectDAO;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CollectionUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MyCollectionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,TopicInfoListAdapter.OnCollectStateChangeLitener,
		XListView.IXListViewListener,XListView.OnXScrollListener{

	private TopicInfoListAdapter topicInfoListAdapter;
	
	private XListView   listView;
	private TextView    collect;
	
	/**
	 * These are static, so the page offset is shared across instances; onRefresh and onDestroy
	 * reset startCount to 0, and each load-more adds endCount, giving offsets 0, 20, 40 and so on.
	 */
	public static int startCount = 0;
	public static int endCount = 20;
	
	/**
	 * Only this first task is cancelled in onDestroy.
	 */
	private HttpTask task;
	
	/**
	 * Holds the first-item URL of each block appended by load-more, so later pages can skip
	 * duplicates; onRefresh clears it.
	 */
	private List<String> url = new ArrayList<String>();
	
	/**
	 * Set only in onCreateView when a connection exists. It decides which load-more branch runs
	 * offline and whether onDestroy writes the list back to the application cache.
	 */
	private boolean isNetWork=false;
	
	private ArrayList<TopicBlock> mTotalList = new ArrayList<TopicBlock>();
	
	/**
	 * mTotalListTwo缓存数据 
	 * */
	private ArrayList<TopicBlock> mTotalListTwo = new ArrayList<TopicBlock>();
	
	/**
	 * Bounds of the slice of mTotalList shown by initListView; the offline load-more branch
	 * advances end.
	 */
	private int start = 0;
	private int end = 20;
	
	private boolean isPause = true;

	/**
	 * Size of the last fetched page, counted before duplicates are dropped; 0 or anything under 8
	 * turns load-more off.
	 */
	private  int length=mLoadMoreCount;
	
	private static final int mShowDataCount = 20;
	private static final int ZERO = 0;
	private static final int ONE = 1;
	private static final int mLoadMoreCount=20;//每加载更多的数据量
	
	
	/**
	 * With the no-argument constructor, the handler runs on the looper of the thread that builds
	 * the fragment. ZERO refreshes the list and sets the footer from length, while ONE only
	 * refreshes.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZERO: {

				// Without an adapter, only load-more is re-enabled.
				if(topicInfoListAdapter==null){
					listView.setEnableLoadMore(true);
					return;
				}
				topicInfoListAdapter.notifyDataSetChanged();
				// A page of 5 blocks gives length 5, which is under 8, so load-more is disabled
				// and the all-shown toast appears; a page of 20 keeps it enabled. At 0 the toast
				// shows only if something is already listed.
				if (length == 0) {
					if(mTotalList.size()>0){
						ToastUtils.instance().showTextToast(
								"已显示全部收藏");
					}
					listView.setEnableLoadMore(false);
					listView.setPullLoadEnable(false);
				} else if (length != 0&&length<8) {
					listView.setEnableLoadMore(false);
					listView.setPullLoadEnable(false);
					ToastUtils.instance().showTextToast(
							"已显示全部收藏");
				} else {
					listView.setEnableLoadMore(true);
					listView.setPullLoadEnable(true);
				}
				break;
			}
			case ONE:{
				topicInfoListAdapter.notifyDataSetChanged();
				break;
			}


			default:
				break;
			}
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header and title button belong to the host activity, so they are shown here and
		// hidden again in onDestroyView.
		getActivity().findViewById(R.id.me_header).setVisibility(
				View.VISIBLE);
		Button  title=(Button)getActivity().findViewById(R.id.me_title);
		title.setBackgroundResource(R.drawable.my_activity_left_btn);
		title.setClickable(true);
		title.setText(R.string.me_favorite);
		title.setVisibility(View.VISIBLE);
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_my_collection, null);
		collect=(TextView)view.findViewById(R.id.me_collect_nomessage);
		listView=(XListView)view.findViewById(R.id.listview);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(true);
		((TextView)listView.mFooterView.findViewById(R.id.xlistview_footer_text)).setText(R.string.xlistview_footer_hint_normal);
		
		// Offline, the cached list is still shown; only the toast differs.
		if(NetworkUtil.isNetConnected(getActivity()))isNetWork=true;
		else ToastUtils.instance().showTextToast(R.string.network_not_available);
		// Copying keeps later edits to mTotalList off the shared list; if listATopic is null, the
		// field's empty list stays.
		if(VivaApplication.listATopic!=null){
    		if(!VivaApplication.listATopic.isEmpty()){
    			mTotalList=new ArrayList<TopicBlock>(VivaApplication.listATopic);
    		}
    		else{
    			mTotalList=new ArrayList<TopicBlock>();
    		}
    	}
		
		initListView();
		
		return view;
	}
	
	private void initListView(){
		start = 0;
		// At most 20 blocks are shown at first: 35 cached blocks give end=20 with load-more on,
		// and 12 give end=12 with it off. The adapter gets a subList view of mTotalList.
		end = Math.min(mShowDataCount, mTotalList.size());
		topicInfoListAdapter = new TopicInfoListAdapter(getActivity(),
				mTotalList.subList(start, end), "", MyCollectionFragment.this);
		listView.setAdapter(topicInfoListAdapter);
		if(mTotalList.size()>0){
			if(mTotalList.size()<mShowDataCount){
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);			
			}else{
				listView.setEnableLoadMore(true);
				listView.setPullLoadEnable(true);				
			}
		}else{
			listView.setEnableLoadMore(false);
			listView.setPullLoadEnable(false);				
		}
		listView.mFooterView.invalidate();
	}
	
	
	private void initListViewTwo(){
		// A length of 19 or more counts as a full page: the adapter covers the whole list, and the
		// view scrolls to the start of the last 20 when there are more than 20.
		if(length>=mLoadMoreCount-1){
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(),
					mTotalList, "", MyCollectionFragment.this);
			listView.setAdapter(topicInfoListAdapter);
			if(mTotalList.size()>mLoadMoreCount)listView.setSelection(mTotalList.size()-mLoadMoreCount);
			listView.setEnableLoadMore(true);
			listView.setPullLoadEnable(true);		
			listView.mFooterView.invalidate();
		}else{
			topicInfoListAdapter = new TopicInfoListAdapter(getActivity(),
					mTotalList, "", MyCollectionFragment.this);
			listView.setAdapter(topicInfoListAdapter);			
			// Scrolls to the first block of the latest page; for example, 30 blocks with length 10
			// selects position 20.
			listView.setSelection(mTotalList.size()-length);			
			if (length == 0) {
				if(mTotalList.size()>0){
				ToastUtils.instance().showTextToast(
						"已显示全部收藏");
				}
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
			} else if (length != 0&&length<8) {
				listView.setEnableLoadMore(false);
				listView.setPullLoadEnable(false);
				ToastUtils.instance().showTextToast(
						"已显示全部收藏");
			} else {
				listView.setEnableLoadMore(true);
				listView.setPullLoadEnable(true);
			}
			listView.mFooterView.invalidate();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		task=new HttpTask();
		AppUtil.startTask(task);
	}
	
	public void success(Result<TopicInfo> result){
		listView.stopRefresh();
		// The server page replaces mTotalList, while mTotalListTwo keeps adding to what it already
		// has.
		mTotalList=result.getData().getTopicBlockList();
		
		mTotalListTwo.addAll(mTotalList);
		// An empty result hides the list and shows the no-collection text.
		if(mTotalList.size()<=0){
			listView.setVisibility(View.GONE);
			collect.setVisibility(View.VISIBLE);
		}
		length = mTotalList.size();
		setTotalListStatus();
		// The adapter needs a Context, so it is rebuilt only while attached.
		if(getActivity()!=null)initListViewTwo();
	}
	
	public void fail(Result<TopicInfo> result){
		listView.stopRefresh();
		if(mTotalList.size()<=0){
			listView.setVisibility(View.GONE);
			collect.setVisibility(View.VISIBLE);
		}
		if(mTotalList.size()>0){
		if(end==mTotalList.size())return;
		}
	}

	@Override
	public void onColectClick(TopicItem item, boolean flag) {
	   // Only flag true is handled. After addCollect, item.isCollect() picks the user update,
	   // toast and pingback for success or failure.
	   CollectDAO collectDAO = DAOFactory.getCollectDAO();
	    if(flag){
	    	collectDAO.addCollect(item.getUrl(), String.valueOf(item.getStypeid()),
							getActivity(), false,item.getId()+"");
	    	
			//失败
			if(!item.isCollect()){
				VivaApplication.getUser(getActivity()).collect(false,getActivity());
				ToastUtils.instance().showTextToast(
						R.string.collectionfail);
				PingBackUtil.JsonToString(new PingBackBean("011190003","","01119",""), getActivity());
			}else {
				VivaApplication.getUser(getActivity()).collect(true,getActivity());
				ToastUtils.instance().showTextToast(
						R.string.collectionsuccess);
				PingBackUtil.JsonToString(new PingBackBean("011190002","","01119",""), getActivity());


			}
		}
	}
	
	class HttpTask extends AsyncTask<String, Void, Result<TopicInfo>> {
		
		public HttpTask() {
			super();
		} 

		@Override
		protected void onPreExecute() {
			if(listView!=null)listView.startLoading();
		}

		@Override
		protected Result<TopicInfo> doInBackground(String... params) {
			// Queued local collections are uploaded before the page is requested, both on this
			// worker thread.
			submitCollect(getActivity());
			HttpHelper httpHelper=new HttpHelper();
			return httpHelper.getMyCollectionTwo(null, false,true, startCount, endCount);
			
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// Any non-zero code is treated as failure.
			if (result.getCode() != 0) {
				MyCollectionFragment.this.fail(result);
			} else {
				MyCollectionFragment.this.success(result);
			}
		}	
	}

	@Override
	public void onRefresh(XListView view) {
		// Refresh restarts paging at offset 0 and forgets the seen URLs.
		startCount=0;
		url.clear();
		AppUtil.startTask(new HttpTask(), "refresh");
	}

	@Override
	public void onLoadMore(XListView view) {
		loadMore();
	}
	
	@Override
	public void onXScrolling(View view) {
		
	}
	
	
	

	@Override
	public void onDestroyView() {
		TabHome.show();
		getActivity().findViewById(R.id.me_header).setVisibility(
					View.GONE);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Resetting the static offset makes the next instance start at the first page.
		startCount=0;
		if(task!=null){
			task.cancel(true);
		}
		// Only when the network was available at creation does the fetched list replace the
		// application cache that onCreateView reads.
		if(isNetWork){
			if(VivaApplication.listATopic!=null){
				VivaApplication.listATopic.clear();
				VivaApplication.listATopic.addAll(mTotalList);
			}
			mTotalList.clear();
			mTotalListTwo.clear();
		}
		// A last upload of queued collections runs through AppUtil's background runner.
		if (NetworkUtil.isNetConnected(getActivity())) {
            AppUtil.startUnImportTask(new Runnable() {
				
				@Override
				public void run() {
					submitCollect(getActivity());					
				}
			});
        }
		super.onDestroy();
		
	}
	
	@Override
	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(
				View.VISIBLE);
		TabHome.hide();
		setTotalListStatus();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		isPause = false;
		super.onPause();
	}
	
	private void setTotalListStatus() {
		// Nothing happens for an empty list or a null result from checkIsCollection. Otherwise an
		// item counts as collected unless its URL is in the un-collect table.
		if (mTotalList == null || mTotalList.isEmpty()
				|| CollectionUtil.checkIsCollection(getActivity(), false) == null)
			return;
		
		for (TopicBlock topicBlock : mTotalList) {
			for (TopicItem topicItem : topicBlock.getTopicItems()) {
				topicItem.setCollect(DAOFactory.getUnCollectDAO().selectUnCollect(
						topicItem.getUrl()) ? false : true);
				topicItem.setShowCollect(true);
			}
		}
		
		if(topicInfoListAdapter!=null)topicInfoListAdapter.notifyDataSetChanged();
	}
	
	 /**
	  * Reads every queued collect URL, sends them in one request, and deletes the local queue only
	  * when the response code is 0, so after a failure they wait for the next call. It is static
	  * so it can run without an instance.
	  */
	 public static void submitCollect(Context context) {
			CollectDAO collectDAO = DAOFactory.getCollectDAO();
			String[] urls = null;
			List<String> list = collectDAO.getCollect(context, null);
			urls = new String[list.size()];
			list.toArray(urls);
			boolean flag = false;
			if (urls.length > 0) {
				HttpHelper httpHelper = new HttpHelper();
				flag = httpHelper.collect(urls).getCode() == 0 ? true : false;
				if (flag) {
					collectDAO.deleteCollect(null, context);
				}
			}
		}

	private void loadMore() {
		if (NetworkUtil.isNetConnected(getActivity())) {
			// Load-more is disabled during the request, and the offset moves on by one page, for
			// example from 20 to 40.
			listView.setEnableLoadMore(false);
			startCount=startCount+endCount;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// This network call runs on the worker thread, not the main thread.
					final ArrayList<TopicBlock> mTotalListTemp = new HttpHelper()
					.getMyCollectionTwo(null, false,true,  startCount, endCount)
					.getData().getTopicBlockList();
					// Measured before duplicates are removed, so the footer reflects the page size
					// the server returned.
					length=mTotalListTemp.size();
					// Drop blocks whose first item url was already loaded
					for (int i = 0; i < mTotalListTemp.size(); i++) {
						if (!url.contains(mTotalListTemp.get(i).getTopicItems()
								.get(0).getUrl())) {
							url.add(mTotalListTemp.get(i).getTopicItems().get(0)
									.getUrl());
						} else {
							// The decrement keeps i on the element that shifted into the removed
							// slot.
							mTotalListTemp.remove(i);
							i--;
						}
					}
					// Collect flags are set on the worker thread before the blocks reach the UI.
					setTotalListStatusTwo(mTotalListTemp);
					// List changes and the adapter append run on the handler's thread; the ZERO
					// message then updates the footer.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mTotalList.addAll(mTotalListTemp);
							mTotalListTwo.addAll(mTotalListTemp);
							topicInfoListAdapter.appendData(mTotalListTemp, false);
							mHandler.sendEmptyMessage(ZERO);
						}
					});
				}
			}).start();
		} else {
			if(isNetWork)ToastUtils.instance()
					.showTextToast("网络连接失败 , 请稍后重试");
			else {
				// Having started offline, this branch pages through the cached mTotalList from end
				// in chunks of up to 20.
				startCount=startCount+endCount;
				if (end >= mTotalList.size()) {
					ToastUtils.instance()
					.showTextToast("网络连接失败 , 请稍后重试");
				}
				// With 45 cached blocks and end=20, this gives length 20 and end 40; the next call
				// gives 5 and end 45.
				int length = Math.min(mShowDataCount,
						mTotalList.size() - end);
				List<TopicBlock> mTotalListTemp = mTotalList.subList(end,
						end + length);
				end = end + length;
				topicInfoListAdapter.appendData(mTotalListTemp, false);
				topicInfoListAdapter.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		 }
    }
	
	private void setTotalListStatusTwo(ArrayList<TopicBlock> mTotalListTemp) {
		if(mTotalListTemp == null || mTotalListTemp.isEmpty())return;
		// Unlike setTotalListStatus, an item counts as collected exactly when its URL is in the
		// list from checkIsCollection.
		List<String> strList = CollectionUtil.checkIsCollection(getActivity(), false);
		if(strList==null)return;
		for (TopicBlock topicBlock : mTotalListTemp) {
			for (TopicItem topicItem : topicBlock.getTopicItems()) {
				topicItem.setCollect(strList.contains(topicItem.getUrl()));
				topicItem.setShowCollect(true);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
