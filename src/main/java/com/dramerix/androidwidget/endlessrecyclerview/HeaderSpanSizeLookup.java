/*
 * Gives header and footer positions of an EndlessRecyclerViewAdapter the configured span size and
 * every other position one span; with spanSize 3 on a three-column grid, headers and footers fill
 * the row.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private EndlessRecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(EndlessRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = adapter.isHeader(position) ||  adapter.isFooter(position);
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
