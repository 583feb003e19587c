/*
 * Shows the masters ranking, then marks the viewer's place in it for the adapter and records the
 * refresh time on a CommunityActivity host.
 */
package viva.reader.fragment.community;

import viva.reader.home.CommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.community.Community_master_Bean;

/**
 * V达人：用户排行榜。The viewer's own rank is their place in the list, 0 when not in it.
 */
public class CommunityMasterFragement extends CommunityUsersFragment {

	@Override
	protected int getType() {
		return 3;
	}

	@Override
	protected long show(Community_master_Bean page, boolean first) {
		long ot = super.show(page, first);
		// The whole list is scanned on every page. Example: the viewer at index 4 gets rank 5.
		int rank = 0;
		int myId = Login.getLoginId(getActivity());
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getUid() == myId) {
				rank = i + 1;
				break;
			}
		}
		mAdapter.setRank(rank);
		// Needed because setRank runs after super.show has already notified.
		mAdapter.notifyDataSetChanged();
		if (getActivity() instanceof CommunityActivity) {
			((CommunityActivity) getActivity()).setMasterRefrenceTime(System.currentTimeMillis());
		}
		return ot;
	}
}
