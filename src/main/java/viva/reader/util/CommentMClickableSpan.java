/*
 * A clickable span for a commenter's name that, on tap, hands the stored comment details to the
 * screen that created it. Each constructor takes one kind of host screen, stores it with the
 * comment data and sets from to that host's code. onClick switches on from to call the matching
 * host's copyUserComment with the argument set that host expects. Hosts are held as plain
 * references for as long as the span lives in its text.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

import viva.reader.activity.CommentActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMagShowFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;

/**
 * 用户昵称的点击事件
 *
 */
public class CommentMClickableSpan extends ClickableSpan {

	String text;
	/**
	 * Host code: 1 square, 2 friends, 3 home page, 4 CommentActivity, 5 community comment, 6 all
	 * comments, 7 magazine show, 8 topic comments, 9 TopicContentActivity through the context.
	 * Every constructor sets it, so -1 never reaches onClick.
	 */
	int from = -1;
	Context context;
	private CommunityFriendsFragement communityFriendsFragement;
	private CommunityHomepPageFragement communityHomepPageFragement;
	private CommunitySquareFragement communitySquareFragement;
	int groupPosition ;
	/**
	 * Constructors that take no child position leave it at 0, and hosts 5, 6, 8 and 9 never
	 * receive it.
	 */
	int childPosition = 0;
	/**
	 * These empty-string defaults remain for constructors that do not take the matching value.
	 */
	String nikename = "";
	String userName = "";
	int userId = 0;
	String twoid = "";
	String communityID = "";
	int mObjectType;
	String communityCommentId = "";
	String mCommentContent;
	/**
	 * Boxed, so it may be null; it is passed on to the host unchanged.
	 */
	Boolean isMe;
	private CommentListNewModel.CommentListNewModelItem modelItem = null;
	private CommunityMagShowFragement communityMagShowFragement;
	private CommentActivity commentActivity;
	private AllCommentFragement allCommentFragement;
	private CommunityCommentFragement communityCommentFragement;
	private TopicArticleAllComment allTopicFragment;
	private List<CommentList> list;

	

	/**
	 * Friends-feed host, code 2.
	 */
	public CommentMClickableSpan(int childPosition, String text,
			CommunityFriendsFragement communityFriendsFragement,
			Context context,int groupPosition,String nikename,String userName,int userId,String twoid,String communityID,String communityCommentId,int mObjectType,String mCommentContent,Boolean isMe) {
		this.childPosition =childPosition;
		this.text = text;
		this.communityFriendsFragement = communityFriendsFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 2 ;
	}
	
	/**
	 * Home-page host, code 3.
	 */
	public CommentMClickableSpan(int childPosition, String text,
			CommunityHomepPageFragement communityHomepPageFragement, Context context, int groupPosition, String nikename,String userName,int userId,String twoid,String communityID,String communityCommentId,int mObjectType,String mCommentContent,Boolean isMe) {
		this.childPosition =childPosition;
		this.text = text;
		this.communityHomepPageFragement = communityHomepPageFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 3;
	}
	
	

	/**
	 * Magazine-show host, code 7.
	 */
	public CommentMClickableSpan(int childPosition, String text,
			CommunityMagShowFragement communityMagShowFragement, Context context, int groupPosition, String nikename,String userName,int userId,String twoid,String communityID,String communityCommentId,int mObjectType,String mCommentContent,Boolean isMe) {
		this.childPosition =childPosition;
		this.text = text;
		this.communityMagShowFragement = communityMagShowFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 7;
	}

	/**
	 * Square host, code 1.
	 */
	public CommentMClickableSpan(int childPosition, String text,
			CommunitySquareFragement communitySquareFragement, Context context, int groupPosition, String nikename,String userName,int userId,String twoid,String communityID,String communityCommentId,int mObjectType,String mCommentContent,Boolean isMe) {
		this.childPosition = childPosition;
		this.text = text;
		this.communitySquareFragement = communitySquareFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.mObjectType = mObjectType;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 1;
	}


	

