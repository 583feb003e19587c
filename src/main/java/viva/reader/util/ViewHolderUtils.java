/*
 * The first lookup of an id calls findViewById and keeps the child in a SparseArray stored as the
 * row's tag, so later lookups skip the search.
 */
package viva.reader.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 ViewHolder：子控件找到后缓存在列表项的 tag 中，复用时不再 findViewById
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static View getViewHolderView(View convertView, int id) {
		SparseArray<View> holder;
		// A tag of any other type is replaced.
		if (convertView.getTag() instanceof SparseArray) {
			holder = (SparseArray<View>) convertView.getTag();
		} else {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}
}
