/*
 * Plain contact holder: IM username, nickname, avatar, uid, pinyin spelling, header string,
 * identity code, unread count and a common-friend count.
 */
package com.zenlelin.opp.im.tool.chart;

/**
 * 联系人：环信id(username)、昵称、头像、uid、拼音、首字母、身份、未读消息数
 */
public class User {
	private String username;
	private String nick;
	private String avatar;
	/**
	 * uid and identity_id are boxed, so they can be null when unknown, unlike the two int
	 * counters, which default to 0.
	 */
	private Integer uid;
	private String pingYing;
	private String header;
	/**
	 * 身份 2：老师
	 */
	private Integer identity_id;
	private int unreadMsgCount;
	/**
	 * 共同好友数
	 */
	private int intersetCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getPingYing() {
		return pingYing;
	}

	public void setPingYing(String pingYing) {
		this.pingYing = pingYing;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Integer getIdentity_id() {
		return identity_id;
	}

	public void setIdentity_id(Integer identity_id) {
		this.identity_id = identity_id;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/**
	 * There is no matching setter in this class; a freshly built User returns 0.
	 */
	public int getIntersetCount() {
		return intersetCount;
	}
}
