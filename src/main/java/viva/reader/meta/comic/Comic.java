/*
 * Parses a comic series from JSON, along with its chapter list and the newest comics when the
 * response carries them. A response without those arrays leaves both lists empty, not null. isread
 * never comes from JSON; it starts false and only setIsread changes it. The getters return the
 * stored lists themselves.
 */
package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A comic series. isEnd 1 marks a finished series; isNew is 2 for a new series and 1 for an
 * updated one. The detail request also fills the chapters and the newest comics.
 */
public class Comic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String cover;
	private String authorName;
	private String description;
	private long lastTime;
	private int isEnd;
	private int isNew;
	/**
	 * isread is not read by the constructor and stays false until setIsread is called.
	 */
	private boolean isread;
	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	private ArrayList<NewestListItem> newestList = new ArrayList<NewestListItem>();

	/**
	 * json must not be null; scalar keys that are missing give "" or 0.
	 */
	public Comic(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		cover = json.optString("cover");
		authorName = json.optString("authorName");
		description = json.optString("description");
		lastTime = json.optLong("lastTime");
		isEnd = json.optInt("isEnd");
		isNew = json.optInt("isNew");
		// Chapters keep the order of the "chapters" array, and when the array is missing the loop
		// does not run.
		JSONArray array = json.optJSONArray("chapters");
		for (int i = 0; array != null && i < array.length(); i++) {
			chapters.add(new Chapter(array.optJSONObject(i)));
		}
		// The JSON key is "newest", not "newestList", and the same array variable is reused for
		// it.
		array = json.optJSONArray("newest");
		for (int i = 0; array != null && i < array.length(); i++) {
			newestList.add(new NewestListItem(array.optJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getDescription() {
		return description;
	}

	public long getLastTime() {
		return lastTime;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public int getIsNew() {
		return isNew;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	/**
	 * The stored list is returned as it is, so an edit by a caller changes this comic's chapters.
	 */
	public ArrayList<Chapter> getChapters() {
		return chapters;
	}

	public ArrayList<NewestListItem> getNewestList() {
		return newestList;
	}
}
