/*
 * Draws one day of the date widget and reports clicks. setData stores the date and its flags and
 * redraws. onDraw picks the background from selection, then today, and the text colour from
 * selection, then month, then holiday, and it bolds today. performClick forwards the cell to the
 * OnItemClick listener, and getDate rebuilds the stored date as a Calendar.
 */
package com.dramerix.androidwidget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 日期控件的单个日期格子：显示日期数字，今天、周末或节假日、非本月、选中各有不同样式，点击通知日期控件。
 */
public class DateWidgetDayCell extends android.view.View {
	private static final int COLOR_BG = 0xffffffff;
	private static final int COLOR_BG_TODAY = 0xffbbdefb;
	private static final int COLOR_BG_SELECTED = 0xff1e88e5;
	private static final int COLOR_TEXT = 0xff333333;
	private static final int COLOR_TEXT_HOLIDAY = 0xffe53935;
	private static final int COLOR_TEXT_OTHER_MONTH = 0xffbdbdbd;
	private static final int COLOR_TEXT_SELECTED = 0xffffffff;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClick itemClick;
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bToday = false;
	private boolean bHoliday = false;
	private boolean bIsActiveMonth = false;

	/**
	 * Text size follows the cell height, so a 100 px cell draws 40 px digits.
	 */
	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		setClickable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(height * 0.4f);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * @param currentMonth 当前显示的月份，与month不同的格子按非本月显示
	 */
	public void setData(int year, int month, int day, boolean isToday, boolean isHolidayOrWeekend,
						int currentMonth, int dayOfWeek) {
		iDateYear = year;
		iDateMonth = month;
		iDateDay = day;
		bToday = isToday;
		bHoliday = isHolidayOrWeekend;
		// Only the month is compared, so the caller must pass currentMonth in the same numbering
		// as month.
		bIsActiveMonth = month == currentMonth;
		invalidate();
	}

	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, and month goes straight into Calendar.set, so it must
		// use Calendar's zero-based months.
		calendar.clear();
		calendar.set(iDateYear, iDateMonth, iDateDay);
		return calendar;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
		// The listener is told after the base click handling, and the click always counts as
		// handled.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 留出1px作为格子的分隔线
		int bgColor = isSelected() ? COLOR_BG_SELECTED : bToday ? COLOR_BG_TODAY : COLOR_BG;
		mPaint.setColor(bgColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);

		int textColor = COLOR_TEXT;
		// Selection wins over the other-month grey, which wins over the holiday colour.
		if (isSelected()) {
			textColor = COLOR_TEXT_SELECTED;
		} else if (!bIsActiveMonth) {
			textColor = COLOR_TEXT_OTHER_MONTH;
		} else if (bHoliday) {
			textColor = COLOR_TEXT_HOLIDAY;
		}
		mPaint.setColor(textColor);
		mPaint.setTypeface(bToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// Centres the text vertically: with an ascent of -30 and a descent of 8, the baseline sits
		// 11 px below the middle.
		float y = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
		canvas.drawText(String.valueOf(iDateDay), getWidth() / 2f, y, mPaint);
	}

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}
}
