/*
 * Shows one brand's page: a header with logo, icon, name, subscriber count and description above a
 * pull-to-refresh list of the brand's newest topic blocks, plus a toggle to subscribe or
 * unsubscribe. initView reads the arguments and calls loadData. loadData throttles requests, then
 * starts HttpTask, whose onPreExecute may add a placeholder header and empty adapter, and whose
 * onPostExecute hands the result to sucessful or failt. mBrandInfo, mSub and mOrderType are shared
 * by the load path and the click handlers. isPullloading tells the task whether the list's own
 * loading state should be shown.
 */
package viva.reader.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Of the list callbacks, only onRefresh does work; load-more and the scroll callbacks are left
 * empty.
 */
public class ResultBrandFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, XListView.OnXScrollListener {
    public static final String TAG = "ResultBrandFragment";
    /**
     * Argument key for a serialized Subscription. Its id replaces the "brandid" argument only when
     * both its id and user id are nonzero.
     */
    public static final String KEY_SUBSCRIBTION = "subscription_key";
    /**
     * Argument key; when it is false, initView skips the first load. A missing key counts as true.
     */
    public static final String KEY_ISLOADDATA = "isLoadData";
    private TextView mBack;
    private TextView mOrder;
    private RelativeLayout mTop;
    private XListView mListView;
    private TopicInfoListAdapter mAdapter;
    private ImageDownloader mImageDownloader;

    // head view
    private View mHeader;
    private ImageView mHeaderLogo;
    private ImageView mHeaderIcon;
    private TextView mCatption;
    private TextView mHeaderSubCount;
    private TextView mHeaderDesc;
    private Button mHeaderRecommend;
    private View viewFailed;

    /**
     * Null until a load succeeds; the subscribe branches, share and logo clicks check it before
     * use.
     */
    private Brand mBrandInfo;
    /**
     * Rebuilt through the current user's newSubscription in initView and onResume, so its
     * subscribed state comes from that call rather than from the serialized argument alone.
     */
    private Subscription mSub;
    /**
     * Set by initHeader so the header is added to the list once, whether onPreExecute or sucessful
     * builds it first.
     */
    private boolean isAddHeader;
    /**
     * Sent to HttpTask as a decimal string.
     */
    private int mBrandId;
    /**
     * True while a load was started by pull refresh or retry; cleared when the task ends or the
     * load is throttled.
     */
    private boolean isPullloading;//is pulling data
    //viewFailed is no net progerss
    private CircularProgress progressBar;
    //viewFailed is no net refreshtext
    private TextView reFreshTv;
    // viewFailed is not net infotext
    private TextView loadInfoTv;

    /**
     * Starts false; loadData sets it once 15000 ms have passed since mLastLoadTime, and
     * onPostExecute sets it after every task. Nothing in this class sets it back to false.
     */
    private boolean mIsLoadAble = false;
    /**
     * Time in ms of the last load that actually started. The retry handler compares it before and
     * after loadData to tell whether the call was throttled.
     */
    private long mLastLoadTime = 0;

