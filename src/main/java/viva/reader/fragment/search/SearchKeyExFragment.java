/*
 * Keeps recent search keywords in shared preferences as one newline-joined string and lists them
 * newest first. addKey is the write path and readKeys the read path; a tap hands the chosen word
 * to the host SearchActivity. The list is read once in onCreateView, so keys added later appear
 * when the view is made again.
 */
package viva.reader.fragment.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import viva.reader.R;
import viva.reader.activity.SearchActivity;
import viva.reader.fragment.BaseFragment;

/**
 * The keyword page of SearchActivity: the keywords searched last, newest first; a tap searches
 * one again.
 */
public class SearchKeyExFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String PREFS = "search_keys";
	private static final String KEYS = "keys";
	private static final int MAX_KEYS = 10;
	private ArrayList<String> mKeys;

	private static ArrayList<String> readKeys(Context context) {
		// A missing entry gives the empty default, which yields an empty list.
		String keys = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEYS, "");
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(keys)) {
			list.addAll(Arrays.asList(keys.split("\n")));
		}
		return list;
	}

	/** Puts key first among the recent keywords, keeping the newest MAX_KEYS. */
	public static void addKey(Context context, String key) {
		ArrayList<String> list = readKeys(context);
		// Removing an earlier copy first moves a repeated keyword to the front instead of storing
		// it twice.
		list.remove(key);
		// Newline is the stored separator, so one inside a keyword would split it into two
		// entries; it becomes a space.
		list.add(0, key.replace('\n', ' '));
		// Drops the oldest entries past MAX_KEYS; an eleventh keyword pushes the last one out.
		while (list.size() > MAX_KEYS) {
			list.remove(list.size() - 1);
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEYS, TextUtils.join("\n", list));
		// commit writes synchronously, so the new list is stored before this method returns.
		editor.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_key, container, false);
		ListView list = (ListView) view.findViewById(R.id.search_key_list);
		mKeys = readKeys(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mKeys));
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchActivity) getActivity()).search(mKeys.get(position));
	}
}
