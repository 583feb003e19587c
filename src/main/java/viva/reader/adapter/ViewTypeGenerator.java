package viva.reader.adapter;

import android.util.SparseIntArray;

/**
 * Turns template numbers into the small view types a ListView needs: the first template asked
 * for gets 0, the next new one 1, and so on. A template keeps its type for the generator's life.
 */
public class ViewTypeGenerator {
	private SparseIntArray mTypes = new SparseIntArray();

	public int reGenViewType(int template) {
		int index = mTypes.indexOfKey(template);
		if (index >= 0) {
			return mTypes.valueAt(index);
		}
		int type = mTypes.size();
		mTypes.put(template, type);
		return type;
	}
}
