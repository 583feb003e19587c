/*
 * Loads the comic detail once in onCreate, and only when the network is up; offline it just hides
 * the spinner and shows a toast. On success, onSucceed refills the shared VivaApplication chapter
 * and newest lists, fills the header views, and binds the chapter list to the shared chapter list.
 * A tapped chapter opens with its id, type "15", the comic and its position; a tagType of -1 (no
 * extra) is passed on as an empty string. The activity registers with ScreenManager on create and
 * removes itself on destroy.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.adapter.ComicDetailAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.comic.Comic;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.ScreenManager;
import viva.reader.widget.ToastUtils;

/**
 * A comic: its cover, author and description above its chapter list; a chapter opens in
 * ComicPictureActivity. Extras: "comicId", and optionally "tagId", "tagType" (int) and
 * "isFromZQ". The chapters and the newest comics are kept in VivaApplication for the chapter
 * end page.
 */
public class ComicPageActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String mComicId;
	private String mTagId;
	private int mTagType;
	private boolean isFromZQ;
	private Comic mComic;
	private ListView mListView;
	private View mProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_page);
		ScreenManager.addActivityPage(this);
		Intent intent = getIntent();
		mComicId = intent.getStringExtra("comicId");
		mTagId = intent.getStringExtra("tagId");
		mTagType = intent.getIntExtra("tagType", -1);
		isFromZQ = intent.getBooleanExtra("isFromZQ", false);
		mListView = (ListView) findViewById(R.id.comic_chapter_list);
		mListView.setOnItemClickListener(this);
		mProgressView = findViewById(R.id.sign_progressbar);
		findViewById(R.id.back).setOnClickListener(this);
		if (NetworkUtil.isNetConnected(this)) {
			AppUtil.startTask(new HttpTask());
		} else {
			mProgressView.setVisibility(View.GONE);
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}
	}

	@Override
	protected void onDestroy() {
		ScreenManager.removeActivity(this);
		super.onDestroy();
	}

	private void onSucceed(Comic comic) {
		mComic = comic;
		// The lists are refilled in place rather than replaced, so anything holding the shared
		// list objects sees the new chapters.
		VivaApplication.listChapter.clear();
		VivaApplication.listChapter.addAll(comic.getChapters());
		VivaApplication.newestList.clear();
		VivaApplication.newestList.addAll(comic.getNewestList());
		((TextView) findViewById(R.id.back)).setText(comic.getName());
		((TextView) findViewById(R.id.comic_page_author)).setText(comic.getAuthorName());
		((TextView) findViewById(R.id.comic_page_desc)).setText(comic.getDescription());
		ImageDownloader.instance().download(comic.getCover(), (ImageView) findViewById(R.id.comic_page_cover), null, this);
		mListView.setAdapter(new ComicDetailAdapter(this, VivaApplication.listChapter));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the shared listChapter directly, which matches the rows because the
		// adapter was built on that same list.
		ComicPictureActivity.invoke(this, VivaApplication.listChapter.get(position).getId(), "15", false, mTagId,
				mComicId, mComic, position, mTagType == -1 ? "" : String.valueOf(mTagType), isFromZQ);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class HttpTask extends AsyncTask<Void, Void, Result<Comic>> {
		@Override
		protected Result<Comic> doInBackground(Void... params) {
			return new HttpHelper().getComicDetail(mComicId);
		}

		@Override
		protected void onPostExecute(Result<Comic> result) {
			// A result arriving after finish is dropped, so no views of a closing screen are
			// touched.
			if (isFinishing()) {
				return;
			}
			mProgressView.setVisibility(View.GONE);
			// Success needs a non-null result, code 0 and data. Any other outcome shows the
			// content-error toast and leaves the chapter list unbound.
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				onSucceed(result.getData());
			} else {
				ToastUtils.instance().showTextToast(R.string.content_error);
			}
		}
	}
}
