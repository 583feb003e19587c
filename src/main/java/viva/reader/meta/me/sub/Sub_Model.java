/*
 * Turns a two-element JSON array of subscription groups into two holders: element 0 becomes a
 * SubDataNew with a list of SubNew entries, and element 1 becomes a SubDataAll with a list of
 * SubAll entries. Both get the same four group fields and the same seventeen item fields. Callers
 * read the results through the getters after construction. Either holder stays null when the array
 * is null or parsing stops before that holder is built.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description：订阅
 */
public class Sub_Model {

	// 有订阅内容？
	private boolean isSub = true;
	/**
	 * Null until the constructor parses element 0 of the array, so getSubDataNew can return null.
	 */
	private SubDataNew subDataNew;
	private SubDataAll subDataAll;


	/**
	 * Each getInt, getString, getBoolean and getJSONObject call throws JSONException on a missing
	 * or mistyped key, and the catch below handles it. A bad field in group 1 leaves subDataNew
	 * fully built and subDataAll null. A bad item leaves the items before it already in the list.
	 */
	public Sub_Model(JSONArray jsonArray) {

		if (jsonArray != null) {

			try {

				JSONObject data = jsonArray.getJSONObject(0);

				if (data != null) {

					subDataNew = new SubDataNew();
					subDataNew.id = data.getInt("id");
					subDataNew.childrenCount = data.getInt("childrenCount");
					subDataNew.name = data.getString("name");
					subDataNew.seq = data.getInt("seq");
					// The list is created before the loop, so an empty subscribes array still
					// yields an empty, non-null list.
					subDataNew.newList = new ArrayList<SubNew>();
					JSONArray subscribes = data.getJSONArray("subscribes");
					for (int i = 0; i < subscribes.length(); i++) {
						JSONObject subscribesDate = subscribes.getJSONObject(i);
						SubNew subNew = new SubNew();
						subNew.id = subscribesDate.getInt("id");
						subNew.type = subscribesDate.getInt("type");
						subNew.uid = subscribesDate.getInt("uid");
						subNew.subCount = subscribesDate.getInt("subCount");
						subNew.createdAt = subscribesDate.getInt("createdAt");
						subNew.lastUpdate = subscribesDate.getInt("lastUpdate");
						subNew.magId = subscribesDate.getInt("magId");
						subNew.isSubscribed = subscribesDate.getBoolean("isSubscribed");
						subNew.isUpdated = subscribesDate.getBoolean("isUpdated");
						subNew.isMark = subscribesDate.getBoolean("isMark");
						subNew.name = subscribesDate.getString("name");
						subNew.cover = subscribesDate.getString("cover");
						subNew.logo = subscribesDate.getString("logo");
						subNew.desc = subscribesDate.getString("desc");
						subNew.caption = subscribesDate.getString("caption");
						subNew.downType = subscribesDate.getString("downType");
						subNew.url= subscribesDate.getString("url");
						subDataNew.newList.add(subNew);
						
					}					
				}

				// Needs at least two elements; a one-element array throws here and subDataAll
				// stays null.
				JSONObject data1 = jsonArray.getJSONObject(1);

				if (data1 != null) {
						
					subDataAll = new SubDataAll();
					subDataAll.id = data1.getInt("id");
					subDataAll.childrenCount = data1.getInt("childrenCount");
					subDataAll.name = data1.getString("name");
					subDataAll.seq = data1.getInt("seq");
					subDataAll.allList = new ArrayList<SubAll>();
					JSONArray subscribes = data1.getJSONArray("subscribes");
					for (int j = 0; j < subscribes.length(); j++) {
						JSONObject subscribesDate = subscribes.getJSONObject(j);
						SubAll subAll = new SubAll();
						subAll.id = subscribesDate.getInt("id");
						subAll.type = subscribesDate.getInt("type");
						subAll.uid = subscribesDate.getInt("uid");
						subAll.subCount = subscribesDate.getInt("subCount");
						subAll.createdAt = subscribesDate.getInt("createdAt");
						subAll.lastUpdate = subscribesDate.getInt("lastUpdate");
						subAll.magId = subscribesDate.getInt("magId");
						subAll.isSubscribed = subscribesDate.getBoolean("isSubscribed");
						subAll.isUpdated = subscribesDate.getBoolean("isUpdated");
						subAll.isMark = subscribesDate.getBoolean("isMark");
						subAll.name = subscribesDate.getString("name");
						subAll.cover = subscribesDate.getString("cover");
						subAll.logo = subscribesDate.getString("logo");
						subAll.desc = subscribesDate.getString("desc");
						subAll.caption = subscribesDate.getString("caption");
						subAll.downType = subscribesDate.getString("downType");
						subAll.url= subscribesDate.getString("url");
						subDataAll.allList.add(subAll);
						
					}
					
				}
				
			} catch (JSONException e) {
				// The exception is only logged, so construction never fails, and isSub keeps its
				// default of true whatever was parsed.
				e.printStackTrace();
			}
			
			
		}
	}


	public boolean isSub() {
		return isSub;
	}

	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	
	public SubDataNew getSubDataNew() {
		return subDataNew;
	}

	public void setSubDataNew(SubDataNew subDataNew) {
		this.subDataNew = subDataNew;
	}

	public SubDataAll getSubDataAll() {
		return subDataAll;
	}


	public void setSubDataAll(SubDataAll subDataAll) {
		this.subDataAll = subDataAll;
	}




	
}
