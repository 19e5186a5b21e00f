/*
 * Compares times given either as "yyyy-MM-dd HH:mm:ss" strings or as epoch milliseconds, against
 * now or against each other, in the device's default time zone and locale. Null, empty or
 * unparseable strings never throw. They give false or 0, and a parse error is printed.
 */
package com.cynerel.ireader.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * True only when the parsed time is strictly later than the current instant.
	 */
	public static boolean isAfterToday(String date2) {
		boolean isAfter = false;
		try {
			Date date1 = new Date();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			if (date2 != null && !date2.equals("")) {
				isAfter = date1.before(df.parse(date2));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isAfter;

	}

	/**
	 * Compares calendar days, not instants. Each time becomes year * 1000 + day of year, so day
	 * 365 of one year gives Y*1000+365 and day 1 of the next year gives (Y+1)*1000+1, which is
	 * larger. Two times on the same day return false.
	 */
	public static boolean isAfterDay(long day1, long day2) {
		Date date2 = new Date(day1);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date2);
		int lastDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		date2 = new Date(day2);
		calendar.setTime(date2);
		int otherDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		if (otherDay > lastDay) {
			return true;
		} else
			return false;
	}


	/**
	 * 判断某个时间是否在现在时间之前
	 */
	public static boolean isBeforeToday(String date2) {
		boolean isBefore = false;
		try {
			Date date1 = new Date();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			if (date2 != null && !date2.equals("")) {
				isBefore = date1.after(df.parse(date2));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBefore;
	}

	/**
	 * Returns the whole seconds from the given time until now, and a future time gives a negative
	 * value. The current time is formatted and parsed again to drop its milliseconds, so 90.7
	 * seconds elapsed yields 90.
	 */
	public static long getDiffTime(String timeStr) {
		long topTime = 0;
		if (timeStr != null && !timeStr.equals("")) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			try {
				Date d = sf.parse(timeStr);
				Date now = new Date();
				String nowTime = sf.format(now);
				Date currentDate = sf.parse(nowTime);
				long diff = currentDate.getTime() - d.getTime();
				long minutes = (diff / 60000);
				long hours = diff / (1000 * 60 * 60);

				long seconds = (diff / 1000);
				topTime = seconds;
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return topTime;
	}
	
	
	public static boolean checkIfCloseExpired(final Context context,String ad_type,String last_time) {
	    return false;
	}
	
}