	/**
	 * CommentActivity host, code 4; unlike the community constructors, the text comes first and
	 * the child position follows the context, and no object type is taken.
	 */
	public CommentMClickableSpan(String text, CommentActivity commentActivity,
			Context context,int  childPosition, int groupPosition, String nikename,String userName,int userId,String twoid,String communityID,String communityCommentId,String mCommentContent,Boolean isMe) {
		this.text = text;
		this.commentActivity = commentActivity;
		this.context = context;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.twoid = twoid;
		this.communityID = communityID;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 4;
	}
	
	
	/**
	 * All-comments host, code 6; twoid and communityID keep their empty defaults because this host
	 * is not given them on click.
	 */
	public CommentMClickableSpan(String text, AllCommentFragement allCommentFragement, Context context, int groupPosition, String nikename,String userName,int userId,String communityCommentId,String mCommentContent,Boolean isMe) {
		this.text = text;
		this.allCommentFragement = allCommentFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 6;
	}
	
	/**
	 * Community comment host, code 5, with the same reduced argument set as code 6.
	 */
	public CommentMClickableSpan(String text,
			CommunityCommentFragement communityCommentFragement, Context context, int groupPosition, String nikename,String userName,int userId,String communityCommentId,String mCommentContent,Boolean isMe) {
		this.text = text;
		this.communityCommentFragement = communityCommentFragement;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		this.mCommentContent  = mCommentContent;
		this.isMe = isMe;
		from = 5;
	}

	/**
	 * Topic-comment host, code 8; content and isMe stay null because the click call does not pass
	 * them.
	 */
	public CommentMClickableSpan(String text,
			TopicArticleAllComment topicArticleAllComment, Context context,
			int groupPosition, String nikename, String userName, int userId,
			String communityCommentId) {
		this.text = text;
		this.allTopicFragment = topicArticleAllComment;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userName  = userName;
		this.userId = userId;
		this.communityCommentId = communityCommentId;
		from = 8;
	}
	
	
	/**
	 * The click is forwarded to the TopicContentActivity the given context belongs to.
	 */
	public CommentMClickableSpan(String text,
			Context context,int  groupPosition, String nikename,int userId,String communityCommentId,List<CommentList> list,CommentListNewModel.CommentListNewModelItem modelItem) {
		this.text = text;
		this.context = context;
		this.groupPosition = groupPosition;
		this.nikename = nikename;
		this.userId = userId;
		this.list = list;
		this.modelItem = modelItem;
		this.communityCommentId = communityCommentId;
		// Code 9 keeps no host field, so the activity is looked up from the context at click time.
		from = 9;
	}

	
	/**
	 * Left empty so the name keeps the text's own colour, without the link colour and underline
	 * ClickableSpan applies by default.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		
	}

	@Override
	public void onClick(View widget) {
		switch (from) {
		// Cases 1 to 7 call the host without a null check, so those constructors need a non-null
		// host.
		case 1:
			communitySquareFragement.copyUserComment(childPosition,groupPosition,nikename ,userName ,userId,twoid,communityID,mCommentContent,isMe);
			break;
		case 2:
			communityFriendsFragement.copyUserComment(childPosition,groupPosition,nikename ,userName ,userId,twoid,communityID,mCommentContent,isMe);
			break;
		case 3:
			communityHomepPageFragement.copyUserComment(childPosition,groupPosition,nikename ,userName ,userId,twoid,communityID,mCommentContent,isMe);
			break;
		case 4:
			// Only this host also receives the comment id alongside the full positional and
			// community fields.
			commentActivity.copyUserComment(childPosition,groupPosition,nikename ,userName ,userId,twoid,communityID,communityCommentId,mCommentContent,isMe);
			break;
		case 5:
			// Codes 5 and 6 pass the shorter argument list with no child position, nickname, twoid
			// or communityID.
			communityCommentFragement.copyUserComment(groupPosition,userName ,userId,communityCommentId,mCommentContent,isMe);
			break;
		case 6:
			allCommentFragement.copyUserComment(groupPosition,userName ,userId,communityCommentId,mCommentContent,isMe);
			break;
		case 7:
			communityMagShowFragement.copyUserComment(childPosition,groupPosition,nikename ,userName ,userId,twoid,communityID,mCommentContent,isMe);
			break;
		case 8:
			// Codes 8 and 9 are guarded, so a missing host or list makes the tap do nothing.
			if(allTopicFragment != null){
				allTopicFragment.copyUserComment(text,nikename,userId,3,groupPosition);
			}
			break;
		case 9:
			// The comment bar is fetched from the same activity at click time rather than stored
			// when the span is built.
			if(context != null && context instanceof TopicContentActivity && list != null){
				((TopicContentActivity) context).copyUserComment(text,((TopicContentActivity) context).getmArticleCommentBar(),nikename,userId,3,groupPosition,list,modelItem);
			}
			break;
		}
	}
}
