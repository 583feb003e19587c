package viva.reader.fragment.community;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.adapter.CommunityMasterAdapter;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

/**
 * A list of community users with a follow button on each row: the masters ranking (type 3), the
 * users someone follows (5) or their fans (6). A follow changed on one of the follow and fans
 * lists is applied to the other, and one changed on a user's page to the row that opened it.
 */
public abstract class CommunityUsersFragment extends CommunityListFragment<Community_master_Bean> {

	private static final String FOLLOWUPDATA = "change.follow.data";
	protected ArrayList<Community_friendsList> mList = new ArrayList<Community_friendsList>();
	protected CommunityMasterAdapter mAdapter;

	/** 3 masters, 5 follows, 6 fans */
	protected abstract int getType();

	private BroadcastReceiver mFollowReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isFans: sent from the follow list for the fans list, and the other way round.
			if (intent.getBooleanExtra("isFans", false) == (getType() == 6)) {
				Community_friendsList item = (Community_friendsList) intent.getSerializableExtra("friends");
				setFriends(item.getUid(), item.getFriends());
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.community_user_list;
	}

	@Override
	protected void setAdapter(View view) {
		mAdapter = new CommunityMasterAdapter(mList, getActivity(),
				getType() == 3 ? Community_master_Bean.DAREN : Community_master_Bean.FANS, 0, this, getType() != 3);
		listView.setAdapter(mAdapter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFollowReceiver,
				new IntentFilter(FOLLOWUPDATA));
	}

	@Override
	protected Result<Community_master_Bean> load(long ot) {
		return new HttpHelper().getCommunityUsers(getType(), ot, 0, userType, userUid);
	}

	@Override
	protected long show(Community_master_Bean page, boolean first) {
		if (first) {
			mList.clear();
		}
		mList.addAll(page.getFriendsList());
		mAdapter.notifyDataSetChanged();
		return page.getFriendsList().isEmpty() ? 0 : page.getOldTimeStamp();
	}

	private void setFriends(int uid, int friends) {
		for (Community_friendsList item : mList) {
			if (item.getUid() == uid) {
				item.setFriends(friends);
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A user's page opened from a row (request 100) reports whether it is now followed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra("isFriend", -1) >= 0) {
			setFriends(data.getIntExtra("uid", -1), data.getIntExtra("isFriend", -1));
		}
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFollowReceiver);
		super.onDestroyView();
	}
}
