/*
 * A StaggeredGridLayoutManager that makes a row full width when a GridLayoutManager.SpanSizeLookup
 * says it spans more than one column, such as the headers and footers reported by
 * HeaderSpanSizeLookup. Before each measure pass it checks every position, marks those views
 * full-span, and then defers to the normal measurement.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private final String TAG = getClass().getSimpleName();
    GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.mSpanSizeLookup = spanSizeLookup;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 跨度大于1的项（头部/底部）占满整行
        for(int i = 0; i < getItemCount(); i++){
            // mSpanSizeLookup must be set through setSpanSizeLookup before the first measure,
            // because it is called for every position with no null check.
            if(mSpanSizeLookup.getSpanSize(i)>1){
                try {
                    View view = recycler.getViewForPosition(i);
                    if (view != null) {
                        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        layoutParams.setFullSpan(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }
}
