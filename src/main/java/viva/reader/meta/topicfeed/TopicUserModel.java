/*
 * Holds one follower's uid and avatar url, filled from JSON or built empty and set by hand; a
 * missing "headIcon" gives an empty string and a missing "uid" 0.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user who follows a topic, shown by avatar.
 */
public class TopicUserModel implements Serializable {
	private int uid;
	private String headIcon;

	public TopicUserModel() {
	}

	public TopicUserModel(JSONObject obj) {
		uid = obj.optInt("uid");
		headIcon = obj.optString("headIcon");
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
