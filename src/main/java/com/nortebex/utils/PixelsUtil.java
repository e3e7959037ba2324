/*
 * Converts dp to pixels. For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
 */
package com.nortebex.utils;

import android.content.Context;

/**
 * 工具类 尺寸换算
 */
public class PixelsUtil {

	/**
	 * dp 转 px，四舍五入
	 */
	public int dip2px(Context cxt, int dp) {
		return (int) (dp * cxt.getResources().getDisplayMetrics().density + 0.5f);
	}
}
