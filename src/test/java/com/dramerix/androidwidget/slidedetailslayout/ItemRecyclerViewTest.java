/*
 * Checks when ItemRecyclerView asks its parents to stop intercepting touches. Test gestures are
 * fed straight to onTouchEvent, and an outer layout records each disallow request that climbs up
 * to it. The list claims the gesture on down and up. It gives the gesture back during a downward
 * move only while it sits at the top, and it makes no requests at all once
 * setIsCancelInterceptTouchEvent(true) is set.
 */
package com.dramerix.androidwidget.slidedetailslayout;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemRecyclerViewTest {
    /**
     * Every value that ItemRecyclerView's disallow requests reach the outer layout with, in order;
     * each request passes up through parent on the way.
     */
    private final List<Boolean> disallowed = new ArrayList<>();
    private ItemRecyclerView recyclerView;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout outer = new FrameLayout(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                disallowed.add(disallowIntercept);
                super.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        };
        FrameLayout parent = new FrameLayout(context);
        recyclerView = new ItemRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
                View item = new View(group.getContext());
                // 30 items of 100 px in a 500 px tall view give 3000 px of content, so the list
                // can scroll.
                item.setLayoutParams(new RecyclerView.LayoutParams(300, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        parent.addView(recyclerView);
        outer.addView(parent);
        outer.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        outer.layout(0, 0, 300, 500);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 100. onTouchEvent is called directly, with no dispatch
        // through the parents.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        recyclerView.onTouchEvent(event);
        event.recycle();
    }

    private boolean last() {
        // Returns the most recent request and throws if none was made.
        return disallowed.get(disallowed.size() - 1);
    }

    @Test
    public void aDownwardDragAtTheTopHandsTheGestureBack() {
        touch(MotionEvent.ACTION_DOWN, 200);
        // On down, the list claims the gesture.
        assertTrue(last());
        touch(MotionEvent.ACTION_MOVE, 203);
        // At the top, a 3 px move downward releases the gesture so the parents may intercept it.
        assertFalse(last());
        touch(MotionEvent.ACTION_UP, 203);
        // Up claims the gesture again, ready for the next one.
        assertTrue(last());

        // scrolled down, or dragging upwards, the list keeps the gesture
        recyclerView.scrollBy(0, 1000);
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 203);
        assertTrue(last());
        touch(MotionEvent.ACTION_UP, 203);

        disallowed.clear();
        // With this flag set, the list makes no disallow requests at all, so nothing is recorded.
        recyclerView.setIsCancelInterceptTouchEvent(true);
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 203);
        assertEquals(0, disallowed.size());
    }
}
