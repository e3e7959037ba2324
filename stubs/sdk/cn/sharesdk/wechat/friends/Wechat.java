// Stand-in for ShareSDK: sign-in completes with the platform's local account, a share completes; see README.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Wechat() {
		super(NAME, null, null);
	}
}
