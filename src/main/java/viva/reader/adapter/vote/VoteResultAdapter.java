/*
 * Builds one result row per option of a single question. Each row has a progress bar and a label
 * with the option's count and its rounded percentage. The total vote count is read once when the
 * adapter is made, while each option's count is read again on every draw.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.meta.vote.VoteModel;

/**
 * The result rows of one question: each option with its votes and its share of all votes.
 */
public class VoteResultAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final VoteModel mVoteModel;
	private final int mTotal;

	public VoteResultAdapter(Context context, VoteModel voteModel) {
		mInflater = LayoutInflater.from(context);
		mVoteModel = voteModel;
		// The total is captured here, so later changes to the model's total are not seen.
		mTotal = voteModel.getTotalCount();
	}

	@Override
	public int getCount() {
		return mVoteModel.getVoteOptionModels().size();
	}

	@Override
	public Object getItem(int position) {
		return mVoteModel.getVoteOptionModels().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// New rows are inflated only when there is no recycled row, and every field is set
			// again below.
			convertView = mInflater.inflate(R.layout.vote_result_item, parent, false);
		}
		// For example, 3 of 8 votes gives 3 * 100 / 8 = 37.5, which rounds to 38, so the bar is
		// set to 38 and the label reads "3 (38%)". Rounded percentages across all options need not
		// add up to 100.
		VoteModel.VoteOptionModel option = mVoteModel.getVoteOptionModels().get(position);
		// With no votes at all every share is 0 rather than a division by zero.
		int percent = mTotal == 0 ? 0 : Math.round(option.getCount() * 100f / mTotal);
		((TextView) convertView.findViewById(R.id.vote_result_content)).setText(option.getContent());
		((ProgressBar) convertView.findViewById(R.id.vote_result_progress)).setProgress(percent);
		((TextView) convertView.findViewById(R.id.vote_result_percent)).setText(option.getCount() + " (" + percent + "%)");
		return convertView;
	}
}
