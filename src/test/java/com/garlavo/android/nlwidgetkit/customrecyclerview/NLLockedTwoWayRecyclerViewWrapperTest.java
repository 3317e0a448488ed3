/*
 * Checks that NLLockedTwoWayRecyclerViewWrapper, while a drag moves, enables scrolling on the
 * child list's layout manager along the axis the drag follows.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.garlavo.android.nlwidgetkit.customrecyclerview.layoutmanager.DirectionLockable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLLockedTwoWayRecyclerViewWrapperTest {

    static class LockableManager extends LinearLayoutManager implements DirectionLockable {
        /**
         * Records only calls that enable an axis. Calls that disable an axis leave the last value,
         * so axis shows which direction was enabled most recently.
         */
        String axis = "both";
        LockableManager(Context context) { super(context); }
        @Override public void setHorizontalScrollEnabled(boolean enabled) { if (enabled) axis = "horizontal"; }
        @Override public void setVerticalScrollEnabled(boolean enabled) { if (enabled) axis = "vertical"; }
    }

    static void touch(NLLockedTwoWayRecyclerViewWrapper wrapper, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event is recycled after
        // dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        wrapper.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void locksTheLayoutManagerToTheDragAxis() {
        Context context = RuntimeEnvironment.getApplication();
        NLLockedTwoWayRecyclerViewWrapper wrapper = new NLLockedTwoWayRecyclerViewWrapper(context);
        RecyclerView list = new RecyclerView(context);
        LockableManager manager = new LockableManager(context);
        list.setLayoutManager(manager);
        wrapper.addView(list);

        touch(wrapper, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 1 px right and 2 px down from the down point is expected to lock neither axis.
        touch(wrapper, MotionEvent.ACTION_MOVE, 101, 102);
        assertEquals("both", manager.axis);
        // Measured from (100, 100): 80 px across and 10 px down locks horizontal. Later, 10 px
        // across and 100 px down locks vertical within the same gesture.
        touch(wrapper, MotionEvent.ACTION_MOVE, 180, 110);
        assertEquals("horizontal", manager.axis);
        touch(wrapper, MotionEvent.ACTION_MOVE, 110, 200);
        assertEquals("vertical", manager.axis);
    }
}
