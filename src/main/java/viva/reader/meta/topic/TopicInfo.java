/*
 * Holds a topic page parsed from one JSON object: scalar fields such as id, name, count, share
 * URL, type, status and timestamps, plus TopicBlock groups built from "feedlist", "banner",
 * "headerlist" and "functionlist". Every block is built with the TopicBlock constructor that takes
 * a ChangeTemplate, so one hook reaches every item on the page. Parsing runs top to bottom in one
 * try block, so a JSON error stops every step after it.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo implements Serializable {
	private static final long serialVersionUID = 100025757L;
	private int id;
	private int count;
	private int status;
	private int type;
	private String typename;
	private String name;
	private String shareUrl;
	private long timestamp;
	/**
	 * newsttimestamp and oldesttimestamp come from the "newTimestamp" and "oldTimestamp" keys and
	 * stay 0 when the key is absent.
	 */
	private long newsttimestamp;
	private long oldesttimestamp;
	private ArrayList<TopicBlock> topicBlockList;
	private TopicBlock bannerBlock;
	private ArrayList<TopicBlock> headerList;
	/**
	 * Filled from the "functionlist" key; it has a getter but is set only by the JSON constructor.
	 */
	private ArrayList<TopicBlock> comicData;

	public TopicInfo() {
	}

	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getOldesttimestamp() {
		return oldesttimestamp;
	}

	public void setOldesttimestamp(long oldesttimestamp) {
		this.oldesttimestamp = oldesttimestamp;
	}

	public long getNewsttimestamp() {
		return newsttimestamp;
	}

	public void setNewsttimestamp(long newsttimestamp) {
		this.newsttimestamp = newsttimestamp;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TopicBlock> getTopicBlockList() {
		return topicBlockList;
	}

	public void setTopicBlockList(ArrayList<TopicBlock> topicBlockList) {
		this.topicBlockList = topicBlockList;
	}

	public TopicBlock getBannerBlock() {
		return bannerBlock;
	}

	public void setBannerBlock(TopicBlock bannerBlock) {
		this.bannerBlock = bannerBlock;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public ArrayList<TopicBlock> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(ArrayList<TopicBlock> headerList) {
		this.headerList = headerList;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ArrayList<TopicBlock> getComicData() {
		return comicData;
	}

	/**
	 * A null obj leaves every field at its default, with the banner and all block lists null; an
	 * absent key likewise leaves its field untouched.
	 */
	public TopicInfo(JSONObject obj, TopicBlock.ChangeTemplate changetemplate, boolean isFreeHouTai) {
		if (obj != null) {
			try {
				this.setId(obj.optInt("id"));
				if (obj.has("name")) {
					this.setName(obj.optString("name"));
				}
				if (obj.has("count")) {
					this.setCount(obj.optInt("count"));
				}
				if (obj.has("shareurl")) {
					this.setShareUrl(obj.optString("shareurl"));
				}
				if(obj.has("type")) {
					this.setType(obj.optInt("type"));
				}
				if(obj.has("timestamp")) {
					this.setTimestamp(obj.optLong("timestamp"));
				}
				if(obj.has("status")){
					// Unlike the opt calls, getInt throws when "status" is present but not
					// numeric, which skips the timestamps and every block group below.
					this.setStatus(obj.getInt("status"));
				}
				if (obj.has("oldTimestamp")) {
					this.setOldesttimestamp(obj.optLong("oldTimestamp"));
				}
				if (obj.has("newTimestamp")) {
					this.setNewsttimestamp(obj.optLong("newTimestamp"));
				}

				if (obj.has("feedlist")) {
					// The list is created before getJSONArray, so a non-array "feedlist" leaves an
					// empty list, whereas headerlist below allocates after the call and stays null
					// in the same case.
					topicBlockList = new ArrayList<>();
					JSONArray blockArray = obj.getJSONArray("feedlist");
					if (blockArray != null) {
						for (int i = 0; i < blockArray.length(); i++) {
							// Each block is built with the shared hook; a non-object element
							// throws and ends parsing, keeping the blocks built so far.
							topicBlockList.add(new TopicBlock(blockArray.getJSONObject(i), changetemplate));
						}
					}
				}
				if (obj.has("banner")) {
					// getJSONObject throws if "banner" is not an object, leaving bannerBlock null
					// and skipping headerlist and functionlist.
					JSONObject object = obj.getJSONObject("banner");
					if (object != null) {
						bannerBlock = new TopicBlock(object,changetemplate);
					}
				}
				if(obj.has("headerlist")){
					JSONArray blockArray = obj.getJSONArray("headerlist");
					headerList = new ArrayList<>();
					if(blockArray!=null) {
						for (int i = 0; i < blockArray.length(); i++) {
							headerList.add(new TopicBlock(blockArray.getJSONObject(i),changetemplate));
						}
					}
				}
				if(obj.has("functionlist")){
					comicData = new ArrayList<>();
					JSONArray blockArray = obj.getJSONArray("functionlist");
					if(blockArray!=null) {
						for (int i = 0; i < blockArray.length(); i++) {
							comicData.add(new TopicBlock(blockArray.getJSONObject(i),changetemplate));
						}
					}
				}
			} catch (JSONException e) {
				// The exception is only printed, so callers receive a partly filled object with no
				// signal of the failure.
				e.printStackTrace();
			}
		}
	}

}
