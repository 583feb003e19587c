/*
 * Shows the full list for one group of search results (topics, channels or gallery items), picked
 * by a group type that arrives in the launching intent, and paints every occurrence of the search
 * keyword red. Rows are not copied into the activity: the adapter indexes the shared lists on
 * VivaApplication.config by position, so the group type fixed in onCreate decides which list is
 * counted and which row layout is built. Channel rows carry a subscribe button whose listener
 * calls the user's subscribe or unsubscribe, adjusts the count and button, queues a server submit,
 * sends a pingback and then redraws the list. Row clicks go to other screens through the two
 * getOnClickListener overloads.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;

/**
 * 搜索结果更多界面
 */
public class MoreSearchResultActivity extends BaseFragmentActivity implements View.OnClickListener ,AbsListView.OnScrollListener{
	
	/**
	 * Caches the child views of a template102 row, so a recycled row is rebound without repeated
	 * findViewById calls; getView stores it as the row's tag and getTemlpate102View reads it back.
	 */
	class ViewHolderTempte102{
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView time;
		ImageView liveState;
		TextView hotString;
		ImageView isNewMessage;
		ImageView leftProperty;
		LinearLayout leftContainer;
		TextView pictureCount;
		TextView leftTopTextView;
		ImageView videoProperty;
		ImageView lin;
		RelativeLayout subcom;
		RelativeLayout titlecom;
	}
	/**
	 * Caches the views of one channel row built from fragment_search_result_template_01; it is
	 * stored as the tag of the inflated root and reused only when that root's id matches the
	 * template id.
	 */
	class ItemView01{
		TextView title;
		TextView count;
		TextView isAdd;
		ImageView line;
		TextView type;
	}
	/**
	 * Caches the views of a template148 row, including up to three recommender avatars and their
	 * count and caption, for getTemplate148View.
	 */
	class ItemViewLiveSearch {
		ImageView image;
		TopicTitleTextView title;
		TextView hot;
		TextView makeTop;
		TextView time;
		ImageView liveState;
		TextView hotString;
		RelativeLayout relaUser;
		CircularImage img1,img2,img3;
		TextView tvNum,tv;
	}
	/**
	 * ARTICLE to GALLERY serve two roles: group types read from the intent, and result types
	 * switched on by the channel click listener.
	 */
	private static final int ARTICLE = 1;
	private static final int TOPIC = 2;
	
	private static final int CHANNEL = 3;
	private static final int GALLERY = 4;
	/**
	 * View types for gallery rows; getItemViewType returns LIVE_154 or LIVE_153 so the ListView
	 * recycles each layout only into rows of the same kind.
	 */
	private static final int LIVE_154 = 5;
	private static final int LIVE_153 = 6;
	
	private SearchAdapter mSearchAdapter;
	private ImageDownloader downloader;
	/**
	 * Screen density, read once in initData and used to turn dp sizes into pixels; for example
	 * 190dp at density 2 is 380 pixels.
	 */
	private float density;
	/**
	 * Group chosen by the caller; -1 when the extra is missing, which makes getCount return 0 and
	 * leaves the list empty.
	 */
	private int mGroupType;
	private TextView mBtnBack;
	/**
	 * Header text set in getPassData for the topic, channel and gallery groups; other groups keep
	 * the empty default.
	 */
	String title = "";
	private ListView mResultList;
	/**
	 * Search keyword from the intent; setKeyRed marks each occurrence of it in row titles.
	 */
	String keyWord = "";
	/**
	 * Starts this screen with the group type and keyword stored under the extra keys that
	 * getPassData reads back.
	 */
	public static void invoke(Context context,int groupType,String keyWord){
		Intent intent = new Intent(context, MoreSearchResultActivity.class);
		intent.putExtra("groupType", groupType);
		intent.putExtra("keyWord", keyWord);
		context.startActivity(intent);
	}
	
