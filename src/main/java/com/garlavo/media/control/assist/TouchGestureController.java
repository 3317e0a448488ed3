package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * An simple shortcut controller for controlling media playback with touches.
 */
public class TouchGestureController {
    /**
     * The listener need notify when gesture detected.
     */
    public interface GestureListener {
        /**
         * Callback when a single tap is detected.
         *
         * @return {@code true} if the single tap was handled.
         */
        boolean canHandleSingleTap();

        /**
         * Callback when a double tap is detected.
         *
         * @return {@code true} if the double tap was handled.
         */
        boolean canHandleDoubleTap();

        /**
         * Callback when detected pinch action.
         *
         * @param direction {@code true} means the fingers moved closer together, {@code false} means they moved apart.
         * @return {@code true} means apply it, or {@code false} means ignore(pinchEnabled is true, but you not apply it)
         */
        boolean onPinchZoom(boolean direction);

        /**
         * Callback when detected horizontal scroll action.
         *
         * @param zone      Current gesture in zone. Value from {@code value[0, 3]}.
         *                  <table>
         *                      <thead><tr><th>Value</th><th>Description</th></tr></thead>
         *                      <tbody>
         *                          <tr><td>0</td><td>Currently not in the hit zone.</td></tr>
         *                          <tr><td>1</td><td>Currently left side(near start) of hit zone.</td></tr>
         *                          <tr><td>2</td><td>Currently center of hit zone.</td></tr>
         *                          <tr><td>3</td><td>Currently right side(near end) of hit zone.</td></tr>
         *                      </tbody>
         *                  </table>
         * @param direction The negated scroll distance since the last event, in pixel unit.
         * @param position  The relative distance of current finger to touch point, in pixel unit.
         */
        void onHorizontalScroll(int zone, int direction, int position);

        /**
         * Called on finger up or cancel, and only when the gesture was a horizontal scroll. The
         * position is the last one sent to onHorizontalScroll.
         */
        void onHorizontalScrollEnd(int position);

        /**
         * Callback when detected vertical scroll action.
         *
         * @param zone      Current gesture in zone. Value from {@code value[0, 3]}.
         *                  <table>
         *                      <thead><tr><th>Value</th><th>Description</th></tr></thead>
         *                      <tbody>
         *                          <tr><td>0</td><td>Currently not in the hit zone.</td></tr>
         *                          <tr><td>1</td><td>Currently left side(near start) of hit zone.</td></tr>
         *                          <tr><td>2</td><td>Currently center of hit zone.</td></tr>
         *                          <tr><td>3</td><td>Currently right side(near end) of hit zone.</td></tr>
         *                      </tbody>
         *                  </table>
         * @param direction The negated scroll distance since the last event, in pixel unit.
         * @param position  The relative distance of current finger to touch point, in pixel unit.
         */
        void onVerticalScroll(int zone, int direction, int position);

        /**
         * Called on finger up or cancel, and only when the gesture was a vertical scroll. The
         * position is the last one sent to onVerticalScroll.
         */
        void onVerticalScrollEnd(int position);

        /**
         * Callback when detected hide action. You will make controls view be Invisible, if you had show it.
         */
        void onAutoHide();
    }

    /**
     * Message that ends the auto-hide period. It is posted 5000 ms after a finger goes down inside
     * the top-right hit square.
     */
    private static final int MSG_HIDE = 1;

    private static final int HIT_ZONE_NONE = 0;
    private static final int HIT_ZONE_LEFT = 1;
    private static final int HIT_ZONE_CENTER = 2;
    private static final int HIT_ZONE_RIGHT = 3;

    /**
     * Only one mode is active at a time. A pinch starts only from GM_NONE, and scrolls are only
     * reported in their own mode. Up or cancel always resets the mode to GM_NONE.
     */
    private static final int GM_NONE = 0;
    private static final int GM_PINCH = 1;
    private static final int GM_HORIZONTAL_SCROLL = 2;
    private static final int GM_VERTICAL_SCROLL = 3;

