// Stand-in for ShareSDK: sign-in completes with the platform's local account, a share completes; see README.
package cn.sharesdk.framework;

public class PlatformDb {
	private volatile String userId;
	private volatile String userName;
	private volatile String userIcon;

	void set(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
