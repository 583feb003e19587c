package viva.reader.meta.me.sub;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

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
	

	/**
	 * The restored object keeps its type, so a tab fragment restored from its arguments gets a
	 * SubDataNew; the list is not parcelled and comes back empty.
	 */
	public static final Parcelable.Creator<SubDataNew> CREATOR = new Parcelable.Creator<SubDataNew>() {
		@Override
		public SubDataNew createFromParcel(Parcel source) {
			SubDataNew data = new SubDataNew();
			data.readFromParcel(source);
			return data;
		}

		@Override
		public SubDataNew[] newArray(int size) {
			return new SubDataNew[size];
		}
	};
}
