/*
 * Shows one brand's magazines as an expandable list, loading them page by page from the network in
 * a background task and asking for the next page when the list comes to rest at its last row. Each
 * page is checked against the local download records so the adapter can mark issues that are
 * already downloaded. A local broadcast receiver adds more ids as downloads report status 103.
 * When opened through invokeResult from SubscriptionActivity, a follow/subscribe toggle is shown.
 * finish then commits the user's subscription cache and returns the brand id as the result, but
 * only when the toggle shows the order or care text.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.reader.R;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.meta.Login;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;

public class BrandListActivity extends BaseFragmentActivity implements
		View.OnClickListener,AbsListView.OnScrollListener {
	private ExpandableListView mListView;

	public static final String KEY_BRANDID = "KEY_FOR_BRAND_ID";
	private int mBrandid;
	/**
	 * Request page size; the same value less one is the cut-off that decides whether another page
	 * may exist.
	 */
	private int mPageSize = 50;
	/**
	 * Offset sent as the second request argument; it starts at 0 and sucessful advances it by each
	 * page's item count plus one.
	 */
	private int mPageIndex;
	private BrandListAdapter mAdapter;
	private boolean isLoading;
	private TextView mOrder;
	private boolean isShowOrder;
	private DownloadReceiver downloadReceiver;
	
	private LinearLayout mToper;//上浮菜单
	private TextView mToperText;
	/**
	 * Group index last shown in the floating header; -1 means none yet, so the first onScroll that
	 * finds a row always sets the header text.
	 */
	private int mCurrenGroupPosition=-1;
	/**
	 * onScroll writes this and totolc, and onScrollStateChanged compares them to detect that the
	 * last row is on screen.
	 */
	private int lastVisibleIndex;//最后一行的索引值
	private int totolc;//总数
	/**
	 * Cleared when a page comes back with fewer than mPageSize - 1 items, which stops further page
	 * loads.
	 */
	private boolean canLoadMore=true;
	private int brandId=-1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazines);
		initView();
		load(mBrandid,mPageIndex,mPageSize);
		
        // The receiver is removed in finish() and again in onDestroy.
        IntentFilter filter = new IntentFilter("download_action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver,
                filter);
	}

	private TextView mBack;
	private TextView mTitle;

	private void initView() {
		// isShowOrder can only become true through invokeResult, since that is the only method
		// here that puts the "from" extra.
		String from = getIntent().getStringExtra("from");
		if (from != null
				&& from.equals(SubscriptionActivity.class.getSimpleName()))
			isShowOrder = true;

		// Defaults to 0 when the extra is missing; the id is sent with every page request and
		// returned by finish.
		mBrandid = getIntent().getIntExtra(KEY_BRANDID, 0);
		
		mListView = (ExpandableListView) findViewById(R.id.activity_magazines_listview);
		mListView.setOnScrollListener(this);
		mAdapter = new BrandListAdapter(this, isShowOrder);
		mListView.setAdapter(mAdapter);
		mBack = (TextView) findViewById(R.id.activity_magazines_back_textView);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.activity_caption_title_textView);
		mTitle.setText(getIntent().getStringExtra("brandname"));
		
		mToper = (LinearLayout)findViewById(R.id.magazine_list_group_toper);
		mToperText=(TextView)findViewById(R.id.magazine_list_group_title);
		mOrder = (TextView) findViewById(R.id.activity_brand_order_textView);
		// Only in this mode is the toggle visible and clickable, so otherwise its case in onClick
		// is never reached.
		if (isShowOrder) {
			mOrder.setVisibility(View.VISIBLE);
			mOrder.setOnClickListener(this);
		}
	}
	
	public static void invoke(Context context, int brandid, String brandname) {
		Intent intent = new Intent();
		intent.setClass(context, BrandListActivity.class);
		intent.putExtra(KEY_BRANDID, brandid);
		intent.putExtra("brandname", brandname);
		context.startActivity(intent);
	}

	public static void invokeResult(Activity activity, int brandid,
			String brandname) {
		Intent intent = new Intent();
		intent.setClass(activity, BrandListActivity.class);
		intent.putExtra(KEY_BRANDID, brandid);
		intent.putExtra("brandname", brandname);
		intent.putExtra("from", activity.getClass().getSimpleName());
		// Request code 88 lets the caller pick out this activity's result, which finish fills with
		// the brand id.
		activity.startActivityForResult(intent, 88);
	}

	/**
	 * Arguments reach HttpTask in the order brand id, offset, page size, which matches params[0],
	 * params[1] and params[2] in doInBackground.
	 */
	private void load(int brandid, int index, int pagesize) {

		AppUtil.startTask(new HttpTask(), new Integer[] { brandid, index,
				pagesize });
	}

	/**
	 * Maps a magazine id to "download". Each HttpTask builds a new table and hands it to the
	 * adapter, and DownloadReceiver adds to it.
	 */
	private Hashtable<String, String> htDownloadType;
	public void addDownloadTypeToHashTable(String id){
		htDownloadType.put(id+"", "download");
	}
	private void failt() {

	}

	private void sucessful(Result<ArrayList<MagazineItem>> res) {
		if (res.getData() == null) {
			return;
		}

		// Example: with mPageSize 50, a page of 49 or 50 items keeps loading enabled, while a page
		// of 30 items disables it.
		if (res != null && res.getData() != null
				&& res.getData().size() >= mPageSize-1)
			canLoadMore = true;
		else
			canLoadMore = false;

		// Example: a first page of 50 items moves the offset from 0 to 51 for the next request.
		mPageIndex += res.getData().size()+1;
		mAdapter.appendGroup(res.getData());
		mAdapter.notifyDataSetChanged();
		int groupCount = mAdapter.getGroupCount();
		// Every group is expanded after each append, including groups from earlier pages, so all
		// children stay visible.
		for (int i = 0; i < groupCount; i++) {
			mListView.expandGroup(i);
		}
	}

	class HttpTask extends
			AsyncTask<Integer, Integer, Result<ArrayList<MagazineItem>>> {
		/**
		 * The dialog instance is taken when the task is built; onPreExecute shows it and
		 * onPostExecute dismisses it after the result is handled.
		 */
		LoadingDialogFragment dia = LoadingDialogFragment
				.getLoadingDialogInstance();
		@Override
		protected Result<ArrayList<MagazineItem>> doInBackground(
				Integer... params) {
			
			Result<ArrayList<MagazineItem>> list = (new HttpHelper()).getMaglist(
					params[0], params[1], params[2]);
			// Every download record is compared with every item on the page, so the work grows
			// with page size times the number of downloads.
			List<Download> downloads = DAOFactory
					.getDownloadDAO().getAllDownload();
			ArrayList<MagazineItem> data = list.getData();
			// A new table is built for each page and replaces the adapter's previous one. It holds
			// only the ids matched on this page until the receiver adds more.
			htDownloadType = new Hashtable<String, String>();
			if(data != null){
				for (int index = 0; index < data.size(); index++) {
					MagazineItem magazineItem = data.get(index);
					for (int temp_index = 0; temp_index < downloads
							.size(); temp_index++) {
						if (downloads.get(temp_index).getMagItem()
								.getId()
								.equals(magazineItem.getId())) {
							addDownloadTypeToHashTable(magazineItem.getId());
						}
					}
					
				}
			}
			// The adapter receives the table here, before onPostExecute appends the page and
			// refreshes the list.
			mAdapter.setDownloadTypes(htDownloadType);
			return list;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<MagazineItem>> result) {
			if (result != null) {
				sucessful(result);
			} else {
				failt();
			}
			// Reset after the result is handled, whether or not it was null, so
			// onScrollStateChanged can start the next page.
			isLoading = false;
			if(dia != null){
				dia.dismissAllowingStateLoss1();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// Set before the request starts, so a scroll that stops during loading cannot start a
			// second task.
			isLoading = true;
			dia.show(getSupportFragmentManager(), "loadingdialog");
			super.onPreExecute();
		}

	}

	@Override
	protected void onDestroy() {
		if (downloadReceiver!=null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// 点订阅返回刷新列表
		if (mOrder.getText().equals(getResources().getString(R.string.order))
				|| (mOrder.getText().equals(getResources().getString(R.string.care)))) {
			// onClick sets the order or care text after a successful unsubscribe. The cache commit
			// runs on its own thread, so finish does not wait for it.
			new Thread() {
				@Override
				public void run() {
					Login.commitUserSubCache(BrandListActivity.this);
				};
			}.start();
			Intent intent = new Intent();
			intent.putExtra("brandId", mBrandid);
			setResult(RESULT_OK, intent);
		}
		if (downloadReceiver!=null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
		super.finish();
	}

	public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Download download = (Download) intent.getParcelableExtra("download");
            if (download == null)
                return;
            // Only status 103 adds the magazine id and refreshes the list; every other status is
            // ignored.
            if (download.getStatus() == 103) {
          	 addDownloadTypeToHashTable(download.getMagItem()
          			.getId());
				mAdapter.setDownloadTypes(htDownloadType);
              mAdapter.notifyDataSetChanged();
            }
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_magazines_back_textView:
			finish();
			break;
		case R.id.activity_brand_order_textView:// 点击关注/订阅
			// The subscription is built for this brand with type argument 2 and the current login
			// id before the branch picks a direction.
			Subscription subs = VivaApplication.getUser(BrandListActivity.this)
					.newSubscription(mBrandid, 2, Login.getLoginId(this));
			// The toggle's current text decides the direction: a cancel text means the brand is
			// subscribed, so this click unsubscribes.
			if (mOrder.getText().equals(getResources().getString(R.string.cancel_order))
					|| (mOrder.getText().equals(getResources().getString(R.string.cancel_care)))) {// 取消订阅
				if (VivaApplication.getUser(BrandListActivity.this)
						.unSubscribe(subs, BrandListActivity.this) == 1) {
					// The count, text and selected state change and a pingback is sent only when
					// the call returns 1. Types 1 and 10 use the care wording, and other types use
					// the order wording.
					subs.setSubcount(subs.getSubcount() - 1);
					if(subs.getType()==1 || subs.getType()==10){
						mOrder.setText(R.string.care);
						mOrder.setSelected(true);
					}else{
						mOrder.setText(R.string.order);
						mOrder.setSelected(true);
					}
					PingBackBean bean=null;
					PingBackExtra extra =new PingBackExtra();
					if(subs.getType()==1){
						bean = new PingBackBean("00021008", "", "", "");
						extra.setMap("e44", subs.getName());
						extra.setMap("e48", subs.getId() + "");
						extra.setMap("e61", "3");
						extra.setMap("e51", "0");
						bean.setJsonBeanExtra(extra);
					}else if(subs.getType()==2){
						bean = new PingBackBean("00021003", "", "", "");
						extra.setMap("e48", subs.getId() + "");
						extra.setMap("e44", subs.getName());
						extra.setMap("e56", "1");
						extra.setMap("e51", "0");
						extra.setMap("e66", subs.getType() + "");
						bean.setJsonBeanExtra(extra);
					}
					PingBackUtil.JsonToString(bean,BrandListActivity.this);
				}
			} else {
				if (VivaApplication.getUser(BrandListActivity.this).subscribe(
						subs, BrandListActivity.this,getSupportFragmentManager()) == 1) {
					subs.setSubcount(subs.getSubcount() + 1);
					if(subs.getType()==1 || subs.getType()==10){
						mOrder.setText(R.string.cancel_care);//点击关注
						mOrder.setSelected(false);
					}else{
						mOrder.setText(R.string.cancel_order);//点击订阅
						mOrder.setSelected(false);
					}
					// On subscribe every type uses the same event code, and only the extras differ
					// by type; e51 is "1" here and "0" on unsubscribe.
					PingBackBean bean=new PingBackBean("00021008", "", "", "");
					PingBackExtra extra =new PingBackExtra();
					if(subs.getType()==1 || subs.getType()==10){
						extra.setMap("e53", String.valueOf(subs.getId()));
						extra.setMap("e44", subs.getName());
						extra.setMap("e61", "3");
						extra.setMap("e66", subs.getType()+"");
						extra.setMap("e51", "1");					}
					else if(subs.getType()==2){
						extra.setMap("e42", subs.getId() + "");
						extra.setMap("e44", subs.getName());
						extra.setMap("e56", "1");
						extra.setMap("e51", "1");
						extra.setMap("e66", subs.getType() + "");
					}
					bean.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(bean,BrandListActivity.this);
				}
			}
			break ;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		totolc=totalItemCount;
		lastVisibleIndex= firstVisibleItem + visibleItemCount;
		ExpandableListView  expandableListView= (ExpandableListView) view;
		// pointToPosition(0, 0) gives the flat position of the row at the list's top-left corner,
		// or -1 when no row is there, which ends the handler.
		int position=view.pointToPosition(0, 0);
		if(position==-1){
			return ;
		}
		 
		// The flat position is turned into a packed position and its group read, so the header
		// shows the year of the group that owns the top row, whether that row is a group or a
		// child.
		long pos = expandableListView.getExpandableListPosition(position);    
		int currentPosition = ExpandableListView.getPackedPositionGroup(pos);      
		// The header text is rewritten only when the top row's group changes, not on every scroll
		// event.
		if (mAdapter != null && mAdapter.getGroupCount() > 0 && mCurrenGroupPosition != currentPosition) {
			if(mToper.getVisibility()==View.GONE){
				mToper.setVisibility(View.VISIBLE);
				mToperText.setText(((BrandGroupItem) mAdapter.getGroup(currentPosition)).getYear());
			}else{
				mToperText.setText(((BrandGroupItem) mAdapter.getGroup(currentPosition)).getYear());
			}
		}
		mCurrenGroupPosition =currentPosition;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 60 rows loaded and rows 50 to 59 on screen, lastVisibleIndex is 50 + 10 =
		// 60, equal to the total. An idle stop there loads the next page if canLoadMore is set and
		// no load is running.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
				lastVisibleIndex == totolc && canLoadMore && !isLoading){
			load(mBrandid,mPageIndex,mPageSize);
		}
	}
}
