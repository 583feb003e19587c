/*
 * Parses one poll question and its options from JSON and keeps the user's picks beside them.
 * resultList is built in the same loop as voteOptionModels, one false per option in the same
 * order, so pick i belongs to option i. Both lists are handed out directly, so a caller that flips
 * a pick changes this model. getTotalCount sums the option counts, the base for each option's
 * share.
 */
package viva.reader.meta.vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question of a poll: its options, whether it takes one answer (type 2) or several, and the
 * user's current picks, one flag per option.
 */
public class VoteModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private int type;
	private ArrayList<VoteOptionModel> voteOptionModels = new ArrayList<VoteOptionModel>();
	/**
	 * Same length and order as voteOptionModels; every pick starts false.
	 */
	private ArrayList<Boolean> resultList = new ArrayList<Boolean>();

	public VoteModel(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		type = json.optInt("type");
		JSONArray options = json.optJSONArray("options");
		// A missing "options" array leaves both lists empty.
		for (int i = 0; options != null && i < options.length(); i++) {
			voteOptionModels.add(new VoteOptionModel(options.optJSONObject(i)));
			// Added in the same pass as the option, which keeps the two lists the same size.
			resultList.add(false);
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public List<VoteOptionModel> getVoteOptionModels() {
		return voteOptionModels;
	}

	public List<Boolean> getResultList() {
		return resultList;
	}

	/**
	 * Sum of the votes of all options, the base of each option's share.
	 */
	public int getTotalCount() {
		// Counts 3, 5 and 2 give 10; with no options or no votes the total is 0.
		int total = 0;
		for (VoteOptionModel option : voteOptionModels) {
			total += option.getCount();
		}
		return total;
	}

	public static class VoteOptionModel implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String content;
		private String image;
		private int iWidth;
		private int iHeight;
		private int count;

		public VoteOptionModel(JSONObject json) {
			id = json.optString("id");
			content = json.optString("content");
			image = json.optString("image");
			// The JSON keys "width" and "height" are stored as iWidth and iHeight.
			iWidth = json.optInt("width");
			iHeight = json.optInt("height");
			count = json.optInt("count");
		}

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getImage() {
			return image;
		}

		public int getiWidth() {
			return iWidth;
		}

		public int getiHeight() {
			return iHeight;
		}

		public int getCount() {
			return count;
		}
	}
}
