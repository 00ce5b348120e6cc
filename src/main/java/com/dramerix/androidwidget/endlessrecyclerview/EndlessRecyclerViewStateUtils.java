/*
 * Static helpers that drive an EndlessLoadingFooter on a RecyclerView whose adapter is an
 * EndlessRecyclerViewAdapter; with any other adapter they do nothing or report Normal. The
 * five-argument setFooterViewState decides whether a footer belongs at all by comparing the inner
 * adapter's item count to a threshold. It then reuses or creates the footer, applies the state,
 * wires the retry listener for errors and scrolls to the end for Loading and NetWorkError. The
 * two-argument overload and getFooterViewState act only on a footer that is already attached.
 * Attached footers are cast to EndlessLoadingFooter, so any other footer type throws
 * ClassCastException here.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EndlessRecyclerViewStateUtils {

    /**
     *
     * 设置上拉加载底部控件EndlessLoadingFooter的状态
     * @param activity 上下文
     * @param recyclerView 列表控件
     * @param threshold 阈值
     * @param state 状态，有四种状态：Normal(正常)/TheEnd(结束)/Loading(加载)/NetWorkError(网络错误)
     * @param errorClickListener 网络错误时用于重新加载重试的点击事件
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int threshold, EndlessLoadingFooter.State state, View.OnClickListener errorClickListener) {
        // An absent or finishing activity makes the call a no-op, so no footer is created with
        // that context.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }

        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;

        // Short lists get no footer: with threshold 10 and 6 inner items the footer is removed and
        // the state is not applied.
        if (endAdapter.getInnerAdapter().getItemCount() < threshold) {
            // Remove the FooterView if the inner item count is lower than the threshold
            endAdapter.removeFooterView();
            return;
        }

        EndlessLoadingFooter endLessFooter;
        if (endAdapter.getFooterViewsCount() > 0) {
            //如果底部控件存在
            endLessFooter = (EndlessLoadingFooter) endAdapter.getFooterView();
        } else {
            // With no footer attached, the view returned by getLastFootView is reattached before a
            // new footer is built. It keeps its current state, so the setState call below returns
            // early if the state is unchanged.
            if (endAdapter.getLastFootView() != null){
                //如果最后底部控件存在
                endLessFooter = (EndlessLoadingFooter) endAdapter.getLastFootView();
            }else {
                //“先前的footview”和“底部控件”都不存在，新建底部控件
                endLessFooter = new EndlessLoadingFooter(activity);
            }
            //将底部添加至recyclerView中
            endAdapter.addFooterView(endLessFooter);
        }

        //设置endLessFooter的状态
        endLessFooter.setState(state);
        //如果错误状态
        if (state == EndlessLoadingFooter.State.NetWorkError) {
            //如果传来的状态等于网络错误，设置点击后重新加载listener事件
            endLessFooter.setOnClickListener(errorClickListener);
        }

        // Loading and NetWorkError scroll to the last adapter position so the footer is on screen;
        // Normal and TheEnd leave the scroll position alone.
        if (state != EndlessLoadingFooter.State.Normal && state != EndlessLoadingFooter.State.TheEnd) {
            recyclerView.scrollToPosition(endAdapter.getItemCount()-1);
        }
    }

    /**
     * 获取EndlessLoadingFooter的状态。
     * @param recyclerView recyclerView
     * @return 得到的状态
     */
    public static EndlessLoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return EndlessLoadingFooter.State.Normal;
        }

        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        // With no attached footer the state reads as Normal, even if a detached footer holds
        // another state.
        if (endAdapter.getFooterViewsCount() > 0) {
            EndlessLoadingFooter endLessFooter = (EndlessLoadingFooter) endAdapter.getFooterView();
            return endLessFooter.getState();
        } else {
            return EndlessLoadingFooter.State.Normal;
        }
    }
    /**
     * 设置EndlessLoadingFooter的状态。
     * @param recyclerView recyclerView
     * @param state 状态
     */
    public static void setFooterViewState(RecyclerView recyclerView, EndlessLoadingFooter.State state) {
        //获取列表Adapter
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        //获取列表适配器失败
        if (adapter == null || !(adapter instanceof EndlessRecyclerViewAdapter)) {
            return;
        }

        EndlessRecyclerViewAdapter endAdapter = (EndlessRecyclerViewAdapter) adapter;
        // Never adds a footer, sets a listener or scrolls; without an attached footer the call
        // does nothing.
        if (endAdapter.getFooterViewsCount() > 0) {
            EndlessLoadingFooter endLessFooter = (EndlessLoadingFooter) endAdapter.getFooterView();
            endLessFooter.setState(state);
        }
    }
}
