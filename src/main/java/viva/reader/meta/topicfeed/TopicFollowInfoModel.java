package viva.reader.meta.topicfeed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Follow state of a topic: whether the user follows it (1) or not (0), how many follow it and the
 * latest followers.
 */
public class TopicFollowInfoModel implements Serializable {
	private int follow;
	private int followCount;
	private ArrayList<TopicUserModel> userModelList = new ArrayList<TopicUserModel>();

	/**
	 * Reads "follow", "followCount" and the followers under "userList".
	 */
	public TopicFollowInfoModel(JSONObject obj) {
		follow = obj.optInt("follow");
		followCount = obj.optInt("followCount");
		JSONArray users = obj.optJSONArray("userList");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null) {
				userModelList.add(new TopicUserModel(user));
			}
		}
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public ArrayList<TopicUserModel> getUserModelList() {
		return userModelList;
	}
}
