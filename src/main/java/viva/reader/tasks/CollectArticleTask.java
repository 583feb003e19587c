/*
 * Sends a collect or uncollect request for one article off the main thread, then reports the
 * outcome on the UI thread. The background step builds the request id, optionally prefixed with a
 * magazine id, and posts it through HttpHelper. The UI step shows the server's message and pushes
 * the new state into the menu. The menu is held through a weak reference, so a finished task never
 * keeps a closed screen's menu alive.
 */
package viva.reader.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.ToastUtils;

public class CollectArticleTask extends AsyncTask<Void, Void, Result<Void>>{
	int mVmagId;
	String mArticleId;
	String mType;
	boolean mCollect;
	Context mContext;
	CollectMenu mCollectMenu;
	private WeakReference<CollectMenu> mWeakRef;
	
	public CollectArticleTask(CollectMenu collectMenu, Context context, String articleId, String type, boolean collect){
		// A magazine id of -1 makes doInBackground send the bare article id with no prefix.
		this(collectMenu, context, -1, articleId, type, collect);
	}
	
	public CollectArticleTask(CollectMenu collectMenu, Context context, int vmagId, String articleId, String type, boolean collect){
		mContext = context;
		mVmagId = vmagId;
		mArticleId = articleId;
		mType = type;
		mCollect = collect;
		mWeakRef = new WeakReference<CollectMenu>(collectMenu);
	}
	
	@Override
	protected Result<Void> doInBackground(Void... params) {
		String id;
		// Only a positive magazine id adds the prefix: vmagId 12 and articleId "abc" give
		// "12:abc", while 0 or -1 give "abc".
		if(mVmagId > 0)
			id = mVmagId + ":" + mArticleId;
		else
			id = mArticleId;
		String collectDetail = HttpHelper.buildCollectDetail(id, mType, mCollect, "");
		return new HttpHelper().collect(collectDetail);
	}
	
	@Override
	protected void onPostExecute(Result<Void> result) {
		if (result != null){
			String msg = result.getMsg();
			ToastUtils.instance().showTextToast(msg);
			// The menu may already have been reclaimed, in which case only the toast is shown.
			if(mWeakRef != null){
				CollectMenu collectMenu = mWeakRef.get();
				if(collectMenu != null)
					collectMenu.setCollected(mCollect, false);
			}
		} else {
			// A null result means the request produced nothing, so a local failure message is
			// chosen to match the direction that was attempted.
			int text;
			if (mCollect) {
				text = R.string.fail_collect;
			} else {
				text = R.string.fail_cancel_collect;
			}
			ToastUtils.instance().showTextToast(text);
		}
	}
}
