package viva.reader.meta.me;

import org.json.JSONObject;

/**
 * One recommended app: name, description, icon and the link that opens or downloads it.
 */
public class RecommendSoftModel {
	private String name;
	private String desc;
	private String icon;
	private String url;

	public RecommendSoftModel(JSONObject obj) {
		name = obj.optString("name");
		desc = obj.optString("desc");
		icon = obj.optString("icon");
		url = obj.optString("url");
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
