/*
 * Renders one topic post with its author header, badges, level ring, stamp, time, text, a like bar
 * and an inline list of comment rows. onFinishInflate captures the child views and the inflater,
 * and the eight-argument getData then binds a CommentListNewModelItem into mData. getData rebuilds
 * the like bar through initZan and the comment rows through addComment. Clicks go through onClick,
 * either to activities or to the registered onCommentButtonListener. A like tap runs topicLike on
 * a worker thread, which messages mHanlder; on code 0, setLikeImg updates mData's LikeInfo and
 * redraws the like bar, so mData, mPosition and grade are shared by binding, clicks and the
 * handler.
 */
package viva.reader.widget.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 
 * 话题内容和评论碎片的线性组合
 * 
 */
public class TopicArticleCommentFragmentLinerLayout extends LinearLayout implements TopicFragmentData,View.OnClickListener{
	/** 评论条目的点击区域**/  
	private RelativeLayout community_square_tacomment_layout;
	/** 主贴内容区**/  
	private RelativeLayout fragment_topic_article_comment_relativelayout,fragment_topic_article_comment_head_layout;
	private TextView fragment_topic_article_comment_title,fragment_topic_article_comment_time,fragment_topic_article_comment_content;
	private ImageView fragment_topic_article_comment_hint,fragment_topic_article_comment_img;
	private CircularImage headicon;
	private MasterTextView fragment_topic_article_comment_mastertextview;
	/** 等级进度**/  
	private CircleProgressBar fragment_topic_article_comment_experience;
	private ImageView fragment_topic_article_comment_upper_miter,fragment_topic_article_comment_middle_milter;
	/** 点赞**/  
	private FrameLayout fragment_topic_aticle_comment_zan;
	/** 评论区**/  
	private LinearLayout fragment_topic_article_comment_radiogroup;
	
	/**
	 * Item from the last getData call whose object was a CommentListNewModelItem; a later call
	 * with null or another type keeps this one, and every click handler and the like reply read
	 * it.
	 */
	private CommentListNewModel.CommentListNewModelItem mData=null;
	/**
	 * mBar and mScrollview are only replaced by non-null arguments; the comment-button click
	 * returns early if either is null, and a comment-row click returns if mBar is null.
	 */
	private ArticleCommentBar mBar=null;
	private XListView mScrollview=null;
	
	/**
	 * Set to 2 by the content and comment-button clicks and passed to the listener; the "view all"
	 * row passes whatever value it holds at click time, 0 before any such click.
	 */
	int grade;
	/**
	 * Refreshed from mData.getPosition() before each listener call, and used as the list selection
	 * base (mPosition + 1) when the comment button is tapped.
	 */
	private int mPosition;
	
