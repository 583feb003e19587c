/*
 * Shows a list of subscription items, taken either from a keyword search or from a category
 * listing, depending on the host activity's mSearchContent. A value of "category" switches to
 * category mode and loads at once from onCreateView. Otherwise nothing loads until getData is
 * called with a keyword. Search runs on RetrieveTask and category loading on RetrieveDiscoverTask;
 * when either finishes, it hides the progress view and calls onSucceed, onDiscoverSucceed or
 * onError. Those callbacks refill the single mAllItem list behind the adapter and switch between
 * the list, empty and failure panels. After a fill, syncItemState marks each item whose id appears
 * in a given subscription list as subscribed.
 */
package viva.reader.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.adapter.MediaDiscoverAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.OrderInfo;
import viva.reader.home.SelfMediaActivity;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class MediaSearchFragment extends BaseFragment implements View.OnClickListener
{

    public static final String   SYNC_BOOK_STATE_ACTION = "sync_book_state_action";
    public static final String   SYNC_BOOK_STATE_KEY    = "sync_book_state_key";

    /* 布局 */
    private RelativeLayout       mProgressLoading;
    /**
     * Failure panel; its reload text retries the last search or category load.
     */
    private RelativeLayout       mLoadFail;
    private TextView             mReload;
    private ListView             mListView;

    private RelativeLayout       rlEmptySearch;
    private Button               btnFriend;
    private ImageView            ivEmptyIamge;
    private ImageView            ivEmptyTaImage;
    private TextView             tvEmptyTips;

    /* adapter列表 */
    private ArrayList<Subscription> mAllItem  = new ArrayList<Subscription>();
    /**
     * Wraps mAllItem itself, so every clear or addAll on that list needs notifyDataSetChanged to
     * show.
     */
    private MediaDiscoverAdapter    mAdapter;

    /* 用来进行逻辑判断 */
    private String               searchContent;   // 搜索的文字，用来刷新使用
    /**
     * The latest search task, cancelled before a new one starts so only one search is running at a
     * time.
     */
    private RetrieveTask         httpTask;
    private boolean              isLoading    = false;// 是否处于加载数据状态
    private boolean              isFistLoading = true;
    /**
     * Set to false only in category mode; decides whether reload calls getData or getDiscoverData.
     */
    private boolean              isSearch = true;
    private String               searchAction;
    /**
     * Replaced by the "managetype" argument. 101 and 102 pick their own server search type and
     * empty-result text, and any other value takes the default branch. An arguments bundle without
     * that key yields 0 from getInt, which also takes the default branch.
     */
    private int                  mManageType =  103;

    /**
     * Subscription list from the "orderinfo" argument, used to mark subscribed items; it stays
     * null without that argument, and syncItemState then leaves the flags as received.
     */
    private ArrayList<Subscription> mList;
    /**
     * Category id taken from the host's recommendId, kept so the reload button can fetch the same
     * category again.
     */
    private int curCategory;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_wemdia_search, null);
        mListView = (ListView) root.findViewById(R.id.media_dis_list_fg);

        // The adapter holds the same list instance that later loads clear and refill, so the list
        // must never be reassigned.
        mAdapter = new MediaDiscoverAdapter(getActivity(), mAllItem);
        mListView.setAdapter(mAdapter);

        mProgressLoading = (RelativeLayout) root.findViewById(R.id.progress_container);
        mProgressLoading.setVisibility(View.GONE);

        mLoadFail = (RelativeLayout) root.findViewById(R.id.failed_load_refresh_rl);
        mLoadFail.setVisibility(View.GONE);

        mReload = (TextView) root.findViewById(R.id.discover_net_error_flush_text);
        mReload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline, the toast is delayed 100 ms and skipped if the fragment has lost
                // its activity by then.
                if (!NetworkUtil.isNetConnected(getActivity()))
                {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getActivity() == null)
                            {
                                return;
                            }
                            else
                            {
                                ToastUtils.instance().showTextToast(R.string.network_not_available);
                            }
                        }
                    }, 100);
                }
                else
                {
                    // When online this reloads the category in category mode, or retries with the
                    // stored search text, so in search mode it only sends a request if a search
                    // was made before.
                    if (!isSearch || !TextUtils.isEmpty(searchContent))
                    {
                        // Clears old rows and shows progress before refetching, so stale results
                        // are not visible while loading.
                        mAllItem.clear();
                        mAdapter.notifyDataSetChanged();
                        mProgressLoading.setVisibility(View.VISIBLE);
                        mLoadFail.setVisibility(View.GONE);
                        if (isSearch)
                        {
                            // Passing null makes getData reuse the stored searchContent.
                            getData(null);
                        }
                        else
                        {
                            getDiscoverData(curCategory);
                        }
                    }
                }
            }
        });

        rlEmptySearch = (RelativeLayout) root.findViewById(R.id.void_load_refresh_rl);
        ivEmptyIamge = (ImageView) root.findViewById(R.id.image_empty);
        ivEmptyTaImage = (ImageView) root.findViewById(R.id.ta_image_empty);
        tvEmptyTips = (TextView) root.findViewById(R.id.text_empty);
        btnFriend = (Button) root.findViewById(R.id.community_friends_to_botton);
        rlEmptySearch.setVisibility(View.GONE);
        btnFriend.setVisibility(View.GONE);

        // The cast requires the host to be a MediaSearchActivity at view creation; any other host
        // throws ClassCastException here.
        searchAction = ((MediaSearchActivity) getActivity()).mSearchContent;

        Bundle objects = getArguments();
        if(objects != null){
            mManageType = objects.getInt("managetype");
            OrderInfo orderInfo = (OrderInfo)objects.getSerializable("orderinfo");
            if(orderInfo != null){
                mList = orderInfo.getmList();
            }
        }

        // Only category mode loads immediately; search mode waits for an outside call to getData.
        if("category".equals(searchAction)){
            isSearch = false;
            curCategory = ((MediaSearchActivity) getActivity()).recommendId;
            getDiscoverData(curCategory);
        }

        if (VivaApplication.config.isNightMode())
        {
            root.setBackgroundColor(Color.parseColor("#323232"));
        }
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onClick(View v)
    {

    }

    /**
     * Runs only for a non-null result with code 0, and reads its data without a null check. With
     * no channel results it shows the empty panel and a text chosen by mManageType: 101 and 102
     * get type-specific messages, anything else the generic string.
     */
    private void onSucceed(Result<SearchResultModel> result)
    {
        SearchResultModel model = result.getData();
        if (!mListView.isShown())
        {
            mListView.setVisibility(View.VISIBLE);
        }
        mAllItem.clear();
        rlEmptySearch.setVisibility(View.GONE);
        if(model.getChannelSearchs().size() < 1){
            mAdapter.notifyDataSetChanged();
            rlEmptySearch.setVisibility(View.VISIBLE);
            if(mManageType == 101) {
                tvEmptyTips.setText("暂时没有这个频道");
            } else if(mManageType == 102){
                tvEmptyTips.setText("暂时没有这个杂志");
            } else{
                tvEmptyTips.setText(R.string.media_search_empty);
            }
        }else{
            mAllItem.addAll(model.getChannelSearchs());

            // The sync source depends on the host. CategoryActivity and MediaSearchActivity use
            // mList, while SelfMediaActivity uses its mTagModeList. Any other host keeps the
            // subscribed flags from the server.
            if(getActivity() != null && getActivity() instanceof CategoryActivity){
                syncItemState(mList);

            }else if(getActivity() != null && getActivity() instanceof SelfMediaActivity){
                syncItemState(((SelfMediaActivity) getActivity()).mTagModeList);
            }else if(getActivity() != null && getActivity() instanceof MediaSearchActivity){
                syncItemState(mList);
            }

            mAdapter.notifyDataSetChanged();
        }

        mLoadFail.setVisibility(View.GONE);
    }

    /**
     * Keeps the current list contents and only swaps the empty and progress panels for the failure
     * panel.
     */
    private void onError()
    {
        rlEmptySearch.setVisibility(View.GONE);
        mProgressLoading.setVisibility(View.GONE);
        mLoadFail.setVisibility(View.VISIBLE);
    }

    // 按给定的订阅列表同步条目的订阅状态
    public synchronized void syncItemState(ArrayList<Subscription> subscripArray)
    {
        // A null list leaves every flag unchanged.
        if (subscripArray == null)
        {
            return;
        }

        // Resets all flags first, so items missing from the list end up unsubscribed rather than
        // keeping an old true.
        for (Subscription all : mAllItem)
        {
            all.setIssubscribed(false);
        }

        // Compares every pair. For example, items with ids 5, 7 and 9 against a list holding only
        // 7 leave just item 7 subscribed.
        for (Subscription subscrip : subscripArray)
        {
            for (Subscription all : mAllItem)
            {
                if (subscrip.getId() == all.getId())
                {
                    all.setIssubscribed(true);
                }
            }
        }
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A null content reuses the stored keyword, and non-null content replaces it. For example,
     * getData("abc") followed by getData(null) searches "abc" twice. An empty keyword, including a
     * call with "", returns without a request; after getData("") the earlier keyword is lost.
     */
    public void getData(String content)
    {
        if(content == null) {
            content = searchContent;
        }else{
            searchContent = content;
        }

        if(TextUtils.isEmpty(searchContent)) {
            return;
        }
        if (httpTask != null)
        {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the superseded
            // result never reaches onSucceed.
            httpTask.cancel(true);
            httpTask = null;
        }
        // The constructor argument false shows the progress view right away, on the calling
        // thread.
        httpTask = new RetrieveTask(false);
        // The arguments go in this order, type then keyword, to match the casts in doInBackground.
        AppUtil.startTask(httpTask, mManageType,searchContent);
    }

    /**
     * Cancels but keeps the reference; a later getData cancels it again before replacing it.
     */
    public void cancelTask()
    {
        if (httpTask != null)
        {
            httpTask.cancel(true);
        }
    }

    /**
     * 异步加载数据
     *
     */
    public class RetrieveTask extends AsyncTask<Object, Void, Result<SearchResultModel>>
    {
        /**
         * When true, no progress view is shown; this class only ever passes false.
         */
        private boolean isDataEmpty;

        public RetrieveTask(boolean isEmpty)
        {
            isDataEmpty = isEmpty;
            if (isDataEmpty == false)
            {
                mProgressLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * params[0] must be an Integer and params[1] a String. Type 101 asks the server for search
         * type 1, 102 for type 2, and anything else for type 5, always starting at 0.
         */
        @Override
        protected Result<SearchResultModel> doInBackground(Object... params)
        {
            int type = (Integer) params[0];
            String searchKey = (String) params[1];
            // Stores the keyword in the global config from the background thread.
            VivaApplication.config.mSearchKeyWord = searchKey;
            if (type == 101)
            {
                return new HttpHelper().getSearchResult(searchKey, 0 , 1);
            }else if (type == 102)
            {
                return new HttpHelper().getSearchResult(searchKey, 0, 2);
            }
            else
            {
                return new HttpHelper().getSearchResult(searchKey, 0, 5);
            }
        }

        @Override
        protected void onPostExecute(Result<SearchResultModel> result)
        {
            mProgressLoading.setVisibility(View.GONE);
            // A null result or any non-zero code counts as failure.
            if (result != null && result.getCode() == 0)
            {
                onSucceed(result);
            }
            else
            {
                onError();
            }
            isLoading = false;
        }
    }

    /**
     * A null model returns without changing any panel, so the previous list stays on screen. An
     * empty model shows an empty list, not the empty panel, and a MediaSearchActivity host gets no
     * subscription sync here.
     */
    private void onDiscoverSucceed(Result<MediaDiscoverModel> result)
    {
        MediaDiscoverModel model = result.getData();
        if (model == null)
        {
            return;
        }
        mAllItem.clear();
        if (!mListView.isShown())
        {
            mListView.setVisibility(View.VISIBLE);
        }
        rlEmptySearch.setVisibility(View.GONE);

        mAllItem.addAll(model.getModel());
        if(getActivity() != null && getActivity() instanceof CategoryActivity){
            syncItemState(mList);

        }else if(getActivity() != null && getActivity() instanceof SelfMediaActivity){
            syncItemState(((SelfMediaActivity) getActivity()).mTagModeList);
        }

        mAdapter.notifyDataSetChanged();

        mLoadFail.setVisibility(View.GONE);
    }

    /**
     * Every call starts a fresh task and earlier ones keep running, so whichever finishes last
     * fills the list.
     */
    private void getDiscoverData(int categoryId){
        new RetrieveDiscoverTask(false).execute(categoryId);
    }

    /**
     * 异步加载数据
     *
     */
    public class RetrieveDiscoverTask extends AsyncTask<Integer, Void, Result<MediaDiscoverModel>>
    {
        /**
         * Same role as in RetrieveTask: true would skip the progress view.
         */
        private boolean isDataEmpty;

        public RetrieveDiscoverTask(boolean isEmpty)
        {
            isDataEmpty = isEmpty;
            if (isDataEmpty == false)
            {
                mProgressLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Result<MediaDiscoverModel> doInBackground(Integer... params)
        {
            // Only the category id varies; the other request arguments are fixed at -1, "0" and
            // "0".
            int categoryId = params[0];
            return new HttpHelper().getMdiaCategoryEntryList(categoryId, -1, "0", "0");
        }

        @Override
        protected void onPostExecute(Result<MediaDiscoverModel> result)
        {
            mProgressLoading.setVisibility(View.GONE);
            if (result != null && result.getCode() == 0)
            {
                onDiscoverSucceed(result);
            }
            else
            {
                onError();
            }
            isLoading = false;
        }
    }

    /**
     * Redraws rows after the items change elsewhere; does nothing before onCreateView has created
     * the adapter.
     */
    public void notifyData(){
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
