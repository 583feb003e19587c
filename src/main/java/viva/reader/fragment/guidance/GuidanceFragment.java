/*
 * Decides, each time its view is built, whether to show the swipeable guide pages: a version code
 * stored under "isShowguild" in the "guild" preferences that is lower than the installed one adds
 * a GuidanceGiftFragment as a child, otherwise onGuildDetach runs at once. onGuildDetach is also
 * the callback the child fragment invokes, so both paths end the same way: the current version
 * code is saved and the hosting GuidanceExActivity is asked to show home. The host reference is
 * set in onAttach and cleared in onDetach.
 */
package viva.reader.fragment.guidance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.GuidanceExActivity;
import viva.reader.adapter.GuidanceAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.guidance.SubscriptionSet;

public class GuidanceFragment extends BaseFragment implements GuidanceGiftFragment.OnDetachListener {

	private GuidanceExActivity pActivity;
	private ArrayList<SubscriptionSet> recommends;
	public GuidanceAdapter guidanceAdapter;
	public static GuidanceFragment newInstance(ArrayList<SubscriptionSet> recommends) {
		GuidanceFragment fragment = new GuidanceFragment();
		fragment.recommends = recommends;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any activity other
		// than GuidanceExActivity.
		pActivity = (GuidanceExActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pv = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_guidance, null);
		SharedPreferences sp = getActivity().getSharedPreferences("guild", Activity.MODE_PRIVATE);
		// Show the guide pages only once per app version
		if (VivaApplication.getVersionCode(getActivity().getApplicationContext()) > sp.getInt("isShowguild", 0)) {
			// Skips adding when the child manager already holds a fragment in that container, so a
			// rebuilt view does not stack a second guide.
			if (getChildFragmentManager().findFragmentById(R.id.fragment_guidence_guild) == null) {
				GuidanceGiftFragment giftFragment = GuidanceGiftFragment.getInstance(this);
				getChildFragmentManager().beginTransaction()
						.add(R.id.fragment_guidence_guild, giftFragment).commit();
			}
		} else {
			onGuildDetach();
		}
		return pv;
	}

	public void onGuildDetach() {
		SharedPreferences sp = VivaApplication.getAppContext().getSharedPreferences("guild", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int verCode = VivaApplication.getVersionCode(VivaApplication.getAppContext());
		editor.putInt("isShowguild", verCode);
		// commit() writes synchronously, so the new version code is stored before home is shown
		// and a fast relaunch skips the guide.
		editor.commit();
		pActivity.showHome(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		pActivity = null;
	}

}
