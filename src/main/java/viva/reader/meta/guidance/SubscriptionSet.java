package viva.reader.meta.guidance;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.Login;

/**
 * A group on the discover page (the hot magazines, or one media list). Its children are either
 * subscription sources, built through the login's subscription cache, or sub-groups (an entry
 * with its own "subscribes"), so the list is kept untyped.
 */
public class SubscriptionSet {
	private int id;
	private String name;
	private int childCount;
	private ArrayList children = new ArrayList();

	/**
	 * defaultId names the group when its JSON has no "id" (1001 hot magazines, 1000 media
	 * lists); sub-groups get the same default. Sources the cache cannot build (no id or type) are
	 * left out.
	 */
	public SubscriptionSet(JSONObject obj, int uid, Login login, Context context, int defaultId) {
		id = obj.optInt("id", defaultId);
		name = obj.optString("name");
		JSONArray subs = obj.optJSONArray("subscribes");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			JSONObject child = subs.optJSONObject(i);
			if (child == null) {
				continue;
			}
			if (child.has("subscribes")) {
				children.add(new SubscriptionSet(child, uid, login, context, defaultId));
			} else {
				Subscription sub = login.newSubscription(child, uid, false, context);
				if (sub != null) {
					children.add(sub);
				}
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

	public ArrayList getChildren() {
		return children;
	}

	public void setChildren(ArrayList children) {
		this.children = children;
	}
}
