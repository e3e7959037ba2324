// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

/** Hears, on the main thread, of each message that arrives for the logged-in user. */
public interface EMMessageListener {
	void onMessage(EMMessage message);
}
