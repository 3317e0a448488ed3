/*
 * While movable, onInterceptTouchEvent follows each gesture from ACTION_DOWN and takes it over
 * once the raw pointer has moved more than the touch slop on either axis; after that, onTouchEvent
 * moves the frame by each raw delta. lastX and lastY are shared by the two methods: they are set
 * at down and updated after every event. When not movable, both methods defer to FrameLayout.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The frame holding the inline player. While movable, a drag past the touch slop moves it inside
 * its parent; otherwise touches go to its children.
 */
public class MovableFrameLayout extends FrameLayout {

    private boolean movable;
    private boolean dragging;
    private float lastX;
    private float lastY;
    /**
     * In pixels, scaled for the screen density.
     */
    private int touchSlop;

    public MovableFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public MovableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
        // Ends any drag in progress whenever the mode changes.
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!movable) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are not affected by the frame's own movement, so deltas
                // stay consistent while it moves.
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawX() - lastX) > touchSlop || Math.abs(event.getRawY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
            // Up, cancel and any other action end the drag, so the next gesture starts fresh.
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!movable) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
        }
        // Updating after every event makes the next delta relative to this event, not to the down
        // point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    /**
     * Moves the frame, keeping it inside its parent.
     */
    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        float x = getX() + dx;
        float y = getY() + dy;
        if (parent != null) {
            // Example: in a parent 1080 wide, a frame 540 wide is clamped to x in 0..540; a frame
            // wider than its parent gets x = 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
