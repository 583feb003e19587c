package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.message.MessageCommunityFragment;
import viva.reader.fragment.message.MessageSystemFragment;
import viva.reader.fragment.message.MessageTopicsFragment;
import viva.reader.network.HttpHelper;

public class MessagesActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final int TOTAL = 2;
	private static final String TAG = MessagesActivity.class.getSimpleName();
	private Button btnBack;
	private RadioButton rbTopic, rbCommunity, rbSystem;
	private ViewPager messageViewPager;// 主题，社群，系统的viewpage
	private MessageAdapter messageAdapter;// 跟托管各个fragment的adapter
	private MessageTopicsFragment topicFragment;
	private MessageCommunityFragment communityFragment;
	private MessageSystemFragment systemFragment;
	private TextView tvCleanAll;
	private TextView tvTopicNum;
	private TextView tvCommunityNum;
	private TextView tvSystemNum;
	private int mFrom;
	private LinearLayout topBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		mFrom = getIntent().getIntExtra("FROM", 0);
		btnBack = (Button) findViewById(R.id.message_back);
		btnBack.setText("消息");
		
		tvCleanAll = (TextView) findViewById(R.id.message_clean_all);
		tvCleanAll.setOnClickListener(this);
		tvCleanAll.setClickable(false);
		tvCleanAll.setTextColor(Color.parseColor("#66f03737"));
		messageViewPager = (ViewPager) findViewById(R.id.message_vp);
		rbTopic = (RadioButton) findViewById(R.id.message_topic_rb);
		rbCommunity = (RadioButton) findViewById(R.id.message_community_rb);
		rbSystem = (RadioButton) findViewById(R.id.message_system_rb);

		tvTopicNum = (TextView) findViewById(R.id.message_topic_num);
		tvCommunityNum = (TextView) findViewById(R.id.message_community_num);
		tvSystemNum = (TextView) findViewById(R.id.message_sys_num);
		topBar = (LinearLayout) findViewById(R.id.message_tag_bar_ll);
		btnBack.setOnClickListener(this);
		rbTopic.setOnClickListener(this);
		rbCommunity.setOnClickListener(this);
		rbSystem.setOnClickListener(this);
		messageViewPager.setOnPageChangeListener(this);
		messageAdapter = new MessageAdapter(getSupportFragmentManager(), TOTAL);// 这里传二是标示有两个页面
		messageViewPager.setAdapter(messageAdapter);
		messageViewPager.setOffscreenPageLimit(2);
		messageViewPager.setCurrentItem(mFrom);
		if(mFrom == 0){
			rbCommunity.setChecked(true);
		}
		if (VivaApplication.config.isNightMode()) {
			topBar.setBackgroundColor(Color.parseColor("#262626"));
		}
	}

	public static void invoke(Context context,Bundle bundle, int from) {
		Intent intent = new Intent();
		intent.setClass(context, MessagesActivity.class);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		intent.putExtra("FROM", from);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_back:
			this.finish();
			break;
		case R.id.message_clean_all:
			cleanAllStates();
			break;
		case R.id.message_community_rb:
			rbTopic.setChecked(false);
			rbSystem.setChecked(false);
			messageViewPager.setCurrentItem(0);
			break;
		case R.id.message_system_rb:
			rbTopic.setChecked(false);
			rbCommunity.setChecked(false);
			messageViewPager.setCurrentItem(1);
			break;
		case R.id.message_topic_rb:
			rbCommunity.setChecked(false);
			rbSystem.setChecked(false);
			messageViewPager.setCurrentItem(0);
			break;
		}
	}

	public class MessageAdapter extends FragmentStatePagerAdapter {
		private int mTotal;

		public MessageAdapter(FragmentManager fm, int total) {
			super(fm);
			mTotal = total;
			topicFragment = new MessageTopicsFragment();
			communityFragment = new MessageCommunityFragment();
			systemFragment = new MessageSystemFragment();
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = communityFragment;
				break;
			case 1:
				fragment = systemFragment;
				break;
			case 2:
				fragment = topicFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mTotal;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageSelected(int position) {
		rbCommunity.setChecked(false);
		rbSystem.setChecked(false);
		rbTopic.setChecked(false);

		switch (position) {
		case 0:
			// 社群
			rbCommunity.setChecked(true);
			break;
		case 1:
			// 系统
			rbSystem.setChecked(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}
	public void cleanAllStates(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				new HttpHelper().markRead(2, 0, "");				
			}
		}).start();
		if(topicFragment.adapter != null){
			topicFragment.adapter.isReadAll = true;
			topicFragment.adapter.notifyDataSetChanged();
		}
		if(communityFragment.adapter != null){
			communityFragment.adapter.isReadAll = true;
			communityFragment.adapter.notifyDataSetChanged();
		}
		if(systemFragment.adapter != null){
			systemFragment.adapter.isReadAll = true;
			systemFragment.adapter.notifyDataSetChanged();
		}
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setCommunityMsgCount(0);
		VivaApplication.config.setTopicMsgCount(0);
		setMsgNum();
		Intent intent = new Intent("viva.reader.three_view_header_broadcast_final");
		intent.putExtra("clean_keep", true);
		VivaApplication.getAppContext().sendBroadcast(intent);
	}
	public void setMsgNum(){
		int topicMsgCount = VivaApplication.config.getTopicMsgCount();
		int communityMsgCount = VivaApplication.config.getCommunityMsgCount();
		int sysMsgCount = VivaApplication.config.getSysMsgCount();
		if (topicMsgCount > 0) {
			tvTopicNum.setVisibility(View.VISIBLE);
			if (topicMsgCount > 99) {
				tvTopicNum.setText("99+");
				tvTopicNum.setBackgroundResource(R.drawable.updatacount);
			} else {
				tvTopicNum.setText("" + topicMsgCount);
			}
		} else {
			tvTopicNum.setVisibility(View.GONE);
		}
		if (communityMsgCount > 0) {
			tvCommunityNum.setVisibility(View.VISIBLE);
			if (communityMsgCount > 99) {
				tvCommunityNum.setText("99+");
				tvCommunityNum.setBackgroundResource(R.drawable.updatacount);
			} else {
				tvCommunityNum.setText("" + communityMsgCount);
			}
		} else {
			tvCommunityNum.setVisibility(View.GONE);
		}
		if (sysMsgCount > 0) {
			tvSystemNum.setVisibility(View.VISIBLE);
			if (sysMsgCount > 99) {
				tvSystemNum.setText("99+");
				tvSystemNum.setBackgroundResource(R.drawable.updatacount);
			} else {
				tvSystemNum.setText("" + sysMsgCount);
			}
		} else {
			tvSystemNum.setVisibility(View.GONE);
		}
		if(topicMsgCount > 0 || communityMsgCount > 0 || sysMsgCount > 0){
			tvCleanAll.setClickable(true);
			tvCleanAll.setTextColor(Color.parseColor("#f03737"));
		}else{
			tvCleanAll.setClickable(false);
			tvCleanAll.setTextColor(Color.parseColor("#66f03737"));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
