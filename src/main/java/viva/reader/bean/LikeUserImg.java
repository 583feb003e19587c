package viva.reader.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One user in an item's "liked by" list: the head icon and the user status (above 1 is a
 * logged-in account, which gets the logged-in default icon).
 */
public class LikeUserImg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String headIcon;
	private int status;

	public LikeUserImg(JSONObject obj) {
		headIcon = obj.optString("headIcon");
		status = obj.optInt("status");
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public int getStatus() {
		return status;
	}
}
