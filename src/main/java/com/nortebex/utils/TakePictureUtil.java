/*
 * Starts the camera, gallery or video picker with fixed request codes, then turns the returned
 * data into a cropped thumbnail plus a file path. Camera results come back through the File
 * returned by startCamera. Gallery results come back through the Intent's Uri, which getPath
 * resolves to a path. Both go through result, which returns null whenever the image cannot be
 * read.
 */
package com.nortebex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

/**
 * 工具类 拍照、相册选图、选视频
 * requestCode：1 拍照，2 相册，7 视频
 */
public class TakePictureUtil {

	/**
	 * 打开相机，照片保存到返回的文件（requestCode 1）
	 */
	public File startCamera(Activity act) {
		// The name is the current time in milliseconds, so successive shots do not overwrite each
		// other.
		File file = new File(act.getExternalFilesDir(null), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		act.startActivityForResult(intent, 1);
		// The caller must keep this File and pass it to onStartCammeraResult, because that method
		// reads the photo from the file.
		return file;
	}

	/**
	 * 打开相册选图片（requestCode 2）
	 */
	public void selectPictrue(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		act.startActivityForResult(intent, 2);
	}

	/**
	 * 选本地视频（requestCode 7）
	 */
	public void selectMp4(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		act.startActivityForResult(intent, 7);
	}

	/**
	 * 拍照返回：没有拍（文件为空）时返回 null，否则 "bitmap" 为 w×h 缩略图，"path" 为照片路径
	 */
	public HashMap<String, Object> onStartCammeraResult(Activity act, File file, int w, int h) {
		// A missing or empty file means the camera wrote nothing, and that case returns null.
		if (file == null || file.length() == 0)
			return null;
		return result(file.getPath(), w, h);
	}

	/**
	 * 相册返回：没有选图时返回 null，否则同 onStartCammeraResult
	 */
	public HashMap<String, Object> onStartPicDepotResult(Activity act, Intent data, int w, int h) {
		if (data == null || data.getData() == null)
			return null;
		// A Uri that cannot be resolved to a path yields null instead of a thumbnail.
		String path = getPath(act, data.getData());
		if (path == null)
			return null;
		return result(path, w, h);
	}

	private HashMap<String, Object> result(String path, int w, int h) {
		// exact is true, so the thumbnail is centre-cropped to exactly w×h.
		Bitmap bmp = ImageUtil.loadBitmap(w, h, path, true);
		if (bmp == null)
			return null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bitmap", bmp);
		map.put("path", path);
		return map;
	}

	/**
	 * Uri 转文件路径：file: 直接取路径，content: 查媒体库的 DATA 列
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if ("content".equals(uri.getScheme())) {
			// Only the DATA column is queried, and the first row's value is the file path.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					// The finally block closes the cursor even on this early return. An empty
					// cursor falls through and returns null.
					if (cursor.moveToFirst())
						return cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		}
		// Schemes other than file and content, such as http, always return null.
		return null;
	}

	/**
	 * 视频缩略图，居中裁剪成 w×h
	 */
	public static Bitmap getVideoThumbnail(String path, int w, int h) {
		if (path == null)
			return null;
		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bmp == null)
			return null;
		// The MINI_KIND frame is cropped to w×h, and the intermediate bitmap is recycled.
		return ThumbnailUtils.extractThumbnail(bmp, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
