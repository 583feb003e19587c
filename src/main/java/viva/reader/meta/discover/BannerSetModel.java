package viva.reader.meta.discover;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the login answer's "bannerList": the banner blocks ("blocks") of one discover
 * page.
 */
public class BannerSetModel {
	private ArrayList<BannerBlockModel> bannerBlockModels = new ArrayList<BannerBlockModel>();

	public BannerSetModel(JSONObject obj) {
		JSONArray blocks = obj.optJSONArray("blocks");
		for (int i = 0; blocks != null && i < blocks.length(); i++) {
			JSONObject block = blocks.optJSONObject(i);
			if (block != null) {
				bannerBlockModels.add(new BannerBlockModel(block));
			}
		}
	}

	public ArrayList<BannerBlockModel> getBannerBlockModels() {
		return bannerBlockModels;
	}
}
