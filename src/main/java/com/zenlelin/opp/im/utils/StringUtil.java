/*
 * Lenient number parsing of any value through toString(), with surrounding whitespace trimmed.
 */
package com.zenlelin.opp.im.utils;

/**
 * 字符串转换
 */
public class StringUtil {

    /**
     * 转成 Integer，null、空白或不是数字时为 null
     */
    public static Integer toInt(Object value) {
        try {
            // E.g. " 42 " gives 42, while "4.2" or a number past the int range gives null.
            return value == null ? null : Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 转成 long，null、空白或不是数字时为 0
     */
    public static long toLong(Object value) {
        try {
            // E.g. "abc" gives 0, so a stored 0 cannot be told apart from a failed parse.
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
