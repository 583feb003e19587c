/*
 * Shows the topic list for a special or pageant id, loading it with an AsyncTask and rebuilding a
 * flat row list each time a response arrives. A response goes from HttpTask.onPostExecute to
 * sucessfull, which merges the blocks in setBlockList. resetData then flattens them into mData, a
 * list of header String[] pairs, TopicBlock objects and TopicItem objects that
 * TopicInfoListAdapter renders. getReflashAdData then fetches ads and addReflashAdData splices
 * them into both mData and the adapter. Pull refresh is gated by mIsRefersh and a 60-second
 * timeout, and a share broadcast receiver lives from onCreate to onDestroy.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.listeners.OnGetSpecialDataListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class ReflashListActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	public static final String TAG = "ReflashListActivity";
	private Button mBack;
	TopicInfoListAdapter mAdapter;
	private XListView mListView;
	/**
	 * Row list shared with the adapter: a String[2] holds {block name, block more}, and the other
	 * entries are TopicBlock or TopicItem. Any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Object> mData;
	private String mId;
	private int type;
	/**
	 * True only while no HttpTask is in flight. onResume, onPostExecute and the timeout set it;
	 * onPreExecute and onRefresh clear it.
	 */
	private boolean mIsRefersh = false;
	/**
	 * Blocks received so far. With a non-incremental status, setBlockList makes this field the
	 * response's own list.
	 */
	private ArrayList<TopicBlock> mShowBlock = new ArrayList<TopicBlock>();
	/**
	 * True when the request type is not 104 or the changdu entry is shown; it keeps the share
	 * button hidden.
	 */
	private boolean isShow = false;
	private ImageView share;
	private View mChangduButton;
	private String title = "";
	private String name = "";
	private Handler mHandler = new Handler();
	private ShareMenuFragment shareMenuFragment;
	/**
	 * True from initView until finish.
	 */
	public static boolean reflashIsView;
	private int action;
	private boolean isFromPush;
	/**
	 * Set only when the app was not already running; finish uses it with isFromPush to decide
	 * whether to open the interest page.
	 */
	private String fromAction;
	private ReflashShareReceiver mShareReceiver;
	private List<AdData> headDatas = null;
	private boolean isChangdu;
	private List<AdData> feedDatas = null;
	/**
	 * First item of a leading template 115 block, with its image URL saved in template115ImgUrl.
	 * sucessfull blanks the image and getReflashAdData restores it unless a head ad replaced the
	 * item.
	 */
	private TopicItem template115Item = null;
	private String template115ImgUrl = null;
	private ViewGroup mProgressBarContainer;
	private View mProgressView;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Timestamp from the most recent successful response.
	 */
	public static long timestamp = 0;
	public static long lastgetADTim = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!VivaApplication.isRunning) {
			// Recorded before super.onCreate so the cold-start case is known before the layout is
			// built.
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_reflash);

		// Registered here and unregistered in onDestroy; the two must stay paired.
		IntentFilter shareFilter = new IntentFilter(
				"share_ani_action");
		mShareReceiver = new ReflashShareReceiver();
		registerReceiver(mShareReceiver, shareFilter);

		initView();
	}

	private void initView() {
		reflashIsView = true;
		mBack = (Button) findViewById(R.id.activity_reflash_back);
		mBack.setOnClickListener(this);
		Intent intent = getIntent();
		// All shown invoke and getIntent helpers put a bundle, and this code reads it without a
		// null check.
		Bundle bundle = intent.getExtras();
		isFromPush = getIntent().getBooleanExtra(
				"content_open_from_push", false);
		// 104 requests a special list and 105 a pageant list; any other value makes doInBackground
		// return null, which ends in failt.
		type = bundle.getInt("requesttype");
		title = bundle.getString("title");
		action = bundle.getInt("action");
		if (type != 104) {
			mBack.setText(R.string.text_activities);
			isShow = true;
		}
		mId = bundle.getString("requestid");
		isChangdu = bundle.getBoolean("isChangdu", false);
		if (isChangdu) {
			mChangduButton = findViewById(R.id.activity_reflash_chandu);
			mChangduButton.setVisibility(View.VISIBLE);
			mChangduButton.setOnClickListener(this);
			isShow = true;
		}
		share = (ImageView) findViewById(R.id.activity_reflash_share);
		
		mProgressBarContainer = (ViewGroup) findViewById(R.id.activity_reflash_progress_container);
		mProgressView = findViewById(R.id.sign_progressbar);
		if (isShow) {
			share.setVisibility(View.GONE);
		} else {
			share.setOnClickListener(this);
		}
		mListView = (XListView) findViewById(R.id.activity_reflash_refreshlistview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setShowFooter(false);
		// The first load is a non-pull task, so onPreExecute clears blocks and shows the loading
		// state.
		if (NetworkUtil.isNetConnected(this)) {
			task = new HttpTask(false);
			AppUtil.startTask(task, new Integer[] { type });
		} else {
			failt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_reflash_back:
			if (type == 104) {
				PingBackUtil.JsonToString(new PingBackBean("011360001","","01135",""),ReflashListActivity.this);
			}
			finish();
			break;
		case R.id.activity_reflash_chandu:
			ChangduActivity.invoke(this);
			break;
		case R.id.activity_reflash_share:
			String link = HttpHelper.URL_ZHUANTI_SHARE + "platform=android&installversion="
					+ VivaApplication.sVersion + "&specialid=" + mId;
			ShareModel mShareModel = new ShareModel(1);
			mShareModel.setId(mId);
			mShareModel.setType("6");
			// Title falls back from the intent title to the name from the last response, then to
			// fixed text.
			if (TextUtils.isEmpty(title)) {
				if (TextUtils.isEmpty(name)) {
					title = "请戳这个链接--来自生命时报";
				} else {
					title = name;
				}
			}
			mShareModel.title = title;
			mShareModel.content = AppConfig.getCurrentShareContent();
			mShareModel.picPath = "";
			mShareModel.link = link + "&id=" + mId + "&type=6" + "&action="
					+ 104 + "&appname="
					+ AppConfig.getCurrentAppName();
			mShareModel.imageUrl = null;
			shareMenuFragment = ShareMenuFragment.newInstance(mShareModel, TAG);
			shareMenuFragment.show(getSupportFragmentManager());
			break;
		// Retry from the error view: hide the error container, show the spinner and start a full
		// reload.
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			mProgressBarContainer.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new HttpTask(false), new Integer[] { type });
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			break;
		default:
			break;
		}
	}

	/**
	 * Old ad lists are cleared before the request so a stale ad cannot be spliced in. When the
	 * listener gets no map or no AdManager exists, the blanked 115 image is restored
	 * unconditionally.
	 */
	private void getReflashAdData(String id) {
		if (headDatas != null) {
			headDatas.clear();
		}
		if (feedDatas != null) {
			feedDatas.clear();
		}

		AdManager mAdManager = GetAd.instance().getAdManager();
		if (mAdManager != null) {
			mAdManager.getSpecialDatas(GetAd.instance().getapiEnd(), GetAd
					.instance().getapiAppId(), GetAd.instance().getUserInfo(),
					id, new OnGetSpecialDataListener() {
						@Override
						public void onGetData(HashMap<String, List<AdData>> datas) {

							if (datas != null) {
								// Each key fills a different ad slot; only head and direct ads are
								// spliced into this list, while banner and hot lists go to GetAd.
								for (String s : datas.keySet()) {

									if (s.equals("SPEC_HEAD")) {
										headDatas = datas.get(s);
									} else if (s.equals("SPE_DIRECT")) {
										feedDatas = datas.get(s);
									} else if (s.equals("FOOT_BAN")) {
										GetAd.instance().setmBannerViewList(
												datas.get(s));
									} else if (s.equals("HEAT")) {
										GetAd.instance().setmHotViewList(
												datas.get(s));
									}

								}
								addReflashAdData();
								// The saved 115 image is restored when no head ad replaced that item.
								if (template115Item != null && !TextUtils.isEmpty(template115ImgUrl)
										&& mData != null && mData.contains(template115Item)) {
									template115Item.setImg(template115ImgUrl);
									mAdapter.notifyDataSetChanged();
								}
							}else{
								if (template115Item != null && !TextUtils.isEmpty(template115ImgUrl)) {
									template115Item.setImg(template115ImgUrl);
									mAdapter.notifyDataSetChanged();
								}
							}

						}
					});
		}else {
			if (template115Item != null && !TextUtils.isEmpty(template115ImgUrl)) {
				template115Item.setImg(template115ImgUrl);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs in two phases. First, if the list starts with a template 115 item, or a header followed
	 * by one, both are removed and replaced at index 0 by a template 10003 item carrying the first
	 * head ad. Then each feed ad is inserted at its own position.
	 */
	private void addReflashAdData() {
		if (mShowBlock != null && mShowBlock.size() > 0) {
			if (headDatas != null && headDatas.size() > 0 && mData.size() > 0) {

				TopicItem tempItem = null;
				String[] s = null;

				Object obj = mData.get(0);
				if (obj instanceof String[]) {
					Object next = mData.get(1);
					if (next instanceof TopicItem) {
						tempItem = (TopicItem) next;
						if (tempItem.getTemplate() == 115) {
							ArrayList<TopicBlock> tempBlocks = new ArrayList<TopicBlock>();
							TopicBlock blocks = new TopicBlock();
							blocks.setTemplate(10003);
							ArrayList<TopicItem> tempItems = new ArrayList<TopicItem>();
							TopicItem tempItems_item = new TopicItem();
							tempItems_item
									.setTemplate(10003);
							tempItems_item.setAdData(headDatas.get(0));
							tempItems.add(tempItems_item);
							blocks.setTopicItems(tempItems);
							tempBlocks.add(blocks);
							s = (String[]) obj;
							// The header's "more" value is what the adapter uses to drop the
							// matching title.
							mAdapter.removeTopicTitle(s[1]);
							mAdapter.removeTopicAdData(tempItem);
							mData.remove(obj);
							mData.remove(tempItem);
							mAdapter.appendData(tempBlocks, 0);
							mData.add(0, tempItems_item);
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (obj instanceof TopicItem) {
					tempItem = (TopicItem) obj;
					if (tempItem.getTemplate() == 115) {
						ArrayList<TopicBlock> tempBlocks = new ArrayList<TopicBlock>();
						TopicBlock blocks = new TopicBlock();
						blocks.setTemplate(10003);
						ArrayList<TopicItem> tempItems = new ArrayList<TopicItem>();
						TopicItem tempItems_item = new TopicItem();
						tempItems_item.setTemplate(10003);
						tempItems_item.setAdData(headDatas.get(0));
						tempItems.add(tempItems_item);
						blocks.setTopicItems(tempItems);
						tempBlocks.add(blocks);
						mAdapter.removeTopicAdData(tempItem);
						mData.remove(obj);
						mAdapter.appendData(tempBlocks, 0);
						mData.add(0, tempItems_item);
						mAdapter.notifyDataSetChanged();
					}

				}
			}

			// Each feed ad is wrapped as a template 10001 item. mData is rescanned for each ad,
			// and earlier inserted 10001 items count, so positions include earlier feed ads.
			int position = 0;
			if (feedDatas != null && feedDatas.size() > 0) {
				for (int i = 0; i < feedDatas.size(); i++) {
					AdData ad = feedDatas.get(i);

					ArrayList<TopicBlock> tempBlocks = new ArrayList<TopicBlock>();
					TopicBlock blocks = new TopicBlock();
					blocks.setTemplate(10001);

					ArrayList<TopicItem> tempItems = new ArrayList<TopicItem>();
					TopicItem tempItems_item = new TopicItem();
					tempItems_item.setTemplate(10001);
					tempItems_item.setAdData(ad);
					tempItems.add(tempItems_item);

					blocks.setTopicItems(tempItems);
					tempBlocks.add(blocks);

					int count = 0;
					boolean isAppendDataOne = false;
					Object obj = null;

					// Count content entries until the ad's target position is reached
					for (int j = 0; j < mData.size(); j++) {
						obj = mData.get(j);
						if (obj instanceof String[]) {

						} else if (obj instanceof TopicBlock) {
							TopicBlock tempBlock = (TopicBlock) obj;
							if (tempBlock.getTemplate() != 101) {
								count++;
								isAppendDataOne = true;
							}
						} else if (obj instanceof TopicItem) {
							if (isAppendDataOne) {
								TopicItem tempItem = (TopicItem) obj;
								if (tempItem.getTemplate() != 10003
										&& !(tempItem.getTemplate() == 115 && j == 1)) {
									count++;

								}
							} else {
								TopicItem tempItem = (TopicItem) obj;
								if (tempItem.getTemplate() != 10003
										&& !(tempItem.getTemplate() == 115 && j == 0)) {
									count++;

								}
							}

						}
						if (count != ad.position) {
							continue;
						}

						// If the match follows a header, the ad goes above that header. Example:
						// [header, itemA, header2, itemB] with position 2 reaches count 2 at itemB
						// (j=3); index 2 is a header, so the ad is inserted at 2.
						position = j;
						if (j > 0 && mData.get(j - 1) instanceof String[]) {
							position = j - 1;
						}

						mAdapter.appendData(tempBlocks, position);
						mData.add(position, tempItems_item);
						mAdapter.notifyDataSetChanged();
						break;
					}

				}
			}
		}
	}

	/**
	 * Rebuilds mData from the blocks in order. A header pair is added first for a named block with
	 * items whose template is not excluded and passes refl.
	 */
	private void resetData(List<TopicBlock> mShowBlock) {
		if (mData == null) {
			mData = new ArrayList<Object>();
		} else {
			mData.clear();
		}
		for (int i = 0; i < mShowBlock.size(); i++) {
			TopicBlock block = mShowBlock.get(i);

			if (block == null) {
				continue;
			}

			// Templates 131, 138, 129 and 130 never get a header row.
			if ((block.getName() != null && !"".equals(block.getName()))
					&& (block.getTopicItems() != null && block.getTopicItems()
							.size() > 0) && (block.getTemplate() != 131)
					&& (block.getTemplate() != 138 && block.getTemplate() != 129
							&& block.getTemplate() != 130 && refl(block
							.getTemplate()))) {
				String strs[] = new String[2];
				strs[0] = block.getName();
				strs[1] = block.getMore();
				mData.add(strs);
			}
			switch (block.getTemplate()) {
			// These templates are added as whole blocks even with no items; empty 131 blocks are
			// pruned afterwards by checkData.
			case 101:
			case 131:
			case 20000:
			case 135:
				mData.add(block);
				break;
			case 129:
			case 130:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 122:
				// Each item is inserted at index 0, so items [a, b, c] end up at the front as [c,
				// b, a].
				for (int j = 0; j < block.getTopicItems().size(); j++) {
					TopicItem item = block.getTopicItems().get(j);
					mData.add(0, item);
				}
				break;
			case 151:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 137:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 20003:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 20005:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 142:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			case 111:
			case 110:
			case 113:
			case 112:
			case 109:
				if (block.getTopicItems().size() > 0) {
					mData.add(block);
				}
				break;
			default:
				// Both branches append every non-null item in its original order.
				if (block.getTopicItems().size() > 1) {
					for (int k = 0; k < block.getTopicItems().size(); k++) {
						TopicItem item = block.getTopicItems().get(k);
						if (item != null) {
							mData.add(item);
						}
					}
				} else if (block.getTopicItems().size() == 1) {
					TopicItem item = block.getTopicItems().get(0);
					if (item != null) {
						mData.add(item);
					}
				}
				break;
			}
		}
		checkData();
	}

	// Removes template 131 blocks that have no items
	private void checkData() {
		Iterator<Object> iterator = mData.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof TopicBlock) {
				TopicBlock block = (TopicBlock) obj;
				if (block.getTemplate() == 131
						&& (block.getTopicItems() == null || (block
								.getTopicItems() != null && block
								.getTopicItems().size() == 0))) {
					iterator.remove();
				}
			}
		}
	}

	// Checks whether the template id matches a public int field of TopicBlock
	private boolean refl(int i) {
		boolean is = false;
		try {
			Class<?> class1 = Class.forName("viva.reader.meta.topic.TopicBlock");
			class1.newInstance();
			Field field[] = class1.getDeclaredFields();
			for (int j = 0; j < field.length; j++) {
				Field _field = field[j];
				_field.setAccessible(true);
				if (_field.getType() == int.class
						&& Modifier.isPublic(_field.getModifiers())) {
					if (i == _field.getInt((_field.getName()))) {
						is = true;
						return is;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return is;
	}

	private void sucessfull(Result<TopicInfo> result, boolean is) {

		// The first response replaces the spinner; later pull refreshes do not reach this branch
		// once the spinner is gone.
		if (mProgressView.isShown()) {
			mProgressBarContainer.removeAllViews();
			mProgressView.setVisibility(View.GONE);
			share.setVisibility(isShow ? View.GONE : View.VISIBLE);

		}

		if (result.getData() == null) {
			return;
		}

		if (is) {
			mShowBlock.clear();
			mListView.setPullLoadEnable(false);
		}

		if (result.getData() == null) {
			mAdapter = new TopicInfoListAdapter(this, mData, "");
			mListView.setAdapter(mAdapter);

			if (NetworkUtil.isNetConnected(ReflashListActivity.this)) {
				ToastUtils.instance().showTextToast(ReflashListActivity.this,
						R.string.network_not_available);
			}
			return;
		}

		// Stored before the blocks are merged, so it reflects this response even when status is
		// -1.
		timestamp = result.getData().getTimestamp();

		// Status 0 replaces all blocks, 1 adds new blocks after the first, and -1 leaves them
		// unchanged.
		if (result.getData() != null && result.getData().getStatus() == 0) {
			this.mShowBlock.clear();
		}
		setBlockList(result.getData().getTopicBlockList(), result.getData()
				.getStatus());

		if (mShowBlock.size() > 0) {
			if (mShowBlock.get(0).getTemplate() == 115) {
				if (mShowBlock.get(0).getTopicItems().size() > 0) {
					template115Item = mShowBlock.get(0).getTopicItems().get(0);
					template115ImgUrl = template115Item.getImg();
					// The image is cleared here and put back by getReflashAdData unless a head ad
					// takes the item's place.
					template115Item.setImg("");
				}
			}
		}

		// A banner block with a nonzero template is placed first, but only on a full (status 0)
		// response.
		if (result.getData() != null
				&& (result.getData().getBannerBlock() != null && result.getData().getBannerBlock().getTemplate() != 0)
				&& result.getData().getStatus() == 0) {
			mShowBlock.add(0, result.getData().getBannerBlock());
		}
		resetData(this.mShowBlock);

		// A new adapter wraps the same mData list, which addReflashAdData later mutates.
		mAdapter = new TopicInfoListAdapter(this, mData, "");

		getReflashAdData(mId);
		mListView.setAdapter(mAdapter);

		if (mShowBlock.isEmpty()) {
			noMessage(type);
		}
		// Saved as the share title fallback used in onClick.
		name = result.getData().getName();
	}

	/**
	 * If blocks are already shown they stay visible, with only an offline toast. Otherwise the
	 * progress container is filled with an error view whose image and text both route to the retry
	 * case in onClick.
	 */
	private void failt() {
		if (this.mShowBlock.size() > 0) {
			if (!NetworkUtil.isNetConnected(this)) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			return;
		}

		mProgressBarContainer.removeAllViews();
		share.setVisibility(View.GONE);
		if (mProgressView.isShown()) {
			
			mProgressView.setVisibility(View.GONE);
			mProgressBarContainer.setVisibility(View.VISIBLE);
		}

		LayoutInflater mLayoutInflater = this.getLayoutInflater();
		View netConnectionFailedView = mLayoutInflater.inflate(
				R.layout.net_connection_failed, mProgressBarContainer, false);

		netConnectionFailedImg = (ImageView) netConnectionFailedView
				.findViewById(R.id.discover_net_error_image);

		netReflushText = (TextView) netConnectionFailedView
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mProgressBarContainer.addView(netConnectionFailedView);
		mProgressBarContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Inflates a message view into the list's parent and sets it as the empty view; type 104 gets
	 * its own text. Each call adds another view.
	 */
	public void noMessage(int type) {
		TextView has = (TextView) LayoutInflater.from(this).inflate(
				R.layout.channel_no_message, null);
		if (type == 104) {
			has.setText(R.string.channel_no_mess);
		}
		ViewGroup v = (ViewGroup) mListView.getParent();
		v.addView(has);
		mListView.setEmptyView(has);
	}

	/**
	 * Writes the bundle keys that initView reads; "action" is absent here, so it reads as 0.
	 */
	public static void invoke(Context context, int requestType,
			String requestid, boolean isFromOdp, String title) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("requestid", requestid);
		bundle.putInt("requesttype", requestType);
		bundle.putBoolean("isfromodp", isFromOdp);
		bundle.putString("title", title);

		intent.putExtras(bundle);

		context.startActivity(intent);
	}

	public static void invoke(Context context, int requestType,
			String requestid, boolean isFromOdp, String title, int action) {
		Intent intent = new Intent();
		intent.setClass(context, ReflashListActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("requestid", requestid);
		bundle.putInt("requesttype", requestType);
		bundle.putBoolean("isfromodp", isFromOdp);
		bundle.putString("title", title);
		bundle.putInt("action", action);

		intent.putExtras(bundle);

		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity.
	 */
	public static Intent getIntent(Context context, int requestType,
			String requestid, boolean isFromOdp) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		bundle.putString("requestid", requestid);
		bundle.putInt("requesttype", requestType);
		bundle.putBoolean("isfromodp", isFromOdp);

		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Adds isChangdu, which makes initView show the changdu button and hide sharing.
	 */
	public static Intent getIntentFromPush(Context context, int requestType,
			String requestid, boolean isFromOdp, boolean isChangdu) {
		Intent intent = new Intent(context, ReflashListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		bundle.putString("requestid", requestid);
		bundle.putInt("requesttype", requestType);
		bundle.putBoolean("isfromodp", isFromOdp);
		bundle.putBoolean("isChangdu", isChangdu);
		intent.putExtras(bundle);

		return intent;
	}

	@Override
	public void onRefresh(XListView view) {
		if (!NetworkUtil.isNetConnected(this)) {
			mListView.stopRefresh();
			return;
		}
		if (mIsRefersh) {
			mIsRefersh = false;
			task = new HttpTask(true);
			AppUtil.startTask(task, new Integer[] { type });
			mHandler.postDelayed(refreshR, 60000L);
		}

	}

	@Override
	public void onLoadMore(XListView view) {
		if (mId == null) {
			return;
		}
		if (TextUtils.isEmpty(mId)) {
			return;
		}
		// The id "-2" opens the tab home instead of reloading. Other ids scroll to the top and
		// start a full reload unless a pull refresh is already running.
		if (Integer.valueOf(mId) == -2) {
			TabHome.invoke(this, false, null, 3, -1);
		} else {
			if (mListView.getAdapter() != null
					&& mListView.getAdapter().getCount() > 0) {
				mListView.setSelection(0);
				if (!mListView.mPullRefreshing) {
					HttpTask httpTask = new HttpTask(false);
					AppUtil.startTask(httpTask, new Integer[] { type });
				}
			}

		}
	}

	/**
	 * With status 1, each new block is inserted at index 1, so it lands after the first shown
	 * block in reverse order and is removed from the source list. Example: [A, B] plus [x, y]
	 * gives [A, x, B], then [A, y, x, B].
	 */
	private void setBlockList(ArrayList<TopicBlock> topicBlockList, int status) {
		if (topicBlockList != null) {
			if (status == -1) {
				return;
			}
			Iterator<TopicBlock> iterator = topicBlockList.iterator();
			if (status == 1) {
				while (iterator.hasNext()) {
					if (mShowBlock.size() > 0) {
						mShowBlock.add(1, iterator.next());
					} else {
						mShowBlock.add(0, iterator.next());
					}
					iterator.remove();
				}
			} else {
				// mShowBlock now refers to the response list itself, not a copy.
				mShowBlock = topicBlockList;
			}
		}
	}

	@Override
	public void finish() {
		// A push launch while the app was not running returns to the interest page. fromAction is
		// cleared so this happens only once.
		if (isFromPush) {
			if (!TextUtils.isEmpty(fromAction)) {
				isFromPush = false;
				fromAction = null;
				InterestPageFragmentActivity.invokeFromOdp(ReflashListActivity.this);
			}
		}

		// The H5 link flag is reset on every finish, whether or not it was used.
		if (VivaApplication.config.isFromH5Link && !VivaApplication.isTabHomeRunning) {
			InterestPageFragmentActivity.invokeFromHtml(ReflashListActivity.this);
		}
		VivaApplication.config.isFromH5Link = false;

		// Clears retained topic data and the visibility flag before the activity closes.
		if (template115Item != null) {
			template115Item = null;
		}

		if (mShowBlock != null) {
			mShowBlock.clear();
		}

		if (this.mData != null) {
			this.mData.clear();
		}
		reflashIsView = false;
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open share menu first and otherwise finishes through the override above.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shareMenuFragment != null && shareMenuFragment.isShow) {
				shareMenuFragment.getFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Re-enables pull refresh, since a task interrupted by leaving the screen would otherwise
		// keep the gate closed.
		mIsRefersh = true;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mShareReceiver);
		super.onDestroy();
	}

	public String getSectionId() {
		return mId;
	}

	public boolean getisExcitingActivitY() {
		// True only for the pageant request type.
		if (type == 105) {
			return true;
		} else {
			return false;
		}
	}

	// Stops a pull refresh that did not finish in time
	private Runnable refreshR = new Runnable() {
		@Override
		public void run() {
			mListView.stopRefresh();
			mIsRefersh = true;
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
		}
	};

	private HttpTask task = null;

	/**
	 * isPullLoading separates a pull refresh, which keeps current blocks visible, from a full
	 * reload, which clears them.
	 */
	class HttpTask extends AsyncTask<Integer, Integer, Result<TopicInfo>> {

		boolean isPullLoading;

		public HttpTask(boolean isPullLoading) {
			this.isPullLoading = isPullLoading;
		}

		@Override
		protected Result<TopicInfo> doInBackground(Integer... params) {
			HttpHelper helper = new HttpHelper();
			// params[0] is the request type; action 5 is passed through to the special list
			// request, and any other action sends "0".
			if (params[0] == 104) {
				if (action == 5) {
					return helper.getSpecialList(mId, action + "");
				} else {
					return helper.getSpecialList(mId, "0");
				}
			} else if (params[0] == 105) {
				return helper.getMypageantList(mId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result<TopicInfo> result) {
			// The header and footer animations stop 800 ms later, on the main thread.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}, 800);
			mIsRefersh = true;
			// The response arrived, so the pull timeout must not cancel anything.
			mHandler.removeCallbacks(refreshR);
			if (result != null && result.getData() != null) {
				sucessfull(result, false);
			} else {
				failt();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// A full reload empties the blocks and rebinds a new adapter over the current mData.
			// startLoading runs only when the first-load spinner is not already visible.
			if (!isPullLoading) {
				mShowBlock.clear();
				mAdapter = new TopicInfoListAdapter(ReflashListActivity.this,
						mData, "");
				mListView.setAdapter(mAdapter);
				mListView.setPullLoadEnable(false);

			}
			if (!isPullLoading) {
				if (!mProgressView.isShown()) {
					mListView.startLoading();
				}
			}
			mIsRefersh = false;
			super.onPreExecute();
		}
	}

	/**
	 * Counts a section share task for the broadcast's section id; an empty id is ignored.
	 */
	public class ReflashShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("share_ani_action".equals(intent.getAction())) {
				String id = intent
						.getStringExtra("section_id");
				if(TextUtils.isEmpty(id)){
					return;
				}
				CommonUtils
						.getCommonInstance()
						.countTask(ReflashListActivity.this,
								CommonUtils.TaskType.task_section_share, id);
			}
		}
	}

}
