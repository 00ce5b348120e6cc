/*
 * Static helpers for putting a header or footer on a RecyclerView backed by an
 * EndlessRecyclerViewAdapter, and for turning holder positions into positions in the wrapped data.
 * Each method first checks the RecyclerView's adapter. For any other adapter the add and remove
 * helpers do nothing and the position helpers return the holder's raw position. An add is ignored
 * while a view of that kind is already attached.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EndlessRecyclerViewUtils {

    /**
     * If a header already exists the new view is dropped, not swapped in; to replace a header,
     * call removeHeaderView first.
     */
    public static void setHeaderView(RecyclerView recyclerView, View header) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        if (endAdapter.getHeaderViewsCount() == 0) {
            endAdapter.addHeaderView(header);
        }
    }

    /**
     * Same rule as setHeaderView: the footer is added only when none is attached.
     */
    public static void setFooterView(RecyclerView recyclerView, View footer) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        if (endAdapter.getFooterViewsCount() == 0) {
            endAdapter.addFooterView(footer);
        }
    }

    /**
     * Removes the view returned by getFooterView, and only when the footer count is above zero.
     */
    public static void removeFooterView(RecyclerView recyclerView) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        if (endAdapter.getFooterViewsCount() > 0) {
            endAdapter.removeFooterView(endAdapter.getFooterView());
        }
    }

    public static void removeHeaderView(RecyclerView recyclerView) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        if (endAdapter.getHeaderViewsCount() > 0) {
            endAdapter.removeHeaderView(endAdapter.getHeaderView());
        }
    }

    /**
     * Subtracts the header count so that data position 0 is the first row after the headers. With
     * one header, layout position 3 gives 2, and the header row itself gives -1.
     */
    public static int getLayoutPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return holder.getLayoutPosition();
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        int headerViewsCount = endAdapter.getHeaderViewsCount();
        if (headerViewsCount > 0) {
            return holder.getLayoutPosition() - headerViewsCount;
        } else {
            return holder.getLayoutPosition();
        }
    }

    /**
     * Same shift as getLayoutPosition, but based on getAdapterPosition, which reflects pending
     * adapter changes rather than the last layout pass.
     */
    public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return holder.getAdapterPosition();
        }
        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        int headerViewsCount = endAdapter.getHeaderViewsCount();
        if (headerViewsCount > 0) {
            return holder.getAdapterPosition() - headerViewsCount;
        } else {
            return holder.getAdapterPosition();
        }
    }
}
