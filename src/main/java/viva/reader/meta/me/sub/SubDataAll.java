package viva.reader.meta.me.sub;

import java.util.ArrayList;

/**
 * 
 * Description：订阅
 */
public class SubDataAll extends SubData{
	
	ArrayList<SubAll> allList;

	/**
	 * Never returns null; when unset, a new empty list is returned and not stored, so items added
	 * to it are lost.
	 */
	public ArrayList<SubAll> getAllList() {
		if (allList != null) {
			return allList;
		}else {
			return new ArrayList<SubAll>();
		}
	}

	public void setAllList(ArrayList<SubAll> allList) {
		this.allList = allList;
	}
	

}
