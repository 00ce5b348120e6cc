package com.dramerix.androidwidget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * 设置item选中状态
     */
    void setSelectedItem(int index);

    /**
     * Returns item view
     *
     * @param index the item index
     * @param itemView the old item view
     * @param parent the parent view
     * @return the item view
     */
    View getItem(int index, View itemView, ViewGroup parent);

    /**
     * Returns count of item views
     *
     * @return the count of views
     */
    int getItemsCount();

    /**
     * Returns empty item view
     *
     * @param itemView the old item view
     * @param parent the parent view
     * @return the item view
     */
    View getEmptyItem(View itemView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data
     * used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
