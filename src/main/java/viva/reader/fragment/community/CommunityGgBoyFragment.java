/*
 * Lists the users that the user named by uid follows.
 */
package viva.reader.fragment.community;

/**
 * 关注：这个用户（参数 uid）关注的人
 */
public class CommunityGgBoyFragment extends CommunityUsersFragment {

	@Override
	protected int getType() {
		return 5;
	}
}
