/*
 * Decodes image files at a reduced size and encodes bitmaps as JPEG for upload.
 */
package com.nortebex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 工具类 图片读取与转换
 */
public class ImageUtil {

	/**
	 * 读取图片并缩到 w×h 以内；exact 为 true 时居中裁剪成 w×h（缩略图）
	 */
	public static Bitmap loadBitmap(int w, int h, String path, boolean exact) {
		// If the file cannot be decoded this is null, and loadBitmap returns null too.
		Bitmap bmp = getSizedBitmap(w, h, path);
		if (bmp == null)
			return null;
		if (exact)
			return ThumbnailUtils.extractThumbnail(bmp, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// For example, a 1000×750 bitmap fitted into 500×500 gets scale min(0.5, 0.667) = 0.5 and
		// becomes 500×375. A scale of 1 or more returns the bitmap unchanged, so images are never
		// enlarged.
		float scale = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
		if (scale >= 1)
			return bmp;
		return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
	}

	/**
	 * 按 2 的倍数采样读取图片，宽高都不小于 w、h（原图更小时按原图）
	 */
	public static Bitmap getSizedBitmap(int w, int h, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This bounds-only pass reads the dimensions without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample size keeps doubling while another halving would still cover w×h. For a
		// 4000×3000 image and w = h = 500 it goes 1, 2, 4, then stops because 3000/8 = 375 is
		// below 500, so the result is decoded at 1000×750.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 图片转成 JPEG 输入流，用于上传
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		return new ByteArrayInputStream(Bitmap2Bytes(bm, false));
	}

	/**
	 * 图片转成 JPEG 字节；needRecycle 为 true 时转换后回收图片
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm, boolean needRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG the encoder produces.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Recycling happens only after compress, so the bytes are already taken when the bitmap is
		// freed.
		if (needRecycle)
			bm.recycle();
		return baos.toByteArray();
	}
}
