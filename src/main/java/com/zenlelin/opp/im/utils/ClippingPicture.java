/*
 * Loads a resource image as a full Bitmap using BitmapFactory defaults, with no resizing or
 * cropping.
 */
package com.zenlelin.opp.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取
 */
public class ClippingPicture {

    /**
     * 读取资源图片
     */
    public static Bitmap decodeBitmapResourse(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
