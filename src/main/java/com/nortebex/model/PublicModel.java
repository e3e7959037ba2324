/*
 * Holder pairing an id, a resource int, text and a url with an Android Bitmap.
 */
package com.nortebex.model;

import android.graphics.Bitmap;

public class PublicModel {
	public int id;
	public int res;
	public String text;
	public String url;
	public Bitmap bmp; //用于上传的图片
}
