// Stand-in for the EaseMob chat SDK: a small working replacement kept in the app's process; see README.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Answers on a background thread, as the service does. */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				String error = LocalChatStore.login(userName, password);
				if (error == null)
					callback.onSuccess();
				else
					callback.onError(-1, error);
			}
		}).start();
	}

	/** Delivers on a background thread, then answers there, as the service does. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				String error = LocalChatStore.send(message);
				if (error == null)
					callback.onSuccess();
				else
					callback.onError(-1, error);
			}
		}).start();
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners on the main thread of a message that arrived for the logged-in user. */
	void arrived(final EMMessage message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (EMMessageListener listener : listeners)
					listener.onMessage(message);
			}
		});
	}

	public void logout() {
		LocalChatStore.logout();
	}

	/** Conversations are kept in memory already. */
	public void loadAllConversations() {
	}

	public void acceptInvitation(String username) throws EaseMobException {
		LocalChatStore.acceptInvitation(username);
	}

	public boolean deleteConversation(String username, boolean isGroup) {
		return LocalChatStore.deleteConversation(username);
	}

	public int getUnreadMsgsCount() {
		return LocalChatStore.unreadCount();
	}

	public Map<String, EMConversation> getAllConversations() {
		return LocalChatStore.conversations();
	}

	public EMConversation getConversation(String username) {
		return LocalChatStore.conversation(username);
	}
}
