// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth weiboAuth;

	/**
	 * Ignores the activity, which the SDK uses to start the Weibo client.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/** No client to hand over to: signs in as the web flow does. */
	public void authorize(WeiboAuthListener listener) {
		weiboAuth.anthorize(listener);
	}

	/** authorize() answers by itself, so no result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
