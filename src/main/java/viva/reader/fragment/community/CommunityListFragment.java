package viva.reader.fragment.community;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * A community list page: it loads the newest page of its list, then the next older page each time
 * it is scrolled to the end. Given a ScrollTabHolder (a user's home page), an empty header row
 * keeps the list under the host's header, and the header follows the list while it is the
 * current page.
 */
public abstract class CommunityListFragment<P> extends BaseFragment implements ScrollTabHolder,
		AbsListView.OnScrollListener {

	protected ListView listView;
	protected int userType;
	protected int userUid = -1;
	private ScrollTabHolder mTabHolder;
	private int mPosition;
	private View mProgressView;
	private TextView mFootText;
	private long ot;
	private boolean isFinish;
	private LoadTask mTask;
	private int lastVisibleIndex, totalCount;

	protected abstract int getLayoutId();

	/** Sets the list's adapter; runs once the list and its header and footer exist in view. */
	protected abstract void setAdapter(View view);

	/** Runs off the main thread: the page older than ot, the newest page when ot is 0. */
	protected abstract Result<P> load(long ot);

	/**
	 * Shows a loaded page, in place of the rows when first. Returns the cursor of the next older
	 * page, 0 when there is none.
	 */
	protected abstract long show(P page, boolean first);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		Bundle b = getArguments();
		if (b != null) {
			userType = b.getInt("userType");
			userUid = b.getInt("uid", -1);
		}
		listView = (ListView) view.findViewById(R.id.community_homepage_ListView);
		mProgressView = view.findViewById(R.id.sign_progressbar);
		if (mTabHolder != null) {
			View header = inflater.inflate(R.layout.vcomm_list_header, listView, false);
			VivaApplication.config.setNullLayoutHeight(header);
			listView.addHeaderView(header);
		}
		View foot = inflater.inflate(R.layout.comment_loading, listView, false);
		mFootText = (TextView) foot.findViewById(R.id.comment_footer_text);
		listView.addFooterView(foot, null, false);
		setAdapter(view);
		listView.setOnScrollListener(this);
		loadPage(0);
		return view;
	}

	private void loadPage(long cursor) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new LoadTask(cursor);
		mFootText.setText(R.string.dataloading);
		AppUtil.startTask(mTask);
	}

	private class LoadTask extends AsyncTask<Void, Void, Result<P>> {
		private long cursor;

		LoadTask(long cursor) {
			this.cursor = cursor;
		}

		@Override
		protected Result<P> doInBackground(Void... params) {
			return load(cursor);
		}

		@Override
		protected void onPostExecute(Result<P> result) {
			mTask = null;
			if (listView == null) {
				return;
			}
			mProgressView.setVisibility(View.GONE);
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				ot = show(result.getData(), cursor == 0);
				isFinish = ot == 0;
				mFootText.setText(isFinish ? "" : getString(R.string.loadmoretext_comment));
			} else {
				mFootText.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.network_disable);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mTabHolder != null) {
			mTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == totalCount && !isFinish && mTask == null) {
			if (NetworkUtil.isNetConnected(getActivity())) {
				loadPage(ot);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_disable);
			}
		}
	}

	public void setListener(ScrollTabHolder listener) {
		mTabHolder = listener;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public void toUp() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	/**
	 * Back to the top; unless onlyScroll, the newest page is loaded again.
	 */
	public void toUp(boolean onlyScroll) {
		toUp();
		if (!onlyScroll && listView != null) {
			loadPage(0);
		}
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean isTopBarShown) {
		if (listView == null || scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
			return;
		}
		listView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
			int pagePosition) {
	}

	@Override
	public void hideHeader() {
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		listView = null;
		super.onDestroyView();
	}
}
