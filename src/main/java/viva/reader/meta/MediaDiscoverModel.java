package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.guidance.Subscription;

/**
 * One page of the sources in a category (self-media, news channels or magazines): the sources,
 * the category they belong to (sortId) and how many sources the category has in all (mAllNum).
 */
public class MediaDiscoverModel {
	public int sortId;
	public int mAllNum;
	private ArrayList<Subscription> model = new ArrayList<Subscription>();

	/**
	 * @param data the answer's data: {"allNum":..., "items":[source, ...]}
	 * @param sortId the category asked for
	 * @param userId the user the sources are read for
	 */
	public MediaDiscoverModel(JSONObject data, int sortId, int userId) {
		this.sortId = sortId;
		mAllNum = data.optInt("allNum");
		JSONArray items = data.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null) {
					model.add(new Subscription(item, userId, false));
				}
			}
		}
	}

	public ArrayList<Subscription> getModel() {
		return model;
	}
}
