/*
 * Lists community messages in an XListView, with newer items loaded at the top and older ones at
 * the bottom. onCreateView starts MyHttpTask, which asks for items newer than nt; a pull refresh
 * or the retry view starts it again. Scrolling to the end while idle runs loadMore on a plain
 * thread, which asks for items older than ot and reports back through mHandler to handleMessage,
 * which updates the footer, appends items or marks the list finished. enableLoad, isFinish and
 * isPullRefrsh decide when a bottom load may start.
 */
package viva.reader.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.MessageCommunityAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.MessageListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MessageCommunityFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener,Handler.Callback{	
	private XListView listView;
	public MessageCommunityAdapter adapter;
	private Context mAppContext;
	private CircularProgress mProgressBar;
	private LinearLayout mDefaultView;
	private View mFootView;
	private TextView mCommentLoad;
	private Handler mHandler;
	private View mProgressView;
	private RelativeLayout failed_layout;
	private TextView netReflushText;
	private ImageView netConnectionFailedImg;
	MessagesActivity messagesActivity;
	/**
	 * Updated by onScroll; when it equals totcl the last row is on screen, which
	 * onScrollStateChanged needs before starting loadMore.
	 */
	private int lastVisibleIndex;   
	private int totcl;
	private boolean isPullRefrsh = false;  
	/**
	 * Set by message 4 when no older items are left; nothing here clears it, so bottom loads stop
	 * for good once it is true.
	 */
	private boolean isFinish = false;
	/**
	 * False while a loadMore request is in flight; handleMessage sets it back to true for any
	 * message.
	 */
	private boolean enableLoad = true;
	/**
	 * Time of the last refresh that went through; it starts at 0, so the first pull refresh is
	 * never throttled.
	 */
	private long loadTime = 0;
	List<MessageBean> messageLists = new ArrayList<MessageBean>();
	/**
	 * ot and nt hold the oldest and newest timestamps of the items shown.
	 */
	private long ot=0;//initial value
	private long nt=0;//initial value
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messagecommunity, container,false);
		listView=(XListView) view.findViewById(R.id.messagecommunity_listview);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		mDefaultView = (LinearLayout) view.findViewById(R.id.activity_messagecommunity_null_view);
		failed_layout=(RelativeLayout) view.findViewById(R.id.activity_messagecommunity_failed);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setEnableLoadMore(false);

		listView.setShowFooter(false);
        mHandler = new Handler(this);
		// Uses mAppContext, which onAttach sets before onCreateView runs.
		mFootView = LayoutInflater.from(mAppContext).inflate(R.layout.comment_loading, null,false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar=(CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
		AppUtil.startTask(new MyHttpTask(false));
		adapter=new MessageCommunityAdapter(this, getActivity(), messageLists);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity;
		// The host must be a MessagesActivity, since onPostExecute calls setMsgNum on it.
		messagesActivity=(MessagesActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh(XListView view) {
		isPullRefrsh = true;
		long loadCurrentTime = System.currentTimeMillis();
		// Refreshes within 60 s of the last one that ran are ignored, e.g. a pull 30 s later only
		// stops the spinners, while one 61 s later reloads.
		if(loadCurrentTime - loadTime < 60 * 1000) {
			listView.stopLoadMore();
			listView.stopRefresh();
			return; 
		}
		loadTime = loadCurrentTime;
		// onPostExecute adds the footer again when more pages may exist, so removing it here keeps
		// a second copy from being added.
		if(mFootView != null)
			listView.removeFooterView(mFootView);
		if(TabHome.tabHomeInstance != null){
			TabHome.tabHomeInstance.resetHeart();
		}
		// true skips startLoading in onPreExecute and makes onPostExecute keep the current
		// isFinish.
		AppUtil.startTask(new MyHttpTask(true));
	}

	@Override
	public void onLoadMore(XListView view) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads older items only when scrolling has stopped at the last row, the end has not been
		// reached, this scroll did not follow a pull refresh and no load is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl&& !isFinish &&!isPullRefrsh && enableLoad) {
			listView.stopRefresh();
			listView.stopLoadMore();
			if(NetworkUtil.isNetConnected(mAppContext)){	
				mCommentLoad.setText(R.string.dataloading);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				loadMore();
			}else{
				// Offline, the footer is reset and a toast shown after 100 ms; enableLoad is
				// untouched, so the next idle scroll at the end tries again.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						
						ToastUtils.instance().showTextToast(R.string.network_disable);
					}
				}, 100);
			}
		}
		// Cleared on every scroll state change, so the pull-refresh flag blocks only the first
		// change after onRefresh.
		isPullRefrsh = false;
	}
	private void loadMore() {
		// Blocks further bottom loads until handleMessage runs for this request.
		enableLoad = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// type 2: community messages
				Result<MessageListModel> result = new HttpHelper().getMessageList(2, ot, 0);
				// ot as the older bound and 0 on the newer side ask for the page just below the
				// oldest item shown. Code 0 with items sends message 1, with an empty list sends
				// 4, and with no data sends 2; a null result or another code sends 3.
				if(result != null && result.getData() != null && result.getCode() == 0){
					if(result.getData().getMessageList() != null && result.getData().getMessageList().size() > 0){
					// ot moves to this page's oldest timestamp so the next loadMore continues
					// below it.
					ot = result.getData().getOldTimestamp();
					Message message = new Message();
					Bundle data = new Bundle();
					// The list is wrapped as the single element of a parcelable list so it fits in
					// the Bundle; handleMessage unwraps element 0.
					ArrayList messageLists = new ArrayList();
					messageLists.add(result.getData().getMessageList());
					data.putParcelableArrayList("list", messageLists);
					message.setData(data);
					message.what = 1;
					mHandler.sendMessage(message);
					}else if(result.getData().getMessageList() != null && result.getData().getMessageList().size() <=0){
						Message message = new Message();
						message.what=4;
						mHandler.sendMessage(message);
					}
				}else if(result != null && result.getCode() == 0){
					Message message = new Message();
					message.what=2;
					mHandler.sendMessage(message);
				}
				else {
					Message message = new Message();
					message.what=3;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		totcl = totalItemCount;
		// e.g. first item 10 with 5 visible out of 15 gives 15, equal to totcl, meaning the end is
		// on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	class MyHttpTask extends AsyncTask<String, Void, Result<MessageListModel>>{
		boolean isPullLoading;
		public MyHttpTask(boolean isPullLoading){
			this.isPullLoading = isPullLoading;
		}
		
		protected void onPreExecute() {
			if(listView != null && !isPullLoading) {
				listView.startLoading();
			}
		};
		@Override
		protected Result<MessageListModel> doInBackground(String... params) {
			// 0 for the older bound and nt for the newer ask for items newer than the newest
			// shown; nt is 0 on the first load.
			return  new HttpHelper().getMessageList(2, 0, nt);
		}
		@Override
		protected void onPostExecute(Result<MessageListModel> result) {
			if(mAppContext == null) return;
			if(result !=null && result.getData() !=null && result.getCode() == 0){
				listView.stopRefresh();
				listView.stopLoadMore();			
				// ot is taken only while nothing is shown yet, so later refreshes don't move the
				// bottom bound.
				if(messageLists.isEmpty())
					ot = result.getData().getOldTimestamp();
				// An empty reply leaves nt unchanged, so the next refresh asks from the same
				// point.
				if(!result.getData().getMessageList().isEmpty())
					nt = result.getData().getNewTimestamp();
				// The unread count from the reply is stored before the host's setMsgNum runs.
				VivaApplication.config.setCommunityMsgCount(result.getData().getUnreadCount());
				messagesActivity.setMsgNum();
				if(result.getData().getMessageList().size()<=0){
					mProgressView.setVisibility(View.GONE);
					mDefaultView.setVisibility(View.VISIBLE);
				}else{
					mDefaultView.setVisibility(View.GONE);
					mProgressView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				// A successful reply holds only items newer than those shown, so it goes at the top.
				messageLists.addAll(0, result.getData().getMessageList());
				adapter.notifyDataSetChanged();
				isPullRefrsh = false;		
				// On the first load, a reply with fewer than 20 items is taken as the last page: message 4 sets
				// isFinish and removes the footer. A pull refresh keeps the current isFinish.
				if(isPullLoading ? isFinish : result.getData().getMessageList().size()<20){
					Message mess = new Message();
					mess.what = 4;
					mHandler.sendMessage(mess);
				}else{
					listView.addFooterView(mFootView);
					mProgressBar.stopSpinning();
					mProgressBar.setVisibility(View.GONE);
					}
				}
			}else{
            	// A null result, missing data or a non-zero code hides everything but the failure
            	// view, whose click retries through onClick.
            	mDefaultView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				if(failed_layout != null)
					failed_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.discover_net_error_image:
		    case R.id.discover_net_error_flush_text:
		    	if(NetworkUtil.isNetConnected(getActivity())){
		    		failed_layout.setVisibility(View.GONE);
					mProgressView.setVisibility(View.VISIBLE);
					// Retries as a pull load, so the progress view shown above stands in for
					// startLoading and isFinish is kept.
					AppUtil.startTask(new MyHttpTask(true));
		    	}else{
		    		ToastUtils.instance().showTextToast(R.string.network_not_available);
		    	}
				break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    public boolean handleMessage(Message msg) {
		// Runs on the main thread through mHandler: 1 appends older items at the bottom, 2 and 3
		// reset the footer (3 also warns about the network), and 4 marks the end and drops the
		// footer.
		switch (msg.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);

			ToastUtils.instance().showTextToast(R.string.magnotexsit);
			break;
		case 1:
			List<MessageBean> list = (List<MessageBean>) msg.getData().getParcelableArrayList("list").get(0);
			messageLists.addAll(list);
			adapter.notifyDataSetChanged();
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 2:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.network_disable);
			break;
		case 4:
			isFinish = true;
			listView.removeFooterView(mFootView);
			break;
		default:
			break;
		}
		// Reached for every message, including 4 from onPostExecute, which lets bottom loads start
		// again.
		enableLoad = true;
		return false;
	}
}
