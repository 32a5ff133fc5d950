/*
 * Turns epoch-second strings into date texts and relative ages, and millisecond counts into
 * countdown texts. Every date pattern goes through format, which trims, parses, scales to
 * milliseconds and formats in the device's default time zone with Locale.CHINA. getNewTimeString
 * picks a relative phrase from the age and falls back to getDate once the age is a day or more.
 */
package cn.com.solletia.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts. Inputs are epoch seconds as strings; a value that is not a number comes back as
 * it is ("" for null).
 */
public class TimeTools {

	private static String format(String seconds, String pattern) {
		if (seconds == null) {
			return "";
		}
		try {
			long ms = Long.parseLong(seconds.trim()) * 1000L;
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/** 刚刚 under a minute (or in the future), N分钟前, N小时前 within a day, else the date. */
	public static String getNewTimeString(Context context, String seconds) {
		long time;
		try {
			time = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			// A null input throws on trim and ends up here, returning an empty string.
			return seconds == null ? "" : seconds;
		}
		// Example: a time 7200 s in the past gives diff 7200, which is not under 3600 but is under
		// 86400, so 7200 / 3600 gives 2小时前; 90 s gives 1分钟前.
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		}
		return getDate(seconds);
	}

	/** yyyy-MM-dd */
	public static String getDate(String seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDateAndTime(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	/** Day of the month, two digits. */
	public static String getDateDay(String seconds) {
		return format(seconds, "dd");
	}

	/** Month, e.g. "3月". */
	public static String getDateMonth(String seconds) {
		return format(seconds, "M月");
	}

	/** A countdown of ms milliseconds as HH:mm:ss; hours may pass 24, below 0 counts as 0. */
	public static String getShowTime(long ms) {
		long s = Math.max(0, ms) / 1000;
		// Example: 3725000 ms gives s = 3725, which is shown as 01:02:05.
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
