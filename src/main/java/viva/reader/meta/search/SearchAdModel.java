package viva.reader.meta.search;

import org.json.JSONObject;

/**
 * The ad word shown as the search box hint: its id, the word and the show-report url.
 */
public class SearchAdModel {
	private int id;
	private String ad;
	private String showurl;

	public SearchAdModel(JSONObject obj) {
		id = obj.optInt("id");
		ad = obj.optString("ad");
		showurl = obj.optString("showurl");
	}

	public int getId() {
		return id;
	}

	public String getAd() {
		return ad;
	}

	public String getShowurl() {
		return showurl;
	}
}
