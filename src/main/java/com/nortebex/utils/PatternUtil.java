/*
 * Checks for an eleven-digit number that starts with 1 followed by a digit from 3 to 9.
 */
package com.nortebex.utils;

import java.util.regex.Pattern;

public class PatternUtil {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
