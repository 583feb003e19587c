/*
 * Runs keyword searches and swaps the recent-keyword list for the results in one container. Typed,
 * button and handed-in keywords all go through search. It trims the key, checks it and the
 * network, saves it to the recent list and starts a SearchTask, cancelling the one still running.
 * The task shows a progress dialog, fetches the first page of every result type and, on success,
 * replaces the container with SearchResultExFragment. When an ad id and a show url are handed in,
 * the show url is requested on first creation.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.search.SearchKeyExFragment;
import viva.reader.fragment.search.SearchResultExFragment;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.AppUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ToastUtils;

/**
 * Search over everything (articles, sources, brands, topics, lives): a keyword box over the recent
 * keywords (SearchKeyExFragment), replaced by the results (SearchResultExFragment) once a search
 * has answered. A keyword handed in is searched at once.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	private EditText mInput;
	/**
	 * The latest search, kept so the next one can cancel it.
	 */
	private SearchTask mTask;

	public static void invoke(Context context, String keyword) {
		invoke(context, keyword, null, null);
	}

	/**
	 * @param adId the search-bar ad whose keyword is handed in, or null
	 * @param showUrl the link that counts that ad as shown, or null
	 */
	public static void invoke(Context context, String keyword, String adId, String showUrl) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("adid", adId);
		intent.putExtra("showurl", showUrl);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mInput = (EditText) findViewById(R.id.search_activity_inputkeyword);
		mInput.setOnEditorActionListener(this);
		findViewById(R.id.search_back).setOnClickListener(this);
		findViewById(R.id.search_delete).setOnClickListener(this);
		findViewById(R.id.search_activity_search).setOnClickListener(this);
		// On recreation the restored fragment is kept, and neither the ad show url nor the
		// handed-in keyword is sent again.
		if (savedInstanceState == null) {
			AppUtil.replaceFrament_NoAnimation(R.id.search_container_fl, getSupportFragmentManager(), new SearchKeyExFragment(), false);
			String showUrl = getIntent().getStringExtra("showurl");
			// Both the ad id and the show url must be non-empty.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("adid")) && !TextUtils.isEmpty(showUrl)) {
				VivaGeneralUtil.sendHttpRequest(this, new VivaHttpRequest(showUrl, VivaHttpRequest.GET));
			}
			String keyword = getIntent().getStringExtra("keyword");
			if (!TextUtils.isEmpty(keyword)) {
				search(keyword);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_delete:
			mInput.setText("");
			mInput.requestFocus();
			break;
		case R.id.search_activity_search:
			search(mInput.getText().toString());
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search(mInput.getText().toString());
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		// Clears the shared search keyword in the app config each time the screen closes.
		VivaApplication.config.mSearchKeyWord = null;
		super.finish();
	}

	public void search(String keyword) {
		// Trimming first means a keyword of spaces only is rejected with a toast.
		final String key = keyword.trim();
		if (TextUtils.isEmpty(key)) {
			ToastUtils.instance().showTextToast(this, R.string.error_search_edittext);
			return;
		}
		if (!NetworkUtil.isNetConnected(this)) {
			ToastUtils.instance().showTextToast(this, R.string.error_net);
			return;
		}
		// The box is rewritten with the trimmed key and the cursor is put at its end, so a
		// handed-in keyword also appears in the box.
		mInput.setText(key);
		mInput.setSelection(key.length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		SearchKeyExFragment.addKey(this, key);
		// cancel(true) stops the older task's onPostExecute from running, so only the newest
		// answer replaces the results.
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new SearchTask();
		AppUtil.startTask(mTask, key);
	}

	class SearchTask extends AsyncTask<String, Void, Result<SearchResultModel>> {
		private String mKey;

		@Override
		protected void onPreExecute() {
			VivaApplication.config.showDialogP(R.string.search_now, SearchActivity.this);
		}

		@Override
		protected Result<SearchResultModel> doInBackground(String... params) {
			mKey = params[0];
			// Type 0 asks for every kind of result; the first page is 0.
			return new HttpHelper().getSearchResult(mKey, 0, 0);
		}

		@Override
		protected void onPostExecute(Result<SearchResultModel> result) {
			VivaApplication.config.dismissDialogP();
			// The dialog is dismissed first, even when the screen is closing.
			if (isFinishing()) {
				return;
			}
			// Needs code 0 and data. Anything else shows the network-error toast and leaves the
			// current fragment in place.
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				AppUtil.replaceFrament_NoAnimation(R.id.search_container_fl, getSupportFragmentManager(),
						SearchResultExFragment.newInstance(result.getData(), mKey), false);
			} else {
				ToastUtils.instance().showTextToast(SearchActivity.this, R.string.error_net);
			}
		}
	}
}
