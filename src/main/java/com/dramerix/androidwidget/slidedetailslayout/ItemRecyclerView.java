/*
 * A RecyclerView nested two levels inside a parent that can also take vertical drags. By default
 * it asks its grandparent not to intercept touches when a gesture starts and ends. During a
 * downward move at the very top of the list, it lets the grandparent intercept instead. isOnTop
 * decides "at the top" from the first visible item of whichever layout manager is set.
 */
package com.dramerix.androidwidget.slidedetailslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemRecyclerView extends RecyclerView {
    private static final String TAG = "ItemRecyclerView";

    /**
     * Hold the ACTION_DOWN coordinates; each ACTION_MOVE delta is measured from them, not from the
     * previous move.
     */
    private float oldY;
    private float oldX;

    /*true 不拦截Touch事件,false 拦截Touch事件*/
    private boolean isCancelInterceptTouchEvent;
    public ItemRecyclerView(Context context) {
        super(context);
    }

    public ItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Default false; when true, every event goes straight to RecyclerView with no requests to the
     * grandparent.
     */
    public void setIsCancelInterceptTouchEvent(boolean isCancelInterceptTouchEvent) {
        this.isCancelInterceptTouchEvent = isCancelInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isCancelInterceptTouchEvent) {
            return super.onTouchEvent(e);
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //ACTION_DOWN的时候，告诉父View不要拦截
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    oldY = e.getY();
                    oldX = e.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveY = e.getY() - oldY;//计算Y轴位移
                    float moveX = e.getX() - oldX;//计算X轴位移
                    int[] location = new int[2];
                    getLocationInWindow(location);//获得组件左上角在窗口中的坐标
                    // The grandparent is released only when both conditions hold, so upward drags
                    // or drags mid-list keep scrolling this list.
                    if (moveY > 0 && isOnTop()) {//滑动距离大于0代表手指向下滑动
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    //ACTION_UP的时候，告诉父View不要拦截
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                default:
                    break;
            }
            // Returns RecyclerView's own result in every case, so normal scrolling still runs
            // alongside the parent requests.
            return super.onTouchEvent(e);
        }
    }

    /**
     * 这个函数是给定view是否位于最顶端
     */
    private boolean isOnTop() {
        RecyclerView.LayoutManager manager = getLayoutManager();
        boolean result = false;
        int position = 0;
        // top stays -1 when the first visible view cannot be found, which isOnTop counts as being
        // at the top.
        int top = -1;
        //如果第一个Item是屏幕中的第一个就意味着到达顶部
        if (manager instanceof GridLayoutManager) {
            //此处使用GridLayoutManager
            GridLayoutManager layoutManager = (GridLayoutManager) manager;
            position = layoutManager.findFirstVisibleItemPosition();
            if (layoutManager.findViewByPosition(position) != null) {
                top = layoutManager.findViewByPosition(position).getTop();
            }
        } else if (manager instanceof StaggeredGridLayoutManager) {
            //此处使用StaggeredGridLayoutManager
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;
            int[] into = new int[layoutManager.getSpanCount()];
            layoutManager.findFirstVisibleItemPositions(into);
            // Each span reports its own first visible position; the smallest one, e.g. 0 from {3,
            // 0}, stands for the list's first item.
            position = findMin(into);
            if (layoutManager.findViewByPosition(position) != null) {
                top = layoutManager.findViewByPosition(position).getTop();
            }
        } else {
            //此处使用LinearLayoutManager
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            position = layoutManager.findFirstVisibleItemPosition();
            if (layoutManager.findViewByPosition(position) != null) {
                top = layoutManager.findViewByPosition(position).getTop();
            }
        }
        //此处为true代表在顶部
        if (position == 0 || position == RecyclerView.NO_POSITION) {
            //此处判断第一个Item是否在RecyclerView中的顶部
            if (top == -1 || (top - this.getPaddingTop()) == 0) {
                // At the top means position is 0 or NO_POSITION (no items) and the first view sits
                // flush with the top padding. With paddingTop 8, a top of 8 gives true, while a
                // top of 0 gives false.
                result = true;
            }
        }
        return result;
    }

    private int findMin(int[] firstPositions) {
        // Starts from element 0, so the array must be non-empty; for {4, 2, 5} this returns 2.
        int min = firstPositions[0];
        for (int value : firstPositions) {
            if (value < min) {
                min = value;
            }
        }

        return min;
    }
}
