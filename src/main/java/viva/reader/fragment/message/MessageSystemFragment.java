/*
 * Lists one category of the user's messages, paged by two server timestamps. Each load is a
 * LoadTask run off the UI thread: the first load, a pull refresh and the retry button ask for
 * items newer than nt and put them on top, while the list bottom asks for items older than ot and
 * appends them. Subclasses change the category, the adapter and where the unread count is kept
 * through the three protected hooks; the list state and paging stay here.
 */
package viva.reader.fragment.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MessagesActivity;
import viva.reader.adapter.MessageCommunityAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.MessageListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * System message list (category 3) of MessagesActivity. A pull refresh fetches items newer than
 * nt, the bottom of the list loads items older than ot.
 */
public class MessageSystemFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	public MessageCommunityAdapter adapter;
	private XListView listView;
	private View mProgressView;
	private View mDefaultView;
	private RelativeLayout failedLayout;
	/**
	 * The adapter is built over this same list, so rows added here show after
	 * notifyDataSetChanged.
	 */
	private List<MessageBean> messageLists = new ArrayList<MessageBean>();
	/**
	 * ot is the oldest loaded timestamp and nt the newest; 0 means none yet, and a refresh with nt
	 * 0 asks for the newest page.
	 */
	private long ot = 0;
	private long nt = 0;

	/**
	 * Message category asked from the server: 1 topics, 2 community, 3 system.
	 */
	protected int getCategory() {
		return 3;
	}

	protected MessageCommunityAdapter createAdapter(List<MessageBean> list) {
		return new MessageCommunityAdapter(this, getActivity(), list);
	}

	protected void saveUnreadCount(int count) {
		VivaApplication.config.setSysMsgCount(count);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messagecommunity, container, false);
		listView = (XListView) view.findViewById(R.id.messagecommunity_listview);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		mDefaultView = view.findViewById(R.id.activity_messagecommunity_null_view);
		failedLayout = (RelativeLayout) view.findViewById(R.id.activity_messagecommunity_failed);
		view.findViewById(R.id.discover_net_error_image).setOnClickListener(this);
		view.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setEnableLoadMore(true);
		adapter = createAdapter(messageLists);
		listView.setAdapter(adapter);
		AppUtil.startTask(new LoadTask(false));
		return view;
	}

	@Override
	public void onRefresh(XListView view) {
		AppUtil.startTask(new LoadTask(false));
	}

	@Override
	public void onLoadMore(XListView view) {
		AppUtil.startTask(new LoadTask(true));
	}

	@Override
	public void onClick(View v) {
		// Retry only runs with a network; the failure layout is hidden and the spinner shown until
		// the task ends.
		if (NetworkUtil.isNetConnected(getActivity())) {
			failedLayout.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			AppUtil.startTask(new LoadTask(false));
		} else {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}
	}

	/**
	 * older true pages older items and appends them; false fetches the newest items and puts them
	 * on top.
	 */
	class LoadTask extends AsyncTask<Void, Void, Result<MessageListModel>> {
		private boolean older;

		LoadTask(boolean older) {
			this.older = older;
		}

		@Override
		protected Result<MessageListModel> doInBackground(Void... params) {
			// Only one cursor is sent per request, the other passed as 0.
			return older ? new HttpHelper().getMessageList(getCategory(), ot, 0)
					: new HttpHelper().getMessageList(getCategory(), 0, nt);
		}

		@Override
		protected void onPostExecute(Result<MessageListModel> result) {
			if (getActivity() == null) {
				return;
			}
			// Both are stopped because the task does not record which gesture started it.
			listView.stopRefresh();
			listView.stopLoadMore();
			mProgressView.setVisibility(View.GONE);
			// A failed load keeps rows already shown; the failure layout appears only when there
			// is nothing to show.
			if (result == null || result.getData() == null || result.getCode() != 0) {
				if (messageLists.isEmpty()) {
					listView.setVisibility(View.GONE);
					failedLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
			MessageListModel model = result.getData();
			// A missing list is treated as an empty page.
			List<MessageBean> page = model.getMessageList() == null ? new ArrayList<MessageBean>() : model.getMessageList();
			if (older) {
				// A reply without a positive old timestamp keeps the current cursor, so the next
				// page asks from the same point.
				if (model.getOldTimestamp() > 0) {
					ot = model.getOldTimestamp();
				}
				messageLists.addAll(page);
				// A page of fewer than 20 items is taken as the last one, and loading more is
				// turned off for the rest of this view.
				if (page.size() < 20) {
					listView.setPullLoadEnable(false);
					listView.setEnableLoadMore(false);
				}
			} else {
				if (model.getNewTimestamp() > 0) {
					nt = model.getNewTimestamp();
				}
				// Only the first refresh sets the old end; later refreshes leave ot where paging
				// has reached.
				if (ot == 0) {
					ot = model.getOldTimestamp();
				}
				// The page is inserted at index 0 in the order the server sent it.
				messageLists.addAll(0, page);
				// The new unread count is saved, then the host refreshes its count; the host must
				// be a MessagesActivity.
				saveUnreadCount(model.getUnreadCount());
				((MessagesActivity) getActivity()).setMsgNum();
			}
			failedLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The empty view shows only when no rows are loaded at all.
			mDefaultView.setVisibility(messageLists.isEmpty() ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
}
