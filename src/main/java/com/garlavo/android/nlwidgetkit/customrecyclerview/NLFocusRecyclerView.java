package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NLFocusRecyclerView extends RecyclerView {

    public NLFocusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Intercepts touches as the list normally would and always consumes them, so a scrolling
     * parent never takes over a gesture that started here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // disallow parent intercept
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This is repeated on every event because the parent clears the disallow flag when each
        // new gesture begins.
        getParent().requestDisallowInterceptTouchEvent(true);
        super.onTouchEvent(e);
        return true;
    }
}
