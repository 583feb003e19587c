package viva.reader.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One chapter in a comic's chapter list: its name, page count and whether it is new (isNew 1).
 */
public class Chapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private int isNew;
	private int imageTotal;

	public Chapter(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		isNew = json.optInt("isNew");
		imageTotal = json.optInt("imageTotal");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIsNew() {
		return isNew;
	}

	public int getImageTotal() {
		return imageTotal;
	}
}
