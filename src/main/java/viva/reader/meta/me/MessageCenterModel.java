/*
 * Holds one message-center entry, built either from the server's JSON through the second
 * constructor or empty and then filled through the setters. Every read uses the opt methods of
 * org.json, so missing keys come out as empty strings and zeros instead of throwing.
 */
package viva.reader.meta.me;

import org.json.JSONObject;

/**
 * One message of the message center (viva_message_center). action says where a tap leads (160
 * feedback, 161 a subscription of type/url, 163 home); status 0 unread, 1 read.
 */
public class MessageCenterModel {
	private long id;
	private String title;
	private String subtitle;
	private String img;
	private String url;
	private String desc;
	private long time;
	private int action;
	/**
	 * status is never read from JSON, so a parsed message starts at 0 until setStatus changes it.
	 */
	private int status;
	private int type;

	public MessageCenterModel() {
	}

	/**
	 * id and time are read as long, so large values are kept whole; action and type fall back to 0
	 * when absent, and obj must not be null.
	 */
	public MessageCenterModel(JSONObject obj) {
		id = obj.optLong("id");
		title = obj.optString("title");
		subtitle = obj.optString("subtitle");
		img = obj.optString("img");
		url = obj.optString("url");
		desc = obj.optString("desc");
		time = obj.optLong("time");
		action = obj.optInt("action");
		type = obj.optInt("type");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
