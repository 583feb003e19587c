/*
 * Holds the numbers and texts the Mine card shows: head icon, title, level, coins, experience,
 * social counts, sign-in flag and share link. There is no JSON constructor, so the code that reads
 * the personal-info answer fills each field through its setter, and any field left unset stays
 * null or 0.
 */
package viva.reader.meta.me;

/**
 * The Mine card of the home feed: the user's level, coins, experience, counts and share link,
 * filled from the personal-info answer.
 */
public class UserPersonalInfo {
	private int uid;
	private String headIcon;
	private String title;
	private int lvl;
	private int currency;
	/**
	 * exp is kept apart from lvl; nothing here derives one from the other.
	 */
	private int exp;
	private int status;
	/**
	 * The four counts are independent ints with no upper bound or non-negative check.
	 */
	private int friendsCount;
	private int fansCount;
	private int commentCount;
	private int likeCount;
	/**
	 * isSignin is a plain int stored as given, like status; no range or meaning is checked here.
	 */
	private int isSignin;
	private String tagName;
	private String feedShareUrl;

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsSignin() {
		return isSignin;
	}

	public void setIsSignin(int isSignin) {
		this.isSignin = isSignin;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getFeedShareUrl() {
		return feedShareUrl;
	}

	public void setFeedShareUrl(String feedShareUrl) {
		this.feedShareUrl = feedShareUrl;
	}
}
