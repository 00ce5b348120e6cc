/*
 * Draws the view's text one character at a time with its own serif Paint, wrapping to a new row
 * when the next character would not fit, and then sets the view height to match the rows drawn.
 * init copies the text color, size, padding and parent-layout margins into fields at construction,
 * and onDraw reads them on each draw. autoSplit and splitLines form a separate width-based line
 * splitter that shares the charWidth and drawedWidth fields.
 */
package com.dramerix.androidwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextView extends TextView {
    /**
     * Text size cached once in init; every row height in onDraw is derived from it.
     */
    private float mTextSize;
    private float marginLeft, marginRight;
    private float paddingLeft, paddingRight;
    private String text;
    /**
     * Usable row width, recomputed at the start of each onDraw.
     */
    private float textShowWidth;

    private float y;
    private String mText;
    private Paint mPaint;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }


    private boolean	invalidate = true;
    private List<String> mLines;
    private String[] lineTexts;
    /**
     * Extra gap added after most non-ASCII characters in onDraw.
     */
    private float Spacing = 0.0f;
    /**
     * Row height as a multiple of the text size, so a size-40 row is 80 pixels tall.
     */
    private float LineSpacing = 2.0f;

    public void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Color and size are read once here, so later changes to the TextView's color or size do
        // not reach mPaint.
        mPaint.setColor( getCurrentTextColor());
        mTextSize = getTextSize();
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(Typeface. SERIF );
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        // If the parent is none of these three layouts, or there is no parent, both margins stay
        // 0.
        if (getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams();
            marginLeft = linearParams.leftMargin;
            marginRight = linearParams.rightMargin;
        } else if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            marginLeft = layoutParams.leftMargin;
            marginRight = layoutParams.rightMargin;
        } else if (getParent() instanceof FrameLayout) {
            FrameLayout .LayoutParams frameParams = (FrameLayout.LayoutParams) getLayoutParams();
            marginLeft = frameParams.leftMargin;
            marginRight = frameParams.rightMargin;
        }

    }

	@Override
    protected void onDraw(Canvas canvas) {
        int row = 0;
        // Example: a parent 480 wide with 10 padding on each side and no margins gives 460.
        textShowWidth = ((View) getParent()).getMeasuredWidth() - paddingLeft - paddingRight - marginLeft - marginRight;

        text = getText().toString();
        if (text == null ) return;
        char[] charText = text.toCharArray();
        float width = 0;
        for (int i = 0; i < charText.length; i++) {
            float charWidth = mPaint.measureText(charText, i, 1);
            if (charText[i] == '\n') {
                row++;
                width = 0;
                continue;
            }
            // Wraps when the space left is smaller than this character. For example, with 460
            // available, 450 used and a 20-wide character, only 10 is left, so the character
            // starts the next row at paddingLeft.
            if (textShowWidth - width < charWidth) {
                row++;
                width = 0;
            }
            float x = paddingLeft + width;
            // Baseline of the current row. At size 40, row 0 gives 80 and row 1 gives 160.
            float y = ((row + 1) * mTextSize)* LineSpacing;
            canvas.drawText(charText, i, 1, x, y, mPaint);
            // extra spacing after non-ASCII characters, except CJK punctuation

            if (charText[i] > 127 && charText[i] != 12289&& charText[i] != 65292 && charText[i] != 12290 && charText[i] != 65306 && charText[i] != 0xFF01){
                // With Spacing at 0.0f, both branches advance by the same amount.
                width += charWidth + Spacing;
            }
            else width += charWidth;

        }
        // View height follows the rows just drawn, e.g. 3 rows at size 40 give 3 * 40 * 2 + 10 =
        // 250 pixels. It is set only when it changes, since setHeight lays out and draws again.
        int height = (int) ((( row + 1) * (int)mTextSize) * LineSpacing + 10.0F);
        if (getMinHeight() != height) {
            setHeight(height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates; the height is adjusted from onDraw instead.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * @param content
     *            Need to split the string
     * @param p
     *            Paint used to measure the text (text size, typeface etc.)
     * @param width
     *            The maximum width of the control of the addressable view
     * @return text lines, an array consisting of crop
     */
    private String[] autoSplit(String content, Paint p, float width) {
        lineTexts = null;
        float length = p.measureText(content);
        // Short content that fits is returned whole. Otherwise splitLines works on the view's own
        // text, measured with mPaint against getWidth(), not on content, p or width.
        if (length <= width) {
            return new String[] { content };
        }
        List<String> lines = splitLines();
        lineTexts = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            lineTexts[i] = lines.get(i);
        }
        return lineTexts;
    }


    private List<String> splitLines() {
        mLines = new ArrayList<String>();
        mLines.clear();
        mText = getText().toString();

        if (mText == null) return null;

        if (mText != null) {
            // Removes every whitespace run, including tabs, carriage returns and newlines, so
            // lines are split by width alone.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(mText);
            mText = m.replaceAll("");
        }

        char[] myText = mText.toCharArray();
        int index = 0;
        int length = mText.length();

        for (int i = 0; i < myText.length; i++) {
            charWidth = mPaint.measureText(myText, i, 1);
            if (myText[i] == ('\n')) {
                drawedWidth = 0;
                mLines.add(mText.substring(index, Math.min(length, i)));
                index = i;
            }
            else {
                // Calculate the width to determine how many characters
                if (getWidth() - drawedWidth < charWidth) {
                    drawedWidth = 0;
                    int end = Math.min(length, i);
                    mLines.add(mText.substring(index, end));
                    index = i;
                }
                else if (i==myText.length-1 && drawedWidth < getWidth()){
                    drawedWidth = 0;
                    int end = Math.max(length, i);
                    mLines.add(mText.substring(index, end));
                    index = i;
                }
                // Runs after a reset too, so the character that starts a new line counts toward
                // that line.
                drawedWidth += charWidth;

            }
        }
        return mLines;
    }

    /**
     * Running state for splitLines: the current character's width and the width already used on
     * the current line.
     */
    float charWidth= 0;
    float drawedWidth = 0;
}
