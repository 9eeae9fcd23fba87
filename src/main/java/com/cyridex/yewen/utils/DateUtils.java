/*
 * Turns timestamps into display text: current-time stamps in several fixed patterns, and relative
 * labels such as minutes, hours, yesterday or days ago for "yyyy-MM-dd HH:mm:ss" strings. It also
 * builds Chinese month-day labels, an age from a birth year and a call-hours label. Parsing goes
 * through toDate, and friendlyTime_ and friendlyTime return "Unknown" when it yields null. The
 * shared formatters sit in ThreadLocals so each thread gets its own SimpleDateFormat, which is not
 * thread-safe. Unit words and the year, month and day patterns come from app string resources read
 * once when the class loads, and all comparisons use the device's default time zone.
 */
package com.cyridex.yewen.utils;

import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式工具类
 */
public class DateUtils {

    public static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss a zzz";

    /**
     * 刚刚
     */
    private static String JUST_NOW = YeWenApplication.getInstance().getString(R.string.justnow);
    /**
     * 分钟
     */
    private static String MIN = YeWenApplication.getInstance().getString(R.string.min);

    /**
     * 小时
     */
    private static String HOUR = YeWenApplication.getInstance().getString(R.string.hour);

    /**
     * 天
     */
    private static String DAY = YeWenApplication.getInstance().getString(R.string.day);

    /**
     * 月
     */
    private static String MONTH = YeWenApplication.getInstance().getString(R.string.month);

    /**
     * 年
     */
    private static String YEAR = YeWenApplication.getInstance().getString(R.string.year);

    /**
     * 昨天
     */
    private static String YESTER_DAY = YeWenApplication.getInstance().getString(R.string.yesterday);

    /**
     * 2天前
     */
    private static String THE_DAY_BEFORE_YESTER_DAY = YeWenApplication.getInstance().getString(R.string.the_day_before_yesterday);

    /**
     * 今天
     */
    private static String TODAY = YeWenApplication.getInstance().getString(R.string.today);

    /**
     * 日时间格式
     */
    private static String DAY_FORMAT = YeWenApplication.getInstance().getString(R.string.day_format);

    /**
     * 月时间格式
     */
    private static String MONTH_FORMAT = YeWenApplication.getInstance().getString(R.string.month_format);

    /**
     * 年时间格式
     */
    private static String YEAR_FORMAT = YeWenApplication.getInstance().getString(R.string.year_format);


    /**
     * Same pattern as DEFAULT_FORMAT. getTime_ builds a new formatter from it on every call
     * instead of using a ThreadLocal.
     */
    private static String defaultFormat = "yyyy-MM-dd HH:mm:ss";

