/*
 * Holds one topic row of the topic feed, filled once from a server JSON object in the constructor
 * and read through getters. Follow state, follow and comment counts, the opened flag and its list
 * position are the only values that change after parsing; the list changes them through the
 * setters. The class is serializable, so rows kept in the Java-serialized feed cache come back
 * with the same values.
 */
package viva.reader.meta.topicfeed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One topic (话题) in a topic feed: its text and images, who posted it, its review status
 * (0 in review, 2 rejected, 3 offline) and the follow and comment counts the list shows.
 */
public class TopicContentModel implements Serializable {
	/**
	 * Fixed so rows serialized earlier still deserialize after the class is rebuilt, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String url;
	/**
	 * Each of these ints is 0 when its key is missing from the JSON.
	 */
	private int action;
	private int template;
	private int status;
	private String title;
	private String subtitle;
	private String desc;
	private long time;
	private String img;
	private String image02;
	private String image03;
	private String bigimg;
	private int piccount;
	private int stypeid;
	private String ext;
	private String fileurl;
	private int uid;
	private int isAnonymous;
	/**
	 * An int flag taken as sent, not a boolean, so values other than 0 and 1 pass through
	 * unchanged.
	 */
	private int isFollowed;
	private int followCount;
	private int commentCount;
	/** Set once the user has opened the topic; the title is then drawn as read. */
	private boolean click;
	/**
	 * Never read from JSON; it stays 0 until setClickItemPosition is called.
	 */
	private int clickItemPosition;

	/**
	 * Text fields use a null fallback, so a missing key leaves null rather than an empty string;
	 * numbers fall back to 0. click and clickItemPosition are not touched here and start as false
	 * and 0.
	 */
	public TopicContentModel(JSONObject obj) {
		id = obj.optInt("id");
		url = obj.optString("url", null);
		action = obj.optInt("action");
		template = obj.optInt("template");
		status = obj.optInt("status");
		title = obj.optString("title", null);
		subtitle = obj.optString("subtitle", null);
		desc = obj.optString("desc", null);
		// Read as a long; a missing key gives 0.
		time = obj.optLong("time");
		img = obj.optString("img", null);
		image02 = obj.optString("image02", null);
		image03 = obj.optString("image03", null);
		bigimg = obj.optString("bigimg", null);
		piccount = obj.optInt("piccount");
		stypeid = obj.optInt("stypeid");
		ext = obj.optString("ext", null);
		fileurl = obj.optString("fileurl", null);
		uid = obj.optInt("uid");
		isAnonymous = obj.optInt("isAnonymous");
		isFollowed = obj.optInt("isFollowed");
		followCount = obj.optInt("followCount");
		commentCount = obj.optInt("commentCount");
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getAction() {
		return action;
	}

	public int getTemplate() {
		return template;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDesc() {
		return desc;
	}

	public long getTime() {
		return time;
	}

	public String getImg() {
		return img;
	}

	public String getImage02() {
		return image02;
	}

	public String getImage03() {
		return image03;
	}

	public String getBigimg() {
		return bigimg;
	}

	public int getPiccount() {
		return piccount;
	}

	public int getStypeid() {
		return stypeid;
	}

	public String getExt() {
		return ext;
	}

	public String getFileurl() {
		return fileurl;
	}

	public int getUid() {
		return uid;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public int getClickItemPosition() {
		return clickItemPosition;
	}

	public void setClickItemPosition(int clickItemPosition) {
		this.clickItemPosition = clickItemPosition;
	}
}
