/*
 * Turns one page of comment JSON into a list of comment models, keeping the array's order.
 */
package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the user's comments, read from the JSON array "list".
 */
public class MycommentlistModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MycommentModel> list = new ArrayList<MycommentModel>();

	public MycommentlistModel(JSONObject json) {
		// A missing or non-array "list" leaves the list empty instead of failing.
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MycommentModel(array.optJSONObject(i)));
		}
	}

	public List<MycommentModel> getList() {
		return list;
	}
}
