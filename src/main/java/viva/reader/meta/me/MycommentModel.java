/*
 * Holds one of the user's own comments as read from JSON; it has only getters, so it cannot change
 * after construction.
 */
package viva.reader.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the user's own comments, with the title, type (1 article, 2 video, 3 picture) and url of
 * the commented item.
 */
public class MycommentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickName;
	private long createdAt;
	private String content;
	private String title;
	/**
	 * type is kept as a string, so comparisons with 1, 2 or 3 must be made on its text, not as
	 * numbers.
	 */
	private String type;
	private String url;
	private String mag_actile_id;
	private String sname;
	private String tagId;

	/**
	 * Missing string keys become empty strings and a missing createdAt becomes 0; json must not be
	 * null.
	 */
	public MycommentModel(JSONObject json) {
		nickName = json.optString("nickName");
		createdAt = json.optLong("createdAt");
		content = json.optString("content");
		title = json.optString("title");
		type = json.optString("type");
		url = json.optString("url");
		mag_actile_id = json.optString("mag_actile_id");
		sname = json.optString("sname");
		tagId = json.optString("tagId");
	}

	public String getNickName() {
		return nickName;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getMag_actile_id() {
		return mag_actile_id;
	}

	public String getSname() {
		return sname;
	}

	public String getTagId() {
		return tagId;
	}
}
