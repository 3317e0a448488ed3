/*
 * Tests HeaderRecyclerView, which places header and footer views around the rows of a wrapped
 * adapter. Each test gives the list a LinearLayoutManager, an adapter and extra views. It then
 * measures and lays the list out so the children exist, and checks the child order. The second
 * test also checks that insert and remove notifications from the wrapped adapter land after the
 * header.
 */
package com.garlavo.headerrecyclerview.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderRecyclerViewTest {

    /** Text rows "item 0", "item 1", ... */
    static RecyclerView.Adapter items(final int count) {
        // Each row is a bare TextView, bound to "item " plus its position.
        return new RecyclerView.Adapter() {
            @Override public int getItemCount() { return count; }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }
        };
    }

    /**
     * RecyclerView only creates children during layout. An exact 480×800 size is tall enough for
     * every row in these tests to become a child.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void showsHeadersAndFootersAroundTheItems() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderRecyclerView list = new HeaderRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        View header = new View(context);
        View footer = new View(context);
        // The adapter is set before the header and footer are added, and the views added later
        // still appear around its items.
        list.setAdapter(items(2));
        list.addHeader(header);
        list.addFooter(footer);
        layout(list);

        // 1 header + 2 items + 1 footer = 4 children.
        assertEquals(4, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("item 0", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("item 1", ((TextView) list.getChildAt(2)).getText().toString());
        assertSame(footer, list.getChildAt(3));
    }

    @Test
    public void anItemInsertedOrRemovedByTheWrappedAdapterLandsBelowTheHeader() {
        Context context = RuntimeEnvironment.getApplication();
        HeaderRecyclerView list = new HeaderRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, changes take effect at the next layout. A removed row can't
        // linger as a child for an animation and throw off the counts.
        list.setItemAnimator(null);
        final List<String> rows = new ArrayList<>(Arrays.asList("item 0"));
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override public int getItemCount() { return rows.size(); }
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }
        };
        View header = new View(context);
        list.setAdapter(adapter);
        list.addHeader(header);
        layout(list);

        // Adapter position 0 is list position 1, just below the header. So after the insert the
        // children are header, "new", "item 0".
        rows.add(0, "new");
        adapter.notifyItemInserted(0);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("new", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("item 0", ((TextView) list.getChildAt(2)).getText().toString());

        // Removes "item 0", now at adapter position 1. That leaves the header and "new".
        rows.remove(1);
        adapter.notifyItemRemoved(1);
        layout(list);
        assertEquals(2, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertEquals("new", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