    /**
     * Only the latest task is kept, and it is cancelled in onDetach.
     */
    private HttpTask task;
    /**
     * Optional; onPreExecute calls onLoadStart and onPostExecute calls onLoadEnd, both on the UI
     * thread.
     */
    private LoadListener mLoadListener;
    public void setLoadListener(LoadListener mLoadListener){
        this.mLoadListener = mLoadListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a finished request
        // does not touch views or call the listener after detach.
        if (task != null) {
            task.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView receives the fragment's arguments and may start the first load before the view
        // is returned.
        View view = inflater.inflate(R.layout.result_fragment_brand, null);
        initView(view, getArguments());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment starts, the shared static PUSH_SOURCE fields of both activities
        // are reset to "-1", so activities opened from this page read that value.
        ArticleActivity.PUSH_SOURCE = "-1";
        VPlayerActivity.PUSH_SOURCE = "-1";
    }

    /**
     * Returns null until a load has succeeded.
     */
    public Brand getBrand() {
        return mBrandInfo;
    }

    /**
     * arg and extra are both the fragment's arguments. Subscription and brand id are resolved
     * first, because the order button state and loadData depend on them.
     */
    private void initView(View view, Bundle arg) {
        Bundle extra = getArguments();
        boolean mShow = false;
        if (extra != null) {
            Subscription sub = ((Subscription) extra.getSerializable(KEY_SUBSCRIBTION));
            if (sub != null) {
                mSub = VivaApplication
                        .getUser(getActivity())
                        .newSubscription(sub.getId(), sub.getType(),
                                sub.getUser_id());
            }
            mBrandId = extra.getInt("brandid");
            // Example: brandid 12 with a subscription of id 30 and user id 0 keeps 12; with user
            // id 5 it becomes 30.
            if (mSub != null && mSub.getId() != 0
                    && mSub.getUser_id() != 0) {
                mBrandId = mSub.getId();
            }
            mShow = extra.getBoolean("showtop");
        }
        mTop = (RelativeLayout) view
                .findViewById(R.id.result_fragment_brand_top);
        // The top bar is made visible only when "showtop" is true; otherwise it keeps the layout's
        // visibility.
        if (mShow) {
            mTop.setVisibility(View.VISIBLE);
        }
        viewFailed = view.findViewById(R.id.view_connection_failed);
        reFreshTv = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
        progressBar = (CircularProgress) view.findViewById(R.id.channel_page_progressbar);
        loadInfoTv = (TextView) view.findViewById(R.id.channel_page_loadinfo);
        viewFailed.setOnClickListener(this);
        reFreshTv.setOnClickListener(this);

        // Hidden at first; failt shows it when there is no network.
        viewFailed.setVisibility(View.GONE);
        mBack = (TextView) view
                .findViewById(R.id.result_fragment_brand_back_textView);
        mOrder = (TextView) view
                .findViewById(R.id.result_fragment_brand_order_textView);
        // A selected button means "not subscribed": it shows the order text. Unselected goes with
        // the cancel text. onResume and onClick keep this pairing.
        mOrder.setSelected(true);
        mBack.setOnClickListener(this);
        mOrder.setOnClickListener(this);
        mImageDownloader = ImageDownloader.instance();
        mListView = (XListView) view
                .findViewById(R.id.result_fragment_brand_listview);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        mListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, which is why onLoadMore is empty.
        mListView.setPullLoadEnable(false);
        // mOrderType starts at 0; it becomes 1 here only if the argument's subscription is already
        // subscribed.
        if (mSub != null && mSub.isIssubscribed()) {
            mOrderType = 1;
            mOrder.setText(R.string.cancel_order);
            mOrder.setSelected(false);
        }
        boolean isLoadData = true;
        if (arg != null) {
            // getBoolean returns the default true when the key is absent.
            Boolean isLoadDataFlag = arg.getBoolean(KEY_ISLOADDATA, true);
            if (isLoadDataFlag != null) {
                isLoadData = isLoadDataFlag;
            }
        }
        if (isLoadData) {
            // On the first call mLastLoadTime is 0, so both checks in loadData pass and a task
            // starts.
            loadData();
        }
    }

    // 1: subscribed (next click cancels), 0: not subscribed
    private int mOrderType;

    /**
     * Builds the header once and adds it to the list. The logo spans the screen width at a 4:9
     * ratio; for example, 1080 px wide gives 480 px high. The icon is aligned to the logo's
     * bottom, 17 dp from the left, and hangs 28 dp below it through a negative margin. Type 8 gets
     * a 75×70 dp icon and every other type 110×70 dp. At density 2 that is 150×140 px against
     * 220×140 px, with a margin of -56 px.
     */
    private void initHeader(int mBrandType) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.template_zhuanti_header, null);
        mHeaderLogo = (ImageView) mHeader
                .findViewById(R.id.template_zhuanti_header_bigimage);
        mHeaderLogo.setOnClickListener(this);
        mHeaderLogo.setLayoutParams(new RelativeLayout.LayoutParams(widthPixels, widthPixels * 4 / 9));
        mHeaderIcon = (ImageView) mHeader
                .findViewById(R.id.template_zhuanti_header_smallimage);
        if (mBrandType == 8) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (75.0f * getResources().getDisplayMetrics().density), (int) (70.0f * getResources().getDisplayMetrics().density));
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
            params.bottomMargin = (int) (-28.0f * getResources().getDisplayMetrics().density);
            params.leftMargin = (int) (17.0f * getResources().getDisplayMetrics().density);
            mHeaderIcon.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (110.0f * getResources().getDisplayMetrics().density), (int) (70.0f * getResources().getDisplayMetrics().density));
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template_zhuanti_header_bigimage);
            params.leftMargin = (int) (17.0f * getResources().getDisplayMetrics().density);
            params.bottomMargin = (int) (-28.0f * getResources().getDisplayMetrics().density);
            mHeaderIcon.setLayoutParams(params);
        }

        mCatption = (TextView) mHeader
                .findViewById(R.id.template_zhuanti_header_caption);
        mHeaderSubCount = (TextView) mHeader
                .findViewById(R.id.template_zhuanti_header_ordercount);
        mHeaderRecommend = (Button) mHeader
                .findViewById(R.id.template_zhuanti_header_recommendbutton);
        mHeaderRecommend.setOnClickListener(this);

        mHeaderDesc = (TextView) mHeader.findViewById(R.id.template_zhuanti_header_desc);
        // Adding the header view makes it the list's first row; isAddHeader then stops a second
        // header from being added.
        mListView.addHeaderView(mHeader);
        isAddHeader = true;

    }

    @Override
    public void onResume() {
        // mSub is rebuilt with the logged-in id rather than the stored user id, so a login or
        // logout elsewhere shows up in the button here. Nothing happens when mSub was never set.
        if (mSub != null) {
            mSub = VivaApplication
                    .getUser(getActivity())
                    .newSubscription(mSub.getId(), mSub.getType(),
                            Login.getLoginId(getActivity()));
            if (mSub.isIssubscribed()) {
                mOrderType = 1;
                mOrder.setText(R.string.cancel_order);
                mOrder.setSelected(false);
            } else {
                mOrder.setText(R.string.order);
                mOrder.setSelected(true);
                mOrderType = 0;
            }
        }
        super.onResume();
    }

    /**
     * Fills the header from a loaded brand. Type 2 uses the care_mag label and every other type
     * uses orderwithpix. Both are followed by the count formatted for the default locale.
     */
    private void initHeaderData(Brand meta) {
        mImageDownloader
                .download(meta.getLogo(), mHeaderLogo, null, getActivity());
        mImageDownloader
                .download(meta.getIcon(), mHeaderIcon, null, getActivity());
        if (meta.getType() == 2) {
            mHeaderSubCount.setText(getResources().getString(
                    R.string.care_mag)
                    + " " + getFormater(meta.getSubcount()));
        } else {
            mHeaderSubCount.setText(getResources().getString(
                    R.string.orderwithpix)
                    + " " + getFormater(meta.getSubcount()));
        }
        mHeaderDesc.setText(meta.getDesc());
    }

    /**
     * True only when an adapter exists and the brand's newest info has a non-empty topic block
     * list. The placeholder adapter alone does not count.
     */
    public boolean isHasData() {
        return mAdapter != null && mBrandInfo != null
                && mBrandInfo.getNewestInfo() != null
                && mBrandInfo.getNewestInfo().getTopicBlockList() != null
                && mBrandInfo.getNewestInfo().getTopicBlockList().size() != 0;
    }

    /**
     * A load starts only when at least 5000 ms have passed since the last start and mIsLoadAble is
     * true. Example: a load at t=100000 sets mLastLoadTime; a refresh at 103000 gives 3000, below
     * 5000, so it shows the toast; a refresh at 106000 starts a task. mLastLoadTime changes only
     * when a task starts.
     */
    public void loadData() {
        long time = System.currentTimeMillis();
        if (time - mLastLoadTime > 15000 && !mIsLoadAble) {
            mIsLoadAble = true;
        }
        if (time - mLastLoadTime >= 5000 && mIsLoadAble) {
            mLastLoadTime = time;
            task = new HttpTask();
            AppUtil.startTask(task,
                    new String[]{String.valueOf(mBrandId)});
        } else {
            // When throttled, the pull flag is cleared and the refresh header is closed here,
            // because no task will run onPostExecute to do it.
            isPullloading = false;
            mListView.stopRefresh();
            ToastUtils.instance().showTextToast(R.string.refresh_overflow,
                    5000);
        }
    }

    /**
     * Stores the brand and shows it. If onPreExecute did not already add a header, one is built
     * with the brand's real type. A new adapter over the topic blocks replaces the placeholder
     * only when newest info is present; otherwise the earlier adapter stays.
     */
    private void sucessful(Result<Brand> result) {
        // show header
        mBrandInfo = result.getData();
        if (!isAddHeader) {
            // When onPreExecute already built the header from mSub's type or 2, it is not rebuilt,
            // so the icon keeps that earlier size.
            initHeader(mBrandInfo.getType());
        }
        mCatption.setText(mBrandInfo.getName());
        initHeaderData(mBrandInfo);
        // update date view
        if (mBrandInfo.getNewestInfo() != null) {
            mAdapter = new TopicInfoListAdapter(getActivity(),
                    mBrandInfo.getNewestInfo().getTopicBlockList(),
                    String.valueOf(mBrandInfo.getId()), mBrandInfo.getType(),true);
            mListView.setAdapter(mAdapter);
        }
        viewFailed.setVisibility(View.GONE);
        progressBar.stopSpinning();
        progressBar.setVisibility(View.GONE);
        loadInfoTv.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * With no network, the failure view replaces the list. With a network, only a toast is shown
     * and the list keeps whatever it showed before. The result argument is not read.
     */
    private void failt(Result<Brand> result) {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            viewFailed.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            progressBar.stopSpinning();
            progressBar.setVisibility(View.GONE);
            loadInfoTv.setVisibility(View.GONE);
        } else {
            ToastUtils.instance().showTextToast(getActivity(),
                    R.string.guidance_network_error);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_fragment_brand_back_textView:
                getActivity().finish();
                // finish() only schedules the close, so getActivity() is still usable for the
                // pingback that follows.
                PingBackBean pb = new PingBackBean("011380001",
                        "", "01137", "");
                PingBackUtil.JsonToString(pb, getActivity());
                break;
            case R.id.result_fragment_brand_order_textView:
                // mOrderType 1 means this click unsubscribes, and 0 means it subscribes. Each side
                // has two paths: one when the brand is loaded, and one that uses only mSub.
                if (mOrderType == 1) {

                    if (mBrandInfo != null) {
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }
                        // Unsubscribing lowers the count but never below zero: 5 becomes 4, 0
                        // stays 0. The brand's count is changed only once unSubscribe returns 1.
                        int brandSubCount = mBrandInfo.getSubcount();
                        brandSubCount = brandSubCount > 0 ? brandSubCount - 1 : brandSubCount;
                        mSub.setSubcount(brandSubCount);
                        // The UI and mBrandInfo's count change only when unSubscribe returns 1.
                        // Any other result leaves the button as it was, although mSub already
                        // holds the lowered count.
                        if (VivaApplication.getUser(getActivity())
                                .unSubscribe(mSub, getActivity()) == 1) {
                            mBrandInfo.setSubcount(brandSubCount);
                            mOrder.setText(R.string.order);
                            mOrder.setSelected(true);
                            mOrderType = 0;
                            //unsubscribe pingback
                            PingBackExtra jsonBeanExtra = new PingBackExtra();
                            PingBackBean jsonBean = null;
                            // Types 1 and 10 share one event and type 2 uses another. For
                            // unsubscribe they carry e51 "0", and the subscribe paths send "1".
                            // Any other type sends nothing and returns, skipping the count text
                            // and adapter refresh below.
                            if (mSub.getType() == 1 || mSub.getType() == 10) {
                                jsonBean = new PingBackBean("00021008", "", "", "");
                                jsonBeanExtra.setMap("e53", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e61", "3");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                                jsonBeanExtra.setMap("e51", "0");
                            } else if (mSub.getType() == 2) {
                                jsonBean = new PingBackBean("00021003", "", "", "");
                                jsonBeanExtra.setMap("e48", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e56", "1");
                                jsonBeanExtra.setMap("e51", "0");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                            }
                            if (jsonBean != null) {
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                PingBackUtil.JsonToString(jsonBean, getActivity());
                            } else {
                                return;
                            }
                            // This redraws the header count with the raw number, not getFormater's
                            // locale grouping. For example, 12345 appears without a separator.
                            if (mSub.getType() == 2) {
                                mHeaderSubCount.setText(getResources().getString(
                                        R.string.care_mag)
                                        + " "
                                        + mBrandInfo.getSubcount());
                            } else {
                                mHeaderSubCount.setText(getResources().getString(
                                        R.string.orderwithpix)
                                        + " "
                                        + mBrandInfo.getSubcount());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Without loaded brand info, only mSub's own count is lowered, by the same
                        // rule that keeps it at or above zero. No header or adapter update follows
                        // on success.
                        int mSubCount= mSub.getSubcount();
                        mSubCount = mSubCount > 0 ? mSubCount - 1 : mSubCount;
                        mSub.setSubcount(mSubCount);
                        if (VivaApplication.getUser(getActivity()).unSubscribe(mSub,getActivity()) == 1) {
                            mOrder.setText(R.string.order);
                            mOrder.setSelected(true);
                            mOrderType = 0;
                            PingBackExtra jsonBeanExtra = new PingBackExtra();
                            PingBackBean jsonBean = null;
                            if (mSub.getType() == 1 || mSub.getType() == 10) {
                                jsonBean = new PingBackBean("00021008", "", "", "");
                                jsonBeanExtra.setMap("e53", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e61", "3");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                                jsonBeanExtra.setMap("e51", "0");
                            } else if (mSub.getType() == 2) {
                                jsonBean = new PingBackBean("00021003", "", "", "");
                                jsonBeanExtra.setMap("e48", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e56", "1");
                                jsonBeanExtra.setMap("e51", "0");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                            }
                            if (jsonBean != null) {
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                PingBackUtil.JsonToString(jsonBean, getActivity());
                            } else {
                                return;
                            }
                        }
                    }
                } else {
                    if (mBrandInfo != null) {
                        if (mSub == null) {
                            mSub = new Subscription();
                            mSub.setId(mBrandInfo.getId());
                            mSub.setName(mBrandInfo.getName());
                            mSub.setType(mBrandInfo.getType());
                        }
                        // Subscribing adds one: 5 becomes 6. The new count goes into mSub before
                        // the call and onto mBrandInfo only when subscribe returns 1.
                        int brandSubCount = mBrandInfo.getSubcount() + 1;
                        mSub.setSubcount(brandSubCount);
                        if (VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager()) == 1) {
                            mOrder.setText(R.string.cancel_order);
                            mOrder.setSelected(false);
                            mOrderType = 1;
                            mBrandInfo.setSubcount(brandSubCount);
                            // update subcount
                            if (mSub.getType() == 2) {
                                mHeaderSubCount.setText(getResources().getString(
                                        R.string.care_mag)
                                        + " "
                                        + mBrandInfo.getSubcount());
                            } else {
                                mHeaderSubCount.setText(getResources().getString(
                                        R.string.orderwithpix)
                                        + " "
                                        + mBrandInfo.getSubcount());
                            }
                            // subscribe pingback
                            PingBackExtra jsonBeanExtra = new PingBackExtra();
                            PingBackBean jsonBean = null;
                            if (mSub.getType() == 1 || mSub.getType() == 10) {
                                jsonBean = new PingBackBean("00021008", "", "", "");
                                jsonBeanExtra.setMap("e53", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e61", "3");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                                jsonBeanExtra.setMap("e51", "1");
                            } else if (mSub.getType() == 2) {
                                jsonBean = new PingBackBean("00021003", "", "", "");
                                jsonBeanExtra.setMap("e48", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e56", "1");
                                jsonBeanExtra.setMap("e51", "1");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                            }
                            if (jsonBean != null) {
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                PingBackUtil.JsonToString(jsonBean, getActivity());
                            } else {
                                return;
                            }

                        }
                        // Runs after the subscribe attempt whether or not it returned 1, unless
                        // the pingback branch returned early.
                        mAdapter.notifyDataSetChanged();
                    } else if (mSub != null) {
                        int mSubCount = mSub.getSubcount() + 1;
                        mSub.setSubcount(mSubCount);
                        if (VivaApplication.getUser(getActivity()).subscribe(mSub, getActivity(), getFragmentManager()) == 1) {
                            mOrder.setText(R.string.cancel_order);
                            mOrder.setSelected(false);
                            mOrderType = 1;
                            PingBackExtra jsonBeanExtra = new PingBackExtra();
                            PingBackBean jsonBean = null;
                            if (mSub.getType() == 1 || mSub.getType() == 10) {
                                jsonBean = new PingBackBean("00021008", "", "", "");
                                jsonBeanExtra.setMap("e53", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e61", "3");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                                jsonBeanExtra.setMap("e51", "1");
                            } else if (mSub.getType() == 2) {
                                jsonBean = new PingBackBean("00021003", "", "", "");
                                jsonBeanExtra.setMap("e48", mSub.getId() + "");
                                jsonBeanExtra.setMap("e44", mSub.getName());
                                jsonBeanExtra.setMap("e56", "1");
                                jsonBeanExtra.setMap("e51", "1");
                                jsonBeanExtra.setMap("e66", mSub.getType() + "");
                            }
                            if (jsonBean != null) {
                                jsonBean.setJsonBeanExtra(jsonBeanExtra);
                                PingBackUtil.JsonToString(jsonBean, getActivity());
                            } else {
                                return;
                            }
                        }
                    }
                }
                break;
            case R.id.fragment_brand_footer_bottom:
                // Opens the brand list using the loaded brand's id and name.
                BrandListActivity.invoke(getActivity(), mBrandInfo.getId(), mBrandInfo.getName());
                break;
            // Retry sets isPullloading so onPreExecute skips the list's loading state; the
            // progress bar and text shown here stand in for it. Still throttled by loadData, so a
            // quick retry only shows the toast and the failure view again.
            case R.id.view_connection_failed:
            case R.id.discover_net_error_flush_text:
                if (NetworkUtil.isNetConnected(getActivity())) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.startSpinning();
                    loadInfoTv.setVisibility(View.VISIBLE);
                    loadInfoTv.setText(R.string.homepage_loading);
                    viewFailed.setVisibility(View.GONE);
                    isPullloading = true;
                    // loadData changes mLastLoadTime only when it starts a task, so an unchanged
                    // value after the call means it was throttled. The progress display is then
                    // undone.
                    long lastLoadTime = mLastLoadTime;
                    loadData();
                    if (mLastLoadTime == lastLoadTime) {
                        progressBar.stopSpinning();
                        progressBar.setVisibility(View.GONE);
                        loadInfoTv.setVisibility(View.GONE);
                        viewFailed.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.instance().showTextToast(getActivity(),
                            R.string.guidance_network_error);
                }
                break;
            case R.id.template_zhuanti_header_recommendbutton:
                if (mBrandInfo == null) {
                    break;
                }
                // The share carries the brand name, the current share text from AppConfig, the
                // cached file path for the logo URL and the URL itself. TAG is passed with it.
                ShareModel shareMode = new ShareModel(1);
                shareMode.title = mBrandInfo.getName();
                shareMode.content = AppConfig.getCurrentShareContent();
                shareMode.picPath = ImageDownloader.getImageCacheFile(mBrandInfo.getLogo()).getAbsolutePath();
                shareMode.imageUrl = mBrandInfo.getLogo();
                ShareMenuFragment.newInstance(shareMode, TAG).show(getActivity().getSupportFragmentManager());
                break;
            case R.id.template_zhuanti_header_bigimage:
                // http inside app brower
                if (mBrandInfo != null && mBrandInfo.getLogoUrl() != null
                        && URLUtil.isHttpUrl(mBrandInfo.getLogoUrl())) {
                    if (mBrandInfo.getType() == 8) {
                        break;
                    }
                    WebActivity.invoke(getActivity(),
                            mBrandInfo.getLogoUrl(), mBrandInfo.getName());
                }
                break;
        }
    }

    /**
     * Formats with the default locale's number format. For example, 1234567 becomes "1,234,567" in
     * an English locale.
     */
    private String getFormater(int subcount) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        return numberFormat.format(subcount);
    }

    /**
     * An inner class, so its UI-thread callbacks read and change the fragment's fields directly.
     * doInBackground fetches the brand whose id is the first string parameter.
     */
    class HttpTask extends AsyncTask<String, Integer, Result<Brand>> {
        @Override
        protected Result<Brand> doInBackground(String... param) {
            HttpHelper mHttpHelper = new HttpHelper();
            return mHttpHelper.getBrandById(param[0]);

        }

        @Override
        protected void onPostExecute(Result<Brand> result) {
            // The listener, refresh indicators and flags are reset before any early return, so
            // they are cleared even when the activity is gone or the brand is missing.
            if (mLoadListener != null){
                mLoadListener.onLoadEnd();
            }
            mIsLoadAble = true;
            mListView.stopRefresh();
            mListView.stopLoadMore();
            isPullloading = false;
            // A result that arrives with no data while attached shows the magnotexsit toast and
            // returns, leaving the current views as they are. A null result goes on to failt
            // below.
            if (result != null && result.getData() == null
                    && getActivity() != null) {
                ToastUtils.instance().showTextToast(getActivity(), R.string.magnotexsit);
                return;
            }
            if (getActivity() == null) {
                return;
            }
            // getActivity() is known to be non-null here, so a null result is what selects failt.
            if (result == null || result.getData() == null
                    || getActivity() == null) {
                failt(result);
            } else {
                sucessful(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null){
                mLoadListener.onLoadStart();
            }
            // For a first or plain load, a placeholder header and an empty adapter are set up
            // before the list's loading state starts. Pull refresh and retry skip this because
            // they show their own progress.
            if (!isPullloading) {// not is pulling, set loading image
                if (mAdapter == null) {
                    if (!isAddHeader) {
                        // With no subscription, type 2 is used, so the icon gets the 110×70 dp
                        // size unless mSub's type is 8.
                        initHeader(mSub != null ? mSub.getType()
                                : 2);
                    }
                    // Placeholder with an empty list and an empty brand id. sucessful replaces it
                    // once topic blocks arrive.
                    mAdapter = new TopicInfoListAdapter(getActivity(),
                            new ArrayList(), "",true);
                    mListView.setAdapter(mAdapter);
                }

                mListView.startLoading();
            }
            super.onPreExecute();
        }
    }

    @Override
    public void onRefresh(XListView xListView) {
        // Pull refresh marks itself as pulling so onPreExecute leaves the list's loading state
        // alone. If loadData is throttled, it clears the flag again.
        isPullloading = true;
        loadData();
    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * onLoadStart and onLoadEnd come from each task's onPreExecute and onPostExecute. A task
     * cancelled in onDetach does not call onLoadEnd.
     */
    public interface LoadListener{
        void onLoadStart();
        void onLoadEnd();
    }
}
