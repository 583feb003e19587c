/*
 * Shows a city picker over the activity content and, when another city is picked, swaps the old
 * city subscription for it wherever it is kept. showCityFragment must run first: it hides the tab
 * bar, stores the current city and the tab list, then adds the fragment, and onDetach shows the
 * tab bar again. A pick updates the tab list, the user's subscriptions, the database and saved
 * preferences, logs a pingback, refreshes the host page, broadcasts the change and closes. One
 * instance is reused through a static field until resetCityInstance clears it.
 */
package viva.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.lifetime.R;
import viva.reader.activity.TabHome;
import viva.reader.adapter.CityListAdapter;
import viva.reader.app.InterestConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.SharedPreferencesUtil;

/***
 * 选择订阅城市界面 Fragment
 */
public class CitySelectionFragment extends BaseFragment implements OnClickListener {
	private final static int PINGPACK_IDETED = 1;
	private TextView tvCityName;
	private ListView lvCityList;
	private CityListAdapter cityListAdapter;
	private View viewEmpty;

	private List<Subscription> mCityList;
	/**
	 * Index of the current city in mCityList; it keeps its old value (0 for a new instance) when
	 * no id matches.
	 */
	private int mSelectedCityPos;
	/**
	 * Set only by showCityFragment, so it is null when the system recreates the fragment on its
	 * own.
	 */
	private Subscription mCityScription;
	private ArrayList<Subscription> mTagList;

	private ViewGroup mLayout;

	/**
	 * Shared instance; because it is reused, fields such as mSelectedCityPos carry over between
	 * shows.
	 */
	private static CitySelectionFragment cityFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mLayout = (ViewGroup) inflater.inflate(R.layout.fragment_city_dialog,
				container, false);

		tvCityName = (TextView) mLayout.findViewById(R.id.dlg_city_name);

		// 系统重建且未经 showCityFragment 传入城市时，直接关闭
		if (mCityScription == null) {
			exitCityFragment();
			// popBackStack runs asynchronously, so a view must still be returned for this pass.
			return mLayout;
		}

		// 根据传递过来的城市id，找到默认加载的城市
		mCityList = CommonUtils.getCommonInstance().getCityListData();
		// There is no break, so with repeated ids the last match wins; for cities [A id 3, B id 7,
		// C id 9] and a current id of 7 the position becomes 1.
		for (int i = 0; i < mCityList.size(); i++) {
			Subscription info = mCityList.get(i);
			if (info.getId() == mCityScription.getId()) {
				mSelectedCityPos = i;
			}
		}

		// An empty city list makes this get throw IndexOutOfBoundsException.
		Subscription cityInfo = mCityList.get(mSelectedCityPos);
		tvCityName.setText(cityInfo.getName());

		if (VivaApplication.config.isNightMode()) {
			((TextView) mLayout.findViewById(R.id.dlg_city_pre_prompt))
					.setTextColor(Color.parseColor("#808080"));
			tvCityName.setTextColor(Color.parseColor("#F03737"));
			mLayout.findViewById(R.id.dlg_city_content_part).setBackgroundColor(
					Color.parseColor("#373737"));
			mLayout.findViewById(R.id.dlg_city_delimator).setBackgroundColor(
					Color.parseColor("#181818"));
		}

		lvCityList = (ListView) mLayout.findViewById(R.id.dlg_city_list);
		viewEmpty = mLayout.findViewById(R.id.city_empty_top_view);
		viewEmpty.setOnClickListener(this);
		cityListAdapter = new CityListAdapter(getActivity(), mCityList,
				mSelectedCityPos);
		lvCityList.setAdapter(cityListAdapter);

