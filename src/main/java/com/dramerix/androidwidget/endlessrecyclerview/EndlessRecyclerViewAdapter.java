/*
 * Wraps another adapter so the list shows the header views, then the inner items, then the footer
 * views. Positions and view types are translated both ways: header and footer types encode their
 * list index in two reserved ranges, and the observer registered on the inner adapter shifts its
 * change notices by the header count. Headers and footers are not bound; their view holders just
 * wrap the stored View, which is made full-span in staggered grids.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装内部Adapter，在列表前后加上头部(Header)和底部(Footer)视图。
 * 位置顺序：头部、内部数据、底部。
 */
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 头部和底部的viewType，后面加上在各自列表中的下标；内部Adapter的viewType不能落在这两段内
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE / 2 is -1073741824, far above the header range's start; with 2 headers, 5
     * items and 1 footer, position 1 gets MIN_VALUE + 1 and position 7 gets this value + 0.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private List<View> mHeaderViews = new ArrayList<>();
    private List<View> mFooterViews = new ArrayList<>();
    // 最后一次添加的底部视图，移除后仍保留，供再次添加时复用
    private View mLastFootView;

    /**
     * Inner positions are shifted by the header count before being passed on, e.g. an insert at
     * inner position 0 with 2 headers becomes an insert at 2.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
        }
    };

    public EndlessRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        // A new header is appended last among the headers, so its position is the new header count
        // minus one.
        notifyItemInserted(mHeaderViews.size() - 1);
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        mLastFootView = footer;
        // Measured after adding, so the new footer's position is the last one.
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeHeaderView(View view) {
        int index = mHeaderViews.indexOf(view);
        if (index >= 0) {
            mHeaderViews.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeFooterView(View view) {
        int index = mFooterViews.indexOf(view);
        if (index >= 0) {
            mFooterViews.remove(index);
            // Footer positions follow the headers and inner items: with 2 headers and 5 items,
            // footer index 0 sits at position 7.
            notifyItemRemoved(getHeaderViewsCount() + mInnerAdapter.getItemCount() + index);
        }
    }

    /**
     * 移除底部视图
     */
    public void removeFooterView() {
        if (getFooterViewsCount() > 0) {
            // Removes the first footer, not the last one added.
            removeFooterView(getFooterView());
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    public View getHeaderView() {
        return getHeaderViewsCount() > 0 ? mHeaderViews.get(0) : null;
    }

    public View getFooterView() {
        return getFooterViewsCount() > 0 ? mFooterViews.get(0) : null;
    }

    public View getLastFootView() {
        return mLastFootView;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < getHeaderViewsCount();
    }

    public boolean isFooter(int position) {
        // Footers occupy the last footer-count positions; with 8 items and 1 footer, only position
        // 7 qualifies.
        return position >= getItemCount() - getFooterViewsCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + mInnerAdapter.getItemCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER_VIEW + position;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER_VIEW + position - getHeaderViewsCount() - mInnerAdapter.getItemCount();
        }
        // Any other position is an inner item, whose type is asked for at its inner position.
        return mInnerAdapter.getItemViewType(position - getHeaderViewsCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The offset from the range start is the list index, e.g. MIN_VALUE + 1 gives
        // mHeaderViews.get(1).
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + getHeaderViewsCount()) {
            return createViewHolder(parent, mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
        }
        if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + getFooterViewsCount()) {
            return createViewHolder(parent, mFooterViews.get(viewType - TYPE_FOOTER_VIEW));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * 瀑布流中头部和底部占满整行
     */
    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view) {
        // parent is cast straight to RecyclerView. In a staggered grid the view's existing params
        // are copied, or MATCH_PARENT by WRAP_CONTENT is used when it has none, and the result is
        // made full-span.
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams lp = params == null
                    ? new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new StaggeredGridLayoutManager.LayoutParams(params);
            lp.setFullSpan(true);
            view.setLayoutParams(lp);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // Header and footer views are shown as given, with no binding.
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewsCount());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
