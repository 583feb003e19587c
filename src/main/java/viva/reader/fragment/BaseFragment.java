/*
 * Base class for the app's screen fragments. Each instance registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS against its activity in onCreate and unregisters it in onDestroy.
 * When the broadcast's reason is the home key, the receiver calls VivaPlayerInstance.onEnterHome.
 * On every onResume, pingBackEnterRecord picks a page ID from the concrete subclass and sends an
 * enter-page pingback with it.
 */
package viva.reader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.solnorix.player.utils.VivaPlayerInstance;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.discover.DiscoverOfficialFragment;
import viva.reader.fragment.discover.DiscoverTotalFragment;
import viva.reader.fragment.guidance.GuidanceFragment;
import viva.reader.fragment.me.AboutFragment;
import viva.reader.fragment.me.FeedBackFragment;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.fragment.me.MessageCenterFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.MyContributeFragment;
import viva.reader.fragment.me.RecommendSoftFragment;
import viva.reader.fragment.me.SettingFragment;
import viva.reader.fragment.me.WonderfulPartyFragment;
import viva.reader.fragment.search.SearchKeyExFragment;
import viva.reader.fragment.search.SearchResultExFragment;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.fragment.vote.VoteResultFragment;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;

public class BaseFragment extends Fragment{
	public TopicInfoListAdapter mAdapter;
	/*************pingback**********/
	public String pageID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter mHomeKeyEventFilter = new IntentFilter();
		mHomeKeyEventFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);	//广播拦截Home键,暂停视频
		// Registered on the activity, not the fragment, so onDestroy must unregister through
		// getActivity() as well.
		getActivity().registerReceiver(mHomeKeyEventReceiver, mHomeKeyEventFilter);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, not only the first, so returning to a screen sends another
		// pingback.
		pingBackEnterRecord();
		super.onResume();
	}
	
	
	/**首页home键监听广播*/
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Extra key and values the system puts in the close-dialogs broadcast to say why dialogs
		// were closed.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The filter registers only this action, so this check matches every broadcast the
			// receiver gets.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// TextUtils.equals tolerates a null reason, which simply matches neither branch.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					//表示按了home键,程序到了后台
					VivaPlayerInstance.onEnterHome();
				}
				else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					//表示长按home键,显示最近使用的程序列表
				}
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 注销广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering means a repeated onDestroy skips the unregister
		// call.
		if (mHomeKeyEventReceiver!=null) {
			getActivity().unregisterReceiver(mHomeKeyEventReceiver);
			mHomeKeyEventReceiver = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	/**
	 * 根据当前界面设置pageID，并发送进入界面的pingback
	 */
	public void pingBackEnterRecord() {
		// The first matching instanceof wins, so a subclass of a listed fragment takes its
		// parent's ID if the parent comes first. For example, a DiscoverOfficialFragment gets
		// "01103".
		if (this instanceof DiscoverOfficialFragment) {
			pageID = "01103";
		} else if (this instanceof DiscoverTotalFragment) {
			pageID = "01102";
		} else if (this instanceof MeFragmentNew) {
			
		} else if (this instanceof SettingFragment) {
			// While the application flag is true, the previous pageID is kept instead of "01110".
			if (!VivaApplication.isFromSettingFragment)
				pageID = "01110";
		} else if (this instanceof RecommendSoftFragment) {
			pageID = "01111";
		} else if (this instanceof FeedBackFragment) {
			pageID = "01113";
		} else if (this instanceof AboutFragment) {
			pageID = "01114";
		} else if (this instanceof WonderfulPartyFragment) {
			pageID = "01118";
		} else if (this instanceof MyContributeFragment) {
			pageID = "01120";
		} else if (this instanceof MyCollectionFragment) {
			pageID = "01119";
		} else if (this instanceof VoteFragment) {
			pageID = "01139";
		} else if (this instanceof VoteResultFragment) {
			pageID = "01140";
		} else if (this instanceof GuidanceFragment) {
			pageID = "01100";
		} else if (this instanceof SearchKeyExFragment) {
			pageID = "01104";
		} else if (this instanceof SearchResultExFragment) {
			pageID = "01105";
		} else if(this instanceof MessageCenterFragment){
			pageID = "01116";
		}else if(this instanceof MessageCenterFragment){
			pageID = "01115";
		}
		// Sends event "00030001" with the page ID and empty extra fields, and sends nothing while
		// pageID is null.
		if (pageID != null)
			PingBackUtil.JsonToString(new PingBackBean("00030001","", pageID,""), getActivity());// 切换界面
	}
}
