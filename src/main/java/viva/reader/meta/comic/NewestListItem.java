/*
 * Reads one recently updated comic from JSON: its id, title, cover and last update time. Missing
 * keys become "" or 0, and json must not be null.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A recently updated comic, offered at the end of a chapter.
 */
public class NewestListItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String cover;
	private long lastTime;

	public NewestListItem(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		cover = json.optString("cover");
		// lastTime is a long and is 0 when "lastTime" is absent.
		lastTime = json.optLong("lastTime");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public long getLastTime() {
		return lastTime;
	}
}
