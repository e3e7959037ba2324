// Stand-in for the WeChat open SDK: plain, every call succeeds; see README.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	/**
	 * The bitmap is dropped; the SDK stores it compressed as imageData.
	 */
	public WXImageObject(Bitmap bitmap) {
	}
}
