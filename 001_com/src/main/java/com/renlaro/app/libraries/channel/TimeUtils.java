/*
 * Formats timestamps and durations into display strings and compares calendar days. Timestamps go
 * through Calendar in the default time zone and through shared SimpleDateFormat constants;
 * relative formatting compares today with the given day via calendarDayDifference. Durations are
 * split into days, hours, minutes and seconds by integer division and modulo, and
 * getUpdateInterval chooses how often a countdown display refreshes.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final long ONE_MINUTE_MILLIS = 60L * 1000;
    public static final long ONE_HOUR_MILLIS = 60L * 60 * 1000;
    public static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * These formatters use the default locale and time zone and are shared by every caller.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("M-d");
    public static final SimpleDateFormat MONTH_DAY_TIME_FORMAT = new SimpleDateFormat("M-d  HH:mm");

    public static final SimpleDateFormat YEAR_MONTH_DAY_FORMAT = new SimpleDateFormat("yyyy-M-d");

    public static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final SimpleDateFormat YEAR_MONTH_DAY_TIME_FORMAT = new SimpleDateFormat("yyyy-M-d  HH:mm");
    public static final SimpleDateFormat ISO_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    public static final SimpleDateFormat DATE_TIME_SECONDS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isSameDayAsNow(long timeMillis) {
        return isSameDay(timeMillis, System.currentTimeMillis());
    }

    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // Compares calendar dates, not 24-hour spans: 23:59 and 00:01 of the next day count as
        // different days.
        return dayDifference(timeMillis1, timeMillis2) == 0;
    }

    public static String formatHours(long millisecondsDiff) {
        // Locale.US forces a dot as the decimal separator, e.g. 5,400,000 ms gives "1.50".
        return String.format(Locale.US, "%.2f", (float)millisecondsDiff / 1000 / 3600);
    }

    /**
     * The result is positive when time1 falls on a later calendar day than time2.
     */
    public static int dayDifference(long time1, long time2) {
        Calendar calendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        todayCalendar.setTimeInMillis(time2);
        return calendarDayDifference(calendar, todayCalendar);
    }

    // 两个Calendar日期差别
    public static int calendarDayDifference(Calendar c1, Calendar c2) {
        int days1 = c1.get(Calendar.DAY_OF_YEAR);
        int days2 = c2.get(Calendar.DAY_OF_YEAR);

        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        if (year1 == year2) {
            // In the same year this is a plain difference of day-of-year numbers, e.g. day 60
            // minus day 32 is 28.
            return days1 - days2;
        }

        // Across years every year in between is counted as 365 days plus its leap day, if any.
        // E.g. 2025-01-01 (day 1) minus 2024-12-31 (day 366) gives 365 + 1 + 1 - 366 = 1.
        return (year1 - year2) * 365 + leapYears(year1 - 1) - leapYears(year2 - 1) + days1 - days2;
    }

    // Leap years from year 1 up to and including the given year.
    private static int leapYears(int year) {
        return year / 4 - year / 100 + year / 400;
    }

    public static int calendarYearDifference(Calendar c1, Calendar c2) {
        // Compares year fields only, so the last day of one year and the first day of the next
        // differ by one.
        return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
    }

    public static String formatRelativeDate(long milliseconds) {

        Calendar todayCalendar = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        // Today minus the given day: 0 is today and 1 is yesterday. Future dates give negative
        // values and take the date branch.
        int dayDifference = calendarDayDifference(todayCalendar, calendar);
        Date date = calendar.getTime();

        if (dayDifference == 0) {
            return TIME_FORMAT.format(date);
        } else if (dayDifference == 1) {
            return "昨天";
        } else {
            int yearDifference = calendarYearDifference(todayCalendar, calendar);

            // A date in the same calendar year prints month-day without the year; any other year,
            // past or future, prints the full date.
            if (yearDifference == 0) {
                return MONTH_DAY_FORMAT.format(date);
            } else {
                return YEAR_MONTH_DAY_FORMAT.format(date);
            }
        }
    }

    public static String formatRelativeDateTime(long milliseconds) {

        Calendar todayCalendar = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        // Same branching as formatRelativeDate, with the time appended in every branch.
        int dayDifference = calendarDayDifference(todayCalendar, calendar);
        Date date = calendar.getTime();

        if (dayDifference == 0) {
            return TIME_FORMAT.format(date);
        } else if (dayDifference == 1) {
            return "昨天  " + TIME_FORMAT.format(date);
        } else {
            int yearDifference = calendarYearDifference(todayCalendar, calendar);

            if (yearDifference == 0) {
                return MONTH_DAY_TIME_FORMAT.format(date);
            } else {
                return YEAR_MONTH_DAY_TIME_FORMAT.format(date);
            }
        }
    }

    public static String formatMillis(long timeMillis, SimpleDateFormat format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        Date date = calendar.getTime();
        return format.format(date);
    }

    public static String formatDurationChinese(long timeMillis) {
        StringBuilder builder = new StringBuilder();
        // Boundaries are strict: exactly 24 h gives "24小时", exactly 1 h gives "60分钟" and exactly
        // 60 s gives "60秒钟". Above a day all three fields print, e.g. 90,061,000 ms gives
        // "1天1小时1分钟". The hour and minute branches drop smaller units, so 1.5 h prints "1小时".
        if (timeMillis > 24 * ONE_HOUR_MILLIS) {
            builder.append((int)(timeMillis / 24 / ONE_HOUR_MILLIS));
            builder.append("天");
            builder.append((int)((timeMillis % (24 * ONE_HOUR_MILLIS)) / ONE_HOUR_MILLIS));
            builder.append("小时");
            builder.append((int)((timeMillis % ONE_HOUR_MILLIS) / ONE_MINUTE_MILLIS));
            builder.append("分钟");
        } else if (timeMillis > ONE_HOUR_MILLIS) {
            builder.append((int)(timeMillis / ONE_HOUR_MILLIS));
            builder.append("小时");
        } else if (timeMillis > ONE_MINUTE_MILLIS) {
            builder.append((int)(timeMillis / ONE_MINUTE_MILLIS));
            builder.append("分钟");
        } else {
            builder.append(timeMillis / 1000);
            builder.append("秒钟");
        }
        return builder.toString();
    }

    /**
     * 时间持续转换成格式化时间
     */
    public static String formatDurationCompact(long times) {
        // 时间间隔
        long day = times / (24 * 60 * 60 * 1000);
        long hour = (times % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minute = (times % (60 * 60 * 1000)) / (60 * 1000);
        long second = (times % (60 * 1000)) / 1000;

        // Days show when positive, hours only under a week, minutes only under a day, and seconds
        // only under an hour. E.g. 90,061,000 ms gives "1天1小时", 8 days 3 h gives "8天", 3,661,000
        // ms gives "1小时1分", and 0 gives "0秒".
        boolean showDay = (day > 0);
        boolean showHour = (day < 7);
        boolean showMinute = (day == 0);
        boolean showSecond = (day == 0 && hour == 0);

        StringBuilder builder = new StringBuilder();

        String dayString = showDay ? (String.valueOf(day) + "天") : "";
        // Zero hours or minutes print nothing, while the seconds field prints even at 0.
        String hourString = showHour && hour > 0 ? (String.valueOf(hour) + "小时") : "";
        String minuteString = showMinute && minute > 0 ? (String.valueOf(minute) + "分") : "";
        String secondString = showSecond ? (String.valueOf(second) + "秒") : "";

        builder.append(dayString);
        builder.append(hourString);
        builder.append(minuteString);
        builder.append(secondString);

        return builder.toString();
    }

    public static String formatClockDuration(long timeDuration) {
        // Whole days are dropped by the modulo, so 25 h prints "01:00:00". Hours appear only when
        // non-zero: 3,661,000 ms gives "01:01:01" and 65,000 ms gives "01:05".
        long hour = (timeDuration % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minute = (timeDuration % (60 * 60 * 1000)) / (60 * 1000);
        long second = (timeDuration % (60 * 1000)) / 1000;
        StringBuilder timeBuilder = new StringBuilder();
        if (hour > 0) {
            if (hour < 10) {
                timeBuilder.append("0");
            }
            timeBuilder.append(hour);
            timeBuilder.append(":");
        }
        if (minute < 10) {
            timeBuilder.append("0");
        }
        timeBuilder.append(minute);
        timeBuilder.append(":");

        if (second < 10) {
            timeBuilder.append("0");
        }
        timeBuilder.append(second);
        return timeBuilder.toString();
    }

    public static String formatPattern(long timeDuration, @NonNull String pattern) {
        StringBuilder builder = new StringBuilder();
        // 'H', 'm' and 's' are replaced by the duration's hour-of-day, minute and second, and
        // every other character is copied. E.g. "HH:mm:ss" with 3,725,000 ms gives "01:02:05", and
        // "m:ss" with 65,000 ms gives "1:05".
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
                case 's':
                    i = appendPaddedField(builder, (int)(timeDuration % (60 * 1000) / 1000), i, pattern, 's');
                    break;
                case 'm':
                    i = appendPaddedField(builder, (int)(timeDuration % (60 * 60 * 1000) / (60 * 1000)), i, pattern,
                        'm');
                    break;
                case 'H':
                    i = appendPaddedField(builder, (int)(timeDuration % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)), i,
                        pattern, 'H');
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * A doubled letter zero-pads to two digits and consumes both characters, while a single letter
     * prints the bare value. The returned index is the last character consumed, which the caller's
     * i++ steps past, so "sss" at 5 s gives "05" then "5", i.e. "055".
     */
    private static int appendPaddedField(StringBuilder builder, int value, int index, String pattern, char c) {
        int i = index + 1;
        boolean paddedZero = i < pattern.length() && pattern.charAt(i) == c;
        if (paddedZero) {
            if (value < 10) {
                builder.append("0");
            }
        } else {
            i = index;
        }
        builder.append(value);
        return i;
    }

    // 获取定时器定时更新的时间间隔
    public static long getUpdateInterval(long leftTime) {
        // Subtracting 1 moves exact boundaries down: exactly 1 day left counts as 0 days 23 h, and
        // exactly 2 h left counts as 1 h.
        long day = (leftTime - 1) / (24 * 60 * 60 * 1000);
        long hour = ((leftTime - 1) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);

        // More than 7 days refreshes daily, 1 to 6 days hourly, over 1 h within the last day every
        // minute, and otherwise every second. E.g. 3 h left gives 60,000. A day count of exactly 7
        // matches no flag and keeps the 1000 default.
        boolean updateMoreThanWeek = day > 7;
        boolean updateWeek = (day > 0 && day < 7);
        boolean updateHour = day == 0 && hour > 1;
        boolean updateMinute = day == 0 && hour <= 1;

        long timeInterval = 1000;
        if (updateMoreThanWeek) {
            timeInterval = 24 * 60 * 60 * 1000;
        } else if (updateWeek) {
            timeInterval = 60 * 60 * 1000;
        } else if (updateHour) {
            timeInterval = 60 * 1000;
        } else if (updateMinute) {
            timeInterval = 1000;
        }
        return timeInterval;
    }
}
