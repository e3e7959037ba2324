package com.nortebex.view;

/**
 * 圆形头像，用 Universal Image Loader 的圆形显示
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
