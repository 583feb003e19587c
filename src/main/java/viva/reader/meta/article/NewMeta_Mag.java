package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A magazine linked to an article: one of its related issues, or the brand it comes from. For the
 * brand, iconUrl holds the numeric subscription type.
 */
public class NewMeta_Mag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private String iconUrl;

	public NewMeta_Mag(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		img = json.optString("img");
		iconUrl = json.optString("iconUrl");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
