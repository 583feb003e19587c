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
}
