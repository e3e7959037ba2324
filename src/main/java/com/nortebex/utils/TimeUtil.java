/*
 * Turns millisecond timestamps into date and time strings and works out an age from a birth date.
 * Most methods build a fresh SimpleDateFormat or use String.format date conversions in the
 * device's default time zone. getAge parses a yyyy-MM-dd string and compares its year, month and
 * day with today's.
 */
package com.nortebex.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类 时间
 */
public class TimeUtil {
	public static final String FORMAT_YEAR_MONTH_DAY="yyyy-MM-dd";
	
	public static final String FORMAT_YEAR_MONTH_DAY_word="yyyy年MM月dd日";
	
	public static final String FORMAT_YEAR_MONTH_DAY_TIME="yyyy年MM月dd日 HH:mm";
	/**
	 * 获取格式化后的时间
	 * 
	 * @param millSeconds
	 *            毫秒时间值
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatDateWord(long millSeconds) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_YEAR_MONTH_DAY);
		Date date = new Date(millSeconds);
		return format.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getFormatDateByType(long millSeconds,String type) {
		SimpleDateFormat format = new SimpleDateFormat(type);
		Date date = new Date(millSeconds);
		return format.format(date);
	}
	
	/**
	 * 获取格式化后的时间
	 * 
	 * @param millSeconds
	 *            毫秒时间值
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatDateFor(long millSeconds) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_YEAR_MONTH_DAY_TIME);
		Date date = new Date(millSeconds);
		return format.format(date);
	}
	/**
	 * 获取日期字符串，格式:"2013-04-01"
	 * 
	 * @param date
	 *            毫秒时间值
	 * @return
	 */
	public static String getFormatDate(long date) {
		// %tF is the ISO date form yyyy-MM-dd.
		return String.format("%tF", date);
	}

	/**
	 * 获取时间日期字符串 格式为 "2013-04-01 16:15:00"
	 * 
	 * @param date
	 *            毫秒时间值
	 * @return
	 */
	public static String getFormatDateTime(long date) {
		// %tT adds the 24-hour time HH:mm:ss after a space.
		return String.format("%tF", date) + " " + String.format("%tT", date);
	}

	/**
	 * 获得当前日期字符串 默认格式为"2013-04-01"
	 * 
	 * @return
	 */
	public static String getNowDate() {
		return String.format("%tF", System.currentTimeMillis());
	}

	/**
	 * 
	 * 计算年龄
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getAge(String birthDay) {
		if (birthDay == null) {
			return "0";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			System.out.println("123--->"+birthDay);
			date = sdf.parse(birthDay);
		} catch (ParseException e) {
			e.printStackTrace();
			return "0";
		}
		// Today's fields are read before cal is moved to the birth date, because setTime
		// overwrites them.
		Calendar cal = Calendar.getInstance();
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH)+1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(date);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH)+1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
		// Starts from the year difference and drops one when this year's birthday is still ahead.
		// For a birth month 5, day 10, with today month 5, day 9 and a year gap of 24, the result
		// is 23; on day 10 or later it stays 24.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			}else {
				age--;
			}
		}
		return age+"";
	}

}
