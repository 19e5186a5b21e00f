/*
 * Static date and time helpers built on Calendar and SimpleDateFormat: elapsed-time checks against
 * the current clock, parsing and formatting of date strings, calendar arithmetic, and relative
 * labels for article times. Parsing goes through strToDate, which picks its pattern from the
 * separator found in the input. dateToString, articleTimeLogic and timeLogic build on it to show
 * "刚刚" under an hour and whole hours under a day. Older times get a month-day label in the current
 * year, otherwise a full slash date. The formatter fields are shared static instances that several
 * methods reuse.
 */
package com.cynerel.ireader.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * strToDate switches to one of these dash or slash patterns whenever the input contains that
     * separator, whatever pattern the caller passed.
     */
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_2 = "yyyy/MM/dd HH:mm:ss";
    /**
     * Thresholds are in seconds, because elapsed milliseconds are divided by 1000 before
     * comparing, so ONE_DAY is 86400.
     */
    private static final int ONE_MINUTE = 60;
    private final static int ONE_DAY = 24 * 3600;
    /**
     * Full slash date, used by dateToString for dates outside the current year and by
     * dateToStringTillDay for today.
     */
    private static SimpleDateFormat DATE_FORMAT_TILL_DAY_CH = new SimpleDateFormat(
            "yyyy/MM/dd");
    /**
     * Month-day label without leading zeros, so March 5 prints as 3月5日. dateToString uses it only
     * for dates in the current year.
     */
    private static SimpleDateFormat DATE_FORMAT_TILL_DAY_CURRENT_YEAR = new SimpleDateFormat(
            "M月d日");
    private static SimpleDateFormat DATE_FORMAT_TILL_SECOND = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat DATE_FORMAT_TILL_DAY = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static SimpleDateFormat DATE_FORMAT_MONTH_DAY = new SimpleDateFormat(
            "M月d日");

    /**
     * Takes epoch milliseconds as a decimal string, and Long.parseLong throws
     * NumberFormatException on non-numeric text. Truncating division makes the check true only
     * from 86401 whole seconds on: 86400.9 s elapsed gives 86400 and false.
     */
    public static boolean isOneDayPassed(String last_time) {
        long time1 = Long.parseLong(last_time);
        long time2 = System.currentTimeMillis();
        if (((time2 - time1) / 1000) > ONE_DAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as the string overload, with epoch milliseconds passed directly. A future
     * timestamp gives a negative difference and false.
     */
    public static boolean isOneDayPassed(long last_time) {
        long time1 = last_time;
        long time2 = System.currentTimeMillis();
        if (((time2 - time1) / 1000) > ONE_DAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True once more than 60 whole seconds have passed since the epoch-millisecond value in the
     * string, using the same truncation as isOneDayPassed.
     */
    public static boolean isOneMinutePassed(String last_time) {
        long time1 = Long.parseLong(last_time);
        long time2 = System.currentTimeMillis();
        if (((time2 - time1) / 1000) > ONE_MINUTE) {
            return true;
        } else {
            return false;
        }
    }

    public static String dateToStringTillDay() {
        return DATE_FORMAT_TILL_DAY_CH.format(new Date());
    }

    public static String dateToStringTillSecondNow() {
        return DATE_FORMAT_TILL_SECOND.format(new Date());
    }

    /**
     * Null yields an empty string instead of an exception.
     */
    public static String dateToStringTillSecond(Date date) {
        return date == null ? "" : DATE_FORMAT_TILL_SECOND.format(date);
    }

    /**
     * Returns null for a null or empty string, or when parsing fails. The format argument is used
     * only when the input has neither '-' nor '/'. Otherwise the full date-time pattern with that
     * separator is forced, so "2024-03-05" with no time part fails to parse and returns null.
     */
    public static Date strToDate(String dateStr, String format) {
        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            DateFormat df = new SimpleDateFormat(format);
            if (dateStr.contains("-")) {
                df = new SimpleDateFormat(DATE_FORMAT_1);
            } else if (dateStr.contains("/")) {
                df = new SimpleDateFormat(DATE_FORMAT_2);
            }
            try {
                date = df.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();

            }
        }
        return date;
    }

    /**
     * Gives M月d日 when the parsed year equals the current year, otherwise yyyy/MM/dd; unparsable
     * input gives an empty string. Example: in 2024, "2024-03-05 10:00:00" gives 3月5日 and
     * "2023-03-05 10:00:00" gives 2023/03/05.
     */
    public static String dateToString(String timeStr, String format) {
        Date date = strToDate(timeStr, format);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == getYear()) {
            return DATE_FORMAT_TILL_DAY_CURRENT_YEAR.format(date);
        } else {
            return DATE_FORMAT_TILL_DAY_CH.format(date);
        }

    }

    /**
     * Label from the age in whole seconds. Under 3600 gives 刚刚, and so do future dates, whose age
     * is negative. Under 86400 gives the floored hour count, so 9000 s gives 2小时前. Anything older
     * gets dateToString's date label, and unparsable input gives an empty string.
     */
    public static String articleTimeLogic(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        Date date = strToDate(dateStr, DATE_FORMAT_1);
        if (date == null) {
            return "";
        }
        calendar.setTime(date);
        long past = calendar.getTimeInMillis();
        long time = (now - past) / 1000;
        StringBuffer sb = new StringBuffer();
        if (time < 3600) {
            return sb.append("刚刚").toString();
        } else if (time >= 3600 && time < 24 * 3600) {
            return sb.append(time / 3600 + "小时前").toString();
        } else if (time >= 24 * 3600) {
            return dateToString(dateStr, DATE_FORMAT_1);
        }
        return dateToString(dateStr, DATE_FORMAT_1);
    }

    /**
     * Same age buckets as the one-argument version, passing dateFormat on to strToDate and
     * dateToString.
     */
    public static String articleTimeLogic(String dateStr, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        Date date = strToDate(dateStr, dateFormat);
        if (date == null) {
            return "";
        }
        calendar.setTime(date);
        long past = calendar.getTimeInMillis();
        long time = (now - past) / 1000;
        StringBuffer sb = new StringBuffer();
        if (time < 3600) {
            return sb.append("刚刚").toString();
        } else if (time >= 3600 && time < 24 * 3600) {
            return sb.append((time / 3600) + "小时前").toString();
        } else if (time >= 24 * 3600) {
            return dateToString(dateStr, dateFormat);
        }
        return dateToString(dateStr, dateFormat);
    }

    /**
     * Parses with strToDate, then formats with the supplied formatter, so the caller chooses the
     * output pattern.
     */
    public static String dateToStringFormat(SimpleDateFormat dateFormat,
                                            String dateStr, String format) {
        Date date = strToDate(dateStr, format);
        return dateFormat.format(date);
    }

    /**
     * Days in a 1-based month, after one step of wrap-around: 13 becomes January of year+1 and 0
     * becomes December of year-1. The Gregorian leap rule sets February, so 2000 gives 29, 1900
     * gives 28 and 2024 gives 29.
     */
    public static int getMonthDays(int year, int month) {
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] arr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;

        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            arr[1] = 29; // 闰年2月29天
        }
        try {
            days = arr[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }

        return days;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getLastYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        return c.get(Calendar.YEAR);
    }

    public static int getNextYear() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        return c.get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to return 1 to 12. The last and next variants
     * use Calendar.add, so the month before January is 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getLastMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getNextMonth() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
     * starting at 周日.
     */
    public static String getTheDayInWeek() {
        String[] str = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        return str[day - 1];
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Raw DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday, unlike the 0-based result of
     * getWeekDayFromDate.
     */
    public static int getWeekDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY); // 24 小时制
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Shifts the given date by {@code pervious} days.
     *
     * @return {year, month (1-based), day of month}
     */
    public static int[] getWeekSunday(int year, int month, int day,
                                      int pervious) {
        // The month argument goes straight into Calendar.MONTH, which counts from 0, while the
        // returned month is 1-based. Calendar.add rolls across month and year ends: year 2024,
        // month 11 (December), day 30 and pervious 3 give {2025, 1, 2}.
        int[] time = new int[3];
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.add(Calendar.DATE, pervious);
        time[0] = c.get(Calendar.YEAR);
        time[1] = c.get(Calendar.MONTH) + 1;
        time[2] = c.get(Calendar.DAY_OF_MONTH);

        return time;
    }

    /**
     * Returns the 0-based weekday (0 Sunday to 6 Saturday) of the first day of the given 1-based
     * month. September 2024 starts on a Sunday and gives 0.
     */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDateFromString(year, month));
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return week_index;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date getDateFromString(int year, int month) {
        // Builds a yyyy-MM-dd string for the first of the month, zero-padding months below 10, so
        // (2024, 9) gives 2024-09-01. A parse failure returns null.
        String dateString = year + "-"
                + (month > 9 ? month : ("0" + month)) + "-01";
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(dateString);
        } catch (ParseException pe) {
            date = null;
        }
        return date;
    }

    /**
     * dateStr holds epoch seconds, scaled to milliseconds for the age check, and the buckets match
     * articleTimeLogic. For ages of a day or more, the seconds are formatted as a dashed date-time
     * string and passed to dateToString for the month-day or slash-date label.
     */
    public static String timeLogic(String dateStr) {
        long now = System.currentTimeMillis();
        long past = Long.parseLong(dateStr) * 1000;
        long time = (now -past) /1000;
        StringBuffer sb = new StringBuffer();
        String s;
        if (time < 3600) {
            s = sb.append("刚刚").toString();
        } else if (time >= 3600 && time < 24 * 3600) {
            s = sb.append(time / 3600 + "小时前").toString();
        } else if (time >= 24 * 3600) {
            SimpleDateFormat sdr = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            int i = Integer.parseInt(dateStr);
            String times = sdr.format(new Date(i * 1000L));
            s = dateToString(times, DATE_FORMAT_1);
        } else {
            SimpleDateFormat sdr = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            int i = Integer.parseInt(dateStr);
            String times = sdr.format(new Date(i * 1000L));
            s = dateToString(times, DATE_FORMAT_1);
        }
        return s;
    }

    /**
     * 第一个时间比第二个小
     */
    public static boolean isDateBefore(String time1, String time2) {
        // Both strings must match yyyy-MM-dd HH:mm:ss. Equal times give false because the
        // comparison is strict.
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = DATE_FORMAT_TILL_SECOND.parse(time1);
            date2 = DATE_FORMAT_TILL_SECOND.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime() < date2.getTime();
    }

}
