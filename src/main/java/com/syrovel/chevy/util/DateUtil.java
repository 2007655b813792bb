/*
 * Converts between the server's date strings and epoch milliseconds, and turns milliseconds into
 * display text, all in the device's default time zone. Both parse methods return 0 for blank or
 * unreadable input, and the format methods then show the epoch instead of failing. Every method
 * builds its own SimpleDateFormat on each call and does not use the public constants.
 */
package com.syrovel.chevy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 日期格式: 服务端的日期 yyyy-MM-dd, 时间 yyyy-MM-dd HH:mm:ss (优惠券等用 yyyy/MM/dd HH:mm:ss)
 */
public class DateUtil {

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat SHOW_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 例: 05月06日 星期二 */
	public static final SimpleDateFormat MMDD_WEEK_FORMAT = new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA);

	private static final String[] DATE_TIME_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	/**
	 * yyyy-MM-dd 转毫秒, 无法解析时返回0
	 */
	public static long parseToLong(String date) {
		if (StringUtils.isBlank(date)) {
			return 0;
		}
		try {
			// Parsing stops once the date is read, so "2024-05-06 10:00" gives midnight of that
			// day. Leniency is left on, so an out-of-range month rolls over into the next year.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime();
		} catch (ParseException e) {
			ALog.e(e);
		}
		return 0;
	}

	/**
	 * 服务端的日期时间转毫秒, 无法解析时返回0
	 */
	public static long dateTimeParseToLong(String dateTime) {
		if (StringUtils.isBlank(dateTime)) {
			return 0;
		}
		String text = dateTime.trim();
		// The longer patterns come first because parse accepts a prefix. "2024-05-06 10:00" fails
		// the first two patterns and matches "yyyy-MM-dd HH:mm" before the bare date pattern can
		// drop its time.
		for (String pattern : DATE_TIME_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects impossible values such as 30 February, so the loop moves on
			// to the next pattern instead of rolling the value over.
			format.setLenient(false);
			try {
				return format.parse(text).getTime();
			} catch (ParseException e) {
			}
		}
		ALog.e("dateTimeParseToLong failed:" + dateTime);
		return 0;
	}

	/**
	 * 毫秒转 yyyy-MM-dd
	 */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 日期时间转 MM月dd日
	 */
	public static String formatCHMonthDay(String dateTime) {
		return new SimpleDateFormat("MM月dd日").format(new Date(dateTimeParseToLong(dateTime)));
	}

	/**
	 * 毫秒转 yyyy年MM月dd日
	 */
	public static String formatZhDate(long millis) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(millis));
	}

	/**
	 * yyyy-MM-dd 转 yyyy年MM月dd日
	 */
	public static String format2ZhDate(String date) {
		return formatZhDate(parseToLong(date));
	}
}
