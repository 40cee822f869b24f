/*
 * Formats millisecond times with SimpleDateFormat patterns in the default time zone and locale,
 * and gives the current time in whole seconds.
 */
package com.sk.xld.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 当前时间（秒） */
	public static int sk_time_current_time() {
		// Divides by 1000 and truncates to whole seconds as an int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** yyyy-MM-dd */
	public static String s_long_2_str(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String f_long_2_str(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** MM-dd */
	public static String ss_long_2_str(long millis) {
		return new SimpleDateFormat("MM-dd").format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm:ss 格式的时间取 HH:mm */
	public static String getSimpleTime(String time) {
		try {
			// A string not in the yyyy-MM-dd HH:mm:ss shape throws ParseException, and the method
			// then returns an empty string.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			return new SimpleDateFormat("HH:mm").format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	/** 星期几，如 周一 */
	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK_DAYS
		// starting at 周日.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
