package viva.reader.util;

import android.content.Context;

import viva.reader.meta.guidance.Subscription;

public class DataTools {

	/** The id part of an "id_type" subscription key; the whole key when it has no "_". */
	public static String getSubId(String tagInfo) {
		if (tagInfo == null) {
			return "";
		}
		int i = tagInfo.indexOf('_');
		return i < 0 ? tagInfo : tagInfo.substring(0, i);
	}

	/** The type part of an "id_type" subscription key; "" when it has none. */
	public static String getSubType(String tagInfo) {
		if (tagInfo == null) {
			return "";
		}
		int i = tagInfo.indexOf('_');
		return i < 0 ? "" : tagInfo.substring(i + 1);
	}

	/** The userId_type_id key that SharedPreferencesUtil.saveInterestListKey stores. */
	public static String getInterestKey(Subscription sub) {
		return sub.getUser_id() + "_" + sub.getType() + "_" + sub.getId();
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
