// Stand-in for the WeChat open SDK: plain, every call succeeds; see README.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	// the client version reported: new enough for sessions and timeline
	private static final int SUPPORTED_API = 0x21020001;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return SUPPORTED_API;
			}

			// Unlike the SDK, never checks req or needs WeChat installed.
			public boolean sendReq(BaseReq req) {
				return true;
			}

			public boolean sendResp(BaseResp resp) {
				return true;
			}
		};
	}
}
