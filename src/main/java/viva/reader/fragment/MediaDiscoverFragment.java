/*
 * Shows a two-pane picker: a category list on one side and the subscription items of the selected
 * category on the other. getMediaCategory requests the categories from an endpoint chosen by
 * mManageDataType, then on the main thread selects the first one and calls getEntryList, whose
 * RetrieveTask fetches that category's items and hands them to onSucceed. onSucceed caches each
 * non-empty result by category id in totalDownloadEntries, refills mAllItem and calls
 * syncItemState to mark items found in the host activity's list. Category clicks reuse the cache
 * or fetch again, and a login-change broadcast drops all state and starts over. The selected index
 * lives in the static curItemPos, so it is shared by every instance until onDestroy, resetItem or
 * a reload resets it to -1.
 */
package viva.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.adapter.MediaDiscoverAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.bean.SelfMediaCategoryEntry;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.JsonDataParser;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;

public class MediaDiscoverFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener{

	/**
	 * Subscriptions taken from the OrderInfo argument; onSucceed passes them to syncItemState when
	 * the host is a CategoryActivity.
	 */
	private ArrayList<Subscription> mList;
	private View mView;
	private int mStartPos;
	/**
	 * One past the index of the last visible row, because onScroll stores first + visibleCount.
	 */
	private int mLastVisibleItem;
	private final int ITEM_STEP_COUNT=20;
	/**
	 * Total item count from the last successful response; static, so every instance shares it, and
	 * onScrollStateChanged compares mAllItem's size against it.
	 */
	private static int mAllNum;
	private MediaDiscoverAdapter mAdapter;
	private ListView mListView;
	/**
	 * Rows shown by mAdapter; it is never reassigned, and every change is a clear/addAll followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<Subscription> mAllItem = new ArrayList<Subscription>();
	/**
	 * Set when a scroll reaches the end; while true, onSucceed appends results instead of
	 * replacing them. onPostExecute and the category callback reset it to false.
	 */
	private boolean isLoading = false;
	private CircularProgress mProgressBar;
	private TextView mDataLoad;

	/**
	 * Index of the highlighted category row, which CategoryAdapter.getView compares against each
	 * position.
	 */
	private int mCurItem;
	private ListView mCategoryListView;
	private ArrayList<SelfMediaCategoryEntry> categoryList = new ArrayList<SelfMediaCategoryEntry>();
	private CategoryAdapter mCategoryAdapter;

	MediaDiscoverModel mMediaDiscoverModel;

	private RelativeLayout mProgressLoading;
	public static final String SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
	public static final String SYNC_BOOK_STATE_KEY = "sync_book_state_key";
	public static final String ORDERINFO = "orderinfo";
	private DataReloadAfterLogin dataReloadReceiver;
	private SelfMediaCategoryEntry curEntry;
	/**
	 * Selected category index kept across instances; -1 means none, and onCreateView restores the
	 * selection from it.
	 */
	private static int curItemPos = -1;
	/**
	 * Most recent item request, kept so canleTask can stop it before another category loads.
	 */
	private RetrieveTask task;
	private boolean isFistLoading = true;
	private RelativeLayout rlSearchContainer;
	private ImageView searchMedia;
	private TextView searchText;
	/**
	 * 101 and 102 each pick their own endpoints, parser and subscription type; any other value,
	 * including the 0 a missing key yields, uses the self-media variants.
	 */
	private int mManageDataType;
	public MediaDiscoverFragment(){
	}

	/**
	 * Item lists keyed by category id, filled in onSucceed. Only non-empty results are stored, so
	 * clicking an empty category requests it again every time.
	 */
	private HashMap<Integer, ArrayList<Subscription>>  totalDownloadEntries = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Packs the order info and management type into the arguments that onCreateView reads back.
	 */
	public static MediaDiscoverFragment newInstance(OrderInfo info,int managetypekey) {
		MediaDiscoverFragment df =  new MediaDiscoverFragment();
		Bundle args = new Bundle();
		args.putSerializable(ORDERINFO, info);
		args.putInt("managetypekey",managetypekey);
		df.setArguments(args);
		return df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.fragment_wemedia_discover, null);
		Bundle data = this.getArguments();
		//获取managetypekey 用来判断是自媒体，还是，订阅源设置，还是头条设置
		if(data!=null){
			OrderInfo info = (OrderInfo)data.getSerializable(ORDERINFO);
			if(info!=null){
				mList = info.getmList();
			}
			mManageDataType = data.getInt("managetypekey");
		}
		
