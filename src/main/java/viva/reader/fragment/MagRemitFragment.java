/*
 * Shows the user's subscription sets as a list, where each row has a title and up to three
 * subscription cards with subscribe check boxes, optionally topped by a rotating banner gallery.
 * Rows come from the user object held by VivaApplication. When no sets are stored and the network
 * is up, getData fetches them over HTTP, stores them with setNewDiscoverData, and then rebuilds
 * the list through runOnMainThread flags. initView uses MagazineActivity's static flags to decide
 * between fetching and building from stored data, and onResume re-reads data and banners before
 * refreshing the adapter. Subscribe toggles update the user state, the count text and the matching
 * entries in the stored sets, and send the change from a background task.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.MagazineActivity;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.util.Log;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;
import viva.reader.widget.ToastUtils;

/**
 * 订阅列表主Fragment
 */
@SuppressLint("ValidFragment")
public class MagRemitFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The hosting activity, captured in onCreateView; the subscribe handlers use it for strings
	 * and cast it to FragmentActivity to get the fragment manager.
	 */
	private Activity context;

	/**
	 * Error panel shown when there is no data and loading fails; tapping its image or text runs
	 * getData again through onClick.
	 */
	private LinearLayout netFailedLayout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;

	private ListView magListView;

	/**
	 * Rows for MagAdapter. getCount calls size() on it directly, so it must be non-null before the
	 * list draws; initData never leaves it null.
	 */
	public ArrayList<SubscriptionSet> mData;
	/**
	 * Starts empty so setList's size check works before initBanner runs; initBanner replaces it
	 * with the topic block's items.
	 */
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();

	private MagAdapter magAdapter;

	private LinearLayout progressView;

	/**
	 * Inflated only once and then reused by later onCreateView calls, so initView looks up its
	 * views in the same tree again.
	 */
	View layout;

	/**
	 * Screen width in pixels, captured in onCreateView; it is the base for every row, card image
	 * and banner size in this class.
	 */
	private int width;

	public MagRemitFragment() {
	}

	/**
	 * Constructor that preloads row data; the SuppressLint on the class covers this non-default
	 * fragment constructor.
	 */
	public MagRemitFragment(ArrayList<SubscriptionSet> mData) {
		this.mData = mData;
	}

	private LayoutInflater mLayoutInflater;

	private ImageDownloader imageDownloader;

	/**
	 * Subscription type codes; MEDIA picks the shorter row height and the landscape image
	 * proportions.
	 */
	public static final int MAG = 2, MEDIA = 8;

	/**
	 * Redraws the rows from mData; does nothing until setList has created the adapter.
	 */
	public void updateUI() {

		if (magAdapter != null)
			magAdapter.notifyDataSetChanged();
	};

	/**
	 * Order of preference: the user's sets, which are also cached into VivaApplication.mData, then
	 * that app-wide cache, then a new empty list.
	 */
	private void initData() {
		mData = VivaApplication.getUser(getActivity())
				.getSubscriptionSet();

		if (mData != null && mData.size() != 0) {
			VivaApplication.mData = mData;
		} else {
			if (VivaApplication.mData != null) {
				mData = VivaApplication.mData;
			} else {
				mData = new ArrayList<SubscriptionSet>();
			}
		}
	}

	private boolean hasBanner;

	/**
	 * If the user has no banner block, banners keeps its previous contents. A null item list
	 * becomes an empty list so later size checks cannot throw.
	 */
	private void initBanner() {
		TopicBlock topicBlock = VivaApplication
				.getUser(getActivity()).getMagBannerList();
		if (topicBlock != null) {
			banners = topicBlock.getTopicItems();
			if (banners != null) {
				if (banners.size() > 0)
					hasBanner = true;
			} else {
				banners = new ArrayList<TopicItem>();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		context = this.getActivity();
		mLayoutInflater = LayoutInflater.from(context);
		imageDownloader = ImageDownloader.instance();
		// Reuses the view tree built by an earlier call instead of inflating again.
		if (layout == null)
			layout = inflater
					.inflate(R.layout.fragment_discover_mag, null);

		width = getActivity().getResources().getDisplayMetrics().widthPixels;

		initView();

		return layout;
	}

	private void initView() {
		magListView = (ListView) layout.findViewById(R.id.discover_mag_list);

		netFailedLayout = (LinearLayout) layout
				.findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);

		netConnectionFailedImg = (ImageView) layout
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) layout
				.findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		progressView = (LinearLayout) layout.findViewById(R.id.progressbar);

		// On first show, or when the login has not changed, initCreate decides whether to fetch.
		// After a login change, the list is rebuilt straight from the data held, with no network
		// check.
		if (MagazineActivity.isFirst) {
			initCreate();
		} else if (MagazineActivity.isChangeLogin) {

			initFragment();
		} else {
			initCreate();
			MagazineActivity.isChangeLogin = false;
		}
	}

	/**
	 * Outcomes: online with no stored sets fetches; online or offline with stored sets builds the
	 * list; offline with nothing stored shows the error panel.
	 */
	public void initCreate() {
		if (NetworkUtil.isNetConnected(getActivity())) {

			if (!isDiscoverDataRight()) {
				getData();
			} else {
				initFragment();
			}
		} else {
			if (isDiscoverDataRight()) {
				initFragment();
			} else {
				hideProgress();
				netFailedLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * If mData already has rows, the list is made visible; otherwise the data is reloaded from the
	 * user or the cache first. Next it clears Login's fetch-from-HTTP flag and then sets up the
	 * header and adapter.
	 */
	private void initFragment() {

		if (mData != null && mData.size() > 0)
			magListView.setVisibility(View.VISIBLE);

		if (mData == null || mData.size() == 0) {
			initData();
		}

		initBanner();

		Login.setIsGetDiscoverFromHttp(VivaApplication.getAppContext(), false);
		setList();
		updateUI();
	}

	private void setList() {
		// The header-count check stops a second banner header from being added when initFragment
		// runs again, for example after a fetch. Adding the header before setAdapter matters on
		// older Android versions, which reject headers added after an adapter is set.
		if (banners.size() > 0 && magListView.getHeaderViewsCount() == 0) {
			magListView.addHeaderView(getBannerView());
		}

		if (magListView == null) {
			return;
		}

		if (magAdapter == null) {
			magAdapter = new MagAdapter();
			magListView.setAdapter(magAdapter);
		}

		// While the list is dragged or flung, the banner timer stops and mIsFling makes
		// BannerAdapter skip image downloads; when scrolling goes idle, both are restored. Without
		// a banner gallery, the listener returns early.
		mIsFling = false;
		magListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (mTipGallery == null)
						return;
					mIsFling = true;
					mTipGallery.stopTimer();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				default:
					if (mTipGallery == null)
						return;
					mTipGallery.startTimer();
					mIsFling = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onResume() {

		// Data is re-read on every resume. The error panel is shown only on resumes after the
		// first one, because the first pass goes through initView. isFirst is cleared afterwards.
		initData();
		if (!MagazineActivity.isFirst) {
			if (mData == null || mData.size() == 0) {
				showLoadError();
			}
		}

		initBanner();
		updateUI();

		MagazineActivity.isFirst = false;
		super.onResume();
	}

	class Banner {
		TipGallery gallery;
		MagPageView radio;
	}

	class BannerItem {
		ImageView imageView;
	}

	class MagViewhold {
		RelativeLayout magPage;
		TextView more;
		TextView title;
	}

	/**
	 * One row per SubscriptionSet in mData; position maps straight to the list index.
	 */
	class MagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getMagView(position, convertView, parent);
		}

		/**
		 * Holder of the row being bound, shared across getMagView calls and reassigned on each
		 * call.
		 */
		private MagViewhold magItem;

		private View getMagView(int position, View v, ViewGroup parent) {
			View view = null;
			// A recycled view is reused only when its id is the row root; otherwise a new row is
			// inflated and its holder is stored as the tag.
			if (v == null || v.getId() != R.id.discover_mag_item_layout) {
				magItem = new MagViewhold();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_discover_mag_item, null);
				magItem.title = (TextView) view.findViewById(R.id.title);
				magItem.magPage = (RelativeLayout) view
						.findViewById(R.id.mag_page_layout);
				magItem.more = (TextView) view.findViewById(R.id.more);
				view.setTag(magItem);
			} else {
				view = v;
				magItem = (MagViewhold) view.getTag();
			}

			final SubscriptionSet set = mData.get(position);

			magItem.title.setText(set.getName());

			// Row height depends on the first child's type: MEDIA uses 0.46 of the width and the
			// others use 0.66. For example, a width of 1080 gives 496 or 712.
			if (set.getChildCount() > 0 && set.getChildren().size() > 0) {
				Subscription subscription = (Subscription) set.getChildren().get(0);

				ViewGroup.LayoutParams linearParams = magItem.magPage.getLayoutParams();
				if (subscription.getType() == MEDIA) {
					linearParams.width = width;
					linearParams.height = (int) (width * 0.46);
					magItem.magPage.setLayoutParams(linearParams);
				} else {
					linearParams.width = width;
					linearParams.height = (int) (width * 0.66);
				}

				initMagLayout(magItem.magPage,
						(ArrayList<Subscription>) set.getChildren());
			} else {
				// A set with no children collapses its card area to zero height.
				ViewGroup.LayoutParams linearParams = magItem.magPage.getLayoutParams();
				linearParams.width = width;
				linearParams.height = 0;
				magItem.magPage.setLayoutParams(linearParams);
			}

			// "More" is INVISIBLE, so it keeps its space, when the set has no children or its
			// first child is type 8. It is GONE for a named first row and visible otherwise.
			if (set.getChildCount() == 0 || set.getChildren() == null
					|| set.getChildren().size() <= 0) {
				magItem.more.setVisibility(View.INVISIBLE);
			} else {
				if (((Subscription) set.getChildren().get(0)).getType() == 8) {
					magItem.more.setVisibility(View.INVISIBLE);
				} else {
					if (!TextUtils.isEmpty(set.getName()) && position == 0) {
						magItem.more.setVisibility(View.GONE);
					} else {
						magItem.more.setVisibility(View.VISIBLE);
					}
				}
			}
			// The listener is set again on every bind so that a recycled row opens the detail of
			// the set it now shows.
			magItem.more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DiscoverDetailActivity.invoke(getActivity(),
							String.valueOf(set.getId()));
				}
			});

			return view;
		}

	}

	/**
	 * View references for the left, middle and right card slots of one row.
	 */
	class MagItem {
		ImageView left_mag, middle_mag, right_mag;
		TextView left_title, middle_title, right_title;
		TextView left_desc, middle_desc, right_desc;
		CheckBox left_sub, middle_sub, right_sub;
		RelativeLayout left, middle, right;
	}

	/**
	 * The list must not be empty, because the left slot reads entry 0 unconditionally; getMagView
	 * checks this first. The middle and right slots are filled only when entries 1 and 2 exist,
	 * and entries past the third are not shown. Views are looked up again on each bind into a new
	 * MagItem.
	 */
	public void initMagLayout(RelativeLayout view,
			final ArrayList<Subscription> list) {

		MagItem magItem = new MagItem();

		final Subscription subscription = list.get(0);

		findView(view, magItem, subscription.getType());

		imageDownloader.download(subscription.getLogo(), magItem.left_mag,
				getBundle(subscription), getActivity());
		magItem.left_title.setText(subscription.getName());
		// The count text is the subscriber count followed by the sub_count string.
		magItem.left_desc.setText(subscription.getSubcount()
				+ getActivity().getResources().getString(R.string.sub_count));
		magItem.left_sub.setOnClickListener(getOnSubListener(subscription,
				magItem.left_sub, magItem.left_desc, 0));

		magItem.left_mag.setOnClickListener(getOnClickListener(subscription));

		if (subscription.isIssubscribed()) {
			magItem.left_sub.setChecked(true);
		} else {
			magItem.left_sub.setChecked(false);
		}

		if (1 < list.size()) {

			magItem.middle.setVisibility(View.VISIBLE);

			final Subscription middle_subscript = list.get(1);

			imageDownloader.download(middle_subscript.getLogo(),
					magItem.middle_mag, getBundle(middle_subscript),
					getActivity());
			magItem.middle_title.setText(middle_subscript.getName());
			magItem.middle_desc.setText(middle_subscript.getSubcount()
					+ context.getResources().getString(R.string.sub_count));

			magItem.middle_mag.setOnClickListener(getOnClickListener(middle_subscript));

			magItem.middle_sub.setOnClickListener(getOnSubListener(
					middle_subscript, magItem.middle_sub, magItem.middle_desc,
					1));

			if (middle_subscript.isIssubscribed()) {
				magItem.middle_sub.setChecked(true);
			} else {
				magItem.middle_sub.setChecked(false);
			}
		} else {

			magItem.middle = (RelativeLayout) view.findViewById(R.id.middle);
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			magItem.middle.setVisibility(View.INVISIBLE);
		}

		if (2 < list.size()) {

			magItem.right.setVisibility(View.VISIBLE);

			final Subscription right_subscript = list.get(2);

			imageDownloader.download(right_subscript.getLogo(),
					magItem.right_mag, getBundle(right_subscript), getActivity());
			magItem.right_title.setText(right_subscript.getName());
			magItem.right_desc.setText(right_subscript.getSubcount()
					+ context.getResources().getString(R.string.sub_count));

			magItem.right_mag.setOnClickListener(getOnClickListener(right_subscript));

			magItem.right_sub.setOnClickListener(getOnSubListener(
					right_subscript, magItem.right_sub, magItem.right_desc, 2));

			if (right_subscript.isIssubscribed()) {
				magItem.right_sub.setChecked(true);
			} else {
				magItem.right_sub.setChecked(false);
			}
		} else {

			magItem.right = (RelativeLayout) view.findViewById(R.id.right);
			magItem.right.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Passes the subscription type to the image downloader under the "media" key.
	 */
	private Bundle getBundle(Subscription subscription) {
		int type = subscription.getType();
		Bundle bundle = new Bundle();
		bundle.putInt("media", type);
		return bundle;
	}

	/**
	 * Binds all three slots and sizes each slot's image by the first subscription's type.
	 */
	private void findView(View view, MagItem magItem, int type) {
		magItem.left = (RelativeLayout) view.findViewById(R.id.left);
		magItem.left_mag = (ImageView) view.findViewById(R.id.left_mag);
		magItem.left_title = (TextView) view.findViewById(R.id.left_mag_title);
		magItem.left_desc = (TextView) view.findViewById(R.id.left_mag_desc);
		magItem.left_sub = (CheckBox) view.findViewById(R.id.left_mag_sub);
		calImageView(magItem.left_mag, type);

		magItem.middle = (RelativeLayout) view.findViewById(R.id.middle);
		magItem.middle_mag = (ImageView) view.findViewById(R.id.middle_mag);
		magItem.middle_title = (TextView) view
				.findViewById(R.id.middle_mag_title);
		magItem.middle_desc = (TextView) view
				.findViewById(R.id.middle_mag_desc);
		magItem.middle_sub = (CheckBox) view.findViewById(R.id.middle_mag_sub);
		calImageView(magItem.middle_mag, type);

		magItem.right = (RelativeLayout) view.findViewById(R.id.right);
		magItem.right_mag = (ImageView) view.findViewById(R.id.right_mag);
		magItem.right_title = (TextView) view
				.findViewById(R.id.right_mag_title);
		magItem.right_desc = (TextView) view.findViewById(R.id.right_mag_desc);
		magItem.right_sub = (CheckBox) view.findViewById(R.id.right_mag_sub);
		calImageView(magItem.right_mag, type);
	}

	/**
	 * The card width is 28% of the screen; height is 0.63 of that for MEDIA and 1.33 otherwise.
	 * For example, a width of 1080 gives 302 wide, and then 190 or 401 high.
	 */
	private void calImageView(ImageView view, int type) {
		ViewGroup.LayoutParams linearParams = view.getLayoutParams();
		if (type == MEDIA) {
			linearParams.width = (int) ((float) width * 0.28);
			linearParams.height = (int) ((float) linearParams.width * 0.63);
		} else {
			linearParams.width = (int) ((float) width * 0.28);
			linearParams.height = (int) ((float) linearParams.width * 1.33);
		}
		view.setLayoutParams(linearParams);
	}

	/**
	 * Chooses subscribe or unsubscribe from the item's current flag. Type 10 labels its count with
	 * sub_care_count when unsubscribing, and both subscribe paths count the reading task.
	 * Afterwards a registered SubOrUnsubInterface gets event 2.
	 */
	private View.OnClickListener getOnSubListener(
			final Subscription subscription, final CheckBox checkBox,
			final TextView count, final int index) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (subscription != null && subscription.getType() == 10) {
					if (!subscription.isIssubscribed()) {
						sub(subscription, checkBox, count,
								R.string.sub_count, 6);
						// 订阅频道悦读任务
						CommonUtils.getCommonInstance().countTask(getActivity(),
								CommonUtils.TaskType.task_book);
					} else {
						unSub(subscription, checkBox, count, R.string.sub_care_count);
					}

				} else if (!subscription.isIssubscribed()) {
					sub(subscription, checkBox, count, R.string.sub_count, 7);
					//订阅悦读任务
					CommonUtils.getCommonInstance().countTask(getActivity(),
							CommonUtils.TaskType.task_book);
				} else {
					unSub(subscription, checkBox, count, R.string.sub_count);
				}

				SubOrUnsubInterface subOrUnsubInterface = InterfaceFactory.subInterface;
				if (subOrUnsubInterface != null) {
					subOrUnsubInterface.getSubEvent().subOrUnsubEvent(2);
				}
			}

			// Only a result of 1 from the user's subscribe counts as success. Success marks the
			// box checked, adds one to the local count, sends the change from a background task
			// and marks matching stored entries. Any other result unchecks the box, undoing the
			// toggle the click already made.
			private void sub(final Subscription subscription,
					CheckBox checkBox, final TextView count, int res,
					final int EventType) {
				int i = VivaApplication.getUser(context).subscribe(
						subscription, context,
						((FragmentActivity) context)
								.getSupportFragmentManager());
				if (i == 1) {
					checkBox.setChecked(true);
					subscription.setSubcount(subscription.getSubcount() + 1);
					count.setText(subscription.getSubcount()
							+ context.getString(res));

					AppUtil.startUnImportTask(new Runnable() {
						@Override
						public void run() {
							new HttpHelper().submitSub(subscription);
						}
					});

					updateSubState(subscription, true);

				} else {
					checkBox.setChecked(false);
				}
			}

			// Mirror of sub: on a result of 1, it unchecks the box, submits the change in the
			// background, decrements the count and updates the stored sets. On any other result it
			// checks the box again.
			private void unSub(final Subscription subscription,
					CheckBox checkBox, TextView count, int res) {
				int i = VivaApplication.getUser(context).unSubscribe(
						subscription, context);
				if (i == 1) {
					checkBox.setChecked(false);
					AppUtil.startUnImportTask(new Runnable() {
						@Override
						public void run() {
							new HttpHelper().submitSub(subscription);
						}
					});
					subscription.setSubcount(subscription.getSubcount() - 1);
					// A count of 0 becomes -1 and is shown as "0" with the label.
					if (subscription.getSubcount() < 0) {
						count.setText("0" + context.getString(res));
					} else {
						count.setText(subscription.getSubcount()
								+ context.getString(res));
					}

					updateSubState(subscription, false);

				}
				else {
					checkBox.setChecked(true);
				}
			}

		};
	}

	/**
	 * Applies the new flag to the matching entries across every stored set. If reading the user
	 * throws, the error is printed and nothing changes.
	 */
	private void updateSubState(Subscription s, boolean b) {
		ArrayList<SubscriptionSet> s2 = null;
		try {
			s2 = VivaApplication
					.getUser(getActivity()).getSubscriptionSet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (s2 == null || s2.size() == 0)
			return;
		for (SubscriptionSet ss : s2) {
			if (ss != null) {
				updateChrildSub(ss, s, b);
			}
		}
	}

	/**
	 * Decides the node kind from the first child: if it is a SubscriptionSet, every child is
	 * recursed into as a set; otherwise every child is cast to Subscription and matched by id. It
	 * returns true at the first match, so the search inside one top-level set stops there, while
	 * updateSubState continues with the remaining top-level sets.
	 */
	private boolean updateChrildSub(SubscriptionSet ss, Subscription s, boolean b) {
		if (ss.getChildren() != null) {
			if (ss.getChildren().size() > 0) {
				if (ss.getChildren().get(0) instanceof SubscriptionSet) {
					for (int i = 0; i < ss.getChildren().size(); i++) {
						if (updateChrildSub((SubscriptionSet) ss.getChildren()
								.get(i), s, b)) {
							return true;
						}
					}
				} else {
					for (int i = 0; i < ss.getChildren().size(); i++) {
						if (((Subscription) ss.getChildren().get(i)).getId() == s
								.getId()) {
							((Subscription) ss.getChildren().get(i))
									.setIssubscribed(b);
							return true;
						}
					}
				}
			}
		}
		return false;

	}

	/**
	 * Type 10 opens InterestActivity in mode 10, type 1 opens it in mode 1, and every other type
	 * opens BrandActivity.
	 */
	private View.OnClickListener getOnClickListener(
			final Subscription subscription) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (subscription != null && subscription.getType() == 10) {
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription.getUser_id(), 1, "");
					} else if (subscription.getType() == 10) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription.getUser_id(), 10, "");
					} else {
						BrandActivity.invoke(context, subscription, true, true, 1);
					}

				} else if (subscription.getType() == 1) {
					InterestActivity.invoke(context, subscription.getId(),
							subscription.getType(), subscription.getUser_id(), 1, "");
				} else {
					BrandActivity.invoke(context, subscription, true, true, 1);
				}
			}

		};
	}

	/**
	 * With more than one banner, the count is the size plus 500 and positions wrap by modulo, so
	 * the gallery can move past the last banner. For example, with 3 banners there are 503
	 * positions, and position 4 shows banner 1. With zero or one banner, positions map directly.
	 */
	class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banners.size() > 1 ? banners.size() + 500 : banners.size();
		}

		@Override
		public Object getItem(int position) {
			return banners.size() > 1 ? banners.get(position
					% banners.size()) : banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			return banners.size() > 1 ? position % banners.size() : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final TopicItem item = banners.size() > 1 ? banners
					.get(position % banners.size()) : banners
					.get(position);

			BannerItem bannerItem = null;
			View view = null;

			// A new item view is inflated only when there is no recycled view. Its image is sized
			// to the full width by 0.48 of it, for example 1080 by 518.
			if (convertView == null) {
				bannerItem = new BannerItem();
				view = mLayoutInflater.inflate(
						R.layout.fragment_discover_banner_item, null);
				bannerItem.imageView = (ImageView) view
						.findViewById(R.id.discover_banner_image);
				bannerItem.imageView.setLayoutParams(new Gallery.LayoutParams(
						width, (int) (width * 0.48F)));
				view.setTag(bannerItem);
			} else {
				view = convertView;
				bannerItem = (BannerItem) view.getTag();
			}

			// Only http and https image URLs are loaded, and only while the list is not scrolling,
			// as tracked by mIsFling.
			if (URLUtil.isHttpUrl(item.getImg())
					|| URLUtil.isHttpsUrl(item.getImg())) {
				VivaLog.d("DiscoverMagFragment", "mIsFling is: " + mIsFling);

				if (!mIsFling) {
					VivaGeneralUtil.downloadImage(VivaApplication
							.getAppContext(), bannerItem.imageView,
							item.getImg(), 0, false);
				}
			}

			return view;
		}
	}

	/**
	 * The most recently built banner gallery; the list's scroll listener starts and stops its
	 * timer, and it stays null when there is no banner.
	 */
	private TipGallery mTipGallery = null;
	private boolean mIsFling;
	Handler handler = new Handler();

	/**
	 * The page indicator is hidden when there is only one banner. The gallery starts at
	 * bannerPosition, and the selection listener maps raw gallery positions to indicator indexes
	 * by modulo.
	 */
	private View getBannerView() {

		final Banner banner = new Banner();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_discover_banner, null);
		banner.gallery = (TipGallery) view
				.findViewById(R.id.discover_banner_gallery);
		banner.radio = (MagPageView) view
				.findViewById(R.id.discover_banner_count);
		banner.radio.setVisibility(View.VISIBLE);
		if (banners.size() == 1)
			banner.radio.setVisibility(View.INVISIBLE);
		banner.radio.setCount(banners.size());
		banner.gallery.setAdapter(new BannerAdapter());
		banner.gallery.init();
		banner.gallery.setSelection(bannerPosition);
		banner.radio.setSelected(bannerPosition);
		banner.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				position = banners.size() > 1 ? (position % banners.size())
						: position;
				banner.radio.setSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		banner.gallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						final TopicItem item = banners.size() > 1 ? banners
								.get(position % banners.size())
								: banners
										.get(position);
						TopicItemClickUtil.onFocusClick(item, getActivity(),
								position, true, item.getBlockid());
						// Keeps the raw gallery position so a rebuilt header starts from the last
						// clicked banner.
						bannerPosition = position;
					}
				});
		mTipGallery = banner.gallery;

		return view;
	}

	/**
	 * Does nothing when the "firststartdiscover" preference is true. Otherwise it shows progress
	 * and sends a GET to URL_HEAD_MAG with task parameters; the callback hides progress. A 200
	 * response with a non-empty body holding a "data" object hides the error, stores the data on
	 * the user, and then rebuilds the fragment; any other outcome shows the network error.
	 */
	private void getData() {
		SharedPreferences shared = getActivity().getSharedPreferences(
				"viva_setting.xml", Context.MODE_PRIVATE);
		boolean isFirstDis = shared.getBoolean("firststartdiscover", false);
		if (!isFirstDis) {
			runOnMainThread(1);
			String url = HttpHelper.URL_HEAD_MAG;
			url = url + HttpReq.addTaskParams(getActivity(), -1, -1);
			VivaHttpRequest req = new VivaHttpRequest(url, VivaHttpRequest.GET);
			req.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

				@Override
				public void OnHttpCallback(VivaHttpResponse response) {

					runOnMainThread(2);

					if(response.getResponseCode() == 200){
						byte[] bytes = response.getBytes();
						if (bytes != null && bytes.length > 0) {
							String requestStr = new String(bytes);
							if (!TextUtils.isEmpty(requestStr)) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(requestStr);
									if (jsonObject.has("data")) {
										jsonObject = jsonObject.getJSONObject("data");
										if (jsonObject != null) {
											runOnMainThread(4);
											// The data is stored before flag 5 is posted, so the
											// rebuild through initFragment reads the new sets.
											VivaApplication
													.getUser(context)
													.setNewDiscoverData(jsonObject,context);
										}
										else
											runOnMainThread(3);

										runOnMainThread(5);
									}else{
										runOnMainThread(3);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									runOnMainThread(3);
								}
							}else{
								runOnMainThread(3);
							}
						}else{
							runOnMainThread(3);
						}
					} else {
						runOnMainThread(3);
					}
				}
			});
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
					req);
		}
	}

	/**
	 * Starts a thread that posts the flag's action to the UI thread, so it can be called from the
	 * HTTP callback thread. It returns silently once the fragment is detached, and unknown flags
	 * do nothing.
	 */
	public void runOnMainThread(final int flag) {
		Thread thread = new Thread() {
			public void run() {
				if (getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						switch (flag) {
						case showProgressFlag:
							showProgress();
							break;

						case hideProgressFlag:
							hideProgress();
							break;

						case showErrorFlag:
							showNetError();
							break;

						case hideErrorFlag:
							hideNetError();
							break;

						case loadFragment:
							initFragment();
							break;

						}
					}
				});
			};
		};
		thread.start();
	}

	/**
	 * Flag values for runOnMainThread's switch; getData passes them as literals, so the numbers
	 * must stay in step with these fields.
	 */
	private final int showProgressFlag = 1;
	private final int hideProgressFlag = 2;
	private final int showErrorFlag = 3;
	private final int hideErrorFlag = 4;
	private final int loadFragment = 5;

	/**
	 * Both parts of the error panel retry the fetch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			getData();
			break;
		}
	}

	/**
	 * Hides the error panel as well, so the two never show together.
	 */
	public void showProgress() {

		netFailedLayout.setVisibility(View.GONE);
		if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
			progressView.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		if (progressView != null && progressView.getVisibility() != View.GONE) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as showLoadError but adds a network toast; this variant is used for fetch failures.
	 */
	public void showNetError() {
		hideProgress();
		netFailedLayout.setVisibility(View.VISIBLE);
		ToastUtils.instance().showTextToast(R.string.network_not_available);
	}

	public void showLoadError() {
		hideProgress();
		netFailedLayout.setVisibility(View.VISIBLE);
	}

	public void hideNetError() {
		netFailedLayout.setVisibility(View.GONE);
		hideProgress();
	}

	/**
	 * True only when a user exists and holds at least one subscription set.
	 */
	private boolean isDiscoverDataRight() {
        Login user = VivaApplication.getUser(getActivity());
        if(user == null){
            Log.d("info", "user==null \t ");
            return false;
        }
        Log.d("info", "user=id \t " + user.getUid());
        ArrayList<SubscriptionSet> set = user.getSubscriptionSet();
        if(set != null && set.size() > 0){
        	return true;
        }else{
        	return false;
        }
	}

	/**
	 * True even when the list is empty; it checks only for null.
	 */
	public boolean isHasData() {
		return mData != null;
	}

	/**
	 * Raw gallery position of the last banner click, starting at 0; getBannerView restores it.
	 */
	private int bannerPosition;

}
