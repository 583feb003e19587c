package viva.reader.meta.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A whole poll: its theme picture, title, optional description, the number of people who took
 * part and its questions.
 */
public class VoteTitleModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String desc;
	private String image;
	private int count;
	private boolean voted;
	private ArrayList<VoteModel> voteModels = new ArrayList<VoteModel>();

	/**
	 * A missing or null "desc" stays null, so the result page hides the description row.
	 */
	public VoteTitleModel(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		desc = json.isNull("desc") ? null : json.optString("desc");
		image = json.optString("image");
		count = json.optInt("count");
		voted = json.optInt("voted") == 1;
		JSONArray votes = json.optJSONArray("votes");
		for (int i = 0; votes != null && i < votes.length(); i++) {
			voteModels.add(new VoteModel(votes.optJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}

	public int getCount() {
		return count;
	}

	/**
	 * True once the current user has voted, so the poll opens on its results.
	 */
	public boolean isVoted() {
		return voted;
	}

	public List<VoteModel> getVoteModels() {
		return voteModels;
	}
}
