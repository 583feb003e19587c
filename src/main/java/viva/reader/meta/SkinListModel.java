/*
 * Parses a "skinList" JSON array into SkinBean entries, each holding a start time, an end time and
 * a file path.
 */
package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.bean.SkinBean;

public class SkinListModel {
	private ArrayList<SkinBean> skinList;
	private JSONArray array;

	/**
	 * Leaves skinList null; only the JSON constructor builds it.
	 */
	public SkinListModel() {

	}

	public SkinListModel(JSONObject jsonobj) {
		try {
			array = jsonobj.getJSONArray("skinList");
			if (array != null) {
				getArrayList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getArrayList(JSONArray array) {
		skinList = new ArrayList<SkinBean>();
		// A missing or mistyped key drops only that entry, so three entries with one bad one give
		// a list of two.
		for (int i = 0; i < array.length(); i++) {
			try {
				SkinBean bean = new SkinBean();
				bean.setRealStartTime(array.getJSONObject(i).getLong("realStartTime"));
				bean.setRealEndTime(array.getJSONObject(i).getLong("realEndTime"));
				bean.setFilePath(array.getJSONObject(i).getString("filePath"));
				skinList.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<SkinBean> getSkinList() {
		return skinList;
	}

}
