package viva.reader.meta.me.sub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Description：订阅 — one group of the subscription page (its id, name, order and item count).
 * Handed to the tab fragments in their arguments within the running process.
 */
public class SubData implements Parcelable {
	int id;
	int childrenCount;
	String name;
	int seq;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(childrenCount);
		dest.writeString(name);
		dest.writeInt(seq);
	}

	/** Reads back what writeToParcel wrote; subclasses use it in their own CREATOR. */
	void readFromParcel(Parcel source) {
		id = source.readInt();
		childrenCount = source.readInt();
		name = source.readString();
		seq = source.readInt();
	}

	public static final Parcelable.Creator<SubData> CREATOR = new Parcelable.Creator<SubData>() {
		@Override
		public SubData createFromParcel(Parcel source) {
			SubData data = new SubData();
			data.readFromParcel(source);
			return data;
		}

		@Override
		public SubData[] newArray(int size) {
			return new SubData[size];
		}
	};
}
