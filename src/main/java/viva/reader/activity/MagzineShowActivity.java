/*
 * Shows the signed-in user's own magazines in a pull-to-refresh list, with actions to create,
 * share, delete and change the visibility of each one. The first page is fetched by
 * MagListGetTask, which replaces mList. This happens on create, on resume when the logged-in user
 * changed, on a pull refresh at most once a minute, and on retry from the error view. Scrolling to
 * the end fetches later pages on a plain thread in load(), whose results reach handleMessage on
 * the UI thread through mHandler and are appended. mList is shared by the adapter, its row
 * callbacks and all three AsyncTasks, and the enableLoad, isFinish and isPullRefrsh flags decide
 * when another page may be requested.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.MagListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.magshow.MagshowMagzineItem;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class MagzineShowActivity extends BaseFragmentActivity implements View.OnClickListener , AdapterView.OnItemClickListener, AbsListView.OnScrollListener , XListView.IXListViewListener,Handler.Callback{
	public final static String TAG = MagzineShowActivity.class.getSimpleName();
	private Button mBtnBack;
	private TextView mBtnTopCreateMag;
	private TextView mBtnCenterCreateMag;
	private RelativeLayout mDefaultView;
	/**
	 * Loaded from the user DAO in onCreate and again in each onResume; isLogin decides login state
	 * from it alone.
	 */
	UserInfoModel userInfo;
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private XListView mMagListView;

	private View mFootView;

	private TextView mCommentLoad;
	private CircularProgress mProgressBar;

	private MagListAdapter mAdapter;
	private ArrayList<MagshowMagzineItem> mList=new ArrayList<MagshowMagzineItem>();
	/**
	 * Start offset passed as the first argument to getMyMagshowList: reset to 0 on pull refresh
	 * and set to the current list size before a further page is loaded.
	 */
	private int pageIndex=0;
	/**
	 * Page length sent with each request; handleMessage tests the literal 20 for the same
	 * end-of-list check, so the two must change together.
	 */
	private int pageSize=20;
	/**
	 * Set by onScroll to the index one past the last visible row; onScrollStateChanged loads more
	 * only when it equals totcl, meaning the list bottom is on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Time of the last accepted pull refresh; refreshes within 60000 ms of it are dropped.
	 */
	private long loadTime = 0;
	/**
	 * Set by onRefresh and cleared on the next scroll state change, so a pull gesture does not
	 * also trigger a page load.
	 */
	private boolean isPullRefrsh=false;
	/**
	 * True once a page came back short or empty; stops further page loads until a first-page load
	 * succeeds again.
	 */
	private boolean isFinish=false;
	/**
	 * False while load() is in flight and reset by handleMessage, so only one page request runs at
	 * a time.
	 */
	private boolean enableLoad = true;
	private Handler mHandler;
	private Dialog dialogDelete;

	private int deletePosition;

	Boolean isFromMe;
	private int totcl;

	private MagListGetTask httpTask;
	private DeleteMagTask deletehttpTask;

	private SetPermissionTask setPermissionTask;

	private View mProgressView;
	/**
	 * Marks ISFROMME false only when started from MagShowFinishActivity; CLEAR_TOP brings an
	 * existing instance forward and closes the activities above it.
	 */
	public static void invoke(Context context) {
		Intent intent=new Intent(context,MagzineShowActivity.class);
		if(context instanceof MagShowFinishActivity){
			intent.putExtra("ISFROMME",false);
		}else{
			intent.putExtra("ISFROMME",true);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magzineshow);
		// A missing extra counts as true.
		isFromMe=getIntent().getBooleanExtra("ISFROMME",true);
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// Remembers whose list is being shown, so onResume can tell when a different account has
		// logged in.
		SharedPreferencesUtil.setMagShowId(this, userInfo.getId());
		mHandler = new Handler(this);
		initView();
		setViewEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both create buttons are disabled when MagShowCreateActivity is started; they are
		// re-enabled here on return, so a double tap cannot launch it twice.
		mBtnCenterCreateMag.setClickable(true);
		mBtnTopCreateMag.setClickable(true);
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		// When the current user differs from the stored id, the shown list belongs to someone
		// else, so it is reloaded, or the empty default view is shown for a logged-out user, and
		// the new id is stored.
		if (userInfo.getId() != SharedPreferencesUtil.getMagShowId(this)) {
			mDefaultView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			if (true == isLogin()) {
				getMagList();
			} else {
				mDefaultView.setVisibility(View.VISIBLE);
				mMagListView.setVisibility(View.GONE);
			}
			SharedPreferencesUtil.setMagShowId(this, userInfo.getId());
		}

	}


	/**
	 * Cancels any running first-page task before starting a new one, so only the latest result
	 * replaces mList. Without a network it shows the failure layout and starts nothing.
	 */
	private void getMagList() {
		if(NetworkUtil.isNetConnected(this)){
			if(httpTask!=null){
				httpTask.cancel(true);
			}
			httpTask=new MagListGetTask();
			AppUtil.startTask(httpTask,pageIndex,pageSize);
		}else{
			mProgressView.setVisibility(View.GONE);
			failed_layout.setVisibility(View.VISIBLE);
			mMagListView.setVisibility(View.GONE);
		}
	}

	private void initView(){
		mProgressView = findViewById(R.id.sign_progressbar);
		mDefaultView=(RelativeLayout)findViewById(R.id.activity_magshow_default_view);
		failed_layout = (RelativeLayout)findViewById(R.id.activity_magshow_failed);
		netConnectionFailedImg = (ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText =(TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		mBtnCenterCreateMag=(TextView)findViewById(R.id.btn_center_create_newMag);
		mBtnTopCreateMag=(TextView)findViewById(R.id.btn_top_create_newMag);
		Drawable mDrawable = getResources().getDrawable(R.drawable.activity_magshow_create);
		// Both sides use half the drawable's minimum width, giving a square icon; a minimum width
		// of 60 yields a 30 by 30 box.
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth()/2, mDrawable.getMinimumWidth()/2);
		mBtnTopCreateMag.setCompoundDrawables(mDrawable, null, null, null);
		mMagListView=(XListView)findViewById(R.id.mag_listview);
		mBtnBack = (Button) findViewById(R.id.back);
		mBtnBack.setText("杂志秀");
		mAdapter=new MagListAdapter(this,mList,callBack);
		mMagListView.setAdapter(mAdapter);
		// The footer is only attached once a full first page arrives; its text and spinner report
		// the state of page loads.
		mFootView =LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
		mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
		mProgressBar=(CircularProgress)mFootView.findViewById(R.id.comment_footer_progress);
		if (true == isLogin()) {
			getMagList();
		}else{
			mDefaultView.setVisibility(View.VISIBLE);
			mMagListView.setVisibility(View.GONE);
		}
	}

	private void setViewEvent(){
		mBtnCenterCreateMag.setOnClickListener(this);
		mBtnTopCreateMag.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mMagListView.setOnItemClickListener(this);
		mMagListView.setOnScrollListener(this);
		mMagListView.setXListViewListener(this);
		//设置xlistview的参数
		mMagListView.setPullLoadEnable(false);
		mMagListView.setEnableLoadMore(false);
		mMagListView.setShowFooter(false);
		mMagListView.noToast(true);
	}

	@Override
	public void onClick(View view) {
	 // The error image and its text both retry the first-page load. Back also closes a live
	 // TaCommunityActivity, and the two create buttons take identical steps.
	 switch (view.getId()) {
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			if (NetworkUtil.isNetConnected(this)) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				getMagList();
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.back:
			if(TaCommunityActivity.instance!=null){
				TaCommunityActivity.instance.finish();
			}
			finish();
			break;
		// Logs a pingback, opens the create screen with FORMCKECK false and sets the shared
		// isFromMaszineShow flag. A viewer who is not logged in is sent to login instead.
		case R.id.btn_top_create_newMag:
			if(NetworkUtil.isNetConnected(this)){
				if(true==isLogin()){
					PingBackUtil.JsonToString(new PingBackBean("011750001", "", "01184" , "01186" ), this);
					Intent mIntent = new Intent(this,MagShowCreateActivity.class);
					mIntent.putExtra("FORMCKECK", false);
					VivaApplication.config.isFromMaszineShow=true;
					startActivity(mIntent);
					mBtnCenterCreateMag.setClickable(false);
					mBtnTopCreateMag.setClickable(false);
				}else{
					loginMethod();
				}
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}

			break;
		case R.id.btn_center_create_newMag:
			if(NetworkUtil.isNetConnected(this)){
				if(true==isLogin()){
					PingBackUtil.JsonToString(new PingBackBean("011750001", "", "01184" , "01186" ), this);
					Intent mIntent = new Intent(this,MagShowCreateActivity.class);
					mIntent.putExtra("FORMCKECK", false);
					startActivity(mIntent);
					VivaApplication.config.isFromMaszineShow=true;
					mBtnCenterCreateMag.setClickable(false);
					mBtnTopCreateMag.setClickable(false);
				}else{
					loginMethod();
				}
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also finishes any live TaCommunityActivity. Other keys go to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(TaCommunityActivity.instance!=null){
				TaCommunityActivity.instance.finish();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户类型为2到5时视为已登录
	 */
	private boolean isLogin() {
		// With no stored user the viewer counts as logged out.
		if (userInfo == null)
			return false;
		int userType = userInfo.getUser_type();
		if (userType == 2
				|| (userType == 3)
				|| (userType == 4)
				|| userType == 5) {
			return true;
		} else
			return false;
	}
	/**
	 * Opens the login screen only for a logged-out viewer with a network connection, and otherwise
	 * shows a toast.
	 */
	private void loginMethod(){
		if (!isLogin()) {
			if(NetworkUtil.isNetConnected(this)){
				UserLoginActivityNew.invoke(this);
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions run one ahead of mList indices, so position 1 opens mList[0].
		if (position - 1 < mList.size()) {
			gotoMagshowCheckActivity(mList.get(position-1));
		}
	}

	private void gotoMagshowCheckActivity(MagshowMagzineItem item) {
		Intent intent = new Intent(this,MagshowCheckActivity.class);
		intent.putExtra("MagshowMagzineItem", item);
		startActivity(intent);
	}

	/**
	 * Builds a fresh dialog on each call, with the Holo no-action-bar theme from API 11 on.
	 * Confirming with a network dismisses it and starts DeleteMagTask with the row's id and
	 * status. toDelete must already have set deletePosition, which the task reads when it
	 * finishes.
	 */
	private void showDeleteMagDialog(final int id, final int status) {
		if (dialogDelete != null) {
			dialogDelete = null;
		}
		if (Build.VERSION.SDK_INT >= 11 ) {
			dialogDelete = new Dialog(this,android.R.style.Theme_Holo_Dialog_NoActionBar);
		} else {
			dialogDelete = new Dialog(this);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
		dialogDelete.setContentView(view);
		dialogDelete.setCanceledOnTouchOutside(true);
		dialogDelete.setCancelable(true);
		TextView text = (TextView) view.findViewById(R.id.magshow_resit_photo_tv);
		TextView agreeButton = (TextView) view.findViewById(R.id.agree_button);
		TextView noButton = (TextView) view.findViewById(R.id.no_button);
		view.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
		view.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
		text.setText(R.string.magshow_delete);
		if (VivaApplication.config.isNightMode()) {
			view.setBackgroundResource(R.drawable.me_round_corner_night);
			text.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			agreeButton.setBackgroundResource(R.drawable.me_person_info_night);
			noButton.setBackgroundResource(R.drawable.me_person_info_night);
		}
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetConnected(MagzineShowActivity.this)) {
					dialogDelete.dismiss();
					if(deletehttpTask!=null){
						// Any earlier delete request is cancelled so that only one is in flight.
						deletehttpTask.cancel(true);
					}
					deletehttpTask=new DeleteMagTask();
					AppUtil.startTask(deletehttpTask,id,status);
				} else {
					ToastUtils.instance().showTextToast("暂无网络，请稍后再试");
				}
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogDelete.dismiss();
			}
		});
		dialogDelete.show();
	}

	/**
	 * Row actions from the adapter; each position indexes mList directly, without the one-row
	 * offset used in onItemClick.
	 */
	private MagListAdapter.MoreCallback callBack=new MagListAdapter.MoreCallback() {

		@Override
		public void toShare(int position) {
			MagshowMagzineItem item=mList.get(position);
			shareMag(item);
		}

		@Override
		public void toDelete(int position) {
			deletePosition=position;
			int id=mList.get(position).getId();
			int status=mList.get(position).getmMagStatus();
			showDeleteMagDialog(id,status);
		}

		@Override
		public void setPermission(int position, int value) {
			 int id=mList.get(position).getId();
			 if (NetworkUtil.isNetConnected(MagzineShowActivity.this)) {
				 // Cancels an earlier permission request; the new task keeps the row position so
				 // it can update that row on success.
				 if(setPermissionTask!=null)setPermissionTask.cancel(true);
				 setPermissionTask=new SetPermissionTask(position);
				 AppUtil.startTask(setPermissionTask,id,value);
				} else {
					ToastUtils.instance().showTextToast("暂无网络，请稍后再试");
				}
		}
		@Override
		public void changePopPosition(boolean ischangable) {
		// onScroll turns this into mPopPositionChangable = true once the list bottom is reached.
		mPopCallBackChangable=ischangable;
		}
	};
	private boolean mPopCallBackChangable = false;
	public boolean mPopPositionChangable = false;

	/**
	 * picPath is the local cache file for the logo URL and imageUrl is the remote URL; title and
	 * link come from the item, and content from AppConfig.
	 */
	private void shareMag(MagshowMagzineItem item) {
		ShareModel shareModel = new ShareModel(1);
		shareModel.setId(String.valueOf(item.getId()));
		shareModel.setType(String.valueOf(item.getType()));
		shareModel.title=item.getmMagTitle();
		shareModel.content= AppConfig.getCurrentShareContent();
		String logourl=item.getmLogoUrl();
		String imgPath=ImageDownloader.getImageCacheFile(logourl).getAbsolutePath();
		shareModel.picPath=imgPath;
		shareModel.link=item.getmSharePath();
		shareModel.imageUrl = logourl;
		ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
	}

	/**
	 * A page load starts only when scrolling stops with the last row visible, no load is running,
	 * the list is not finished and the scroll did not come from a pull refresh.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex ==totcl) {
			if (!isFinish && !isPullRefrsh && enableLoad) {
				mMagListView.stopRefresh();
				mMagListView.stopLoadMore();
				if (NetworkUtil.isNetConnected(this)) {
					mCommentLoad.setText(R.string.dataloading);
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.startSpinning();
					// The next offset is the number of items already held, so 20 items leads to
					// load(20, 20); a list of exactly one item requests from offset 2 instead.
					pageIndex = mList.size();
					if (pageIndex == 1) {
						pageIndex = 2;
					}
					load(pageIndex,pageSize);
				} else {
					// Without a network the footer is reset and a toast shown after 100 ms.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressBar.stopSpinning();
							mProgressBar.setVisibility(View.GONE);
							mCommentLoad.setText(R.string.loadmoretext_comment);
							ToastUtils.instance().showTextToast(R.string.network_disable);
						}
					}, 100);// 延迟加载
				}
			}
		}
		// Cleared after every state change, so the pull-refresh flag only blocks the first check
		// after the gesture.
		isPullRefrsh = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// First row 15 with 6 visible gives 21; when the total is also 21 the bottom is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if(lastVisibleIndex==totalItemCount){
			if(mPopCallBackChangable){
				mPopPositionChangable=true;
			}
		}
		totcl=totalItemCount;
	}
	/**
	 * Refreshes are throttled to one per minute: a pull at t+30s after one at t only stops the
	 * spinners, while one at t+61s reloads from offset 0. The footer is removed first and
	 * MagListGetTask attaches it again for a full page.
	 */
	@Override
	public void onRefresh(XListView view) {
		isPullRefrsh = true;
		long currentTime = System.currentTimeMillis();
		if (currentTime - loadTime < 60000) {
			mMagListView.stopLoadMore();
			mMagListView.stopRefresh();
			return;
		}
		loadTime = currentTime;
		pageIndex=0;
		if(mFootView!=null){
			mMagListView.removeFooterView(mFootView);
		}
		getMagList();
	}

	/**
	 * Paging is driven by onScrollStateChanged; pull-load is switched off in setViewEvent.
	 */
	@Override
	public void onLoadMore(XListView view) {

	}
	/**
	 * Runs the request on a new thread and reports through mHandler. Code 3 means no network, 1
	 * means items arrived, 2 means success with no list, and 0 means an error code or no result.
	 * enableLoad stays false until handleMessage runs.
	 */
	private void load(final int start,final int end) {
		enableLoad = false;
		new Thread(new Runnable() {
			public void run() {
				// 网络问题
				if (!NetworkUtil.isNetConnected(MagzineShowActivity.this)) {
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
					return;
				}

				Result<MagshowMagzineItem> result = new HttpHelper().getMyMagshowList(start,end);
				if (result != null) {
					if (result.getCode() == 0
							&& result.getData() != null) {
						if(result.getData().getMaglist()!=null){
							Message message = new Message();
							Bundle bundle = new Bundle();
							// The whole item list becomes the only element of an outer list so it
							// fits into one bundle entry; handleMessage unwraps it with get(0).
							ArrayList list = new ArrayList();
							list.add(result.getData().getMaglist());
							bundle.putParcelableArrayList("list", list);
							message.setData(bundle);
							message.what = 1;
							mHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						}
					}else {
						if (result.getCode() != 0) {
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						}

					}
				} else {
					Message message = new Message();
					message.what = 0;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread for the codes sent by load(). Every code resets enableLoad, and
	 * returning false leaves the message to the handler's default handling.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 0:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.magnotexsit);
			break;
		case 1:
			ArrayList<MagshowMagzineItem> itemsList = (ArrayList<MagshowMagzineItem>) message.getData().getParcelableArrayList("list").get(0);
			mList.addAll(itemsList);
			mAdapter.notifyDataSetChanged();
			// A page shorter than 20, such as 7 items, sends code 2, which sets isFinish and
			// removes the footer so no further page is requested.
			if (itemsList.size() < 20) {// 取到的比想要的还少，说明全部读取结束了
				Message message2 = new Message();
				message2.what = 2;
				mHandler.sendMessage(message2);
			} else {
				mAdapter.notifyDataSetChanged();
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
			}
			break;
		case 2:
			isFinish = true;
			mMagListView.removeFooterView(mFootView);
			break;
		case 3:
			mProgressBar.stopSpinning();
			mProgressBar.setVisibility(View.GONE);
			mCommentLoad.setText(R.string.loadmoretext_comment);
			ToastUtils.instance().showTextToast(R.string.network_disable);
		}
		enableLoad = true;
		return false;
	}
	/**
	 * Takes the start offset and page size as Integer params; a successful result replaces mList
	 * entirely and resets isFinish and enableLoad.
	 */
	class MagListGetTask extends AsyncTask<Object, Void, Result<MagshowMagzineItem>> {

		@Override
		protected viva.reader.network.Result<MagshowMagzineItem> doInBackground(Object... params) {
			int start=(Integer)params[0];
			int end=(Integer)params[1];
			return new HttpHelper().getMyMagshowList(start, end);
		}

		@Override
		protected void onPostExecute(Result<MagshowMagzineItem> result) {
			mMagListView.stopRefresh();
			mMagListView.stopLoadMore();
			mProgressView.setVisibility(View.GONE);
			mMagListView.setVisibility(View.VISIBLE);
			if (result!=null&&result.getCode()==0) {
				mList.clear();
				mMagListView.stopRefresh();
				enableLoad = true;
				isFinish = false;
				if(mFootView!=null){
					 mMagListView.removeFooterView(mFootView);
				}
				failed_layout.setVisibility(View.GONE);

				if (result.getData()!=null) {
					mMagListView.setVisibility(View.VISIBLE);
					mDefaultView.setVisibility(View.GONE);
					MagshowMagzineItem data=result.getData();
					if (data.getMaglist()!=null) {
					ArrayList<MagshowMagzineItem> maglist=data.getMaglist();
					mList.addAll(maglist);
					// After the clear, mList holds just this page. Twenty or more items attach the
					// footer for further pages, 12 items attach none, and an empty list only
					// refreshes the adapter.
					if (mList.size() < pageSize && mList.size()>0) {
						// 取到的比想要的还少，说明全部读取结束了
						mAdapter.notifyDataSetChanged();
					} else  if(mList.size() >= pageSize){
						mAdapter.notifyDataSetChanged();
						mMagListView.addFooterView(mFootView);
					}
					mAdapter.notifyDataSetChanged();
					}

				}else {
					// A success carrying no data shows the empty default view.
					mMagListView.setVisibility(View.GONE);
					mDefaultView.setVisibility(View.VISIBLE);
				}
			}else{
				// A failed or missing result shows the failure layout, whose image and text retry.
				failed_layout.setVisibility(View.VISIBLE);
				mMagListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On code 0, removes the row at deletePosition as read at completion time, and switches to the
	 * default view once the list is empty.
	 */
	class DeleteMagTask extends AsyncTask<Object, Void, Result<Object>> {

		@Override
		protected viva.reader.network.Result<Object> doInBackground(Object... params) {
			int id=(Integer)params[0];
			int status=(Integer)params[1];
			return new HttpHelper().deleteMyMagShow(id,status);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				mList.remove(deletePosition);
				mAdapter.notifyDataSetChanged();
				if(mList.size()<=0){
					mMagListView.setVisibility(View.GONE);
					mDefaultView.setVisibility(View.VISIBLE);
				}
				Log.i(TAG, "删除成功");
			} else {
				Log.i(TAG, "删除成功");
			}
		}
	}

	/**
	 * index comes from the constructor, and the no-argument form leaves it 0. id and status are
	 * stored in doInBackground so that onPostExecute can write the new status into that row.
	 */
	class SetPermissionTask extends AsyncTask<Object, Void, Result<Object>> {
         int id,status;
         int index;
         public SetPermissionTask() {}
         public SetPermissionTask(int index) {
			this.index=index;
		}

		@Override
		protected viva.reader.network.Result<Object> doInBackground(Object... params) {
			id=(Integer)params[0];
			status=(Integer)params[1];
			return new HttpHelper().setPermission(id, status);
		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				mList.get(index).setmMagStatus(status);
				mAdapter.notifyDataSetChanged();
				// A status of 1 is shown as visible only to the owner; any other value is shown as
				// public.
				if(status==1){
					ToastUtils.instance().showTextToast("仅自己可见");
				}else{
					ToastUtils.instance().showTextToast("已对所有人公开");
				}
			} else {
				Log.i(TAG, "更改失败");
				ToastUtils.instance().showTextToast("更改失败");
			}
		}
	}
}