	/**
	 * The order of the three calls matters: initView builds the adapter, which needs the
	 * downloader and density from initData, and it sets the header from the title and group type
	 * filled in by getPassData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_searchresult);
		initData();
		getPassData();
		initView();
	}
	
	/**
	 * Takes the shared image downloader and caches the density used for every size computed in the
	 * row builders.
	 */
	private void initData(){
		downloader = ImageDownloader.instance();
		density = getResources().getDisplayMetrics().density;
	}
	/**
	 * Redraws the rows when the screen returns, so read flags and subscription states changed on
	 * screens opened from this list show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mSearchAdapter!=null)
			mSearchAdapter.notifyDataSetChanged();
	}
	/**
	 * Reads the extras written by invoke and picks the header text for the group; any other group
	 * type leaves the title empty.
	 */
	private void getPassData(){
		Intent intent = getIntent();
		mGroupType = intent.getIntExtra("groupType", -1);
		keyWord= intent.getStringExtra("keyWord");
		switch (mGroupType) {
		case TOPIC:
			title = "相关话题";
			break;
		case CHANNEL:
			title = "相关频道";
			break;
		case GALLERY:
			title = "相关直播";
			break;

		default:
			break;
		}
	}
	/**
	 * Hooks up the back button and the list; the adapter holds no data of its own and reads the
	 * shared lists on every call.
	 */
	private void initView(){
		mBtnBack = (TextView) findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);
		mBtnBack.setText(title);
		mResultList = (ListView) findViewById(R.id.search_more_result_listview);
		mResultList.setOnScrollListener(this);
		mSearchAdapter = new SearchAdapter();
		mResultList.setAdapter(mSearchAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the text with a red foreground span on each non-overlapping match of the key; for
	 * text "abcab" and key "ab" the spans cover 0 to 2 and 3 to 5.
	 */
	private SpannableString setKeyRed(String text, String key) {
		SpannableString spannable = new SpannableString(text);
		// the keyword is matched literally, not as a regular expression
		Pattern p = Pattern.compile(Pattern.quote(key));
		Matcher m = p.matcher(spannable);
		// find resumes after the previous match, so each occurrence gets its own span.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			spannable.setSpan(new ForegroundColorSpan(0xffff0000), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
	/**
	 * Adapter over the shared result lists; every method branches on mGroupType, so one instance
	 * only ever serves one group.
	 */
	private class SearchAdapter extends BaseAdapter{

		/**
		 * Topic and gallery groups both count mTopicSearchResultList, channels count
		 * mSearchResultList, and any other group shows no rows.
		 */
		@Override
		public int getCount() {
			if(mGroupType == TOPIC)	
				return VivaApplication.config.mTopicSearchResultList.size();
			else if (mGroupType == CHANNEL) {
				return VivaApplication.config.mSearchResultList.size();
			} else if (mGroupType == GALLERY) {
				return VivaApplication.config.mTopicSearchResultList.size();
			}
			else return 0;
		}
		
		@Override
		public int getViewTypeCount() {
		return 10;
		}
		/**
		 * Topic and channel rows each get a single view type; gallery rows split by the item's
		 * template, so the recycler never hands a template148 view to a template102 row or the
		 * reverse.
		 */
		@Override
		public int getItemViewType(int position) {
			if(mGroupType == TOPIC)
			{
				return TOPIC;
			}
			else if(mGroupType == CHANNEL)
			{
				return CHANNEL;
			}
			else if(mGroupType == GALLERY){
				// A template value of exactly 154 selects the template102 layout; every other
				// value falls to the template148 layout.
				if (VivaApplication.config.mTopicSearchResultList.get(
						position).getTemplate() == 154) {
					return LIVE_154;
				} else
					return LIVE_153;
			}
			return 0;
		}
		/**
		 * Returns the element at the position from the same list getCount measured for the group,
		 * or null for other groups.
		 */
		@Override
		public Object getItem(int position) {
			if(mGroupType == TOPIC)
			{
				return VivaApplication.config.mTopicSearchResultList.get(position);
			}
			else if(mGroupType == CHANNEL)
			{
				return VivaApplication.config.mSearchResultList.get(position);
			}
			else if(mGroupType == GALLERY){
				return VivaApplication.config.mTopicSearchResultList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or rebinds one row; the list used for each group matches getCount, so positions
		 * are always within range of the list being read.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int viewType = getItemViewType(position);
			// Topic rows use fragment_contentlinelayout, whose root is cast to TopicFragmentData
			// and fills itself from the item's content model; the background is chosen by night
			// mode only when the row is first inflated, and reused rows keep it.
			if(mGroupType == TOPIC)
			{
				TopicItem topicItem = VivaApplication.config.mTopicSearchResultList.get(position);
				if (convertView == null) {

					convertView = LayoutInflater.from(MoreSearchResultActivity.this).inflate(
							R.layout.fragment_contentlinelayout, null, false);

					if(VivaApplication.config.isNightMode()){
						convertView.findViewById(R.id.topic_fragment_contentlinelayout).setBackgroundResource(R.drawable.night_me_list_item_bg);
					}else{
						convertView.findViewById(R.id.topic_fragment_contentlinelayout).setBackgroundResource(R.drawable.day_me_list_item_bg);
					}

				}
	
				((TopicFragmentData) convertView).getData(topicItem.getContentModel(),
						1, position);
				return convertView;
				
			}
			else if(mGroupType == CHANNEL)
			{
				ItemView01 item01 = null;
		
				// A recycled view is reused only when its root id is the channel template's; any
				// other view is thrown away and a fresh row with a new holder is inflated.
				if ((convertView != null) && (convertView.getId() == R.id.search_result_template_01) ) {	
					item01 = (ItemView01) convertView.getTag();
				} else {
					item01  = new ItemView01();
					convertView = LayoutInflater.from(MoreSearchResultActivity.this).inflate(
							R.layout.fragment_search_result_template_01, null);
					item01.title = (TextView) convertView.findViewById(R.id.search_result_template_01_title);
					item01.count = (TextView) convertView.findViewById(R.id.search_result_template_01_count);
					item01.isAdd = (TextView) convertView.findViewById(R.id.search_result_template_01_isadd);
					item01.line = (ImageView) convertView.findViewById(R.id.line);
					item01.type = (TextView)convertView.findViewById(R.id.search_result_template_01_type);
					convertView.setTag(item01);
				}
				String title = VivaApplication.config.mSearchResultList.get(position).getName();
				// A channel with a null name returns the row at this point, before any field,
				// button or click listener is bound.
				if(title==null)
					return convertView;
				item01.title.setText(setKeyRed(title, keyWord));
				String id = String.valueOf(VivaApplication.config.mSearchResultList
						.get(position).getId());
				
				item01.count.setText(VivaApplication.config.mSearchResultList
						.get(position).getSubcount() + "人订阅");
				int type = VivaApplication.config.mSearchResultList.get(position)
				.getType();
				//频道类型为1是资讯，是2为杂志
				switch (type) {
				case 1:
					item01.type.setText("(资讯)");
					break;
				case 2:
					item01.type.setText("(杂志)");
					break;
				// Type 10 gets its own label; any type without a case clears the label, so a
				// recycled row never shows a stale one.
				case 10:
					item01.type.setText("(自媒体)");
					break;
				default:
					item01.type.setText("");
					break;
				}
				// The button text and colour follow the subscription's current flag, which
				// getOnSubListener changes before asking the adapter to redraw.
				updateAddButton(item01.isAdd,
						VivaApplication.config.mSearchResultList.get(position)
								.isIssubscribed());
				// A new listener is bound on every bind, so a recycled button always acts on the
				// subscription now shown in its row.
				item01.isAdd.setOnClickListener(getOnSubListener(
						VivaApplication.config.mSearchResultList.get(position),
						item01.isAdd, position));
				// Hides the divider under the final row only; every other row shows it again,
				// which matters when a former last row is recycled.
				if(position==VivaApplication.config.mSearchResultList.size()-1)
				{
					item01.line.setVisibility(View.GONE);
				}
				else
				{
					item01.line.setVisibility(View.VISIBLE);
				}
				// Channel row clicks go to the result-type overload of getOnClickListener with the
				// CHANNEL case and -1 as the position argument.
				convertView.setOnClickListener(getOnClickListener(CHANNEL,
						id, -1, VivaApplication.config.mSearchResultList
								.get(position)));
				return convertView;
			}
			else if(mGroupType == GALLERY)
			{
				// Gallery rows are inflated with a holder when no view is passed in; a passed-in
				// view comes from the same view type, so its tag already holds the matching holder
				// class.
				TopicItem topicItem = VivaApplication.config.mTopicSearchResultList.get(position);
				switch (viewType) {
				
				
				case LIVE_154:
					if (convertView == null) {
						convertView = LayoutInflater.from(MoreSearchResultActivity.this).inflate(
								R.layout.template102, null, false);
						ViewHolderTempte102 holder = new ViewHolderTempte102();
						holder.image = (ImageView) convertView.findViewById(R.id.template102_imageview);
						holder.title = (TopicTitleTextView) convertView
								.findViewById(R.id.template102_title);
						holder.hot = (TextView) convertView
								.findViewById(R.id.template_hot_count_textView);
						holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
						holder.time = (TextView) convertView.findViewById(R.id.template_update_time_textView);
						holder.liveState = (ImageView) convertView.findViewById(R.id.template_live_state);
						holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
						holder.isNewMessage = (ImageView) convertView.findViewById(R.id.is_new_message);
						holder.leftProperty = (ImageView) convertView.findViewById(R.id.template102_lefttop_imageview);
						holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.tempate102_picture_containter);
						holder.pictureCount = (TextView) convertView.findViewById(R.id.template102_picnumber);
						holder.leftTopTextView = (TextView) convertView.findViewById(R.id.template102_lefttop_textview);
						holder.videoProperty = (ImageView) convertView.findViewById(R.id.template102_video_imageview);
						holder.subcom=(RelativeLayout) convertView.findViewById(R.id.template102_subcom);
						holder.titlecom=(RelativeLayout) convertView.findViewById(R.id.template102_titlecom);
						holder.lin=(ImageView) convertView.findViewById(R.id.template102_line);
						
						convertView.setTag(holder);
						return getTemlpate102View(position, convertView,topicItem);
					} else {
						
						return getTemlpate102View(position, convertView,topicItem);
					}
				case LIVE_153:
					if (convertView == null) {
						convertView = LayoutInflater.from(MoreSearchResultActivity.this).inflate(
								R.layout.template148, null, false);
						ItemViewLiveSearch holder = new ItemViewLiveSearch();
						holder.image = (ImageView) convertView.findViewById(R.id.template148_imageview);
						holder.title = (TopicTitleTextView) convertView
								.findViewById(R.id.template148_title);
						holder.hot = (TextView) convertView
								.findViewById(R.id.template_hot_count_textView);
						holder.time = (TextView) convertView
								.findViewById(R.id.template_update_time_textView);
						holder.makeTop = (TextView) convertView.findViewById(R.id.template_make_top);
						holder.liveState = (ImageView) convertView.findViewById(R.id.template_live_state);
						holder.hotString = (TextView) convertView.findViewById(R.id.template_hot_count_textViewString);
						holder.relaUser = (RelativeLayout) convertView.findViewById(R.id.template148_user_rela);
						holder.img1 = (CircularImage) convertView.findViewById(R.id.tem146_user_img1);
						holder.img2 = (CircularImage) convertView.findViewById(R.id.tem146_user_img2);
						holder.img3 = (CircularImage) convertView.findViewById(R.id.tem146_user_img3);
						holder.tvNum = (TextView) convertView.findViewById(R.id.tem146_user_num);
						holder.tv = (TextView) convertView.findViewById(R.id.tem146_user_text);

						convertView.setTag(holder);
						return getTemplate148View(position, convertView,topicItem);
					} else {
						return getTemplate148View(position, convertView,topicItem);
					}

				// Reached only if the view type is neither gallery type, which getItemViewType
				// does not return for the gallery group.
				default:
					return new View(MoreSearchResultActivity.this);
				}
			
			}
			
			return null;
		}

	}
	
	/**
	 * Sets the button text for the subscribed or unsubscribed state, with separate text colours
	 * for night and day mode in each state.
	 */
	private void updateAddButton(TextView btn, boolean isSubscriped) {
		if (isSubscriped) {
			btn.setText("已订阅");
			if(VivaApplication.config.isNightMode()){
				btn.setTextColor(Color.parseColor("#464646"));
			}else{
				btn.setTextColor(Color.parseColor("#cccccc"));
			}
		} else {
			btn.setText("订阅");
			if(VivaApplication.config.isNightMode()){
				btn.setTextColor(Color.parseColor("#fd6b6c"));
			}else{
				btn.setTextColor(Color.parseColor("#ff6c6c"));
			}
		}
	}

	/**
	 * Binds a template102 row: it sizes and loads the image, resets and then shows the corner
	 * overlays for the item's stypeid, and fills the title, the hot or participant line and the
	 * click listeners. Every view that one branch changes is set again in the others, because the
	 * row may be recycled from a different item.
	 */
	private View getTemlpate102View(int position, View view,
			TopicItem topicItem) {
		ViewHolderTempte102 holder = (ViewHolderTempte102) view.getTag();
		holder.isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE : View.GONE);
		// Image slot width is the screen width minus 40dp and the cap is 190dp; on a
		// 1080-pixel-wide screen at density 2 that gives 1000 by 380.
		int width = (int) (getResources().getDisplayMetrics().widthPixels - density * 40);
		int height = (int) (density * 190);
		Bundle bundle = new Bundle();
		String subId = DataTools.getSubId("");
		// Only sub ids "4" and "25001" ask the downloader for the full slot size; all others ask
		// for half, for example 500 by 190 with the figures above.
		if (subId != null && (subId.equals("4") || subId.equals("25001"))) {
			bundle.putInt("width", width);
			bundle.putInt("height", height);
		} else {
			bundle.putInt("width", width / 2);
			bundle.putInt("height", height / 2);
		}
		// 按图片宽高比计算显示高度，最高 190dp
		if (topicItem.getImgheight() > 0) {
			// Smaller source images are scaled to the slot width: a 500 by 300 image gives scale
			// 0.5 and height 600, which is capped to 380; a 2000 by 300 image gives scale 2 and
			// height 150. Images at least as tall as the cap, or with no height, get the full
			// 190dp.
			if (topicItem.getImgheight() < height) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				float scale = (float) topicItem.getImgwidth() / width;
				int imgHeight = (int) (topicItem.getImgheight() / scale);
				params.height = imgHeight > density * 190 ? (int) (density * 190) : imgHeight;
				holder.image.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				params.height = (int) (density * 190);
				holder.image.setLayoutParams(params);
			}
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			params.height = (int) (density * 190);
			holder.image.setLayoutParams(params);
		}
		downloader.download(topicItem.getImg(), holder.image, bundle,
				MoreSearchResultActivity.this);
		bundle.clear();
		// All four overlays are hidden first, so only the branch for the current stypeid turns one
		// back on.
		holder.leftTopTextView.setVisibility(View.GONE);
		holder.leftProperty.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.videoProperty.setVisibility(View.GONE);
		// stypeid 3 shows the picture count, 4 the video mark and 6 a status mark; 1, 5, 7 and any
		// other value leave every overlay hidden.
		int stypeid = topicItem.getStypeid();
		if (stypeid != 1) {
			switch (stypeid) {
			case 3:
				holder.leftContainer.setVisibility(View.VISIBLE);
				holder.pictureCount.setText(String.valueOf(topicItem.getPiccount()));
				break;
			case 4:
				holder.videoProperty.setVisibility(View.VISIBLE);
				break;
			case 5:
			case 7:
				break;
			case 6:
				holder.leftProperty.setVisibility(View.VISIBLE);
				// For stypeid 6, status 3 and status 1 each pick a different drawable, status 2
				// hides the mark, and any other status keeps the mark visible with whatever image
				// it already had.
				if (topicItem.getStatus() == 3) {
					holder.leftProperty.setImageResource(R.drawable.activity_expire);
				} else if (topicItem.getStatus() == 2) {
					holder.leftProperty.setVisibility(View.GONE);
				} else if (topicItem.getStatus() == 1) {
					holder.leftProperty.setImageResource(R.drawable.trailer);
				}
				break;
			default:
				holder.leftTopTextView.setVisibility(View.GONE);
				holder.leftProperty.setVisibility(View.GONE);
				holder.leftContainer.setVisibility(View.GONE);
				break;
			}
		} else {
			holder.leftTopTextView.setVisibility(View.GONE);
			holder.leftProperty.setVisibility(View.GONE);
			holder.leftContainer.setVisibility(View.GONE);
		}
		holder.title.setRead(false);
		if (topicItem.isIsread()) {
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}
		// An empty title hides the title view and its container; otherwise the title is shown with
		// the keyword painted red.
		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
			holder.titlecom.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(setKeyRed(topicItem.getTitle(), keyWord));
			holder.titlecom.setVisibility(View.VISIBLE);
		}

