// Stand-in for the Weibo SDK: plain, sign-in gives a local token and a share succeeds; see README.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public String actionUrl;
	public String title;

	public void setImageObject(Bitmap bitmap) {
	}
}
