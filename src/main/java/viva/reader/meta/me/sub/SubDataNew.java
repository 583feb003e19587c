package viva.reader.meta.me.sub;

import java.util.ArrayList;

/**
 * 
 * Description：订阅
 */
public class SubDataNew extends SubData{
	
	ArrayList<SubNew> newList;

	/**
	 * Never returns null; when unset, a new empty list is returned and not stored, so items added
	 * to it are lost.
	 */
	public ArrayList<SubNew> getNewList() {
		if (newList != null) {
			return newList;
		}else {
			return new ArrayList<SubNew>();
		}
	}

	public void setNewList(ArrayList<SubNew> newList) {
		this.newList = newList;
	}
	

}
