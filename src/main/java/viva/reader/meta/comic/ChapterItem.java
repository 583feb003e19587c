package viva.reader.meta.comic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One page picture of a comic chapter.
 */
public class ChapterItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;

	public ChapterItem(JSONObject json) {
		img = json.optString("img");
	}

	public String getImg() {
		return img;
	}
}