		// stypeid 18 hides the hot count and uses the time line for the participant count
		// (statuses 1 and 3) or the start time (status 2), each with its own live-state image.
		if (topicItem.getStypeid() == 18) {
			holder.hot.setVisibility(View.GONE);
			holder.hotString.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			switch (topicItem.getStatus()) {
			case 1:
				holder.time.setVisibility(View.VISIBLE);
				// A count of zero or less hides the line, more than 999999 shows a fixed capped
				// text, and anything else shows the exact number; 1000000 gives the capped text.
				if (topicItem.getSubCount() <= 0) {
					holder.time.setVisibility(View.GONE);
				} else if (topicItem.getSubCount() > 999999) {
					holder.time.setText("100万+" + "人参与");
				} else {
					holder.time.setText(topicItem.getSubCount() + "人参与");
				}
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_liveing);
				break;
			case 2:
				// Status 2 shows the time from DateUtil.getLiveTime only when the item has a
				// positive time.
				if(topicItem.getTime()>0){
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText("" + DateUtil.getLiveTime(topicItem.getTime()));
				}else{
					holder.time.setVisibility(View.GONE);
				}
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				holder.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					holder.time.setVisibility(View.GONE);
				} else if (topicItem.getSubCount() > 999999) {
					holder.time.setText("100万+" + "人参与");
				} else {
					holder.time.setText(topicItem.getSubCount() + "人参与");
				}
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_review);
				break;
			default:
				break;
			}
		} else {
			// Other items show the hot count only when it is positive and never show the
			// live-state image.
			if (topicItem.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(topicItem.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}
			// For stypeid 6 with a positive time, statuses 2 and 3 prefix the date with the
			// stop-time string and status 1 with the start-time string.
			if (topicItem.getStypeid() == 6 && topicItem.getTime() > 0) {
				holder.time.setVisibility(View.VISIBLE);
				if (topicItem.getStatus() == 3) {
					holder.time.setText(" " + getText(R.string.activity_stop_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				} else if (topicItem.getStatus() == 2) {
					holder.time.setText(" " + getText(R.string.activity_stop_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				} else if (topicItem.getStatus() == 1) {
					holder.time.setText(" " + getText(R.string.activity_start_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				}
			}
			holder.liveState.setVisibility(View.GONE);
		}

		// Click and long-click listeners are rebuilt on every bind so they always capture the item
		// and position now shown.
		view.setOnClickListener(this
				.getOnClickListener(topicItem, position));
		view.setOnLongClickListener(this.getOnItemLongClickListener(topicItem,
				position));
		// The line under the title is hidden only when the item has no positive time, no source
		// and no positive hot count.
		if (topicItem.getTime() <= 0 && TextUtils.isEmpty(topicItem.getSource()) && topicItem.getHot() <= 0) {
			holder.subcom.setVisibility(View.GONE);
		} else {
			holder.subcom.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Binds a template148 row: thumbnail, title, the same live or hot line as template102 and,
	 * when the item has user info with likes, a strip of up to three recommender avatars with a
	 * count and caption that opens a user list.
	 */
	private View getTemplate148View(int position, View view,
			TopicItem topicItem) {
		ItemViewLiveSearch holder = (ItemViewLiveSearch) view.getTag();
		// The cast applies to density before the multiplication, so a density of 1.5 gives 100 by
		// 90 and a density of 2 gives 200 by 180.
		int width = (int) density * 100;
		int height = (int) density * 90;
		Bundle bundle = new Bundle();
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		downloader.download(topicItem.getImg(), holder.image, bundle,
				MoreSearchResultActivity.this);
		if (topicItem.isIsread()) {
			holder.title.setRead(true);
		} else {
			holder.title.setRead(false);
		}
		if (TextUtils.isEmpty(topicItem.getTitle())) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(setKeyRed(topicItem.getTitle(), keyWord));
		}

		// Same status handling as getTemlpate102View, except that the time line is not hidden
		// first, so for statuses other than 1, 2 and 3 it keeps its previous state.
		if (topicItem.getStypeid() == 18) {
			holder.hot.setVisibility(View.GONE);
			holder.hotString.setVisibility(View.GONE);
			switch (topicItem.getStatus()) {
			case 1:
				holder.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					holder.time.setVisibility(View.GONE);
				} else if (topicItem.getSubCount() > 999999) {
					holder.time.setText("100万+" + "人参与");
				} else {
					holder.time.setText(topicItem.getSubCount() + "人参与");
				}
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_liveing);
				break;
			case 2:
				if(topicItem.getTime()>0){
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText("" + DateUtil.getLiveTime(topicItem.getTime()));
				}else{
					holder.time.setVisibility(View.GONE);
				}
				holder.liveState.setVisibility(View.VISIBLE);	
				holder.liveState
						.setImageResource(R.drawable.template_live_state_trailer);
				break;
			case 3:
				holder.time.setVisibility(View.VISIBLE);
				if (topicItem.getSubCount() <= 0) {
					holder.time.setVisibility(View.GONE);
				} else if (topicItem.getSubCount() > 999999) {
					holder.time.setText("100万+" + "人参与");
				} else {
					holder.time.setText(topicItem.getSubCount() + "人参与");
				}
				holder.liveState.setVisibility(View.VISIBLE);
				holder.liveState
						.setImageResource(R.drawable.template_live_state_review);
				break;
			default:
				break;
			}
		} else {
			if (topicItem.getHot() > 0) {
				holder.hotString.setVisibility(View.VISIBLE);
				holder.hot.setVisibility(View.VISIBLE);
				holder.hot.setText(String.valueOf(topicItem.getHot()));
			} else {
				holder.hot.setVisibility(View.GONE);
				holder.hotString.setVisibility(View.GONE);
			}
			holder.liveState.setVisibility(View.GONE);
		}
		// 推荐人信息
		if (topicItem.getUserInfo() != null) {
			// The avatar strip is shown only when the like count is positive; with no user info or
			// no likes it is hidden.
			if (topicItem.getUserInfo().getLikeCount() > 0) {
				holder.relaUser.setVisibility(View.VISIBLE);
				// The number of avatars shown follows the list size, not the like count; a size
				// outside 1 to 3 matches no case and leaves the avatar views as they were.
				if(topicItem.getUserInfo().getLikeUserList().size() > 0){
					int count = topicItem.getUserInfo().getLikeUserList().size();
					int photoResId1, photoResId2, photoResId3;
					switch(count){
					case 1:
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.GONE);
						holder.img3.setVisibility(View.GONE);
						// A user whose status is above 1 gets the logged-in placeholder while the
						// head icon loads, and anyone else the logged-out one.
						photoResId1 =  (topicItem.getUserInfo().getLikeUserList().get(0).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img1, topicItem
								.getUserInfo().getLikeUserList().get(0).getHeadIcon(), photoResId1, false);
						break;
					case 2:
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.GONE);
						photoResId1 =  (topicItem.getUserInfo().getLikeUserList().get(0).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						photoResId2 =  (topicItem.getUserInfo().getLikeUserList().get(1).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img1, topicItem
								.getUserInfo().getLikeUserList().get(0).getHeadIcon(), photoResId1, false);
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img2, topicItem
								.getUserInfo().getLikeUserList().get(1).getHeadIcon(), photoResId2, false);
						break;
					case 3:
						holder.img1.setVisibility(View.VISIBLE);
						holder.img2.setVisibility(View.VISIBLE);
						holder.img3.setVisibility(View.VISIBLE);
						photoResId1 =  (topicItem.getUserInfo().getLikeUserList().get(0).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						photoResId2 =  (topicItem.getUserInfo().getLikeUserList().get(1).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						photoResId3 =  (topicItem.getUserInfo().getLikeUserList().get(2).getStatus() > 1) ? R.drawable.me_default_img_login
								: R.drawable.me_default_img_unlogin;
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img1, topicItem
								.getUserInfo().getLikeUserList().get(0)
								.getHeadIcon(), photoResId1, false);
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img2, topicItem
								.getUserInfo().getLikeUserList().get(1)
								.getHeadIcon(), photoResId2, false);
						VivaGeneralUtil.downloadImage(VivaApplication
								.getAppContext(), holder.img3, topicItem
								.getUserInfo().getLikeUserList().get(2)
								.getHeadIcon(), photoResId3, false);
						break;
					}
				}
				String string2 = "";
				int string = topicItem.getUserInfo()
						.getLikeCount();
				// The count text is capped: 42 likes shows "42" and 150 shows "99+".
				if (string > 99) {
					string2 = "99+";
				} else {
					string2 = "" + string;
				}
				int t = 3;
				holder.tvNum.setText(string2);
				// Info type 1 uses the friends caption and list type 3; any other type uses the
				// shared-interest caption and list type 4.
				if (topicItem.getUserInfo().getType() == 1) {
					t = 3;
					holder.tv.setText("位好友向您推荐这篇文章");
				} else {
					t = 4;
					holder.tv.setText("位同兴趣用户向您推荐这篇文章");
				}
				// The chosen list type is copied into a final local so the click listener below
				// can capture it.
				final int type = t;
				holder.relaUser
						.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								UserListActivity.invoke(MoreSearchResultActivity.this, type, topicItem.getUrl()+"");
							}
						});
			
			}else{
				holder.relaUser.setVisibility(View.GONE);
			}
		}else{
			holder.relaUser.setVisibility(View.GONE);
		}



		view.setOnClickListener(this
				.getOnClickListener(topicItem, position));
		view.setOnLongClickListener(this.getOnItemLongClickListener(topicItem,
				position));

		return view;
	}

	/**
	 * Click handler for topic and gallery rows: template 151 first stores the item's count under
	 * the login id and item id, then the shared click helper opens the item, and finally the item
	 * is marked read so the title shows as read when the list is redrawn in onResume.
	 */
	private OnClickListener getOnClickListener(final TopicItem topicItem,
			final int pos) {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topicItem.getTemplate() == 151) {
					// 存储有频道更新的Id
					SharedPreferencesUtil
							.setUpdateCount(MoreSearchResultActivity.this,
									""
											+ Login.getLoginId(VivaApplication
													.getAppContext()),
									String.valueOf(topicItem.getId()),
									topicItem.getCount());
				}
				TopicItemClickUtil.onFocusClick(topicItem,
						MoreSearchResultActivity.this, pos, false, "");

				if (topicItem != null) {
					topicItem.setIsread(true);
				}
			}
		};
		return listener;
	}

	/**
	 * Returns false, so a long press on a row is reported as unhandled.
	 */
	private View.OnLongClickListener getOnItemLongClickListener(
			final TopicItem topicItem, final int position) {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		};
	}
	
	/**
	 * Click handler keyed by result type; this activity binds it only for channel rows, passing
	 * the CHANNEL type and the row's subscription.
	 */
	private View.OnClickListener getOnClickListener(final int result_type,final String id,final int type,final Subscription subscription ){
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (result_type) {
				case ARTICLE:
					ArticleActivity.invoke(MoreSearchResultActivity.this,id,type, false,"","","");
					break;
				case TOPIC:
					Bundle bundle = new Bundle();
					int stype_id = subscription.getType();
					bundle.putInt("type", stype_id);
					bundle.putString("title", subscription.getName());
					bundle.putString("topicId", subscription.getId() + "");
					bundle.putString("createdId", subscription.getUser_id()
							+ "");
					bundle.putString("topicArticleUrl",
							subscription.getCoverUrl());
					bundle.putInt("fromPosition", type);
					TopicContentActivity.invoke(MoreSearchResultActivity.this,bundle,stype_id);
					break;
				case CHANNEL:
					// Channels of type 1 and 10 open InterestActivity with that type as an
					// argument, type 8 opens ResultBrandActivity, and any other type opens
					// BrandActivity.
					if(subscription.getType() == 1)
						InterestActivity.invoke(MoreSearchResultActivity.this,subscription.getId(),subscription.getType(),subscription.getUser_id(),1,"");
					else if (subscription.getType() == 8) {
						ResultBrandActivity.invoke(MoreSearchResultActivity.this, subscription);
					}else if (subscription.getType() ==10){
						InterestActivity.invoke(MoreSearchResultActivity.this,subscription.getId(),subscription.getType(),subscription.getUser_id(),10,"");
						}else
						BrandActivity.invoke(MoreSearchResultActivity.this, subscription);
					break;
				// After opening the picture screen, a history entry is saved with the id as its
				// URL, an empty title and action 102.
				case GALLERY:
					PictureActivity.invoke(MoreSearchResultActivity.this,id,String.valueOf(type),true,"");
					TopicItem historyitem = new TopicItem();
					historyitem.setUrl(id);
					historyitem.setTitle("");
					historyitem.setAction(102);
					FileUtil.instance().saveHistory(historyitem);
					break;

				// Any result type without a case only shows a toast.
				default:
					ToastUtils.instance().showTextToast(R.string.click_type_not_find);
					break;
				}
			}

		};
		return listener;
	}
	
	/**
	 * Subscribe toggle for a channel row: the subscription's current flag picks subscribe or
	 * unsubscribe, a result of 1 counts as success, and on failure the button is set back to the
	 * state it had before the click.
	 */
	private View.OnClickListener getOnSubListener(final Subscription subscription,final TextView checkBox,final int position){
		final View.OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!subscription.isIssubscribed()) {
					// The user object performs the subscription and returns the result code; the
					// fragment manager is passed only for the subscribe call.
					int result = VivaApplication.getUser(MoreSearchResultActivity.this).subscribe(subscription,
									MoreSearchResultActivity.this,getSupportFragmentManager());
					if (result == 1) {
						// The button is updated right away, before the submit task runs, so the
						// row reflects the new state at once.
						updateAddButton(
									checkBox, true);
						
						final Runnable r =new Runnable() {

							@Override
							public void run() {
								HttpHelper httpHelper = new HttpHelper();
								httpHelper.submitSub(subscription).getData().booleanValue();
							}
						};
						// The server submit is handed to AppUtil.startUnImportTask rather than run
						// in the click handler.
						AppUtil.startUnImportTask(r);		
						// The displayed subscriber count is raised by one here; the unsubscribe
						// branch lowers it by one, and the redraw at the end shows the new figure.
						subscription.setSubcount(subscription.getSubcount()+1);
						// The default pingback is sent for every type; types 2 and 10 replace it
						// with their own beans, and only types 1, 2 and 10 add extra fields, with
						// e51 set to "1" when subscribing and "0" when unsubscribing.
						PingBackBean bean = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra extra = new PingBackExtra();
						if(subscription.getType()==1) {
							extra.setMap("e44", subscription.getName());
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e61","1");
							extra.setMap("e51","1");
						} else if (subscription.getType()==2) {
							bean= new PingBackBean("00021003", "", "", "");
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e44", subscription.getName());
							extra.setMap("e56","2");
							extra.setMap("e51","1");
							extra.setMap("e66", subscription.getType()+"");
						} else if (subscription.getType() == 10) {
							bean = new PingBackBean("00021017", "", "01105", "");
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e44", subscription.getName());
							extra.setMap("e51","1");
							extra.setMap("e83", "3");
						}
						
						bean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(bean,MoreSearchResultActivity.this);

					} else {
						updateAddButton(
								checkBox, false);
					}
				} else {
					// Unsubscribe mirrors the subscribe branch: revert on failure, and on success
					// update the button, queue the same submit, lower the count and send the same
					// pingbacks.
					int result = VivaApplication.getUser(MoreSearchResultActivity.this).unSubscribe(subscription,MoreSearchResultActivity.this);
					if (result == 1) {
						updateAddButton(
									checkBox, false);
						final Runnable r =new Runnable() {

							@Override
							public void run() {
								HttpHelper httpHelper = new HttpHelper();
								httpHelper.submitSub(subscription).getData().booleanValue();
							}
						};
						AppUtil.startUnImportTask(r);		
						subscription.setSubcount(subscription.getSubcount()-1);
						PingBackBean bean = new PingBackBean("00021008", "", "01105", "");
						PingBackExtra extra = new PingBackExtra();
						if(subscription.getType()==1) {
							extra.setMap("e44", subscription.getName());
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e61","1");
							extra.setMap("e51","0");
						} else if (subscription.getType()==2) {
							bean= new PingBackBean("00021003", "", "", "");
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e44", subscription.getName());
							extra.setMap("e56","2");
							extra.setMap("e51","0");
							extra.setMap("e66", subscription.getType()+"");

						} else if (subscription.getType() == 10) {
							bean = new PingBackBean("00021017", "", "01105", "");
							extra.setMap("e48", subscription.getId()+"");
							extra.setMap("e44", subscription.getName());
							extra.setMap("e51","0");
							extra.setMap("e83", "3");
						}
						bean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(bean,MoreSearchResultActivity.this);
					} else {
						updateAddButton(
								checkBox, true);
					}
				}
				// Redraws all rows so the button and the count are rebound from the subscription's
				// updated fields.
				mSearchAdapter.notifyDataSetChanged();
			}
			};
			return listener;
	}

	/**
	 * Registered as the list's scroll listener in initView; neither scroll callback does anything.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
