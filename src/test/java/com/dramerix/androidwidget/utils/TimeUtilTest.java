/*
 * Runs TimeUtil's format, parse and difference helpers on fixed inputs, including inputs they
 * refuse. One test switches the JVM-wide default time zone to one with daylight saving to show day
 * counts stay whole across the short day, restoring it in finally.
 */
package com.dramerix.androidwidget.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void formatsParsesAndDifferences() throws Exception {
        // GregorianCalendar months are zero-based, so 2 means March.
        assertEquals("2024年03月05日 08:09",
                TimeUtil.transformTimeFormat(new GregorianCalendar(2024, 2, 5, 8, 9).getTime(), TimeUtil.STR_FORMAT_DATE_TIME4));
        assertEquals("03月05日 08:09", TimeUtil.transformTimeFormat("2024-03-05 08:09:10", TimeUtil.STR_FORMAT_DATE_TIME5));
        // Adding three days crosses both a month and a year boundary.
        assertEquals("2013-01-02", TimeUtil.getDateAfterCurDay(TimeUtil.STR_FORMAT_DATE, "2012-12-30", 3));
        assertEquals("周二", TimeUtil.getWeekDay(TimeUtil.getDateByStrDate("2024-03-05", TimeUtil.STR_FORMAT_DATE)));

        // 61 seconds count as 2 minutes: a partial minute is rounded up.
        assertEquals(2, TimeUtil.getMinuteNumberAddSecond("0:01:01"));
        // 3725 s = 3600 (1 h) + 120 (2 min) + 5 s.
        assertEquals("01:02:05", TimeUtil.calHourMinuteSecondFromSecond(3725));
        // 1 h 30 min 59 s gives 90: whole minutes only, the spare seconds dropped.
        assertEquals(90, TimeUtil.getTimeDiffMinute("2024-03-05 08:00:00", "2024-03-05 09:30:59", TimeUtil.STR_FORMAT_DATE_TIME));
        // An end before the start gives a negative difference.
        assertEquals(-60, TimeUtil.getTimeDiffSeconds("2024-03-05 08:01:00", "2024-03-05 08:00:00", TimeUtil.STR_FORMAT_DATE_TIME));
        // In a leap year February has 29 days, so the two dates are two days apart.
        assertEquals(2, TimeUtil.getTimeDiffDays("2024-02-28", "2024-03-01"));
        // Counted by calendar date: 6 days 13 h 50 min still gives 7, because the clock times are
        // ignored.
        assertEquals(7, TimeUtil.daysBetween("2012-09-08 10:10:10", "2012-09-15 00:00:00"));
    }

    @Test
    public void daysAcrossASpringForwardAreWholeDays() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // One of these days is only 23 hours long, so dividing milliseconds by a 24-hour day
            // would give 1; the helpers still give 2.
            assertEquals(2, TimeUtil.getTimeDiffDays("2024-03-09", "2024-03-11"));
            assertEquals(2, TimeUtil.daysBetween("2024-03-09", "2024-03-11"));
            // Noon to 8 a.m. two days on is 43 hours in this zone, yet counts as 2 days.
            assertEquals(2, TimeUtil.daysBetween(new GregorianCalendar(2024, 2, 9, 12, 0).getTime(),
                    new GregorianCalendar(2024, 2, 11, 8, 0).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void textThatDoesNotRoundTripIsRejected() throws Exception {
        // A day that does not exist is refused with null rather than rolled into the next month.
        assertNull(TimeUtil.getDateAfterCurDay(TimeUtil.STR_FORMAT_DATE, "2023-02-29", 1));
        // A one-digit month does not round-trip through the pattern, so it is refused.
        assertNull(TimeUtil.getDateByStrDate("2024-3-05", TimeUtil.STR_FORMAT_DATE));
        // Text without the input pattern's time part is refused with null.
        assertNull(TimeUtil.transformTimeFormat("2024-03-05", TimeUtil.STR_FORMAT_DATE_TIME, TimeUtil.STR_FORMAT_DATE));
        // The two-argument overload answers the same kind of mismatch with an empty string instead
        // of null.
        assertEquals("", TimeUtil.transformTimeFormat("2024-03-05", TimeUtil.STR_FORMAT_DATE));
        // 60 minutes is out of range and yields -2.
        assertEquals(-2, TimeUtil.getSecondNumber("1:60:00"));
        // A start missing its seconds cannot be parsed and the difference comes back as 0.
        assertEquals(0, TimeUtil.getTimeDiffSeconds("2024-03-05 08:00", "2024-03-05 09:00:00", TimeUtil.STR_FORMAT_DATE_TIME));
    }
}
