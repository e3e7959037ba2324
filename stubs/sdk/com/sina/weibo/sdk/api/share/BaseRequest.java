// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
