/*
 * Holds a comment sent from this device in CommentItem: author uid and nickname, text and creation
 * time, set only through the setters.
 */
package viva.reader.meta.article;

import java.io.Serializable;

/**
 * Comments written on this device; CommentItem holds one just sent.
 */
public class CommentListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The nested class is static, so it serializes without an outer instance.
	 */
	public static class CommentItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String uid;
		private String nickname;
		private String content;
		private long createdAt;

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
		}
	}
}
