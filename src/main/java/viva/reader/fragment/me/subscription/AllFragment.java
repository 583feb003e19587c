package viva.reader.fragment.me.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.R;
import viva.reader.adapter.sub.MeSubAllAdapter;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.SubDataAll;
import viva.reader.widget.CustomGridView;

/**
 * Grid of every subscribed magazine title. A title unsubscribed on its issue list
 * (BrandListActivity answers RESULT_OK with its "brandId") leaves the grid.
 */
public class AllFragment extends BaseFragment {
	private SubDataAll subDataAll;
	private MeSubAllAdapter meSubAllA;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CustomGridView grid = (CustomGridView) inflater.inflate(R.layout.fragment_me_sub_new, container, false);
		// The arguments must hold an "all" parcelable, set by SubscriptionActivity.
		subDataAll = getArguments().getParcelable("all");
		if (subDataAll == null) {
			subDataAll = new SubDataAll();
		}
		meSubAllA = new MeSubAllAdapter(getActivity(), subDataAll);
		grid.setAdapter(meSubAllA);
		return grid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || meSubAllA == null) {
			return;
		}
		int brandId = data.getIntExtra("brandId", -1);
		if (brandId > -1) {
			for (SubAll subAll : subDataAll.getAllList()) {
				if (subAll.getId() == brandId) {
					meSubAllA.removeItem(subAll);
				}
			}
			meSubAllA.notifyDataSetChanged();
		}
	}
}
