package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An article's meta (NewsModel's "newsMeta"), or one related article: id and type, title, page
 * url, cover, time and source, and the video it carries, if any. position is the place in the
 * related list, set when the list is shown.
 */
public class NewsMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String title;
	private String url;
	private String img;
	private long time;
	private String resouce;
	private int magType;
	private String video_id;
	private long video_duration;
	private int position;

	public NewsMeta(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optString("id");
		type = json.optString("type");
		title = json.optString("title");
		url = json.optString("url");
		img = json.optString("img");
		time = json.optLong("time");
		resouce = json.optString("source");
		magType = json.optInt("magType");
		video_id = json.optString("videoId");
		video_duration = json.optLong("videoDuration");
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

	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}

	public long getTime() {
		return time;
	}

	public String getResouce() {
		return resouce;
	}

	public int getMagType() {
		return magType;
	}

	public String getVideo_id() {
		return video_id;
	}

	public long getVideo_duration() {
		return video_duration;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
