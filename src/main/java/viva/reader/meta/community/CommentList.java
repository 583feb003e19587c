/*
 * Plain holder for one reply under a post, with no parsing of its own. CommunityCommentInfo
 * creates it empty and copies each JSON key in through the setters. It is Serializable with a
 * fixed serialVersionUID, so a reply list can be kept together with its post.
 */
package viva.reader.meta.community;

import java.io.Serializable;

/**
 * One reply under a post ("commentList"): its id and text, who wrote it, whom it answers, and
 * its grade (2 reply to the post, 3 reply to a reply).
 */
public class CommentList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String communityCommentId;
    private String commentContent;
    /**
     * uid is the writer of this reply, while replyUid and replyName identify the user it answers.
     */
    private int uid;
    private String nickName;
    private int replyUid;
    private String replyName;
    /**
     * grade is 2 or 3 as the class describes; when filled from JSON with the key missing, optInt
     * leaves it 0.
     */
    private int grade;

    public String getCommunityCommentId() {
        return communityCommentId;
    }

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
