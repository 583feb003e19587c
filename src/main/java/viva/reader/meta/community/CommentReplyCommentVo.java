/*
 * Holds one answer shown under a post or question, filled only through setters. Callers can read
 * the writer, head icon, text and createdAt. communityCommentId, replyId, replyUid, replyName and
 * grade have setters only, so they are written but not read back through this class. It declares
 * no serialVersionUID.
 */
package viva.reader.meta.community;

import java.io.Serializable;

/**
 * The answer shown under a post or question: who answered, what, and whom it replies to.
 */
public class CommentReplyCommentVo implements Serializable {
    private String communityCommentId;
    private int uid;
    private String nickName;
    private String headIcon;
    private String commentContent;
    /**
     * replyId, replyUid and replyName describe the answer being replied to; each is write-only
     * here.
     */
    private int replyId;
    private int replyUid;
    private String replyName;
    private int grade;
    /**
     * createdAt is a long and keeps whatever value setCreatedAt receives.
     */
    private long createdAt;

    public void setCommunityCommentId(String communityCommentId) {
        this.communityCommentId = communityCommentId;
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

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
