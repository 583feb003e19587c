package viva.reader.meta.guidance;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.Login;

/**
 * A group of subscription sources on the discover page (the hot magazines, or one media list),
 * with its children built through the login's subscription cache.
 */
public class SubscriptionSet {
	private int id;
	private String name;
	private int childCount;
	private ArrayList<Subscription> children = new ArrayList<Subscription>();

	/**
	 * defaultId names the group when its JSON has no "id" (1001 hot magazines, 1000 media
	 * lists). Children the cache cannot build (no id or type) are left out.
	 */
	public SubscriptionSet(JSONObject obj, int uid, Login login, Context context, int defaultId) {
		id = obj.optInt("id", defaultId);
		name = obj.optString("name");
		JSONArray subs = obj.optJSONArray("subscribes");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			Subscription sub = login.newSubscription(subs.optJSONObject(i), uid, false, context);
			if (sub != null) {
				children.add(sub);
			}
		}
		childCount = obj.optInt("childrenCount", children.size());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public ArrayList<Subscription> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<Subscription> children) {
		this.children = children;
	}
}
