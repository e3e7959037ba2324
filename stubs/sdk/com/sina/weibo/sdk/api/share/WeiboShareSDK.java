// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
	// requests sent and not yet answered
	private static int waiting;

	private static synchronized boolean answer() {
		if (waiting == 0)
			return false;
		waiting--;
		return true;
	}

	private static synchronized void sent() {
		waiting++;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean sendRequest(BaseRequest request) {
				sent();
				return true;
			}

			// The intent is ignored; the SDK reads the Weibo client's reply from it.
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (!answer())
					return false;
				handler.onResponse(new BaseResponse());
				return true;
			}
		};
	}
}
