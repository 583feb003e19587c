package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunitySquareAllModel;

/**
 * A page of comments on an article, a magazine page or a topic: the total count and the comments
 * ("items").
 */
public class CommentListNewModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int commentCount;
	private ArrayList<CommentListNewModelItem> listNewModelItems = new ArrayList<CommentListNewModelItem>();

	/**
	 * One comment: its id, text, time and stamp, with the author, likes, replies and the comment
	 * it answers read as in a community post. position is its place in the shown list.
	 */
	public static class CommentListNewModelItem extends CommunitySquareAllModel {
		private static final long serialVersionUID = 1L;
		private String id;
		private String content;
		private long createdAt;
		private int stamp;
		private int position;

		public CommentListNewModelItem() {
		}

		public CommentListNewModelItem(JSONObject obj) {
			super(obj);
			id = obj.optString("id");
			content = obj.optString("content");
			createdAt = obj.optLong("createdAt");
			stamp = obj.optInt("stamp");
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
		}

		public int getStamp() {
			return stamp;
		}

		public void setStamp(int stamp) {
			this.stamp = stamp;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public CommentReplyCommentVo getCommentVo() {
			return getCommentReplyCommentVo();
		}
	}

	public CommentListNewModel() {
	}

	public CommentListNewModel(JSONObject obj) {
		commentCount = obj.optInt("commentCount");
		JSONArray items = obj.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			listNewModelItems.add(new CommentListNewModelItem(items.optJSONObject(i)));
		}
	}

	public int getCommentCount() {
		return commentCount;
	}

	public ArrayList<CommentListNewModelItem> getListNewModelItems() {
		return listNewModelItems;
	}

	public void setListNewModelItems(ArrayList<CommentListNewModelItem> listNewModelItems) {
		this.listNewModelItems = listNewModelItems;
	}
}
