/*
 * Shows one brand's page: a header with logo, icon, subscriber count, description, and subscribe
 * and share controls, above an expandable list of the brand's magazines that loads more pages as
 * the user scrolls. Creation reads the subscription and brand id from the fragment arguments,
 * builds the views and, unless told not to, calls loadData. loadData spaces requests apart and
 * starts HttpTask for the brand details and, on its first run only, HttpTaskE for the first
 * magazine page. HttpTask passes its result to sucessful or failt, while sucessfulE appends each
 * magazine page and advances mPageIndex. A local DownloadReceiver, registered in initView and
 * removed in onDetach, marks magazines as downloaded, and the order button subscribes or
 * unsubscribes through the current user and sends a ping-back record.
 */
package viva.reader.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.BrandListAdapter;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.FixExpandableListView;
import viva.reader.widget.ToastUtils;

/**
 * The fragment is its own click, pull-refresh and scroll listener, so the single onClick below
 * tells the registered views apart by id.
 */
public class BrandFragment extends BaseFragment implements View.OnClickListener, FixExpandableListView.FixExandableListViewListener, AbsListView.OnScrollListener {
    /**
     * Equals the fromWhere value 1 that initHeader checks before it shows the order button.
     */
    public static final int FROM_BRAND_LIST = 1;
    /**
     * Passed as the source tag to ShareMenuFragment.newInstance in both share paths.
     */
    public static final String TAG = "BrandFragment";
    /**
     * Id used both for the brand request in loadData and for every magazine page request in load;
     * it comes from the "brandid" argument unless the subscription id replaces it.
     */
    private int mBrandId;
    /**
     * 1 while subscribed, 0 otherwise; onClick reads it to choose between unsubscribing and
     * subscribing. It starts at 0, so the first tap subscribes unless onResume found the
     * subscription already active.
     */
    private int mOrderType;
    /**
     * Stays null until sucessful runs, so the click handlers check it before use.
     */
    private Brand mBrandInfo;

    private RelativeLayout mTop;
    private View mHeader;
    //Logo
    public static final String KEY_SUBSCRIBTION = "subscription_key";
    /**
     * Boolean argument read in initView; when it is absent, data is loaded.
     */
    public static final String KEY_ISLOADDATA = "isLoadData";
    private ImageView mHeaderLogo;
    //Icon
    private ImageView mHeaderIcon;

    private CheckBox mOrder;

    private Button mBack;

    private TextView mShare;

    private TextView mCatption;

    private TextView mHeaderSubCount;

    private Button mHeaderRecommend;

    private TextView mHeaderDesc;

    private ImageDownloader mImageDownloader;

    private ListView mListView;
    private TopicInfoListAdapter mAdapter;

    private Resources res;

    /**
     * Passed to BrandListAdapter; nothing in this class assigns it, so it stays false.
     */
    private boolean isShowOrder;
    //带展开type的ADAPTER
    private BrandListAdapter mEAdapter;

    private int mId;

    /**
     * Sent as the page size with each magazine request and used by sucessfulE to decide whether
     * another page may exist.
     */
    private int mPageSize = 50;
    private FixExpandableListView mEListView;
    /**
     * Start position sent with the next magazine request; sucessfulE advances it after each page,
     * and failt uses 0 to mean that nothing has loaded yet.
     */
    private int mPageIndex;
    /**
     * Cleared by sucessfulE when a page comes back short; onScrollStateChanged requests no further
     * pages while it is false.
     */
    private boolean canLoadMore = true;
    /**
     * Latest totalItemCount and first-plus-visible index from onScroll; the two are equal when the
     * last row is on screen.
     */
    private int totolc;
    private int lastVisibleIndex;
    /**
     * True from HttpTaskE.onPreExecute until its onPostExecute, so scrolling cannot start a second
     * page request meanwhile.
     */
    private boolean isLoading;
    /**
     * Set once initHeader has added the header, so neither HttpTask.onPreExecute nor sucessful
     * adds a second one.
     */
    private boolean isAddHeader;
    private Subscription mSub;
    /**
     * Starts false and is turned on by loadData after a 15-second gap or by
     * HttpTask.onPostExecute; nothing here turns it off again.
     */
    private boolean mIsLoadAble = false;
    /**
     * True during a pull or retry refresh; HttpTask.onPreExecute then skips its first-load setup,
     * and the flag is cleared when the task finishes or when loadData refuses to run.
     */
    private boolean isPullloading;
    /**
     * Time of the last accepted loadData call; 0 makes the first call pass both time checks.
     */
    private long mLastLoadTime = 0;

    private View viewFailed;
    private HttpTask task;
    //开始加载
    private CircularProgress progressBar;
    private TextView loadInfoTv;
    //加载重试
    private TextView reFreshTv;
    private ImageView netConnectionFailedImg;
    /**
     * Lets loadData request the first magazine page only once; later pages come from scrolling.
     */
    private boolean isFlag = true;
    private int fromWhere = 0;//标识从哪个界面跳转至此,0--没标识，1--杂志列表

