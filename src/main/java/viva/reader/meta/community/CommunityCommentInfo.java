/*
 * Builds the reply block of a post from JSON: the count, plus one CommentList per element of
 * "commentList", each filled through its setters. The empty constructor leaves commentList null
 * for code that fills the block through the setters instead.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replies of a post ("communityCommentInfo"): their count and the list shown.
 */
public class CommunityCommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int commentCount;
    private List<CommentList> commentList;

    /**
     * Unlike the JSON constructor, this one leaves commentList null until setCommentList is
     * called.
     */
    public CommunityCommentInfo() {
    }

    /**
     * Reads "commentCount" and the replies under "commentList".
     */
    public CommunityCommentInfo(JSONObject obj) {
        // commentCount comes straight from the JSON and is not derived from the list size; it is 0
        // when the key is missing.
        commentCount = obj.optInt("commentCount");
        // The list is created before the array is read, so getCommentList never returns null after
        // this constructor, even when "commentList" is absent.
        commentList = new ArrayList<CommentList>();
        JSONArray array = obj.optJSONArray("commentList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Each reply is built empty and filled key by key; grade becomes 0 when the item has
            // no "grade".
            CommentList comment = new CommentList();
            comment.setCommunityCommentId(item.optString("communityCommentId"));
            comment.setCommentContent(item.optString("commentContent"));
            comment.setUid(item.optInt("uid"));
            comment.setNickName(item.optString("nickName"));
            comment.setReplyUid(item.optInt("replyUid"));
            comment.setReplyName(item.optString("replyName"));
            comment.setGrade(item.optInt("grade"));
            commentList.add(comment);
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CommentList> getCommentList() {
        return commentList;
    }

    /**
     * This replaces the list outright, and the value passed may be null.
     */
    public void setCommentList(List<CommentList> commentList) {
        this.commentList = commentList;
    }
}
