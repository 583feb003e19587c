package viva.reader.meta.me.sub;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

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
	

	/**
	 * The restored object keeps its type, so a tab fragment restored from its arguments gets a
	 * SubDataAll; the list is not parcelled and comes back empty.
	 */
	public static final Parcelable.Creator<SubDataAll> CREATOR = new Parcelable.Creator<SubDataAll>() {
		@Override
		public SubDataAll createFromParcel(Parcel source) {
			SubDataAll data = new SubDataAll();
			data.readFromParcel(source);
			return data;
		}

		@Override
		public SubDataAll[] newArray(int size) {
			return new SubDataAll[size];
		}
	};
}
