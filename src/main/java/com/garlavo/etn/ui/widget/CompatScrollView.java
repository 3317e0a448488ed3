/*
 * Forwards each scroll change, after the ScrollView's own handling, to one optional listener
 * together with the new and old offsets; setting a listener replaces the previous one, and null
 * stops the reports.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a listener.
 */
public class CompatScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public CompatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Super runs first, so the view has finished its own update by the time the listener is
        // called.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(CompatScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
