/*
 * Returns the path of the File given by SdcardUtil.getRoot.
 */
package com.nortebex.utils;

/**
 * 工具类 文件路径
 */
public class FileUtil {

	/**
	 * SD 卡根目录
	 */
	public static String getSDPath() {
		return SdcardUtil.getRoot().getPath();
	}
}
