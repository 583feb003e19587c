/*
 * Shows the signed-in user's message center as a paged list read from a local message table, and
 * merges messages fetched from the server into that table. onCreateView reads the first page from
 * the database on the main looper, and the myHander handler binds it and starts HttpTask, whose
 * background fetch stores new messages and reports back through success or fail. onLoadMore
 * appends the next page from the database at the start_load offset. The fields centers,
 * mCenterModels and start_load are shared by these paths, and MessageAdapter reads mCenterModels
 * directly. Long-press deletes one message, the activity's clear button deletes all, and each
 * deletion ends with a delayed INIT_BUTTON_CLEAR message that re-checks the stored count.
 */
package viva.reader.fragment.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.MessageCenterDAOImpl;
import viva.reader.db.SqlLiteUtil;
import viva.reader.db.SubscriptionDAO;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.XListView.IXListViewListener;
import viva.reader.widget.XListView.OnXScrollListener;

public class MessageCenterFragment extends BaseFragment implements
		IXListViewListener,OnXScrollListener,OnItemLongClickListener, OnClickListener{
	private XListView mListView;
	private Button bt_clear;
	private TextView nomessage;
	private static final int INIT_BUTTON_CLEAR = 0;
	/**
	 * Static flag, true from onCreate until onDestroyView, readable from outside the fragment.
	 */
	public static boolean isStarMessageCenterFragment = false;
	private MessageCenterDAOImpl mcdi;
	/**
	 * Result shared by the first-load and load-more runnables and myHander: its data is the list
	 * to bind, and code 1 marks that the last page read came back short.
	 */
	private Result<ArrayList<MessageCenterModel>> centers;
	/**
	 * Page size, passed as the limit to every getMessages call.
	 */
	private int load_count = 20;
	/**
	 * Row offset of the next page onLoadMore reads; after the first page it is 20, and each
	 * handled load-more adds 20 (20, 40, ...).
	 */
	private int start_load = 0;
	private final static String REFRESH = "refresh";
	private final static String LOADMORE = "loadmore";
	/**
	 * First visible row saved when scrolling stops, used to restore the scroll position after
	 * load-more rebinds the adapter.
	 */
	private int mPosition;
	private ArrayList<MessageCenterModel> mCenterModels;
	private MessageAdapter adapter;
	private Context mContext;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ArrayList<MessageCenterModel> model;
	/**
	 * Id of the logged-in user, resolved in onCreateView; scopes the count and delete queries.
	 */
	private int user_id;
	
	@Override
	public void onResume() {
		super.onResume();
		TabHome.hide();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		isStarMessageCenterFragment = true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isStarMessageCenterFragment = true;
		isDestory = false;
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_message_center, null);
		user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId();
		// bt_clear and me_title belong to the host activity's layout, not to v, so this fragment
		// shows and hides a button it does not own; onDestroyView hides it again.
		bt_clear = (Button)getActivity().findViewById(R.id.bt_clear);
		//检查删除全部按钮
		myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 500);
		mListView = (XListView)v.findViewById(R.id.message_listview);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		mListView.setPullLoadEnable(true);// 开启加载更多
		mListView.setEnableLoadMore(true);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header row, so adapter position 1 is mCenterModels index 0.
				MessageCenterModel model = mCenterModels.get(position-1);

				switch (model.getAction()) {
				case 163:
					TabHome.invoke(getActivity(), false, null, 3, -1);
					break;
				case 160:
					//反馈与留言
					FeedBackFragment fragment = FeedBackFragment.newInstance(true);
					AppUtil.replaceFrament(R.id.me_framelayout, getFragmentManager(), fragment, true);
					break;
				case 161:
					// For action 161 a type of 0 is stored back as 2 before the subscription is
					// built, and the url must be numeric text, since Integer.valueOf throws
					// otherwise.
					if(model.getType()==0){model.setType(2);}
					Subscription info = VivaApplication.getUser(getActivity()).newSubscription(Integer.valueOf(model.getUrl()), model.getType(),
							DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getId());
					BrandActivity.invoke(getActivity(), info);
					break;

				default:
					break;
				}
				
			}
		});
		// Resets the footer to its normal hint with a transparent background before any load.
		TextView loading_text = (TextView) mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
		loading_text.setText(R.string.xlistview_footer_hint_normal);
		loading_text.setBackgroundColor(Color.TRANSPARENT);
		mListView.mFooterView.invalidate();
		nomessage = (TextView)v.findViewById(R.id.me_center_nomessage);
		Button me_title = (Button)getActivity().findViewById(R.id.me_title);
		me_title.setBackgroundResource(R.drawable.my_activity_left_btn);
		me_title.setText(R.string.me_message_center);
		me_title.setVisibility(View.VISIBLE);
		mcdi = DAOFactory.getMessageCenterDAO();
		// Because onCreateView runs on the main thread, this posted read runs after the view is
		// returned; the page at start_load (normally 0) becomes centers' data and is handed off
		// with arg1 0 and arg2 1.
		myHander.post(new Runnable() {
			@Override
			public void run() {
				SqlLiteUtil.instance();
				centers = new Result<ArrayList<MessageCenterModel>>();
				if(mCenterModels==null){
					mCenterModels = new ArrayList<MessageCenterModel>();
				}
				// If the fragment has already detached, the read is skipped and no message is
				// sent.
				if(getActivity() == null){
					return;
				}
				centers.setData(mcdi.getMessages(mCenterModels,getActivity(), start_load, load_count));
				Message msg = new Message();
				msg.arg1 = 0;
				msg.arg2 = 1;
				myHander.sendMessage(msg);
			}
		});
		return v;
	}
	
	
	/**
	 * Runs on the main thread and binds a fresh MessageAdapter on every message. Messages built
	 * with new Message() also have what 0, so any message that gets past the switch also runs
	 * initBtClear.
	 */
	private Handler myHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			adapter = new MessageAdapter();
			// An empty message sent as INIT_BUTTON_CLEAR also has arg1 0, so when centers holds
			// data it enters case 0 too, but only rebinds the adapter; arg2 1 marks the first load.
			switch (msg.arg1) {
				case 0:
					if (centers == null)return;
					if(centers.getData()==null){return;}
					mListView.setAdapter(adapter);
					// Only the first-load message continues: it disables load-more when the first
					// page is short, then starts a server refresh and moves start_load past the
					// first page.
					if (msg.arg2 != 1) break;
					if (centers.getData().size() < load_count) {
						mListView.setPullLoadEnable(false);
						mListView.setEnableLoadMore(false);
					}
					// Load-more stays off during the refresh; success turns it back on when the
					// refreshed page is full.
					mListView.setEnableLoadMore(false);
					mListView.startLoading();
					HttpTask task = new HttpTask();
					AppUtil.startTask(task, new String[]{REFRESH});
					start_load = 1 * load_count;
					break;
				case 1:
					if (centers == null)return;
					// Load-more result: mCenterModels takes the appended list from centers, the
					// adapter rebinds and the list scrolls back near mPosition.
					mCenterModels = centers.getData();
					if (mCenterModels == null || mCenterModels.size()<=0)return;
					if (adapter != null && adapter.getCount() <= 0) {
						return;
					}
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mListView.setSelection(mPosition + 1);
					mListView.stopLoadMore();
					// Example with a page of 20: after rows 20 to 39 are appended, start_load goes
					// from 20 to 40; code 1 means that page was short, so no further load is
					// offered.
					start_load = start_load + load_count;
					if (centers.getCode() == 1) {
						mListView.setPullLoadEnable(false);
						mListView.setEnableLoadMore(false);
					}
					break;
			}
			if(msg.what == INIT_BUTTON_CLEAR){
				initBtClear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	int size = 0;
	boolean isDestory = false;
	// 提交缓存的订阅操作，成功后清除本地缓存
	Runnable commitSubTask = new Runnable(){
	    public void run() {
	    	try {
	    		VivaApplication.getUser(getActivity());
				ArrayList<Subscription> mSub = Login.searchSubscribeAction(getActivity());
				if(mSub.size()>0){
					VivaApplication.getUser(getActivity());
					ArrayList<Subscription> mSub2 = Login.searchSubscribeAction(getActivity());
					HttpHelper helper=new HttpHelper();
					Result result = helper.submitSub(mSub2);
					if((Boolean)result.getData()){
						SubscriptionDAO dao=DAOFactory.getSubscriptionDAO();
						VivaApplication.getUser(getActivity());
						dao.deleteAllCache(Login.getLoginId(getActivity()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	};
	//检查删除全部按钮
	private void initBtClear(){
		// Counts the user's stored messages: with rows left and the view alive, the clear button
		// shows and gets this fragment as its listener; with none, or after onDestroyView, the
		// button hides and the empty text shows. The empty text is never hidden here.
		MessageCenterDAOImpl mcdi =  DAOFactory.getMessageCenterDAO();
		int count = mcdi.queryCount(user_id);//查询表中记录的数量
		if(!isDestory){
			if (count > 0) {
				bt_clear.setVisibility(View.VISIBLE);
				bt_clear.setOnClickListener(this);
			} else {
				bt_clear.setVisibility(View.GONE);
				nomessage.setVisibility(View.VISIBLE);
			}
		}else{
			bt_clear.setVisibility(View.GONE);
			nomessage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		// With isDestory set, a late INIT_BUTTON_CLEAR message hides the button instead of showing
		// it; the button is hidden now because it outlives this view.
		isStarMessageCenterFragment = false;
		isDestory = true;
		bt_clear.setVisibility(View.GONE);
		super.onDestroyView();
	}
	/**
	 * Background server refresh: messages for which checkMessage returns true are added to the
	 * local table, then the first page is re-read from offset 0 and tagged REFRESH. A non-zero
	 * server code yields null, which onPostExecute routes to fail.
	 */
	class HttpTask extends AsyncTask<String, Void, Result<ArrayList<MessageCenterModel>>>{
		private String type;
		@Override
		protected Result<ArrayList<MessageCenterModel>> doInBackground(
				String... params) {
			type = params[0];
			HttpHelper helper = new HttpHelper();
			Result<ArrayList<MessageCenterModel>> result = helper.getMessage();
			Result<ArrayList<MessageCenterModel>> centers = new Result<ArrayList<MessageCenterModel>>();
			if(result.getCode() == 0){
				centers = new Result<ArrayList<MessageCenterModel>>();
				SqlLiteUtil.instance();
				if(result.getData().size() > 0){
					for(MessageCenterModel model: result.getData()){
						if(mcdi.checkMessage(model.getId(),getActivity())){
							mcdi.addMessage(model,getActivity());
						}
					}
				}
				ArrayList<MessageCenterModel> mCenterModel = new ArrayList<MessageCenterModel>();
				// Re-reading from the table means the page shows stored and newly added messages
				// together, in the order getMessages returns them.
				mCenterModel = mcdi.getMessages(mCenterModel,getActivity(), 0, load_count);
				centers.setData(mCenterModel);
				centers.setMsg(REFRESH);
			}else{
				return null;
			}
			return centers;
		}
		
		@Override
		protected void onPostExecute(Result<ArrayList<MessageCenterModel>> result) {
			if(result == null){
				fail(result);
				return;
			}
			success(result);
		}
	}
	
		
	
	/**
	 * Handles the refresh result on the main thread. An empty page turns off loading and refresh
	 * and swaps the list for the empty text; otherwise a non-LOADMORE result rebinds and
	 * re-enables load-more only when the page is full, e.g. 20 of 20 rows.
	 */
	public void success(final Result<ArrayList<MessageCenterModel>> result){
		mCenterModels = result.getData();
		if (mCenterModels == null)return;
		if (mCenterModels != null && mCenterModels.size() <= 0) {
			mListView.setPullLoadEnable(false);
			mListView.setEnableLoadMore(false);
			mListView.setPullRefreshEnable(false);
			mListView.setVisibility(View.GONE);
			nomessage.setVisibility(View.VISIBLE);
		}
		adapter = new MessageAdapter();
		if (adapter != null && adapter.getCount() <= 0) {
			return;
		}
		// 当为true的时候为刷新
		if (!LOADMORE.equals(result.getMsg())) {
			mListView.setAdapter(adapter);
			mListView.stopRefresh();
			if (mCenterModels.size() >= load_count) {
				mListView.setPullLoadEnable(true); // 开加载再去刷新或者加载
				mListView.setEnableLoadMore(true);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * On a failed refresh the shown rows stay; start_load moves past the first page if still 0, an
	 * empty list is replaced by the empty text, the refresh spinner stops, and a network-failure
	 * toast shows if the fragment is still attached.
	 */
	public void fail(Result<ArrayList<MessageCenterModel>> result){
		if (start_load == 0) {
 			start_load = start_load + load_count;
 		}
		if (mCenterModels.size()<=0) {
			mListView.setPullLoadEnable(false);
			mListView.setEnableLoadMore(false);
			mListView.setPullRefreshEnable(false);
			mListView.setVisibility(View.GONE);
			nomessage.setVisibility(View.VISIBLE);
		}
		mListView.stopRefresh();
		if(getActivity() == null){
			return;
		}
		ToastUtils.instance().showTextToast(getActivity(), "刷新失败，请检查网络");
	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Records the position only when scrolling stops, so positions mid-fling are not saved.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mPosition = mListView.getFirstVisiblePosition();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onXScrolling(View view) {
		
	}

	@Override
	public void onRefresh(XListView v) {
			// A pull-to-refresh runs the same server task; start_load is set to one page at once,
			// so a load-more before the task ends reads from row 20.
			HttpTask task = new HttpTask();
			AppUtil.startTask(task, new String[]{REFRESH});
			start_load = 1 * load_count;
	}
	@Override
	public void onLoadMore(XListView v) {
		// Runs on the main thread: reads the next page at start_load and appends it to
		// mCenterModels. Example with 45 stored rows: offset 20 returns 20 rows (code 0), offset
		// 40 returns 5 (code 1), and the handler then disables load-more; start_load itself
		// advances in the handler's case 1.
		myHander.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<MessageCenterModel> mCenterModel = new ArrayList<MessageCenterModel>();
				ArrayList<MessageCenterModel> list = mcdi.getMessages(mCenterModel,getActivity(), start_load, load_count);
				if (list.size() < load_count) {
					centers.setCode(1);
				} else {
					centers.setCode(0);
				}
				if (list.size() > 0) {
					for (MessageCenterModel model : list) {
						mCenterModels.add(model);
					}
				}
				centers.setData(mCenterModels);
				centers.setMsg(LOADMORE);
				Message msg = new Message();
				msg.arg1 = 1;
				myHander.sendMessage(msg);
			}
		});
	}

	@Override
	public void onPause() {
		mcdi.updataMessageReadStatus(getActivity());//保存阅读状态
		super.onPause();
	}
	@Override
	public void onStop() {
		// Submits cached subscribe actions through a background task each time the fragment stops.
		AppUtil.startUnImportTask(commitSubTask);
		
		super.onStop();
	}
	
	/**
	 * Reads mCenterModels at call time, so changing that field or its contents and notifying is
	 * enough to update the rows.
	 */
	class MessageAdapter extends BaseAdapter{
		private MessageCenterModel model;

		@Override
		public int getCount() {
			
			return mCenterModels.size();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows with status 2 get their own view type because only they set a title color,
			// which the other statuses never reset; separate types keep those views from being
			// reused for other rows.
			return mCenterModels.get(position).getStatus() == 2 ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;
			View view = convertView;
			// New row views store their child views in an Item tag so recycled views skip the
			// lookups.
			if(convertView == null){
				item = new Item();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_message_center_item, null);
				item.message_center_isnew = (ImageView)view.findViewById(R.id.message_center_isnew);
				item.message_center_time = (TextView)view.findViewById(R.id.message_center_time);
				item.message_center_title = (TextView)view.findViewById(R.id.message_center_title);
				view.setTag(item);
			}else{
				item = (Item)view.getTag();
			}
			//0 未读  1 为已读
			switch (mCenterModels.get(position).getStatus()) {
				case 0:
					item.message_center_isnew.setVisibility(View.VISIBLE);
					item.message_center_title.setPadding(5, 0, 0, 0);
					break;
				case 1:
					item.message_center_isnew.setVisibility(View.GONE);
					item.message_center_title.setPadding(37, 0, 0, 0);
					break;
				case 2:
					// Status 2 resolves the theme's color007 attribute, defaulting to 0 if
					// missing, for the title; the TypedArray is recycled after reading.
					TypedArray a = getActivity().getTheme().obtainStyledAttributes(
			                new int[] {R.attr.color007});
			        int color007 = a.getColor(0, 0);
			        item.message_center_title.setTextColor(color007);
			        a.recycle();
					break;

				default:
					break;
			}
			model = mCenterModels.get(position);
			item.message_center_title.setText(model.getTitle());
			item.message_center_time.setText(DateUtil.getDistanceTime(model.getTime()));
			return view;
		}
		
		class Item{
			ImageView message_center_isnew;
			TextView message_center_time;
			TextView message_center_title;
		}
	}
	
	/**
	 * Shows a non-cancelable confirm dialog whose window content is replaced with the clear-all
	 * layout after show. It looks up the mShowing field on the dialog's superclass and keeps it in
	 * field for dialogDismiss; if the lookup fails, field stays null.
	 */
	private void createClearDialog(Context mContext){
			builder = new AlertDialog.Builder(mContext);
			dialog = builder.create();
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.fragment_clearall);//设置窗体的内容
			TextView tv_clear_cancle = (TextView)window.findViewById(R.id.tv_clear_cancle);
			TextView tv_clear_confirm = (TextView)window.findViewById(R.id.tv_clear_confirm);
			//异常处理dialog
			field = null;
			try {
				field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
			} catch (Exception e) {
			}
			
			tv_clear_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogDismiss(dialog);
				}
			});
			//删除全部
			tv_clear_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                // Confirming logs a pingback event, deletes every stored message for user_id,
	                // empties the in-memory list, and after 300 ms re-runs initBtClear, which
	                // hides the button because the count is now 0.
	                PingBackUtil.JsonToString(new PingBackBean("011160003",
							"", "01116", "") , getActivity());
	                
	               
					Log.d("pingBack", "系统通知清空按钮确定被点击事件pingBack触发：事件ID为：011160003");
					MessageCenterDAOImpl mcimpl = DAOFactory.getMessageCenterDAO();
					mcimpl.deleteAll(user_id);
					mCenterModels.clear();
					dialogDismiss(dialog);
					//当数据清空后清空按钮隐藏。
					myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
				}
			});
	}
	/**
	 * Shared by both dialogs; each dialog creation resets and refills it.
	 */
	private Field field = null;
	private void dialogDismiss(DialogInterface dialog){
		// Writes true into the dialog's mShowing before dismissing; if field is null, set throws,
		// the exception is printed and dismiss is not reached.
		try {
			field.set(dialog, true);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Long-press dialog for one message: deletes it by id for user_id, removes the same index from
	 * mCenterModels, dismisses, then re-checks the count after 300 ms.
	 */
	private void createItemClearDialog(Context mContext, final long id, final int position){
		builder = new AlertDialog.Builder(mContext);
		dialog = builder.create();
		dialog.show();
		builder.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.fragment_clear_item);//设置窗体的内容
		TextView tv_del_msg = (TextView)window.findViewById(R.id.tv_del_msg);
		//异常处理dialog
		field = null;
		try {
			field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
		} catch (Exception e) {
		}
		
		//删除该条消息
		tv_del_msg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageCenterDAOImpl mcimpl = DAOFactory.getMessageCenterDAO();
				mcimpl.deleteById(id, user_id);
				mCenterModels.remove(position);
				dialogDismiss(dialog);
				myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
			}
		});
}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// id comes from getItemId, which returns the index in mCenterModels, so unlike position it
		// needs no header offset; returning true consumes the long press so no item click follows.
		int id2 = (int)id;
		long item_id = mCenterModels.get(id2).getId();
		createItemClearDialog(mContext, item_id, id2);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_clear:
			// Fades the button for 150 ms before showing the clear-all dialog.
			AnimaUtils.setAlphaAnim(bt_clear, 150);
			createClearDialog(mContext);
			break;

		default:
			break;
		}

	}


	
}
