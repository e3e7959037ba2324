// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

/** Hears of friend invitations made to the logged-in user. */
public interface EMContactListener {
	void onContactInvited(String username, String reason);
}
