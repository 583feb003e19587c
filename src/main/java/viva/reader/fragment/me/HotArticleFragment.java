/*
 * Shows the logged-in user's stored hot articles in a pull-to-refresh list and lets the user
 * delete one entry or all of them. When the view is created, a posted runnable reads the first
 * page of up to 20 rows from the local hot-article table and shows it. An HttpTask then fetches
 * fresh articles, writes them into the table and reads the first page back, while load-more reads
 * later pages from the table by offset. After each task, success or fail adjusts the paging state
 * and the empty-state text. A delayed handler message rechecks the stored row count to show or
 * hide the clear-all button, and the delete dialogs remove rows from both the table and blocks
 * before resetting the adapter.
 */
package viva.reader.fragment.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.db.HotArticleDAO;
import viva.reader.db.HotArticleDaoSqlImpl;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AnimaUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class HotArticleFragment extends BaseFragment implements XListView.IXListViewListener, XListView.OnXScrollListener, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
    XListView        listView;
    TopicInfoListAdapter     adapter;
    /**
     * Rows from the network refresh, extended by each load-more page; long-press deletion indexes
     * into it and removes entries from it.
     */
    private ArrayList<TopicBlock> blocks;
    private Button bt_clear;
    /**
     * Written on the background thread from the task parameter; each HttpTask overwrites it.
     */
    private String type;
    /**
     * Id of the logged-in user, looked up in onCreateView; it scopes the row count and both delete
     * calls.
     */
    private int user_id;
    private Context mContext;
    private HotArticleDAO hd;
    private static final String LOADMORE="loadmore";
    private static final String REFRESH="refresh";
    private TextView noMessage;
    /**
     * Holds the cached first page shown before the network refresh; fail checks it to decide
     * whether the empty text is needed.
     */
    private Result<ArrayList<TopicBlock>> mShowData;
    private DBTask task;
    /**
     * Current network or load-more task; onLoadMore cancels it before replacing it, and
     * onDestroyView cancels it.
     */
    private HttpTask httptask;
    private static final int INIT_BUTTON_CLEAR =0;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Reflected handle to the dialog's private showing flag, looked up again for each dialog, so
     * it always belongs to the most recently created one.
     */
    private  Field field;
    @Override
    public void onResume()
    {
    	// Hides the home tab bar while this screen is up; onDestroyView shows it again.
    	super.onResume();
    	TabHome.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Set true in onDestroyView, so a delayed button check that runs afterwards hides the clear
     * button instead of showing it.
     */
    boolean isDestory = false;
    /**
     * Page size for every table read; a page shorter than this turns load-more off.
     */
    private int load_count = 20;

    /**
     * Offset of the next load-more page. For example, after a refresh it is 20, so load-more reads
     * rows 20 to 39 and then moves it to 40.
     */
    private int start_load = 0;

    /**
     * Created without a Looper, so messages run on the creating thread; both message codes change
     * views, so that thread must be the UI thread.
     */
    private Handler myHander = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case INIT_BUTTON_CLEAR:
                    // 判断当前用户是否有存储的文章信息，如果有，则显示clear_all按钮显示列表，如果没有，则显示“暂无消息”提示并隐藏listview
                    initBtClear();
                    // Skips the list update while no adapter has been built yet, leaving only the
                    // button check.
                    if(adapter != null) {
                    	adapter.notifyDataSetChanged();
                     	if(adapter.getCount() == 0 ){
                             listView.setVisibility(View.GONE);
                             noMessage.setVisibility(View.VISIBLE);
                        }else {
                        	listView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Sent by the runnable once the cached page is read. Load-more stays off while the
                // refresh task runs; HttpTask.onPostExecute turns it back on.
                case 1://显示缓存数据并刷新
                	setAdapter(mShowData);
        		    listView.setAdapter(adapter);
        		    listView.startLoading();
        		    listView.setPullLoadEnable(false);
        		    listView.setEnableLoadMore(false);
        		    httptask = new HttpTask();
    		        AppUtil.startTask(httptask, REFRESH);
                	break;
                default:
                    break;
            }

        }

    };
	@Override
	public void onStart() {
		super.onStart();
		VPlayerActivity.PUSH_SOURCE = "4";
		ArticleActivity.PUSH_SOURCE = "4";
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The header, title and clear button belong to the activity layout, not to this fragment's
        // view.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        isDestory = false;
        // The user's stored record supplies the id used to count and delete that user's rows.
        user_id = DAOFactory.getUserDAO().getUser(Login.getLoginId(mContext)).getId();
        bt_clear = (Button) getActivity().findViewById(R.id.bt_clear);
        Button title = (Button) getActivity().findViewById(R.id.me_title);
        title.setBackgroundResource(R.drawable.my_activity_left_btn);
        title.setText(R.string.me_hot_article);
        title.setVisibility(View.VISIBLE);

        blocks = new ArrayList<TopicBlock>();
        // 从指定XML中获取View对象
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_hot_article, null);
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setPullLoadEnable(true);
        listView.setEnableLoadMore(true);
        TextView tvloadmore = (TextView) listView.mFooterView.findViewById(R.id.xlistview_footer_text);
        tvloadmore.setText(R.string.xlistview_footer_hint_normal);
        tvloadmore.setBackgroundColor(Color.TRANSPARENT);
        listView.mFooterView.invalidate();
        // 页面初始化时adapter为空，等请求后再赋值
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        noMessage = (TextView) view.findViewById(R.id.me_hot_nomessage);
        
        // 显示clear_all按钮
        myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 500);
        SqlLiteUtil.instance();
        hd = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
        /*显示缓存数据*/
        myHander.post(new Runnable() {
			@Override
			public void run() {
				if(mShowData == null){// 当前列表中显示的数据，用于分页数据拼装展示
					mShowData = new Result<ArrayList<TopicBlock>>();
				}
				if(blocks == null){
					blocks = new ArrayList<TopicBlock>();//数据库获取到的文章列表
				}
				// Stops before reading when the fragment is detached, since the DAO read needs the
				// activity.
				if (getActivity() == null) {
					return;
				}
				mShowData.setData(hd.getHotArticle(blocks,getActivity(), 0, load_count));
				myHander.sendEmptyMessage(1);
			}
		});
        return view;
    }

    // 初始化clearall 按钮
    private void initBtClear()
    {
        // Counts rows in the table rather than in the adapter, so it reflects the deletions and
        // the rows written by the tasks.
        int hot_article_count = ((HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao()).queryCount(user_id);
        if (!isDestory)
        {
            if (hot_article_count > 0)
            {
                bt_clear.setVisibility(View.VISIBLE);
                bt_clear.setOnClickListener(this);
                
            }
            else
            {
                bt_clear.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
        	bt_clear.setVisibility(View.GONE);
            noMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    // 配置Adapter
    public void setAdapter(Result<ArrayList<TopicBlock>> result)
    {
    	// Keeps the current adapter when the fragment is detached or the result carries no list.
    	if (getActivity() == null || result.getData() == null) {
			return;
		}
        // Each call builds a new adapter over the result's list; the collect callback passes the
        // item's id to the DAO status update.
        adapter = new TopicInfoListAdapter(getActivity(), result.getData(), "", new TopicInfoListAdapter.OnCollectStateChangeLitener() {

            @Override
            public void onColectClick(TopicItem item, boolean collected) {
                hd.updataHotArticleStatus(item.getId(), getActivity());
            }
        });
    }

    // 下拉刷新结束
    public void success(Result<ArrayList<TopicBlock>> result)
    {
        // For example, a page of 20 keeps load-more on, while a page of 7 turns it off because no
        // more rows are expected.
        if (result.getData().size() < load_count)
        {
            listView.setPullLoadEnable(false);
            listView.setEnableLoadMore(false);
        }
        else
        {
            listView.setPullLoadEnable(true);
            listView.setEnableLoadMore(true);
        }

        // The task tags each result with its kind in the message field: a load-more page is
        // appended, and anything else replaces the list.
        if (LOADMORE.equals(result.getMsg()))
        {
        	adapter.appendData(result.getData(), false);
            adapter.notifyDataSetChanged();
            listView.stopLoadMore();
            // Moves past the page just appended, even when that page was short.
            start_load += load_count;
        }
        else
        {
            // An empty refresh turns off both pull directions and swaps the list for the empty
            // text, but still installs an adapter over the empty list.
            if (result.getData().size() <= 0)
            {
                listView.setPullLoadEnable(false);
                listView.setEnableLoadMore(false);
                listView.setPullRefreshEnable(false);
                listView.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            }
            setAdapter(result);
            listView.setAdapter(adapter);
            listView.stopRefresh();
            // After a refresh the list holds the first page, so the next load-more starts at
            // offset 20.
            start_load = load_count;
        }
    }

    // 下拉刷新失败
    public void fail(Result<ArrayList<TopicBlock>> result)
    {
        // No refresh has succeeded yet, but the cached page of up to 20 rows is on screen, so the
        // offset moves past it for load-more.
        if (start_load == 0)
        {
            start_load += load_count;
        }

        listView.stopRefresh();
        
        // The empty text appears only when the cached page from the table was empty too.
        if (mShowData.getData().size() <= 0)
        {
        	listView.setVisibility(View.GONE);
        	noMessage.setVisibility(View.VISIBLE);
        }
    	listView.stopRefresh();
        ToastUtils.instance().showTextToast(getActivity(), "刷新失败，请检查网络");
    }

    @Override
    public void onDestroyView()
    {
    	TabHome.show();
        isDestory = true;
        // Updates the read status through the DAO, then cancels running tasks; a cancelled
        // AsyncTask skips onPostExecute, so it won't touch the released views.
        hd.updataHotArticleReadStatus(getActivity());
        if (httptask != null)
        {
            httptask.cancel(true);
        }
        if (task != null)
        {
            task.cancel(true);
        }
        // The button is part of the activity and outlives this view, so it is hidden here.
        bt_clear.setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onRefresh(XListView listView)
    {
        // Load-more stays off until the refresh task's onPostExecute turns it back on.
        listView.setPullLoadEnable(false);
        this.listView.setEnableLoadMore(false);
        httptask = new HttpTask();
        AppUtil.startTask(httptask, REFRESH);
    }

    @Override
    public void onLoadMore(XListView listView)
    {
        // Cancels a running refresh or an earlier load-more, so only the newest task reaches
        // success or fail.
        if (httptask != null)
        {
            httptask.cancel(true);
        }
        httptask = new HttpTask();
        AppUtil.startTask(httptask, LOADMORE);
    }

    /**
     * Writes every block of a successful response into the hot-article table. Returns true only
     * when the code is 0 and the list holds at least one block; otherwise it returns false without
     * writing.
     */
    public static boolean addHotArticleToDB(Result<TopicInfo> result, Context context)
    {
        if (result.getCode() == 0)
        {
            SqlLiteUtil.instance();
            ArrayList<TopicBlock> list = result.getData().getTopicBlockList();
            HotArticleDaoSqlImpl hData = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
            if (list != null && list.size() > 0)
            {
                for (TopicBlock tb : list)
                {
                    hData.addHotArticle(tb, context);
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onXScrolling(View view)
    {

    }

    class DBTask extends AsyncTask<String, Void, Result<ArrayList<TopicBlock>>>
    {

        @Override
        protected Result<ArrayList<TopicBlock>> doInBackground(String... params)
        {

            if(mShowData == null){// 当前列表中显示的数据，用于分页数据拼装展示
        		mShowData = new Result<ArrayList<TopicBlock>>();
        	}
        	if(blocks == null){
        		blocks = new ArrayList<TopicBlock>();//数据库获取到的文章列表
        	}
			mShowData.setData(hd.getHotArticle(blocks,getActivity(), 0, load_count));
            return mShowData;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<TopicBlock>> result)
        {
            setAdapter(result);
		    listView.setAdapter(adapter);
		    listView.startLoading();
		    httptask = new HttpTask();
	        AppUtil.startTask(httptask, REFRESH);
        }

    }

    class HttpTask extends AsyncTask<String, Void, Result<ArrayList<TopicBlock>>> {

        @Override
        protected Result<ArrayList<TopicBlock>> doInBackground(String... params) {
            type = params[0];
            Result<ArrayList<TopicBlock>> result = new Result<ArrayList<TopicBlock>>();
            if (REFRESH.equals(type)) {//刷新
                Result<TopicInfo> data = new HttpHelper()
                        .getHotArticle(null);
                // A non-zero response code returns null, which onPostExecute treats as a network
                // failure.
                if (data.getCode() == 0) {
                    blocks = data.getData().getTopicBlockList();
                    SqlLiteUtil.instance();
                    hd = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
                    if (blocks != null && blocks.size() > 0) {
                        for (TopicBlock tb : blocks) {
                            hd.addHotArticle(tb, getActivity());
                        }
                    }
                    // The network list is emptied after being stored and the first page is read
                    // back from the table, so the screen shows table rows, not the raw response.
                    if (blocks != null) {
                        blocks.clear();
                    }
                    result.setMsg(REFRESH);//数据存到数据库后再取出
                    result.setData(hd.getHotArticle(blocks, getActivity(),0,load_count));
                } else {
                    return null;
                }
            } else {//loadmore
            	// The page is read into its own list for the adapter to append, and added to
            	// blocks, so blocks keeps every row shown for the long-press index.
            	ArrayList<TopicBlock> page = hd.getHotArticle(new ArrayList<TopicBlock>(), getActivity(),start_load, load_count);
            	blocks.addAll(page);
            	result.setData(page);
            	result.setMsg(LOADMORE);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<TopicBlock>> result) {
        	// Turned back on first; success turns it off again for a short page.
        	listView.setPullLoadEnable(true);
            listView.setEnableLoadMore(true);
            // fail stops the refresh itself, so the return also skips the button recheck below.
            if (result == null) {// 网络错误
                fail(result);
                return;
            } else if (result.getData() != null) {
                success(result);
            }
            // Rechecks the stored count, which a refresh may have changed, to show or hide the
            // clear button.
            myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 500);//刷新Clear button
            listView.stopRefresh();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long i)
    {
        // The row id is used directly as an index into blocks, so it must equal that block's
        // position among the rows shown.
        int item_id = (int) i;
        // The block's stored id goes to the delete call, and the row index is kept for removing
        // the entry from blocks.
        int id = blocks.get(item_id).getId();
        createItemClearDialog(mContext,id,item_id);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_clear:
                // Plays a 150 ms alpha animation on the button as the confirm dialog opens.
                AnimaUtils.setAlphaAnim(bt_clear, 150L);
                createClearDialog(mContext);
                break;

            default:
                break;
        }
    }

    // 清空所有数据
    private void createClearDialog(Context ctx)
    {
        // The custom layout is set on the window after show, so the dialog must be shown before
        // its views can be looked up.
        builder = new AlertDialog.Builder(ctx);
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window w = dialog.getWindow();
        w.setContentView(R.layout.fragment_clearall);
        TextView tv_cancel = (TextView) w.findViewById(R.id.tv_clear_cancle);
        TextView tv_confirm = (TextView) w.findViewById(R.id.tv_clear_confirm);
        field = null;
        try
        {
        		// Looks up the private showing flag on the dialog's superclass; if the lookup
        		// throws, field stays null and the exception is ignored.
        		field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
        }
        catch (Exception e)
        {
        }
        tv_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogDismiss(dialog);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletes all of this user's rows, empties blocks, sends a pingback event, closes
                // the dialog and resets the adapter to the empty list. The check 300 ms later then
                // finds a count of 0, hides the button and shows the empty text.
                HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
                dao.deleteAll(user_id);
                blocks.clear();
                PingBackBean pingb = new PingBackBean("011150003", "", "01115", "");
                PingBackUtil.JsonToString(pingb, getActivity());
                Log.d("pingBack","系统通知清空按钮确定被点击事件pingBack触发：事件ID为："+"011150003");
                dialogDismiss(dialog);
                adapter.resetData(blocks);
                myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
            }
        });
    }

    private void dialogDismiss(DialogInterface dia)
    {
        try
        {
                // The showing flag is set to true before dismiss, so dismiss treats the dialog as
                // showing and closes it.
                field.set(dia, true);
                dia.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void dialogShow(DialogInterface dia)
    {
        try
        {
                field.set(dia, false);
                dia.dismiss();
        }
        catch (Exception e)
        {
        }
    }

    // 清空单个对象数据
    private void createItemClearDialog(Context ctx,final int id, final int position)
    {
        // Builds the same kind of custom-layout dialog as the clear-all one, with a single delete
        // action for one row.
        builder = new AlertDialog.Builder(ctx);
        dialog = builder.create();
        dialog.show();
        builder.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window w = dialog.getWindow();
        w.setContentView(R.layout.fragment_clear_item);
        TextView tv_confirm = (TextView) w.findViewById(R.id.tv_del_msg);
        field = null;
        try
        {
        		field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
        }
        catch (Exception e)
        {
        }
        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
                // Deletes the row by its stored id within this user's rows, then removes the same
                // entry from blocks by the long-pressed index, so the table and the list stay in
                // step.
                dao.deleteById(id,user_id);
                blocks.remove(position);
                dialogDismiss(dialog);
                adapter.resetData(blocks);
                myHander.sendEmptyMessageDelayed(INIT_BUTTON_CLEAR, 300);
            }
        });
    }
}
