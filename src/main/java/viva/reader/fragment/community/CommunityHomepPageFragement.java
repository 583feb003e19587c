/*
 * Shows the posts of one user, named by the uid argument, through the shared post feed and
 * adapter.
 */
package viva.reader.fragment.community;

import java.util.List;

import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * 个人主页：这个用户（参数 uid）的说说
 */
public class CommunityHomepPageFragement extends CommunityPostsFragment {

	@Override
	protected CommunitySquareAdapter newAdapter(List<CommunitySquareAllModel> list) {
		return new CommunitySquareAdapter(getActivity(), this, list);
	}

	@Override
	protected Result<CommunityMessageList> load(long ot) {
		// Feed 4, filtered by the userType and userUid taken from the arguments.
		return new HttpHelper().getCommunityMessages(4, ot, 0, userType, userUid);
	}
}
