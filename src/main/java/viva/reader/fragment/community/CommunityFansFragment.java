/*
 * Lists the fans of the user named by the uid argument.
 */
package viva.reader.fragment.community;

/**
 * 粉丝：关注这个用户（参数 uid）的人
 */
public class CommunityFansFragment extends CommunityUsersFragment {

	@Override
	protected int getType() {
		return 6;
	}
}
