// Stand-in for ShareSDK: sign-in completes with the platform's local account, a share completes; see README.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	// platform name -> {id, name, icon}
	private static final Map<String, String[]> localUsers = new HashMap<String, String[]>();

	/**
	 * These setters drop their values, unlike ShareSDK's ShareParams, which keeps them for the
	 * share.
	 */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImageData(Bitmap imageData) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}

		public void setShareType(int shareType) {
		}
	}

	private final String name;
	// keys of the user's name and icon in showUser's result, or null when the platform gives none
	private final String nameKey;
	private final String iconKey;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name, String nameKey, String iconKey) {
		this.name = name;
		this.nameKey = nameKey;
		this.iconKey = iconKey;
	}

	/** Test hook: the local account the platform signs in with. */
	public static synchronized void setLocalUser(String platformName, String id, String name, String icon) {
		localUsers.put(platformName, new String[] { id, name, icon });
	}

	private static synchronized String[] localUser(String platformName) {
		String[] user = localUsers.get(platformName);
		return user != null ? user : new String[] { platformName.toLowerCase() + "-local-user", platformName + "用户", "" };
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** There is no client to sign in through: nothing to switch. */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			public void run() {
				String[] user = localUser(name);
				db.set(user[0], user[1], user[2]);
				HashMap<String, Object> data = new HashMap<String, Object>();
				if (nameKey != null) {
					data.put(nameKey, user[1]);
					data.put(iconKey, user[2]);
				}
				if (l != null)
					l.onComplete(Platform.this, ACTION_USER_INFOR, data);
			}
		}).start();
	}

	/**
	 * Ignores params and reports only completion, never onError or onCancel; ShareSDK sends the
	 * content to the platform and can report failure.
	 */
	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			public void run() {
				if (l != null)
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		}).start();
	}

	public PlatformDb getDb() {
		return db;
	}
}
