package viva.reader.meta.topicfeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the topic feed. status 0 is a first page that replaces the list, 1 a newer page
 * put on top of it; the times are the paging cursor.
 */
public class TopicFeedModel {
	private long oldTime;
	private long newTime;
	private int topicStatus;
	private ArrayList<TopicListItemModel> topicItemList;

	/**
	 * Reads "oldTime", "newTime", "status" and the topics under "items"; topicItemList stays null
	 * when "items" is missing.
	 */
	public TopicFeedModel(JSONObject obj) {
		oldTime = obj.optLong("oldTime");
		newTime = obj.optLong("newTime");
		topicStatus = obj.optInt("status");
		JSONArray items = obj.optJSONArray("items");
		if (items != null) {
			topicItemList = new ArrayList<TopicListItemModel>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null) {
					topicItemList.add(new TopicListItemModel(new TopicContentModel(item)));
				}
			}
		}
	}

	public long getOltTime() {
		return oldTime;
	}

	public long getAnewTime() {
		return newTime;
	}

	public int getTopicStatus() {
		return topicStatus;
	}

	public ArrayList<TopicListItemModel> getTopicItemList() {
		return topicItemList;
	}
}