    private GestureListener listener;
    private boolean pinchEnabled = true;
    private boolean tapEnabled = true;
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    private float density;
    /**
     * Stored in squared pixels so it can be compared directly with changes in the squared finger
     * span, with no square root on each move.
     */
    private float pinchThreshold;
    private float edgeInset;
    private float hitSize;
    /**
     * Fraction of the width between the insets that each side zone takes. It equals 1 / divisor.
     */
    private float sideZoneRatio;
    private int gestureMode = GM_NONE;
    private float lastPinchDistance;
    private int viewWidth;
    private int viewHeight;
    private GestureDetector gestureDetector;
    private boolean touchActive;
    private boolean insideBounds;
    /**
     * Last position sent to a scroll callback. It is handed to the matching End callback on
     * release.
     */
    private int scrollPosition;

    /**
     * Bound to the looper of the thread that constructs the controller, so onAutoHide runs on that
     * thread.
     */
    private final Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TouchGestureController.MSG_HIDE:
                    // The touch that started the timer stops counting as active, so later up or
                    // move events have nothing to cancel.
                    TouchGestureController.this.touchActive = false;
                    if (listener != null)
                        listener.onAutoHide();
                    return true;
            }
            return false;
        }
    });

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Coordinate where the finger went down, on whichever axis the scroll locked to.
        private float anchor;
        // Zone of the down point. It is computed once per down and sent with every scroll event of
        // that gesture.
        private int touchZone = HIT_ZONE_NONE;

        @Override
        public boolean onDown(MotionEvent e) {
            float minX = edgeInset;
            float minY = edgeInset;
            float maxX = viewWidth - edgeInset;
            float maxY = viewHeight - edgeInset;
            float x = e.getX();
            float y = e.getY();
            // Scrolls are only reported for touches that start at least edgeInset from every edge.
            // The right and bottom limits are exclusive. Example: 1080 px wide with a 60 px inset
            // accepts x in [60, 1020).
            insideBounds = !(x < minX || x >= maxX) && !(y < minY || y >= maxY);
            touchZone = getTouchZone(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return !tapEnabled && listener != null && listener.canHandleSingleTap();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return tapEnabled && listener != null && listener.canHandleSingleTap();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return tapEnabled && listener != null && listener.canHandleDoubleTap();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!insideBounds)
                return false;

            boolean consume = false;
            // The first scroll event fixes the axis: the larger distance wins, and a tie goes to
            // horizontal. If that axis is disabled, the mode stays none and the next event decides
            // again.
            if (gestureMode == GM_NONE)
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    if (horizontalScrollEnabled) {
                        // Anchored at the down event (e1), so the position is the total travel
                        // since the finger went down, not the travel since the last event.
                        anchor = e1.getX();
                        gestureMode = GM_HORIZONTAL_SCROLL;
                    }
                } else {
                    if (verticalScrollEnabled) {
                        anchor = e1.getY();
                        gestureMode = GM_VERTICAL_SCROLL;
                    }
                }

            switch (gestureMode) {
                case GM_HORIZONTAL_SCROLL:
                    final int position = updateScrollPosition(e2.getX());
                    if (listener != null)
                        listener.onHorizontalScroll(touchZone, (int) -distanceX, position);
                    consume = true;
                    break;

                case GM_VERTICAL_SCROLL:
                    // Positive for downward movement, for the same reason as the horizontal case.
                    final int newPosition = updateScrollPosition(e2.getY());
                    if (listener != null)
                        listener.onVerticalScroll(touchZone, (int) -distanceY, newPosition);
                    consume = true;
                    break;
            }
            return consume;
        }

        private int updateScrollPosition(float point) {
            return scrollPosition = (int) (point - anchor);
        }

        private int getTouchZone(MotionEvent e) {
            float touchPoint = e.getX();
            // Each side zone is the inset-reduced width times sideZoneRatio. Example: width 1080,
            // inset 60, divisor 3 gives zones of 320, so leftPoint is 380 and rightPoint is 700.
            // With divisor 2, both points are 540 and only x == 540 is center.
            float middleWidth = (viewWidth - 2 * edgeInset) * sideZoneRatio;
            float leftPoint = edgeInset + middleWidth;
            float rightPoint = viewWidth - edgeInset - middleWidth;

            // x exactly at edgeInset, or at viewWidth - edgeInset, falls in no zone.
            if (touchPoint > edgeInset && touchPoint < leftPoint)
                return HIT_ZONE_LEFT;
            else if (touchPoint >= leftPoint && touchPoint <= rightPoint)
                return HIT_ZONE_CENTER;
            else if (touchPoint > rightPoint && touchPoint < viewWidth - edgeInset)
                return HIT_ZONE_RIGHT;
            return HIT_ZONE_NONE;
        }
    };

    public TouchGestureController(Context context) {
        this(context, null);
    }

    public TouchGestureController(Context context, GestureListener listener) {
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press is off so that holding the finger still before dragging still produces scroll
        // events.
        gestureDetector.setIsLongpressEnabled(false);
        setListener(listener);
        // Defaults are in dp, converted with the density read at construction. Example: 20 dp at
        // density 3 is 60 px.
        setEdgeInsetDp(20);
        setHitSizeDp(80);
        setPinchThresholdDp(150);
        setSideZoneDivisor(2);
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setEdgeInsetDp(float dp) {
        setEdgeInsetPx(density * dp);
    }

    public void setEdgeInsetPx(float px) {
        edgeInset = px;
    }

    public void setHitSizeDp(float dp) {
        setHitSizePx(density * dp);
    }

    public void setHitSizePx(float px) {
        hitSize = px;
    }

    public void setPinchThresholdDp(float dp) {
        setPinchThresholdPx(density * dp);
    }

    public void setPinchThresholdPx(float px) {
        if (px > 0) {
            // Squared to match the span values. Example: 150 dp at density 3 is 450 px, stored as
            // 450² + 450² = 405000.
            pinchThreshold = squaredLength(px, px);
        } else {
            // With zero, any change in span counts as a pinch step.
            pinchThreshold = 0;
        }
    }

    public void setSideZoneDivisor(int divisor) {
        // The division is in float, so a divisor of 0 gives Infinity instead of throwing.
        sideZoneRatio = 1.0f / divisor;
    }

    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        verticalScrollEnabled = enabled;
    }

    /**
     * Must be fed separately from onTouch. The hit square is measured against triggerView's width.
     */
    public void handleTouchState(View triggerView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInHitZone(triggerView, event)) {
                    touchActive = true;
                    hideHandler.removeMessages(MSG_HIDE);
                    // Every down inside the square restarts the full 5000 ms wait.
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchActive) {
                    // Because the message is removed here, onAutoHide only runs if the finger
                    // stays down for the whole 5000 ms without leaving the square.
                    hideHandler.removeMessages(MSG_HIDE);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchActive && !isInHitZone(triggerView, event)) {
                    hideHandler.removeMessages(MSG_HIDE);
                }
                break;
        }
    }

    /**
     * Handles a touch event on the given view; always consumes it.
     *
     * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Size is read again on every event because bounds and zones depend on it. A null view
        // gives 0×0, which puts every touch at x ≥ 0 outside bounds, so no scroll is reported.
        updateViewSize(view);
        // A pinch step the listener applied is kept from the GestureDetector. All other events
        // still reach it, including pinch steps the listener ignored.
        if (!handlePinch(event)) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Same handling as {@link #onTouch(View, MotionEvent)}; always consumes the event.
     */
    public boolean onTouchAlternate(View view, MotionEvent event) {
        updateViewSize(view);
        if (!handlePinch(event)) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void updateViewSize(View view) {
        if (view == null) {
            viewWidth = viewHeight = 0;
        } else {
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
        }
    }

    private boolean handlePinch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (gestureMode == GM_NONE && pinchEnabled) {
                    // Baseline is the squared span when the second finger lands.
                    lastPinchDistance = getPointerSpanSquared(event);
                    gestureMode = GM_PINCH;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (gestureMode == GM_PINCH) {
                    float span = getPointerSpanSquared(event);
                    // A negative span means fewer than two pointers, so the pinch is dropped.
                    if (span < 0) {
                        gestureMode = GM_NONE;
                    } else {
                        // The baseline is never updated during the pinch, so every move past the
                        // threshold calls onPinchZoom again. A negative change means the fingers
                        // moved closer.
                        float distance = span - lastPinchDistance;
                        if (Math.abs(distance) > pinchThreshold && listener != null && listener.onPinchZoom(distance < 0))
                            return true;
                    }
                }
                return false;

            case MotionEvent.ACTION_POINTER_UP:
                // During POINTER_UP the count still includes the lifting finger, so a count of 2
                // or less means at most one finger remains.
                if (gestureMode == GM_PINCH && event.getPointerCount() <= 2) {
                    gestureMode = GM_NONE;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release ends every gesture. A scroll End callback fires only for the mode active
                // at release, then the mode returns to none.
                insideBounds = false;
                if (listener != null) {
                    switch (gestureMode) {
                        case GM_HORIZONTAL_SCROLL:
                            listener.onHorizontalScrollEnd(scrollPosition);
                            break;

                        case GM_VERTICAL_SCROLL:
                            listener.onVerticalScrollEnd(scrollPosition);
                            break;
                    }
                }
                gestureMode = GM_NONE;
                return false;
        }
        return false;
    }

    private static float getPointerSpanSquared(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return squaredLength(x, y);
        }
        return -1;
    }

    private static float squaredLength(float x, float y) {
        return x * x + y * y;
    }

    private boolean isInHitZone(View view, MotionEvent event) {
        // The hit square has side hitSize and sits at the view's top-right corner. Example: 1080
        // wide and hitSize 240 accept x in [840, 1080) and y in [0, 240).
        float boundStart = view.getWidth() - hitSize;
        float boundEnd = hitSize;
        float touchX = event.getX() - boundStart;
        float touchY = event.getY();
        return touchX >= 0 && touchX < boundEnd && touchY >= 0 && touchY < boundEnd;
    }

    /**
     * A scroll tracker used to determine the current correct value over a series of related scroll events.
     */
    public static final class ScrollOffsetTracker {
        private boolean tracking;
        private float startOffset;
        private float startValue;
        private float totalOffset;

        /**
         * Updates the tracker, restarting it when not tracking or when the value is at a bound in the scroll direction.
         *
         * @param direction       The direction of the current scroll.
         * @param initialValue    The current value.
         * @param initialScrollBy The total scroll offset so far.
         */
        public void start(int direction, float initialValue, float initialScrollBy) {
            totalOffset = initialScrollBy;
            // Also restarts while the value sits at 0 and the scroll moves down, or at 1 and it
            // moves up. Offset pushed past a bound is then discarded, so reversing responds at
            // once.
            if (!tracking || direction < 0 && initialValue <= 0 || direction > 0 && initialValue >= 1) {
                tracking = true;
                startValue = initialValue;
                startOffset = initialScrollBy;
            }
        }

        /**
         * Retrieves the next, most correct, value.
         *
         * @return The current scroll value.
         */
        public float getCurrentValue() {
            // The value moves by the offset gained since the last restart. Example: start 0.4 at
            // offset 10, now offset 10.3, gives 0.7.
            return clampValue(startValue + totalOffset - startOffset);
        }

        /**
         * Retrieves if this tracker is currently valid.
         *
         * @return {@code true} if scrolling is in progress, otherwise {@code false}.
         */
        public boolean isTracking() {
            return tracking;
        }

        /**
         * Stops tracking current progress.
         */
        public void stop() {
            tracking = false;
        }

        private static float clampValue(float value) {
            // Values within 0.001 of a bound snap to it, so start() sees an exact 0 or 1 at the
            // ends.
            if (value < 1E-3f) {
                return 0.0f;
            } else if (value > 1.0f - 1E-3f) {
                return 1.0f;
            }
            return value;
        }
    }
}
