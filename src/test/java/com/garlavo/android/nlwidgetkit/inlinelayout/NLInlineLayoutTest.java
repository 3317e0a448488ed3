/*
 * Checks that NLInlineLayout keeps its movable player frame over a bound list row while the list
 * scrolls. It hides the frame when the row leaves the screen and shows it again when the row
 * returns. The list and the inline layout share one FrameLayout, and a listener forwards holder
 * attach and detach events back to the layout. Each check compares the frame's y with the row's
 * top.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolder;
import com.garlavo.android.nlwidgetkit.inlinelayout.callback.InlineHolderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class NLInlineLayoutTest {

    /**
     * Fresh view id for the player frame, set on the frame and returned by
     * getMovableFrameLayoutId.
     */
    static final int FRAME = View.generateViewId();

    static class Holder extends RecyclerView.ViewHolder implements InlineHolder {
        String contentId;
        Holder(View itemView) { super(itemView); }
        @Override public String getContentId() { return contentId; }
        @Override public View getAnchorView() { return itemView; }
    }

    /** Rows of 100 px, each holding program "p" + position. */
    static class Programs extends RecyclerView.Adapter<Holder> {
        /**
         * Holds the holder last bound at position 1, the row whose top sits at y 100 before any
         * scrolling.
         */
        Holder bound;
        @Override public int getItemCount() { return 20; }
        @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new Holder(view);
        }
        @Override public void onBindViewHolder(Holder holder, int position) {
            holder.contentId = "p" + position;
            if (position == 1) bound = holder;
        }
    }

    @Test
    public void playerFollowsItsHolderWhileTheListScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity;
        FrameLayout root = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        Programs programs = new Programs();
        list.setAdapter(programs);
        final NLInlineLayout inline = new NLInlineLayout(context) {
            @Override protected int getMovableFrameLayoutId() { return FRAME; }
            @Override public boolean isFullScreen() { return false; }
            @Override public void setFullScreen(boolean fullScreen) { }
        };
        MovableFrameLayout player = new MovableFrameLayout(context);
        player.setId(FRAME);
        // Starts at zero size. Binding a holder is expected to size the frame to the row.
        inline.addView(player, new FrameLayout.LayoutParams(0, 0));
        // Android calls onFinishInflate only after XML inflation, so a layout built in code calls
        // it by hand once its child is added.
        inline.onFinishInflate();
        root.addView(list);
        root.addView(inline);
        inline.bindRecyclerView(list, new InlineHolderListener() {
            @Override public void onHolderAttached(InlineHolder holder) { inline.onHolderAttached(holder); }
            @Override public void onHolderDetached(InlineHolder holder) { inline.onHolderDetached(holder); }
        });
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(inline.isShowing());

        inline.bindHolder(programs.bound);
        assertTrue(inline.isShowing());
        // Row 1 begins at 100 px and is 100 px tall, so the frame lands at y 100 with height 100.
        assertEquals(100f, player.getY(), 0f);
        assertEquals(100, player.getLayoutParams().height);

        list.scrollBy(0, 60);
        // Scrolling 60 px up moves row 1's top to 100 - 60 = 40.
        assertEquals(40f, player.getY(), 0f);

        // At 660 px, row 1's top is at -560, off screen. The layout is expected to hide the player
        // but keep it active.
        list.scrollBy(0, 600);
        assertFalse(inline.isShowing());
        assertTrue(inline.isActive());

        // Back at an offset of 30 px, row 1 returns with its top at 100 - 30 = 70.
        list.scrollBy(0, -630);
        assertTrue(inline.isShowing());
        assertEquals(70f, player.getY(), 0f);
    }
}
