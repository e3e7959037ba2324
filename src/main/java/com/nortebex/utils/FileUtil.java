package com.nortebex.utils;

import android.os.Environment;

/**
 * 工具类 文件路径
 */
public class FileUtil {

	/**
	 * SD 卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
