/*
 * Edits the user's ordered channel list for one of three kinds (interest, magazine or self-media),
 * picked by manageDataType, in a drag-sortable grid. A second grid shows recommended channels the
 * user has not subscribed to. Subscriptions come from the fragment arguments under
 * KEY_INTEREST_DATA and recommendations come through the constructor; onCreateView finds the
 * views, builds both adapters and filters the recommendations. Grid callbacks and clicks are
 * routed into mHandler by message code, which moves items between mTagModelList and
 * recommendShowData, queues removals in mDeleteList and sets the shared InterestConfig.isEdited
 * flag. exit() then unsubscribes the queued removals, saves the list per kind and sends pingbacks,
 * and a BACK message pops the fragment and reports a channel to the host activity.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.BookAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.db.DAOFactory;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtils;
import viva.reader.util.SubIndexComparator;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.BookGridView;
import viva.reader.widget.DisorderGridView;
import viva.reader.widget.IListener.IGotFocusListener;
import viva.reader.widget.IListener.IHeightChangeListener;
import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.widget.NewInterestScrollView;

/**
 * Implements the grid focus, click, item-click and height-change callbacks itself, so every view
 * wired in findViewId and setOnClick calls back into this one instance.
 */
@SuppressLint("ValidFragment")
public class NewInterestFragment_mag extends BaseFragment implements IGotFocusListener,View.OnClickListener,AdapterView.OnItemClickListener,IHeightChangeListener{

	public static final String TAG = NewInterestFragment_mag.class.getSimpleName();
	private RelativeLayout ll_interest_view;
	private BookGridView dgv_interest;
	private OnGridItemMagazineClickListener mOnGridItemClickListener;
	private BookAdapter userAdapter;
	private ImageView iv_interest_switch;
	private EditText mNameEdit;
	private Dialog mNameDialog;
	
	private LinearLayout ll_top;
	private RelativeLayout rl_title;
	private TextView tvName,tvDragPrompt,mTvSearch;
	private TextView tvEditChannel;
	/**
	 * Start and end offsets of the top bar's slide animation; initData sets them and message 10
	 * uses them.
	 */
	private int fromTop,stopPosition;
	/**
	 * Channels shown in the main grid; initView passes this list to BookAdapter, and the code
	 * refreshes that adapter after each change to it.
	 */
	private ArrayList<Subscription> mTagModelList;
	/**
	 * Channels removed during this session that are still waiting to be unsubscribed; it is
	 * cleared only when unSubscribeList returns true, so failed removals stay queued for the next
	 * attempt.
	 */
	private ArrayList<Subscription> mDeleteList;
	/**
	 * Reused buffer filled by clearNullData; each call replaces its contents.
	 */
	private ArrayList<Subscription> updateList;
	private RelativeLayout mView,mRlSearch;
	/**
	 * Becomes true once this fragment has popped itself from the back stack, so the BACK message
	 * does not pop a second time; onClick and onItemClick reset it to false.
	 */
	public boolean isPopback = false;
	private MyFragmentStatePagerAdapter mFragmentAdapter;
	private OrderInfo mInfo;
	private RelativeLayout orderMoreBtn;
	private BaseAdapter recommendAdapter;
	private LinearLayout no_order_layout;
	private DisorderGridView no_order_gridview;
	/**
	 * Full recommendation list from the constructor. Nothing in this class adds to or removes from
	 * it; it is only read to decide which channels may appear in recommendShowData.
	 */
	private ArrayList<Subscription> recommendAllData;
	/**
	 * Recommendations on screen: the unsubscribed entries of recommendAllData, plus deleted grid
	 * channels whose id also appears in recommendAllData.
	 */
	private ArrayList<Subscription> recommendShowData;
	/**
	 * Message code that makes mHandler show msg.obj as a toast; showToastMessage uses it from the
	 * HTTP callback.
	 */
	private static final int TOAST = 10086;
	private NewInterestScrollView scrollView;
	private ImageView mIvSearch;
	/**
	 * Codes passed to pingBack(); each sends the empty message of the same number to
	 * PingBackConfig.mPingBackHandler.
	 */
	private static final int PINGPACK_DEL = 0;
	private static final int PINGPACK_IDETED = 1;
	private static final int PINGPACK_NOT_EDITED = 2;
	private static final int PINGPACK_CLOSE = 3;
	private static final int PINGPACK_DISCOVERVIEW = 5;
	/**
	 * 编辑栏目中的“点击关闭或按键返回”动作的id
	 */
	public static final int BACK = 4;
	public static final String KEY_INTEREST_DATA = "intrest_data_key";
	/**
	 * Values of manageDataType. They choose the fixed item count, the title, whether the
	 * recommendation area shows, the subscription type used in syncSubs and which preference list
	 * exit() writes.
	 */
	public static final int MANAGE_TYPE_INTEREST = 101;
	public static final int MANAGE_TYPE_MAG = 102;
	public static final int MANAGE_TYPE_SELFMEDIA = 103;
	private int manageDataType;
	private int uid;
	/**
	 * Count of leading grid items that cannot be dragged or swapped. findViewId copies the
	 * per-kind value (0 for interest, 1 for magazine and self-media) into noSwapCount and into the
	 * grid.
	 */
	public int noSwapCount;
	public int interestNoSwap = 0;
	public int magNoSwap = 1;
	public int selfNoSwap =1;
	/**
	 * Night-mode colors used only by the rename dialog.
	 */
	private static final String nightNicknameBG = "#444444";
	private static final String nightBtnBG = "#4e4e4e";
	private static final String nightTextColor = "#f7f7f7";
	/**
	 * Host activity, set in onCreate; the more-button branch of onClick casts it to the host
	 * activity type.
	 */
	private Context mContext ;
	
