// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return LocalChatStore.contactNames();
	}

	/** Records an invitation for the other account; it becomes a contact once it accepts. */
	public void addContact(String username, String reason) throws EaseMobException {
		LocalChatStore.invite(username, reason);
	}

	/**
	 * In one process an invitation is always made while its receiver is logged out: the logged-in user's
	 * invitations not yet heard of reach the listener here, once.
	 */
	public void setContactListener(EMContactListener listener) {
		for (Map.Entry<String, String> invitation : LocalChatStore.takeInvitations().entrySet())
			listener.onContactInvited(invitation.getKey(), invitation.getValue());
	}

	public void deleteContact(String username) throws EaseMobException {
		LocalChatStore.deleteContact(username);
	}
}
