package viva.reader.widget.topic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.ShuoMClickableSpan;

/**
 * One reply under a topic comment: "name : content", or "name回复name : content" for a reply
 * to a reply (grade 3). The names open the users' pages, the content replies in the topic page.
 */
public class CommentLineLayout extends LinearLayout {

	private List<CommentList> mCommentList;
	private CommentListNewModel.CommentListNewModelItem mItem;

	public CommentLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The replies of the comment; a tap on the content hands them to the topic page.
	 */
	public void setCommentList(List<CommentList> commentList) {
		mCommentList = commentList;
	}

	public void setCommentListNewModelItem(CommentListNewModel.CommentListNewModelItem item) {
		mItem = item;
	}

	/**
	 * type is the list the row sits in (passed on to the name links), position the reply's index
	 * in the comment's replies.
	 */
	public void getData(CommentList item, int type, int position) {
		TextView text = (TextView) findViewById(R.id.community_square_tacomment_name);
		String nickName = "" + item.getNickName();
		SpannableString name = new SpannableString(nickName);
		name.setSpan(new ShuoMClickableSpan(nickName, getContext(), item.getUid(), position, type), 0,
				nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text.setText(name);
		if (item.getGrade() == 3) {
			text.append("回复");
			String replyName = "" + item.getReplyName();
			SpannableString reply = new SpannableString(replyName);
			reply.setSpan(new ShuoMClickableSpan(replyName, getContext(), item.getReplyUid(), position, type), 0,
					replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			text.append(reply);
		}
		String content = " : " + item.getCommentContent();
		SpannableString contentSpan = new SpannableString(content);
		contentSpan.setSpan(new CommentMClickableSpan(content, getContext(), position, nickName, item.getUid(),
				item.getCommunityCommentId(), mCommentList, mItem), 0, content.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text.append(contentSpan);
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setBackGround(int color) {
		setBackgroundColor(color);
	}
}
