/*
 * Lists the user's browsing history, read from FileUtil and shown in the reverse of its stored
 * order, with an empty-state view when there is none. The user can clear all of it through a
 * confirmation dialog. Tapping an entry opens the screen that matches its action code: a magshow
 * page for 10001, topic content for 16 and 17, and an article with video data for 101 or 103 when
 * the stype id is 4. Every other entry goes to TopicItemClickUtil. The adapter and the click
 * handler share mAllList, so reversing or clearing it affects both.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;
import java.util.Collections;

import viva.reader.R;
import viva.reader.adapter.HistoryAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.FileUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.XListView;

public class BrowsingHistoryActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private static final String TAG = BrowsingHistoryActivity.class.getSimpleName();
	private Button btnBack;
	private HistoryAdapter adapter;
	private RelativeLayout mDefaultView;
	private XListView mListView;
	/**
	 * The same list object the adapter shows, so clearing it in the dialog empties the adapter
	 * once notifyDataSetChanged runs.
	 */
	private ArrayList<TopicItem> mAllList;
	private Button btnClearAll;
	private Dialog dialogDelete;
	private TextView  historyTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initView();
		mAllList = FileUtil.instance().getHistory();
		// A missing or empty history swaps the list for the default view.
		if(mAllList != null && mAllList.size()>0){
			mDefaultView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			mDefaultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		// Reversed in place before the adapter is created, so the adapter and the click handler
		// index the same order.
		Collections.reverse(mAllList);
		initData();
		adapter = new HistoryAdapter(BrowsingHistoryActivity.this,mAllList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(myListener);
	}
	private void initView() {
		
		btnBack = (Button) findViewById(R.id.history_back);
		btnClearAll = (Button) findViewById(R.id.history_clear_all);
		historyTv= (TextView) findViewById(R.id.history_tv);
		
		if(VivaApplication.config.isNightMode()){
			historyTv.setTextColor(Color.parseColor("#aaaaaa"));
			historyTv.setBackgroundColor(Color.parseColor("#323232"));
		}else{
			historyTv.setBackgroundColor(Color.parseColor("#eaeaea"));
			historyTv.setTextColor(Color.parseColor("#aaaaaa"));
		}
		btnBack.setText("浏览历史");
		btnBack.setOnClickListener(this);
		btnClearAll.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.history_listview);
		mDefaultView = (RelativeLayout) findViewById(R.id.history_null_view);
		// Starts in the empty state; onCreate switches to the list once it knows there is data.
		mDefaultView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		// Pull-to-refresh and load-more are turned off because the whole history is loaded at
		// once.
		mListView.setPullLoadEnable(false);
		mListView.setEnableLoadMore(false);
		mListView.setPullRefreshEnable(false);
		// The selector and background follow night mode, as the header text colours above do.
		if(VivaApplication.config.isNightMode()){
			Drawable myBackgroud   =getResources().getDrawable(R.drawable.comic_chapter_listselector_night);
			mListView.setSelector(myBackgroud);
			mListView.setBackgroundColor(Color.parseColor("#383838"));
		}else{
			Drawable myBackgroud   =getResources().getDrawable(R.drawable.comic_chapter_listselector);
			mListView.setSelector(myBackgroud);
			mListView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}
	
	private void initData() {
		
	}
	
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context,BrowsingHistoryActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_back:
			finish();
			break;
		case R.id.history_clear_all:
			// The dialog opens only when there is something to clear; otherwise the button is made
			// unclickable.
			if(mAllList!=null && mAllList.size() > 0){
				btnClearAll.setClickable(true);
				showClearDialog();
			}else{
				btnClearAll.setClickable(false);
			}
			break;
		default:
			break;
		}
	}
	
	private void showClearDialog() {
		// A new dialog is built on every call, replacing any earlier one.
		if(dialogDelete!=null){
			dialogDelete = null;
		}
		// The Holo no-action-bar theme is used only on Honeycomb or later, where it exists; older
		// versions get the default dialog style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialogDelete = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		}else{
			dialogDelete = new Dialog(this);
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
		dialogDelete.setContentView(contentView);
		dialogDelete.setCanceledOnTouchOutside(true);
		dialogDelete.setCancelable(true);
		TextView magshow_resit_photo_tv = (TextView)contentView.findViewById(R.id.magshow_resit_photo_tv);
		TextView agree_button = (TextView)contentView.findViewById(R.id.agree_button);
		TextView no_button = (TextView)contentView.findViewById(R.id.no_button);
		
		// The layout is shared with another dialog, so its two extra rows are hidden and only the
		// question and the two buttons show.
		contentView.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
		contentView.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
		magshow_resit_photo_tv.setText("删除全部历史记录?");
	
	
		if (VivaApplication.config.isNightMode()) {
			contentView.setBackgroundResource(R.drawable.me_round_corner_night);
			magshow_resit_photo_tv.setTextColor(getResources().getColor(R.color.color_f3f3f3));
			agree_button.setBackgroundResource((R.drawable.me_person_info_night));
			no_button.setBackgroundResource((R.drawable.me_person_info_night));
		}
		
		agree_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
				// Stored history is deleted first, then the in-memory list is cleared and the
				// empty view replaces the list.
				FileUtil.instance().delAllHistory();
				mAllList.clear();
				adapter.notifyDataSetChanged();
				mListView.setVisibility(View.GONE);
				mDefaultView.setVisibility(View.VISIBLE);
			}
		});
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
			}
		});
		dialogDelete.show();
		
	}
	

	private AdapterView.OnItemClickListener myListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Positions are offset by one: a tap at position uses entry position-1 of mAllList.
			if (mAllList.get(position-1).getAction()==10001) {
				MagshowCheckActivity
						.invoke(BrowsingHistoryActivity.this, mAllList.get(position-1).getUrl(), mAllList
								.get(position-1).getTitle(), mAllList.get(position-1).getImg());
			}else if(mAllList.get(position-1).getAction() == 16 || mAllList.get(position-1).getAction() == 17){//图集
				Bundle b = new Bundle();
				String id_ = mAllList.get(position-1).getUrl();
				b.putInt("type", mAllList.get(position-1).getStypeid());
				b.putString("title",mAllList.get(position-1).getTitle());
				b.putString("topicId",id_);
				b.putString("topicArticleUrl",mAllList.get(position-1).getFileurl());
				b.putInt("fromPosition", mAllList.get(position-1).getTemplate());
				
				// A copy carrying the entry's main fields is saved to history again before the
				// topic screen opens.
				TopicItem topicItem = new TopicItem();
				topicItem.setUrl(id_);
				topicItem.setTitle(mAllList.get(position-1).getTitle());
				topicItem.setAction(mAllList.get(position-1).getAction());
				topicItem.setStypeid(mAllList.get(position-1).getStypeid());
				topicItem.setFileurl(mAllList.get(position-1).getFileurl());
				topicItem.setId(mAllList.get(position-1).getId());
				topicItem.setTemplate(mAllList.get(position-1).getTemplate());
				FileUtil.instance().saveHistory(topicItem);
				TopicContentActivity.invoke(BrowsingHistoryActivity.this, b, 0);
			}else if ((mAllList.get(position-1).getAction() == 101 || mAllList.get(position-1).getAction() == 103)
					&& mAllList.get(position-1).getStypeid()==4) {
				VivaVideo vVideo = new VivaVideo();
				vVideo.videoTitle = mAllList.get(position-1).getTitle();
				vVideo.videoSource =  mAllList.get(position-1).getChannels();
				vVideo.videoCoverUrl = mAllList.get(position-1).getImg();
				// The video duration is filled from the entry's block id field.
				vVideo.videoDuration = mAllList.get(position-1).getBlockid();
				ArticleActivity.invoke(BrowsingHistoryActivity.this,mAllList.get(position-1).getUrl(),mAllList.get(position-1).getAction(),false,
						"",mAllList.get(position-1).getExt(),vVideo,"",false,null,false, "");
			}else {
					// The index passed counts from the end: with 5 entries and position 1 it is 5
					// - 1 - 1 = 3.
					TopicItemClickUtil.onFocusClick(mAllList.get(position-1),
							BrowsingHistoryActivity.this, mAllList.size()-1-(position),false, "");
			}
		}
	};
	
}