    //日期格式
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        // Runs once per thread on its first get(), giving each thread its own formatter.
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_LOG_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT2 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT3 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss SSS");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT4 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss_SSS");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT6 = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    /**
     * 年时间格式
     */
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT_YEAR = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            // The pattern is read from YEAR_FORMAT, which class loading has already set before any
            // thread first calls get().
            return new SimpleDateFormat(DateUtils.YEAR_FORMAT);
        }
    };
    /**
     * 月时间格式
     */
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT_MONTH = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DateUtils.MONTH_FORMAT);
        }
    };
    /**
     * 日时间格式
     */
    private static final ThreadLocal<SimpleDateFormat> DEFAULT_FORMAT_DAY = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(DateUtils.DAY_FORMAT);
        }
    };

    /**
     * Current time of day to the millisecond, such as "14:03:09 045", with no date part.
     */
    public static String getReqtime() {
        Date currentTime = new Date();
        String dateString = DEFAULT_FORMAT3.get().format(currentTime);
        return dateString;
    }

    public static String gettime() {
        Date currentTime = new Date();
        String dateString = DEFAULT_FORMAT6.get().format(currentTime);
        return dateString;
    }

    /**
     * 格式化日志日期
     */
    public static String getLogTime() {
        Date currentTime = new Date();
        String dateString = DEFAULT_LOG_FORMAT.get().format(currentTime);
        return dateString;
    }

    /**
     * 字符串转时间
     */
    public static Date toDate(String sdate) {
        Date date = null;
        try {
            // Returns null when the text doesn't match. Under the default lenient parsing,
            // out-of-range fields roll over instead of failing, so month 13 becomes the first
            // month of the next year.
            date = DEFAULT_FORMAT.get().parse(sdate);
        } catch (ParseException e) {
        }
        return date;
    }

    public static String getTime(long time) {
        // Formats the given epoch milliseconds with hyphens and underscores only, so the time part
        // comes out like "09_05_07_042".
        return DEFAULT_FORMAT4.get().format(new Date(time));
    }

    /**
     * 格式化即时通讯时间
     */
    public static String getIMDateCreate() {
        // Produces the pattern toDate parses, so its output can be fed back to friendlyTime or
        // isToday.
        return DEFAULT_FORMAT.get().format(new Date());
    }

    /**
     * 显示友好时间格式
     *
     * @param sdate 输入的时间
     * @return
     */
    public static String friendlyTime_(String sdate) {
        Date time = toDate(sdate);
        Date date = new Date();
        String ftime = "";
        if (time == null) {
            return "Unknown";
        }
        // Only an earlier calendar year takes the year pattern. A later year falls through to the
        // day logic.
        if (date.getYear() - time.getYear() > 0) ftime = DEFAULT_FORMAT_YEAR.get().format(time);
        else {
            Calendar cal = Calendar.getInstance();

            String curDate = DEFAULT_FORMAT2.get().format(cal.getTime());
            String paramDate = DEFAULT_FORMAT2.get().format(time);
            // Dates are compared as "yyyy-MM-dd" text in the default zone, so "today" means the
            // same local calendar day, not the last 24 hours.
            if (curDate.equals(paramDate)) {//今天
                // Whole hours elapsed, truncated: 150 minutes ago gives 2, shown as 2 + HOUR.
                // Under an hour the minute count decides. Under two minutes, such as 90 seconds
                // giving max(1, 1) = 1, shows JUST_NOW, and 25 minutes shows 25 + MIN.
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) <= 1 ? JUST_NOW : Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + MIN;
                else
                    ftime = hour + HOUR;
            } else {
                // Days are whole local days since the epoch: each time is shifted by its zone
                // offset, so that days count the local midnights in between.
                long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
                long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
                int days = (int) (ct - lt);
                // Days 1 and 2 map to the yesterday words, 3 gives "3" + DAY, and anything larger
                // gives the month pattern. A time on a later day makes days negative and matches
                // no branch, so the empty string is returned.
                if (days == 0) {
                    int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                    if (hour == 0)
                        ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + MIN;
                    else
                        ftime = hour + HOUR;
                } else if (days == 1) {
                    ftime = YESTER_DAY;
                } else if (days == 2) {
                    ftime = THE_DAY_BEFORE_YESTER_DAY;
                } else if (days > 2 && days <= 3) {
                    ftime = days + DAY;
                } else if (days > 3) {
                    ftime = DEFAULT_FORMAT_MONTH.get().format(time);
                }
            }
        }
        return ftime;
    }

    /**
     * 显示友好时间格式
     *
     * @param sdate 输入的时间
     * @return
     */
    public static String friendlyTime(String sdate) {
        Date time = toDate(sdate);
        String ftime = "";
        if (time == null) {
            return "Unknown";
        }

        // Unlike friendlyTime_, there is no year check and no JUST_NOW: under a minute shows 1 +
        // MIN, and any older time is placed only by its day count.
        Calendar cal = Calendar.getInstance();

        String curDate = DEFAULT_FORMAT2.get().format(cal.getTime());
        String paramDate = DEFAULT_FORMAT2.get().format(time);
        if (curDate.equals(paramDate)) {//今天
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + MIN;
            else
                ftime = hour + HOUR;
        } else {
            // Local day numbers are computed as in friendlyTime_.
            long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
            long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000;
            int days = (int) (ct - lt);
            // Days 3 to 10 show the count with DAY, so 7 gives "7" + DAY. From 11 on, the full
            // "yyyy-MM-dd" date is shown.
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + MIN;
                else
                    ftime = hour + HOUR;
            } else if (days == 1) {
                ftime = YESTER_DAY;
            } else if (days == 2) {
                ftime = THE_DAY_BEFORE_YESTER_DAY;
            } else if (days > 2 && days <= 10) {
                ftime = days + DAY;
            } else if (days > 10) {
                ftime = DEFAULT_FORMAT2.get().format(time);
            }
        }
        return ftime;
    }

    /**
     * 日期比对
     */
    public static boolean isToday(String sdate) {
        boolean b = false;
        Date time = toDate(sdate);
        Date today = new Date();
        // Unparseable text gives false. Otherwise the local calendar dates are compared as
        // "yyyy-MM-dd" strings.
        if (time != null) {
            String nowDate = DEFAULT_FORMAT2.get().format(today);
            String timeDate = DEFAULT_FORMAT2.get().format(time);
            if (nowDate.equals(timeDate)) {
                b = true;
            }
        }
        return b;
    }

    public static String getTime_(String dateTime) {
        long day_T = 0;
        SimpleDateFormat format = new SimpleDateFormat(defaultFormat);
        Date date;
        // The parse only validates the text. A failure prints the stack trace and returns an empty
        // string.
        try {
            date = format.parse(dateTime);

            if (day_T < 0)
                return "";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder sBuilder = new StringBuilder();
        // Fields are cut at fixed offsets, so the text must be laid out as "yyyy-MM-dd HH:mm" with
        // two-digit parts. Parsing to int drops leading zeros, so hour "09" shows as 9, while the
        // minutes stay text and keep theirs.
        int year = Integer.parseInt(dateTime.substring(0, 4));
        int month = Integer.parseInt(dateTime.substring(5, 7));
        int day = Integer.parseInt(dateTime.substring(8, 10));
        int hour = Integer.parseInt(dateTime.substring(11, 13));
        String mm = dateTime.substring(14, 16);
        // Checks run from narrowest to widest. Today gives "H:mm" such as "9:05", and yesterday
        // gives "昨天" plus that. The week and same-year branches both give month, 月, day and 日,
        // then the time, and anything older puts the year and 年 in front.
        if (getIsCurrentDay(date)) {
            sBuilder.append(hour);
            sBuilder.append(":");
            sBuilder.append(mm);
            return sBuilder.toString();
        }

        if (getIsYesterday(date)) {
            sBuilder.append("昨天");
            sBuilder.append(hour);
            sBuilder.append(":");
            sBuilder.append(mm);
            return sBuilder.toString();
        }

        if (getIsWeek(date)) {
            sBuilder.append(month);
            sBuilder.append("月");
            sBuilder.append(day);
            sBuilder.append("日");

            sBuilder.append(hour);
            sBuilder.append(":");
            sBuilder.append(mm);
            return sBuilder.toString();
        }

        if (getIsCurrenYear(date)) {
            sBuilder.append(month);
            sBuilder.append("月");
            sBuilder.append(day);
            sBuilder.append("日");
            sBuilder.append(hour);
            sBuilder.append(":");
            sBuilder.append(mm);
            return sBuilder.toString();
        }

        sBuilder.append(year);
        sBuilder.append("年");
        sBuilder.append(month);
        sBuilder.append("月");
        sBuilder.append(day);
        sBuilder.append("日");
        sBuilder.append(hour);
        sBuilder.append(":");
        sBuilder.append(mm);
        return sBuilder.toString();
    }

    /**
     * 是否是昨天
     *
     * @param date
     * @return
     */
    public static boolean getIsYesterday(Date date) {
        boolean isYesterday = false;
        // date 和 calDateA 根据实际情况，选一个作为输入，一个用于和当前time做比较
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date);

        Calendar calDateB = Calendar.getInstance();

        // First case: the same month, with the day of month one less than today's.
        if (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateB.get(Calendar.DAY_OF_MONTH) - calDateA.get(Calendar.DAY_OF_MONTH) == 1) {
            isYesterday = true;
        }

        // Second case: the date is the last day of the previous month and today is the 1st, so a
        // 31-day month gives 1 + 31 - 31 = 1. Both cases need the same calendar year.
        if (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateB.get(Calendar.MONTH) - calDateA.get(Calendar.MONTH) == 1
                && calDateB.get(Calendar.DAY_OF_MONTH) + calDateA.getActualMaximum(Calendar.DAY_OF_MONTH) - calDateA.get(Calendar.DAY_OF_MONTH) == 1) {
            isYesterday = true;
        }

        return isYesterday;
    }

    /**
     * 是否是一个星期内的日期
     *
     * @param date
     * @return
     */
    public static boolean getIsWeek(Date date) {
        boolean isWeek = false;
        // date 和 calDateA 根据实际情况，选一个作为输入，一个用于和当前time做比较
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date);

        Calendar calDateB = Calendar.getInstance();

        // Same checks as getIsYesterday with a limit of under 7 days, and a difference of 0
        // (today) also passes.
        if (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateB.get(Calendar.DAY_OF_MONTH) - calDateA.get(Calendar.DAY_OF_MONTH) < 7) {
            isWeek = true;
        }

        // Across a month edge, the 28th of a 30-day month against today being the 3rd gives 3 + 30
        // - 28 = 5, which is under 7.
        if (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateB.get(Calendar.MONTH) - calDateA.get(Calendar.MONTH) == 1
                && calDateB.get(Calendar.DAY_OF_MONTH) + calDateA.getActualMaximum(Calendar.DAY_OF_MONTH) - calDateA.get(Calendar.DAY_OF_MONTH) < 7) {
            isWeek = true;
        }

        return isWeek;
    }

    /**
     * 是否当前的年份
     *
     * @param date
     * @return
     */
    public static boolean getIsCurrenYear(Date date) {
        // date 和 calDateA 根据实际情况，选一个作为输入，一个用于和当前time做比较
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date);

        Calendar calDateB = Calendar.getInstance();
        // Both Calendars use the default zone, so these are local calendar years.
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR);
    }

    /**
     * 是否今天
     *
     * @param date
     * @return
     */
    public static boolean getIsCurrentDay(Date date) {
        // date 和 calDateA 根据实际情况，选一个作为输入，一个用于和当前time做比较
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(date);

        Calendar calDateB = Calendar.getInstance();
        // Matches only the same local calendar day, not the last 24 hours.
        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * 根据出生日期计算出年龄
     *
     * @param date
     * @return
     */
    public static String getAge(String date) {

        if (date != null && date.length() >= 4) {

            String year = date.substring(0, 4);

            Date currentTime = new Date();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

            String dateString = formatter.format(currentTime);

            // Only years are subtracted, so a birth year 30 years back gives "30 岁" even before
            // this year's birthday. A non-numeric first four characters makes Integer.valueOf
            // throw NumberFormatException.
            int age = Integer.valueOf(dateString) - Integer.valueOf(year);

            return String.valueOf(age) + " 岁";
        } else {
            return "0 岁";
        }
    }

    /**
     * getCallTime uses this pattern for its start-end text. The field is public and not final, so
     * reassigning it changes that output everywhere.
     */
    public static String FORMAT = "%s-%s";


    public static String getCallTime(String callTime) {
        // Expects "start,end" hours, and only the first two parts are read. Equal hours mean no
        // answering that day, "0,23" or PhoneTimeActivity's "全天可通话" means all day, and anything
        // else is shown as "8-20" for "8,20". Null, blank or other comma-free input means no answering.
        if ("全天可通话".equals(callTime)) {
            return "全天能接通";
        } else if (null != callTime && callTime.trim().length() > 0) {
            if (callTime.contains(",")) {
                String[] time = callTime.split(",");
                String startTime = time[0];
                String endTime = time[1];
                // Hours are compared as strings, so "8,8" gives 当天不能接听 while "08,8" is shown as
                // "08-8".
                if (startTime.equals(endTime)) {
                    return "当天不能接听";
                } else if (startTime.equals("0") && endTime.equals("23")) {
                    return "全天能接通";
                } else {
                    return String.format(FORMAT, startTime, endTime);
                }
            } else {
                //只有一个数据没有 "，"则说明是一天24时 都不能接听
                return "当天不能接听";
            }
        } else {
            return "当天不能接听";
        }
    }
}