    /**
     * Magazine ids mapped to "download"; it is handed to mEAdapter so downloaded items can be
     * marked. It stays null until the first HttpTaskE runs.
     */
    private Hashtable<String, String> htDownloadType;
    ////下载广播
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the Download under the "download" key; broadcasts without one
            // are ignored.
            Download download = (Download) intent.getParcelableExtra("download");
            if (download == null) {
                return;
            }
            // Only status 103 marks the magazine, and only after HttpTaskE has created the table.
            if (download.getStatus() == 103) {
                if (htDownloadType != null) {
                    addDownloadTypeToHashTable(download.getMagItem().getId());

                    mEAdapter.setDownloadTypes(htDownloadType);
                    mEAdapter.notifyDataSetChanged();
                }
            }
        }

    }
    private DownloadReceiver downloadReceiver;
    @Override
    public void onAttach(Activity activity) {
        // Resources are read before super.onAttach; initHeader does nothing while this is null.
        res = getResources();//用于获取屏幕宽度

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Only the brand task is held in a field, so it is the one cancelled here.
        if (task != null) {
            task.cancel(true);
        }
        // Matches the registration in initView so the local broadcast manager keeps no receiver
        // for a detached fragment.
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(BrandFragment.this.getActivity()).unregisterReceiver(downloadReceiver);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This static flag is set here and in onResume and cleared in onPause, so it is true only
        // while this page is in front.
        VivaApplication.isFromMagazine = true;
        // Inflated with no parent, so the layout's root layout parameters are not applied from a
        // container.
        View view = inflater.inflate(R.layout.fragment_brand, null);

        // The arguments are passed as the second parameter too, so the KEY_ISLOADDATA check in
        // initView reads the arguments, not a saved state.
        initView(view, getArguments());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both static push sources are reset to "-1" whenever this page starts.
        ArticleActivity.PUSH_SOURCE = "-1";
        VPlayerActivity.PUSH_SOURCE = "-1";
    }

    public Brand getBrand() {
        return mBrandInfo;
    }

    /**
     * Reads the arguments, wires the views and listeners, starts loading unless told not to, and
     * registers the download receiver; later steps rely on mSub having been set from the
     * arguments.
     */
    private void initView(View view, Bundle savedInstanceState) {
        boolean showTop = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which counts as "no source" and hides the
            // order button.
            fromWhere = bundle.getInt("fromWhere");
            if (bundle.containsKey("frommagremit")) {
                isFromMagRemit = bundle.getBoolean("frommagremit", false);
            }
            Subscription tempSub = (Subscription) bundle.getSerializable(KEY_SUBSCRIBTION);
            if (tempSub != null) {
                // The passed subscription is rebuilt through the current user from its id, type
                // and user id instead of being used as received.
                mSub = VivaApplication.getUser(getActivity()).newSubscription(tempSub.getId(), tempSub.getType(), tempSub.getUser_id());
            }
            mBrandId = bundle.getInt("brandid");
            // The subscription id replaces "brandid" only when both its id and its user id are
            // non-zero. mId is set only here, so it stays 0 otherwise.
            if (mSub != null && mSub.getId() != 0 && mSub.getUser_id() != 0) {
                mBrandId = mSub.getId();
                mId = mSub.getId();
            }
            // The top bar stays as the layout defines it unless "showtop" is true.
            showTop = bundle.getBoolean("showtop");
        }

        mTop = (RelativeLayout) view.findViewById(R.id.fragment_brand_top);
        if (showTop) {
            mTop.setVisibility(View.VISIBLE);
        }

        viewFailed = view.findViewById(R.id.view_connection_failed);
        // When opened with "frommagremit", the failure view is pushed down by 125 dp; for example,
        // at density 2 the top margin is 250 px.
        if (isFromMagRemit) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewFailed.getLayoutParams();
            lp.setMargins(0, (int) (125 * VivaApplication.config.getDensity()), 0, 0);
            viewFailed.setLayoutParams(lp);
        }
        reFreshTv = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
        progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
        mShare = (TextView) view.findViewById(R.id.fragment_brand_order_textView);
        mShare.setOnClickListener(this);
        netConnectionFailedImg.setOnClickListener(this);
        reFreshTv.setOnClickListener(this);
        // The failure view starts hidden; failt shows it only when the first page fails.
        viewFailed.setVisibility(View.GONE);

        //back
        mBack = (Button) view.findViewById(R.id.fragment_brand_back_textView);
        mSubName = (TextView) view.findViewById(R.id.fragment_brand_name_textView);
        // Needs the subscription argument: mSub is dereferenced here without a check.
        mSubName.setText(mSub.getName());
        mBack.setOnClickListener(this);

        mImageDownloader = ImageDownloader.instance();

        mListView = (ListView) view.findViewById(R.id.fragment_brand_listview);
        mEListView = (FixExpandableListView) view.findViewById(R.id.activity_magazines_listview_brand);
        mEListView.setOnScrollListener(this);
        mEListView.setXListViewListener(this);
        // Pull-to-refresh reloads the brand through onRefresh; pull-to-load is off, so further
        // pages come only from onScrollStateChanged.
        mEListView.setPullRefreshEnable(true);
        mEListView.setPullLoadEnable(false);

        boolean isLoadData = true;
        if (savedInstanceState != null) {
            // The default true applies when the key is missing.
            Boolean value = savedInstanceState.getBoolean(KEY_ISLOADDATA, true);
            if (value != null) isLoadData = value;
        }
        if (isLoadData) loadData();


        // Listens for "download_action" through the local broadcast manager only, so only
        // broadcasts sent inside the app reach it.
        IntentFilter intentFilter = new IntentFilter("download_action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // An earlier receiver is removed before a new one is registered, so recreating the view
        // does not leave two receivers that both update the adapter.
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(BrandFragment.this.getActivity()).unregisterReceiver(downloadReceiver);
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(BrandFragment.this.getActivity()).registerReceiver(downloadReceiver, intentFilter);


    }

    /**
     * Builds the header once and installs BrandListAdapter; the type only changes the icon size.
     * It is called either from HttpTask.onPreExecute, with the subscription type or 2, or from
     * sucessful, with the brand's type.
     */
    private void initHeader(int type) {
        if (res != null) {
            int screenWidth = res.getDisplayMetrics().widthPixels;
            mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.template_zhuanti_header, null);
            mHeaderLogo = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_bigimage);
            mHeaderLogo.setOnClickListener(this);
            // The logo fills the screen width at a 9:4 ratio; for example, 1080 px wide gives a
            // height of 1080 * 4 / 9 = 480 px.
            mHeaderLogo.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth * 4 / 9));
            mHeaderIcon = (ImageView) mHeader.findViewById(R.id.template_zhuanti_header_smallimage);
            mHeaderIcon.setOnClickListener(this);
            mOrder = (CheckBox) mHeader.findViewById(R.id.template_zhuanti_header_order_btn);
            mOrder.setChecked(false);
            mOrder.setOnClickListener(this);
            // The order button is shown only when the fragment was opened with fromWhere 1, and
            // its look is then set from mSub.
            if (fromWhere != 1) {
                mOrder.setVisibility(View.GONE);
            } else {
                mOrder.setVisibility(View.VISIBLE);
                alterOrderBtnState();
            }

            // Type 8 gets a 75 by 70 dp icon and other types get 110 by 70 dp; both sit 28 dp
            // below the logo's bottom edge and 17 dp from the left. For example, at density 3 the
            // type 8 icon is 225 by 210 px with a bottom margin of -84 px.
            if (type == 8) {
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int) (res.getDisplayMetrics().density * 75), (int) (res.getDisplayMetrics().density * 70));
                mParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
                mParams.bottomMargin = -(int) (res.getDisplayMetrics().density * 28);
                mParams.leftMargin = (int) (res.getDisplayMetrics().density * 17);
                mHeaderIcon.setLayoutParams(mParams);
            } else {
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int) (res.getDisplayMetrics().density * 110), (int) (res.getDisplayMetrics().density * 70));
                mParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
                mParams.leftMargin = (int) (getResources().getDisplayMetrics().density * 17);
                mParams.bottomMargin = -(int) (getResources().getDisplayMetrics().density * 28);
                mHeaderIcon.setLayoutParams(mParams);
            }

            mCatption = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_caption);
            mHeaderSubCount = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_ordercount);
            mHeaderRecommend = (Button) mHeader.findViewById(R.id.template_zhuanti_header_recommendbutton);
            mHeaderRecommend.setOnClickListener(this);
            mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);
            // The header goes into the expandable list before its adapter is set, and the adapter
            // is created here, so mEAdapter is null until this runs.
            mEListView.addHeaderView(mHeader);
            mEAdapter = new BrandListAdapter(getActivity(), isShowOrder);
            mEListView.setAdapter(mEAdapter);
            isAddHeader = true;
        }

    }

    private TextView mSubName;

    /**
     * Shows the subscribed or unsubscribed label, a night-mode or day-mode colour and the checked
     * state from mSub; it does not change mOrderType.
     */
    private void alterOrderBtnState() {
        if (mSub != null) {
            if (mSub.isIssubscribed()) {
                mOrder.setText(R.string.has_order);
                if (VivaApplication.config.isNightMode()) {
                    mOrder.setTextColor(Color.parseColor("#464646"));
                } else {
                    mOrder.setTextColor(Color.parseColor("#cccccc"));
                }

                mOrder.setChecked(true);
            } else {
                mOrder.setText(R.string.order);
                if (VivaApplication.config.isNightMode()) {
                    mOrder.setTextColor(Color.parseColor("#fd6b6c"));
                } else {
                    mOrder.setTextColor(Color.parseColor("#ff6c6c"));
                }

                mOrder.setChecked(false);
            }
        }
    }

    @Override
    public void onResume() {
        VivaApplication.isFromMagazine = true;
        if (mSub != null) {
            // set ordertype to suit the current brand's value
            // 在某些特定情况下与发射它的activity的subscription的订阅状态不一样，例如：
            // 在浏览订阅源或杂质列表时中，某个专辑是已订阅状态，进入详细页面时点击退订按钮，
            // 当在滑动页面中滑到该专辑时，就出现专辑详细页面中的退订按钮还是处于订阅状态
            mSub = VivaApplication.getUser(getActivity()).newSubscription(mSub.getId(), mSub.getType(), Login.getLoginId(getActivity()));
            // mOrder exists only after initHeader, so before the header is built only mSub is
            // refreshed.
            if (mOrder != null) {
                if (mSub.isIssubscribed()) {
                    mOrderType = 1;
                    mOrder.setText(R.string.has_order);
                    mOrder.setChecked(true);
                } else {
                    mOrder.setText(R.string.order);
                    mOrder.setChecked(false);
                    mOrderType = 0;
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        VivaApplication.isFromMagazine = false;
        super.onPause();
    }

    /**
     * Loads the logo and icon into the header and shows the subscriber count in the locale's
     * number format, together with the description.
     */
    private void initHeaderData(Brand brandInfo) {
        mImageDownloader.download(brandInfo.getLogo(), mHeaderLogo, null, getActivity());
        mImageDownloader.download(brandInfo.getIcon(), mHeaderIcon, null, getActivity());
        if (brandInfo.getType() == 2) {
            mHeaderSubCount.setText(getFormater(brandInfo.getSubcount()));
        } else {
            mHeaderSubCount.setText(getFormater(brandInfo.getSubcount()));
        }

        mHeaderDesc.setText(brandInfo.getDesc());
    }

    /**
     * True only when the topic adapter exists and the brand has a non-empty topic block list.
     */
    public boolean isHasData() {
        return mAdapter != null && mBrandInfo != null && mBrandInfo.getNewestInfo() != null
                && mBrandInfo.getNewestInfo().getTopicBlockList() != null
                && mBrandInfo.getNewestInfo().getTopicBlockList().size() != 0;
    }

    /**
     * Throttles reloads. For example, with mLastLoadTime 0 the first call passes the 15-second
     * check, which enables loading, and the 5-second check, so it starts HttpTask and, on that
     * first call only, the first magazine page. A second call 3 seconds later fails the 5-second
     * check and just stops the list's refresh and load-more indicators.
     */
    public void loadData() {
        long loadTime = System.currentTimeMillis();
        if (loadTime - mLastLoadTime > 15 * 1000 && mIsLoadAble == false) {
            mIsLoadAble = true;
        }
        if (loadTime - mLastLoadTime >= 5 * 1000 && mIsLoadAble) {
            mLastLoadTime = loadTime;
            task = new HttpTask();
            // The brand id is passed as a string, which HttpTask.doInBackground reads as
            // params[0].
            AppUtil.startTask(task, String.valueOf(mBrandId));
            if (isFlag) {
                isFlag = false;
                load(mBrandId, mPageIndex, mPageSize);
            }
        } else {
            // Ending the refresh here keeps the pull indicator from spinning when no request was
            // started.
            isPullloading = false;
            mEListView.stopRefresh();
            mEListView.stopLoadMore();
        }

    }

    /**
     * Returns true after closing the share menu opened by intentToShare, which tells the caller
     * the event is handled; the menu opened by the recommend button is not stored, so it is not
     * checked here.
     */
    public boolean onShareFragmentShow() {
        if (shareMenuFragment != null && shareMenuFragment.isShow) {
            shareMenuFragment.getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Stores the brand, keeps its share link for intentToShare, builds the header with the brand's
     * type if it is still missing, fills it, and hides the progress and failure views.
     */
    private void sucessful(Result<Brand> result) {
        mBrandInfo = result.getData();
        setmShareUrl(mBrandInfo.getShareUrl());
        if (!isAddHeader) initHeader(mBrandInfo.getType());
        mCatption.setText(mBrandInfo.getName());
        // Calls newSubscription for this brand id with type 2, the user's uid and the brand name;
        // its return value is not used.
        VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(mBrandId, 2,
                VivaApplication.getUser(VivaApplication.getAppContext()).getUid(), mBrandInfo.getName());

        initHeaderData(mBrandInfo);
        // Without newest info, the topic adapter is left as it is, and the progress views are
        // still hidden and the lists shown.
        if (mBrandInfo.getNewestInfo() != null) {
            mAdapter = new TopicInfoListAdapter(getActivity(), mBrandInfo.getNewestInfo().getTopicBlockList(), String.valueOf(mBrandInfo.getId()), mBrandInfo.getType(), true);
            mListView.setAdapter(mAdapter);
        }
        viewFailed.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);

        mEListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void failt() {
        if (NetworkUtil.isNetConnected(getActivity())) {
            //提示暂无网络，请稍后再试
            ToastUtils.instance().showTextToast(getActivity(), "暂无网络，请稍后再试。");
        } else {
            // The split depends on whether any page has loaded: at mPageIndex 0 the screen
            // switches to the failure view with its retry controls, otherwise only a toast is
            // shown and the loaded list stays.
            if (mPageIndex == 0) {
                viewFailed.setVisibility(View.VISIBLE);
                mEListView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                progressBar.stopSpinning();
                progressBar.setVisibility(View.GONE);
                loadInfoTv.setVisibility(View.GONE);
            } else {
                ToastUtils.instance().showTextToast(getActivity(), R.string.network_disable);

            }
        }


    }

    @Override
    public void onClick(View view) {

        // Each id below is a view whose listener was set to this fragment in initView or
        // initHeader.
        switch (view.getId()) {
            case R.id.fragment_brand_back_textView:
                if (getActivity() instanceof BrandActivity) {
                    ((BrandActivity) getActivity()).finish();
                } else {
                    getActivity().finish();
                }
                //统计代码  栏目“返回”按钮
                PingBackBean enity = new PingBackBean("011380001", "", "01137", "");
                PingBackUtil.JsonToString(enity, getActivity());
                break;
            case R.id.fragment_brand_order_textView:
                intentToShare();
                break;
            case R.id.fragment_brand_footer_bottom:
                BrandListActivity.invoke(getActivity(), mBrandInfo.getId(), mBrandInfo.getName());
                break;
            case R.id.template_zhuanti_header_order_btn:
                // 用户订阅时，订阅数自动增加
                if (mOrderType == 1) {
                    // 退订
                    if (mBrandInfo != null) {
                        // A subscription is built from the brand's id, name and type if none was
                        // passed in.
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }
                        // The count never goes below zero; for example, 120 becomes 119 and 0
                        // stays 0. The brand keeps the new count only after the user object
                        // returns 1.
                        int count = mBrandInfo.getSubcount();
                        if (count > 0) {
                            --count;
                        }
                        mSub.setSubcount(count);

                        int val = VivaApplication.getUser(getActivity()).unSubscribe(mSub, getActivity());
                        // 退订成功
                        if (val == 1) {
                            mOrder.setText(R.string.order);
                            mOrder.setChecked(false);
                            if (VivaApplication.config.isNightMode()) {
                                mOrder.setTextColor(Color.parseColor("#fd6b6c"));
                            } else {
                                mOrder.setTextColor(Color.parseColor("#ff6c6c"));
                            }
                            mOrderType = 0;
                            mBrandInfo.setSubcount(count);
                            // The server update runs in the background; the local subscription
                            // record is deleted only if the server accepts the change and mSub no
                            // longer reports itself as subscribed.
                            AppUtil.startUnImportTask(new Runnable() {
                                @Override
                                public void run() {
                                    HttpHelper http = new HttpHelper();
                                    boolean canBreak = http.submitSub(mSub).getData();
                                    if (canBreak && !mSub.isIssubscribed())
                                        DAOFactory.getSubscriptionDAO().deleteSubscription(mSub, Login.getLoginId(getActivity()));
                                }
                            });

                            // Types 1, 10 and 2 create a bean. For other types, the return below
                            // leaves onClick before the count text and the adapter refresh.
                            PingBackBean bean = null;
                            PingBackExtra extra = new PingBackExtra();
                            // Types 1 and 10 share one ping-back record with the subscription id
                            // under "e53", and type 2 uses another with the id under "e48"; both
                            // record the new state "0" under "e51".
                            if (mSub.getType() == 1 || mSub.getType() == 10) {// 新闻推荐栏目
                                bean = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", String.valueOf(mSub.getId()));
                                extra.setMap("e44", mSub.getName());
                                extra.setMap("e61", "3"); //1：频道，2：作者，3：专辑，4:标签。
                                extra.setMap("e66", mSub.getType() + "");
                                extra.setMap("e51", "0");  //0:未订阅，1：已订阅，

                            } else if (mSub.getType() == 2) {// 订阅专辑
                                bean = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", "" + mSub.getId());
                                extra.setMap("e44", mSub.getName());

                                extra.setMap("e56", "1");// 1:专辑，2：杂志。

                                extra.setMap("e51", "0");//0:未订阅，1：已订阅，
                                extra.setMap("e66", mSub.getType() + "");

                            }
                            if (bean == null)
                                return;
                            bean.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(bean, getActivity());

                            if (mSub.getType() == 2) {
                                mHeaderSubCount.setText(String.valueOf(mBrandInfo.getSubcount()));
                            } else {
                                mHeaderSubCount.setText(String.valueOf(mBrandInfo.getSubcount()));
                            }
                            // The topic adapter is refreshed after the header count text has been
                            // updated.
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Without brand info, the count comes from mSub, and neither the header
                        // text nor the adapter is refreshed.
                        int count = mSub.getSubcount();
                        if (count > 0) {
                            --count;
                        }
                        mSub.setSubcount(count);
                        int val = VivaApplication.getUser(getActivity()).unSubscribe(mSub, getActivity());
                        // 退订成功
                        if (val == 1) {
                            mOrder.setText(R.string.order);
                            mOrder.setChecked(false);
                            if (VivaApplication.config.isNightMode()) {
                                mOrder.setTextColor(Color.parseColor("#fd6b6c"));
                            } else {
                                mOrder.setTextColor(Color.parseColor("#ff6c6c"));
                            }

                            mOrderType = 0;
                            AppUtil.startUnImportTask(new Runnable() {
                                @Override
                                public void run() {
                                    HttpHelper http = new HttpHelper();
                                    boolean canBreak = http.submitSub(mSub).getData();
                                    if (canBreak && !mSub.isIssubscribed()) {
                                        DAOFactory.getSubscriptionDAO().deleteSubscription(mSub, Login.getLoginId(getActivity()));
                                    }
                                }
                            });


                            PingBackBean bean = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (mSub.getType() == 1 || mSub.getType() == 10) {// 新闻推荐栏目
                                bean = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", String.valueOf(mSub.getId()));
                                extra.setMap("e44", mSub.getName());
                                extra.setMap("e61", "3"); //1：频道，2：作者，3：专辑，4:标签。
                                extra.setMap("e66", mSub.getType() + "");
                                extra.setMap("e51", "0");  //0:未订阅，1：已订阅，

                            } else if (mSub.getType() == 2) {
                                bean = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", "" + mSub.getId());
                                extra.setMap("e44", mSub.getName());

                                extra.setMap("e56", "1");// 1:专辑，2：杂志。
                                extra.setMap("e51", "0");//0:未订阅，1：已订阅，
                                extra.setMap("e66", mSub.getType() + "");

                            }

                            if (bean == null)
                                return;
                            bean.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(bean, getActivity());
                        }
                    }
                } else {
                    // 订阅
                    if (mBrandInfo != null) {
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }
                        // The shown count is the brand's count plus one; for example, 120 becomes
                        // 121 in the header once subscribing returns 1.
                        int count = mBrandInfo.getSubcount();
                        count += 1;
                        mSub.setSubcount(count);
                        // subscribe also takes the fragment manager; only a return value of 1
                        // updates the button, mOrderType and the count.
                        int val = VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager());
                        // 订阅成功
                        if (val == 1) {
                            mOrder.setText(R.string.has_order);
                            mOrder.setChecked(true);
                            mOrderType = 1;
                            if (VivaApplication.config.isNightMode()) {
                                mOrder.setTextColor(Color.parseColor("#464646"));
                            } else {
                                mOrder.setTextColor(Color.parseColor("#cccccc"));
                            }
                            mBrandInfo.setSubcount(count);
                            if (mSub.getType() == 2) {
                                mHeaderSubCount.setText(String.valueOf(mBrandInfo.getSubcount()));
                            } else {
                                mHeaderSubCount.setText(String.valueOf(mBrandInfo.getSubcount()));
                            }
                            PingBackBean bean = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (mSub.getType() == 1 || mSub.getType() == 10) {// 新闻推荐栏目
                                bean = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", String.valueOf(mSub.getId()));
                                extra.setMap("e44", mSub.getName());
                                extra.setMap("e61", "3"); //1：频道，2：作者，3：专辑，4:标签。
                                extra.setMap("e66", mSub.getType() + "");
                                extra.setMap("e51", "1");  //0:未订阅，1：已订阅，

                            } else if (mSub.getType() == 2) {
                                bean = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", "" + mSub.getId());
                                extra.setMap("e44", mSub.getName());

                                extra.setMap("e56", "1");// 1:专辑，2：杂志。
                                extra.setMap("e51", "1");//0:未订阅，1：已订阅，
                                extra.setMap("e66", mSub.getType() + "");
                                //订阅任务计数
                                CommonUtils.getCommonInstance().countTask(getActivity(), CommonUtils.TaskType.task_book);
                            }
                            if (bean == null) {
                                // This return also skips the adapter refresh below, so that
                                // refresh runs only for types 1, 10 and 2 or when subscribing did
                                // not succeed.
                                return;
                            }
                            bean.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(bean, getActivity());
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Without brand info, only mSub's count changes, and the header count is
                        // not updated.
                        int count = mSub.getSubcount();
                        count += 1;
                        mSub.setSubcount(count);
                        int val = VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager());
                        // 订阅成功
                        if (val == 1) {
                            mOrder.setText(R.string.has_order);
                            mOrder.setChecked(true);
                            if (VivaApplication.config.isNightMode()) {
                                mOrder.setTextColor(Color.parseColor("#464646"));
                            } else {
                                mOrder.setTextColor(Color.parseColor("#cccccc"));
                            }
                            mOrderType = 1;
                            PingBackBean bean = null;
                            PingBackExtra extra = new PingBackExtra();
                            if (mSub.getType() == 1 || mSub.getType() == 10) {// 新闻推荐栏目
                                bean = new PingBackBean("00021008", "", "", "");
                                extra.setMap("e53", String.valueOf(mSub.getId()));
                                extra.setMap("e44", mSub.getName());
                                extra.setMap("e61", "3"); //1：频道，2：作者，3：专辑，4:标签。
                                extra.setMap("e66", mSub.getType() + "");
                                extra.setMap("e51", "1");  //0:未订阅，1：已订阅，

                            } else if (mSub.getType() == 2) {
                                bean = new PingBackBean("00021003", "", "", "");
                                extra.setMap("e48", "" + mSub.getId());
                                extra.setMap("e44", mSub.getName());

                                extra.setMap("e56", "1");// 1:专辑，2：杂志。
                                extra.setMap("e51", "1");//0:未订阅，1：已订阅，
                                extra.setMap("e66", mSub.getType() + "");
                            }
                            if (bean == null)
                                return;
                            bean.setJsonBeanExtra(extra);
                            PingBackUtil.JsonToString(bean, getActivity());
                        }
                    }
                }

                break;
            case R.id.template_zhuanti_header_bigimage:
                // The logo opens a web page only when the brand has a logo link that URLUtil
                // accepts as an http URL, and never for type 8.
                if (mBrandInfo != null && mBrandInfo.getLogoUrl() != null && URLUtil.isHttpUrl(mBrandInfo.getLogoUrl())) {
                    //跳转至Webview,如果能够跳转
                    if (mBrandInfo.getType() != 8) {
                        WebActivity.invoke(getActivity(), mBrandInfo.getLogoUrl(), mBrandInfo.getName());
                    }
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:
                if (mBrandInfo == null) {
                    break;
                }
                // 用于第三方分享
                ShareModel shareModel = new ShareModel(1);//type
                shareModel.title = mBrandInfo.getName();
                shareModel.content = AppConfig.getCurrentShareContent();
                shareModel.picPath = ImageDownloader.getImageCacheFile(mBrandInfo.getLogo()).getAbsolutePath();
                shareModel.imageUrl = mBrandInfo.getLogo();

                ShareMenuFragment.newInstance(shareModel, TAG).show(getActivity().getSupportFragmentManager());


                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                //界面的网络请求加载失败显示界面，点击按钮后采用下拉刷新的模式，刷新本界面的数据
                if (NetworkUtil.isNetConnected(getActivity())) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startSpinning();
                loadInfoTv.setVisibility(View.VISIBLE);
                loadInfoTv.setText(R.string.homepage_loading);
                viewFailed.setVisibility(View.GONE);
                isPullloading = true;
                loadData();
                load(mBrandId, mPageIndex, mPageSize);
                } else {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                }
                break;
        }
    }

    /**
     * Formats with the default locale's grouping; for example, 12345 becomes "12,345" in an
     * English locale.
     */
    private String getFormater(int count) {
        NumberFormat ncc = NumberFormat.getNumberInstance();
        return ncc.format(count);
    }

    /**
     * Loads one page of magazines and marks those already in the download table; isLoading
     * brackets the task so the scroll listener does not overlap requests.
     */
    class HttpTaskE extends AsyncTask<Integer, Integer, Result<ArrayList<MagazineItem>>> {
        @Override
        protected void onPostExecute(Result<ArrayList<MagazineItem>> result) {
            if (result != null) {
                sucessfulE(result);
            } else {
                failt();

            }
            isLoading = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected Result<ArrayList<MagazineItem>> doInBackground(Integer... params) {

            HttpHelper httpHelper = new HttpHelper();
            // The parameters are, in order, the brand id, the start position and the page size, as
            // passed by load.
            Result<ArrayList<MagazineItem>> listResult = httpHelper.getMaglist(params[0], params[1], params[2]);

            // Every stored download is compared with every item on the page by magazine id, so the
            // work grows with downloads times items.
            List<Download> doneItems = DAOFactory.getDownloadDAO().getAllDownload();
            ArrayList<MagazineItem> items = listResult.getData();
            // The table is created on the first page and kept, so ids from earlier pages stay
            // marked. The table is created here on the
            // background thread and filled by DownloadReceiver on the main thread.
            if (htDownloadType == null)
                htDownloadType = new Hashtable<String, String>();

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    MagazineItem item = items.get(i);

                    for (int j = 0; j < doneItems.size(); j++) {
                        if (doneItems.get(j).getMagItem().getId().equals(item.getId())) {
                            addDownloadTypeToHashTable(item.getId());
                        }
                    }
                }
            }
            // Without the header adapter the task returns null, and onPostExecute then treats the
            // page as failed.
            if (mEAdapter == null) {
                return null;
            }

            // The table is handed to the adapter here, on the background thread, and the adapter
            // is refreshed later in sucessfulE.
            mEAdapter.setDownloadTypes(htDownloadType);


            return listResult;
        }

    }

    /**
     * Marks an id as downloaded with the value "download"; the string concatenation turns a null
     * id into the key "null" instead of failing.
     */
    public void addDownloadTypeToHashTable(String id) {
        htDownloadType.put("" + id, "download");
    }

    /**
     * Appends one page of magazines, decides whether to expect another page, and expands every
     * group so each item's children show.
     */
    private void sucessfulE(Result<ArrayList<MagazineItem>> bean) {
        if (bean.getData() == null) return;
        //如果返回的数据条数不少于Size-1即认为有下一页数据，否则认为没有下一页数据
        if (bean.getData() == null || bean.getData().size() < mPageSize - 1) {
            canLoadMore = false;
        } else {
            canLoadMore = true;
        }

        // The start position moves by the item count plus one; for example, starting at 0, a page
        // of 50 items moves it to 51.
        mPageIndex += bean.getData().size() + 1;

        mEAdapter.appendGroup(bean.getData());
        mEAdapter.notifyDataSetChanged();

        int count = mEAdapter.getGroupCount();
        // Every group is expanded again, including those from earlier pages.
        for (int position = 0; position < count; position++)
            mEListView.expandGroup(position);
    }

    private ShareMenuFragment shareMenuFragment;

    /**
     * Shares the brand id, type, name, description (or the default text when it is empty), icon
     * and the share link saved by sucessful. mBrandInfo is read without a check, so this needs the
     * brand to have loaded.
     */
    private void intentToShare() {
        ShareModel shareModel = new ShareModel(1);//type
        shareModel.setId(mBrandInfo.getId() + "");
        shareModel.setType(mBrandInfo.getType() + "");
        shareModel.title = mBrandInfo.getName();

        if (!TextUtils.isEmpty(mBrandInfo.getDesc())) {
            shareModel.content = mBrandInfo.getDesc();// 用于第三方分享
        } else {
            shareModel.content = AppConfig.getCurrentShareContent();// 用于第三方分享
        }

        shareModel.imageUrl = mBrandInfo.getIcon();// 用于第三方分享
        shareModel.link = getmShareUrl();
        shareMenuFragment = ShareMenuFragment.newInstance(shareModel, TAG, false, "", "");
        shareMenuFragment.show(getFragmentManager());
    }

    /**
     * Every page request goes through a new HttpTaskE with the brand id, start position and page
     * size.
     */
    private void load(int id, int pageIndex, int pageSize) {
        AppUtil.startTask(new HttpTaskE(), id, pageIndex, pageSize);
    }

    @Override
    public void onScroll(AbsListView listView, int start, int count, int totalItemCount) {
        // For example, with the first visible row at 40, 10 rows visible and 50 rows in total,
        // lastVisibleIndex is 50, which equals totolc, so the next idle scroll state can load a
        // page.
        totolc = totalItemCount;
        lastVisibleIndex = start + count;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // The next page is requested only when scrolling stops at the last item, more pages are
        // expected, and no page is loading. It uses mBrandId, the same id as the first page.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totolc && canLoadMore && !isLoading)
            load(mBrandId, mPageIndex, mPageSize);
    }

    /**
     * Pull-to-load is disabled in initView, so this callback has nothing to do; paging is driven
     * by onScrollStateChanged.
     */
    @Override
    public void onLoadMore(FixExpandableListView view) {

    }

    /**
     * A pull refresh goes through loadData, so it obeys the same 5-second spacing.
     */
    @Override
    public void onRefresh(FixExpandableListView view) {
        isPullloading = true;
        loadData();
    }

    /**
     * Set from the "frommagremit" argument; when true, initView moves the failure view down.
     */
    boolean isFromMagRemit = false;

    /**
     * Fetches the brand details. Before the first load it builds the header and installs an empty
     * topic adapter, and afterwards it passes the result to sucessful or failt.
     */
    class HttpTask extends AsyncTask<String, Integer, Result<Brand>> {
        @Override
        protected void onPostExecute(Result<Brand> result) {
            if (mEListView == null) return;
            // Any finished brand request enables loading and stops both list indicators, whatever
            // its result.
            mIsLoadAble = true;
            mEListView.stopRefresh();
            mEListView.stopLoadMore();
            isPullloading = false;
            // A null result, missing data or a detached fragment all go to failt.
            if (result == null || result.getData() == null || getActivity() == null) {
                failt();
            } else {
                sucessful(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // A refresh or an existing topic adapter means the page was set up before, so the
            // first-load setup is skipped.
            if (isPullloading || mAdapter != null) {
                super.onPreExecute();
                return;
            }
            if (getActivity() == null) return;
            if (!isAddHeader) {
                // Before the brand type is known, the header uses the subscription type, or 2 when
                // there is no subscription.
                int type = mSub != null ? mSub.getType() : 2;
                initHeader(type);
            }

            // The empty adapter also marks that setup has run, so later runs of this task skip it.
            mAdapter = new TopicInfoListAdapter(getActivity(), new ArrayList(), "", true);
            mListView.setAdapter(mAdapter);
            mEListView.startLoading();
            super.onPreExecute();
        }

        @Override
        protected Result<Brand> doInBackground(String... params) {
            HttpHelper httpHelper = new HttpHelper();
            Result<Brand> listResult = httpHelper.getBrandById(params[0]);
            return listResult;
        }
    }

    /**
     * Share link saved from the brand in sucessful and read by intentToShare.
     */
    private String mShareUrl;

    public String getmShareUrl() {
        return mShareUrl;
    }

    public void setmShareUrl(String mShareUrl) {
        this.mShareUrl = mShareUrl;
    }
}
