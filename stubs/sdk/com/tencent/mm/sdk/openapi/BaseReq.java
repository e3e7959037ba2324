// Stand-in for the WeChat open SDK: plain, every call succeeds; see README.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
