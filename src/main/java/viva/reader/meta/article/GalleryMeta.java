/*
 * Reads a related-reading gallery from JSON once, in the constructor, and exposes it read-only.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A gallery offered as related reading: its cover, title and publish time.
 */
public class GalleryMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String title;
	private String cover;
	private long time;

	public GalleryMeta(JSONObject json) {
		id = json.optString("id");
		type = json.optString("type");
		title = json.optString("title");
		cover = json.optString("cover");
		// optLong gives 0 when "time" is missing or not numeric, so callers should treat 0 as "no
		// time".
		time = json.optLong("time");
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public long getTime() {
		return time;
	}
}
