/*
 * Fetches a poll by the id in its intent on a background task, then fills the window's content
 * area with either the voting fragment or the results fragment, depending on whether the poll says
 * the user already voted. A loading dialog covers the fetch, and a failed fetch shows a network
 * toast and closes the screen. showResult is public and replaces whatever fragment currently fills
 * the content area.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import viva.reader.R;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.fragment.vote.VoteResultFragment;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * A poll: loads it, lets the user vote (VoteFragment) and then shows the results
 * (VoteResultFragment). A poll the user has already voted in opens on its results.
 */
public class VoteActivity extends BaseFragmentActivity {

	private static final String KEY_VOTE_ID = "vote_id";

	public static void invoke(Context context, String voteId) {
		Intent intent = new Intent(context, VoteActivity.class);
		intent.putExtra(KEY_VOTE_ID, voteId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each creation starts a fresh fetch. The vote id is the task's single parameter, read
		// back as params[0].
		AppUtil.startTask(new LoadTask(), getIntent().getStringExtra(KEY_VOTE_ID));
	}

	public void showResult(VoteTitleModel model) {
		// commitAllowingStateLoss lets the swap run even after the activity's state was saved, at
		// the cost of the swap being lost on restore.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, VoteResultFragment.newInstance(model)).commitAllowingStateLoss();
	}

	private class LoadTask extends AsyncTask<String, Void, Result<VoteTitleModel>> {
		private DialogFragment dialog;

		@Override
		protected void onPreExecute() {
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<VoteTitleModel> doInBackground(String... params) {
			return new HttpHelper().getVote(params[0]);
		}

		@Override
		protected void onPostExecute(Result<VoteTitleModel> result) {
			// The dialog is null if showLoadingDialog returned none, and it is dismissed before
			// the finishing check so it never outlives the screen.
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// A screen that is already finishing gets no toast and no fragment.
			if (isFinishing()) {
				return;
			}
			// A missing result, a non-zero code and missing data all count as failure.
			if (result == null || result.getCode() != 0 || result.getData() == null) {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
				finish();
			} else if (result.getData().isVoted()) {
				showResult(result.getData());
			} else {
				getSupportFragmentManager().beginTransaction()
						.replace(android.R.id.content, VoteFragment.newInstance(result.getData())).commitAllowingStateLoss();
			}
		}
	}
}
