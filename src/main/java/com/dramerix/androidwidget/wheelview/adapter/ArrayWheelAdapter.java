/*
 * Supplies the text for each wheel row from either an array or a list of items. An item that is
 * already a CharSequence is returned as is, and any other item is returned through toString.
 */
package com.dramerix.androidwidget.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * ArrayWheelAdapter
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // items
    private T[] items;

    private List<T> itemList;

    /**
     * Constructor
     *
     * @param context the current context
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);

        this.items = items;
    }

    public ArrayWheelAdapter(Context context, List<T> list) {
        super(context);

        this.itemList = list;
    }

    @Override
    public CharSequence getItemText(int index) {
        // The array wins whenever it is set, so the list is only read while items is null; an
        // index outside the active source falls through and yields null.
        if (items != null && index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }

        if (itemList != null && index >= 0 && index < itemList.size()) {
            T item = itemList.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }

        return null;
    }

    @Override
    public int getItemsCount() {
        // The count follows the same precedence as getItemText: the array length, else the list
        // size, else 0 when neither source is set.
        return items != null ? items.length : itemList != null ? itemList.size() : 0;
    }

    public void setItems(List<T> list) {
        // Clearing the array first is required, because a non-null array would otherwise keep
        // hiding the new list.
        items = null;
        itemList = list;
    }

    public void setItems(T[] items) {
        this.items = items;
    }

    @Override
    public void notifyDataChangedEvent() {
        super.notifyDataChangedEvent();
    }

    @Override
    public void notifyDataInvalidatedEvent() {
        super.notifyDataInvalidatedEvent();
    }
}
