/*
 * Static temp-file paths that stay null until initFileDir runs, so it must be called before either
 * is read. It uses the external cache directory, or the internal one when that is unavailable.
 */
package com.zenlelin.opp.im.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地文件目录
 */
public class SdCardUtil {
    /**
     * 裁剪图片的临时文件路径
     */
    public static String SdTEMP;
    /**
     * 同一临时文件的 Uri 字符串（file://）
     */
    public static String TEMP;

    /**
     * 在应用的外部缓存目录（没有时用内部缓存目录）下设定临时文件
     */
    public static void initFileDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        dir.mkdirs();
        SdTEMP = new File(dir, "temp.jpg").getPath();
        TEMP = "file://" + SdTEMP;
    }
}
