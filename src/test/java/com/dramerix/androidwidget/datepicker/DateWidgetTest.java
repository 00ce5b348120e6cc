/*
 * Drives DateWidget through its own views. The tests show a date, read the year/month header and
 * the 6 × 7 grid of DateWidgetDayCell, step with the month and year buttons, and tap a cell. The
 * listener set in setUp stores the text of the tapped day in chosen, so tests can check what the
 * widget reports. A separate canvas check confirms that a day cell's flags each change its
 * colours.
 */
package com.dramerix.androidwidget.datepicker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerix.androidwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DateWidgetTest {
    private DateWidget widget;
    private String chosen;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        widget = new DateWidget(activity, R.style.VersionDialogTheme);
        widget.setOnDateSelectListener(text -> chosen = text);
    }

    /**
     * The content's second child is the grid: six row layouts of seven day cells each, indexed by
     * row and then column.
     */
    private DateWidgetDayCell cell(int row, int column) {
        LinearLayout content = widget.findViewById(R.id.dialog_date_picker_llayout_content);
        LinearLayout grid = (LinearLayout) content.getChildAt(1);
        return (DateWidgetDayCell) ((LinearLayout) grid.getChildAt(row)).getChildAt(column);
    }

    private String shown() {
        return ((TextView) widget.findViewById(R.id.dialog_date_picker_tv_current_year)).getText() + "/"
                + ((TextView) widget.findViewById(R.id.dialog_date_picker_tv_current_month)).getText();
    }

    private static String date(DateWidgetDayCell cell) {
        Calendar c = cell.getDate();
        // Calendar months are zero-based, hence the +1. There is no zero padding, unlike the
        // header and the chosen text.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void showsTheMonthGridNavigatesAndReportsTheTappedDay() {
        widget.show(new GregorianCalendar(2024, Calendar.FEBRUARY, 10).getTimeInMillis());
        LinearLayout content = widget.findViewById(R.id.dialog_date_picker_llayout_content);
        assertEquals(2, content.getChildCount());
        LinearLayout grid = (LinearLayout) content.getChildAt(1);
        // Six rows are always shown, which gives 42 days including the leading and trailing days
        // of nearby months.
        assertEquals(6, grid.getChildCount());
        assertEquals(7, ((LinearLayout) grid.getChildAt(5)).getChildCount());
        assertEquals("2024/02", shown());
        // 2024-02-01 is a Thursday: the grid opens on Sunday 28 January
        assertEquals("2024-1-28", date(cell(0, 0)));
        // Row 1, column 6 is 7 + 6 = 13 days after 28 January, which is 10 February, the day
        // passed to show, so it is drawn selected.
        assertTrue(cell(1, 6).isSelected());
        assertEquals("2024-2-10", date(cell(1, 6)));

        widget.findViewById(R.id.dialog_date_picker_btn_next_month).performClick();
        assertEquals("2024/03", shown());
        // 1 March 2024 is a Friday, so the March grid opens five days earlier, on Sunday 25
        // February.
        assertEquals("2024-2-25", date(cell(0, 0)));
        widget.findViewById(R.id.dialog_date_picker_btn_next_year).performClick();
        assertEquals("2025/03", shown());
        widget.findViewById(R.id.dialog_date_picker_btn_pre_year).performClick();
        widget.findViewById(R.id.dialog_date_picker_btn_pre_month).performClick();
        // The year and month steps undo each other and bring the header back to February.
        assertEquals("2024/02", shown());

        // Row 4, column 4 is 4 × 7 + 4 = 32 days after 28 January, which is 29 February. The
        // listener gets a dashed, zero-padded date, the chosen-date label gets a slashed one, and
        // the dialog closes.
        cell(4, 4).performClick();
        assertEquals("2024-02-29", chosen);
        assertEquals("2024/02/29", ((TextView) widget.findViewById(R.id.dialog_date_picker_tv_choose_date)).getText().toString());
        assertFalse(widget.isShowing());
    }

    @Test
    public void monthStepsWrapAcrossTheYear() {
        widget.show(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTimeInMillis());
        // Stepping back from January moves to December of the year before.
        widget.findViewById(R.id.dialog_date_picker_btn_pre_month).performClick();
        assertEquals("2023/12", shown());
        // a tap on a leading day of the previous month gives that day
        cell(0, 0).performClick();
        // 1 December 2023 is a Friday, so cell (0, 0) holds Sunday 26 November.
        assertEquals("2023-11-26", chosen);
    }

    @Test
    public void noSelectionShowsTheCurrentMonthInTheHeader() {
        // Zero as the time shows the current month, not the month of time zero.
        widget.show(0);
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%d/%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), shown());
    }

    /** Keeps the colours a day cell paints its background and its number with. */
    static class LookCanvas extends Canvas {
        /**
         * Only the last drawRect and drawText are kept, so the fields hold whatever the cell
         * paints last.
         */
        int background;
        int textColor;
        String text;

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            background = paint.getColor();
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            this.text = text;
            textColor = paint.getColor();
        }
    }

    private String look(boolean today, boolean weekend, int currentMonth, boolean selected) {
        // A 38 × 38 cell for 10 May 2024. The today, weekend and month arguments vary per call,
        // and passing APRIL as the month gives the other-month look.
        DateWidgetDayCell cell = new DateWidgetDayCell(widget.getContext(), 38, 38);
        cell.setData(2024, Calendar.MAY, 10, today, weekend, currentMonth, Calendar.FRIDAY);
        cell.setSelected(selected);
        // The cell is laid out at its full size before onDraw, as a real parent would do.
        cell.layout(0, 0, 38, 38);
        LookCanvas canvas = new LookCanvas();
        cell.onDraw(canvas);
        assertEquals("10", canvas.text);
        return canvas.background + "/" + canvas.textColor;
    }

    @Test
    public void dayCellsLookDifferentForTodayWeekendOtherMonthAndSelected() {
        Set<String> looks = new HashSet<>();
        looks.add(look(false, false, Calendar.MAY, false));
        looks.add(look(true, false, Calendar.MAY, false));
        looks.add(look(false, true, Calendar.MAY, false));
        looks.add(look(false, false, Calendar.APRIL, false));
        looks.add(look(false, false, Calendar.MAY, true));
        // Five distinct background/text pairs mean each of the four states changes at least one
        // colour, both against the plain day and against each other.
        assertEquals(5, looks.size());
    }
}
