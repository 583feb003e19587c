/*
 * Holds one subscribed title of the all tab; its package-private fields are filled directly by
 * code in this package, and only id, name and logo are exposed.
 */
package viva.reader.meta.me.sub;

/**
 * 
 * Description：订阅 — one subscribed magazine title of the "all" tab.
 */
public class SubAll {
	int id;
	int type;
	int uid;
	int subCount;
	int createdAt;
	int lastUpdate;
	int magId;
	boolean isSubscribed;
	boolean isUpdated;
	boolean isMark;
	String name;
	String cover;
	String logo;
	String desc;
	String caption;
	String downType;
	String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
