/*
 * Watches touches before its child sees them. The down point is saved, and each move measures the
 * total displacement from it. When the layout manager is DirectionLockable, the axis with the
 * larger displacement gets scrolling enabled and the other axis is disabled. Every event then
 * continues through the normal dispatch, so the child still receives it after the lock is set.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.android.nlwidgetkit.customrecyclerview.layoutmanager.DirectionLockable;

// Hosts a single RecyclerView and, once a drag passes the touch slop, locks its
// layout manager to the dominant drag direction.
public class NLLockedTwoWayRecyclerViewWrapper extends FrameLayout {

    private int touchSlop;
    private int downX;
    private int downY;

    private RecyclerView recyclerView;

    public NLLockedTwoWayRecyclerViewWrapper(Context context) {
        super(context);
        initTouchSlop();
    }

    public NLLockedTwoWayRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public NLLockedTwoWayRecyclerViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every ViewGroup addView overload ends here, so children from both inflation and code are
        // checked: a second child or a non-RecyclerView child throws.
        if (getChildCount() > 0) {
            throw new IllegalStateException("NLLockedTwoWayRecyclerViewWrapper can host only one direct child");
        }

        if (!(child instanceof RecyclerView)) {
            throw new IllegalStateException("NLLockedTwoWayRecyclerViewWrapper's child has to be exact or subclass of a RecyclerView");
        }

        super.addView(child, index, params);
        recyclerView = (RecyclerView) child;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (MotionEventCompat.getActionMasked(e)) {

            // Coordinates are rounded to the nearest pixel by adding 0.5 and truncating, e.g. 10.6
            // becomes 11.
            case MotionEvent.ACTION_DOWN:
                // if ACTION_DOWN detected, save down coordinates
                downX = (int) (e.getX() + 0.5F);
                downY = (int) (e.getY() + 0.5F);
                break;

            case MotionEvent.ACTION_MOVE:

                int moveX = (int) (e.getX() + 0.5F);
                int moveY = (int) (e.getY() + 0.5F);

                int dX = Math.abs(downX - moveX);
                // Displacement is measured from the down point, not from the previous move, so a
                // slow drag still builds up to the slop.
                int dY = Math.abs(downY - moveY);

                if (recyclerView.getLayoutManager() instanceof DirectionLockable) {
                    DirectionLockable aware = (DirectionLockable) recyclerView.getLayoutManager();
                    // With slop 8, dX 20 and dY 5 lock the list to horizontal. Below the slop, or
                    // with equal displacement, neither branch runs and the lock set by an earlier
                    // move stays; ACTION_DOWN clears nothing.
                    if (dX > dY && dX >= touchSlop) {
                        aware.setHorizontalScrollEnabled(true);
                        aware.setVerticalScrollEnabled(false);
                    } else if (dY > dX && dY >= touchSlop) {
                        aware.setHorizontalScrollEnabled(false);
                        aware.setVerticalScrollEnabled(true);
                    }
                }
        }

        return super.dispatchTouchEvent(e);
    }
}
