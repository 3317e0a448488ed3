/*
 * Checks that NLPagingRecyclerView asks its listener for the next page once when the list nears
 * its end, and asks again only after loading is cleared.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLPagingRecyclerViewTest {

    /** count rows of 100 px each */
    static RecyclerView.Adapter rows(final int count) {
        return new RecyclerView.Adapter() {
            @Override public int getItemCount() { return count; }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }
        };
    }

    static void layout(View view) {
        // Measures exactly 480 by 500 px, so five rows fit on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 500);
    }

    @Test
    public void asksForTheNextPageOnceAtTheEnd() {
        Context context = RuntimeEnvironment.getApplication();
        NLPagingRecyclerView list = new NLPagingRecyclerView(context);
        final int[] requests = {0};
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setIndicator(new View(context));
        list.setAdapter(rows(20));
        list.setPagingEnabled(true);
        list.setTrigger(2);
        list.setMore(true);
        list.setOnPagingRequestedListener(new OnPagingRequestedListener() {
            @Override public void onPagingRequested() { requests[0]++; }
        });
        layout(list);
        // The 20 rows gain one extra item, expected to be the indicator while more pages exist.
        assertEquals(21, list.getAdapter().getItemCount());

        // After 500 px, rows 5 to 9 are visible, ten rows before the last one, and no request is
        // expected yet.
        list.scrollBy(0, 500);
        assertEquals(0, requests[0]);
        // Both scrolls reach the end, but the count stays at 1, so the view does not ask again
        // until loading is cleared.
        list.scrollBy(0, 1200);
        list.scrollBy(0, 100);
        assertEquals(1, requests[0]);

        list.setLoading(false);
        // With loading cleared, even a 10 px move back near the end asks again.
        list.scrollBy(0, -10);
        assertEquals(2, requests[0]);
    }
}
