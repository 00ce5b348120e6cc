/*
 * Maps a header column to a Calendar weekday; it wraps only once past Saturday, so dayIndex must
 * stay within 0-6.
 */
package com.dramerix.androidwidget.datepicker;

import java.util.Calendar;

/**
 * 日期控件的星期计算
 */
public class DayStyle {

	/**
	 * 表头第dayIndex列(0-6)对应的星期，返回Calendar.SUNDAY..Calendar.SATURDAY。
	 * 例如以周日开头时第0列为SUNDAY，以周一开头时第6列为SUNDAY。
	 */
	public static int getWeekDay(int dayIndex, int firstDayOfWeek) {
		int iDay = firstDayOfWeek + dayIndex;
		if (iDay > Calendar.SATURDAY) {
			iDay -= 7;
		}
		return iDay;
	}
}
