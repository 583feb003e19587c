/*
 * Parses a message-list response JSON object into header values (count, status, two timestamps,
 * unread count) and a list of MessageBean entries. The constructor reads the header first and
 * builds the list last. A missing or mistyped header key therefore aborts parsing with a logged
 * stack trace, leaving the later fields at 0 and the list null. Entries are then converted one by
 * one, and the getters expose the results.
 */
package viva.reader.meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.bean.message.MessageBean;

public class MessageListModel {
	private ArrayList<MessageBean> messageList;
	private int count;
	private int status;
	private long oldTimestamp;
	private long newTimestamp;
	private int unreadCount;  //用户更新后未读消息条数
	private JSONArray array;

	/**
	 * All reads use the strict get* accessors, so each of the six keys must be present with a
	 * usable type. For example, an object without "unreadCount" still keeps the array reference
	 * and the earlier header values, but getArrayList never runs.
	 */
	public MessageListModel(JSONObject obj) {
		try {
			array = obj.getJSONArray("messageList");
			setCount(obj.getInt("count"));
			setStatus(obj.getInt("status"));
			setOldTimestamp(obj.getLong("oldTimestamp"));
			setNewTimestamp(obj.getLong("newTimestamp"));
			setUnreadCount(obj.getInt("unreadCount"));
			if (array != null) {
				getArrayList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds messageList from scratch; an empty array yields an empty list rather than null.
	 */
	private void getArrayList(JSONArray array) {
		messageList = new ArrayList<MessageBean>();
		for (int i = 0; i < array.length(); i++) {
			// The try sits inside the loop so one malformed entry (any key missing or of the wrong
			// type) is logged and skipped while the rest still load; e.g. if entry 1 of 3 lacks
			// "pageNum", the list ends up with entries 0 and 2.
			try {
				MessageBean bean = new MessageBean();
				bean.setId(array.getJSONObject(i).getInt("id"));
				bean.setMessageId(array.getJSONObject(i)
						.getString("messageId"));
				bean.setContent(array.getJSONObject(i).getString("content"));
				bean.setCategory(array.getJSONObject(i).getInt("category"));
				bean.setType(array.getJSONObject(i).getInt("type"));
				bean.setObjectId(array.getJSONObject(i).getString("objectId"));
				bean.setObjectType(array.getJSONObject(i).getInt("objectType"));
				bean.setCommentId(array.getJSONObject(i).getString("commentId"));
				bean.setSecondCommentId(array.getJSONObject(i).getString("secondCommentId"));
				bean.setObjectContent(array.getJSONObject(i).getString("objectContent"));
				bean.setCommentContent(array.getJSONObject(i).getString("commentContent"));
				bean.setSecondCommentContent(array.getJSONObject(i).getString("secondCommentContent"));
				bean.setUid(array.getJSONObject(i).getInt("uid"));
				bean.setRelevantUid(array.getJSONObject(i).getInt("relevantUid"));
				bean.setRelevantUserName(array.getJSONObject(i).getString("relevantUserName"));
				bean.setRelevantHeadIcon(array.getJSONObject(i).getString("relevantHeadIcon"));
				bean.setCreateTime(array.getJSONObject(i).getLong("createTime"));
				bean.setStatus(array.getJSONObject(i).getInt("status"));
				bean.setTagId(array.getJSONObject(i).getString("tagId"));
				bean.setLinkId(array.getJSONObject(i).getString("linkId"));
				bean.setMagId(array.getJSONObject(i).getString("magId"));
				bean.setPageNum(array.getJSONObject(i).getString("pageNum"));
				
				// Reached only when every field above was read, so the list never holds a partly
				// filled bean.
				messageList.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the constructor stopped before the list was built, so callers need a null
	 * check.
	 */
	public ArrayList<MessageBean> getMessageList() {
		return messageList;
	}

	public void setMessageList(ArrayList<MessageBean> messageList) {
		this.messageList = messageList;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getOldTimestamp() {
		return oldTimestamp;
	}

	public void setOldTimestamp(long oldTimestamp) {
		this.oldTimestamp = oldTimestamp;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

	
}
