package viva.reader.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.fragment.topic.TopicFragment;
import viva.reader.meta.topicfeed.TopicContentModel;

/**
 * 话题：推荐、关注、发布三个 TopicFragment。A page loads when it is first shown; the follow state
 * changed on one row is kept here by topic url, so every row of that topic shows it.
 */
public class TopicActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final int[] TABS = { R.id.topic_tab_tuijian, R.id.topic_tab_guanzhu, R.id.topic_tab_fabu };
	private ViewPager mViewPager;
	private TopicFragment[] mFragments = new TopicFragment[TABS.length];
	private boolean[] mLoaded = new boolean[TABS.length];
	private HashMap<String, TopicContentModel> mTopicFollowHashMap = new HashMap<String, TopicContentModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		findViewById(R.id.topic_back).setOnClickListener(this);
		findViewById(R.id.topic_create).setOnClickListener(this);
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(this);
			// After a recreate, the pager's fragments are restored under the adapter's tags.
			mFragments[i] = (TopicFragment) getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.topic_viewpager + ":" + i);
			if (mFragments[i] != null) {
				continue;
			}
			mFragments[i] = new TopicFragment();
			Bundle args = new Bundle();
			args.putInt("type", i);
			mFragments[i].setArguments(args);
		}
		// The first page loads as soon as its list exists; the others when they are selected.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
						if (f == mFragments[mViewPager.getCurrentItem()]) {
							loadPage(mViewPager.getCurrentItem());
						}
					}
				}, false);
		mViewPager = (ViewPager) findViewById(R.id.topic_viewpager);
		mViewPager.setOffscreenPageLimit(TABS.length);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		mViewPager.addOnPageChangeListener(this);
		selectTab(0);
	}

	private void loadPage(int position) {
		// A page shows its cached rows at once and loads the newest ones the first time it is shown.
		if (!mLoaded[position] && mFragments[position].getView() != null) {
			mLoaded[position] = true;
			mFragments[position].init();
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == position);
		}
	}

	public void setTopicFollowHashMap(String url, TopicContentModel model) {
		mTopicFollowHashMap.put(url, model);
	}

	public HashMap<String, TopicContentModel> getTopicFollowHasMap() {
		return mTopicFollowHashMap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_back:
			finish();
			break;
		case R.id.topic_create:
			CreateTopicActivity.startForResult(this);
			break;
		default:
			for (int i = 0; i < TABS.length; i++) {
				if (TABS[i] == v.getId()) {
					mViewPager.setCurrentItem(i);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// A new topic shows on the 发布 page.
			mViewPager.setCurrentItem(2);
			mFragments[2].init();
		} else if (requestCode == 201 && data != null) {
			// A topic page opened from a row reports which page (type 1 to 3) the row was on.
			int page = data.getIntExtra("fromPosition", -1) - 1;
			if (page >= 0 && page < mFragments.length) {
				mFragments[page].onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		loadPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
