package viva.reader.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A topic as its page shows it: the page url, the text used for sharing, who posted it,
 * whether anonymously, its status (3 offline) and its follow state.
 */
public class TopicGetContentModel implements Serializable {
	private String topicId;
	private String content;
	private String img;
	private int creatorUid;
	private int isAnonymous;
	private int status;
	private String topicArticleUrl;
	private TopicFollowInfoModel followInfoModel;

	/**
	 * Reads the topic fields and the follow state under "followInfo", which stays null when that
	 * key is missing.
	 */
	public TopicGetContentModel(JSONObject obj) {
		topicId = obj.optString("topicId");
		content = obj.optString("content");
		img = obj.optString("img");
		creatorUid = obj.optInt("creatorUid");
		isAnonymous = obj.optInt("isAnonymous");
		status = obj.optInt("status");
		topicArticleUrl = obj.optString("topicArticleUrl");
		JSONObject followInfo = obj.optJSONObject("followInfo");
		if (followInfo != null) {
			followInfoModel = new TopicFollowInfoModel(followInfo);
		}
	}

	public String getTopicId() {
		return topicId;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public int getCreatorUid() {
		return creatorUid;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getStatus() {
		return status;
	}

	public String getTopicArticleUrl() {
		return topicArticleUrl;
	}

	public TopicFollowInfoModel getFollowInfoModel() {
		return followInfoModel;
	}
}
