package com.solnorix.websocket.model;

import java.io.Serializable;

/**
 * 消息发送者
 */
public class User implements Serializable {

	public String userId;
	public String name;
	public String avatar;
	//HOST 主持人, GUEST 嘉宾, GENERAL 普通用户
	public String role;
	//0、1 未登录
	public int status;
}
