/*
 * A SurfaceView that takes its size from an optional VideoView.VideoMeasurer and can follow
 * scrolling by asking its parent to regather transparent regions on each scroll. Scroll listening
 * is switched by setScrollSupport and by window attach and detach. The attached and
 * scrollListening flags keep the view tree observer registration single and limited to the
 * attached period. Size changes are logged through MediaLogger when logging is on.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class VideoSurfaceView extends SurfaceView {
    private VideoView.VideoMeasurer measurer;
    private boolean attached;
    private boolean supportScrolling;
    private StringBuffer logBuffer;
    private boolean scrollListening;

    /**
     * On each scroll the parent is asked to regather transparent regions for this view; events
     * that arrive while detached or with support off do nothing.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (attached && supportScrolling) {
                ViewParent parent = getParent();
                if (null != parent) {
                    parent.requestTransparentRegion(VideoSurfaceView.this);
                }
            }
        }
    };

    /**
     * focus sets both plain and touch-mode focusability, and a focusable view requests focus at
     * once.
     */
    public VideoSurfaceView(Context context, boolean focus) {
        super(context);
        initFocus(context, focus);
    }

    private void initFocus(Context context, boolean focus) {
        setFocusable(focus);
        setFocusableInTouchMode(focus);
        if (focus) {
            requestFocus();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts only if support was turned on earlier, including while detached,
        // because setScrollSupport only stores the flag in that case.
        if (supportScrolling) {
            startScrollListening();
        }
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // attached is cleared before removal so the listener ignores any scroll that arrives
        // during teardown.
        attached = false;
        stopScrollListening();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoView.VideoMeasurer measurer = this.measurer;
        // With a measurer, the specs are passed to it and its result becomes this view's size;
        // without one, normal SurfaceView measuring runs.
        if (measurer != null) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (MediaLogger.isLoggingEnabled()) {
            StringBuffer buffer = resetLogBuffer();
            buffer.append("Surface view size changed: ").append(w).append(" * ").append(h);
            MediaLogger.debug("VideoSurfaceView", buffer);
        }
    }

    /*************************************************************************
     * Supports.
     *************************************************************************/

    void setScrollSupport(boolean supports) {
        // Setting the same value again does nothing; while detached only the flag changes, and
        // onAttachedToWindow acts on it.
        if (supportScrolling != supports) {
            supportScrolling = supports;
            if (attached) {
                if (supportScrolling) {
                    startScrollListening();
                } else {
                    stopScrollListening();
                }
            }
        }
    }

    /*************************************************************************
     * View Measurer.
     *************************************************************************/

    void setMeasurer(VideoView.VideoMeasurer measurer) {
        this.measurer = measurer;
    }

    /*************************************************************************
     * Internal method.
     *************************************************************************/

    private StringBuffer resetLogBuffer() {
        // One buffer is reused for every log line and cleared instead of reallocated.
        if (logBuffer == null) {
            logBuffer = new StringBuffer();
        } else {
            logBuffer.setLength(0);
        }
        return logBuffer;
    }

    private void startScrollListening() {
        // scrollListening keeps the listener from being added twice, and lets the stop method skip
        // removing one that was never added.
        if (!scrollListening) {
            scrollListening = true;
            VideoSurfaceView.this.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void stopScrollListening() {
        if (scrollListening) {
            scrollListening = false;
            VideoSurfaceView.this.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }
}
