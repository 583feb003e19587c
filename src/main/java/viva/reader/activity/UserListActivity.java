/*
 * Shows a paged list of users for one of four list kinds, picked by the type and object id passed
 * to invoke. onCreate starts the getData task, whose result goes to successed, which fills the
 * list that the inner adapter draws. Scrolling to the footer calls loadMore, whose worker thread
 * posts a numeric Message code to handleMessage on the main thread, which then appends rows or
 * ends paging. The flags isFinish and enableLoad gate further loads, and ot and nt carry the
 * server's timestamps from one request to the next. Pages hold 20 rows, so a shorter page marks
 * the list as finished and removes the footer.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.UserList;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * 个人中心——点赞；关注；我推荐的文章；我推荐的用户
 */
public class UserListActivity extends BaseFragmentActivity implements View.OnClickListener,AbsListView.OnScrollListener,Handler.Callback{

    //关注的用户
    public static int TYPE_FOLLOW = 1;

    //点赞的用户
    public static int TYPE_LIKE = 2;

    //文章推荐
    public static int TYPE_ARTICLE_RECOMMENDATION = 3;

    //用户推荐
    public static int TYPE_USER_RECOMMENDATION = 4;

    private Button btnBack;
    private ListView listView;
    /**
     * Shown when the first load or a retry fails or returns no users; its image and its text both
     * act as retry buttons in onClick.
     */
    private RelativeLayout failed_layout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;

    /**
     * Footer row holding the loading text and spinner; it stays attached while more pages may
     * exist and is removed once a short or empty page arrives.
     */
    private View mFootView;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    /**
     * Set true by successed for a page of fewer than 20 rows and by handleMessage codes 2 and 4;
     * onScrollStateChanged checks it before anything else.
     */
    private boolean isFinish = false;// 下拉加载更多是否是最后一页
    private Handler mHandler;
    /**
     * Cleared by loadMore before its thread starts and set back at the end of every handleMessage
     * call, so only one load-more request runs at a time.
     */
    private boolean enableLoad = true;

    private View mProgressView;//加载动画
    /**
     * Written by onScroll: totcl is the list's item count including the footer, and
     * lastVisibleIndex is one past the last visible row, so the two are equal only when the last
     * row is on screen.
     */
    private int lastVisibleIndex, totcl;

    /**
     * Paging cursor: ot is the oldest and nt the newest timestamp from the last response, both 0
     * before the first request; loadMore sends ot with 0 in place of nt, while getData sends both.
     */
    private long ot = 0, nt = 0;

    /**
     * The same list object is handed to the adapter, so changes show only after
     * notifyDataSetChanged; it is changed only in successed and handleMessage, both on the main
     * thread.
     */
    private List<Community_friendsList> mList = new ArrayList<Community_friendsList>();

    UserListAdapter mAdapter;

    /**
     * Read from the TYPE extra, 0 when absent; it picks the header label and is sent with every
     * request.
     */
    int mType = 0;

    /**
     * Replaced in onCreate by the OBJID extra, which is null when the caller gave none; it is sent
     * with every request.
     */
    String mObjid = "";



    /**
     * Builds an explicit intent with the type and object id under the keys TYPE and OBJID that
     * onCreate reads back.
     */
    public static void invoke(Context con, int type,String objid) {
        Intent intent = new Intent();
        intent.setClass(con, UserListActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("OBJID",objid);
        con.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);
        Intent intent = getIntent();
        mType = intent.getIntExtra("TYPE", 0);
        mObjid = intent.getStringExtra("OBJID");

        btnBack = (Button) this.findViewById(R.id.userlist_back);
        listView = (ListView) this.findViewById(R.id.userlist_listview);
        mProgressView = findViewById(R.id.sign_progressbar);

        failed_layout = (RelativeLayout)this.findViewById(R.id.activity_userlist_failed);
        netConnectionFailedImg = (ImageView)this.findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView)this.findViewById(R.id.discover_net_error_flush_text);

        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        listView.setOnScrollListener(this);
        btnBack.setOnClickListener(this);
        // The literals 1 to 4 match the TYPE_ constants; types 3 and 4 share one label, and any
        // other value keeps the button text from the layout.
        switch (mType){
            case 1:
                btnBack.setText("关注用户");
                break;
            case 2:
                btnBack.setText("点赞用户");
                break;
            case 3:
                btnBack.setText("推荐用户");
                break;
            case 4:
                btnBack.setText("推荐用户");
                break;
            default:
                break;
        }

        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        mFootView = LayoutInflater.from(this).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
        listView.addFooterView(mFootView);


