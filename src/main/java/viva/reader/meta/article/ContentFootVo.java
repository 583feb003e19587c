package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The channel an article belongs to, offered below it as a link; only ids above 0 are shown.
 */
public class ContentFootVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public ContentFootVo(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
