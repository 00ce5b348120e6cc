/*
 * A modal dialog shows a month grid of 42 day cells, six rows of seven, under a weekday header,
 * and reports a tapped day to a listener as text. Construction inflates the layout, builds the
 * grid once and fills it from calSelected. The year and month buttons move calStartDate and refill
 * the same cells through updateDate. A cell tap sets calSelected, stores it, notifies the listener
 * and closes the dialog. The grid order in days, calStartDate, calSelected and the displayed month
 * and year are the state all these methods share.
 */
package com.dramerix.androidwidget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerix.androidwidget.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateWidget extends Dialog implements View.OnClickListener {
	/**
	 * Cell edge in density-independent units; generateCalendarRow and generateCalendarHeader
	 * multiply it by the display density to get pixels.
	 */
	private static final int iDayCellSize = 38;
	private static final int iDayHeaderHeight = 30;
	private static final int iTotalWidth = 7 * iDayCellSize;
	private static final String TAG = "DateWidget";
	public static final int SELECT_DATE_REQUEST = 111;

	private WindowManager.LayoutParams lp;
	private LinearLayout mLlayoutContent;
	private Context mContext;
	private OnDateSelectListener listener;
	private TextView mTvTitle;
	/**
	 * Cells in row-major grid order: index i shows the date calStartDate plus i days, which is how
	 * updateCalendar maps dates to cells.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * Date shown in the top-left cell: the first day of the week that contains the 1st of the
	 * displayed month.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Chosen date; a time of zero milliseconds is treated as no selection by getCalendarStartDate
	 * and updateCalendar.
	 */
	private Calendar calSelected = Calendar.getInstance();
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	/**
	 * Zero-based month index, as in Calendar (JANUARY is 0), paired with iMonthViewCurrentYear to
	 * name the displayed month.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private LayoutInflater mInflater;
	private Button mBtnPrevYear;
	private TextView mTvCurrentYear;
	private Button mBtnNextYear;
	private Button mBtnPrevMonth;
	private TextView mTvCurrentMonth;
	private Button mBtnNextMonth;
	private LinearLayout mLlayoutChooseDate;
	private TextView mTvChooseDate;
	private String selectedDateText;
	private int mYear;
	private int mMonth;
	private int mDay;

	public DateWidget(Context context, int theme) {
		super(context, theme);

		mContext = context;
		init();
	}

	public void setOnDateSelectListener(OnDateSelectListener l) {
		listener = l;
	}

	private void init() {
		initUI();
		bindListener();
	}

	private void initUI() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.date_picker_dialog, null);

		mTvTitle = view
				.findViewById(R.id.dialog_date_picker_tv_title);

		mBtnPrevYear = view
				.findViewById(R.id.dialog_date_picker_btn_pre_year);
		mTvCurrentYear = view
				.findViewById(R.id.dialog_date_picker_tv_current_year);
		mBtnNextYear = view
				.findViewById(R.id.dialog_date_picker_btn_next_year);

		mBtnPrevMonth = view
				.findViewById(R.id.dialog_date_picker_btn_pre_month);
		mTvCurrentMonth = view
				.findViewById(R.id.dialog_date_picker_tv_current_month);
		mBtnNextMonth = view
				.findViewById(R.id.dialog_date_picker_btn_next_month);

		mLlayoutContent = view
				.findViewById(R.id.dialog_date_picker_llayout_content);
		mLlayoutChooseDate = view
				.findViewById(R.id.dialog_date_picker_llayout_choose_date);
		mTvChooseDate = view
				.findViewById(R.id.dialog_date_picker_tv_choose_date);

		// Runs only after every view lookup above, because it adds the grid to mLlayoutContent and
		// writes the year and month text views.
		onCreate();

		setContentView(view);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	private void bindListener() {
		mBtnPrevYear.setOnClickListener(this);
		mBtnNextYear.setOnClickListener(this);
		mBtnPrevMonth.setOnClickListener(this);
		mBtnNextMonth.setOnClickListener(this);
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Builds the grid and the start date, then fills the cells. A second call without clearing
	 * mLlayoutContent would append another grid, which is why show(long) removes the views first.
	 */
	public void onCreate() {

		DateWidgetDayCell daySelected = null;
		iFirstDayOfWeek = Calendar.SUNDAY;

		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DATE);

		generateCalendar(mLlayoutContent);
		// Must follow generateCalendar, since updateCalendar walks the days list that
		// generateCalendar fills.
		calStartDate = getCalendarStartDate();

		daySelected = updateCalendar();
		updateControlsState();
		if (daySelected != null) {
			daySelected.requestFocus();
		}

		mTvCurrentYear.setText(iMonthViewCurrentYear + "");
		// Month text is 1-based and padded: index 2 becomes "03".
		mTvCurrentMonth.setText(format(iMonthViewCurrentMonth + 1));
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lLayout.setLayoutParams(lParam);
		lLayout.setOrientation(iOrientation);

		return lLayout;
	}

	public void setTitleMsg(String text) {
		mTvTitle.setText(text);
	}

	public void showCurrentSelectText(boolean bl) {
		if (bl) {
			mLlayoutChooseDate.setVisibility(View.VISIBLE);
		} else {
			mLlayoutChooseDate.setVisibility(View.GONE);
		}
	}

	private View generateCalendarRow() {
		float dScale = getDensity(mContext);
		int iDayCellSizeBuf = iDayCellSize;
		int iDayCellHeightBuf = iDayCellSize;

		DateWidgetDayCell dayCell = null;

		LinearLayout lLayout = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			// Pixel size is truncated by the int cast: at density 1.5, 38 becomes 57 px; at 2.0,
			// 76 px.
			iDayCellSizeBuf = (int) ((iDayCellSize) * dScale);
			iDayCellHeightBuf = (int) ((iDayCellSize) * dScale);
			dayCell = new DateWidgetDayCell(mContext, iDayCellSizeBuf,
					iDayCellHeightBuf);

			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			lLayout.addView(dayCell);
		}

		return lLayout;
	}

	private View generateCalendarHeader() {
		float dScale = getDensity(mContext);
		LinearLayout lLayout = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayHeader day = null;

		int iDayCellSizeBuf = (int) ((iDayCellSize) * dScale);
		int iDayHeaderHeightBuf = (int) ((iDayHeaderHeight) * dScale);

		for (int iDay = 0; iDay < 7; iDay++) {
			day = new DateWidgetDayHeader(mContext, iDayCellSizeBuf,
					iDayHeaderHeightBuf);
			day.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
			lLayout.addView(day);
		}

		return lLayout;
	}

	private void generateCalendar(LinearLayout llayoutContent) {
		LinearLayout llayoutBuf = createLayout(LinearLayout.VERTICAL);
		llayoutBuf.setGravity(Gravity.CENTER);
		llayoutBuf.setBackgroundColor(0xffe4e4e4);
		llayoutBuf.addView(generateCalendarHeader());
		llayoutContent.addView(llayoutBuf);

		// Clearing here leaves days holding only the 42 cells of the rows built below, so a
		// rebuilt grid does not keep stale cells.
		days.clear();

		llayoutBuf = createLayout(LinearLayout.VERTICAL);
		llayoutBuf.setGravity(Gravity.CENTER);
		llayoutBuf.setBackgroundColor(0xffe4e4e4);
		for (int iRow = 0; iRow < 6; iRow++) {
			llayoutBuf.addView(generateCalendarRow());
		}
		llayoutContent.addView(llayoutBuf);
	}

	private Calendar getCalendarStartDate() {
		// Today is re-read on every call so the today flag in updateCalendar matches the current
		// clock.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// With no selection the grid centres on the current month; otherwise it shows the selected
		// date's month.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();

		return calStartDate;
	}

	private DateWidgetDayCell updateCalendar() {
		DateWidgetDayCell daySelected = null;
		boolean bSelected = false;
		// Only a nonzero calSelected can mark a cell selected, so an unset selection highlights
		// nothing.
		final boolean bIsSelection = (calSelected.getTimeInMillis() != 0);
		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DATE);

		// Walks a separate calendar so calStartDate stays at the grid's first day.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell dayCell = days.get(i);

			boolean isToday = (calToday.get(Calendar.YEAR) == iYear)
					&& (calToday.get(Calendar.MONTH) == iMonth)
					&& (calToday.get(Calendar.DAY_OF_MONTH) == iDay);

			boolean isHolidayOrWeekend = false;

			// && binds tighter than ||, so this reads (January 1st) or Saturday or Sunday.
			if ((iMonth == Calendar.JANUARY)
					&& (iDay == 1)
					|| (iDayOfWeek == Calendar.SATURDAY)
					|| (iDayOfWeek == Calendar.SUNDAY)) {
				isHolidayOrWeekend = true;
			}
			dayCell.setData(iYear, iMonth, iDay, isToday, isHolidayOrWeekend,
					iMonthViewCurrentMonth, iDayOfWeek);

			bSelected = bIsSelection && (iSelectedDay == iDay)
					&& (iSelectedMonth == iMonth) && (iSelectedYear == iYear);
			dayCell.setSelected(bSelected);
			if (bSelected)
				daySelected = dayCell;
			// Calendar rolls over month and year ends, so cells after the month's last day show
			// the next month's dates.
			calCalendar.add(Calendar.DATE, 1);
		}

		mLlayoutContent.invalidate();

		return daySelected;
	}

	/**
	 * Records the displayed month and year before moving calStartDate, then moves it to the 1st
	 * and steps back to the week start.
	 */
	private void updateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		calStartDate.set(Calendar.DATE, 1);

		// Reads calCalendar, not calStartDate; it only prints a year/month string and sets mYear,
		// while the visible text is set by onCreate and updateCenterTextView.
		UpdateCurrentMonthDisplay();
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		int iCurrentDay = calStartDate.get(Calendar.DAY_OF_WEEK);

		// number of days to step back so the grid starts on the first day of the week
		if (iStartDay == Calendar.MONDAY) {
			// Monday-first example: if the 1st is a Sunday, 1 - 2 = -1, which becomes 6, so the
			// grid starts six days earlier, on a Monday.
			iDay = iCurrentDay - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}

		if (iStartDay == Calendar.SUNDAY) {
			// Sunday-first example: if the 1st is a Wednesday (4), 4 - 1 = 3, so the grid starts
			// three days earlier, on a Sunday.
			iDay = iCurrentDay - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// A negative add moves the date back across the month boundary into the previous month.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);

	}

	private void UpdateCurrentMonthDisplay() {

		String string = calCalendar.get(Calendar.YEAR) + "/"
				+ (calCalendar.get(Calendar.MONTH) + 1);

		System.out.println("UpdateCurrentMonthDisplay s:" + string);
		mYear = calCalendar.get(Calendar.YEAR);
	}

	private void setPrevMonthViewItem() {
		// Stepping back from January (0) gives -1, which wraps to December of the previous year.
		iMonthViewCurrentMonth--;

		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = Calendar.DECEMBER;
			iMonthViewCurrentYear--;
		}
		// Setting day 1 keeps the date valid whatever the target month's length, for example when
		// leaving the 31st for February.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	private void setNextMonthViewItem() {
		iMonthViewCurrentMonth++;
		// Stepping past December (11) gives 12, which wraps to January of the next year.
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = Calendar.JANUARY;
			iMonthViewCurrentYear++;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	private void setPrevYearViewItem() {
		// The year buttons keep the displayed month, so no month wrap is needed.
		iMonthViewCurrentYear--;
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	private void setNextYearViewItem() {
		iMonthViewCurrentYear++;
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();
		updateCenterTextView(iMonthViewCurrentMonth, iMonthViewCurrentYear);
	}

	private void sendMessage(String selectedDateText) {
		// Without a listener the chosen date is dropped silently.
		if (listener != null) {
			listener.choose(selectedDateText);
		}
	}

	private void updateCenterTextView(int month, int year) {
		mTvCurrentYear.setText(year + "");
		mTvCurrentMonth.setText(format(month + 1));
	}

	/**
	 * The selected cell that updateCalendar returns is ignored here; paging only repaints the
	 * cells.
	 */
	private void updateDate() {
		updateStartDateForMonth();
		updateCalendar();
	}

	/**
	 * Refreshes the text and selectedDateText from calSelected. The stored "check_in" preference is
	 * month-day-year, while selectedDateText, which the listener receives, is year-month-day. commit writes
	 * synchronously.
	 */
	private void updateControlsState() {
		mYear = calSelected.get(Calendar.YEAR);
		mMonth = calSelected.get(Calendar.MONTH);
		mDay = calSelected.get(Calendar.DATE);
		mTvChooseDate.setText(mYear + "/" + format(mMonth + 1) + "/"
				+ format(mDay));
		mTvChooseDate.setHorizontallyScrolling(true);

		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				mContext).edit();
		editor.putString("check_in", format(mMonth + 1) + "-" + format(mDay)
				+ "-" + mYear);
		editor.commit();
		selectedDateText = mYear + "-" + format(mMonth + 1) + "-" + format(mDay);
	}

	/**
	 * Pads single digits to two characters: 7 becomes "07", 12 stays "12".
	 */
	private String format(int x) {
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// Order matters. calSelected must change before updateControlsState rebuilds selectedDateText, and
			// selectedDateText must be rebuilt before sendMessage, or the listener would receive the previous
			// date.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());
			// updateCalendar below then sets the selected flag on every cell again from
			// calSelected, so only the matching cell stays selected.
			item.setSelected(true);
			updateCalendar();
			updateControlsState();
			sendMessage(selectedDateText);
			// Closes the dialog once the listener has the new date.
			cancel();
		}
	};

	/**
	 * choose receives year-month-day text with a zero-padded month and day, as built in
	 * updateControlsState.
	 */
	public interface OnDateSelectListener {
		void choose(String text);
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void show() {
		// Does not rebuild, so the grid shows whatever month was left displayed.
		if (!isShowing())
			super.show();
	}

	/**
	 * date is in epoch milliseconds; 0 means no selection, so the grid opens on today's month. The
	 * call is ignored while the dialog is already showing.
	 */
	public void show(long date) {
		if (!isShowing()) {
			calSelected.setTimeInMillis(date);
			// Removes the old grid so onCreate's generateCalendar does not append a second one.
			mLlayoutContent.removeAllViews();
			onCreate();
			super.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; clicks from any other view do nothing.
		int buttonId = v.getId();
		if (R.id.dialog_date_picker_btn_pre_year == buttonId) {
			setPrevYearViewItem();
		} else if (R.id.dialog_date_picker_btn_next_year == buttonId) {
			setNextYearViewItem();
		} else if (R.id.dialog_date_picker_btn_pre_month == buttonId) {
			setPrevMonthViewItem();
		} else if (R.id.dialog_date_picker_btn_next_month == buttonId) {
			setNextMonthViewItem();
		}
	}
}
