/*
 * A SwipeRefreshLayout subclass with no behaviour of its own; both constructors forward their
 * arguments unchanged.
 */
package com.garlavo.headerrecyclerview.composite;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Base pull-to-refresh layout of the composites.
 */
public class NLSwipeRefreshLayout extends SwipeRefreshLayout {

    public NLSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so it lets the layout be declared in XML.
     */
    public NLSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
