/*
 * Base LinearLayout for timer views. A constructor given XML attributes reads the tick interval in
 * milliseconds, default 1000, and then inflates the subclass's root layout into this view.
 * Subclasses bind their child views afterwards, in onFinishInflate.
 */
package com.garlavo.android.nlwidgetkit.timer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garlavo.android.nlwidgetkit.R;

/**
 * Base class for all timers. Extends {@link android.widget.LinearLayout}
 */
public abstract class NLTimer extends LinearLayout {

    protected int intervalMillis = 1000;

    public NLTimer(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NLTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NLTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributes) {
        // With null attributes, as in the Context-only constructor, the interval is not read and
        // the root layout is not inflated.
        if (attributes != null) {
            TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.NLTimer, 0, 0);
            if (a.hasValue(R.styleable.NLTimer_intervalInMillis)) {
                intervalMillis = a.getInteger(R.styleable.NLTimer_intervalInMillis, 1000);
            }
            a.recycle();

            // Runs inside the superclass constructor, before subclass fields are initialized, so
            // getRootLayoutId must not depend on them.
            inflateLayout();
        }
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getRootLayoutId(), this, true);
    }

    protected abstract int getRootLayoutId();
}
