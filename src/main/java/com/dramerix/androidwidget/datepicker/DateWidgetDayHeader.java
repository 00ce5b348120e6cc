/*
 * Draws one weekday label over a plain background. setData chooses the weekday as a Calendar
 * constant and redraws, and onDraw colours weekends differently.
 */
package com.dramerix.androidwidget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 日期控件的星期表头
 */
public class DateWidgetDayHeader extends android.view.View {
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays -1 until setData runs, so only the background is drawn.
	 */
	private int iWeekDay = -1;

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(height * 0.5f);
	}

	/**
	 * @param iWeekDay Calendar.SUNDAY..Calendar.SATURDAY
	 */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xfff5f5f5);
		if (iWeekDay < Calendar.SUNDAY) {
			return;
		}
		boolean isWeekend = iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY;
		mPaint.setColor(isWeekend ? 0xffe53935 : Color.DKGRAY);
		float y = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
		// Calendar.SUNDAY is 1, so SUNDAY maps to index 0 and SATURDAY to 6; larger values would
		// run past the array.
		canvas.drawText(WEEK_NAMES[iWeekDay - Calendar.SUNDAY], getWidth() / 2f, y, mPaint);
	}
}
