/*
 * Shows one comment as a list header, with its replies loaded in the background into the list
 * below. onCreateView binds the views and reads the comment, topic type, creator id and anonymity
 * flag from the arguments. It then picks a header by topic type, wraps mList in a
 * CommunityCommentAdapter and starts HttpCommentTask, which appends the fetched replies to mList.
 * Liking runs the network call on a worker thread and posts the result code to mHandler, which
 * updates the shared LikeInfo through setLikeImg and redraws the avatars with init. The comment
 * bar belongs to the host TopicContentActivity: it is hidden while replies load and shown again
 * once the task finishes.
 */
package viva.reader.fragment.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.TopicContentActivity.commentData;
import viva.reader.activity.UserListActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.topic.TopicArticleAskCommentFragmentLinearLayout;

public class TopicArticleAllComment extends BaseFragment implements
		OnClickListener, commentData, OnScrollListener {

	private Button community_comment_back;
	private XListView fragment_topic_article_allcomment_listview;
	/**
	 * Backing list for the adapter's rows; setData and getCommentData change it and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<CommentList> mList = new ArrayList<CommentList>();
	private ArrayList<CommentList> mPageList = new ArrayList<CommentList>();
	/**
	 * Adapter index of the last row on screen, recomputed on every scroll callback; header rows
	 * count toward it.
	 */
	private int lastVisibleItem = 0;
	private CommunityCommentAdapter adapter;
	/**
	 * Comment bar owned by the host activity, fetched in
	 * autoLoad_fragment_topic_article_allcomment; it stays null when the host is not a
	 * TopicContentActivity.
	 */
	private ArticleCommentBar mArticleCommentBar;
	/**
	 * The parent comment shown in the header, read from the "modelItem" argument; the header
	 * builders, the like flow and the reply fetch all read it.
	 */
	private CommentListNewModelItem modelItem;
	private AllCommentListener listener;
	
	/**
	 * Read with Bundle.getInt and no default, so a missing key gives 0, which is the value that
	 * allows the author badge.
	 */
	private int IsAnonymous = -1;
	/**
	 * Topic type from "topicType"; 17 selects the ask-style header and makes new replies go in at
	 * index 1 instead of 0.
	 */
	private int type = -1;
	/**
	 * Uid of the topic's creator; a comment whose author uid equals it gets the author badge.
	 */
	private int creadId = -1;
	private ViewGroup progress_container;
	private ImageView huo;//火
	private TextView likesize;
	//头像
	private ImageView like_one;
	private ImageView like_two;
	private ImageView like_three;
	/**
	 * Same list object as the comment's LikeInfo like-user list, so entries that setLikeImg
	 * prepends show up when init redraws.
	 */
	private List<LikeUser> all_Huos;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the returned root is attached by the fragment framework.
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(
				R.layout.fragment_topic_article_allcomment, null, false);

		// Must run first: it binds the list view and fetches the host's comment bar, and both
		// header builders pass these on.
		autoLoad_fragment_topic_article_allcomment(root);

		// Arguments are read before the header is built, because both header builders use type,
		// creadId, IsAnonymous and modelItem.
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("topicType", -1);
			creadId = bundle.getInt("creadId", creadId);
			IsAnonymous = bundle.getInt("IsAnonymous");
			modelItem = (CommentListNewModelItem) bundle
					.getSerializable("modelItem");
		}
		
		// Headers are added before setAdapter because ListView only accepted headers before the
		// adapter on older Android releases.
		if (type == 17) {
			fragment_topic_article_allcomment_listview.addHeaderView(addHeaderAskView());
		} else {
			fragment_topic_article_allcomment_listview.addHeaderView(addHeaderView());
		}

		// The adapter gets this fragment, mList and modelItem; rows change only through mList
		// followed by notifyDataSetChanged.
		adapter = new CommunityCommentAdapter(getActivity(), this, mList, -1,
				modelItem,true,type);
		fragment_topic_article_allcomment_listview.setAdapter(adapter);

		// Starts the reply fetch; the progress view stays up until HttpCommentTask.onPostExecute
		// hides it.
		getData();

		return root;
	}

	/**
	 * Builds the standard header for the parent comment: avatar, author badge, award icons, level
	 * ring, name, time, stamp, text and the likes row. It also stores the like views in fields so
	 * that init and setLikeImg can redraw them later.
	 */
	private View addHeaderView() {
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.community_comment_header, null, false);

		ImageView community_square_icon = (ImageView) root
				.findViewById(R.id.community_square_icon);
		TextView community_square_name = (TextView) root
				.findViewById(R.id.community_square_name);
		TextView community_square_time = (TextView) root
				.findViewById(R.id.community_square_time);
		TextView community_square_content = (TextView) root
				.findViewById(R.id.community_square_content);
		MasterTextView community_square_icon_name = (MasterTextView) root
				.findViewById(R.id.community_square_icon_name);
		CircleProgressBar me_layout_new_header_experience = (CircleProgressBar) root
				.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar me_layout_black_circle = (CircleProgressBar) root
				.findViewById(R.id.me_layout_black_circle);
		ImageView me_layout_new_header_upper_miter = (ImageView) root
				.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView me_layout_new_header_middle_milter = (ImageView) root
				.findViewById(R.id.me_layout_new_header_middle_milter);

		RelativeLayout community_content_lay = (RelativeLayout) root
				.findViewById(R.id.community_content_lay);
		ImageView community_comment = (ImageView) root
				.findViewById(R.id.community_comment);
		ImageView community_square_name_icon = (ImageView) root
				.findViewById(R.id.community_square_name_icon);
		ImageView community_comment_stamp = (ImageView) root
				.findViewById(R.id.community_comment_stamp);
		
		//赞
		huo = (ImageView) root
				.findViewById(R.id.community_hot);
		
		likesize = (TextView) root
				.findViewById(R.id.community_hot_size);
		
		like_one = (ImageView) root
				.findViewById(R.id.like_one);
		like_two = (ImageView) root
				.findViewById(R.id.like_two);
		like_three = (ImageView) root
				.findViewById(R.id.like_three);

		// 夜间模式
		if (VivaApplication.config.isNightMode()) {
			root.setBackgroundColor(getActivity().getResources().getColor(
					R.color.template_bg_black));
		} else {
			root.setBackgroundColor(getActivity().getResources().getColor(
					R.color.template_bg_white));
		}

		// The content block of this layout is not used for this header.
		community_content_lay.setVisibility(View.GONE);

		if (modelItem != null) {
			// Status 1 or lower is treated as a not-logged-in user and gets the unlogin
			// placeholder; higher statuses get the logged-in placeholder. init uses the same rule.
			if (modelItem.getCommunityUser().getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(), community_square_icon,
						modelItem.getCommunityUser().getHeadIcon(),
						R.drawable.me_default_img_unlogin, true, 0, null);
			} else {
				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(), community_square_icon,
						modelItem.getCommunityUser().getHeadIcon(),
						R.drawable.me_default_img_login, true, 0, null);
			}
		}

		// 作者标识
		if (IsAnonymous == 0
				&& modelItem.getCommunityUser().getUid() == creadId) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) community_square_name_icon
					.getLayoutParams();
			layoutParams.leftMargin = (int) AndroidUtil.dip2px(getActivity(),
					8);
			community_square_name_icon.setLayoutParams(layoutParams);
			community_square_name_icon.setVisibility(View.VISIBLE);

			if (VivaApplication.config.isNightMode()) {
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) community_square_name_icon
						.getLayoutParams();
				layoutParams2.topMargin = (int) AndroidUtil.dip2px(
						getActivity(), 20);
				community_square_name_icon.setLayoutParams(layoutParams2);
				community_square_name_icon
						.setBackgroundResource(R.drawable.topic_author_night);

			} else {
				community_square_name_icon
						.setBackgroundResource(R.drawable.topic_author_day);
			}

		} else {
			community_square_name_icon.setVisibility(View.GONE);
		}

		community_square_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the commenter's community page; the uid goes under "id" and -1 under
				// "posititon" inside a nested bundle extra named "bundle".
				Intent i = new Intent(getActivity(), TaCommunityActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("id", modelItem.getCommunityUser().getUid());
				b.putInt("posititon", -1);
				i.putExtra("bundle", b);
				startActivity(i);
			}
		});

		me_layout_black_circle.setSignleColor(true, 0x333333);
		// 领奖
		if (modelItem.getCommunityUser().getGoods() != null) {
			if (modelItem.getCommunityUser().getGoods().size() > 0) {
				if (modelItem.getCommunityUser().getGoods().size() > 1) {
					for (int i = 0; i < modelItem.getCommunityUser().getGoods()
							.size(); i++) {
						if (modelItem.getCommunityUser().getGoods().get(i)
								.getType() == 1) {
							VivaGeneralUtil.downloadImageStet(VivaApplication
									.getAppContext(),
									me_layout_new_header_upper_miter,
									modelItem.getCommunityUser().getGoods()
											.get(i).getImg(),
									R.drawable.community_goods_default, false,
									0, null);
						} else {
							VivaGeneralUtil.downloadImageStet(VivaApplication
									.getAppContext(),
									me_layout_new_header_middle_milter,
									modelItem.getCommunityUser().getGoods()
											.get(i).getImg(),
									R.drawable.community_goods_default, false,
									0, null);
						}

					}
				} else {
					if (modelItem.getCommunityUser().getGoods().get(0)
							.getType() == 1) {
						VivaGeneralUtil.downloadImageStet(VivaApplication
								.getAppContext(),
								me_layout_new_header_upper_miter, modelItem
										.getCommunityUser().getGoods().get(0)
										.getImg(),
								R.drawable.community_goods_default, false, 0,
								null);

						VivaGeneralUtil.downloadImageStet(VivaApplication
								.getAppContext(),
								me_layout_new_header_middle_milter, null,
								R.drawable.community_goods_default, false, 0,
								null);

					} else {
						VivaGeneralUtil.downloadImageStet(VivaApplication
								.getAppContext(),
								me_layout_new_header_upper_miter, modelItem
										.getCommunityUser().getGoods().get(0)
										.getImg(),
								R.drawable.community_goods_default, false, 0,
								null);
						VivaGeneralUtil.downloadImageStet(VivaApplication
								.getAppContext(),
								me_layout_new_header_middle_milter, null,
								R.drawable.community_goods_default, false, 0,
								null);
					}
				}
			} else if (modelItem.getCommunityUser().getGoods().size() == 0) {
				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(),
						me_layout_new_header_upper_miter, null,
						R.drawable.community_goods_default, false, 0, null);

				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(),
						me_layout_new_header_middle_milter, null,
						R.drawable.community_goods_default, false, 0, null);

			} else {
				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(),
						me_layout_new_header_upper_miter, null,
						R.drawable.community_goods_default, false, 0, null);
				VivaGeneralUtil.downloadImageStet(
						VivaApplication.getAppContext(),
						me_layout_new_header_middle_milter, null,
						R.drawable.community_goods_default, false, 0, null);
			}
		} // 领奖

		// 设置progress的状态
		setCircleProgress(community_square_icon_name,
				me_layout_new_header_experience,
				modelItem.getCommunityUser());

		if (VivaApplication.config.isNightMode()) {
			community_square_name.setTextColor(getResources().getColor(
					R.color.community_ta_night));
		} else {
			community_square_name.setTextColor(getResources().getColor(
					R.color.community_ta));
		}

		// 昵称
		RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) community_square_name
				.getLayoutParams();
		// Name indent and size are set in code, overriding the layout, for this header only.
		nameLP.leftMargin = (int) AndroidUtil.dip2px(getActivity(), 18);
		community_square_name.setLayoutParams(nameLP);
		community_square_name.setTextSize(15);

		community_square_name.setText(modelItem.getCommunityUser()
				.getNickName());
		// Relative time such as minutes or days ago, prefixed with a space to separate it from the
		// name.
		community_square_time.setText(" "
				+ DateUtil.getDistanceTime(modelItem.getCreatedAt()));

		// 印花
		community_comment_stamp.setImageResource(CommonUtils
				.setCommentStamp(modelItem.getStamp()));

		community_square_content.setText(modelItem.getContent());
		
		// Tapping the text hands the comment to the host's copyUserComment with type 2, the item's
		// position and its own reply list; the cast assumes the host is a TopicContentActivity.
		community_square_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TopicContentActivity) getActivity())
				.copyUserComment(modelItem.getContent(),
						mArticleCommentBar,
						modelItem.getCommunityUser()
								.getNickName(),
						modelItem.getCommunityUser().getUid(),2,
						modelItem.getPosition(),
						modelItem.getCommunityCommentInfo().getCommentList(),
						modelItem
						);
			}
		});
		
		// A null or empty title hides the title view rather than showing a blank badge.
		if (modelItem.getCommunityUser().getTitle() == null 
				|| modelItem.getCommunityUser().getTitle().isEmpty()) {
			community_square_icon_name.setVisibility(View.GONE);
		} else {
			community_square_icon_name.setVisibility(View.VISIBLE);
			community_square_icon_name.setText(modelItem.getCommunityUser().getTitle());
		}
		
		// all_Huos must be set before init, which returns early while it is null.
		all_Huos = modelItem.getLikeInfo().getLikeUser();
		
		init();
		
		//赞名单
		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(getActivity(),UserListActivity.TYPE_LIKE,modelItem.getId());
			}
		});
		
		like_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(getActivity(),UserListActivity.TYPE_LIKE,modelItem.getId());
			}
		});
		
		like_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(getActivity(),UserListActivity.TYPE_LIKE,modelItem.getId());
			}
		});
		
		int likes = modelItem.getLikeInfo().getLikeCount();
		String hotone = "";
		// Counts of 10000 or more are shown in 万 (units of 10000) with one decimal, rounded up.
		// For example, 12345 leaves 2345, and (2345+999)/1000 gives "1.3万". 10000 leaves 0 and
		// shows "1.0万". Remainders of 9000 or more are capped at ".9" so the decimal never becomes
		// "10".
		if (likes >= 10000) {
			int add = (likes % 10000);
			if (add >= 9000) {
				hotone = (likes/10000)+".9万";
			}else {
				hotone = (likes/10000)+"."+((add+999)/1000)+"万";
			}
		}else if (likes < 10000) {
			hotone = ""+(likes);
		}
		
		// The count text uses hotone as built above, so likes below 10000 show the plain number.
		likesize.setText(hotone+" 人赞过");
		
		//如果没点赞 则及可操作
		if (!modelItem.getLikeInfo().getLiked()) {
			
			huo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (NetworkUtil.isNetConnected(getActivity())) {
						topicLike();
					} else {
						ToastUtils.instance().showTextToast(R.string.network_not_available);	
					}
					
				}
			});
			
			
		}else {
			huo.setEnabled(false);
			huo.setBackgroundResource(R.drawable.comment_zan_button);
		}
		
		community_comment.setOnClickListener(this);

		return root;
	}
	
	/**
	 * Builds the header for type 17 topics with the custom ask layout, which takes the comment,
	 * comment bar, list view, current reply count, type and creator id. Replies have not been
	 * fetched yet on first creation, so mList.size() is then 0.
	 */
	private View addHeaderAskView() {
		
		TopicArticleAskCommentFragmentLinearLayout mTopicArticleAskCommentFragmentLinearLayout = (TopicArticleAskCommentFragmentLinearLayout) LayoutInflater
				.from(getActivity()).inflate(
						R.layout.fragment_topic_article_ask_comment, null,
						false);
		
		mTopicArticleAskCommentFragmentLinearLayout.getData(modelItem,mArticleCommentBar,fragment_topic_article_allcomment_listview,mList.size(),type,true,creadId,0);
		
		if (VivaApplication.config.isNightMode()) {
			mTopicArticleAskCommentFragmentLinearLayout
					.setBackgroundColor(getActivity().getResources().getColor(
							R.color.template_bg_black));
		} else {
			mTopicArticleAskCommentFragmentLinearLayout
					.setBackgroundColor(getActivity().getResources().getColor(
							R.color.template_bg_white));
		}
		
		return mTopicArticleAskCommentFragmentLinearLayout;
	}

	/**
	 * Returns the host's comment bar, or null when the host is not a TopicContentActivity.
	 */
	public ArticleCommentBar getCommentBar(){
		return mArticleCommentBar;
	}

	/**
	 * Forwards a reply's text, author and position to the host, together with this fragment's
	 * mList and modelItem. Nothing happens when the host is not a TopicContentActivity or has no
	 * comment bar.
	 */
	public void copyUserComment(String mContent,
			String mUserNickName, int uid, int position,int type) {
		if (getActivity() instanceof TopicContentActivity) {
			if (mArticleCommentBar != null) {
				((TopicContentActivity) getActivity())
						.copyUserComment(mContent,
								mArticleCommentBar, mUserNickName, uid, position,type,
								mList,
								modelItem
								);
			}
		}
	}

	/**
	 * Status 1 or lower draws the ring at 50 and passes -1 to the title; otherwise both take the
	 * colour CommonUtils derives from the user's level.
	 */
	private void setCircleProgress(MasterTextView mt_title,
			CircleProgressBar cpb, CommunityUserModel model) {
		if (model.getStatus() <= 1) {
			// 未登录
			cpb.setCircleProgress(50, true);
			mt_title.setProgressNotUi(-1);
		} else {
			cpb.setSignleColor(CommonUtils.getCurColor(model.getLvl()), false);
			mt_title.setProgressNotUi(CommonUtils.getCurColor(model.getLvl()));
		}
	}
	
	//点赞
	private void topicLike() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (modelItem != null) {
					Result<Boolean> result = new HttpHelper().subLike(modelItem
							.getId());
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putString("actionName", "zan");
					msg.setData(data);
					msg.what = result.getCode();
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created with the default Handler constructor, so it runs on the looper of the thread that
	 * built the fragment, which lets setLikeImg touch views. Only code 0 with action "zan" updates
	 * anything; other codes fall through to super silently.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				if (modelItem != null) {
					Bundle data = msg.getData();
					if (data != null) {
						String actionName = data.getString("actionName");
						if (!TextUtils.isEmpty(actionName)) {
							// 点赞

							if (actionName.equals("zan")) {
								LikeInfo likeInfo = modelItem.getLikeInfo();
								setLikeImg(likeInfo);
							}
						}
					}

				}
				
				break;
			}
			super.handleMessage(msg);

		}

	};
	
	/**
	 * Applies a successful like to the local model and views. It does nothing when the comment is
	 * already liked, which keeps a repeated success from counting twice, when the fragment has no
	 * activity, or when the local user record is missing.
	 */
	private void setLikeImg(LikeInfo likeInfo) {
		if (likeInfo != null) {
			if (!likeInfo.getLiked()) {
				if (getActivity() == null) {
					return;
				}
				
				// The logged-in user's stored record supplies the avatar URL for the new entry at
				// the front of the likes row.
				int loginId = Login.getLoginId(getActivity());
				UserInfoModel model = DAOFactory.getUserDAO().getUser(loginId);
				
				if (model != null) {
					if (!TextUtils.isEmpty(model.getUser_image())) {
						
						//添加头像
						likeInfo.setLikeCount(likeInfo.getLikeCount()+1);
						likeInfo.setLiked(true);
						
						LikeUser  likeuser = new LikeUser();
						likeuser.setHeadIcon(model.getUser_image());
						// Uid 1 and status 3 mark the local entry; status 3 is above 1, so init
						// draws it with the logged-in placeholder.
						likeuser.setUid(1);
						likeuser.setStatus(3);
						if (likeInfo.getLikeUser() != null) {
							likeInfo.getLikeUser().add(0,likeuser);
						}
						
						// The avatars redraw from all_Huos, which is this same list when likeInfo
						// came from modelItem, so the new entry shows first.
						init();
						
					}else {
						//添加头像
						likeInfo.setLikeCount(likeInfo.getLikeCount()+1);
						likeInfo.setLiked(true);
						
						LikeUser  likeuser = new LikeUser();
						// With no stored image the entry gets an empty URL, so the placeholder is
						// shown.
						likeuser.setHeadIcon("");
						likeuser.setUid(1);
						likeuser.setStatus(3);
						if (likeInfo.getLikeUser() != null) {
							likeInfo.getLikeUser().add(0,likeuser);
						}
						
						init();
						
					}
					
					// The button is disabled and switched to the liked drawable before the pulse
					// animation is attached and started.
					if (huo != null) {
						
						huo.setEnabled(false);
						huo.setBackgroundResource(R.drawable.comment_zan_button);
						Animation mAnimation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.comment_zan_button);
						mAnimation.setFillBefore(true);
						huo.setAnimation(mAnimation);// 开始动画

						mAnimation.start();
					}
				}

			}

		}
	}
	
	/**
	 * Draws up to three liker avatars from the first three entries of all_Huos. An empty list
	 * hides all three avatars and the count text, one entry hides avatars two and three, two
	 * entries hide avatar three, and three or more fill all three. It returns early until the list
	 * and the views have been set by addHeaderView, since the ask header never binds them.
	 */
	private void init() {
		
		if (all_Huos == null 
				|| like_one == null
				|| like_two == null
				|| like_three == null
				|| likesize == null) {
			return;
		}
		
		 switch (all_Huos.size()) {
		case 0:
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
			break;

		case 1:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);

			break;

		case 2:
			like_three.setVisibility(View.GONE);
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}
			
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_two,
						all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_two,
						all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}

			break;
		default:
			if (all_Huos.get(0).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_one,
						all_Huos.get(0).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}
			
			if (all_Huos.get(1).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_two,
						all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_two,
						all_Huos.get(1).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}
			
			if (all_Huos.get(2).getStatus() <= 1) {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_three,
						all_Huos.get(2).getHeadIcon(),
						R.drawable.me_default_img_unlogin, true,
						0,
						null);
			}else {
				VivaGeneralUtil.downloadImageStet(
						getActivity(),
						like_three,
						all_Huos.get(2).getHeadIcon(),
						R.drawable.me_default_img_login, true,
						0,
						null);
			}
			
			break;
		}
	}

	/**
	 * AppUtil.startTask runs HttpCommentTask with no parameters.
	 */
	private void getData() {
		AppUtil.startTask(new HttpCommentTask(), new Void[0]);
	}

	/**
	 * Fetches the replies of the parent comment by its id off the main thread and returns null
	 * when the id is empty.
	 */
	private class HttpCommentTask extends
			AsyncTask<Void, Void, Result<CommunityCommentInfo>> {

		@Override
		protected Result<CommunityCommentInfo> doInBackground(Void... params) {

			if (!TextUtils.isEmpty(modelItem.getId())) {

				Result<CommunityCommentInfo> result = new HttpHelper()
						.getComments(modelItem.getId());
				return result;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			// Progress is hidden and the comment bar shown whatever the result. Only code 0 with
			// data fills the list, so a failed request leaves an empty reply list with no error
			// message.
			progress_container.setVisibility(View.GONE);
			mArticleCommentBar.setVisibility(View.VISIBLE);
			if (result != null && result.getCode() == 0
					&& result.getData() != null) {
				setData(result.getData());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Appends the fetched replies after any already in mList. A null or empty list leaves the
	 * adapter untouched.
	 */
	private void setData(CommunityCommentInfo result) {
		List<CommentList> listvalue = result.getCommentList();
		if (listvalue != null && !listvalue.isEmpty()) {
			mList.addAll(listvalue);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds the list view, back button and progress view from the root layout, and hides the
	 * host's comment bar until loading ends.
	 */
	public void autoLoad_fragment_topic_article_allcomment(RelativeLayout root) {
		community_comment_back = (Button) root
				.findViewById(R.id.community_comment_back);
		fragment_topic_article_allcomment_listview = (XListView) root
				.findViewById(R.id.fragment_topic_article_allcomment_listview);

		progress_container = (ViewGroup) root
				.findViewById(R.id.progress_container);

		// Pull-to-refresh and load-more are both turned off, so the list shows only the single
		// fetch.
		fragment_topic_article_allcomment_listview.setPullRefreshEnable(false);
		fragment_topic_article_allcomment_listview.setPullLoadEnable(false);
		fragment_topic_article_allcomment_listview.setOnScrollListener(this);
		community_comment_back.setOnClickListener(this);

		if (getActivity() instanceof TopicContentActivity) {
			mArticleCommentBar = ((TopicContentActivity) getActivity())
					.getmArticleCommentBar();
			mArticleCommentBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Back asks the host to refresh its data through notifyDataByChange, then removes this
	 * fragment from its container. The comment icon asks the listener to open a reply to the
	 * parent comment with type 2 and the author's nickname; with no listener it does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_comment_back:
			if (getActivity() != null
					&& getActivity() instanceof TopicContentActivity) {
				((TopicContentActivity) getActivity()).notifyDataByChange();
			}
			AppUtil.removeFragmentById(getFragmentManager(),
					R.id.activity_topic_article_allcomment);
			break;
            case R.id.community_comment:
            if (listener != null) {
                listener.setComment(R.id.community_comment, modelItem, 2, modelItem.getCommunityUser().getNickName());
            }
            break;
		}

	}

	/**
	 * Host callback carrying a newly posted reply, ignored when null or after the fragment is
	 * detached. For type 17 the reply goes in at index 1 and only when mList already has entries,
	 * so with an empty list it is not added. Other types put it at index 0, at the top.
	 */
	@Override
	public void getCommentData(int num, CommentList comments,
			CommentListNewModelItem modelItem) {

		if (comments != null && !this.isDetached()) {
			if(type == 17){
				if(mList.size()>0){
					mList.add(1, comments);
				}
			}else{
				mList.add(0, comments);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Registers the receiver for comment-icon taps; it must be set before the icon is tapped,
	 * since onClick skips a null listener.
	 */
	public void setAllCommentListener(TopicArticleAllComment.AllCommentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			adapter.getCount();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 3 with 5 rows on screen gives 3 + 5 - 1 = 7.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * Implemented by the owner to open the reply input. onClick passes the icon's view id as num,
	 * the parent comment, type 2 and the parent author's nickname.
	 */
	public interface AllCommentListener {
        void setComment(int num, CommentListNewModel.CommentListNewModelItem modelItem, int type,String mParentNick);
    }
}
