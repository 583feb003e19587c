/*
 * Shows the posts of all users and records on a CommunityActivity host when the square was last
 * shown.
 */
package viva.reader.fragment.community;

import java.util.List;

import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.home.CommunityActivity;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * V广场：所有人的说说
 */
public class CommunitySquareFragement extends CommunityPostsFragment {

	@Override
	protected CommunitySquareAdapter newAdapter(List<CommunitySquareAllModel> list) {
		return new CommunitySquareAdapter(getActivity(), this, list);
	}

	@Override
	protected Result<CommunityMessageList> load(long ot) {
		// Feed 1 of the messages service; ot is the older-page cursor, 0 for the newest page.
		return new HttpHelper().getCommunityMessages(1, ot, 0, userType, userUid);
	}

	@Override
	protected long show(CommunityMessageList page, boolean first) {
		// The time is recorded before the page is handed to the shared post display.
		if (getActivity() instanceof CommunityActivity) {
			((CommunityActivity) getActivity()).setSquareRefrenceTime(System.currentTimeMillis());
		}
		return super.show(page, first);
	}
}
