package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chapter as it is read: its pages in order, its heat, its content type and the link it is
 * shared with.
 */
public class ChapterDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;
	private int hot;
	private String shareUrl;
	private ArrayList<ChapterItem> items = new ArrayList<ChapterItem>();

	public ChapterDetail(JSONObject json) {
		name = json.optString("name");
		type = json.optInt("type");
		hot = json.optInt("hot");
		shareUrl = json.optString("shareUrl");
		JSONArray images = json.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			items.add(new ChapterItem(images.optJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	/** The web page of the chapter, sent when it is shared. */
	public String getShareUrl() {
		return shareUrl;
	}

	public ArrayList<ChapterItem> getItems() {
		return items;
	}
}
