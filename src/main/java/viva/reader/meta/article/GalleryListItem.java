/*
 * Reads one picture of a gallery from JSON; optString turns a missing "img" or "desc" into an
 * empty string.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One picture of a gallery with its caption.
 */
public class GalleryListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String desc;

	public GalleryListItem(JSONObject json) {
		img = json.optString("img");
		desc = json.optString("desc");
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}
}
