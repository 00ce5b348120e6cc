/*
 * Checks how MyTextView places characters when drawn. It draws one character per drawText call and
 * wraps when a row reaches the parent's width or at a newline. Rows are 2 × text size apart, and
 * the view sets a minimum height that fits all its rows.
 */
package com.dramerix.androidwidget;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTextViewTest {

    /**
     * Records the x and y of every char-array drawText call and counts restore calls, so positions
     * can be checked without real rendering.
     */
    static class RecordingCanvas extends Canvas {
        List<float[]> chars = new ArrayList<>();
        int unmatchedRestores;

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            chars.add(new float[]{x, y});
        }

        @Override
        public void restore() {
            unmatchedRestores++;
        }
    }

    @Test
    public void drawsCharactersRowByRowWithinTheParentsWidth() {
        Context context = RuntimeEnvironment.getApplication();
        MyTextView textView = new MyTextView(context);
        textView.setText("AAAAAAA\nAA");
        float size = textView.getTextSize();
        // Anti-aliasing, serif and the view's text size, so that charWidth can be compared with
        // the x offsets the view draws at.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.SERIF);
        float charWidth = paint.measureText(new char[]{'A'}, 0, 1);

        FrameLayout parent = new FrameLayout(context);
        parent.addView(textView);
        // three characters fit on a row
        parent.measure(View.MeasureSpec.makeMeasureSpec((int) (charWidth * 3.5f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        RecordingCanvas canvas = new RecordingCanvas();
        textView.onDraw(canvas);

        // The view's draw path is expected to make no restore call on this canvas.
        assertEquals(0, canvas.unmatchedRestores);
        assertEquals(9, canvas.chars.size());
        float[] rows = new float[9];
        for (int i = 0; i < 9; i++) {
            // Row r is drawn at y = (r + 1) × 2 × size, so y / (2 × size) − 1 gives r; for
            // example, y = 4 × size maps to row 1.
            rows[i] = canvas.chars.get(i)[1] / (size * 2) - 1;
        }
        // AAA / AAA / A / (newline) AA
        assertEquals("[0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 2.0, 3.0, 3.0]", java.util.Arrays.toString(rows));
        // The fifth character is the second one on row 1, one character width in. The eighth is
        // the first one after the newline, back at x 0.
        assertEquals(charWidth, canvas.chars.get(4)[0], 0.01f);
        assertEquals(0f, canvas.chars.get(7)[0], 0.01f);
        // Four rows of 2 × size plus 10, with size cut to an int first; for example, size 42 gives
        // 4 × 42 × 2 + 10 = 346.
        assertEquals((int) (4 * (int) size * 2 + 10f), textView.getMinHeight());
        // once laid out at that height, drawing again asks for no new layout
        parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
        textView.onDraw(new RecordingCanvas());
        assertFalse(textView.isLayoutRequested());
    }
}
