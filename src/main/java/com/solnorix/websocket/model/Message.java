/*
 * Serializable data holder for one chat message, with public fields for sender, referenced
 * message, timing, content and room. Equality and hash code depend only on id, so two instances
 * with the same id are treated as the same entry in sets and maps.
 */
package com.solnorix.websocket.model;

import java.io.Serializable;

/**
 * 消息实结构
 */
public class Message implements Serializable {

	public int id;
	public String sessionId;
	public String type;
	public User user;
	public Message refer;
	public long time;
	public long position;
	public String status;
	public String content;
	public String image;
	public String location;
	public boolean history;
	public String supportBulletCurtain;
	public boolean deleted;
	public long createTime;
	public int count;
	public int messageId;
	public int roomId;
	public double order;
	public int imageWidth;
	public int imageHeight;
	public String stamp;
	public int liveRoomType;
	public String liveUrl;
	/**
	 * Any null or non-Message argument gives false; otherwise only the two ids are compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof Message) {
				return ((Message) o).id == id;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
