/*
 * Lists the names of the current user's subscription categories in a plain list. A tap opens
 * DiscoverDetailActivity with that category's id.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.SubscriptionSet;

/**
 * The "more" page of discover: every subscription category of the user; a tap opens its
 * brands in DiscoverDetailActivity.
 */
public class DiscoverTotalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private List<SubscriptionSet> sets = new ArrayList<SubscriptionSet>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<String> names = new ArrayList<String>();
		// Cleared so that a recreated view does not add the categories again.
		sets.clear();
		// The raw list is cast item by item; a null list shows an empty page.
		List all = VivaApplication.getUser(getActivity()).getSubscriptionSet();
		if (all != null) {
			for (Object set : all) {
				sets.add((SubscriptionSet) set);
				names.add(((SubscriptionSet) set).getName());
			}
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// sets and names are filled in the same order, so a row position indexes the matching
		// category.
		DiscoverDetailActivity.invoke(getActivity(), String.valueOf(sets.get(position).getId()));
	}
}
