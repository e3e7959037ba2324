// Stand-in for the WeChat open SDK: plain, every call succeeds; see README.
package com.tencent.mm.sdk.openapi;

public final class GetMessageFromWX {
	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