	/**
	 * Only the XML inflation constructor exists, so child lookups wait for onFinishInflate, when
	 * the children exist.
	 */
	public TopicArticleCommentFragmentLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * Resolves the post's child views by id and must run after inflation. Only the head layout
	 * gets its click listener here; the title and content listeners are attached in getData, and
	 * only when they have text.
	 */
	public void autoLoad_fragment_topic_article_comment() {
		
		fragment_topic_article_comment_relativelayout=(RelativeLayout) findViewById(R.id.fragment_topic_article_comment_relativelayout);
		fragment_topic_article_comment_title=(TextView) findViewById(R.id.fragment_topic_article_comment_title);
		fragment_topic_article_comment_hint=(ImageView) findViewById(R.id.fragment_topic_article_comment_hint);
		fragment_topic_article_comment_time=(TextView) findViewById(R.id.fragment_topic_article_comment_time);
		fragment_topic_article_comment_img=(ImageView) findViewById(R.id.fragment_topic_article_comment_img);
		fragment_topic_article_comment_content=(TextView) findViewById(R.id.fragment_topic_article_comment_content);
		fragment_topic_aticle_comment_zan=(FrameLayout) findViewById(R.id.fragment_topic_aticle_comment_zan);
		fragment_topic_article_comment_radiogroup=(LinearLayout) findViewById(R.id.fragment_topic_article_comment_radiogroup);
		fragment_topic_article_comment_head_layout=(RelativeLayout) findViewById(R.id.fragment_topic_article_comment_head_layout);
		fragment_topic_article_comment_upper_miter=(ImageView) findViewById(R.id.fragment_topic_article_comment_upper_miter);
		fragment_topic_article_comment_middle_milter=(ImageView) findViewById(R.id.fragment_topic_article_comment_middle_milter);
		fragment_topic_article_comment_mastertextview=(MasterTextView) findViewById(R.id.fragment_topic_article_comment_mastertextview);
		fragment_topic_article_comment_experience=(CircleProgressBar) findViewById(R.id.fragment_topic_article_comment_experience);
		headicon=(CircularImage) findViewById(R.id.fragment_topic_article_comment_icon);
		fragment_topic_article_comment_head_layout.setOnClickListener(this);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// In the layout editor the inflater and lookups are skipped, so initZan and addComment
		// return early there.
		if (this.isInEditMode())
			return;
		
		// The inflater must be set before initZan and addComment run, since both return without
		// it.
		inflayout = LayoutInflater.from(getContext());
		this.autoLoad_fragment_topic_article_comment();	
	}
	@Override
	protected void onDetachedFromWindow() {
		// Clearing the children on detach drops the inflated like bar and comment rows. A later
		// getData call rebuilds the like bar and comment rows.
		if(fragment_topic_article_comment_radiogroup!=null)
			fragment_topic_article_comment_radiogroup.removeAllViews();
		if(fragment_topic_aticle_comment_zan!=null)
			fragment_topic_aticle_comment_zan.removeAllViews();
		super.onDetachedFromWindow();
		
	}
	/**
	 * This interface overload has an empty body; binding happens only through the eight-argument
	 * getData.
	 */
	@Override
	public void getData(Object object, int bestResID, int resIDNotAuto) {
		
	}
	/**
	 * 初始化点赞
	 * @param likeInfo
	 */
	private void initZan(LikeInfo likeInfo,boolean isClickZan){
		// Rebuilds the like bar on every call: it clears the container, inflates a fresh
		// fragment_topic_article_zan view and wires its clicks to onClick. isClickZan true (after
		// a successful like) disables the button and plays the like animation. False disables the
		// button only if the item is already liked.
		fragment_topic_aticle_comment_zan.removeAllViews();
		if(inflayout==null){
			return;
		}
		ImageView fragment_topic_article_zan_button;
		CircularImage fragment_topic_article_zan_imgone; 
		CircularImage fragment_topic_article_zan_imgtwo;
		CircularImage fragment_topic_article_zan_imgthree;
		TextView fragment_topic_article_zan_text;
		ImageView fragment_topic_article_zan_comment_button;
		
		// Inflated with no parent, then added to the container below.
		View view = inflayout.inflate(R.layout.fragment_topic_article_zan, null, false);
		fragment_topic_article_zan_imgone=(CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgone);
		fragment_topic_article_zan_imgtwo=(CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgtwo);
		fragment_topic_article_zan_imgthree=(CircularImage) view.findViewById(R.id.fragment_topic_article_zan_imgthree);
		fragment_topic_article_zan_imgone.setOnClickListener(this);
		fragment_topic_article_zan_imgtwo.setOnClickListener(this);
		fragment_topic_article_zan_imgthree.setOnClickListener(this);
		fragment_topic_article_zan_button=(ImageView) view.findViewById(R.id.fragment_topic_article_zan_button);
		fragment_topic_article_zan_text=(TextView) view.findViewById(R.id.fragment_topic_article_zan_text);
		fragment_topic_article_zan_comment_button=(ImageView) view.findViewById(R.id.fragment_topic_article_zan_comment_button);
		fragment_topic_article_zan_button.setOnClickListener(this);
		fragment_topic_article_zan_comment_button.setOnClickListener(this);
		fragment_topic_article_zan_text.setOnClickListener(this);
		// Made visible again because getData hides this container for deleted topics.
		if(!fragment_topic_aticle_comment_zan.isShown()){
			fragment_topic_aticle_comment_zan.setVisibility(View.VISIBLE);
		}
		fragment_topic_aticle_comment_zan.addView(view);
		
		// With no LikeInfo the freshly inflated bar stays in its default state, with the button
		// enabled and no count or avatars filled in.
		if(likeInfo==null||getContext()==null){
			return;
		}
		
		if(isClickZan){
			fragment_topic_article_zan_button.setEnabled(false);
			fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
			Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.comment_zan_button);
			anim.setFillBefore(true);
			fragment_topic_article_zan_button.setAnimation(anim);
	        anim.start();
		}else{
			if(likeInfo.getLiked()){
				fragment_topic_article_zan_button.setEnabled(false);
				fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
			}
		}
		if(likeInfo.getLikeCount()==0){
			fragment_topic_article_zan_text.setVisibility(View.GONE);
		}else{
			int likeCout = likeInfo.getLikeCount();
			String value = "";
			// Like counts of ten thousand or more are shown in 万 with one decimal that is always
			// rounded up. For example, 12345 has remainder 2345, so (2345 + 999) / 1000 = 3 and the
			// text is "1.3万".
			if (likeCout >= 10000) {
				int remainder = likeCout % 10000;
				// Remainders of 9000 or more are capped at .9, because (remainder + 999) / 1000
				// would give 10 for 9001 to 9999. For example, 19500 shows "1.9万" rather than
				// "1.10万". A round 10000 gives (0 + 999) / 1000 = 0, so it shows "1.0万".
				if (remainder >= 9000) {
					value = (likeCout / 10000) + ".9万";
				}else{
					value = (likeCout / 10000) + "." + ((remainder + 999) / 1000)
							+ "万";
				}

			} else if (likeCout < 10000) {
				// Counts under ten thousand appear as plain digits, for example 345 becomes
				// "345人赞过".
				value = likeCout + "";
			}
			value = value + "人赞过";
			fragment_topic_article_zan_text.setText(value);
		}
		// Index i fills slot i + 1 and shows slots 1 to i + 1. Later iterations overwrite the
		// visibility, so after the loop min(size, 3) avatars are visible and entries past the
		// third fall to default. A liker with status 1 or below gets an empty URL and the unlogged
		// placeholder. An empty list leaves the slots as the layout declares them.
		List<LikeUser> liker = likeInfo.getLikeUser();
		if(liker!=null){
			for(int i = 0;i<liker.size();i++){
				switch (i) {
				case 0:
					if(getContext()!=null){
						if(liker.get(i).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgone, "",
									R.drawable.me_default_img_unlogin,true,0,null);
						}else{
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgone, liker.get(i).getHeadIcon().toString(),
									R.drawable.me_default_img_login,true,0,null);
						}
						fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
						fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
						fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
					}
					break;
				case 1:
					if(getContext()!=null){
						if(liker.get(i).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgtwo, "",
									R.drawable.me_default_img_unlogin,true,0,null);
						}else{
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgtwo, liker.get(i).getHeadIcon().toString(),
									R.drawable.me_default_img_login,true,0,null);
						}
						fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
						fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
						fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
					}
					break;
				case 2:
					if(getContext()!=null){
						if(liker.get(i).getStatus()<=1){
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgthree, "",
									R.drawable.me_default_img_unlogin,true,0,null);
						}else{
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_zan_imgthree, liker.get(i).getHeadIcon().toString(),
									R.drawable.me_default_img_login,true,0,null);
						}
						fragment_topic_article_zan_imgone.setVisibility(View.VISIBLE);
						fragment_topic_article_zan_imgtwo.setVisibility(View.VISIBLE);
						fragment_topic_article_zan_imgthree.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
				
			}
		}else{
			// A null liker list hides all three avatar slots.
			fragment_topic_article_zan_imgone.setVisibility(View.GONE);
			fragment_topic_article_zan_imgtwo.setVisibility(View.GONE);
			fragment_topic_article_zan_imgthree.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 展示评论
	 * @param commentList
	 */
	private  void addComment(CommentList commentList,int commentCount,int position) {
		// Each call inflates one new CommentLineLayout row and appends it to the comment
		// container. getData calls this in list order, so position is the comment's index in
		// mData's comment list.
		if(getContext()==null||inflayout==null){
			return;
		}
		CommentLineLayout communityComment = (CommentLineLayout) inflayout.inflate(
				R.layout.community_square_listview_three, null);
		// The row receives the whole comment list and the item as well as its own comment and
		// index.
		communityComment.setCommentList(mData.getCommunityCommentInfo().getCommentList());
		communityComment.setCommentListNewModelItem(mData);
		communityComment.getData(commentList, -1, position);

		community_square_tacomment_layout = (RelativeLayout) communityComment
				.findViewById(R.id.community_square_tacomment_layout);
		// Padding is given in raw pixels, not dp.
		community_square_tacomment_layout.setPadding(10, 10, 10, 0);
		// Only the first row shows community_square_tacomment_view.
		if (position == 0) {
			communityComment.findViewById(R.id.community_square_tacomment_view)
					.setVisibility(View.VISIBLE);
		} else {
			communityComment.findViewById(R.id.community_square_tacomment_view)
					.setVisibility(View.GONE);
		}
		this.community_square_tacomment_layout.setOnClickListener(this);
		// A row tap reports grade 3, the row index and the nickname read from mData's comment list
		// at that index. It refreshes mPosition first. Nothing happens without mBar or a
		// registered listener.
		community_square_tacomment_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBar == null) {
							return;
						}
						if (onCommentButton != null) {
							String nickName = mData.getCommunityCommentInfo()
									.getCommentList().get(position)
									.getNickName();
							mPosition = mData.getPosition();
							onCommentButton.CommentButtonListener(v.getId(), mData, 3,
									fragment_topic_article_comment_radiogroup, position, nickName, mPosition);
							return;
						}

					}
				});
		// Rows are appended in index order, so a row's child index equals its comment index; an
		// optional "view all" row is added after them.
		fragment_topic_article_comment_radiogroup.addView(communityComment);
	}
	
	/**
	 * 绑定主贴数据，并刷新头像、点赞和评论区
	 */
	@SuppressLint("ResourceType") @Override
	public void getData(Object object, ArticleCommentBar bar,
			XListView scrollview, int type, int intposition,
			boolean isTopicDeleted, int userId,int boardType) {
		
		
		// A null or differently typed object leaves the previous mData in place; with no item
		// bound at all the method returns before touching any view.
		if (object!=null&&object instanceof CommentListNewModel.CommentListNewModelItem) {
			mData = (CommentListNewModel.CommentListNewModelItem) object;
		}
		if(mData==null){
			return;
		}
		if(bar!=null){
			this.mBar=bar;
		}
		if(scrollview!=null){
			this.mScrollview=scrollview;
		}
		
		// Avatar rule matches the likers: status 1 or below shows the unlogged placeholder with an
		// empty URL, otherwise the head icon with the logged-in placeholder.
		CommunityUserModel userModel = mData.getCommunityUser();
		if(getContext()!=null){
			if(userModel.getStatus()<=1){
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
						headicon, "",
						R.drawable.me_default_img_unlogin,true,0,null);
			}else{
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
						headicon, userModel.getHeadIcon(),
						R.drawable.me_default_img_login,true,0,null);
			}
			// Badges of type 1 go to the upper slot and any other type to the middle slot. With
			// several badges, a later badge of the same type overwrites the earlier image. With
			// exactly one badge, the unused slot is loaded with a null URL so it shows
			// community_goods_default. With no badges or a null list, both slots show the default.
			if(userModel.getGoods()!=null){
				if(userModel.getGoods().size()>0){
					if(userModel.getGoods().size()>1){
						List<Goods> goods = userModel.getGoods();
						for(int i = 0;i<goods.size();i++){
							if(goods.get(i).getType() == 1){
								VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
										fragment_topic_article_comment_upper_miter, goods.get(i).getImg(),
										R.drawable.community_goods_default,false,0,null);
							}else{
								VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
										fragment_topic_article_comment_middle_milter, goods.get(i).getImg(),
										R.drawable.community_goods_default,false,0,null);
							}
						}
					}else{
						List<Goods> goods = userModel.getGoods();
						if(goods.get(0).getType() == 1){
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_comment_upper_miter, goods.get(0).getImg(),
									R.drawable.community_goods_default,false,0,null);
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_comment_middle_milter, null,
									R.drawable.community_goods_default,false,0,null);
						}else{
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_comment_middle_milter, goods.get(0).getImg(),
									R.drawable.community_goods_default,false,0,null);
							VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
									fragment_topic_article_comment_upper_miter, null,
									R.drawable.community_goods_default,false,0,null);
						}
					}
				}else{
					VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
							fragment_topic_article_comment_upper_miter, null,
							R.drawable.community_goods_default,false,0,null);
					VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
							fragment_topic_article_comment_middle_milter, null,
							R.drawable.community_goods_default,false,0,null);
				}
			}else{
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
						fragment_topic_article_comment_upper_miter, null,
						R.drawable.community_goods_default,false,0,null);
				VivaGeneralUtil.downloadImageStet(VivaApplication.getAppContext(),
						fragment_topic_article_comment_middle_milter, null,
						R.drawable.community_goods_default,false,0,null);
			}
		}
		
		// The title text and level ring are set from userModel whether or not a context is
		// available.
		setCircleProgress(fragment_topic_article_comment_mastertextview,fragment_topic_article_comment_experience, userModel);
		if(!TextUtils.isEmpty(userModel.getNickName())){
			if(!fragment_topic_article_comment_title.isShown()){
				fragment_topic_article_comment_title.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_title.setText(userModel.getNickName());
			fragment_topic_article_comment_title.setOnClickListener(this);
			// The author marker shows only when the post author's uid equals userId and boardType
			// is 0, choosing the night or day drawable by isNight. Otherwise its background is
			// cleared with 0. An empty nickname hides the title and leaves the marker as it was.
			if(userModel.getUid()==userId&&boardType ==0){
				if(isNight){
					fragment_topic_article_comment_hint.setBackgroundResource(R.drawable.topic_author_night);
				}else{
					fragment_topic_article_comment_hint.setBackgroundResource(R.drawable.topic_author_day);
		    	}
			}else{
				fragment_topic_article_comment_hint.setBackgroundResource(0);
			}
		}else{
			fragment_topic_article_comment_title.setVisibility(View.GONE);
		}
		// setCommentStamp maps the stamp to a drawable id, and 0 means no stamp, so the stamp
		// image is hidden.
		if(CommonUtils.setCommentStamp(mData.getStamp())!=0){
			if(!fragment_topic_article_comment_img.isShown()){
				fragment_topic_article_comment_img.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_img.setBackgroundResource(CommonUtils.setCommentStamp(mData.getStamp()));
		}else{
			fragment_topic_article_comment_img.setVisibility(View.GONE);
		}
		// The time text changes only when getDistanceTime returns non-empty text; otherwise the
		// previous text stays.
		if(!TextUtils.isEmpty(DateUtil.getDistanceTime(mData.getCreatedAt()))){
			fragment_topic_article_comment_time.setText(DateUtil.getDistanceTime(mData.getCreatedAt()));
		}
		// The content click listener is attached only when there is text. Empty content clears the
		// text view.
		if(!TextUtils.isEmpty(mData.getContent())){
			fragment_topic_article_comment_content.setText(mData.getContent());
			fragment_topic_article_comment_content.setOnClickListener(this);
		}else{
			fragment_topic_article_comment_content.setText("");
		}
		
		// A deleted topic hides the like bar and, through the check below, the comment area too.
		if(!isTopicDeleted){
			initZan(mData.getLikeInfo(),false);
		}else{
			fragment_topic_aticle_comment_zan.setVisibility(View.GONE);
		}
		
		
		
		
		// The comment area is cleared and rebuilt on each bind. commentCount is the total reported
		// by the item, not the number of rows in the list.
		if (mData.getCommunityCommentInfo() != null && mData.getCommunityCommentInfo().getCommentList() != null && !isTopicDeleted) {
			if(!fragment_topic_article_comment_radiogroup.isShown()){
				fragment_topic_article_comment_radiogroup.setVisibility(View.VISIBLE);
			}
			fragment_topic_article_comment_radiogroup.removeAllViews();
			final List<CommentList> commentList = mData.getCommunityCommentInfo().getCommentList();
			int listCount = commentList.size();
			int commentCount = mData.getCommunityCommentInfo().getCommentCount();
			for (int i = 0; i < listCount; i++) {
				addComment(commentList.get(i),commentCount,i);
			}
			// The "view all" row appears only when the total exceeds 10. For example, a total of
			// 25 shows "查看25条评论".
			if (commentCount > 10) {
				if(fragment_topic_article_comment_radiogroup !=null){
					View view = LayoutInflater.from(getContext()).inflate(R.layout.community_square_listview_five, null, false);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT
							);
					params.setMargins(0, 0, 0, 0);
					view.findViewById(R.id.linearLayout_all).setLayoutParams(params);
					view.findViewById(R.id.linearLayout_all)
					.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
					TextView textView_all=(TextView) view.findViewById(R.id.textView_all);
					textView_all.setText("查看"+commentCount+"条评论");
					// Its id is set to 1, so the listener receives 1 as the clicked id, with
					// comment index -1 and a null nickname.
					view.setId(1);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(onCommentButton!=null){
								onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_comment_radiogroup, -1, null, mPosition);
							}
						}
					});
					fragment_topic_article_comment_radiogroup.addView(view);
				}
			}
		} else {
			fragment_topic_article_comment_radiogroup.setVisibility(View.GONE);
		}
		
	
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Views wired in autoLoad, initZan and getData all share this dispatcher.
		switch (v.getId()) {
		// A tap on the post text reports grade 2, comment index -1 and the author's nickname.
		case R.id.fragment_topic_article_comment_content:
			grade = 2;
			mPosition = mData.getPosition();
			if(onCommentButton!=null){
				onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_comment_radiogroup, -1, mData.getCommunityUser().getNickName(), mPosition);
			}
			break;
		// Sends a like only when online, a LikeInfo exists and it is not yet liked. initZan also
		// disables the button once it is liked.
		case R.id.fragment_topic_article_zan_button:
			if(!NetworkUtil.isNetConnected(getContext())){
				ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
				return;
			}
			LikeInfo likeInfo = mData.getLikeInfo();
			if(likeInfo!=null){
				if(!likeInfo.getLiked()){
					topicLike();
				}
			}
		
			break;
		// Any liker avatar or the count text opens the like list for the post id.
		case R.id.fragment_topic_article_zan_imgone:
		case R.id.fragment_topic_article_zan_imgtwo:
		case R.id.fragment_topic_article_zan_imgthree:
		case R.id.fragment_topic_article_zan_text:
			if(getContext()==null){
				return;
			}
			UserListActivity.invoke(getContext(), UserListActivity.TYPE_LIKE, mData.getId());
			break;
		// Needs the bar, list and item. It reports grade 2 to the listener, then records scrollY
		// and selects list row mPosition + 1.
		case R.id.fragment_topic_article_zan_comment_button:
			if(mBar==null||mScrollview==null||mData==null){
				return;
			}
			
			grade = 2;
			mPosition = mData.getPosition();
			if(onCommentButton!=null){
				onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_comment_radiogroup, -1, mData.getCommunityUser().getNickName(), mPosition);
			}
			int[] rect = new int[2];
			v.getLocationOnScreen(rect);
			// scrollY is the button's screen y minus half the configured height. For example, y =
			// 1500 with height 1920 gives 540.
			scrollY = rect[1] - VivaApplication.config.getHeight() / 2;
			mScrollview.setSelection(mPosition+1);
			
			break;
		case R.id.fragment_topic_article_comment_title:
		// The title and head area open the author's community page, passing the uid as "id" inside
		// a bundle extra named "bundle". The case then falls through to default, which only
		// breaks.
		case R.id.fragment_topic_article_comment_head_layout:
			if(getContext() == null){
				return;
			}
			Intent intent = new Intent(getContext(), TaCommunityActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();   
			bundle.putInt("id", mData.getCommunityUser().getUid());  
			intent.putExtra("bundle", bundle);
			this.getContext().startActivity(intent);
		  default:
			break;
		}
		
		
	}
	/**
	 * Created on the thread that builds the view and receives topicLike's reply there. Only what
	 * == 0 (the subLike result code) with action "zan" updates the like bar, using mData's
	 * LikeInfo at handling time; other codes change nothing.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0 && mData!=null){
				Bundle data = msg.getData();
				if(data!=null){
					String action = data.getString("actionName");
					if(!TextUtils.isEmpty(action) ){
						if(action.equals("zan")){
							LikeInfo likeInfo = mData.getLikeInfo();		
							setLikeImg(likeInfo);
						}
					}
				}
			}
			super.handleMessage(msg);
		};
	}; 
	/**
	 * Static, so its value is shared by every instance; it is written only by the comment-button
	 * click.
	 */
	static int scrollY;
	/**
	 * Each call starts a new thread that reads mData when it runs, sends the like request and
	 * posts the result code as msg.what. With no item bound, no message is sent.
	 */
	private void topicLike() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(mData!=null){
					HttpHelper http = new HttpHelper();
					Result<Boolean> result = http.subLike(mData.getId());
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("actionName", "zan");
					msg.setData(bundle);
					msg.what = result.getCode();
					mHanlder.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	/**
	 * 点赞成功后把自己加入点赞列表，点赞数加一
	 */
	private void setLikeImg(LikeInfo likeInfo){
		// Applies the like locally only if it is not already marked liked, so a repeated success
		// reply does not count twice. It needs the logged-in user's record from the local
		// database. Both branches add one to the count, mark the item liked and put the user first
		// in the liker list, with an empty icon when the user has no image. They then redraw the
		// bar with the animation.
		if(likeInfo!=null&&!likeInfo.getLiked()&&getContext()!=null){
			int userId =Login.getLoginId(getContext());
			UserInfoModel user = DAOFactory.getUserDAO().getUser(userId);
			if(user!=null){
				if(!TextUtils.isEmpty(user.getUser_image())){
					likeInfo.setLikeCount(likeInfo.getLikeCount()+1);
					likeInfo.setLiked(true);
					LikeUser likeUser = new LikeUser();
					likeUser.setHeadIcon(user.getUser_image());
					likeUser.setUid(userId);
					likeUser.setStatus(user.getUser_type());
					// With a null liker list, only the count and the liked flag change, and
					// initZan then hides all avatar slots.
					if(likeInfo.getLikeUser()!=null)
						likeInfo.getLikeUser().add(0, likeUser);
					initZan(mData.getLikeInfo(),true);
				}else{
					likeInfo.setLikeCount(likeInfo.getLikeCount()+1);
					likeInfo.setLiked(true);
					LikeUser likeUser = new LikeUser();
					likeUser.setHeadIcon("");
					likeUser.setUid(userId);
					likeUser.setStatus(user.getUser_type());
					if(likeInfo.getLikeUser()!=null)
						likeInfo.getLikeUser().add(0, likeUser);
					initZan(mData.getLikeInfo(),true);
				}
				
				
			}
		}
	}
	/**
	 * Read once when the view is constructed, so a later mode change does not alter the author
	 * marker chosen in getData.
	 */
	boolean isNight=VivaApplication.config.isNightMode();
	private LayoutInflater inflayout=null;
	
	/**
	 * 设置等级进度条
	 * @param communityUser 用户信息，含称号和等级
	 */
	private void setCircleProgress(MasterTextView fragment_community_forum_find_comment_mastertextview, CircleProgressBar fragment_community_forum_find_comment_experience, CommunityUserModel communityUser) {
		// The title text is always set. Status 1 or below gets a fixed 50 ring and progress -1.
		// Other users get the colour that CommonUtils.getCurColor picks for their level, on both
		// the ring and the title.
		fragment_community_forum_find_comment_mastertextview.setText(communityUser.getTitle());
		if (communityUser.getStatus() <= 1) {
			fragment_community_forum_find_comment_experience.setCircleProgress(50,true);
			fragment_community_forum_find_comment_mastertextview.setProgressNotUi(-1);
		}else{
			fragment_community_forum_find_comment_experience.setSignleColor(CommonUtils.getCurColor(communityUser.getLvl()),false);
			fragment_community_forum_find_comment_mastertextview.setProgressNotUi(CommonUtils.getCurColor(communityUser.getLvl()));
		}
	}
	public void hideComment() {
		// community_square_tacomment_layout is set only by addComment, so this hides the comment
		// area only after at least one comment row has been built.
		if(community_square_tacomment_layout!=null){
			
			fragment_topic_article_comment_radiogroup.setVisibility(View.GONE);
		}
		
	}
	/**
	 * The listener receives the clicked view id (1 for "view all"), the item, the grade (2 for the
	 * post, 3 for a comment row), the comment container, the row index or -1, a nickname or null,
	 * and the item position.
	 */
	public interface onCommentButtonListener {
		void CommentButtonListener(int id,CommentListNewModel.CommentListNewModelItem mData,int grade,LinearLayout rg,int commentId,String familyId2,int position);
	}
	/**
	 * 设置评论listView 上下滑动时cmment item的背景
	 */
	public void setBackGround(){
		// Recolours each CommentLineLayout row through its own setBackGround and any
		// RelativeLayout child directly; other children are left unchanged.
		if(fragment_topic_article_comment_radiogroup!=null){
			int childCount=fragment_topic_article_comment_radiogroup.getChildCount();
			if(childCount>0){
				for(int i=0;i<childCount;i++){
					View child=fragment_topic_article_comment_radiogroup.getChildAt(i);
					if(child!=null&&child instanceof CommentLineLayout){
						((CommentLineLayout) child).setBackGround(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
					}else if(child!=null&&child instanceof RelativeLayout)
						((RelativeLayout) child).setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
				}
			}
		}
	}
	
	  /**
	   * While this is null, every click that reports to the listener does nothing beyond its local
	   * updates.
	   */
	  private onCommentButtonListener onCommentButton;
	    
	    public void setonCommentButtonListener(onCommentButtonListener listener){
	    	this.onCommentButton = listener;
	    }

}
