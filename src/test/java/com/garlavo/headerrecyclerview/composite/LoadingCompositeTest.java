/*
 * Robolectric tests for the loading layout and for the composite that switches a list between
 * loading, message and content states. The loadingLayout helper is shared by both tests. The first
 * test checks that showing a message hides the progress container and that tapping the message
 * container fires the refresh listener. The second builds a root FrameLayout holding a
 * SwipeRefreshLayout-wrapped list and the loading layout. It drives showLoading, showMessage and
 * showContent in that order, then fires the swipe layout's refresh listener through reflection.
 */
package com.garlavo.headerrecyclerview.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.headerrecyclerview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingCompositeTest {

    /**
     * Builds the layout from an attribute set instead of inflating XML; the android layout
     * attribute names loading_layout, and the tests then look up its progress and message
     * containers by id.
     */
    static NLLoadingLayout loadingLayout(Context context) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout, "@layout/loading_layout").build();
        return new NLLoadingLayout(context, attrs);
    }

    @Test
    public void loadingLayoutShowsItsMessageAndRetriesOnTap() {
        NLLoadingLayout layout = loadingLayout(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener increment a count, since captured locals
        // must be effectively final.
        final int[] refreshes = {0};
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() { refreshes[0]++; }
        });
        // Before any message is set, the progress container is showing.
        assertEquals(View.VISIBLE, layout.findViewById(R.id.loading_layout_progress_container).getVisibility());

        layout.setMessage("No connection");
        layout.setMessageShown(true, false);
        assertEquals(View.GONE, layout.findViewById(R.id.loading_layout_progress_container).getVisibility());
        TextView message = (TextView) layout.findViewById(R.id.loading_layout_message);
        assertEquals("No connection", message.getText().toString());

        // Tapping the message container acts as a retry: the listener set above has run exactly
        // once.
        layout.findViewById(R.id.loading_layout_message_container).performClick();
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void switchesLoadingContentAndMessageAndRefreshesOnPull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(context);
        HeaderRecyclerView list = new HeaderRecyclerView(context);
        // The list carries R.id.list and sits in the swipe layout; root, which also holds the
        // loading layout, is the only view handed to the composite.
        list.setId(R.id.list);
        swipe.addView(list);
        root.addView(swipe);
        NLLoadingLayout loading = loadingLayout(context);
        root.addView(loading);
        final List<Boolean> refreshes = new ArrayList<>();
        LoadingRecyclerComposite composite = new LoadingRecyclerComposite(root, new LoadingCompositeCallback() {
            @Override public void onRefresh(boolean notifyUser) { refreshes.add(notifyUser); }
        });

        // showLoading both sets isLoading and turns on the swipe layout's refreshing indicator.
        composite.showLoading();
        assertTrue(composite.isLoading());
        assertTrue(swipe.isRefreshing());
        assertEquals(View.VISIBLE, loading.getVisibility());

        composite.showMessage("Nothing here");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_layout_message_container).getVisibility());

        composite.showContent();
        assertFalse(composite.isLoading());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // Reads SwipeRefreshLayout's private mListener field, which the composite must have set,
        // and invokes it the way a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, refreshes.size());
        // A pull reports notifyUser as true.
        assertTrue(refreshes.get(0));
    }
}
