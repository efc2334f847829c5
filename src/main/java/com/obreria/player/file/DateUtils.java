/*
 * Provides three shared date formatters, whose formatting calls are serialized, and day
 * comparisons made by truncating both dates to local midnight. It also builds a date from a day
 * and a clock string.
 */
package com.obreria.player.file;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
	/** 14 digits, used in log file names. */
	public static final SimpleDateFormat compactDateTimeFormat = new SharedFormat("yyyyMMddHHmmss");
	/** Prefix of each memory-log line. */
	public static final SimpleDateFormat shortDateTimeFormat = new SharedFormat("MM-dd HH:mm:ss ");
	/** Stamp of each buffered log line. */
	public static final SimpleDateFormat dateTimeFormat = new SharedFormat("yyyy-MM-dd HH:mm:ss");

	/** The formats are shared by the logging threads. */
	private static class SharedFormat extends SimpleDateFormat {
		SharedFormat(String pattern) {
			super(pattern);
		}

		/**
		 * DateFormat.format(Date) calls this three-argument method, so the lock covers ordinary
		 * calls. SimpleDateFormat holds mutable state, which makes sharing it between threads
		 * unsafe without such a lock.
		 */
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	}

	/**
	 * Uses the default time zone and locale, and clears everything below the day.
	 */
	private static Calendar dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static boolean isToday(Date date) {
		// Calendar.equals also compares calendar settings, and these match because both calendars
		// come from getInstance. A null date gives false.
		return date != null && dayOf(date).equals(dayOf(new Date()));
	}

	public static boolean isBeforeToday(Date date) {
		return date != null && dayOf(date).before(dayOf(new Date()));
	}

	public static boolean isAfterToday(Date date) {
		return date != null && dayOf(date).after(dayOf(new Date()));
	}

	/**
	 * The given day at the time "HH:mm" or "HH:mm:ss".
	 */
	public static Date setTimeOfDay(Date day, String time) {
		// Seconds and milliseconds default to zero. For example, "8:30" splits into ["8","30"],
		// which gives 08:30:00.000 on that day. A non-numeric part throws NumberFormatException.
		Calendar c = dayOf(day);
		String[] parts = time.trim().split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		c.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		c.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
		return c.getTime();
	}

	public static Date combineDateTime(Date date, String time) {
		return setTimeOfDay(date, time);
	}

	/**
	 * Whether [begin, end] overlaps [from, to].
	 */
	public static boolean isWithinPeriod(Date begin, Date end, Date from, Date to) {
		// The bounds are inclusive. For example, a span of 10:00 to 12:00 checked against 12:00 to
		// 13:00 counts as overlapping, because begin is not after 13:00 and end is not before
		// 12:00.
		return begin != null && end != null && !begin.after(to) && !end.before(from);
	}
}