		// Footer with a spinner and text; it stays hidden until a RetrieveTask is constructed.
		mView = rl.findViewById(R.id.comment_footer_content);
		mView.setVisibility(View.GONE);
		mDataLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
		mDataLoad.setText(R.string.dataloading);
		mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
		mListView = (ListView) rl.findViewById(R.id.media_dis_list_fg);
		if (VivaApplication.config.isNightMode()){
			mListView.setBackgroundColor(Color.parseColor("#383838"));
		}else{
			mListView.setBackgroundColor(Color.parseColor("#f5f5f5"));	
		}	
		mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

		mCategoryListView = (ListView) rl.findViewById(R.id.media_dis_category_fg);
		mCategoryAdapter = new CategoryAdapter();
		mCategoryListView.setAdapter(mCategoryAdapter);
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// mCurItem is updated before the refresh so the tapped row redraws highlighted;
				// curItemPos records the same choice for later instances.
				mCurItem = pos;
				mCategoryAdapter.notifyDataSetChanged();
				curItemPos = pos;
				curEntry = categoryList.get(pos);
				// A cancelled AsyncTask does not run onPostExecute, so the previous category's
				// late result cannot overwrite the new one.
				canleTask();
				// Cache miss: empty the list, show the footer and fetch. Cache hit: show the
				// stored list without a request.
				if (totalDownloadEntries.get(curEntry.getId()) == null) {
					mView.setVisibility(View.VISIBLE);
					mAllItem.clear();
					mAdapter.notifyDataSetChanged();
					getEntryList(curEntry.getId(),false);
				} else {
					mView.setVisibility(View.GONE);
					mAllItem.clear();
					mAllItem.addAll(totalDownloadEntries.get(curEntry.getId()));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		searchMedia = (ImageView)rl.findViewById(R.id.media_search_icon_iv);
		searchText = (TextView)rl.findViewById(R.id.media_search_text);
		mProgressLoading = (RelativeLayout)rl.findViewById(R.id.progress_container);
		mProgressLoading.setVisibility(View.GONE);
		mLoadFail = (RelativeLayout)rl.findViewById(R.id.failed_load_refresh_rl);
		mLoadFail.setVisibility(View.GONE);
		mReload = (TextView)rl.findViewById(R.id.discover_net_error_flush_text);
		mReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetConnected(getActivity())){
					// The toast is posted 100 ms later, and the getActivity check skips it if the
					// fragment has been detached by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(getActivity()==null){
								return;
							}
							ToastUtils.instance().showTextToast(R.string.network_not_available);
						}
					}, 100);
					return;
				}
				// The retry discards every cached list and the selection, so categories and items
				// are fetched from scratch.
				totalDownloadEntries.clear();
				curItemPos = -1;
				categoryList.clear();
				if(getActivity() instanceof SelfMediaActivity){
					mProgressLoading.setVisibility(View.VISIBLE);
				}
				mLoadFail.setVisibility(View.GONE);
				getMediaCategory();
			}
		});
		//更新头条，订阅源管理时的处理
		if ((getActivity() instanceof CategoryActivity || getActivity() instanceof SelfMediaActivity)&&categoryList.size()<=0) {
				getMediaCategory();
		} else {
			// categoryList is an instance field, so when this fragment only recreates its view,
			// the earlier categories, selection and cached items come back without a request.
			if(categoryList.size()>0){
				if(curItemPos != -1){
					mCurItem = curItemPos;
					curEntry = categoryList.get(curItemPos);
					if(totalDownloadEntries.get(curEntry.getId())!=null){
						mAllItem.clear();
						mAllItem.addAll(totalDownloadEntries.get(curEntry.getId()));
					}
				}else{
					mCurItem = 0;
				}
				if(getActivity() instanceof CategoryActivity){
					mProgressLoading.setVisibility(View.GONE);					
				}
			}else{
				getMediaCategory();
			}
		}
		// Registered here, replacing any receiver from an earlier view, and unregistered in
		// onDestroy; a login change reloads categories and items.
		if (dataReloadReceiver != null) {
			getActivity().unregisterReceiver(dataReloadReceiver);
		}
		IntentFilter intentFilter = new IntentFilter("viva.reader.login_changed_action_final");
		dataReloadReceiver = new DataReloadAfterLogin();
		getActivity().registerReceiver(dataReloadReceiver, intentFilter);
		rlSearchContainer = (RelativeLayout)rl.findViewById(R.id.media_search_tv);
		rlSearchContainer.setOnClickListener(this);
		if (VivaApplication.config.isNightMode()) {
			rl.setBackgroundColor(Color.parseColor("#323232"));
			mCategoryListView.setBackgroundColor(Color.parseColor("#323232"));
			rlSearchContainer.setBackgroundResource(R.drawable.book_search_frame_night);
			searchMedia.setImageResource(R.drawable.book_search_night);
			searchText.setTextColor(Color.parseColor("#4d4d4d"));
		}
		return rl;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView. Clearing the static curItemPos makes the
		// next instance start at the first category.
		getActivity().unregisterReceiver(dataReloadReceiver);
		totalDownloadEntries.clear();
		curItemPos = -1;
		categoryList.clear();
		super.onDestroy();
	}

	/**
	 * View holder stored in each category row's tag so a recycled row skips the findViewById
	 * calls.
	 */
	public class CategoryHolder {
		public TextView mName;
		public TextView mRedFlag;
	}

	public class CategoryAdapter extends BaseAdapter {

		public int getCount() {
			return categoryList.size();
		}

		public Object getItem(int pos) {
			return categoryList.get(pos);
		}

		public long getItemId(int pos) {
			// Row ids are simply the positions.
			return pos;
		}

		/**
		 * Recycles convertView. Colors and flag visibility are set in both branches because a
		 * recycled row may still carry the other state.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			CategoryHolder mHolder;
			View view = convertView;

			if (view == null) {
				mHolder = new CategoryHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_media_discover_category_item, null);
				mHolder.mName = (TextView) view.findViewById(R.id.category_text_tv);
				mHolder.mRedFlag = (TextView) view.findViewById(R.id.item_focuce_flag);
				view.setTag(mHolder);
			} else {
				mHolder = (CategoryHolder) view.getTag();
			}
			if (mCurItem == pos) {
				mHolder.mRedFlag.setVisibility(View.VISIBLE);
				if (VivaApplication.config.isNightMode()) {
					view.setBackgroundColor(Color.parseColor("#383838"));
				}else{
					view.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}

				mHolder.mName.setTextColor(Color.parseColor("#f03737"));
			} else {
				if (VivaApplication.config.isNightMode()) {
					view.setBackgroundColor(Color.parseColor("#262626"));
					mHolder.mName.setTextColor(Color.parseColor("#dddddd"));
				} else {
					view.setBackgroundColor(Color.parseColor("#eaeaea"));
					mHolder.mName.setTextColor(Color.parseColor("#444444"));
				}
				mHolder.mRedFlag.setVisibility(View.INVISIBLE);
			}
			SelfMediaCategoryEntry categorytest = categoryList.get(pos);
			mHolder.mName.setText(categorytest.getName());
			return view;
		}
	}

	public class RetrieveTask extends
			AsyncTask<Integer, Void, Result<MediaDiscoverModel>> {

		/**
		 * Only decides whether the constructor resets the footer text to the loading message.
		 */
		private boolean isDataEmpty;

		/**
		 * The constructor changes views directly, so it must run on the main thread; getEntryList
		 * is called from a click handler or a main-looper Runnable.
		 */
		public RetrieveTask(boolean isDataEmpty){
			this.isDataEmpty = isDataEmpty;
			mView.setVisibility(View.VISIBLE);
			if (isDataEmpty) {
				 mDataLoad.setText(R.string.dataloading);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<MediaDiscoverModel> doInBackground(Integer... params) {
			int count = params[0];

			int categoryId = params[1];
			// Same three-way choice as getMediaCategory; the 102 request takes no extra string
			// arguments.
			if(mManageDataType == 101){
				return new HttpHelper().getZiXunCategoryEntryList(count, categoryId, "0",
						"0");
			}else if(mManageDataType == 102){
				return new HttpHelper().getMagCategoryEntryList(count, categoryId);
			}else{
				return new HttpHelper().getMdiaCategoryEntryList(count, categoryId, "0",
						"0");
			}
			
		}

		/**
		 * Runs on the main thread. A null result or a non-zero code only hides the footer and does
		 * not show the error panel. isLoading is cleared after onSucceed, so onSucceed still sees
		 * whether this was an append.
		 */
		protected void onPostExecute(Result<MediaDiscoverModel> result) {

			mView.setVisibility(View.GONE);
			if (result != null && result.getCode() == 0) {
				onSucceed(result);
			}
			isLoading = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// Once every item the server reported is in the list, a scroll only refreshes the rows.
		if (mAllItem.size() >= mAllNum) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLastVisibleItem >= mAdapter.getCount() - 1 && !isLoading) {
			isLoading = true;
			if(!NetworkUtil.isNetConnected(getActivity())){
				isLoading = false;
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mDataLoad.setVisibility(View.VISIBLE);
				mDataLoad.setText(R.string.dataloading);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mDataLoad.setText(R.string.loadmoretext_comment);
						if(getActivity()==null){
							return;
						}
						ToastUtils.instance().showTextToast(R.string.network_disable);
					}
				}, 100);
				return;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visibleCount,
			int total) {
		// Example: first 10 and visibleCount 8 give 18. With 19 rows, getCount() - 1 is 18, so the
		// end-of-list check passes.
		mLastVisibleItem = first + visibleCount;

	}

	private RelativeLayout mLoadFail;
	private TextView mReload;
	/**
	 * Assumes result.getData() is non-null; the result's own sortId, not curEntry, decides which
	 * cache slot it fills.
	 */
	private void onSucceed(Result<MediaDiscoverModel> result) {
		mMediaDiscoverModel = result.getData();
		if(mMediaDiscoverModel.getModel().size()>0){
			totalDownloadEntries.put(mMediaDiscoverModel.sortId, mMediaDiscoverModel.getModel());
		}
		mAllNum = mMediaDiscoverModel.mAllNum;
		if(!mListView.isShown()){
			mListView.setVisibility(View.VISIBLE);
		}

		// An empty page stops the footer and leaves the current rows as they are.
		if (mMediaDiscoverModel.getModel().size() <= 0) {
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mDataLoad.setVisibility(View.GONE);
			if (mAllItem.size() > 0) {
				mAdapter.notifyDataSetChanged();
				return;
			}
			mAdapter.notifyDataSetChanged();
			return;
		}

		// Append for a scroll-triggered load; otherwise replace the whole list with the first
		// page.
		if (isLoading) {
			mAllItem.addAll(mMediaDiscoverModel.getModel());
		} else {
			mAllItem.clear();
			mAllItem.addAll(mMediaDiscoverModel.getModel());
		}
		// Which list marks subscriptions depends on the host: the argument's list for
		// CategoryActivity, the activity's mTagModeList otherwise.
		if(getActivity() !=null && getActivity() instanceof CategoryActivity){
			syncItemState(mList);
		}else if(getActivity() !=null && getActivity() instanceof SelfMediaActivity||
				getActivity() instanceof InterestActivity){
			syncItemState(((SelfMediaActivity)getActivity()).mTagModeList);
		}
		mAdapter.notifyDataSetChanged();
		mLoadFail.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the retry panel, whose click handler clears state and calls getMediaCategory again.
	 */
	private void onError() {
		if(getActivity()!=null&&getActivity() instanceof CategoryActivity){
			((CategoryActivity)getActivity()).goneProgress();
		}
		mProgressLoading.setVisibility(View.GONE);
		mLoadFail.setVisibility(View.VISIBLE);
	}

	/**
	 * Only resets the shared selection index; the lists of live instances are left untouched.
	 */
	public static void clearMediaDisData(){
		resetItem();
	}

	/**
	 * Called on a login change: empties the items, cache, selection and categories, then
	 * refetches, which also reloads the first category's items.
	 */
	public void checkIfLoadData(){
		mAllItem.clear();
		totalDownloadEntries.clear();
		curItemPos = -1;
		categoryList.clear();
		getMediaCategory();
	}
	public synchronized void syncItemState(ArrayList<Subscription> list) {
		if(list == null){
			return;
		}
		// Clears every flag first so an item no longer in the list loses its mark, then marks the
		// items the host's list holds.
		for (Subscription item : mAllItem) {
			item.setIssubscribed(false);
		}
		if(getActivity()!=null){
			// Maps the management type to a subscription type: 101 → 1, 102 → 2, anything else →
			// 10. With 102, only entries of type 2 in the list can mark items.
			int type = mManageDataType==101?1:((mManageDataType==102)?2:10);
			for(int i=0;i<list.size();i++){
				Subscription media = list.get(i);
				if(media.getType()!=type){
					continue;
				}
				for (Subscription item : mAllItem) {
					if (media.getId() == item.getId()) {
						item.setIssubscribed(true);
					}
				}
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_search_tv:
			MediaSearchActivity.invoke(getActivity(),null);
			break;
		}
	}

	/**
	 * The HTTP callback touches views only through a Runnable on the main looper, so it may run
	 * off the main thread.
	 */
	public void getMediaCategory(){
		if(getActivity() != null && getActivity() instanceof SelfMediaActivity){
			mProgressLoading.setVisibility(View.VISIBLE);
		}
		StringBuilder sb = new StringBuilder();
		if(mManageDataType == 101){
			sb.append(HttpHelper.URL_ZIXUN_CATEGORY);
			sb.append(HttpReq.buildPublicParams(getActivity(), null,false));
		}else if(mManageDataType == 102){
			sb.append(HttpHelper.URL_HEAD_MAG);
			sb.append(HttpReq.addTaskParams(getActivity(), -1, -1));
		}else{
			sb.append(HttpHelper.URL_SELFMEDIA_CATEGORY);
			sb.append(HttpReq.buildPublicParams(getActivity(), null,false));
		}
		String url = sb.toString();
		Log.d("info", "getCategory---url"+url);
		VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);
		req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					// Decodes with the platform default charset.
					String str = new String(response.getBytes());
					if (!TextUtils.isEmpty(str)) {
						final ArrayList<SelfMediaCategoryEntry> list = new ArrayList<SelfMediaCategoryEntry>();
						if(mManageDataType == 102){
							JsonDataParser.parseMagCategoryEntry(str, list);
						}else{
							JsonDataParser.parseSelfmediaCategoryEntry(str, list);
						}
						// A response that parses to no categories is handled like an HTTP error.
						if (list.size() < 1) {
							failToGetCategory();
						} else {
							categoryList.clear();
							categoryList.addAll(list);
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable() {
								public void run() {
									if(getActivity() != null && getActivity() instanceof CategoryActivity){
										((CategoryActivity)getActivity()).goneProgress();
									}else if(getActivity() != null && getActivity() instanceof SelfMediaActivity||
											getActivity() instanceof InterestActivity){
										mProgressLoading.setVisibility(View.GONE);
									}
									// Jumps back to the top and, further down, always loads the
									// first category, whatever was selected before.
									mCategoryListView.setSelection(0);
									mCategoryAdapter.notifyDataSetChanged();
									if(categoryList.size()>0){
										curEntry = categoryList.get(0);
										curItemPos = 0;
										getEntryList(curEntry.getId(),false);
									}else{
										mProgressBar.stopSpinning();
										mProgressBar.setVisibility(View.GONE);
										mDataLoad.setVisibility(View.GONE);
										onError();
									}
								}
							});
						}
					} else {
						failToGetCategory();
					}
				} else {

					failToGetCategory();
				}
				// Cleared on every outcome so a later scroll can start a load again.
				isLoading = false;
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), req);
	}
	/**
	 * Resets the list background for the current day or night mode, then starts a new
	 * RetrieveTask; the old task is only stopped if the caller ran canleTask first.
	 */
	public void getEntryList(int categoryId,boolean isDataEmpty) {
		if (VivaApplication.config.isNightMode()) {
			mListView.setBackgroundColor(Color.parseColor("#383838"));
		} else {
			mListView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		task = new RetrieveTask(isDataEmpty);
		// Argument order matters: doInBackground reads params[0] as the list kind (4 here) and
		// params[1] as the category id.
		task.execute(4,categoryId);
	}

	/**
	 * The task reference is nulled after cancelling, so a second call does nothing.
	 */
	public void canleTask(){
		if(task != null && !task.isCancelled()){
			task.cancel(true);
			task = null;
		}
	}

	public static void resetItem(){
		curItemPos = -1;
	}

	/**
	 * Posted to the main looper because it is called from the HTTP callback; it stops the footer
	 * and shows the retry panel through onError.
	 */
	private void failToGetCategory(){
		Handler h = new Handler(
				Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mDataLoad.setVisibility(View.GONE);
				onError();
			}
		});
	}

	/**
	 * Redraws the item rows; it does nothing before onCreateView has created the adapter.
	 */
	public void notifyData(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Registered in onCreateView for the login-changed action; every broadcast rebuilds all data
	 * through checkIfLoadData.
	 */
	public class DataReloadAfterLogin extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkIfLoadData();
		}
	}
}
