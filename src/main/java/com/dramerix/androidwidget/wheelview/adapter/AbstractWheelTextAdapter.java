/*
 * Builds and restyles one TextView per wheel item on each getItem call, reusing the convertView it
 * is given. Subclasses supply the count and the text; the adapter holds only the selected index,
 * which decides the style at bind time, and a lazily created observer list that the protected
 * notify methods walk. A change of selection shows only on views that are bound again after
 * setSelectedItem.
 */
package com.dramerix.androidwidget.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 以文本显示条目的滚轮Adapter：每个条目是一个居中的TextView，选中的条目文字更大、颜色更深。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int TEXT_COLOR = 0xff999999;
    private static final int TEXT_COLOR_SELECTED = 0xff333333;
    private static final int TEXT_SIZE = 16;
    private static final int TEXT_SIZE_SELECTED = 18;
    private static final int PADDING = 8;

    protected Context context;
    /**
     * -1 matches no index, so every item uses the normal style until setSelectedItem is called.
     */
    private int selectedIndex = -1;
    /**
     * Created on the first register; while null, the notify methods and unregister do nothing.
     */
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 返回第index项的文本
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public void setSelectedItem(int index) {
        // Only stores the index; views already returned keep their old style until they are bound
        // again.
        selectedIndex = index;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0 to getItemsCount()-1 get null instead of a view; with 5 items, index 5
        // gives null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view keeps the previous item's color and size, so both are set again below on
        // every bind.
        TextView textView = getTextView(convertView);
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        boolean selected = index == selectedIndex;
        textView.setTextColor(selected ? TEXT_COLOR_SELECTED : TEXT_COLOR);
        // Sizes are in sp, so they follow the user's font scale: 18 sp for the selected item, 16
        // sp otherwise.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? TEXT_SIZE_SELECTED : TEXT_SIZE);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // Only the text is cleared; a recycled view keeps the color and size it last had.
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        // 8 dp in pixels, truncated: density 1.5 gives 12 px and density 2.75 gives 22 px.
        int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<>();
        }
        // No duplicate check, so an observer registered twice is notified twice.
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            // remove drops only the first equal entry.
            datasetObservers.remove(observer);
        }
    }

    /**
     * 通知观察者数据已改变
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }

    /**
     * 通知观察者数据已失效
     */
    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
