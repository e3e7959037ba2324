/*
 * Formats the current system time through TimeUtil.getFormatDateTime, which decides the format.
 */
package com.zenlelin.opp.im.utils;

import com.nortebex.utils.TimeUtil;

/**
 * 时间工具
 */
public class DateUtil {

    /**
     * 当前时间，如 2015-06-01 12:30:00
     */
    public static String getNowTime() {
        return TimeUtil.getFormatDateTime(System.currentTimeMillis());
    }
}
