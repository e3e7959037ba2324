// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 shared, 1 cancelled, 2 failed. */
	public int errCode;
}
