/*
 * Checks ArrayWheelAdapter, which turns an array or list into TextViews for a wheel, colours the
 * selected index differently, refills a passed-in view, returns null past the end, and forwards
 * change and invalidation notices to the DataSetObservers registered at that moment.
 */
package com.dramerix.androidwidget.wheelview.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArrayWheelAdapterTest {

    @Test
    public void itemViewsShowTheItemsTextAndObserversHearChanges() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, new String[]{"北京", "上海", "广州"});
        assertEquals(3, adapter.getItemsCount());
        adapter.setSelectedItem(1);
        // A null convertView makes the adapter create a new view.
        TextView selected = (TextView) adapter.getItem(1, null, parent);
        assertEquals("上海", selected.getText().toString());
        TextView other = (TextView) adapter.getItem(2, null, parent);
        assertEquals("广州", other.getText().toString());
        // The selected index is drawn in a different text colour from the others.
        assertNotEquals(selected.getCurrentTextColor(), other.getCurrentTextColor());
        // a recycled view is filled again
        assertSame(other, adapter.getItem(0, other, parent));
        assertEquals("北京", other.getText().toString());
        // An index past the last item gives null rather than throwing.
        assertNull(adapter.getItem(3, null, parent));

        ArrayWheelAdapter<Integer> numbers = new ArrayWheelAdapter<>(context, Arrays.asList(7, 8));
        // Items are shown through their string form, so the Integer 8 appears as "8".
        assertEquals("8", ((TextView) numbers.getItem(1, null, parent)).getText().toString());
        // a new list replaces the array it was built with
        adapter.setItems(Arrays.asList("深圳"));
        assertEquals(1, adapter.getItemsCount());
        assertEquals("深圳", adapter.getItemText(0));

        final int[] events = new int[2];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                events[0]++;
            }

            @Override
            public void onInvalidated() {
                events[1]++;
            }
        };
        adapter.registerDataSetObserver(observer);
        adapter.notifyDataChangedEvent();
        adapter.notifyDataInvalidatedEvent();
        // Once unregistered the observer misses the third notice, so each counter stays at 1.
        adapter.unregisterDataSetObserver(observer);
        adapter.notifyDataChangedEvent();
        assertEquals(1, events[0]);
        assertEquals(1, events[1]);
    }
}