        // The adapter wraps mList itself instead of a copy, which is why successed and
        // handleMessage only need to notify it.
        mAdapter = new UserListAdapter(mList, this);
        listView.setAdapter(mAdapter);

        // The Handler is built on the thread running onCreate with this activity as its Callback,
        // so messages sent from loadMore's worker thread are handled on the UI thread.
        mHandler = new Handler(this);

        // First page request; ot and nt are still 0 here.
        AppUtil.startTask(new getData(), new Void[0]);
    }

    @Override
    protected  void onResume(){
        super.onResume();
    }

    /**
     * Called only from onPostExecute, after the result, its data and a zero code have been
     * checked; a null list shows the failure layout and keeps the old rows and timestamps.
     */
    private void successed(Result<UserList> mResult){
        if (mResult.getData().getLists() == null){
            failed_layout.setVisibility(View.VISIBLE);
            return ;
        }
        ot = mResult.getData().getOldTimestamp();
        nt = mResult.getData().getNewTimestamp();
        failed_layout.setVisibility(View.GONE);
        // On the first load the list is still hidden behind the progress view, so the two are
        // swapped here.
        if (!listView.isShown()){
            mProgressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Replaces the rows instead of appending, so a retry through getData starts from a fresh
        // list.
        if(mList.size()>0)
            mList.clear();
        mList.addAll(mResult.getData().getLists());
        enableLoad = true;
        // Example: 12 rows arrive, the footer is removed and isFinish is set, so scrolling to the
        // bottom never calls loadMore.
        if (mList.size() < 20 && mList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            if (mFootView != null) {
                listView.removeFooterView(mFootView);
            }
            isFinish = true;
            return;
        }
        // Example: 20 rows arrive, the footer stays with its spinner hidden, and reaching it
        // starts loadMore.
        if (mList.size() >= 20) {
            isFinish = false;
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        }
        // No rows: the list is hidden and the failure layout doubles as the empty state, so
        // tapping it runs the request again.
        if (mList.size() <= 0) {//没有任何用户
            isFinish = true;
            listView.setVisibility(View.GONE);
            failed_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userlist_back:
                this.finish();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // Retries only when connected: hides the failure layout, shows the progress view
                // and reruns getData with the current ot and nt; offline it only shows a toast.
                if(NetworkUtil.isNetConnected(this)) {
                    failed_layout.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                    AppUtil.startTask(new getData(), new Void[0]);
                }else{
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        totcl = totalItemCount;
        // Example: firstVisibleItem 15 and visibleItemCount 6 give 21; with 20 rows plus the
        // footer totalItemCount is 21, so the bottom counts as reached.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断是否滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == totcl) {
            //如果没有更多数据，return
            if(isFinish){
                return;
            }
            // A load-more request is still in flight.
            if (!enableLoad) {
                return;
            }
            // When connected, the footer shows its loading text and spinner before loadMore starts
            // the request.
            if(NetworkUtil.isNetConnected(this)){
                mCommentLoad.setText(R.string.dataloading);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.startSpinning();
                loadMore();
            } else {
                // Offline: nothing is requested and enableLoad is left as it was; after 100 ms the
                // footer returns to its idle text and a toast is shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mProgressBar.stopSpinning();
                        mProgressBar.setVisibility(View.GONE);
                        mCommentLoad.setText(R.string.loadmoretext_comment);

                        ToastUtils.instance().showTextToast(R.string.network_disable);

                    }
                }, 100);
            }
        }

    }

    /**
     * 加载更多用户
     */
    private void loadMore() {
        // Cleared on the main thread before the worker starts, so a second scroll stop at the
        // bottom during the request returns early; every handleMessage code sets it again.
        enableLoad = false;
        new Thread ( new Runnable(){

            public void run() {
                // Connectivity is checked again on the worker thread; a lost connection sends code
                // 3.
                if(NetworkUtil.isNetConnected(UserListActivity.this)){
                    // Asks for the page older than ot, with 0 for the new timestamp.
                    Result<UserList> mResult = new HttpHelper().getUserList(mType,mObjid,ot,0);
                    if(mResult != null){
                        // Message codes: a null result or nonzero code gives 0, null data or a
                        // null or empty list gives 2, 20 or more rows give 1, and 1 to 19 rows
                        // give 4.
                        if(mResult.getCode() == 0){

                            if( mResult.getData() == null){

                                Message message = new Message();
                                message.what = 2;
                                mHandler.sendMessage(message);
                            }else{
                                if(mResult.getData().getLists() != null){
                                    if(mResult.getData().getLists().size()> 0){//数据大于0

                                        // The timestamps are updated on the worker thread before
                                        // the message is sent, so the next loadMore continues from
                                        // the new oldest timestamp.
                                        ot = mResult.getData().getOldTimestamp();
                                        nt = mResult.getData().getNewTimestamp();

                                        if(mResult.getData().getLists().size() >= 20){

                                            // The whole page is wrapped as the single element of
                                            // an ArrayList in the Bundle; handleMessage reads
                                            // element 0 back and casts it to the row list.
                                            ArrayList list = new ArrayList();
                                            list.add(mResult.getData().getLists());
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelableArrayList("list", list);
                                            Message message = new Message();
                                            message.setData(bundle);
                                            message.what = 1;
                                            mHandler.sendMessage(message);

                                        }else{

                                            // Short page: same wrapping, but code 4 tells
                                            // handleMessage this is the last page.
                                            ArrayList list = new ArrayList();
                                            list.add(mResult.getData().getLists());
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelableArrayList("list", list);
                                            Message message = new Message();
                                            message.setData(bundle);
                                            message.what = 4;
                                            mHandler.sendMessage(message);

                                        }

                                    }else{
                                        Message message = new Message();
                                        message.what = 2;
                                        mHandler.sendMessage(message);
                                    }
                                }else{
                                    Message message = new Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                }
                            }

                        }else{

                            Message message = new Message();
                            message.what = 0;
                            mHandler.sendMessage(message);
                        }

                    }else{
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }

                }else{
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                }

            }

        }).start();
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Code 1: a full page is appended, the footer goes back to its idle text with the
            // spinner stopped, and the list is refreshed so paging can continue.
            case 1:// 上拉加载
                List<Community_friendsList> mList1 = (List<Community_friendsList>) msg.getData()
                        .getParcelableArrayList("list").get(0);
                mList.addAll(mList1);
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                mAdapter.notifyDataSetChanged();

                break;
            case 2:
                // 展示已加载内容
                if (mFootView != null) {
                    listView.removeFooterView(mFootView);
                }
                // Code 2 ends paging without adding rows; with the footer removed, the bottom
                // check in onScrollStateChanged no longer leads to a request.
                isFinish = true;
                break;
            // Code 0: no usable result from the server; isFinish is left unchanged, so scrolling
            // to the bottom again retries.
            case 0:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);

                ToastUtils.instance().showTextToast(R.string.magnotexsit);
                break;

            // Code 3: the connection dropped before the request; the footer is reset the same way
            // as for code 0, with a different toast.
            case 3:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
                break;
            // Code 4: the last, short page is appended, then the footer is removed and paging
            // ends.
            case 4:
                List<Community_friendsList> mList2 = (List<Community_friendsList>) msg.getData()
                        .getParcelableArrayList("list").get(0);
                mList.addAll(mList2);
                if (mFootView != null) {
                    listView.removeFooterView(mFootView);
                }
                isFinish = true;
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        // Runs after every code, unknown ones included, releasing the guard set in loadMore.
        enableLoad = true;
        // Returning false lets the Handler's own handleMessage run as well; this Handler is a
        // plain instance, so that step does nothing.
        return false;
    }


    /**
     * 用户列表适配器
     */
    class UserListAdapter extends BaseAdapter {

        /**
         * The activity's mList, read on each bind so appended rows appear after
         * notifyDataSetChanged.
         */
        private List<Community_friendsList> listBean;
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        /**
         * Levels 1 to 7 map to lvlOne through lvlSeven in setCircleProgress, which passes the
         * matching value to both the bar and the title view.
         */
        private final int lvlOne = 114;
        private final int lvlTow = 399;
        private final int lvlThree = 855;
        private final int lvlFour  = 1710;
        private final int lvlFive  = 3420;
        private final int lvlSix   = 5130;
        private final int lvlSeven = 10374;
        public UserListAdapter(List<Community_friendsList> lists,Context context) {
            this.mContext = context;
            this.listBean = lists;
            mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listBean.size();
        }

        @Override
        public Object getItem(int position) {
            return listBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids follow the list order, not the user.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            // A view holder is used: a row is inflated and its children are looked up only when no
            // recycled view is given, and the holder travels in the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.user_list_item, null, false);
                holder.icon = (ImageView)view.findViewById(R.id.master_icon_un);
                holder.name = (TextView)view.findViewById(R.id.master_name_un);
                holder.daren = (MasterTextView)view.findViewById(R.id.master_daren_un);
                holder.bar = (CircleProgressBar)view.findViewById(R.id.me_layout_new_header_experience_un);
                holder.upImage = (ImageView)view.findViewById(R.id.me_layout_new_header_upper_miter_un);
                holder.bottomImage = (ImageView)view.findViewById(R.id.me_layout_new_header_middle_milter_un);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A status above 1 loads the user's head icon with the logged-in placeholder;
            // otherwise an empty URL shows the logged-out placeholder. setCircleProgress uses the
            // same status cut-off.
            if(listBean.get(position).getStatus() > 1){
                VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.icon, listBean.get(position).getHeadIcon(),
                        R.drawable.me_default_img_login, true, 0, null);
            }else{
                VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.icon, "",
                        R.drawable.me_default_img_unlogin, true, 0, null);
            }
            // Both goods images are reset to the default first, because a recycled row may still
            // show the previous user's images.
            VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.upImage, "",R.drawable.community_goods_default, false, 0, null);
            VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.bottomImage, "",R.drawable.community_goods_default, false, 0, null);
            // getGoods is used directly, so each row needs a non-null goods list. With several
            // goods, type 1 goes to upImage and any other type to bottomImage, and a later item
            // overwrites an earlier one in the same slot; types [2, 1] fill bottom, then top.
            if(listBean.get(position).getGoods().size() > 0){
                if(listBean.get(position).getGoods().size() > 1){
                    for(int i = 0; i < listBean.get(position).getGoods().size(); i ++ ){
                        if(listBean.get(position).getGoods().get(i).getType() == 1){
                            VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.upImage,
                                    listBean.get(position).getGoods().get(i).getImagerUrl(),R.drawable.community_goods_default, false, 0, null);

                        }else{
                            VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.bottomImage,
                                    listBean.get(position).getGoods().get(i).getImagerUrl(),R.drawable.community_goods_default, false, 0, null);
                        }
                    }

                }else{
                    // Exactly one item fills the slot for its type, and the other slot gets a null
                    // URL with the default image.
                    if(listBean.get(position).getGoods().get(0).getType() == 1){
                        VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.upImage,
                                listBean.get(position).getGoods().get(0).getImagerUrl(),R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.bottomImage, null,R.drawable.community_goods_default, false, 0, null);
                    }else{
                        VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.bottomImage, listBean.get(position).getGoods().get(0).getImagerUrl(),
                                R.drawable.community_goods_default, false, 0, null);
                        VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.upImage, null,R.drawable.community_goods_default, false, 0, null);
                    }
                }
            }else{
                // No goods: both slots are loaded with a null URL and the default image.
                VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.upImage, null,R.drawable.community_goods_default, false, 0, null);
                VivaGeneralUtil.downloadImageStet(VivaApplication. getAppContext(), holder.bottomImage, null,R.drawable.community_goods_default, false, 0, null);
            }

            holder.name.setText(listBean.get(position).getNickName());
            holder.daren.setText(listBean.get(position).getTitle());
            setCircleProgress(holder.daren, holder.bar, position);
            // A new listener is set on each bind with the final position. It opens
            // TaCommunityActivity with clear-top, passing the uid under "id" and the position
            // under "posititon" inside an extra named "bundle".
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    Intent i = new Intent(mContext,TaCommunityActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", listBean.get(position).getUid());
                    bundle.putInt("posititon", position);
                    i.putExtra("bundle", bundle);
                    startActivity(i);
                }

            });
            return view;
        }

        /**
         * 设置进度条
         *
         * @param daren
         * @param bar
         * @param poistion
         */
        private void setCircleProgress(MasterTextView daren, CircleProgressBar bar, int poistion) {
            // Levels 0 and 1 share a branch. For each level 0 to 7, a status of 1 or less gives
            // the bar setCircleProgress(50, true) and the title -1; otherwise both get the level's
            // constant. Any other level changes neither view.
            if (listBean.get(poistion).getLvl() == 1 || listBean.get(poistion).getLvl() == 0) {
                if (listBean.get(poistion).getStatus() <= 1) {// 未登录
                    // 显示进度条为空
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    // 已登录

                    bar.setSignleColor(lvlOne, false);
                    daren.setProgressNotUi(lvlOne);

                }
            // 2级
            } else if (listBean.get(poistion).getLvl() == 2) {
                if (listBean.get(poistion).getStatus() <= 1) {// 未登录

                    // 显示进度条为空
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);

                } else {
                    // 已登录
                    bar.setSignleColor(lvlTow, false);
                    daren.setProgressNotUi(lvlTow);

                }

            // 3级
            } else if (listBean.get(poistion).getLvl() == 3) {
                if (listBean.get(poistion).getStatus() <= 1) { // 未登录
                    // 显示进度条为空
                    bar.setCircleProgress(50, true);

                    daren.setProgressNotUi(-1);
                } else {
                    // 已登录
                    bar.setSignleColor(lvlThree, false);
                    daren.setProgressNotUi(lvlThree);

                }

            // 4级
            } else if (listBean.get(poistion).getLvl() == 4) {
                if (listBean.get(poistion).getStatus() <= 1) {// 未登录
                    // 显示进度条为空

                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);

                } else {
                    // 已登录
                    bar.setSignleColor(lvlFour, false);

                    daren.setProgressNotUi(lvlFour);

                }

            // 5级
            } else if (listBean.get(poistion).getLvl() == 5) {

                if (listBean.get(poistion).getStatus() <= 1) {// 未登录
                    // 显示进度条为空
                    bar.setCircleProgress(50, true);

                    daren.setProgressNotUi(-1);
                } else {
                    // 已登录
                    bar.setSignleColor(lvlFive, false);

                    daren.setProgressNotUi(lvlFive);

                }

            // 6级
            } else if (listBean.get(poistion).getLvl() == 6) {
                if (listBean.get(poistion).getStatus() <= 1) {// 未登录
                    // 显示进度条为空

                    bar.setCircleProgress(50, true);

                    daren.setProgressNotUi(-1);

                } else {
                    // 已登录
                    bar.setSignleColor(lvlSix, false);

                    daren.setProgressNotUi(lvlSix);

                }

            // 7级
            } else if (listBean.get(poistion).getLvl() == 7) {
                if (listBean.get(poistion).getStatus() <= 1) {// 未登录
                    // 显示进度条为空
                    bar.setCircleProgress(50, true);

                    daren.setProgressNotUi(-1);
                } else {
                    // 已登录
                    bar.setSignleColor(lvlSeven, false);

                    daren.setProgressNotUi(lvlSeven);

                }
            }
        }

        /**
         * Caches the six child views found once for each inflated row.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;
            MasterTextView daren;
            CircleProgressBar bar;
            ImageView upImage;
            ImageView bottomImage;

        }
    }

    /**
     * Used for the first load and for retries from the failure layout; unlike loadMore it sends
     * both ot and nt.
     */
    private class getData extends AsyncTask<Void, Void, Result<UserList>> {

        @Override
        protected Result<UserList> doInBackground(Void... params) {
            // Runs on the AsyncTask's background thread; onPostExecute gets the result back on the
            // main thread.
            return new HttpHelper().getUserList(mType,mObjid,ot,nt);
        }

        @Override
        protected void onPostExecute(Result<UserList> result) {
            // A missing result, missing data or nonzero code all hide the progress view and show
            // the failure layout, whose controls start this task again.
            if(result == null || result.getData() == null || result.getCode() != 0){
                mProgressView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
            }else{
                //请求成功
                mProgressView.setVisibility(View.GONE);
                successed(result);
            }
        }

    }
}
