/*
 * Renders one topic row in a feed list: author name, age, title with the search keyword
 * highlighted, description, an image area chosen by template, and a bottom bar with comment and
 * follow counts plus either a follow button or a review-status badge. onFinishInflate finds the
 * fixed views, and getData binds a TopicContentModel, ending in setGuanzhu, which rebuilds the
 * bottom bar. A follow click starts a worker thread that calls HttpHelper.topicFollow and posts
 * the result code with the model to mHandler. The handler changes the model's follow state and
 * count, repaints through upDate, and stores the model in TopicActivity's follow map keyed by url,
 * which getData reads back on later binds.
 */
package viva.reader.widget.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.home.TopicActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;
import viva.reader.widget.XListView;

public class TopicFragmentContentLineLayout extends LinearLayout implements
		View.OnClickListener, TopicFragmentData {

	private TextView topic_name;
	private TextView topic_time;
	private TopicTitleTextView topic_title;
	private TextView topic_content;
	private FrameLayout topic_bottom_img;
	private FrameLayout topic_bottom_layout;

	/**
	 * Rebuilt by each three-image bind; it holds at most three urls.
	 */
	PicutureAdapter mPicutureAdapter;
	private TopicContentModel mData;

	private TextView commentCountText;
	private TextView guanzhuCounText;

	private TextView gaunzhuButtonText;
	private LinearLayout guanzhuButtonLayout;

	private ImageView fragment_topic_guanzhu_img;
	private ImageView fragment_topic_status_img;

	/**
	 * Copied from the model in getData, then used for the keyword highlight and passed to
	 * TopicContentActivity.
	 */
	private String title = "";
	/**
	 * Stays -1 until the first getData, and the handler's success branch treats -1 as "no bound
	 * row". Values 1 and 2 pick a pingback event, and 3 selects the review-status layout.
	 */
	private int mType = -1;
	/**
	 * Direction of the last follow request: true for follow, false for unfollow. The handler reads
	 * it to tell which way a success code 0 applies.
	 */
	private boolean isFollow = false;
	/**
	 * Set while a follow request is in flight, so that further button clicks are ignored. The
	 * handler clears it once it has processed the reply.
	 */
	private boolean isFollowing = false;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this view. Its msg.what is the server result code for the follow request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply carries the model the request was sent for, which may no longer be bound.
			TopicContentModel mData = msg.obj instanceof TopicContentModel ? (TopicContentModel) msg.obj
					: TopicFragmentContentLineLayout.this.mData;
			// Worked example for a follow request on a model with followCount 5: code 0 gives
			// isFollowed 1 and count 6, while -41204 gives the same only if the model still showed
			// isFollowed 0.
			switch (msg.what) {
			case 0:
				if (mData == null || mType == -1) { // 后台没返回数据
					if (!isFollow) {
						ToastUtils.instance().showTextToast(
								getResources()
										.getString(R.string.topic_follow_fail));
					}
					return;
				}

				// isFollow is a field rather than part of the message, but isFollowing allows only
				// one request at a time, so it still matches this reply.
				if (isFollow) { // 关注进服务器
					mData.setIsFollowed(1);
					mData.setFollowCount((mData.getFollowCount() + 1));
					upDate(mType, mData.getIsFollowed(), mData.getFollowCount(),
							mData.getCommentCount());
					if (getContext() != null
							&& getContext() instanceof TopicActivity) {
						((TopicActivity) getContext())
								.setTopicFollowHashMap(mData.getUrl(), mData);
					}

				} else { // 取消关注进服务器
					mData.setIsFollowed(0);
					// Clamps at zero, so an unfollow on a count of 0 stays 0, and one on a count
					// of 5 gives 4.
					if (mData.getFollowCount() - 1 < 0) { // 关注数小于0 默认为0
						mData.setFollowCount(0);
					} else {
						mData.setFollowCount((mData.getFollowCount() - 1));
					}
					upDate(mType, mData.getIsFollowed(), mData.getFollowCount(),
							mData.getCommentCount());
					if (getContext() != null
							&& getContext() instanceof TopicActivity) {
						((TopicActivity) getContext())
								.setTopicFollowHashMap(mData.getUrl(), mData);
					}
				}

				break;
			// The server reports that the topic is already followed, so the local model is
			// corrected only if it still says not followed.
			case -41204: // 已经关注
				if (mData.getIsFollowed() == 0) {
					mData.setIsFollowed(1);
					mData.setFollowCount((mData.getFollowCount() + 1));
					upDate(mType, mData.getIsFollowed(), mData.getFollowCount(),
							mData.getCommentCount());
					if (getContext() != null
							&& getContext() instanceof TopicActivity) {
						((TopicActivity) getContext())
								.setTopicFollowHashMap(mData.getUrl(), mData);
					}
				}
				break;
			// The reverse correction, used when the server reports the topic as not followed.
			case -41206: // 未关注
				if (mData.getIsFollowed() == 1) {
					mData.setIsFollowed(0);
					mData.setFollowCount((mData.getFollowCount() - 1));
					upDate(mType, mData.getIsFollowed(), mData.getFollowCount(),
							mData.getCommentCount());
					if (getContext() != null
							&& getContext() instanceof TopicActivity) {
						((TopicActivity) getContext())
								.setTopicFollowHashMap(mData.getUrl(), mData);
					}
				}
				break;
			// This code shows no toast and changes no state.
			case -41207: // 取消关注失败
				break;
			default: { // 其他错误
				ToastUtils.instance().showTextToast(
						getResources().getString(R.string.topic_follow_fail));
			}
				break;
			}

			// The switch may have painted a model that this recycled row no longer shows. If so,
			// the bar is repainted from the currently bound model.
			TopicContentModel current = TopicFragmentContentLineLayout.this.mData;
			if (current != null && current != mData) {
				upDate(mType, current.getIsFollowed(), current.getFollowCount(),
						current.getCommentCount());
			}

			// Reached for every code except the early return in the success branch, and it reopens
			// the button for the next click.
			isFollowing = false;
			guanzhuButtonLayout.setEnabled(true);

			super.handleMessage(msg);
		}
	};

	public TopicFragmentContentLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up the views that live in this row's own layout. The bottom bar's views are looked up
	 * separately in setGuanzhu.
	 */
	public void autoLoad_fragment_contentlinelayout() {
		topic_name = (TextView) findViewById(R.id.topic_name);
		topic_time = (TextView) findViewById(R.id.topic_time);
		topic_title = (TopicTitleTextView) findViewById(R.id.topic_title);
		topic_content = (TextView) findViewById(R.id.topic_content);
		topic_bottom_img = (FrameLayout) findViewById(R.id.topic_bottom_img);
		topic_bottom_layout = (FrameLayout) findViewById(R.id.topic_bottom_layout);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout preview skips the lookups and listeners, so img_w keeps its default of 75.
		if (isInEditMode()) {
			return;
		}

		autoLoad_fragment_contentlinelayout();

		topic_name.setOnClickListener(this);
		setOnClickListener(this);

		// Square thumbnail edge for the three-image grid: a third of the screen width after 46dp
		// is taken off. At 1080px wide and density 3, this gives (1080 - 138) / 3 = 314px.
		img_w = (int) ((VivaApplication.config.getWidth() - AndroidUtil
				.dip2px(getContext(), 46.0F)) / 3.0F);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops follow replies already queued, so that they do not repaint a detached row.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The row's own click, registered in onFinishInflate. Status 3 (offline) does nothing,
		// status 2 (rejected) reopens the topic in the editor, and status 0 (under review) only
		// shows a toast.
		case R.id.topic_fragment_contentlinelayout:
			if (mData.getStatus() == 3) { // 下线
				return;
			} else if (mData.getStatus() == 2) { // 未通过
				CreateTopicActivity.invoke(getContext(), mData.getUrl() + "",
						null);
				return;
			} else if (mData.getStatus() == 0) { // 审核中
				ToastUtils.instance().showTextToast(R.string.topic_pass_loading);
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean("isComment", true);
			bundle.putInt("type", mData.getStypeid());
			bundle.putString("title", title);
			// Marks the model as read before opening it, so that the next bind draws the title in
			// its read state.
			mData.setClick(true);
			bundle.putInt("clickItemPosition", mData.getClickItemPosition());
			bundle.putString("topicId", mData.getUrl());
			bundle.putString("topicArticleUrl", mData.getFileurl());
			bundle.putInt("fromPosition", mType);
			TopicContentActivity.startForResult((Activity) getContext(), bundle);

			break;
		case R.id.fragment_topic_guanzhu_button_linearlayout: // 关注/取消关注

			// The checks run in this order: network, a request in flight, then a missing model.
			// Each one returns before any pingback is sent.
			if (!NetworkUtil.isNetConnected(getContext())) {
				ToastUtils
						.instance()
						.showTextToast(
								getResources().getString(
										R.string.network_not_available));
				return;
			}

			if (isFollowing) { // 关注中
				return;
			}

			if (mData == null) { // 点击时没有数据
				ToastUtils.instance().showTextToast(
						getResources().getString(R.string.topic_follow_fail));
				return;
			}

			if (mType == 1) { // 发布/我的话题
				PingBackBean pingBackBean = new PingBackBean(
						"00060003",
						"01190",
						"01190",
						"");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e86", mData.getId() + "");
				// e87 records the follow state from before the toggle.
				extra.setMap("e87", mData.getIsFollowed() + "");
				pingBackBean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pingBackBean,getContext());
			} else if (mType == 2) { // 我关注的用户的话题
				PingBackBean pingBackBean = new PingBackBean(
						"00060003",
						"01191",
						"01191",
						"");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e86", mData.getId() + "");
				extra.setMap("e87", mData.getIsFollowed() + "");
				pingBackBean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pingBackBean,getContext());
			}

			// The model is captured in a final local so that the worker thread and the reply refer
			// to the topic that was clicked, even if this row is rebound meanwhile.
			isFollowing = true;
			final TopicContentModel data = mData;

			if (mData.getIsFollowed() == 0) { // 未关注点击添加关注

				isFollow = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result<Void> result = (new HttpHelper())
								.topicFollow(data.getUrl(), 1);
						// This runs on the worker thread. Only the result code and the model cross
						// to the handler, which changes them and the views on the handler's thread.
						mHandler.obtainMessage(result.getCode(), data).sendToTarget();
					}
				}).start();

				// Stores the model in the activity's map under its url. The handler stores it
				// again after the reply.
				if (getContext() != null
						&& getContext() instanceof TopicActivity) {
					((TopicActivity) getContext()).setTopicFollowHashMap(
							mData.getUrl(), mData);
				}
			} else if (mData.getIsFollowed() == 1) { // 已关注点击取消关注

				isFollow = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Result<Void> result = (new HttpHelper())
								.topicFollow(data.getUrl(), 0);
						mHandler.obtainMessage(result.getCode(), data).sendToTarget();
					}
				}).start();

				if (getContext() != null
						&& getContext() instanceof TopicActivity) {
					((TopicActivity) getContext()).setTopicFollowHashMap(
							mData.getUrl(), mData);
				}
			}

			break;
		// Opens the author's community page with the uid nested in a bundle under "bundle". Topics
		// under review show only a toast.
		case R.id.topic_name:
			if (mData.getStatus() == 0) {
				ToastUtils.instance().showTextToast(R.string.topic_pass_loading);
				return;
			}

			if(getContext() == null){
				return;
			}

			Intent intent = new Intent(getContext(),TaCommunityActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle b = new Bundle();
			b.putInt("id", mData.getUid());
			intent.putExtra("bundle", b);
			getContext().startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	@Override
	public void getData(Object o, int mType, int position) {
		// A null or non-model argument keeps the previously bound model.
		if (o != null && o instanceof TopicContentModel) {
			mData = (TopicContentModel) o;
		}

		if (mData == null) {
			return;
		}

		if (getContext() == null) {
			return;
		}

		this.mType = mType;

		// The list position is kept on the model so that TopicContentActivity receives it as
		// clickItemPosition.
		mData.setClickItemPosition(position);

		topic_name.setOnClickListener(this);

		title = mData.getTitle();
		// stypeid 17 always shows ext, even for anonymous topics. Other anonymous topics show a
		// fixed label. Either way the name is disabled, so it opens no author's page.
		if (mData.getIsAnonymous() == 1 || mData.getStypeid() == 17) { // 非匿名显示用户名，匿名显示匿名用户
			if (mData.getStypeid() != 17) {
				StringBuilder builder = new StringBuilder(""); 
				builder.append("匿名用户");
				topic_name.setText(builder.toString());
			} else {
				topic_name.setText(mData.getExt());
			}
			topic_name.setEnabled(false);
			topic_name.setTextColor(Color.parseColor("#aaaaaa"));
		} else if (mData.getIsAnonymous() == 0) {
			topic_name.setEnabled(true);
			topic_name.setText(mData.getExt());
			if (VivaApplication.config.isNightMode()) {
				topic_name
						.setTextColor(getContext()
								.getResources()
								.getColor(
										R.color.topic_article_comment_title_night));
			} else {
				topic_name
						.setTextColor(getContext()
								.getResources()
								.getColor(
										R.color.topic_article_comment_title_day));
			}
		}

		// 设置点击状态
		if (mData.isClick()) {
			// isClick was set by a row click in onClick.
			topic_title.setRead(true);
		} else {
			topic_title.setRead(false);
		}

		// 设置搜索关键字
		if (!TextUtils.isEmpty(VivaApplication.config.mSearchKeyWord)) {
			// Only non-empty keywords are highlighted, so setKeyRed never receives an empty
			// pattern.
			topic_title.setText(setKeyRed(title,
					VivaApplication.config.mSearchKeyWord));
		} else {
			topic_title.setText(title);
		}
		topic_time.setText(DateUtil.getDistanceTime(mData.getTime()));
		topic_time.setTextColor(getContext().getResources().getColor(
				R.color.color_0));
		if (TextUtils.isEmpty(mData.getDesc())) {
			topic_content.setVisibility(View.GONE);
		} else {
			topic_content.setVisibility(View.VISIBLE);
			topic_content.setText(mData.getDesc());
		}

		// In the mType 3 list, offline topics are greyed out and their name cannot be clicked.
		// Other topics get the normal selector colours back, because a recycled row may have been
		// greyed out before.
		if (mType == 3) { // 下线的话题置灰显示
			if (mData.getStatus() == 3) {
				topic_name.setEnabled(false);
				if (VivaApplication.config.isNightMode()) {
					topic_name.setTextColor(Color.parseColor("#aaaaaa"));
					topic_title.setTextColor(Color.parseColor("#777777"));
					topic_content.setTextColor(Color.parseColor("#777777"));
				} else {
					topic_name.setTextColor(Color.parseColor("#aaaaaa"));
					topic_title.setTextColor(Color.parseColor("#999999"));
					topic_content.setTextColor(Color.parseColor("#999999"));
				}
			} else if (mData.getIsAnonymous() == 0) { // 非匿名可以点击
				if (VivaApplication.config.isNightMode()) {
					topic_name
							.setTextColor(getContext()
									.getResources()
									.getColor(
											R.color.topic_article_comment_title_night));
					topic_title
							.setTextColor(getContext()
									.getResources()
									.getColor(
											R.color.night_topic_item_title_selector));
					topic_content
							.setTextColor(getContext()
									.getResources()
									.getColor(
											R.color.night_topic_item_title_selector));
				} else {
					topic_name
							.setTextColor(getContext()
									.getResources()
									.getColor(
											R.color.topic_article_comment_title_day));
					topic_title.setTextColor(getContext().getResources()
							.getColor(R.color.topic_item_title_selector));
					topic_content.setTextColor(getContext().getResources()
							.getColor(R.color.topic_item_title_selector));
				}
			} else if (mData.getIsAnonymous() == 1) { // 匿名不能点击
				topic_name.setTextColor(Color.parseColor("#aaaaaa"));
				topic_name.setEnabled(false);
			}
		}

		// 143 means no image, 144 three thumbnails, 145 one wide image and 146 a thumbnail with a
		// subtitle. Any other template leaves the image area as the previous bind left it.
		if (mData.getTemplate() == 143) { // 无图
			topic_bottom_img.setVisibility(View.GONE);
		} else if (mData.getTemplate() == 144) { // 三图
			topic_bottom_img.setVisibility(View.VISIBLE);
			ArrayList<String> image = new ArrayList<String>();
			if (!TextUtils.isEmpty(mData.getImg())) {
				image.add(mData.getImg());
			}
			if (!TextUtils.isEmpty(mData.getImage02())) {
				image.add(mData.getImage02());
			}
			if (!TextUtils.isEmpty(mData.getImage03())) {
				image.add(mData.getImage03());
			}

			setThreeImg(image);
		} else if (mData.getTemplate() == 145) { // 大图
			topic_bottom_img.setVisibility(View.VISIBLE);
			topic_bottom_img.setPadding(0, 0, 0, 0);
			setBigImg(mData.getImg());
		} else if (mData.getTemplate() == 146) { // 左图右文
			topic_bottom_img.setVisibility(View.VISIBLE);
			setLeftImgRightText(mData.getBigimg(), mData.getSubtitle());
		}

		// A follow state saved in the activity's map for this url replaces the list data. This way
		// a follow made in another row or screen survives a rebind.
		if (getContext() != null && getContext() instanceof TopicActivity) {
			TopicContentModel mData = ((TopicActivity) getContext())
					.getTopicFollowHasMap().get(this.mData.getUrl());
			if (mData != null) {
				this.mData.setFollowCount(mData.getFollowCount());
				this.mData.setIsFollowed(mData.getIsFollowed());
			}
		}
		// The bottom bar is built last, so that it shows the follow state merged from the map.
		setGuanzhu(mType, mData.getIsFollowed(), mData.getFollowCount(),
				mData.getCommentCount(), mData.getStatus());
	}

	// =================================================================下部分动态

	/**
	 * 刷新关注状态
	 * 
	 * @param PageLog
	 * @param isFollowed
	 * @param followCount
	 * @param commitCount
	 */
	private void upDate(int PageLog, int isFollowed, int followCount,
			int commitCount) {
		// These views exist only once setGuanzhu has run. A reply that arrives before the first
		// bind is therefore only recorded on the model.
		if (guanzhuButtonLayout == null || commentCountText == null
				|| guanzhuCounText == null) {
			return;
		}

		// Counts of 1,000,000 or more go through CommonUtils.getCount and get the 万 suffix.
		// Smaller counts print as is, so 999999 shows "999999".
		String content = "";
		// 评论数 万
		if (commitCount >= 1000000) {
			content = CommonUtils.getCount(commitCount) + "万";
		} else if (commitCount < 1000000) {
			content = "" + commitCount;
		}
		commentCountText.setText(content);

		// 关注数 万
		content = "";
		if (followCount >= 1000000) {
			content = CommonUtils.getCount(followCount) + "万";
		} else if (followCount < 1000000) {
			content = "" + followCount;
		}
		guanzhuCounText.setText(content);
		// In mType 3 the follow button is hidden, so only the counts are refreshed here.
		if (PageLog == 3) { // 我参与的话题隐藏关注按钮显示审核状态

		} else {
			if (isFollowed == 1) {
				gaunzhuButtonText.setText("已关注");
				if (VivaApplication.config.isNightMode()) {
					gaunzhuButtonText.setTextColor(Color.parseColor("#464646"));
				} else {
					gaunzhuButtonText.setTextColor(Color.parseColor("#cccccc"));
				}
				fragment_topic_guanzhu_img.setVisibility(View.GONE);
			} else {
				gaunzhuButtonText.setText("关注");
				if (VivaApplication.config.isNightMode()) {
					gaunzhuButtonText.setTextColor(Color.parseColor("#fd6b6c"));
				} else {
					gaunzhuButtonText.setTextColor(Color.parseColor("#ff6c6c"));
				}
				fragment_topic_guanzhu_img.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setGuanzhu(int PageLog, int isFollowed, int followCount,
			int commitCount, int status) {

		// The bar is inflated again on every bind, so the view fields always point at the latest
		// bar. This also resets any visibility that an earlier bind hid.
		topic_bottom_layout.removeAllViews();
		View headview = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_topic_guanzhu, null);
		topic_bottom_layout.addView(headview);

		commentCountText = (TextView) headview
				.findViewById(R.id.fragment_topic_guanzhu_comment);
		guanzhuCounText = (TextView) headview
				.findViewById(R.id.fragment_topic_guanzhu_count);
		gaunzhuButtonText = (TextView) headview
				.findViewById(R.id.fragment_topic_guanzhu_button);
		guanzhuButtonLayout = (LinearLayout) headview
				.findViewById(R.id.fragment_topic_guanzhu_button_linearlayout);
		fragment_topic_guanzhu_img = (ImageView) headview
				.findViewById(R.id.fragment_topic_guanzhu_img);
		fragment_topic_status_img = (ImageView) headview
				.findViewById(R.id.fragment_topic_status_img);
		guanzhuButtonLayout.setOnClickListener(this);
		guanzhuButtonLayout.setEnabled(true);

		String content = "";
		// 评论数 万
		if (commitCount >= 1000000) {
			content = CommonUtils.getCount(commitCount) + "万";
		} else if (commitCount < 1000000) {
			content = "" + commitCount;
		}
		commentCountText.setText(content);

		// 关注数 万
		content = "";
		if (followCount >= 1000000) {
			content = CommonUtils.getCount(followCount) + "万";
		} else if (followCount < 1000000) {
			content = "" + followCount;
		}
		guanzhuCounText.setText(content);

		// 用户无法关注自己发布的话题
		if (mData.getUid() == Login.getLoginId(getContext())
				&& guanzhuButtonLayout != null) {
			// The button is hidden when the topic's uid equals the logged-in id, so a user cannot
			// follow their own topic.
			guanzhuButtonLayout.setVisibility(View.GONE);
		}

		// The review-status layout shows a badge drawable for statuses 0 to 3 in day or night
		// form. Any other status keeps the layout's default background. It returns before the
		// follow label is styled.
		if (PageLog == 3) { // 我参与的话题隐藏关注按钮显示审核状态
			if (guanzhuButtonLayout != null) {
				guanzhuButtonLayout.setVisibility(View.GONE);
			}
			fragment_topic_status_img.setVisibility(View.VISIBLE);
			boolean isNightMode = VivaApplication.config.isNightMode();
			switch (status) {
			case 1: // 通过
				if (isNightMode) {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_pass_night);
				} else {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_pass_day);
				}
				break;
			case 0: // 审核中
				if (isNightMode) {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_ing_night);
				} else {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_ing_day);
				}
				break;
			case 2: // 未通过
				if (isNightMode) {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_unpass_night);
				} else {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_unpass_day);
				}
				break;
			case 3: // 下线
				if (isNightMode) {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_outline_night);
				} else {
					fragment_topic_status_img
							.setBackgroundResource(R.drawable.topic_outline_day);
				}
				break;
			}
			return;
		}

		if (isFollowed == 1) {
			gaunzhuButtonText.setText("已关注");
			if (VivaApplication.config.isNightMode()) {
				gaunzhuButtonText.setTextColor(Color.parseColor("#464646"));
			} else {
				gaunzhuButtonText.setTextColor(Color.parseColor("#cccccc"));
			}
			fragment_topic_guanzhu_img.setVisibility(View.GONE);
		} else {
			gaunzhuButtonText.setText("关注");
			if (VivaApplication.config.isNightMode()) {
				gaunzhuButtonText.setTextColor(Color.parseColor("#fd6b6c"));
			} else {
				gaunzhuButtonText.setTextColor(Color.parseColor("#ff6c6c"));
			}
			fragment_topic_guanzhu_img.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Edge of each grid thumbnail in pixels. onFinishInflate replaces the default 75 with a third
	 * of the screen width.
	 */
	int img_w = 75;

	/**
	 * 三个图
	 * 
	 * @param list
	 */
	private void setThreeImg(ArrayList<String> list) {
		topic_bottom_img.removeAllViews();
		View threeimg = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_topic_threeimg, null);
		topic_bottom_img.addView(threeimg);

		TopicGridView mGridView = (TopicGridView) threeimg
				.findViewById(R.id.fragment_topic_threegridview);
		TextView countImgText = (TextView) threeimg
				.findViewById(R.id.fragment_topic_count_icon);
		// The badge is shown only when the topic has more than three pictures, for example "5 图".
		// The grid itself never shows more than three.
		if (mData.getPiccount() > 3) {
			countImgText.setVisibility(View.VISIBLE);
			countImgText.setText(mData.getPiccount() + " 图");
		}
		if (list != null && list.size() > 0) {
			// subList is a view of the list, capped at the first three urls.
			if (list.size() > 3) { // 大于三张图，只显示3张
				mPicutureAdapter = new PicutureAdapter(list.subList(0, 3));
			} else { // 默认显示原有的图
				mPicutureAdapter = new PicutureAdapter(list);
			}
			mGridView.setAdapter(mPicutureAdapter);
			// Makes the grid ignore taps and show no pressed state.
			mGridView.setEnabled(false);
			mGridView.setPressed(false);
			mGridView.setClickable(false);
		}
	}

	/**
	 * 大图
	 * 
	 * @param url
	 */
	private void setBigImg(String url) {
		topic_bottom_img.removeAllViews();
		View bigimg = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_topic_bigimg, null);
		topic_bottom_img.addView(bigimg);

		ImageView bigimg_one = (ImageView) bigimg
				.findViewById(R.id.fragment_topic_bigimg_one);
		bigimg_one.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bundle data = new Bundle();
		// The screen width and a height of 130dp are passed to downloadImageStet as size hints,
		// along with a day or night placeholder.
		data.putInt("width", VivaApplication.config.getWidth());
		data.putInt("height",
				(int) AndroidUtil.dip2px(getContext(), 130));
		if (VivaApplication.config.isNightMode()) {
			VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
					bigimg_one, url, R.drawable.night_default_loading_internest,
					false, 300, data);
		} else {
			VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
					bigimg_one, url, R.drawable.day_default_loading_internest,
					false, 300, data);
		}
	}

	/**
	 * 左图右文
	 * 
	 * @param imgurl
	 * @param text
	 */
	private void setLeftImgRightText(String imgurl, String text) {
		topic_bottom_img.removeAllViews();
		View leftImgRightText = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_topic_leftimg_righttext, null);
		topic_bottom_img.addView(leftImgRightText);
		// 设置整体高度
		int h = (int) AndroidUtil.dip2px(getContext(), 62.0f);
		FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, h);
		// The whole block is fixed at 62dp tall. The thumbnail below is 66.5dp by 53dp, and it
		// loads with no placeholder.
		leftImgRightText.setLayoutParams(p1);

		ImageView fragment_topic_leftimg = (ImageView) leftImgRightText
				.findViewById(R.id.fragment_topic_leftimg);
		TextView fragment_topic_righttext = (TextView) leftImgRightText
				.findViewById(R.id.fragment_topic_righttext);

		h = (int) AndroidUtil.dip2px(getContext(), 53.0f);
		int w = (int) AndroidUtil.dip2px(getContext(), 66.5f);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
		fragment_topic_leftimg.setLayoutParams(p);

		Bundle data = new Bundle();
		data.putInt("width", w);
		data.putInt("height", h);
		VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
				fragment_topic_leftimg, imgurl, 0, false, 300, data);
		// 设置文字
		fragment_topic_righttext.setText(text);
	}

	// =================================================================下部分动态

	private class PicutureAdapter extends BaseAdapter {
		/**
		 * Urls for the grid, at most three of them.
		 */
		List<String> imgurl;

		public PicutureAdapter(List<String> imgurl) {
			this.imgurl = imgurl;
		}

		@Override
		public int getCount() {
			if (imgurl == null) {
				return 0;
			}
			return imgurl.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position past the end, instead of throwing.
			if (imgurl != null && position + 1 <= imgurl.size()) {
				return imgurl.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled cell keeps its square img_w layout, and only the image is loaded again.
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
				convertView.setLayoutParams(new AbsListView.LayoutParams(img_w,
						img_w));
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			Bundle data = new Bundle();
			data.putInt("width", img_w);
			data.putInt("height", img_w);
			if (VivaApplication.config.isNightMode()) {
				VivaGeneralUtil
						.downloadImageStet(
								VivaApplication.getAppContext(),
								(ImageView) convertView,
								getItem(position).toString(),
								R.drawable.night_default_loading_internest,
								false, 300, data);
			} else {
				VivaGeneralUtil
						.downloadImageStet(
								VivaApplication.getAppContext(),
								(ImageView) convertView,
								getItem(position).toString(),
								R.drawable.day_default_loading_internest,
								false, 300, data);
			}
			return convertView;
		}

	}

	/**
	 * Colours every occurrence of keyRed in sourceString red. Pattern.quote makes the keyword
	 * match literally and case-sensitively, so "a.b" matches only "a.b", not "axb".
	 */
	private SpannableString setKeyRed(String sourceString, String keyRed) {
		// 为要显示的字符串创建spannableString
		SpannableString spannableString = new SpannableString(sourceString);
		// keyRed为要标红的字符串，按字面匹配
		Pattern p = Pattern.compile(Pattern.quote(keyRed));
		Matcher m = p.matcher(spannableString);
		// Matches do not overlap: searching "aa" in "aaa" colours only the first two characters.
		while (m.find()) {
			// 获得匹配的字符串
			Integer start = m.start();
			Integer end = m.end();
			// 使用ForegroundColorSpan来让str文本变色
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * This row binds only through the three-argument getData. This form of the interface does
	 * nothing here.
	 */
	@Override
	public void getData(Object o, ArticleCommentBar articleCommentBar,
			XListView xListView, int type, int model, boolean isDanmakuOpen,
			int textSize, int textColor) {

	}
}
