/*
 * Shows the signed-in user's subscriptions in two tabs backed by a fixed pair of fragments: the
 * first gets the new-items list and the second the full list. onCreate looks up the user and
 * starts MAsync, which fetches the subscription model over HTTP on a background thread. Before
 * returning, it marks each new item that has a bookmark as read, counts the rest as unread, and
 * gives the first fragment a map of finished downloads. onPostExecute then shows a no-subscription
 * view, a network-error view, or the first tab with both fragments' data. finish reports the first
 * fragment's unread count back to the caller.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.Download;
import viva.reader.fragment.me.subscription.AllFragment;
import viva.reader.fragment.me.subscription.NewFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

public class SubscriptionActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String TAG = "SubscriptionActivity";

	/**
	 * Index 0 is the new-items tab and index 1 the all-items tab. The same instances are reused on
	 * every tab switch and both receive onActivityResult.
	 */
	Fragment fragments[] = { new NewFragment(), new AllFragment() };

	RelativeLayout reLayoutLoading;

	TextView textNew, textAll;

	UserInfoModel userInfo;

	/**
	 * Opens this screen with request code 88; finish answers with result code 100 and an int extra
	 * named count.
	 */
	public static void invoke(Activity fromA) {
		Intent intent = new Intent();
		intent.setClass(fromA, SubscriptionActivity.class);
		fromA.startActivityForResult(intent, 88);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		findViewById(R.id.activity_subscription_back_textView)
				.setOnClickListener(this);
		textNew = (TextView) findViewById(R.id.me_sub_text_new);
		textAll = (TextView) findViewById(R.id.me_sub_text_all);
		textNew.setOnClickListener(this);
		textAll.setOnClickListener(this);
		textNew.setSelected(true);
		textAll.setSelected(false);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.progress_container);
		// userInfo must be set before MAsync starts, because checkReadeType reads its id for every
		// bookmark lookup.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));

		myAS = new MAsync(this);
		AppUtil.startTask(myAS, new String[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragments[0].onActivityResult(requestCode, resultCode, data);
		fragments[1].onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// A tab click replaces the fragment only when that tab is not already selected, so tapping
		// the active tab does nothing.
		switch (v.getId()) {
		case R.id.me_sub_text_new:
			if (!textNew.isSelected()) {
				AppUtil.replaceFrament(R.id.me_sub_framelayout,
						getSupportFragmentManager(), fragments[0], false);
				textNew.setSelected(true);
				textAll.setSelected(false);
			}
			break;
		case R.id.me_sub_text_all:
			if (!textAll.isSelected()) {
				AppUtil.replaceFrament(R.id.me_sub_framelayout,
						getSupportFragmentManager(), fragments[1], false);
				textAll.setSelected(true);
				textNew.setSelected(false);
			}
			break;
		case R.id.activity_subscription_back_textView:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts from the list size and subtracts one for each item whose stored bookmark is above -1,
	 * flagging that item as read. For example, 5 items with 2 bookmarks give an unread count of 3
	 * for the first fragment. It is called from MAsync's background thread.
	 */
	public void checkReadeType(ArrayList<SubNew> subs) {
		int n = subs.size();
		for (int k = 0; k < subs.size(); k++) {
			SubNew sub = subs.get(k);
			long result = SharedPreferencesUtil.getBookmark(this,
					userInfo.getId(), sub.getMagId() + "");
			if (result > -1) {
				n--;
				sub.setReadType(true);
			}
		}

		((NewFragment) fragments[0]).setUnreadCount(n);
	}

	/**
	 * Maps a magazine id to the value download for each item whose stored download has a non-null
	 * item id and status 103. Items with no stored download are left out, so an empty list gives
	 * an empty map.
	 */
	public Hashtable<String, String> checkDownloadType(ArrayList<SubNew> subs) {
		Hashtable<String, String> h = new Hashtable<String, String>();

		for (SubNew sub : subs) {
			Download download = DAOFactory.getDownloadDAO().getDownload(
					sub.getMagId() + "");
			if (download != null) {
				if (download.getMagItem().getId() != null
						&& download.getStatus() == 103) {
					h.put(sub.getMagId() + "", "download");
				}
			}
		}

		return h;
	}

	MAsync myAS = null;

	/**
	 * Static nested task that reaches the activity through sA rather than as an enclosing
	 * instance.
	 */
	public static class MAsync extends AsyncTask<String, Void, Sub_Model> {

		SubscriptionActivity sA = null;

		Hashtable<String, String> ht = null;

		public MAsync(SubscriptionActivity act) {
			this.sA = act;
		}

		/**
		 * Returns null on a negative result code or when the model has no new-item section, and
		 * onPostExecute shows both as a network error. A missing model becomes an empty model
		 * marked as not subscribed.
		 */
		@Override
		protected Sub_Model doInBackground(String... params) {
			Result<Sub_Model> obj = new HttpHelper().getSubModel();

			if (obj.getCode() < 0) {
				return null;
			} else {
				Sub_Model model = obj.getData();
				if (model == null) {
					model = new Sub_Model(null);
					model.setSub(false);
					return model;
				}
				SubDataNew newSub = model.getSubDataNew();
				if (newSub == null) {
					return null;
				}
				ArrayList<SubNew> subs = newSub.getNewList();

				// Read flags and the download map are set before the model is returned, so the
				// first fragment has them by the time onPostExecute shows it.
				sA.checkReadeType(subs);

				((NewFragment) sA.fragments[0]).setDownloadTypes(sA
						.checkDownloadType(subs));

				return obj.getData();
			}
		}

		@Override
		protected void onPostExecute(Sub_Model obj) {
			if (obj != null) {
				if (!obj.isSub()) { // 未订阅
					sA.findViewById(R.id.me_sub_text_nosub).setVisibility(
							View.VISIBLE);
				} else {
					Bundle b = new Bundle();
					b.putParcelable("new", obj.getSubDataNew());
					// The fragments get their data only through arguments under the keys new and
					// all, set before the first replace.
					sA.fragments[0].setArguments(b);

					b = new Bundle();
					b.putParcelable("all", obj.getSubDataAll());
					sA.fragments[1].setArguments(b);
					sA.findViewById(R.id.me_sub_top_selector).setVisibility(
							View.VISIBLE);
					AppUtil.replaceFrament(R.id.me_sub_framelayout,
							sA.getSupportFragmentManager(), sA.fragments[0],
							false);
				}
			} else {
				sA.findViewById(R.id.me_sub_img_neterr).setVisibility(
						View.VISIBLE);
			}
			// The loading overlay is hidden on every path, whether data, no subscription or error.
			sA.reLayoutLoading.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		int count = ((NewFragment) fragments[0]).getUnreadCount();
		intent.putExtra("count", count);
		setResult(100, intent);
		Log.d(TAG, "Subsc = " + count);
		// Cancelling the task keeps onPostExecute from touching views after the screen closes.
		myAS.cancel(true);
		super.finish();
	}

}
