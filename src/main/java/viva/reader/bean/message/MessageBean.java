/*
 * Plain holder for one message-center message, filled field by field through setters, with no
 * parsing or checks of its own.
 */
package viva.reader.bean.message;

/**
 * One message of the message center (community, system or topic), as MessageListModel parses it.
 * status 1 means read.
 */
public class MessageBean {
	/**
	 * Numeric row id, set but without a getter here; the message's own id is the string messageId.
	 */
	private int id;
	private String messageId;
	private String content;
	/**
	 * Set through setCategory only; no getter reads it back in this type.
	 */
	private int category;
	private int type;
	/**
	 * The id and type of the thing the message refers to; objectContent holds its text.
	 */
	private String objectId;
	private int objectType;
	/**
	 * Comment ids are strings and pair with commentContent and secondCommentContent, which hold
	 * the matching texts.
	 */
	private String commentId;
	private String secondCommentId;
	private String objectContent;
	private String commentContent;
	private String secondCommentContent;
	/**
	 * uid and relevantUid are numeric user ids, while relevantUserName and relevantHeadIcon hold
	 * the other user's name and icon text.
	 */
	private int uid;
	private int relevantUid;
	private String relevantUserName;
	private String relevantHeadIcon;
	/**
	 * Kept as a long, exactly as the parser passes it in.
	 */
	private long createTime;
	private int status;
	/**
	 * tagId, linkId, magId and pageNum are all strings, so any numeric value arrives as text.
	 */
	private String tagId;
	private String linkId;
	private String magId;
	private String pageNum;

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setSecondCommentId(String secondCommentId) {
		this.secondCommentId = secondCommentId;
	}

	public String getObjectContent() {
		return objectContent;
	}

	public void setObjectContent(String objectContent) {
		this.objectContent = objectContent;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getSecondCommentContent() {
		return secondCommentContent;
	}

	public void setSecondCommentContent(String secondCommentContent) {
		this.secondCommentContent = secondCommentContent;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getRelevantUid() {
		return relevantUid;
	}

	public void setRelevantUid(int relevantUid) {
		this.relevantUid = relevantUid;
	}

	public String getRelevantUserName() {
		return relevantUserName;
	}

	public void setRelevantUserName(String relevantUserName) {
		this.relevantUserName = relevantUserName;
	}

	public String getRelevantHeadIcon() {
		return relevantHeadIcon;
	}

	public void setRelevantHeadIcon(String relevantHeadIcon) {
		this.relevantHeadIcon = relevantHeadIcon;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getMagId() {
		return magId;
	}

	public void setMagId(String magId) {
		this.magId = magId;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
}
