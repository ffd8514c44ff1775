/*
 * Names the weekday that falls a given number of days from today.
 */
package com.velrito.mini.utils;

import java.util.Calendar;

public class TimeUtils {

	private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * 今天之后 days 天是周几, 周一到周日
	 */
	public static String getDayOfWeekAfter(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus 1. For example, Wednesday is 4,
		// which gives index 3, 周三. Negative days count backwards.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
