// Stand-in for the Tencent (QQ) open SDK: plain, a share succeeds; see README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		complete(listener);
	}

	/**
	 * Params are ignored; the SDK hands the share to QQ instead.
	 */
	private static void complete(final IUiListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