	/**
	 * The host activity implements this and onAttach casts it. It receives the chosen channel and
	 * its grid position when the user opens a channel or leaves the editor, and a close callback.
	 */
	public interface OnGridItemMagazineClickListener{
		public void onGridItemMagazineClick(Subscription v,int currentPageIndex);
		public void onOrderCloseMagazineClick();
	}
	
	/**
	 * Leaves manageDataType at 0, which matches none of the MANAGE_TYPE values, so findViewId then
	 * sets no title text and no per-kind fixed count.
	 */
	public NewInterestFragment_mag() {
		super();
		this.recommendAllData = new ArrayList<Subscription>();
	}
	/**
	 * Keeps the given list by reference. All three values live only in fields, and nothing else in
	 * this class sets them.
	 */
	public NewInterestFragment_mag(int manageDataType,MyFragmentStatePagerAdapter mFragmentAdapter,ArrayList<Subscription> recommendAllData) {
		this.manageDataType = manageDataType;
		this.mFragmentAdapter = mFragmentAdapter;
		this.recommendAllData  = recommendAllData;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getActivity().setTheme(R.style.AppTheme);
		mContext = getActivity();
		// Registers this fragment's handler globally. onKeyDown sends BACK through
		// InterestConfig.mHandler, so the message reaches whichever fragment registered last.
		InterestConfig.mHandler = mHandler;
		updateList = new ArrayList<Subscription>();
		// Arguments must hold an ArrayList of Subscription under KEY_INTEREST_DATA before onCreate
		// runs; onCreateView and the handler read this list later.
		mTagModelList = (ArrayList<Subscription>) getArguments().getSerializable(KEY_INTEREST_DATA);
		// Special channels are moved to the front only when the host is
		// InterestPageFragmentActivity; see reorderTagList.
		if (getActivity() instanceof  InterestPageFragmentActivity) {
			reorderTagList(mTagModelList);
		}
		recommendShowData = new ArrayList<>();
	}

