/*
 * Small static checks for the server success code, null-or-empty values and null-tolerant string
 * equality.
 */
package com.zenlelin.opp.im.utils;

/**
 * 判空、比较和服务器状态码检查
 */
public class CheckUtil {
    /** 服务器返回成功的状态码 */
    public static final int STATUS_OK = 2000000;

    public static boolean checkStatusOk(int status) {
        return status == STATUS_OK;
    }

    public static boolean isNull(Object value) {
        // Any value whose toString() is empty counts as null, e.g. "" or an empty StringBuilder; "
        // " does not.
        return value == null || value.toString().length() == 0;
    }

    public static boolean checkEquels(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
