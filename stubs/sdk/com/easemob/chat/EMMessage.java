// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, VOICE
	}

	Type type;
	MessageBody body;
	String from;
	String to;
	long msgTime;
	boolean unread;

	EMMessage(Type type, MessageBody body, String from, String to) {
		this.type = type;
		this.body = body;
		this.from = from;
		this.to = to;
		this.msgTime = System.currentTimeMillis();
	}

	/** A message from the logged-in user; addBody and setReceipt complete it. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, null, LocalChatStore.currentUser(), null);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	EMMessage copy() {
		EMMessage copy = new EMMessage(type, body, from, to);
		copy.msgTime = msgTime;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
