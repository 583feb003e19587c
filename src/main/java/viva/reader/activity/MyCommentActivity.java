package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.MyCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.me.MycommentModel;
import viva.reader.meta.me.MycommentlistModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MyCommentActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener, XListView.OnXScrollListener, View.OnClickListener {

	private Button back;
	private TextView noMessage;
	private List<MycommentModel> list;
	private MyCommentAdapter adapter;
	private XListView commentList;
	private List<MycommentModel> listAll;
	// 请求开始条数
	private int startCount = 0;
	// 请求结束条数
	private int endCount = 20;
	private int lastVisibleIndex;
	private boolean isLoading;
	// app是否可以在加载数据
	private boolean canLoadMore = true;
	private LoadingDialogFragment dia = LoadingDialogFragment
			.getLoadingDialogInstance();
	private View mView;
	private TextView mCommentLoad;
	private CircularProgress mProgressBar;
	private boolean mIsFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_mycomment);
		back = (Button) findViewById(R.id.back_mycomment);
		noMessage = (TextView) findViewById(R.id.mycomment_nomessage);
		mView = LayoutInflater.from(MyCommentActivity.this).inflate(
				R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mView
				.findViewById(R.id.comment_footer_progress);
		commentList = (XListView) findViewById(R.id.mycomment_xlist);
		commentList.setXListViewListener(this);
		commentList.setOnScrollListener(this);
		commentList.setPullRefreshEnable(false);
		commentList.setPullLoadEnable(false);
		back.setOnClickListener(this);
		listAll = new ArrayList<MycommentModel>();
		if (NetworkUtil.isNetConnected(MyCommentActivity.this)) {
			AppUtil.startTask(new HttpTask(), new String[] { "" + startCount,
					"" + endCount });
		} else {
			onError();
		}

	}

	private void onSucced(MycommentlistModel model) {
		if (model.getList() != null) {
			list = model.getList();
			if (list.size() <= 0) {
				onError();
			} else {
				if (list.size() >= 20) {
					commentList.addFooterView(mView);
				}
				listAll.addAll(list);
				adapter = new MyCommentAdapter(listAll, MyCommentActivity.this);
				commentList.setAdapter(adapter);
			}
		} else {
			onError();
		}
	}

	private void onError() {
		if (dia != null) {
			dia.dismissAllowingStateLoss1();
		}
		if (VivaApplication.config.isNightMode()) {
			findViewById(R.id.background_mycomment).setBackgroundResource(
					R.color.night_132);
		} else {
			findViewById(R.id.background_mycomment).setBackgroundResource(
					R.color.day_300);
		}
		noMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// 无数据时没有adapter，不加载更多
			if (adapter != null && lastVisibleIndex >= adapter.getCount() - 1) {
				if (!NetworkUtil.isNetConnected(MyCommentActivity.this)) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.startSpinning();
					mCommentLoad.setText(R.string.dataloading);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mProgressBar.stopSpinning();
							mProgressBar.setVisibility(View.GONE);
							mCommentLoad.setText(R.string.loadmoretext_comment);
							ToastUtils.instance()
							.showTextToast(R.string.network_disable);
						}
					}, 100);
					return;
				}
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mCommentLoad.setText(R.string.dataloading);
				if (canLoadMore && !isLoading) {
					startCount = list.size();
					if (startCount == 1) {
						startCount = 2;
					}
					isLoading = true;
					load(startCount, endCount);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	class HttpTask extends
			AsyncTask<String, Void, viva.reader.network.Result<MycommentlistModel>> {

		@Override
		protected viva.reader.network.Result<MycommentlistModel> doInBackground(String... params) {

			return new HttpHelper().getMyCommentlist(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(viva.reader.network.Result<MycommentlistModel> result) {

			if (result != null && result.getData() != null
					&& result.getCode() == 0) {
				if (dia != null) {
					dia.dismissAllowingStateLoss1();
				}
				MycommentlistModel data = result.getData();
				onSucced(data);
			} else {
				onError();
			}
		}

		@Override
		protected void onPreExecute() {
			dia.show(getSupportFragmentManager(), "mycomment_loading");
			super.onPreExecute();
		}

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<MycommentModel> more = (List<MycommentModel>) msg.obj;
				listAll.addAll(more);
				list.addAll(more);
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				if (mIsFinish) {
					mIsFinish = false;
					commentList.removeFooterView(mView);
				}
			} else if (msg.what == 2) {
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
			}
		}
	};

	private void load(final int count, final int end) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				viva.reader.network.Result<MycommentlistModel> mycommentlist = new HttpHelper()
						.getMyCommentlist("" + count, "" + end);
				if (mycommentlist != null) {
					MycommentlistModel data = mycommentlist.getData();
					if (data != null && data.getList() != null) {
						if (data.getList().size() > 0) {
							msg.obj = data.getList();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							msg.what = 1;
							handler.sendMessage(msg);
						}
					} else {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	
	@Override
	public void onRefresh(XListView view) {
		
	}

	@Override
	public void onLoadMore(XListView view) {
		
	}

	@Override
	public void onXScrolling(View view) {
		
	}

}
