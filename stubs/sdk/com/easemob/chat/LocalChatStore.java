// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
// All accounts, contacts, invitations and conversations of the process, under one lock.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LocalChatStore {
	private static final class Account {
		String password;
		final Set<String> contacts = new LinkedHashSet<String>();
		// inviter -> reason, for invitations no contact listener has heard of yet
		final Map<String, String> undelivered = new LinkedHashMap<String, String>();
		// other user's name -> conversation
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static String current;

	private LocalChatStore() {
	}

	private static Account account(String name) {
		Account account = accounts.get(name);
		if (account == null) {
			account = new Account();
			accounts.put(name, account);
		}
		return account;
	}

	private static Account me() throws EaseMobException {
		if (current == null)
			throw new EaseMobException("not logged in");
		return accounts.get(current);
	}

	private static EMConversation conversation(Account owner, String other) {
		EMConversation conversation = owner.conversations.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			owner.conversations.put(other, conversation);
		}
		return conversation;
	}

	/** Returns null when logged in, else the reason. An unknown user is registered with this password. */
	static synchronized String login(String user, String password) {
		current = null;
		if (user == null || user.length() == 0 || password == null)
			return "empty user name or password";
		Account account = account(user);
		if (account.password == null)
			account.password = password;
		if (!account.password.equals(password))
			return "wrong user name or password";
		current = user;
		return null;
	}

	static synchronized String currentUser() {
		return current;
	}

	/** Returns null when delivered, else the reason. */
	static synchronized String send(EMMessage message) {
		if (current == null || !current.equals(message.from))
			return "not logged in";
		if (message.to == null || message.to.length() == 0 || message.body == null)
			return "no receiver or body";
		deliver(message);
		return null;
	}

	static synchronized void logout() {
		current = null;
	}

	static synchronized List<String> contactNames() throws EaseMobException {
		return new ArrayList<String>(me().contacts);
	}

	static synchronized void invite(String to, String reason) throws EaseMobException {
		me();
		if (to == null || to.length() == 0 || to.equals(current))
			throw new EaseMobException("cannot invite " + to);
		account(to).undelivered.put(current, reason);
	}

	/** The logged-in user's invitations not yet delivered, inviter -> reason; they count as delivered now. */
	static synchronized Map<String, String> takeInvitations() {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (current != null) {
			Account me = accounts.get(current);
			out.putAll(me.undelivered);
			me.undelivered.clear();
		}
		return out;
	}

	static synchronized void acceptInvitation(String from) throws EaseMobException {
		Account me = me();
		if (from == null || from.length() == 0 || from.equals(current))
			throw new EaseMobException("cannot accept " + from);
		me.undelivered.remove(from);
		me.contacts.add(from);
		account(from).contacts.add(current);
	}

	static synchronized void deleteContact(String name) throws EaseMobException {
		me().contacts.remove(name);
		Account other = accounts.get(name);
		if (other != null)
			other.contacts.remove(current);
	}

	static synchronized Map<String, EMConversation> conversations() {
		Map<String, EMConversation> copy = new LinkedHashMap<String, EMConversation>();
		if (current != null)
			copy.putAll(accounts.get(current).conversations);
		return copy;
	}

	static synchronized EMConversation conversation(String other) {
		if (current == null)
			return new EMConversation(other);
		return conversation(accounts.get(current), other);
	}

	static synchronized boolean deleteConversation(String other) {
		return current != null && accounts.get(current).conversations.remove(other) != null;
	}

	static synchronized int unreadCount() {
		int count = 0;
		if (current != null)
			for (EMConversation conversation : accounts.get(current).conversations.values())
				count += conversation.getUnreadMsgCount();
		return count;
	}

	/**
	 * Puts the message in the sender's conversation with the receiver, and an unread copy in the receiver's;
	 * the message listeners hear of the copy when the receiver is logged in.
	 */
	static synchronized void deliver(EMMessage message) {
		conversation(account(message.from), message.to).addMessage(message);
		EMMessage copy = message.copy();
		copy.unread = true;
		conversation(account(message.to), message.from).addMessage(copy);
		if (message.to.equals(current))
			EMChatManager.getInstance().arrived(copy);
	}
}