		// 给城市列表增加点选事件
		lvCityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int mPos = 0;
				if (position != mSelectedCityPos) {
					InterestConfig.isEdited = true;
					CommonUtils.getCommonInstance().setVivaCity(mCityScription,position,mTagList);
					Subscription info = mCityList.get(position);
					// 选择城市自定义pb数据
					PingBackBean pbb = new PingBackBean("011070014", "", "01107", "01107");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e79", String.valueOf(info.getId()));
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb, getActivity());
					// Replaces the first tab whose id matches the old city. For tags [Hot, Beijing
					// id 7, Health] and the new city Shanghai, the list becomes [Hot, Shanghai,
					// Health] and mPos is 1. If no tab matches, the list is unchanged and mPos
					// stays 0.
					for (int i = 0; i < mTagList.size(); i++) {
						Subscription scription = mTagList.get(i);
						if (scription.getId() == mCityScription.getId()) {
							mTagList.set(i, info);
							mPos = i;
							break;
						}
					}

					// The same swap is made in place on the subscription list returned for the
					// current user.
					ArrayList<Subscription> serverInfo = VivaApplication
							.getUser(getActivity()).getmSubScription();
					for (int jj = 0; jj < serverInfo.size(); jj++) {
						Subscription servSub = serverInfo.get(jj);
						if (servSub.getId() == mCityScription.getId()) {
							serverInfo.set(jj, info);
							break;
						}
					}

					// isEdited was set true above, so this runs on every change: the old row is
					// deleted and the new one added for this uid, then the updated tab list is
					// saved under that uid.
					if (InterestConfig.isEdited) {
						int uid = VivaApplication.getUser(getActivity()).getUid();
						DAOFactory.getSubscriptionDAO().deleteSubscription(mCityScription, uid);
						DAOFactory.getSubscriptionDAO().addSubscription(info, uid);
						SharedPreferencesUtil.saveInterestListKey(getActivity(), uid, mTagList);
					}
				
					// 切换城市时，需要先刷新主页列表
					((InterestPageFragmentActivity) getActivity()).resetFragmentContent();
					((InterestPageFragmentActivity) getActivity()).setIsRepead(true);
					// 刷新当前列表,选中城市tag
					Subscription scription = mTagList.get(mPos);
					((InterestPageFragmentActivity) getActivity()).onPageSelected(mPos);
					((InterestPageFragmentActivity) getActivity()).onGridItemMagazineClick(scription, mPos);

					// 切换城市时，改变chanleData里面城市en_name
					SharedPreferencesUtil.updateChallelStringData(VivaApplication.getAppContext(),
									mCityList.get(mSelectedCityPos), mCityList.get(position));

					// Broadcasts flag 2 with the old and new subscriptions so receivers can sync
					// the change.
					Intent synIntent = new Intent("city_add_in_syn");
					synIntent.putExtra("city_flag", 2);
					synIntent.putExtra("city_org_scription", mCityScription);
					synIntent.putExtra("city_sub_scription", info);
					getActivity().sendBroadcast(synIntent);
					exitCityFragment();
				} else {
					// 再次点击当前显示的城市，直接返回
					exitCityFragment();
				}
			}
		});

		return mLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		TabHome.show();
		super.onDetach();
	}

	public static CitySelectionFragment getCityInstance() {
		if (cityFragment == null) {
			cityFragment = new CitySelectionFragment();
		}

		return cityFragment;
	}

	public static void resetCityInstance() {
		cityFragment = null;
	}

	public void showCityFragment(FragmentManager fm, Subscription sub,
			ArrayList<Subscription> tagList) {
		// The fields are set before the transaction so onCreateView finds them;
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state.
		TabHome.hide();
		mCityScription = sub;
		mTagList = tagList;
		fm.beginTransaction().add(android.R.id.content, this)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.city_empty_top_view) {
			// 点击空白区域，不切换城市直接退出
			exitCityFragment();
		}
	}

	// 退出城市选择对话框
	private void exitCityFragment() {
		// Undoes the add transaction from showCityFragment, which was put on the back stack.
		getFragmentManager().popBackStack();
	}

}
