// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	/**
	 * Ignores every argument; the SDK builds its sign-in request from them.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** Signs the local account in at once: a token valid for a day, on the main thread. */
	public void anthorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "weibo-local-token");
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}
}
