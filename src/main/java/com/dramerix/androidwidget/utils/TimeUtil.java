/*
 * Static helpers that format, parse, compare and shift dates and times with SimpleDateFormat and
 * Calendar, using the default time zone and locale. Methods that take date strings first pass them
 * through checkTimeFormatType, which accepts a string only if parsing and reformatting it with the
 * pattern gives back the same text. They then parse through getDateByStrDate. Bad input comes back
 * as null, "", 0, -1 or -2 rather than as an exception from those checks. Duration helpers turn
 * "H:mm:ss" text into seconds through getSecondNumber, and turn seconds back into clock text. No
 * formatter or calendar is kept in a field; each one is built inside the call that uses it.
 */
package com.dramerix.androidwidget.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class TimeUtil {

    public final static String STR_FORMAT_DATE_TIME2 = "yyyy-MM-dd HH:mm";
    public static final String STR_FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String STR_FORMAT_DATE_TIME1 = "MM-dd HH:mm";
    /**
     * Same pattern as STR_FORMAT_DATE_TIME; transformTimeFormat(String, String) uses it as its
     * fixed input pattern.
     */
    public static final String STR_FORMAT_DATE_TIME7 = "yyyy-MM-dd HH:mm:ss";
    public static final String STR_FORMAT_MONTH = "M月";
    public static final String STR_FORMAT_DAY = "dd";
    public static final String STR_FORMAT_HOUR_MINUTE = "HH:mm";
    public static final String STR_FORMAT_DATE = "yyyy-MM-dd";
    public static final String STR_FORMAT_DATA_BEGIN = "dd.MM.yyyy";
    public static final String STR_FORMAT_DATE2 = "yyyy/MM/dd";
    public final static String STR_FORMAT_DATE_TIME9 = "MM/dd HH:mm";
    public static final String STR_FORMAT_DATE_TIME8 = "yyyy.MM.dd HH.mm";
    public static final String STR_FORMAT_DATE_TIME3 = "yyyy-MM";
    public static final String STR_FORMAT_DATE3 = "yyyy年MM月dd日";
    public static final String STR_FORMAT_DATE_TIME4 = "yyyy年MM月dd日 HH:mm";
    public static final String STR_FORMAT_MONTH_AND_DAY = "M月dd日";
    public static final String STR_FORMAT_DATE_TIME5 = "MM月dd日 HH:mm";
    public static final String STR_FORMAT_DATE_TIME6 = "yyyy年MM月dd日HH时mm分";
    public static final String STR_FORMAT_YEAR_AND_MONTH = "yyyy年MM月";

    private TimeUtil() {

    }

    /**
     * Plain holder of clock fields with no validation. When filled by getLocalTime, the month is
     * zero-based because it comes straight from Calendar.MONTH. Fields that a constructor does not
     * set stay at 0.
     */
    public static class TimeData {
        private int m_iHour;
        private int m_iMinute;
        private int m_iSecond;
        private int m_iDay;
        private int m_iMonth;
        private int m_iYear;
        private int m_iMilliSecond;

        public TimeData() {
            m_iHour = 0;
            m_iMinute = 0;
        }

        public TimeData(int h, int m) {
            m_iHour = h;
            m_iMinute = m;
        }

        public TimeData(int y, int mo, int d, int h, int mi, int s) {
            m_iMinute = mi;
            m_iHour = h;
            m_iDay = d;
            m_iMonth = mo;
            m_iYear = y;
            m_iSecond = s;
        }

        public TimeData(int y, int mo, int d, int h, int mi, int s, int mil) {
            m_iMinute = mi;
            m_iHour = h;
            m_iDay = d;
            m_iMonth = mo;
            m_iYear = y;
            m_iSecond = s;
            m_iMilliSecond = mil;
        }

        public int getHour() {
            return m_iHour;
        }

        public int getMinute() {
            return m_iMinute;
        }

        public int getSecond() {
            return m_iSecond;
        }

        public int getMilliSecond() {
            return m_iMilliSecond;
        }

        public int getDay() {
            return m_iDay;
        }

        public int getMonth() {
            return m_iMonth;
        }

        public int getYear() {
            return m_iYear;
        }

        /**
         * Each setter stores the value as given, with no range check.
         */
        public void setHour(int hour) throws java.lang.AssertionError {
            m_iHour = hour;
        }

        public void setMinute(int minute) throws java.lang.AssertionError {
            m_iMinute = minute;
        }

        public void setSecond(int second) throws java.lang.AssertionError {
            m_iSecond = second;
        }

        public void setMilliSecond(int ms) throws java.lang.AssertionError {
            m_iMilliSecond = ms;
        }

        public void setDay(int day) throws java.lang.AssertionError {
            m_iDay = day;
        }

        public void setMonth(int mon) throws java.lang.AssertionError {
            m_iMonth = mon;
        }

        public void setYear(int year) throws java.lang.AssertionError {
            m_iYear = year;
        }
    }

    /**
     * 获取本地时间
     */
    public static TimeData getLocalTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, and the value is stored unchanged.
        // getFormattedLocalTimeStr relies on this when it hands the month back to Calendar.set.
        int month = now.get(Calendar.MONTH);
        int date = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        int milSecond = now.get(Calendar.MILLISECOND);
        return new TimeData(year, month, date, hour, minute, second, milSecond);

    }

    /**
     * 按指定格式输出日历的时间
     */
    public static String getFormattedTimeStr(Calendar calendar, String strFormat) {
        // Only the calendar's instant is used. The pattern is rendered in the default time zone,
        // whatever zone the given calendar carries.
        Date localDate = calendar.getTime();
        return new SimpleDateFormat(strFormat).format(localDate);
    }

    /*
     * 30分钟为间隔取当前时间所在的时间点(向下取整)
     */
    public static String getNearestTimePoint() {
        TimeData timedata = getLocalTime();
        String timestring = "";
        // Rounds down to the half hour: 14:29 gives "14:00" and 14:30 gives "14:30".
        if (timedata.getMinute() < 30)
            timestring = String.format("%02d:%02d", timedata.getHour(), 0);
        else
            timestring = String.format("%02d:%02d", timedata.getHour(), 30);
        return timestring;

    }

    /**
     * 计算EPG节目时间点,只显示时,分
     */
    public static String getEpgTimePoint(Date date) {
        // A null date gives null rather than a time string.
        if (date == null) {
            return null;
        }
        String timeString = null;
        // The Date getters read hours and minutes in the default time zone. For example, 10:47
        // becomes "10:30" and 10:05 becomes "10:00".
        if (date.getMinutes() < 30)
            timeString = String.format("%02d:%02d", date.getHours(), 0);
        else
            timeString = String.format("%02d:%02d", date.getHours(), 30);
        return timeString;

    }

    /**
     * 获取本地当前时间,按指定格式输出
     */
    public static String getFormattedLocalTimeStr(String strFormat) {
        if (TextUtils.isEmpty(strFormat)) {
            return null;
        }
        TimeData timedata = getLocalTime();
        Calendar localCalendar = Calendar.getInstance();
        // Calendar.set with six fields keeps the other fields, so the milliseconds still hold the
        // current value from Calendar.getInstance. The month stays zero-based on both sides.
        localCalendar.set(timedata.getYear(), timedata.getMonth(), timedata.getDay(), timedata.getHour(),
                timedata.getMinute(), timedata.getSecond());

        Date localDate = localCalendar.getTime();
        return new SimpleDateFormat(strFormat).format(localDate);
    }

    /**
     * 获取本地当前时间 ,格式：2012-11-02 10:17:15.12
     */
    public static String getFormattedLocalTimeStr() {
        // "SS" prints the milliseconds padded to at least two digits, so 5 ms shows as "05".
        return getFormattedLocalTimeStr(STR_FORMAT_DATE_TIME + ".SS");
    }


    /**
     * 获取本地当天最小时间, 格式：yyyy-MM-dd HH:mm:ss
     */
    public static String getFormattedLocalTodayMinTimeStr() {
        return getFormattedLocalTodayMinTimeStr(STR_FORMAT_DATE_TIME);
    }

    /**
     * 获取本地当天最小时间
     */
    public static String getFormattedLocalTodayMinTimeStr(String strFormat) {
        if (TextUtils.isEmpty(strFormat)) {
            return null;
        }
        TimeData timedata = getLocalTime();
        Calendar localCalendar = Calendar.getInstance();
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Only year, month, day, hour, minute and second are reset. Milliseconds keep their
        // current value but do not show in second-level patterns.
        localCalendar.set(timedata.getYear(), timedata.getMonth(), timedata.getDay(), hour, minute, second);

        Date localDate = localCalendar.getTime();
        return new SimpleDateFormat(strFormat).format(localDate);
    }

    /**
     * 获取本地当天最大时间, 格式：yyyy-MM-dd HH:mm:ss
     */
    public static String getFormattedLocalTodayMaxTimeStr() {
        return getFormattedLocalTodayMaxTimeStr(STR_FORMAT_DATE_TIME);
    }

    /**
     * 获取本地当天最大时间
     *
     * @param strFormat
     */
    public static String getFormattedLocalTodayMaxTimeStr(String strFormat) {
        if (TextUtils.isEmpty(strFormat)) {
            return null;
        }
        TimeData timedata = getLocalTime();
        Calendar localCalendar = Calendar.getInstance();
        // The last whole second of today is 23:59:59. Sub-second precision is left at whatever the
        // current instant had.
        int hour = 23;
        int minute = 59;
        int second = 59;
        localCalendar.set(timedata.getYear(), timedata.getMonth(), timedata.getDay(), hour, minute, second);
        Date localDate = localCalendar.getTime();
        return new SimpleDateFormat(strFormat).format(localDate);
    }

    /**
     * 格式化输出时间
     *
     * @param strFormat
     */
    public static String transformTimeFormat(Date date, String strFormat) {
        if (TextUtils.isEmpty(strFormat) || (null == date)) {
            return null;
        }
        // Null is returned, not an empty string, when the pattern is empty or the date is null.
        return new SimpleDateFormat(strFormat).format(date);
    }

    public static String getDateAfterCurDay(String strFormat, int day) {
        if (TextUtils.isEmpty(strFormat)) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
        Calendar localCalendar = Calendar.getInstance();
        // Calendar.add carries over months and years, and a negative day moves backwards. For
        // example, Jan 31 plus 1 gives Feb 1.
        localCalendar.add(Calendar.DATE, day);
        return dateFormat.format(localCalendar.getTime());
    }

    public static Date getDateAfterCurDay(int day) {
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.add(Calendar.DATE, day);
        return localCalendar.getTime();
    }

    /**
     * @param date 指定的时间
     * @param day  距离时间
     * @return
     */
    public static Date getDateAfterTargetDate(Date date, int day) {
        Calendar localCalendar = Calendar.getInstance();
        // Shifts from the given instant rather than from now; the time of day is kept.
        localCalendar.setTime(date);
        localCalendar.add(Calendar.DATE, day);
        return localCalendar.getTime();
    }

    public static String getDateAfterCurDay(String strFormat, Date date, int day) {
        // Formatting first drops every field the pattern lacks. With "yyyy-MM-dd", the time
        // becomes midnight before the string overload adds the days.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        String afterDate = sdf.format(date);
        return getDateAfterCurDay(strFormat, afterDate, day);
    }

    /**
     * 格式化时间
     *
     * @param strFormat 输入和输出的时间格式
     * @param strDate   输入的时间字符串
     * @param day       输入时间的 EX+天数
     * @return
     */
    public static String getDateAfterCurDay(String strFormat, String strDate, int day) {
        if ((TextUtils.isEmpty(strFormat)) || (TextUtils.isEmpty(strDate))) {
            LogEx.d("common TimeUtil", "strFormat or strDate is null");
            return null;
        }

        // The round-trip check rejects text the pattern would parse loosely. Examples are
        // "2012-9-8" or "2012-02-30" under "yyyy-MM-dd".
        if (!checkTimeFormatType(strDate, strFormat)) {
            LogEx.d("common TimeUtil", "strFormat or strDate is not same FormatType");
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
        Date date;
        try {
            date = getDateByStrDate(strDate, strFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            LogEx.d("common TimeUtil", "getDateByStrDate failed");
            return null;
        }
        if (date == null) {
            LogEx.d("common TimeUtil", "date = null");
            return null;
        }
        // Example: "2012-12-31" with "yyyy-MM-dd" and day 1 gives "2013-01-01".
        Calendar localCalendar = new GregorianCalendar();
        localCalendar.setTime(date);
        localCalendar.add(Calendar.DATE, day);
        return dateFormat.format(localCalendar.getTime());
    }

    /**
     * 格式化时间
     *
     * @param strDate
     * @param srcFormat
     * @param destFormat
     * @return
     */
    public static String transformTimeFormat(String strDate, String srcFormat, String destFormat) {
        if ((TextUtils.isEmpty(srcFormat)) || (TextUtils.isEmpty(destFormat)) || (TextUtils.isEmpty(strDate))) {
            return null;
        }

        // Example: "2012-09-08" read with "yyyy-MM-dd" and written with "dd.MM.yyyy" gives
        // "08.09.2012".
        if (!checkTimeFormatType(strDate, srcFormat)) {
            return null;
        }

        Date date;
        try {
            date = getDateByStrDate(strDate, srcFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return new SimpleDateFormat(destFormat).format(date);
    }

    public static String transformTimeFormat(String strDate, String strFormat) {
        if ((TextUtils.isEmpty(strFormat)) || (TextUtils.isEmpty(strDate))) {
            return "";
        }

        // The input must be exactly "yyyy-MM-dd HH:mm:ss"; strFormat only sets the output. Unlike
        // the three-argument overload, failures return "" instead of null.
        if (!checkTimeFormatType(strDate, TimeUtil.STR_FORMAT_DATE_TIME7)) {
            return "";
        }
        Date date;
        try {
            date = getDateByStrDate(strDate, TimeUtil.STR_FORMAT_DATE_TIME7);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return new SimpleDateFormat(strFormat).format(date);
    }

    /**
     * 计算时间加上秒数后转化成的分钟数（不足一分钟按一分钟计）
     *
     * @param time
     * @return int
     */
    public static int getMinuteNumberAddSecond(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        // -2 is getSecondNumber's marker for text that does not match its H:mm:ss pattern.
        if (-2 == getSecondNumber(time)) {
            return -1;
        }
        int m = getSecondNumber(time) / 60;
        int s = getSecondNumber(time) % 60;
        // Any leftover second rounds up to a whole minute. "1:02:03" is 3723 seconds, which is 62
        // minutes with 3 left over, so the result is 63.
        return (s > 0) ? m + 1 : m;
    }

    /**
     * 计算秒数转换成时:分:秒
     *
     * @param second 秒数
     * @return String 时:分:秒
     */
    public static String calHourMinuteSecondFromSecond(int second) {
        // Negative input gives the literal "0", not a clock string.
        if (second < 0) {
            return "0";
        }

        int hour = second / 3600;
        int minute = second % 3600 / 60;
        // Example: 3723 seconds gives hour 1, minute 2 and second 3723 - 3600 - 120 = 3, so the
        // result is "01:02:03".
        int lastSecond = second - hour * 60 * 60 - minute * 60;

        return String.format("%02d:%02d:%02d", hour, minute, lastSecond);
    }

    /**
     * 计算时间的分钟数
     *
     * @param time 时长（小时:分钟:秒）
     * @return int
     */
    public static int getMinuteNumber(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        if (-2 == getSecondNumber(time)) {
            return -1;
        }
        // Whole minutes only, truncated: "0:01:59" gives 1.
        return getSecondNumber(time) / 60;
    }

    /**
     * 计算时间的秒数
     *
     * @param time 时长（小时:分钟:秒）
     * @return int
     */
    public static int getSecondNumber(String time) {
        if (TextUtils.isEmpty(time)) {
            return -2;
        }
        // Hours take one or two digits and minutes must be 00 to 59. Seconds take any one or two
        // digits, so values up to 99 pass.
        String regex = "(^[0-9]{1,2}\\:[0-5][0-9]\\:[0-9]{1,2}$)";
        if (!time.matches(regex)) {
            return -2;
        }
        String[] times = time.split(":");
        // Example: "1:02:03" gives 3600 + 120 + 3 = 3723.
        return Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2]);
    }


    /**
     * @param strDate
     * @param strFormat 格式
     * @return Date
     */
    public static Date getDateByStrDate(String strDate, String strFormat) throws ParseException {
        if ((TextUtils.isEmpty(strDate)) || (TextUtils.isEmpty(strFormat))) {
            return null;
        }

        // Text that fails the strict round-trip check gives null without reaching parse. The
        // ParseException path is for parse failures beyond that check.
        if (!checkTimeFormatType(strDate, strFormat)) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);

        return sdf.parse(strDate);
    }

    /**
     * 获取两个时间差
     *
     * @param startTime (STR_FORMAT_DATE_TIME)
     * @param endTime   (STR_FORMAT_DATE_TIME)
     * @param strFormat 时间格式
     * @return 分钟
     */
    public static int getTimeDiffMinute(String startTime, String endTime, String strFormat) {
        // Integer division truncates toward zero: 90 seconds gives 1 and -90 gives -1.
        return getTimeDiffSeconds(startTime, endTime, strFormat) / 60;
    }


    /**
     * 获取两个时间差
     *
     * @param startTime (STR_FORMAT_DATE_TIME)
     * @param endTime   (STR_FORMAT_DATE_TIME)
     * @param strFormat 时间格式
     * @return 秒
     */
    public static int getTimeDiffSeconds(String startTime, String endTime, String strFormat) {
        // Every invalid input gives 0, the same result as two equal times.
        if ((TextUtils.isEmpty(startTime)) || (TextUtils.isEmpty(endTime)) || (TextUtils.isEmpty(strFormat))
                || (!checkTimeFormatType(startTime, strFormat)) || (!checkTimeFormatType(endTime, strFormat))) {
            return 0;
        }
        //计算两个时间差
        Date startDate;
        Date endDate;
        try {
            startDate = getDateByStrDate(startTime, strFormat);
            endDate = getDateByStrDate(endTime, strFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        long diff = endDate.getTime() - startDate.getTime();
        // The difference is negative when the end is before the start. For example, "2012-09-08
        // 10:00:00" to "2012-09-08 10:01:30" is 90000 ms, which gives 90.
        return (int) Math.floor(diff / (double) 1000); //单位s
    }

    /**
     * 获取两个时间差
     *
     * @param startTime (STR_FORMAT_DATE)
     * @param endTime   (STR_FORMAT_DATE)
     * @return 天
     */
    public static int getTimeDiffDays(String startTime, String endTime) {
        // Both strings must be yyyy-MM-dd. The seconds are rounded to whole days, so a 23 or 25
        // hour day across a daylight saving change still counts as one.
        return (int) Math.round(getTimeDiffSeconds(startTime, endTime, TimeUtil.STR_FORMAT_DATE) / (24 * 60 * 60d));
    }

    /**
     * @param args
     * @throws ParseException
     */
    public static void main(String[] args) throws ParseException {
        // Demonstration entry point that prints the day count for the same pair of instants
        // through both daysBetween overloads.
        SimpleDateFormat myFmt = new SimpleDateFormat(STR_FORMAT_DATE_TIME);
        Date date1 = myFmt.parse("2012-09-08 10:10:10");
        Date date2 = myFmt.parse("2012-09-15 00:00:00");

        System.out.println(daysBetween(date1, date2));

        System.out.println(daysBetween("2012-09-08 10:10:10", "2012-09-15 00:00:00"));
    }

    public static int daysBetween(String smdate, String bdate) throws ParseException {
        int iDays = 0;
        try {
            // parse(String) does not need to consume the whole text, so a trailing time such as "
            // 10:10:10" is ignored. Each date counts from its local midnight.
            SimpleDateFormat sdf = new SimpleDateFormat(STR_FORMAT_DATE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // Rounding absorbs a 23 or 25 hour day across a daylight saving change. For 2012-09-08
            // to 2012-09-15 the result is 7.
            long between_days = Math.round((time2 - time1) / (1000 * 3600 * 24d));
            // Any exception, including a parse failure or a count beyond int range, is caught and
            // printed, and 0 is returned.
            iDays = Integer.parseInt(String.valueOf(between_days));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iDays;
    }

    public static int daysBetween(Date date1, Date date2) throws ParseException {
        int iDays = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(STR_FORMAT_DATE);
            // Formatting and reparsing with "yyyy-MM-dd" truncates each date to local midnight.
            // 2012-09-08 10:10:10 and 2012-09-15 00:00:00 are therefore 7 days apart, not 6.
            date1 = sdf.parse(sdf.format(date1));
            date2 = sdf.parse(sdf.format(date2));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            long time1 = cal.getTimeInMillis();
            cal.setTime(date2);
            long time2 = cal.getTimeInMillis();
            long between_days = Math.round((time2 - time1) / (1000 * 3600 * 24d));
            iDays = Integer.parseInt(String.valueOf(between_days));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iDays;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        boolean bRet = false;

        // Either date being null gives false. The year, month and day are read in the default time
        // zone.
        if ((date1 != null) && (date2 != null)) {
            Calendar calendarDate1 = Calendar.getInstance();
            calendarDate1.setTime(date1);

            Calendar calendarDate2 = Calendar.getInstance();
            calendarDate2.setTime(date2);

            //通过比较两者分别 年，月，天进行判断。
            int iDate1Year = calendarDate1.get(Calendar.YEAR);
            int iDate1Month = calendarDate1.get(Calendar.MONTH);
            int iDate1Day = calendarDate1.get(Calendar.DATE);

            int iDate2Year = calendarDate2.get(Calendar.YEAR);
            int iDate2Month = calendarDate2.get(Calendar.MONTH);
            int iDate2Day = calendarDate2.get(Calendar.DATE);

            if ((iDate1Year == iDate2Year) && (iDate1Month == iDate2Month) && (iDate1Day == iDate2Day)) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * 是否为同一个月
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        boolean bRet = false;

        // Null input gives false. Same month also requires the same year, so January 2012 and
        // January 2013 differ.
        if ((date1 != null) && (date2 != null)) {
            Calendar calendarDate1 = Calendar.getInstance();
            calendarDate1.setTime(date1);

            Calendar calendarDate2 = Calendar.getInstance();
            calendarDate2.setTime(date2);

            //通过比较两者分别 年，月进行判断。
            int iDate1Year = calendarDate1.get(Calendar.YEAR);
            int iDate1Month = calendarDate1.get(Calendar.MONTH);

            int iDate2Year = calendarDate2.get(Calendar.YEAR);
            int iDate2Month = calendarDate2.get(Calendar.MONTH);

            if ((iDate1Year == iDate2Year) && (iDate1Month == iDate2Month)) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * 是否为同一年
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameYear(Date date1, Date date2) {
        boolean bRet = false;

        // Null input gives false; only the calendar year is compared.
        if ((date1 != null) && (date2 != null)) {
            Calendar calendarDate1 = Calendar.getInstance();
            calendarDate1.setTime(date1);

            Calendar calendarDate2 = Calendar.getInstance();
            calendarDate2.setTime(date2);

            //通过比较两者的年进行判断。
            int iDate1Year = calendarDate1.get(Calendar.YEAR);

            int iDate2Year = calendarDate2.get(Calendar.YEAR);

            if (iDate1Year == iDate2Year) {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * 计算秒数转换成小时：分钟
     *
     * @param second 秒数
     * @return String 时:分
     */
    public static String calHourFromSecond(int second) {
        if (second < 0) {
            return "0";
        }

        int hour = second / 3600;
        int minute = (second % 3600) / 60;

        // "%2d" pads the hour with a space, not a zero: 3723 seconds gives " 1:02". Seconds are
        // dropped.
        return String.format("%2d:%02d", hour, minute);
    }

    /**
     * 换算时间-----
     *
     * @param second
     * @return
     */
    public static String calFormatTimeFromSecond(int second) {
        if (second < 0) {
            return "0";
        }

        int hour = second / 3600;
        int minute = second % 3600 / 60;
        // Same result as calHourMinuteSecondFromSecond, with seconds taken directly as the
        // remainder modulo 60.
        int lastSec = second % 60;

        return String.format("%02d:%02d:%02d", hour, minute, lastSec);
    }

    /**
     * 计算秒数转换成分'
     *
     * @param second 秒数
     * @return String 分'
     */
    public static String calMinuteFromSecond(String second) {
        if (second == null) {
            return null;
        }

        int minute = 0;
        float sec = 0;
        try {
            sec = Float.parseFloat(second);
            // The cast applies to sec before the division, so 125.7 becomes 125 / 60 = 2.
            // Unparseable text leaves sec and minute at 0, which yields " 0'".
            minute = (int) sec / 60;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Negative seconds give null. Minutes below 10 are space-padded, as in " 2'", and larger
        // ones print as is.
        return sec < 0 ? null : minute < 10 ? String.format("%2d'", minute) : String.format("%02d'", minute);
    }

    /**
     * 检测时间格式类别
     *
     * @param strDate
     * @param strFormat
     * @return
     */
    public static boolean checkTimeFormatType(String strDate, String strFormat) {
        if ((TextUtils.isEmpty(strDate)) || (TextUtils.isEmpty(strFormat))) {
            return false;
        }

        boolean bRet = true;

        try {
            Date input = null;

            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            // Parsing alone is lenient. Reformatting and comparing the result with the input is
            // what rejects "2012-9-8" under "yyyy-MM-dd", because it comes back as "2012-09-08".
            input = sdf.parse(strDate);
            String newstring = sdf.format(input);

            if (!strDate.equals(newstring)) {
                bRet = false;
            } else {
                bRet = true;
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 返回系统当前时间毫秒
     *
     * @return
     */
    public static long getCurrentTimeMillis() {

        return System.currentTimeMillis();
    }

    public static Integer[] getHourAndMin(String s) {
        // Empty input gives a two-slot array holding nulls.
        if (TextUtils.isEmpty(s))
            return new Integer[2];
        Integer[] t = new Integer[2];
        // "08:30" gives [8, 30]. A string without a colon or with non-numeric parts throws.
        String[] times = s.split("\\:");
        t[0] = Integer.parseInt(times[0]);
        t[1] = Integer.parseInt(times[1]);
        return t;
    }

    /**
     * @return 获得系统日期，格式：yyyy-MM-dd
     */
    public static String getToday() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(STR_FORMAT_DATE);
        Date date = new Date();
        String currentDate = sdfDate.format(date); // 当期日期
        return currentDate;
    }

    /**
     * 获取开始时间
     *
     * @param date
     * @return
     */
    public static Date updateFilterStartTime(Date date) {

        if (null != date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moves the instant to 00:00:00.000 of its local day; a null date is returned
            // unchanged.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            date = calendar.getTime();
        }
        return date;

    }

    /**
     * 获取结束时间
     *
     * @param date
     * @return
     */
    public static Date updateFilterEndTime(Date date) {

        if (null != date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            // The millisecond maximum is 999, so the result is 23:59:59.999 of the same local day.
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

            date = calendar.getTime();
        }
        return date;

    }

    /**
     * 获取本年的第一天
     */
    public static Date getCurrYearFirstDate() {
        return getYearFirstDate(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 获取本年的最后一天
     */
    public static Date getCurrYearLastDate() {
        return getYearLastDate(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 获取某年的第一天
     */
    public static Date getYearFirstDate(int year) {
        // 清空日历
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so setting only the year yields January 1 at 00:00:00.000 in
        // the default time zone.
        calendar.clear();
        // 设置年份
        calendar.set(Calendar.YEAR, year);
        // 获取某年第一天日期
        return calendar.getTime();
    }

    /**
     * 获取某年的最后一天
     */
    public static Date getYearLastDate(int year) {
        // 清空日历
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // 设置年份
        calendar.set(Calendar.YEAR, year);
        // Rolling the day of year back from day 1 wraps within the same year to its last day, 365
        // or 366, without changing the year. The result is December 31 at midnight.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        // 获取某年最后一天日期
        return calendar.getTime();
    }

    /**
     * 获取指定年份的所有星期几
     *
     * @param weekDay 星期：暂时只能支持1~7
     * @return
     */
    public static List<Date> getTargetYearAllWeek(int year, int weekDay) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // 范围
        Calendar startCalendar = calendar;
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.clear();
        endCalendar.set(Calendar.YEAR, year + 1);
        // 获取对应的星期
        int startWeekDay = startCalendar.get(Calendar.DAY_OF_WEEK);
        // weekDay follows Calendar.DAY_OF_WEEK numbering, with Sunday as 1 and Saturday as 7. For
        // example, if January 1 is a Tuesday (3) and Monday (2) is wanted, then 2 + 7 - 3 = 6 days
        // on gives January 7.
        int subDay = (startWeekDay == weekDay) ? 0 : (weekDay > startWeekDay ? weekDay - startWeekDay : weekDay + 7 - startWeekDay);
        startCalendar.add(Calendar.DATE, subDay);
        // 开始
        Calendar tempCalendar = (Calendar) startCalendar.clone();
        // Steps a week at a time until the next January 1, which collects 52 or 53 dates.
        while ((tempCalendar.equals(startCalendar) || tempCalendar.after(startCalendar)) && tempCalendar.before(endCalendar)) {
            dates.add(tempCalendar.getTime());
            tempCalendar.add(Calendar.DAY_OF_YEAR, 7);
        }

        return dates;
    }

    /**
     * 获取星期
     *
     * @param day 1~7 星期
     * @return
     */
    public static String getWeekDay(int day) {
        // Expects Calendar.DAY_OF_WEEK values from 1 (Sunday) to 7. Any other value gives "".
        switch (day) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            default:
                return "";
        }
    }

    /**
     * 根据date转换为中文星期 周x
     *
     * @param date
     * @return
     */
    public static String getWeekDay(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The weekday is read in the default time zone; a null date gives "".
        return getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
    }
}