	/**
	 * Builds the rename dialog. The argument is used as the starting text and is fully selected,
	 * so typing replaces it. Save checks the network, checks for empty text and checks width
	 * before it calls submitChannelName.
	 */
	private void showEditNameDialog(String modifyNameChannelId) {
		mNameDialog = new Dialog(getActivity(),R.style.person_info_dialog);
		mNameDialog.setContentView(R.layout.me_person_modify_name);
		mNameDialog.setCanceledOnTouchOutside(false);
		mNameEdit = (EditText)mNameDialog.findViewById(R.id.me_nickname_ed);
		TextView name_title = (TextView)mNameDialog.findViewById(R.id.me_person_name_title);
		name_title.setText("修改频道名");
		TextView name_cancel = (TextView)mNameDialog.findViewById(R.id.me_nickname_cancel);
		name_cancel.setText("取消");
		final TextView name_save = (TextView)mNameDialog.findViewById(R.id.me_nickname_save);
		name_save.setText("确定");
		mNameEdit.requestFocus();
		mNameEdit.setText(modifyNameChannelId);
		mNameEdit.setSelection(modifyNameChannelId.length());
		mNameEdit.selectAll(); // 选中全部文字
		// inner records where the latest edit started. afterTextChanged deletes a space at that
		// index, or deletes a trailing space when the edit is at the end. Example: typing a space
		// into "ab" at index 1 gives "a b"; inner is 1 and 1 < 2, so charAt(1) is removed.
		mNameEdit.addTextChangedListener(new TextWatcher() {
			private int inner;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inner = start;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 去掉输入的空格
				if(s.length() > 0){
					name_save.setEnabled(true);
					name_save.setTextColor(Color.parseColor("#f03737"));
					if (inner < s.length() - 1) {
						if (s.charAt(inner) == ' ') {
							s.delete(inner, inner + 1);
						}
					} else {
						if (s.charAt(s.length() - 1) == ' ') {
							s.delete(s.length() - 1, s.length());
						}
					}
				}
			}
		});
		ImageView cancel = (ImageView)mNameDialog.findViewById(R.id.me_nickname_input_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNameEdit.setText("");
			}
		});
		// Night mode swaps the backgrounds, text colors and clear icon for the darker set.
		if(true == VivaApplication.config.isNightMode()){
			mNameDialog.findViewById(R.id.me_person_nickname).setBackgroundResource(R.drawable.me_round_corner_night);
			name_title.setTextColor(Color.parseColor(nightTextColor));
			mNameEdit.setTextColor(Color.parseColor(nightTextColor));
			mNameEdit.setBackgroundColor(Color.parseColor(nightNicknameBG));
			name_cancel.setBackgroundColor(Color.parseColor(nightBtnBG));
			name_save.setBackgroundColor(Color.parseColor(nightBtnBG));
			cancel.setImageResource(R.drawable.me_input_cancel_night);
		}
		// Widens the dialog to the configured screen width minus 10 pixels.
		WindowManager.LayoutParams lp1 = mNameDialog.getWindow().getAttributes();
		lp1.width = VivaApplication.config.getWidth() - 10;
		mNameDialog.getWindow().setAttributes(lp1);
		name_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mNameDialog) {
					mNameDialog.dismiss();
					mNameDialog = null;
				}
			}
		});
		name_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputName = mNameEdit.getText().toString();
				if (NetworkUtil.isNetConnected(getActivity())) {
					if(inputName!=null && inputName.length()>0){
						// Names for which StringUtils.strOfHalfAngleNum returns more than 10 are
						// rejected with a toast, and the dialog stays open for correction.
						if(StringUtils.strOfHalfAngleNum(inputName) > 10){
							Toast.makeText(getActivity(),"最多不超过5个汉字或10个字母",Toast.LENGTH_SHORT).show();
						}else {
							// The dialog closes before the request is sent, so the result arrives
							// with no dialog on screen.
							if (null != mNameDialog) {
								mNameDialog.dismiss();
								mNameDialog = null;
							}
							submitChannelName(inputName);
						}
					}else {
						Toast.makeText(getActivity(), "频道名不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mNameDialog.show();
		// 使当前EditText获取焦点
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// 显示输入法
				InputMethodManager inputManager = (InputMethodManager) mNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				inputManager.showSoftInputFromInputMethod(mNameEdit.getWindowToken(), 0);

			}
		}, 200);
	}

	/**
	 * Sends a GET made of the rename URL, the public parameters and a URL-encoded tagname. If the
	 * encoding call throws, the request is sent without tagname.
	 */
	private void submitChannelName(final String name) {
		StringBuilder builder = new StringBuilder();
		builder.append(HttpHelper.URL_CHANGE_MINE_CHANNELNAME);
		builder.append(HttpReq.buildPublicParams(getActivity(), null, false));
		try {
			builder.append("&tagname=" + URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = builder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url , VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				// Responses other than 200, empty bodies and JSON parse errors end silently. Only
				// a parsed code other than "0" shows the failure toast.
				if (200 == response.getResponseCode()){
					byte[] bytes = response.getBytes();
					if (bytes != null && bytes.length > 0){
						String content = new String(bytes);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if ("0".equals(jsonObject.getString("code"))){
								for (Subscription sub : mTagModelList){
									// Every channel with special index 2 takes the new name. Each
									// match posts its own runnable to the main looper to refresh
									// the adapters and store the name for uid together with the
									// first-edit flag.
									if (sub.getSpecialIndex() == 2 ){
										sub.setName(name);
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												updateAdapter();
												SharedPreferencesUtil.setFirstEditSelfChannel(VivaApplication.getAppContext(),true);
												SharedPreferencesUtil.setMineTagName(VivaApplication.getAppContext(),name,uid);
											}
										});
									}
								}
							}
							else {
								// Goes through showToastMessage so the toast is shown from
								// mHandler, not from this callback.
								NewInterestFragment_mag.this.showToastMessage("频道名修改失败，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(getActivity() , request);
	}

	private void showToastMessage(String message){
		Message m = Message.obtain();
		m.what = TOAST;
		m.obj = message;
		mHandler.sendMessage(m);
	}
	/**
	 * Refreshes the grid, and also the pager when the constructor supplied one, so both follow
	 * list changes.
	 */
	private void updateAdapter(){
		userAdapter.notifyDataSetChanged();
		if (mFragmentAdapter != null)
			mFragmentAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resets the shared edit and drag flags for a new session; later edits set isEdited again.
		InterestConfig.isEdited = false;
		InterestConfig.isMove = false;	
		mView = (RelativeLayout)inflater.inflate(R.layout.fragment_new_interest, container, false);
		// Order matters: findViewId finds the grids and ll_top, initData reads them, initView
		// binds adapters to them, and initInterestNoOrderLayout needs recommendAdapter from
		// initView.
		findViewId();
		initData(true);
		updateOrderInfo();
		initView();
		initInterestNoOrderLayout();
		// The brightness is only logged here.
		int b = getScreenBrightness(getActivity());
		Log.d(TAG,"screenBrightness == " + b);
		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Refreshes both grids only when InterestConfig.isEdited is set, for example after syncSubs
	 * changed the lists.
	 */
	public void refreshSubAdapter(){
		if(InterestConfig.isEdited){
			if (userAdapter != null) {
				userAdapter.notifyDataSetChanged();
			}
			if (recommendAdapter != null)
				recommendAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds recommendShowData from the unsubscribed entries of recommendAllData. It also copies
	 * each recommendation's corner value onto the subscribed channel with the same id.
	 */
	private void initInterestNoOrderLayout() {
		if (recommendShowData != null)
			recommendShowData.clear();
		for (Subscription tagRecom : recommendAllData){
			if(!tagRecom.isIssubscribed())
				recommendShowData.add(tagRecom);
			for (Subscription tag : mTagModelList){
				if (tag.getId()==tagRecom.getId())
					tag.setCorner(tagRecom.getCorner());
			}
		}
		// The main grid refresh is posted to the main looper; the recommendation grid is refreshed
		// right away and the scroll view returns to the top.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				userAdapter.notifyDataSetChanged();
			}
		});
		recommendAdapter.notifyDataSetChanged();
		scrollView.scrollTo(0, 0);
		// A recommendation tap becomes message 15, with the tapped position in arg1.
		no_order_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message m = Message.obtain(mHandler, 15);
				m.arg1 = position;
				m.sendToTarget();
			}
		});
	}

	/**
	 * Subscribes through the user object. Only a return of 1 counts a follow task and submits the
	 * subscription on a background task. The pingback with e51 "1" is sent whatever the return
	 * value; deleteIntesterPingBack sends the same event with e51 "0".
	 */
	protected void subscribe(final Subscription tag) {
		int ret = VivaApplication.getUser(getActivity()).subscribe(tag, getActivity(), getFragmentManager());
		if (ret == 1) {
			CommonUtils.getCommonInstance().countTask(
					getActivity(), CommonUtils.TaskType.task_follow);
			AppUtil.startUnImportTask(new Runnable(){
				public void run() {
					new HttpHelper().submitSub(tag);
				}
			});
		}
		PingBackBean pb = new PingBackBean("00021008", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", tag.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "1");
		extra.setMap("e48", ""+tag.getId());
		pb.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pb, getActivity());
	}
	
	/**
	 * The host activity must implement OnGridItemMagazineClickListener, or this cast throws
	 * ClassCastException. The tab bar and title stay hidden until onDestroyView or a close shows
	 * them again.
	 */
	@Override
	public void onAttach(Activity activity) {
		mOnGridItemClickListener = (OnGridItemMagazineClickListener)activity;
		TabHome.hide();
		TabHome.tabHomeInstance.hideTitle();
		super.onAttach(activity);
	}
	
	private void findViewId() {
		ll_top = (LinearLayout) mView.findViewById(R.id.ll_top);
		dgv_interest = (BookGridView)mView.findViewById(R.id.dgv_interest);
		orderMoreBtn = (RelativeLayout) mView.findViewById(R.id.interest_order_layout_more_btn);
		scrollView = (NewInterestScrollView) mView.findViewById(R.id.mag_scrollview);
		// Gives the grid its count of fixed leading items for the current kind; a manageDataType
		// of 0 matches no branch and keeps the previous noSwapCount.
		if(manageDataType == MANAGE_TYPE_INTEREST){
			dgv_interest.setNoSwapNum(interestNoSwap);
			dgv_interest.setmItemNoMove(interestNoSwap);
			noSwapCount = interestNoSwap;
		}else if (manageDataType == MANAGE_TYPE_MAG) {
			dgv_interest.setNoSwapNum(magNoSwap);
			dgv_interest.setmItemNoMove(magNoSwap);
			noSwapCount =  magNoSwap;
		} else if (manageDataType == MANAGE_TYPE_SELFMEDIA){
			dgv_interest.setNoSwapNum(selfNoSwap);
			dgv_interest.setmItemNoMove(selfNoSwap);
			noSwapCount = selfNoSwap;
		}
		// Clamps the count at zero, so a negative per-kind value becomes 0.
		noSwapCount = noSwapCount < 0 ? 0:noSwapCount;
		dgv_interest.setFromTab(manageDataType);
		rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
		tvName = (TextView) mView.findViewById(R.id.tv_take);
		no_order_layout = (LinearLayout) mView.findViewById(R.id.all_interest_order_layout);
		no_order_gridview = (DisorderGridView) mView.findViewById(R.id.no_order_interest_gridView);
		// The recommendation area and the more button start visible; only the self-media kind
		// hides them.
		no_order_layout.setVisibility(View.VISIBLE);
		orderMoreBtn.setVisibility(View.VISIBLE);
		if(manageDataType == MANAGE_TYPE_INTEREST){
			tvName.setText(R.string.homepate_interest);
		}else if(manageDataType == MANAGE_TYPE_MAG){
			tvName.setText(R.string.homepage_magazine_take);
		}else  if (manageDataType == MANAGE_TYPE_SELFMEDIA){
			no_order_layout.setVisibility(View.GONE);
			orderMoreBtn.setVisibility(View.GONE);
			tvName.setText(R.string.homepate_wemedia);
		}
		iv_interest_switch = (ImageView) mView.findViewById(R.id.iv_interest_switch);
		iv_interest_switch.setOnClickListener(this);
		ll_interest_view = (RelativeLayout) mView.findViewById(R.id.ll_interest_view);
		ll_interest_view.setOnClickListener(this);
		mRlSearch = (RelativeLayout) mView.findViewById(R.id.mag_search_tv);
		mIvSearch = (ImageView) mView.findViewById(R.id.mag_search_icon_iv);
		mTvSearch = (TextView) mView.findViewById(R.id.mag_search_text);
		tvEditChannel = (TextView) mView.findViewById(R.id.mag_book_eidt_iv);
		tvDragPrompt = (TextView) mView.findViewById(R.id.mag_book_sort_prompt_tv);
		tvEditChannel.setOnClickListener(this);
		mRlSearch.setOnClickListener(this);
		mView.setOnClickListener(this);
		orderMoreBtn.setOnClickListener(this);
		// Night mode darkens the top bar, grid, title bar and search box.
		if(VivaApplication.config.isNightMode()){
			ll_top.setBackgroundColor(Color.parseColor("#2a2a2a"));
			dgv_interest.setBackgroundColor(Color.parseColor("#2a2a2a"));
			mRlSearch.setBackgroundResource(R.drawable.book_search_frame_night);
			mIvSearch.setImageResource(R.drawable.book_search_night);
			mTvSearch.setTextColor(Color.parseColor("#4d4d4d"));
			rl_title.setBackgroundColor(Color.parseColor("#2a2a2a"));
		}
	}

	/**
	 * Clears updateList, reloads uid and starts a fresh mDeleteList, which drops any removals
	 * still pending. Sets the slide to run from -100 to ll_top's current height; message 10 plays
	 * it only when isToAnimation is true.
	 */
	private void initData(boolean isToAnimation) {
		if (updateList.size() > 0) {
			updateList.clear();
		}
		uid = VivaApplication.getUser(mContext).getUid();
		mDeleteList = new ArrayList<Subscription>();
		fromTop = -100;
		stopPosition = ll_top.getHeight();
		dgv_interest.setClickable(true);
		dgv_interest.setFocusable(true);
		if(isToAnimation)
			mHandler.sendEmptyMessage(10);	
	}
	
	/**
	 * Creates new adapters on every call; onActivityResult calls this again to bind them to the
	 * updated list.
	 */
	private void initView() {
		userAdapter = new BookAdapter(mContext,mTagModelList,manageDataType,noSwapCount);
		dgv_interest.setAdapter(userAdapter);
		recommendAdapter = new RecommendAdapter();
		no_order_gridview.setAdapter(recommendAdapter);
		setOnClick();
	}
	
	/**
	 * Wires the focus, item-click and click listeners; handler message 13 and onItemClick call it
	 * again to restore them.
	 */
	private void setOnClick() {
		dgv_interest.setFocusListener(this);
		dgv_interest.setOnItemClickListener(this);
		iv_interest_switch.setOnClickListener(this);
		rl_title.setOnClickListener(this);
	}
	
	// 过滤名称为空或名称为“更多”的数据
	private ArrayList<Subscription> clearNullData(ArrayList<Subscription> mList2) {
		// Returns the shared updateList rather than a new list, so a caller must use the result
		// before the next call. Kept entries stay in their original order.
		if (updateList != null) {
			updateList.clear();
		}
		for (Subscription t : mList2) {
			String name = t.getName();
			if (!TextUtils.isEmpty(name)
					&& !name.equals(mContext.getResources().getString(
							R.string.interest_more))) {
				updateList.add(t);
			}
		}
		return updateList;
	}

	@Override
	public void onClick(View v) {
		// Cleared first, so only the close branch below marks the fragment as already popped.
		isPopback = false;
		switch (v.getId()) {
		// Ignored while InterestConfig.isMove is true. Pops the back stack and sets isPopback so
		// the BACK handler does not pop again; BACK then saves through exit() and reports a
		// channel through backByItem.
		case R.id.iv_interest_switch:
			if(!InterestConfig.isMove){
				isPopback = true;
				getActivity().getSupportFragmentManager().popBackStack();
				mHandler.sendEmptyMessage(BACK);
				TabHome.show();
				TabHome.tabHomeInstance.showTitle();
			}
			break;
		// Toggles edit mode. Leaving it restores the recommendation area (except for self-media)
		// and calls exit() to save; entering it hides that area.
		case R.id.mag_book_eidt_iv:
			if(InterestConfig.isMove)
				return;
			if (userAdapter != null) {
				boolean isEdtable = userAdapter.getEditable();
				if (isEdtable) {// 完成
					userAdapter.setEditable(false);
					dgv_interest.isEdite = false;
					tvEditChannel.setText("\u6392\u5e8f\u522a\u9664");
					tvDragPrompt.setVisibility(View.GONE);
					if(no_order_layout != null && manageDataType != MANAGE_TYPE_SELFMEDIA){
						no_order_layout.setVisibility(View.VISIBLE);
						orderMoreBtn.setVisibility(View.VISIBLE);
					}
					exit();
				} else {// 编辑
					userAdapter.setEditable(true);
					dgv_interest.isEdite = true;
					tvEditChannel.setText("完成");
					tvDragPrompt.setVisibility(View.VISIBLE);
					if(no_order_layout != null){
						no_order_layout.setVisibility(View.GONE);
						orderMoreBtn.setVisibility(View.GONE);
					}
				}
				userAdapter.notifyDataSetChanged();
				recommendAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.mag_search_tv:
			if(InterestConfig.isMove)
				return;
			// BACK saves and closes this fragment before SearchActivity opens.
			mHandler.sendEmptyMessage(BACK);
			rl_title.setVisibility(View.GONE);
			SearchActivity.invoke(getActivity(), null, null, null);
			break;
		// Passes the host activity's mTagModeList to CategoryActivity with request code 12306.
		// mContext must be InterestPageFragmentActivity or MagazineActivity, or the cast on the
		// else path throws.
		case R.id.interest_order_layout_more_btn:
			if (mInfo == null) {
				mInfo = new OrderInfo();
			}
			if (mContext instanceof InterestPageFragmentActivity) {
				mInfo.setmList(((InterestPageFragmentActivity) mContext).mTagModeList);
			} else {
				mInfo.setmList(((MagazineActivity)mContext).mTagModeList);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderinfo", mInfo);
			bundle.putInt("managetypekey", manageDataType);
			Intent in = new Intent(getActivity(), CategoryActivity.class);
			if (getActivity() != null) {
				in.putExtras(bundle);
				getActivity().startActivityForResult(in, 12306);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isPopback = false;
		// When the long-click flag is set (message 8 sets it), the click only clears it and opens
		// nothing.
		if (userAdapter.getLongClick()) {// 进入修改状态
			userAdapter.setLongClick(false);
			return;
		}
		if (userAdapter.getEditable()) {// 编辑状态下不进行任何操作
			return;
		}
		if (mOnGridItemClickListener != null) {
			TextView v = (TextView) view.findViewById(R.id.tv_interest_item);
			final String text = v.getText().toString();
			// When VivaApplication.mapName maps the tapped name to itself, a background thread
			// fetches the user's subscriptions and sets a bookmark value of 1 for each entry with
			// that name. The name is then removed from the map, so this happens once per name.
			if (text != null && text.equals(VivaApplication.mapName.get(text))) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<SubNew> mSubNum = requestMeSubNumAndSave(mContext,DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId());
						for (int i = 0; i < mSubNum.size(); i++) {
							SubNew subNew = mSubNum.get(i);
							if (subNew.getName().equals(text)) {
								SharedPreferencesUtil.setBookmark(mContext, DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId(), subNew.getMagId() + "",1);
							}
						}
					}
				}).start();
				VivaApplication.mapName.remove(text);
			}
			if (!TextUtils.isEmpty(text)) {
				// The more item closes the editor and opens the discover screen on tab 2; any
				// other item saves and hands the tapped channel and its position to the host.
				if (dgv_interest.isMore(v)) {
					exit();
					// 拉起发现页宝藏那个栏目
					TabHome.moreActivity("DiscoverViewPagerActivity", 2);
					pingBack(PINGPACK_DISCOVERVIEW);
				} else {
					exit();
					Subscription clickTag = (Subscription) parent.getItemAtPosition(position);
					mOnGridItemClickListener.onGridItemMagazineClick(clickTag, position);
				}
			} else {// 如果“更多”被long press拖拽
				setOnClick();
			}
		}
		// The title bar is hidden after every tap, including taps ignored in edit mode.
		rl_title.setVisibility(View.GONE);
		
	}
	
	/**
	 * The second parameter is the result code. When it is 102, everything is rebuilt;
	 * initData(false) skips the slide animation and drops any pending removals.
	 */
	@Override
	public void onActivityResult(int requestCode, int data, Intent dataResult) {
		super.onActivityResult(requestCode, data, dataResult);
		if(102 == data){
			initData(false);
			updateOrderInfo();
			initView();
			setOnClick();
		}
	}
	/**
	 * Reconciles this page with the user's subscriptions of its type (1 for interest, 2 for
	 * magazine; self-media returns at once), setting isEdited on any change. Relies on
	 * Subscription.equals for contains and removeAll. Example: a magazine page [A,B] with
	 * subscriptions [B,C] ends as [B,C], and A returns to the recommendations if its id is in
	 * recommendAllData.
	 */
	public void syncSubs() {
		ArrayList<Subscription> subs = VivaApplication.getUser(mContext).getmSubScription();
		List<Subscription> removeSubs = new ArrayList<Subscription>();
		int type = -1;
		if (manageDataType == MANAGE_TYPE_INTEREST) {
			type = 1;
		} else if (manageDataType == MANAGE_TYPE_MAG) {
			type = 2;
		} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
			type = -1;
		}
		if (type == -1)
			return;
		for (Subscription sub : subs) {
			if(sub.getType() == type && !mTagModelList.contains(sub)) {
				mTagModelList.add(sub);
				InterestConfig.isEdited = true;
			}
			// Any subscription found in recommendShowData is dropped from it, whatever its type.
			if(recommendShowData.contains(sub)) {
				removeSubs.add(sub);
				InterestConfig.isEdited = true;
			}
		}
		recommendShowData.removeAll(removeSubs);
		removeSubs.clear();
		for (Subscription sub : mTagModelList) {
			if (sub.getType() == type && !subs.contains(sub)) {
				removeSubs.add(sub);
				for (int i = 0; i < recommendAllData.size(); i ++) {
					Subscription tagCommon = recommendAllData.get(i);
					if (sub.getId() == tagCommon.getId()) {
						recommendShowData.add(tagCommon);
					}
				}
			}
		}
		// Re-sorts the recommendations with SubIndexComparator after entries are added back.
		Collections.sort(recommendShowData, new SubIndexComparator());
		mTagModelList.removeAll(removeSubs);
		if (removeSubs.size() > 0) {
			InterestConfig.isEdited = true;
		}
		removeSubs.clear();
	}

	/**
	 * Maps grid codes 0, 1 and 2 to handler messages with the same numbers; other codes are
	 * ignored.
	 */
	@Override
	public void OnGotFocusListener(int pos) {
		switch (pos) {
		case 0:// 开始展现"拖动删除"画面
			mHandler.sendEmptyMessage(0);
			break;
		case 1:// onitemdeleted
			mHandler.sendEmptyMessage(1);
			break;
		case 2:// ontouch-up
			mHandler.sendEmptyMessage(2);
			break;
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * fragment. Grid callbacks, click forwards and the global InterestConfig.mHandler all reach it
	 * by message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dontDelView();
				break;
			case 1:
				break;
			case 2:
				// Clears the long-click flag; message 5 also sends this when it refuses a delete.
				userAdapter.setLongClick(false);
				break;
			// Pops only if onClick has not already done so, then saves through exit() and reports
			// the current channel to the host through backByItem.
			case BACK:
				if (!isPopback) {
					isPopback = true;
					rl_title.setVisibility(View.GONE);
					getFragmentManager().popBackStack();
				}
				exit();
				backByItem();
				break;
			case TOAST:
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// arg1 indexes mTagModelList, not the visible items. An index past the end returns at
			// once, which also skips removeDragImage below. Example: an interest list of size 1
			// with arg1 0 passes the bound check, but tagSize <= 1, so only message 2 is sent and
			// the channel stays.
			case 5:
				synchronized (this) {
					int deletePos = msg.arg1;//deletePos是对应完全数据中的位置而不是显示数据
					int tagSize = mTagModelList.size();
					if (deletePos >= tagSize)
						return;
					if (manageDataType == MANAGE_TYPE_INTEREST && tagSize <= 1) {
						mHandler.sendEmptyMessage(2);
					} else {
						// Interest, and magazine when recommendShowData exists, send the removed
						// channel back to the recommendations if its id is in recommendAllData;
						// self-media only sends its own pingback.
						if (manageDataType == MANAGE_TYPE_INTEREST || (manageDataType == MANAGE_TYPE_MAG && recommendShowData != null)) {
							Subscription deletedSub = mTagModelList.get(deletePos);
							for (int i = 0; i < recommendAllData.size(); i ++) {
								Subscription com = recommendAllData.get(i);
								if (deletedSub.getId() == com.getId()) {
									recommendShowData.add(deletedSub);
								}
							}
							Collections.sort(recommendShowData, new SubIndexComparator());
							if (recommendAdapter != null)
								recommendAdapter.notifyDataSetChanged();
							deleteIntesterPingBack(mTagModelList.get(deletePos));
						} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
							deleteSelfMediaPingBack(mTagModelList.get(deletePos));
						}
						// Queued before removal, then saveSubscrition tries to unsubscribe
						// straight away; a failure leaves it queued for exit().
						mDeleteList.add(mTagModelList.get(deletePos));
						mTagModelList.remove(deletePos);
						updateAdapter();
						saveSubscrition();
					}
					userAdapter.notifyDataSetChanged();
					InterestConfig.isEdited = true;
					dgv_interest.removeDragImage();
				}
				break;
			case 6:
				break;
			case 8:
				// Enters edit mode with the long-click flag set and the same screen changes as the
				// edit button's edit branch.
				userAdapter.setEditable(true);
				dgv_interest.isEdite = true;
				userAdapter.setLongClick(true);
				userAdapter.notifyDataSetChanged();
				tvEditChannel.setText("完成");
				tvDragPrompt.setVisibility(View.VISIBLE);
				if(no_order_layout != null){
					no_order_layout.setVisibility(View.GONE);
					orderMoreBtn.setVisibility(View.GONE);
				}
				break;
			case 13:
				setOnClick();
				break;
			case 15:
				// arg1 is a position in recommendShowData. A channel already in the grid is
				// ignored; otherwise it is subscribed, appended to the grid and removed from the
				// recommendations.
				int toRom = msg.arg1;
				Subscription s = recommendShowData.get(toRom);
				if(!mTagModelList.contains(s)) {
					subscribe(s);
					mTagModelList.add(s);
					recommendShowData.remove(toRom);
					updateAdapter();
					recommendAdapter.notifyDataSetChanged();
					InterestConfig.isEdited = true;
				}
				break;
			case 16:
				// msg.obj's text becomes the rename dialog's starting text.
				String channelId = msg.obj.toString();
				showEditNameDialog(channelId);
				break;
			case 10:
				// Slides the top bar from fromTop to stopPosition over 200 ms.
				AnimaUtils.setTranslet(ll_top,0,0,fromTop,stopPosition,200L);
			}
		}
	};
	
	private void dontDelView() {
		masteRelese();
	}

	/**
	 * Saves the session: unsubscribes pending removals, stores the grid list without blank or more
	 * entries for this kind and uid, and commits the user's subscriptions. Any exception from that
	 * commit is caught and printed.
	 */
	public  void exit() {
		Log.d(TAG,"mDeleteList 里有" + mDeleteList.size() + " ,个");
		if (mDeleteList != null && mDeleteList.size() > 0) {
			boolean b = VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList,VivaApplication.getAppContext());
			if (b) {
				mDeleteList.clear();
				pingBack(PINGPACK_DEL);
			}
			// For the interest page, puts true under key -4 in the host's firstLoadMap after any
			// unsubscribe attempt, whether or not it succeeded.
			if (manageDataType == MANAGE_TYPE_INTEREST && getActivity() != null) {
				((InterestPageFragmentActivity)getActivity()).firstLoadMap.put(-4, true);
			}
		}
		// 过滤无效数据后再保存
		ArrayList<Subscription> listWithoutNull = clearNullData(mTagModelList);
		// Upload messages and the edited pingback are sent only when something changed. Self-media
		// saves its list only in that case, while interest and magazine save either way.
		if (InterestConfig.isEdited) {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid, listWithoutNull);
				CommonUtils.UpLoadMessage(1);
			} else if (manageDataType == MANAGE_TYPE_MAG) {
				SharedPreferencesUtil.saveMagListKey(mContext, uid, listWithoutNull);
				CommonUtils.UpLoadMessage(2);
			} else if (manageDataType == MANAGE_TYPE_SELFMEDIA) {
				SharedPreferencesUtil.saveSelfMediaListKey(mContext, uid, listWithoutNull);
			}
			pingBack(PINGPACK_IDETED);
		}else {
			if (manageDataType == MANAGE_TYPE_INTEREST) {
				SharedPreferencesUtil.saveInterestListKey(mContext, uid, listWithoutNull);
			}
			else  if (manageDataType == MANAGE_TYPE_MAG){
				SharedPreferencesUtil.saveMagListKey(mContext, uid, listWithoutNull);
			}
			pingBack(PINGPACK_NOT_EDITED);
		}
		try
		{
			Login.commitUserSubWithTask();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Codes without a case are ignored.
	 */
	private void pingBack(int pos){
		switch (pos) {
		case PINGPACK_DEL:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(0);
			break;
		case PINGPACK_IDETED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(1);
			break;
		case PINGPACK_NOT_EDITED:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(2);
			break;
		case PINGPACK_CLOSE:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(3);
			break;
		case PINGPACK_DISCOVERVIEW:
			PingBackConfig.mPingBackHandler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Sends the close pingback, clears the shared isMove flag and shows the tab bar and title
		// hidden in onAttach and onCreateView.
		pingBack(PINGPACK_CLOSE);
		InterestConfig.isMove = false;
		TabHome.show();
		TabHome.tabHomeInstance.showTitle();
	}
	
	/**
	 * Not a Fragment callback, so the host must forward key events to it. The first Back leaves
	 * edit mode and returns false without calling exit(); the next one sends BACK to the globally
	 * registered handler. Every other key also returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (userAdapter != null && userAdapter.getEditable()) {// 完成
				userAdapter.setEditable(false);
				dgv_interest.isEdite = false;
				tvEditChannel.setText("\u6392\u5e8f\u522a\u9664");
				tvDragPrompt.setVisibility(View.GONE);
				if(no_order_layout != null && manageDataType != MANAGE_TYPE_SELFMEDIA){
					no_order_layout.setVisibility(View.VISIBLE);
					orderMoreBtn.setVisibility(View.VISIBLE);
				}
				userAdapter.notifyDataSetChanged();
				return false;
			}
			InterestConfig.mHandler.sendEmptyMessage(BACK);
			return true;
		}else {
			return true;
		}
	}

	/**
	 * Chooses the channel reported to the host. On InterestPageFragmentActivity it starts from
	 * currTagIndex and, past the fixed items, looks up the last viewed name; elsewhere it looks
	 * that name up from 0. Example: currTagIndex 4, three items and no name match give filter_pos
	 * 4, so backTag becomes item 0 while 4 is still passed as the position.
	 */
	private void backByItem() {
		List<Subscription> mData = userAdapter.getChannnelLst();
		int filter_pos = 0;
		Subscription backTag = null;
		if (getActivity() instanceof InterestPageFragmentActivity) {
			filter_pos = ((InterestPageFragmentActivity)getActivity()).currTagIndex;
			if(filter_pos >= userAdapter.getNoSwapCount()){
				filter_pos = backSubIndex(filter_pos,mData);
			}
		} else {
			if (mData.size() > 0) {
				filter_pos = backSubIndex(0,mData);
			} else {
				filter_pos = 0;
			}
		}
		if (filter_pos < mData.size()) {
			backTag = mData.get(filter_pos);
		} else {
			backTag = null;
		}
		if (backTag == null && !mData.isEmpty()) {
			backTag = mData.get(0);
		}
		//根据频道名称获取到上次浏览的频道位置并返回
		mOnGridItemClickListener.onGridItemMagazineClick(backTag, filter_pos);
	}

	/**
	 * Returns the index of the last entry whose name equals
	 * VivaApplication.getInstance().tagModel, or the given default when none match; a later match
	 * overrides an earlier one.
	 */
	private int backSubIndex(int filter_pos,List<Subscription> mData) {
		//根据频道名称获取到上次浏览的频道位置并返回
		for(int i = 0;i<mData.size();i++){
			Subscription subscription = mData.get(i);
			String channelName = subscription.getName();
			if (channelName != null && channelName.equals(VivaApplication.getInstance().tagModel)) {
				filter_pos = i;
			}
		}
		return filter_pos;
}
	
	
	@Override
	public void OnHeightChange(int dis) {
		// Makes the background transparent once the reported distance exceeds 30; nothing here
		// restores it.
		if (dis > 30) {
			ll_interest_view.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Reads recommendShowData directly, so every change to that list needs notifyDataSetChanged.
	 * Corner 1 shows the new marker, 2 the hot marker, and any other value hides it.
	 */
	private class RecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return recommendShowData.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendShowData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the item's hashCode as its id, so ids follow Subscription.hashCode.
			return recommendShowData.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int corner = recommendShowData.get(position).getCorner();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.book_item, null);
			}
			ImageView corMarker = (ImageView) convertView.findViewById(R.id.iv_marker_hot_or_new);
			// The marker is reset first because a recycled view may still show the previous item's
			// marker.
			corMarker.setVisibility(View.GONE);

			if (corner ==  1){
				corMarker.setVisibility(View.VISIBLE);
				corMarker.setImageResource(R.drawable.interest_marker_new);
			}
			else if (corner ==  2) {
				corMarker.setVisibility(View.VISIBLE);
				corMarker.setImageResource(R.drawable.interest_marker_hot);
			}
			else
				corMarker.setVisibility(View.GONE);

			TextView name = (TextView) convertView.findViewById(R.id.tv_interest_item);
			name.setText(recommendShowData.get(position).getName());
			return convertView;
		}
	}

	private void masteRelese() {
	
	}

	@SuppressLint("ResourceAsColor")
	private void updateOrderInfo() {

	}
	/**
	 * Returns the system brightness setting, or 0 when the setting is not found.
	 */
	public static int getScreenBrightness(Activity activity){
		ContentResolver resolver = activity.getContentResolver();
		int screenBrightness = 0;
		try{
			screenBrightness = Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		}catch (Settings.SettingNotFoundException e){
		}
		return screenBrightness;
	}
	
	/**
	 * Called on the background thread from onItemClick. Returns an empty list when the result, its
	 * data or the sub data is null; nothing is stored here.
	 */
	private ArrayList<SubNew> requestMeSubNumAndSave(Context context,int uid){
		HttpHelper httpHelper = new HttpHelper();
		Result<Sub_Model> sub =   httpHelper.getSubModel();
		ArrayList<SubNew> mSubNum = new ArrayList<SubNew>();
		if(sub != null){
			Sub_Model model = sub.getData();
			if (model != null) {
				SubDataNew subData = model.getSubDataNew();
				if (subData != null) {
					mSubNum.addAll(subData.getNewList());
				}
			}
		}
		return mSubNum;
	}
	
	/**
	 * Unsubscribes pending removals right away; on failure they stay in mDeleteList for exit() to
	 * try again.
	 */
	public void saveSubscrition() {
		if (mDeleteList != null && mDeleteList.size() > 0) {
			boolean b = VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList,VivaApplication.getAppContext());
			if (b) {
				mDeleteList.clear();
			}
		}
	}

	private void deleteIntesterPingBack(Subscription deletedItem) {
		// Same event id as subscribe() but with e51 "0".
		PingBackBean pb = new PingBackBean("00021008", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", deletedItem.getName());
		extra.setMap("e61", "0");
		extra.setMap("e51", "0");
		extra.setMap("e48", ""+deletedItem.getId());
		pb.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pb, getActivity());
	}
	private void deleteSelfMediaPingBack(Subscription deletedItem) {
		// Self-media removals use a separate event id and send e83 "4" in place of e61.
		PingBackBean pb = new PingBackBean("00021017", "", "", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e44", deletedItem.getName());
		extra.setMap("e83", "4");
		extra.setMap("e51", "0");
		extra.setMap("e48", ""+deletedItem.getId());
		pb.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(pb, getActivity());
	}

	/**
	 * 根据专属频道的标志位来判断频道的相对位置并根据新位置排序
	 * @param tagModelList
	 */
	public static void reorderTagList(ArrayList<Subscription> tagModelList) {
		// Returns early when items 0 and 1 already have special indexes 1 and 2, a check made only
		// for lists longer than two. Otherwise entries with index 1 move to the front and entries
		// with index 2 move to position 1. Example: [A, B(2), C(1)] becomes [C, A, B] after the
		// first pass and [C, B, A] after the second.
		if(tagModelList.size() > 2) {
			Subscription firstChannel = tagModelList.get(0);
			Subscription secondChannel = tagModelList.get(1);
			if (firstChannel.getSpecialIndex() ==1 && secondChannel.getSpecialIndex() ==2) {
				return;
			}
		}
		for(int i = 0 ;i <tagModelList.size() ; i ++) {
			Subscription selfMediaChannel = tagModelList.get(i);
			if (selfMediaChannel.getSpecialIndex() == 1 && tagModelList.remove(selfMediaChannel)) {
				tagModelList.add(0,selfMediaChannel);
			}
		}
		for(int i = 0 ;i <tagModelList.size() ; i ++) {
			Subscription selfMediaChannel = tagModelList.get(i);
			if (selfMediaChannel.getSpecialIndex() == 2 && tagModelList.remove(selfMediaChannel)) {
				// Math.min keeps the insert index valid when removal empties the list, so [X(2)]
				// becomes [] and then [X] again at index 0.
				tagModelList.add(Math.min(1, tagModelList.size()),selfMediaChannel);
			}
		}
	}

}
