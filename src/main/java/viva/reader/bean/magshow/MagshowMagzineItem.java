/*
 * Holds one magazine of a user's magazine show list, read from a JSON object with org.json's opt
 * lookups, so a missing key leaves 0 or an empty string instead of throwing. The same type also
 * wraps a whole response page. When the object carries a "maglist" array, each object element is
 * parsed recursively into maglist. When there is no such array, maglist stays null. After parsing,
 * only the status can be changed.
 */
package viva.reader.bean.magshow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的杂志秀列表中的一本。作为接口返回的 data 时，maglist 放这一页的列表。
 */
public class MagshowMagzineItem implements Serializable {
	private int id;
	private int type;
	private String mMagTitle;
	private String mLogoUrl;
	private long mMagDate;
	// 1 仅自己可见，其他为公开
	private int mMagStatus;
	private String mSharePath;
	private String mXmlPath;
	/**
	 * Null unless the JSON had a "maglist" array, so callers must check for null before iterating;
	 * an empty array gives an empty list, not null.
	 */
	private ArrayList<MagshowMagzineItem> maglist;

	public MagshowMagzineItem() {
	}

	/**
	 * Reads one item; a "maglist" array, when present, is read into maglist item by item.
	 */
	public MagshowMagzineItem(JSONObject obj) {
		id = obj.optInt("id");
		type = obj.optInt("type");
		mMagTitle = obj.optString("title");
		mLogoUrl = obj.optString("logo");
		// Read as a long; optLong gives 0 when "createAt" is absent or not numeric.
		mMagDate = obj.optLong("createAt");
		mMagStatus = obj.optInt("status");
		mSharePath = obj.optString("sharePath");
		mXmlPath = obj.optString("xmlPath");
		JSONArray array = obj.optJSONArray("maglist");
		if (array != null) {
			maglist = new ArrayList<MagshowMagzineItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Elements that are not JSON objects are skipped, so maglist can be shorter than
				// the array, e.g. 3 entries with one string among them give 2 items.
				if (item != null) {
					maglist.add(new MagshowMagzineItem(item));
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getmMagTitle() {
		return mMagTitle;
	}

	public String getmLogoUrl() {
		return mLogoUrl;
	}

	public long getmMagDate() {
		return mMagDate;
	}

	public int getmMagStatus() {
		return mMagStatus;
	}

	/**
	 * Status is the only field with a setter, so a local change of visibility can be kept without
	 * re-reading the JSON.
	 */
	public void setmMagStatus(int mMagStatus) {
		this.mMagStatus = mMagStatus;
	}

	public String getmSharePath() {
		return mSharePath;
	}

	public String getmXmlPath() {
		return mXmlPath;
	}

	public ArrayList<MagshowMagzineItem> getMaglist() {
		return maglist;
	}
}
