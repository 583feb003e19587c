/*
 * Builds a poll's voting screen in code from the VoteTitleModel given to newInstance: a theme
 * header, then one block per question with picture options. Picks are stored directly in each
 * question's result list of booleans, which both the option cells and getAnswers read. Submitting
 * turns those picks into an answer string, disables the button and sends it in CommitTask; on
 * success the host VoteActivity shows the returned results, and on failure the button is enabled
 * again.
 */
package viva.reader.fragment.vote;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.VoteActivity;
import viva.reader.adapter.vote.VotePictureAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.vote.VoteModel;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.widget.ToastUtils;

/**
 * The voting page of a poll: its theme, then each question with its picture options two to a
 * row. A question of type 2 takes one answer, others several. Every question needs an answer
 * before the votes are sent; the host then shows the results.
 */
public class VoteFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Held in a plain field, not the arguments, so a recreated fragment has none and shows only
	 * the empty layout.
	 */
	private VoteTitleModel voteTitleModel;

	public static VoteFragment newInstance(VoteTitleModel voteTitleModel) {
		VoteFragment fragment = new VoteFragment();
		fragment.voteTitleModel = voteTitleModel;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vote_choice, container, false);
		if (voteTitleModel == null) {
			return view;
		}
		LinearLayout list = (LinearLayout) view.findViewById(R.id.vote_container);
		View theme = inflater.inflate(R.layout.fragment_vote_template04, list, false);
		ImageView image = (ImageView) theme.findViewById(R.id.vote_theme);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// The theme picture keeps a 320:96 ratio at full width, as on the result page.
		params.height = getResources().getDisplayMetrics().widthPixels * 96 / 320;
		image.setLayoutParams(params);
		ImageDownloader.instance().download(voteTitleModel.getImage(), image, null, getActivity());
		((TextView) theme.findViewById(R.id.vote_theme_title)).setText(voteTitleModel.getTitle());
		TextView desc = (TextView) theme.findViewById(R.id.vote_theme_desc);
		desc.setText(voteTitleModel.getDesc());
		desc.setVisibility(voteTitleModel.getDesc() == null ? View.GONE : View.VISIBLE);
		list.addView(theme);
		for (VoteModel voteModel : voteTitleModel.getVoteModels()) {
			// A question without options cannot be answered and is left out.
			if (!voteModel.getVoteOptionModels().isEmpty()) {
				list.addView(getQuestionView(inflater, list, voteModel));
			}
		}
		view.findViewById(R.id.vote_submit).setOnClickListener(this);
		return view;
	}

	private View getQuestionView(LayoutInflater inflater, ViewGroup parent, final VoteModel voteModel) {
		View question = inflater.inflate(R.layout.fragment_vote_question, parent, false);
		((TextView) question.findViewById(R.id.vote_title)).setText(voteModel.getTitle());
		LinearLayout options = (LinearLayout) question.findViewById(R.id.vote_options);
		final VotePictureAdapter adapter = new VotePictureAdapter(getActivity(), voteModel);
		// All cells of a question are kept so a tap can redraw every option, not just the tapped
		// one.
		final View[] cells = new View[adapter.getCount()];
		LinearLayout row = null;
		for (int i = 0; i < cells.length; i++) {
			// A new row starts at each even index: options 0 and 1 share the first row, 2 and 3
			// the second, and a fifth option sits alone.
			if (i % 2 == 0) {
				row = new LinearLayout(getActivity());
				options.addView(row);
			}
			final int position = i;
			cells[i] = adapter.getView(i, null, row);
			cells[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Boolean> picks = voteModel.getResultList();
					// The tapped option flips its state, so tapping a picked option unpicks it.
					boolean picked = !picks.get(position);
					// For a single-answer question every pick is cleared before the tapped one is
					// set, leaving at most one.
					if (voteModel.getType() == 2) {
						for (int j = 0; j < picks.size(); j++) {
							picks.set(j, false);
						}
					}
					picks.set(position, picked);
					for (int j = 0; j < cells.length; j++) {
						// Each existing cell is passed back as convertView so the adapter can
						// redraw it from the updated picks.
						adapter.getView(j, cells[j], null);
					}
				}
			});
			row.addView(cells[i]);
		}
		return question;
	}

	/**
	 * The answers as "question:option,option;question:option", or null while a question has none.
	 */
	private String getAnswers() {
		StringBuilder answers = new StringBuilder();
		for (VoteModel voteModel : voteTitleModel.getVoteModels()) {
			StringBuilder picked = new StringBuilder();
			for (int i = 0; i < voteModel.getResultList().size(); i++) {
				if (voteModel.getResultList().get(i)) {
					// Example: question 7 with options 3 and 5 picked and question 8 with option 2
					// picked give "7:3,5;8:2".
					picked.append(picked.length() > 0 ? "," : "").append(voteModel.getVoteOptionModels().get(i).getId());
				}
			}
			// A question without options passes with an empty pick list, as "id:".
			if (picked.length() == 0 && !voteModel.getVoteOptionModels().isEmpty()) {
				return null;
			}
			answers.append(answers.length() > 0 ? ";" : "").append(voteModel.getId()).append(':').append(picked);
		}
		return answers.toString();
	}

	@Override
	public void onClick(View v) {
		String answers = getAnswers();
		if (answers == null) {
			ToastUtils.instance().showTextToast("请为每个问题选择答案");
			return;
		}
		// The button stays disabled while the vote is being sent, which blocks a second submit.
		v.setEnabled(false);
		AppUtil.startTask(new CommitTask(v), answers);
	}

	private class CommitTask extends AsyncTask<String, Void, Result<VoteTitleModel>> {
		private final View button;

		CommitTask(View button) {
			this.button = button;
		}

		@Override
		protected Result<VoteTitleModel> doInBackground(String... params) {
			// params[0] is the answer string handed to startTask in onClick.
			return new HttpHelper().commitVote(voteTitleModel.getId(), params[0]);
		}

		@Override
		protected void onPostExecute(Result<VoteTitleModel> result) {
			if (getActivity() == null) {
				return;
			}
			if (result != null && result.getCode() == 0 && result.getData() != null) {
				((VoteActivity) getActivity()).showResult(result.getData());
			} else {
				// On failure the user can send again; the picks are kept.
				button.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
}
