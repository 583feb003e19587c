/*
 * Keeps its rows in a list shared on VivaApplication, cleared in onCreate and appended to by each
 * finished HttpTask. The isLoading and hasMore flags guard onScroll, so one page request runs at a
 * time and paging stops after a short or failed page. Opening a comic writes a history entry with
 * action 111 and the comic id as its URL; markRead matches those entries on resume and after each
 * page.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.ComicListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.widget.ToastUtils;

/**
 * The comics of one group ("group" 1 for boys, 2 for girls), 20 at a time, the next page loading
 * when the list is scrolled to its end. Comics opened before (in the history) show as read.
 */
public class ComicListActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final int PAGE_SIZE = 20;

	private int mGroup;
	private ArrayList<Comic> mList;
	private ComicListAdapter mAdapter;
	private View mProgressView;
	private int mPageIndex = 1;
	private boolean isLoading;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_list);
		mGroup = getIntent().getIntExtra("group", 1);
		// Any group other than 2 uses the boys' list. Clearing it drops rows left in the shared
		// list by an earlier visit.
		mList = mGroup == 2 ? VivaApplication.listComicGirl : VivaApplication.listComicBoy;
		mList.clear();
		Button back = (Button) findViewById(R.id.back);
		back.setText(mGroup == 2 ? "少女漫画" : "少年漫画");
		back.setOnClickListener(this);
		mProgressView = findViewById(R.id.sign_progressbar);
		ListView listView = (ListView) findViewById(R.id.comic_list);
		mAdapter = new ComicListAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		load();
	}

	private void load() {
		// Set before the task starts so scroll events arriving meanwhile do not request the same
		// page twice.
		isLoading = true;
		AppUtil.startTask(new HttpTask(), mPageIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		markRead();
	}

	/**
	 * Collects the URLs of history entries with action 111, the marker onItemClick writes, and
	 * flags each comic whose id is among them. Running on resume makes a comic opened from here
	 * show as read on return.
	 */
	private void markRead() {
		ArrayList<String> read = new ArrayList<String>();
		for (TopicItem item : FileUtil.instance().getHistory()) {
			if (item.getAction() == 111) {
				read.add(item.getUrl());
			}
		}
		for (Comic comic : mList) {
			comic.setIsread(read.contains(comic.getId()));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Comic comic = mList.get(position);
		TopicItem item = new TopicItem();
		item.setUrl(comic.getId());
		item.setTitle(comic.getName());
		item.setAction(111);
		FileUtil.instance().saveHistory(item);
		Intent intent = new Intent(this, ComicPageActivity.class);
		intent.putExtra("comicId", comic.getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount > 0 keeps the empty list from loading before the first page arrives. For
		// example, with 20 rows, first visible 14 and 6 visible, 14+6=20 starts page 2.
		if (!isLoading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			load();
		}
	}

	private class HttpTask extends AsyncTask<Integer, Void, Result<ArrayList<Comic>>> {
		@Override
		protected Result<ArrayList<Comic>> doInBackground(Integer... params) {
			return new HttpHelper().getComicList(mGroup, params[0], PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(Result<ArrayList<Comic>> result) {
			isLoading = false;
			if (isFinishing()) {
				return;
			}
			mProgressView.setVisibility(View.GONE);
			if (result == null || result.getCode() != 0 || result.getData() == null) {
				// Stops paging until the screen is opened again; scrolling would only repeat the error.
				hasMore = false;
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				return;
			}
			// A page shorter than PAGE_SIZE is taken as the last: 20 items keep paging, 13 stop
			// it. The page index advances only on success.
			hasMore = result.getData().size() >= PAGE_SIZE;
			mPageIndex++;
			mList.addAll(result.getData());
			markRead();
		}
	}
}
