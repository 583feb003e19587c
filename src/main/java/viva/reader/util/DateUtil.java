package viva.reader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists and pages. Times are epoch milliseconds, durations seconds.
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** "刚刚", "5分钟前", "3小时前", "2天前", then the date. */
	public static String getDistanceTime(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return parserTimeLongToYmd(time);
	}

	/** Like getDistanceTime, but items older than a day show month and day. */
	public static String getDistanceTimeForList(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < DAY) {
			return getDistanceTime(time);
		}
		return parserTimeLongToMD(time);
	}

	/** Start time of a live show: "今天 20:00" or "08-18 20:00". */
	public static String getLiveTime(long time) {
		if (isToday(time)) {
			return "今天 " + parserTimeLongToHM(time);
		}
		return parserTimeLongToMDHM(time);
	}

	/** Time line items: hour and minute today, otherwise month and day. */
	public static String getTimeLineTime(long time) {
		return isToday(time) ? parserTimeLongToHM(time) : parserTimeLongToMD(time);
	}

	/** A duration in seconds as "mm:ss", or "h:mm:ss" from an hour on. */
	public static String parserTimeLongToHMS(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}

	public static String parserTimeLongToYmd(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String parserTimeLongToHM(long time) {
		return format("HH:mm", time);
	}

	public static String parserTimeLongToMD(long time) {
		return format("MM月dd日", time);
	}

	public static String parserTimeLongToMDHM(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String parserTimeLongToYear(long time) {
		return format("yyyy年", time);
	}

	/** Issue date of a magazine, followed by "刊" at the callers. */
	public static String parserFeedBackTimeLongToMD(long time) {
		return format("yyyy.MM.dd", time);
	}

	/** Last update of a comic. */
	public static String parserComicTimeLongToMD(long time) {
		return format("MM-dd", time) + "更新";
	}

	public static boolean isSameDate(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(long time) {
		return isSameDate(System.currentTimeMillis(), time);
	}

	/** -1, 0 or 1 as time1 is before, equal to or after time2. */
	public static int compareTime(long time1, long time2) {
		return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
	}

	public static String getCurrentTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/** Parses a getCurrentTime text back into milliseconds; 0 when it does not parse. */
	public static long getStringToDate(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
