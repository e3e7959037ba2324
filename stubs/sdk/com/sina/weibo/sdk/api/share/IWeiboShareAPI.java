// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean sendRequest(BaseRequest request);

	/** Answers a request sent earlier with success; false when none is waiting. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
