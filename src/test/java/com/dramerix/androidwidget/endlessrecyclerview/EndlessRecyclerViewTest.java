/*
 * Tests EndlessRecyclerViewAdapter, which wraps an inner adapter with an optional header before
 * the inner items and a loading footer after them. The two util classes add and remove those views
 * through the RecyclerView, and setFooterViewState switches the footer between Loading,
 * NetWorkError, TheEnd and Normal. It also decides whether a footer is shown at all, from the
 * inner item count and the number passed in. Inner change notices are shifted by the header count,
 * and HeaderSpanSizeLookup with ExStaggeredGridLayoutManager makes the header and footer span
 * every column.
 */
package com.dramerix.androidwidget.endlessrecyclerview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dramerix.androidwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewTest {
    private Activity activity;

    /**
     * A minimal inner adapter with one TextView per item; count is mutable so that a test can grow
     * it and then notify.
     */
    static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        TextAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item" + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Measured and laid out at 400 × 800, so the layout manager creates and attaches the item,
     * header and footer views.
     */
    private RecyclerView list(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);
        return recyclerView;
    }

    private static String footerText(EndlessRecyclerViewAdapter adapter) {
        return ((TextView) adapter.getFooterView().findViewById(R.id.endless_loading_foot_tv_text)).getText().toString();
    }

    @Test
    public void headerAndFooterStatesAroundTheInnerItems() {
        TextAdapter inner = new TextAdapter(20);
        EndlessRecyclerViewAdapter adapter = new EndlessRecyclerViewAdapter(inner);
        RecyclerView recyclerView = list(new LinearLayoutManager(activity), adapter);

        View header = new View(activity);
        EndlessRecyclerViewUtils.setHeaderView(recyclerView, header);
        // A second header is ignored: the count stays 1 and the first view is kept.
        EndlessRecyclerViewUtils.setHeaderView(recyclerView, new View(activity));
        assertEquals(1, adapter.getHeaderViewsCount());
        assertSame(header, adapter.getHeaderView());

        // With 20 inner items and 10 passed here, a footer is added in Loading state; the next
        // test shows that 6 items give no footer.
        EndlessRecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, EndlessLoadingFooter.State.Loading, null);
        // 22 = 1 header + 20 items + 1 footer, and position 20 is still the last inner item.
        assertEquals(22, adapter.getItemCount());
        assertTrue(adapter.isHeader(0) && adapter.isFooter(21) && !adapter.isFooter(20));
        assertEquals(EndlessLoadingFooter.State.Loading, EndlessRecyclerViewStateUtils.getFooterViewState(recyclerView));
        assertEquals("正在加载…", footerText(adapter));

        final int[] retries = new int[1];
        // NetWorkError shows the error icon and makes the whole footer call the given listener.
        EndlessRecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10,
                EndlessLoadingFooter.State.NetWorkError, v -> retries[0]++);
        View footer = adapter.getFooterView();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.endless_loading_foot_iv_error).getVisibility());
        footer.performClick();
        assertEquals(1, retries[0]);

        // TheEnd changes the text and removes the click listener left by the error state.
        EndlessRecyclerViewStateUtils.setFooterViewState(recyclerView, EndlessLoadingFooter.State.TheEnd);
        assertEquals("已经到底了", footerText(adapter));
        assertFalse(footer.hasOnClickListeners());

        EndlessRecyclerViewUtils.removeFooterView(recyclerView);
        assertEquals(0, adapter.getFooterViewsCount());
        // After removal, setting a state again reattaches the same footer view rather than a new
        // one.
        EndlessRecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, EndlessLoadingFooter.State.Loading, null);
        assertSame(footer, adapter.getFooterView());

        EndlessRecyclerViewUtils.removeHeaderView(recyclerView);
        assertEquals(0, adapter.getHeaderViewsCount());
        assertEquals(1, adapter.getFooterViewsCount());
        // 21 = 20 items + the footer, once the header is gone.
        assertEquals(21, adapter.getItemCount());
    }

    @Test
    public void fewItemsDropTheFooterAndInnerChangesAreOffset() {
        TextAdapter inner = new TextAdapter(6);
        EndlessRecyclerViewAdapter adapter = new EndlessRecyclerViewAdapter(inner);
        RecyclerView recyclerView = list(new LinearLayoutManager(activity), adapter);
        // The footer set here is removed again when the state is set with only 6 items, which
        // leaves the state Normal.
        EndlessRecyclerViewUtils.setFooterView(recyclerView, new EndlessLoadingFooter(activity));
        EndlessRecyclerViewUtils.setHeaderView(recyclerView, new View(activity));
        EndlessRecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, EndlessLoadingFooter.State.Loading, null);
        assertEquals(0, adapter.getFooterViewsCount());
        assertEquals(EndlessLoadingFooter.State.Normal, EndlessRecyclerViewStateUtils.getFooterViewState(recyclerView));

        final int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // A change at inner position 0 is reported by the wrapper at 1, shifted past the header. 8
        // = 1 header + 7 items, with no footer.
        inner.count++;
        inner.notifyItemInserted(0);
        assertEquals(1, inserted[0]);
        assertEquals(8, adapter.getItemCount());
    }

    @Test
    public void headersAndFootersTakeTheFullSpan() {
        EndlessRecyclerViewAdapter adapter = new EndlessRecyclerViewAdapter(new TextAdapter(5));
        View header = new TextView(activity);
        adapter.addHeaderView(header);
        adapter.addFooterView(new EndlessLoadingFooter(activity));
        // With span count 2, position 0 (the header) and position 6 (the footer, after items 1 to
        // 5) take both spans, and each item takes one.
        HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(adapter, 2);
        assertEquals(2, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(1));
        assertEquals(1, lookup.getSpanSize(5));
        assertEquals(2, lookup.getSpanSize(6));

        ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(lookup);
        // After layout the header is attached, and both the header and the footer carry full-span
        // StaggeredGrid layout params.
        list(manager, adapter);
        assertNotNull(header.getParent());
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).isFullSpan());
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) adapter.getFooterView().getLayoutParams()).isFullSpan());
    }
}
