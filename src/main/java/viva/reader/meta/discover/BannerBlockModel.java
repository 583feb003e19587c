/*
 * Turns one banner block's JSON into the list of TopicItem that its carousel shows, in the order
 * of the "items" array. Elements that are not objects are skipped, and a missing array leaves the
 * list empty.
 */
package viva.reader.meta.discover;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicItem;

/**
 * One banner block of a banner set: the items its carousel shows.
 */
public class BannerBlockModel {
	private ArrayList<TopicItem> bannerItemModels = new ArrayList<TopicItem>();

	/**
	 * obj must not be null; a missing "items" array skips the loop.
	 */
	public BannerBlockModel(JSONObject obj) {
		JSONArray items = obj.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			// optJSONObject gives null for an element that is not an object, and this check drops
			// that element.
			if (item != null) {
				bannerItemModels.add(new TopicItem(item));
			}
		}
	}

	public ArrayList<TopicItem> getBannerItemModels() {
		return bannerItemModels;
	}
}
