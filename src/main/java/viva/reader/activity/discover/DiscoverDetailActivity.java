/*
 * Shows the subscriptions of one discovery category as a list of rows with three covers each, and
 * lets the user subscribe or unsubscribe from each cover. invoke passes the category id as a
 * string extra, and onCreate parses it in initView. initView shows a title taken from the user's
 * cached subscription sets, then searchMagId requests the category from the server. The response
 * handler stores the data on the user object and passes a flag to runOnMainThread, which reloads
 * mLocalData, the title and the list on the UI thread. Subscribe toggles update the shared
 * Subscription objects, the user's sets and a ping-back. finish copies subscribed flags from
 * mLocalData back into mCacheData.
 */
package viva.reader.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

public class DiscoverDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Extra key for the category id, stored as a String; initView parses it with Integer.parseInt,
	 * so a non-numeric value throws there.
	 */
	public static final String DETAIL_KEY = "discovery_detail";

	/**
	 * calImageView uses these to pick the cover shape: MEDIA gives a square, and any other value
	 * gives a cover 1.33 times taller than wide.
	 */
	public static final int MEDIA = 2;
	public static final int MAG = 1;
	
    /**
     * Id restored from saved state, where it was written from id; onCreate compares it with the id
     * parsed from the intent.
     */
    public int mSearchId;
    /**
     * Title recorded by setTitle(ArrayList) and written to saved state with the id.
     */
    private String name;

	/**
	 * Screen width in pixels, the base for every cover size in calImageView.
	 */
	private int width;

	private Adapter adapter;
	private View viewFailed;
	private ImageView filter, netConnectionFailedImg;
	private TextView discover_title, reFreshTv;
	private LinearLayout loading;
	private ListView listView;
	private PopupWindow popupWindow;
	private RelativeLayout discover_header;
	
	private Context context;
	/**
	 * Children of the selected set; Adapter reads it at bind time in groups of three, so replacing
	 * it and calling setList changes the rows.
	 */
	private ArrayList<Subscription> list;
	private ImageDownloader imageDownloader;
	/**
	 * Replaced by getGridViewData only when the user returns non-null discover data.
	 */
	private ArrayList<SubscriptionSet> magData;
	/**
	 * The user's subscription sets; they supply the first title and the popup entries, and they
	 * receive subscribed flags in loadFragment and finish.
	 */
	ArrayList<SubscriptionSet> mCacheData;
	/**
	 * Stays null until a server result is handled; searchMagId treats null as "not loaded yet" and
	 * requests.
	 */
	ArrayList<SubscriptionSet> mLocalData;

	/**
	 * Current category id, taken from the intent and replaced by a popup item click.
	 */
	private int id;
	/**
	 * Flags that runOnMainThread switches on; any other value does nothing.
	 */
	private final int showProgressFlag = 1;
	private final int showNull = 3;
	private final int loadFragment = 5;

	/**
	 * Puts the id in a Bundle as a Serializable under DETAIL_KEY, because initView reads it back
	 * with getSerializableExtra and casts it to String.
	 */
	public static void invoke(Context context, String id) {
		Intent i = new Intent(context, DiscoverDetailActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(DETAIL_KEY, id);
		i.putExtras(b);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_detail);
		context = this;
        // This local shadows the name field, so the restored name is used only for the title
        // below; the field is filled in onRestoreInstanceState.
        String name = null;
        if (savedInstanceState != null) {
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            name = savedInstanceState.getString("name");
        }
        // initView has to run before the check because it sets id from the intent; with no saved
        // state mSearchId stays 0.
        initView();
        if (mSearchId == id) {
            if (TextUtils.isEmpty(name)) {
                setTitle(" ");
            } else {
                setTitle(name);
            }
        }
        // mLocalData is still null at this point, so the first call always goes to getData.
        searchMagId();
	}

	/**
	 * Binds the views and click listeners, reads id, and shows the cached set's name as the title
	 * before any network result arrives.
	 */
	private void initView() {
		findViewById(R.id.discover_to_search).setOnClickListener(this);
		findViewById(R.id.discover_back).setOnClickListener(this);
		filter = (ImageView) findViewById(R.id.filter);
		discover_title = (TextView) findViewById(R.id.discover_title);
		discover_header = (RelativeLayout) findViewById(R.id.discover_header);
		listView = (ListView) findViewById(R.id.detail_list);
		loading = (LinearLayout) findViewById(R.id.discover_detail_loading_layout);

		// Read once; every row's covers are sized from it.
		width = getResources().getDisplayMetrics().widthPixels;
		imageDownloader = ImageDownloader.instance();

		id = Integer.parseInt((String) getIntent().getSerializableExtra(DETAIL_KEY));
		
		// Title source before the server answers; a set with a matching id and a non-empty name
		// sets the title, and otherwise the layout's text stays.
		mCacheData = VivaApplication.getUser(context).getSubscriptionSet();
		SubscriptionSet subscriptionSet = null;
		for(SubscriptionSet subscriptionSet1 : mCacheData) {
		    if(id == subscriptionSet1.getId()){
		        subscriptionSet = subscriptionSet1;
		        break;
		    }
		}
        if (subscriptionSet != null
                && !TextUtils.isEmpty(subscriptionSet.getName())) {
            discover_title.setText(subscriptionSet.getName());
        }

		viewFailed = findViewById(R.id.view_connection_failed);
		reFreshTv = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netConnectionFailedImg.setOnClickListener(this);
		reFreshTv.setOnClickListener(this);
		// Hidden at start; failt shows it when there is no connection, and its image and text
		// retry through searchMagId.
		viewFailed.setVisibility(View.GONE);
		
	}

    /**
     * A null mLocalData means nothing is loaded, so it requests; otherwise initActivity decides
     * whether the loaded data can be reused.
     */
    private void searchMagId() {
        if(mLocalData == null) {
            getData(id);
        } else {
            initActivity();
        }
    }
    
    /**
     * Binds from mLocalData only when config.getAllMemKey(id) is true, which loadFragment sets for
     * the id and showNull clears; a false key triggers another request. With a true key but no
     * matching set, list and the rows keep their previous contents.
     */
    public void initActivity(){
        SubscriptionSet subscriptionSet = null;
        for(SubscriptionSet subscriptionSet1 : mLocalData) {
            if(id == subscriptionSet1.getId()){
                subscriptionSet = subscriptionSet1;
                break;
            }
        }
        boolean flag1 = VivaApplication.config.getAllMemKey(id);
        if(!flag1){
            getData(id);
        } else {
            if(subscriptionSet != null) {
                list = (ArrayList<Subscription>) subscriptionSet.getChildren();
                setList();
            }
        }
    }
    
    /**
     * Finds the set with the current id; a found non-empty name is shown and kept in the name
     * field for saved state, and otherwise the title becomes a single space.
     */
    public void setTitle(ArrayList<SubscriptionSet> data) {
        SubscriptionSet subscriptionSet = null;
        for(SubscriptionSet subscriptionSet1 : data) {
            if(id == subscriptionSet1.getId()){
                subscriptionSet = subscriptionSet1;
                break;
            }
        }
        if (subscriptionSet != null
                && !TextUtils.isEmpty(subscriptionSet.getName())) {
            discover_title.setText(subscriptionSet.getName());
            name = subscriptionSet.getName();
        } else {
            discover_title.setText(" ");
        }
    }
    
    /**
     * Null or empty input shows a single space instead.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            discover_title.setText(title);
        } else {
            discover_title.setText(" ");
        }
    }

	/**
	 * Shows progress, then sends a GET for the category. Only a 200 response with a non-empty body
	 * holding a "data" array leads to loadFragment. A non-200 code, an empty body, a missing key
	 * or a JSON parse error all lead to showNull.
	 */
	private void getData(final int sortid) {
		runOnMainThread(showProgressFlag);
		// For sortid 12 the URL is URL_BRAND_BY_SORT + "sortid=12&", followed by the parameters
		// from addTaskParams.
		String url = HttpHelper.URL_BRAND_BY_SORT + "sortid=" + sortid + "&";
		url += HttpReq.addTaskParams(this, -1, -1);
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if (response.getResponseCode() == 200) {
					byte[] data = response.getBytes();
					if (data != null && data.length > 0) {
						// Decoded with the platform default charset.
						String result = new String(data);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jb = new JSONObject(result);
								if (jb.has("data")) {
									JSONArray jar = jb.getJSONArray("data");
									// getJSONArray throws JSONException rather than returning null
									// when the value is not an array, so that case reaches the
									// catch below.
									if (jar != null) {
										// Stores the array on the user object under sortid;
										// loadFragment reads it back through
										// getDiscoverDetailSubscriptionSet.
										VivaApplication.getUser(context).setDiscoverDetailData(jar, context, sortid);
										runOnMainThread(loadFragment);
									} else {
										runOnMainThread(showNull);
									}
								} else {
									runOnMainThread(showNull);
								}
							} catch (JSONException e) {
								runOnMainThread(showNull);
								e.printStackTrace();
							}
						} else {
							runOnMainThread(showNull);
						}
					} else {
						runOnMainThread(showNull);
					}
				} else {
					runOnMainThread(showNull);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	/**
	 * Starts a thread whose only work is posting to runOnUiThread, so every branch touches views
	 * on the UI thread whichever thread called it.
	 */
	public void runOnMainThread(final int flag) {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (flag) {
						case showProgressFlag:
							showProgress();
							break;
						case showNull:
							// Stores null for the id, then reloads mLocalData and binds the id's
							// children if any, or an empty list, so the rows match the stored
							// state.
							VivaApplication.getUser(context).setDiscoverDetailData(null, context, id);
							mLocalData = VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
							setTitle(mLocalData);
							SubscriptionSet subscriptionSet = null;
							for(SubscriptionSet subscriptionSet1 : mLocalData) {
							    if(id == subscriptionSet1.getId()){
							        subscriptionSet = subscriptionSet1;
							        break;
							    }
							}
							if(subscriptionSet != null && subscriptionSet.getChildren() != null) {
							    list = (ArrayList<Subscription>) subscriptionSet.getChildren();
							} else {
							    list = new ArrayList<Subscription>();
							}
							setList();
							// Clears the loaded mark so the next searchMagId or popup switch
							// requests this id again.
							VivaApplication.config.setMemKey(id,false);
							hideProgress();
							// Called after hideProgress so the spinner is gone whichever message
							// failt shows.
							failt();
							break;
						case loadFragment:
						    // The fresh set for id takes its subscribed flags from the matching
						    // set in mCacheData; the first argument of updateChrildSub is the one
						    // written to.
						    mLocalData = VivaApplication.getUser(context).getDiscoverDetailSubscriptionSet();
						    updateChrildSub(mLocalData,mCacheData,id);
						    setTitle(mLocalData);
							// Marks this id as loaded, which lets initActivity bind from mLocalData
							// without another request.
							VivaApplication.config.setMemKey(id,true);
							// Must follow setMemKey; before it, initActivity would see a false key
							// and send another request.
							initActivity();
							hideProgress();
							viewFailed.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * With a connection it only shows a toast; without one it hides the list and shows the retry
	 * view.
	 */
	private void failt() {
		if (NetworkUtil.isNetConnected(this)) {
			ToastUtils.instance().showTextToast(this, R.string.network_not_available);
		}else{
			viewFailed.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null check and visibility check make repeated calls harmless; hideProgress below does the
	 * same.
	 */
	public void showProgress() {
		if (loading != null) {
			if (loading.getVisibility() != View.VISIBLE) {
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideProgress() {
		if (loading != null) {
			if (loading.getVisibility() != View.GONE) {
				loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A new adapter is set each time, so rows are rebuilt from the current list.
	 */
	private void setList() {
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_back:
			finish();
			break;
		case R.id.discover_to_search:
			SearchActivity.invoke(this, null, null, null);
			break;
		// Its listener is set only on the popup layout built in showView.
		case R.id.discover_pop:
			filter.performClick();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.discover_net_error_flush_text:
		case R.id.discover_net_error_image:
			// Retries only with a connection, hiding the error view first; searchMagId then
			// refetches or rebinds depending on mLocalData and the loaded mark.
			if (NetworkUtil.isNetConnected(this)) {
				viewFailed.setVisibility(View.GONE);
				searchMagId();
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}
	
	@Override
    public void finish() {
	    // The posted runnable runs later on this thread's looper and copies flags from mLocalData
	    // into mCacheData, so subscribe changes made here reach the user's cached sets.
	    new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                updateChrildSub(mCacheData, mLocalData);
            }
        });
        super.finish();
    }

	@Override
	protected void onResume() {
		// Redraws the rows on return so each checkbox and count reflects the current state of the
		// shared Subscription objects.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 筛选图标
	 */
	private void showView() {
		// Builds the popup once and toggles it on later calls; the grid lists mCacheData, and
		// picking an entry switches id, reloads and retitles.
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.activity_discover_detail_popup, null);
			view.findViewById(R.id.discover_pop).setOnClickListener(this);
			getGridViewData();
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			gridView.setAdapter(new GridViewAdapter());
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(discover_header);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Assigned through the outer instance because the callback's id parameter
					// shadows the field.
					DiscoverDetailActivity.this.id = mCacheData.get(position).getId();
					searchMagId();
					if(mCacheData != null && mCacheData.size() > position && mCacheData.get(position) != null && !TextUtils.isEmpty(mCacheData.get(position).getName())){
						discover_title.setText(mCacheData.get(position).getName());
					}else{
						discover_title.setText(" ");
					}
					popupWindow.dismiss();
				}
			});
		} else {
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(discover_header);
			} else {
				popupWindow.dismiss();
			}
		}

	}

	/**
	 * Each row holds three subscriptions, so the row count is the ceiling of size / 3: 7 items
	 * give 2 + 1 = 3 rows, and 6 give 2.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (list == null|| list.size() == 0) {
				return 0;
			}
			if(list.size() % 3 == 0){
				return list.size()/3;
			}else{
				return list.size()/3 + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so listeners and
			// sizes are always fresh.
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_discover_detail_mag_item, null);
			ImageView left = (ImageView) view.findViewById(R.id.left_mag);
			TextView left_title = (TextView) view.findViewById(R.id.left_mag_title);
			TextView left_desc = (TextView) view.findViewById(R.id.left_mag_desc);
			CheckBox left_checkBox = (CheckBox) view.findViewById(R.id.left_mag_sub);
			calImageView(left, MAG);
			RelativeLayout middle_rela = (RelativeLayout) view.findViewById(R.id.middle);
			ImageView middle = (ImageView) view.findViewById(R.id.middle_mag);
			TextView middle_title = (TextView) view.findViewById(R.id.middle_mag_title);
			TextView middle_desc = (TextView) view.findViewById(R.id.middle_mag_desc);
			CheckBox middle_checkBox = (CheckBox) view.findViewById(R.id.middle_mag_sub);
			calImageView(middle, MAG);
			RelativeLayout right_rela = (RelativeLayout) view.findViewById(R.id.right);
			ImageView right = (ImageView) view.findViewById(R.id.right_mag);
			TextView right_title = (TextView) view.findViewById(R.id.right_mag_title);
			TextView right_desc = (TextView) view.findViewById(R.id.right_mag_desc);
			CheckBox right_checkBox = (CheckBox) view.findViewById(R.id.right_mag_sub);
			calImageView(right, MAG);

			// Row 2 covers items 6, 7 and 8; with 7 items that row has only item 6, so the middle
			// and right cells are hidden below.
			int index = 3 * position;
			Subscription subscription = list.get(index);
			imageDownloader.download(subscription.getLogo(), left, null, DiscoverDetailActivity.this);
			left_title.setText(subscription.getName());
			left.setOnClickListener(getOnClickListener(subscription));
			// Shows the subscriber count followed by the sub_count text; the subscribe listener
			// rewrites this same view when the count changes.
			left_desc.setText(subscription.getSubcount()+getResources().getString(R.string.sub_count));
			left_checkBox.setOnClickListener(getOnSubListener(subscription, left_checkBox, left_desc, index));
			if (subscription.isIssubscribed()) {
				left_checkBox.setChecked(true);
			} else {
				left_checkBox.setChecked(false);
			}

			index++;
			if (index < list.size()) {
				middle_rela.setVisibility(View.VISIBLE);
				subscription = list.get(index);
				imageDownloader.download(subscription.getLogo(), middle, null, DiscoverDetailActivity.this);
				middle_title.setText(subscription.getName());
				middle.setOnClickListener(getOnClickListener(subscription));
				middle_desc.setText(subscription.getSubcount()+getResources().getString(R.string.sub_count));
				middle_checkBox.setOnClickListener(getOnSubListener(subscription, middle_checkBox, middle_desc, index));
				if (subscription.isIssubscribed()) {
					middle_checkBox.setChecked(true);
				} else {
					middle_checkBox.setChecked(false);
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space in the row.
				middle_rela.setVisibility(View.INVISIBLE);
			}

			index++;
			if (index < list.size()) {
				right_rela.setVisibility(View.VISIBLE);
				subscription = list.get(index);
				imageDownloader.download(subscription.getLogo(), right, null, DiscoverDetailActivity.this);
				right_title.setText(subscription.getName());
				right.setOnClickListener(getOnClickListener(subscription));
				right_desc.setText(subscription.getSubcount()+getResources().getString(R.string.sub_count));
				right_checkBox.setOnClickListener(getOnSubListener(subscription, right_checkBox, right_desc, index));
				if (subscription.isIssubscribed()) {
					right_checkBox.setChecked(true);
				} else {
					right_checkBox.setChecked(false);
				}
			} else {
				right_rela.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}

	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCacheData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopItem pi;
			// Holder pattern: the title view is looked up once per recycled view and stored in its
			// tag.
			if (convertView == null) {
				pi = new PopItem();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_discover_detail_popup_item, null);
				pi.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(pi);
			} else {
				pi = (PopItem) convertView.getTag();
			}

			if (this.getCount() < mCacheData.size()) {
				pi.title.setText(mCacheData.get(position + 1).getName());
			} else {
				pi.title.setText(mCacheData.get(position).getName());
			}
			return convertView;
		}

		class PopItem {
			TextView title;
		}
	}

	/**
	 * Types 10 and 1 open InterestActivity with that type passed twice, and every other type opens
	 * BrandActivity.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subscription.getType() == 10) {
					InterestActivity.invoke(context, subscription.getId(), subscription.getType(), subscription.getUser_id(),
							10, "");
				} else if (subscription.getType() == 1) {
					InterestActivity.invoke(context, subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
				} else {
					BrandActivity.invoke(context, subscription, false, 1);
				}
			}
		};
	}

	/**
	 * A checkbox click toggles the subscription. When the user's subscribe or unsubscribe call
	 * does not return 1, the box is reset and the method returns before any data update or
	 * ping-back. On success it updates the box, submits in the background, adjusts the count,
	 * updates the user's sets and sends a ping-back. The event code and extras depend on type 1, 2
	 * or 10; other types send the base bean with an empty extra.
	 */
	private View.OnClickListener getOnSubListener(final Subscription subscription, final CheckBox box, final TextView tv, final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					if (1 == VivaApplication.getUser(context).subscribe(subscription, DiscoverDetailActivity.this, getSupportFragmentManager())) {
						box.setChecked(true);
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread; when the server call reports success and
								// the subscription is now unsubscribed, its local database row for
								// the logged-in user is deleted.
								if (new HttpHelper().submitSub(subscription).getData()) {
									if (!subscription.isIssubscribed()) {
										DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, Login.getLoginId(context));
									}
								}
							}
						});
						// The count changes only in memory, and the label updates at once.
						subscription.setSubcount(subscription.getSubcount()+1);
						tv.setText(subscription.getSubcount()+getString(R.string.sub_count));
					} else {
						box.setChecked(false);
						return;
					}
					
					updateSourceData(subscription, true);
					PingBackBean pBean=new PingBackBean("00021008", "", "", "");
					PingBackExtra extra=new PingBackExtra();
					if (subscription.getType() == 1) {
						extra.setMap("e53",String.valueOf(subscription.getId()));
						extra.setMap("e44", subscription.getName());
						extra.setMap("e61", "0");
						extra.setMap("e66",subscription.getType()+"");
						extra.setMap("e51", "1");
					} else if (subscription.getType() == 2) {
						pBean=new PingBackBean("00021003", "", "", "");
						extra.setMap("e48", subscription.getId()+"");
						extra.setMap("e44", subscription.getName());
						extra.setMap("e56", "0");
						extra.setMap("e51", "1");
						extra.setMap("e66",subscription.getType()+"");
						// Type 2 subscriptions also count toward the task_book task.
						CommonUtils.getCommonInstance().countTask(context,CommonUtils.TaskType.task_book);
					}else if (subscription.getType() == 10) {
						pBean=new PingBackBean("00021017", "", "01164", "");
						extra.setMap("e48", subscription.getId()+"");
						extra.setMap("e44", subscription.getName());
						extra.setMap("e51", "1");
						extra.setMap("e83", "1");
					}
					pBean.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(pBean, context);

				} else {
					if (VivaApplication.getUser(context).unSubscribe(subscription, context) == 1) {
						box.setChecked(false);
						AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								if (new HttpHelper().submitSub(subscription).getData()) {
									if (!subscription.isIssubscribed()) {
										DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, Login.getLoginId(context));
									}
								}
							}
						});
						// Display is clamped at zero while the stored count is not: a count of 0
						// becomes -1 and shows "0".
						subscription.setSubcount(subscription.getSubcount()-1);
						if(subscription.getSubcount() < 0){
							tv.setText("0"+getString(R.string.sub_count));
						}else{
							tv.setText(subscription.getSubcount()+getString(R.string.sub_count));
						}
					} else {
						box.setChecked(true);
						return;
					}
					
					updateSourceData(subscription, false);
					PingBackBean pBean = new PingBackBean("00021008", "", "", "");
					PingBackExtra extra=new PingBackExtra();
					if (subscription.getType() == 1) {
						extra.setMap("e53",String.valueOf(subscription.getId()));
						extra.setMap("e44", subscription.getName());
						extra.setMap("e61", "0");
						extra.setMap("e66",subscription.getType()+"");
						extra.setMap("e51", "0");
					} else if (subscription.getType() == 2) {
						pBean=new PingBackBean("00021003", "", "", "");
						extra.setMap("e48", subscription.getId()+"");
						extra.setMap("e44", subscription.getName());
						extra.setMap("e56", "0");
						extra.setMap("e51","0");
						extra.setMap("e66",subscription.getType()+"");
					}else if (subscription.getType() == 10) {
						pBean=new PingBackBean("00021017", "", "01164", "");
						extra.setMap("e48", subscription.getId()+"");
						extra.setMap("e44", subscription.getName());
						extra.setMap("e51", "1");
						extra.setMap("e83", "1");
					}
					pBean.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(pBean, context);
				}

			}
		};
	}

	/**
	 * Cover width is 28% of the screen; for 1080 px that is (int) 302.4 = 302, and MAG height is
	 * (int) (302 * 1.33) = 401, while MEDIA stays 302 square.
	 */
	private void calImageView(final ImageView image, final int from) {
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		if (from == MEDIA) {
			lp.width = (int) (width * 0.28);
			lp.height = lp.width;
		} else {
			lp.width = (int) (width * 0.28);
			lp.height = (int) (lp.width * 1.33);
		}
		image.setLayoutParams(lp);
	}

	/**
	 * 获得顶部popupwindow的数据
	 */
	private void getGridViewData() {
		// A null result keeps the previous magData.
		ArrayList<SubscriptionSet> tmp = VivaApplication.getUser(this).getDiscoverDetailSubscriptionSet();
		if (tmp != null){
			magData = tmp;
		}
	}

	/**
	 * Marks every copy of the subscription in the user's sets; a failure while reading the sets is
	 * printed and treated as no data.
	 */
	private void updateSourceData(Subscription gridSubscription, boolean isSubscribed) {
		ArrayList<SubscriptionSet> data = null;
		try {
			data = VivaApplication.getUser(this).getSubscriptionSet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null)
			return;
		for (SubscriptionSet set : data) {
			if (set == null)
				continue;
			// Null sets are skipped, and each set stops at its first match.
			updateChrildSub(set, gridSubscription, isSubscribed);
		}
	}

	/**
	 * @param isSub
	 *            订阅状态
	 */
	private boolean updateChrildSub(SubscriptionSet subSet, Subscription sub, boolean isSub) {
		// The type of the first child decides the walk: nested sets recurse, and leaf
		// Subscriptions are matched by id. The search returns true at the first match and false
		// for null or empty children.
		if (subSet.getChildren() != null && subSet.getChildren().size() > 0) {
			if (subSet.getChildren().get(0) instanceof SubscriptionSet) {
				for (int i = 0; i < subSet.getChildren().size(); i++) {
					if (updateChrildSub((SubscriptionSet) subSet.getChildren().get(i), sub, isSub)) {
						return true;
					}
				}
			} else {
				for (int i = 0; i < subSet.getChildren().size(); i++) {
					if (((Subscription) subSet.getChildren().get(i)).getId() == sub.getId()) {
						((Subscription) subSet.getChildren().get(i)).setIssubscribed(isSub);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each pair of sets with the same id in both lists, it copies isIssubscribed from new
	 * children to old children with matching ids. Empty or null lists return early, and any
	 * exception, such as a failed cast, is printed and swallowed.
	 */
	private void updateChrildSub(ArrayList<SubscriptionSet> oldData, ArrayList<SubscriptionSet> newData) {
		try {
			if (newData == null || newData.size() <= 0)
				return;
			if (oldData == null || oldData.size() <= 0)
				return;
			for (int i = 0; i < newData.size(); i++) {
				SubscriptionSet newSubscriptionSet = newData.get(i);
				for (int j = 0; j < oldData.size(); j++) {
					SubscriptionSet oldSubscriptionSet = oldData.get(j);
					if (newSubscriptionSet.getId() == oldSubscriptionSet.getId()) {
						for (int m = 0; m < newSubscriptionSet.getChildCount(); m++) {
							Subscription newSubscription = (Subscription) newSubscriptionSet.getChildren().get(m);
							for (int n = 0; n < oldSubscriptionSet.getChildCount(); n++) {
								Subscription oldSubscription = (Subscription) oldSubscriptionSet.getChildren().get(n);
								if (newSubscription.getId() == oldSubscription.getId()) {
									oldSubscription.setIssubscribed(newSubscription.isIssubscribed());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same copy as the two-list form but limited to the set with the given id; when either list
	 * lacks that id, nothing changes.
	 */
	private void updateChrildSub(ArrayList<SubscriptionSet> oldData, ArrayList<SubscriptionSet> newData,int id) {
        SubscriptionSet oldSubscriptionSet = null;
        for(SubscriptionSet subscriptionSet1 : oldData) {
            if(subscriptionSet1.getId() == id){
                oldSubscriptionSet = subscriptionSet1;
                break;
            }
        }
        SubscriptionSet newSubscriptionSet = null;
        for(SubscriptionSet subscriptionSet1 : newData) {
            if(subscriptionSet1.getId() == id){
                newSubscriptionSet = subscriptionSet1;
                break;
            }
        }
        if(oldSubscriptionSet == null || newSubscriptionSet == null) {
            return;
        }
        for (int m = 0; m < oldSubscriptionSet.getChildCount(); m++) {
            Subscription oldSubscription = (Subscription) oldSubscriptionSet.getChildren().get(m);
            for (int n = 0; n < newSubscriptionSet.getChildCount(); n++) {
                Subscription newSubscription = (Subscription) newSubscriptionSet.getChildren().get(n);
                if (oldSubscription.getId() == newSubscription.getId()) {
                    oldSubscription.setIssubscribed(newSubscription.isIssubscribed());
                }
            }
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The current id is saved under "mSearchId", which onCreate later compares with the intent
        // id.
        outState.putInt("mSearchId", id);
        outState.putString("name", name);
        super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    if (savedInstanceState != null) {
            // Restores the same two values onCreate reads, including the name field that
            // onCreate's local does not set.
            mSearchId = Integer.valueOf(savedInstanceState.getInt("mSearchId"));
            name = savedInstanceState.getString("name");
        }
	}
}
