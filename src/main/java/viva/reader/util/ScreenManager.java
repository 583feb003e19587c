package viva.reader.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open comic screens, the comic pages and the chapter readers, so that moving to
 * another chapter or comic can close the ones behind it.
 */
public class ScreenManager {

	private static final ArrayList<Activity> sPages = new ArrayList<Activity>();
	private static final ArrayList<Activity> sPics = new ArrayList<Activity>();

	public static void addActivityPage(Activity activity) {
		sPages.add(activity);
	}

	public static void addActivityPic(Activity activity) {
		sPics.add(activity);
	}

	public static void removeActivity(Activity activity) {
		sPages.remove(activity);
		sPics.remove(activity);
	}

	public static void destroyActivityPage() {
		finishAll(sPages);
	}

	public static void destroyActivityPic() {
		finishAll(sPics);
	}

	private static void finishAll(ArrayList<Activity> list) {
		for (Activity activity : new ArrayList<Activity>(list)) {
			activity.finish();
		}
		list.clear();
	}
}
