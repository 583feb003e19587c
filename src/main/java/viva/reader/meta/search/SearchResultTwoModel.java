package viva.reader.meta.search;

import org.json.JSONObject;

/**
 * One article in the search results, read from the article item's JSON (TopicItem.toJson()).
 * For videos (stypeid 4) subCount is the length in seconds and ext the video source.
 */
public class SearchResultTwoModel {
	private String url;
	private String title;
	private long time;
	private String source;
	private int hot;
	private String img;
	private int stypeid;
	private long subCount;
	private String fileUrl;
	private String ext;

	public SearchResultTwoModel(JSONObject obj) {
		url = obj.optString("url");
		title = obj.optString("title");
		time = obj.optLong("time");
		source = obj.optString("source");
		hot = obj.optInt("hot");
		img = obj.optString("img");
		stypeid = obj.optInt("stypeid");
		subCount = obj.optLong("subCount");
		fileUrl = obj.optString("fileurl");
		ext = obj.optString("ext");
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}

	public String getSource() {
		return source;
	}

	public int getHot() {
		return hot;
	}

	public String getImg() {
		return img;
	}

	public int getStypeid() {
		return stypeid;
	}

	public long getSubCount() {
		return subCount;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getExt() {
		return ext;
	}
}
