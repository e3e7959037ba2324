/*
 * Holds one friend request row: database id, sender id, reason text, time and status.
 */
package com.zenlelin.opp.im.tool.chart;

/**
 * 好友申请消息，对应 new_friends_msgs 表
 */
public class InviteMessage {
	/**
	 * Row id, written by InviteMessgeDao.saveMessage from the insert result.
	 */
	private int id;
	/**
	 * 申请人环信id
	 */
	private String from;
	private String reason;
	private long time;
	/**
	 * Status is persisted as the enum ordinal, so reordering or inserting constants changes the
	 * meaning of rows already saved.
	 */
	private InviteMesageStatus status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * 申请状态，以 ordinal 存入 status 字段
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被申请 */
		BEAPPLYED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 我同意了对方的申请 */
		AGREED
	}
}
