/*
 * Builds a brand's header from a JSON object and parses its newest content block as a TopicInfo
 * when one is present. Missing keys give 0 or "", and after construction only the subscriber count
 * can change.
 */
package viva.reader.meta.brand;

import org.json.JSONObject;

import viva.reader.meta.topic.TopicInfo;

/**
 * A brand (magazine title or column): its header data and its newest content blocks.
 */
public class Brand {
	private int id;
	private String name;
	private int type;
	private int subcount;
	private String logo;
	private String icon;
	private String desc;
	private String logoUrl;
	private String shareUrl;
	private TopicInfo newestInfo;

	/**
	 * obj must not be null, because every field is read from it directly.
	 */
	public Brand(JSONObject obj) {
		id = obj.optInt("id");
		name = obj.optString("name");
		type = obj.optInt("type");
		// The JSON key is "subCount" in camel case, unlike the field name.
		subcount = obj.optInt("subCount");
		logo = obj.optString("logo");
		icon = obj.optString("icon");
		desc = obj.optString("desc");
		logoUrl = obj.optString("logoUrl");
		shareUrl = obj.optString("shareUrl");
		JSONObject newest = obj.optJSONObject("newestInfo");
		// newestInfo stays null when "newestInfo" is absent or is not an object.
		if (newest != null) {
			newestInfo = new TopicInfo(newest, null, false);
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getSubcount() {
		return subcount;
	}

	/**
	 * This is the only setter, so subcount is the one field that can change after parsing.
	 */
	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}

	public String getLogo() {
		return logo;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public TopicInfo getNewestInfo() {
		return newestInfo;
	}
}
