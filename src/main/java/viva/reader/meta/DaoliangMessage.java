package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The traffic ("导量") hosts the server names: an article's priurl that contains one of them is
 * also loaded in a hidden view.
 */
public class DaoliangMessage {
	private ArrayList<String> urlList = new ArrayList<String>();

	public DaoliangMessage(JSONObject obj) {
		JSONArray urls = obj.optJSONArray("urlList");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			urlList.add(urls.optString(i));
		}
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}
}
